package com.fenrivan.workflow.pvm.internal.cal;

import java.util.Date;

/**
 * Business Calendar
 */
public interface BusinessCalendar {
    /**
     * Add
     * 
     * @param date
     * @param expression
     * @return
     */
    public Date add(Date date, String expression);

    /**
     * Subtract
     * 
     * @param date
     * @param expression
     * @return
     */
    public Date subtract(Date date, String expression);
}

/*
 * Turns a duration text of a count and a unit into the moment that lies that far from the current
 * clock time.
 */
package com.fenrivan.workflow.pvm.internal.cal;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.pvm.internal.util.Clock;

import java.util.Calendar;
import java.util.Date;

/**
 * 形如 "2 days"、"3 hours" 的时长
 */
public class Duration {

	private static final String[] UNITS = { "second", "minute", "hour", "day", "week", "month", "year" };
	private static final int[] FIELDS = { Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH,
			Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR };

	/** 从现在起过了该时长的时刻 */
	public static Date calculateDueDate(String description) {
		// Exactly two whitespace-separated parts are accepted; anything else ends in
		// WorkflowException, and a null description throws NullPointerException.
		String[] parts = description.trim().split("\\s+");
		if (parts.length == 2) {
			String unit = parts[1].toLowerCase();
			for (int i = 0; i < UNITS.length; i++) {
				// Unit names match singular or plural, case-insensitively: "2 Days" matches "day"
				// at index 3 and adds 2 to DAY_OF_MONTH; "1 week" adds to WEEK_OF_YEAR, that is 7
				// days.
				if (unit.equals(UNITS[i]) || unit.equals(UNITS[i] + "s")) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(Clock.getTime());
					// A non-integer count such as "1.5" throws NumberFormatException, not
					// WorkflowException; a negative count moves the date backwards.
					calendar.add(FIELDS[i], Integer.parseInt(parts[0]));
					return calendar.getTime();
				}
			}
		}
		throw new WorkflowException("couldn't parse duration '" + description + "'");
	}
}

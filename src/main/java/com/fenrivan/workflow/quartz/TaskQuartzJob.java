/*
 * Job method that only prints the current time as yyyy-MM-dd HH:mm:ss, followed by a fixed
 * message, to standard output.
 */
package com.fenrivan.workflow.quartz;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

public class TaskQuartzJob {
		
	public void execute(){
		System.out.println(DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss") + " : Execute TaskQuartzJob.");
	}
	
}

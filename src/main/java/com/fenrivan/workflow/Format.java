/*
 * Turns workflow values into display text and parses text back into dates and timestamps.
 * Durations, dates, states and approval results become Chinese labels, and a null input becomes a
 * dash. Business extension values and form lists are split into maps. The date patterns, the
 * extension separator and the placeholder names are read from SysConfig on first use and then kept
 * in static fields, so later calls reuse them. formatKeyValue replaces #{...} placeholders in a
 * definition string with the operator, business id, type and extension value of an execution.
 */
package com.fenrivan.workflow;

import static com.fenrivan.workflow.Constant.BR;
import static com.fenrivan.workflow.Constant.NONE;

import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.task.AppForm;
import com.fenrivan.workflow.pvm.internal.task.IForm;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 *
 * 流程相关格式化
 *
 **/
public final class Format {
	//constructor
	private Format() {
	}

	//金额格式
	public static final DecimalFormat AMT_FORMAT = null;

	//转化为时间
	public static String[] PATTERN_TO_DATE = null;

	//转化为字符串
	public static String PATTERN_DATE2STRING = null;
	
	//业务扩展值分割符
	public static String APPVALUE_SPLIT = null;
	
	//一天的秒数
	public static final int SECONDS_PER_DAY = 24*60*60;
	
	//表单正则表达式
	public static final String FORMS_PATTERN = "\\{name:\\'(.*)\\',description:\\'(.*)\\',url:\\'(.*)\\'\\}";
	
	//表单正则表达式匹配
	public static final Pattern formsPattern = Pattern.compile(FORMS_PATTERN);
	
	/**
	 * 流程定义变量值
	 * */
	//操作者
	public static String OperatorKeyVar = null;
	
	//业务id
	public static String AppIdKeyVar = null;
	
	//业务类型
	public static String AppTypeKeyVar = null;
	
	//业务扩展
	public static String AppValueKeyVar = null;
	
	//操作者正则式
	public static String REG_OperatorKeyVar = null;
	
	//业务id正则式
	public static String REG_AppIdKeyVar = null;
	
	//业务类型正则式
	public static String REG_AppTypeKeyVar = null;
	
	//业务扩展正则式
	public static String REG_AppValueKeyVar = null;

	/**
	 * 格式化耗时
	 * 
	 * **/
	public static String formatCostTime(Long costTime) {
		// Only null gives a dash; a zero or sub-second duration passes this check and returns an
		// empty string, because every unit below is then skipped.
		if(costTime == null) {
			return NONE;
		}
		
		//秒
		long seconds = costTime / 1000;
		
		//天
		long day = seconds / SECONDS_PER_DAY;
		
		// Each unit is the remainder of the larger one: 90061000 ms is 90061 s, giving 1 day,
		// (90061 % 86400) / 3600 = 1 hour, (90061 % 3600) / 60 = 1 minute and 1 second, so the
		// result is 1天1小时1分钟1秒.
		long hour = (seconds % SECONDS_PER_DAY) / 3600;

		//分
		long min = (seconds % 3600) / 60;
		
		//秒
		seconds = seconds % 60;
		
		//结果
		StringBuilder sb = new StringBuilder();
		
		// Units equal to zero are left out, so 3600000 ms gives just 1小时.
		if(day > 0) {
			sb.append(day).append("天");
		}
		
		if(hour > 0) {
			sb.append(hour).append("小时");
		}
		
		if(min > 0) {
			sb.append(min).append("分钟");
		}
		
		if(seconds > 0) {
			sb.append(seconds).append("秒");
		}
		
		return sb.toString();
	}

	/**
	 * 格式化日期
	 * 
	 * **/
	public static String formatDate(java.util.Date date) {
		if (date == null) {
			return NONE;
		} else {
			// The output pattern is read from SysConfig on the first call and kept; every later
			// call reuses it.
			if(PATTERN_DATE2STRING == null) {
				PATTERN_DATE2STRING = SysConfig.getDateToString();
			}
			
			return DateFormatUtils.format(date, PATTERN_DATE2STRING);
		}
	}

	/**
	* 流程定义的状态
	* 
	*/
	public static String formatDefState(String state) {
		// The definition states active, suspended and disabled map to Chinese labels; null gives a
		// dash and any other value is returned unchanged.
		if (state == null) {
			return NONE;
		} else if ("active".equals(state)) {
			return "启用";
		} else if ("suspended".equals(state)) {
			return "暂停";
		} else if ("disabled".equals(state)) {
			return "未启用";
		} else {
			return state;
		}
	}

	/**
	 * 流程执行的状态
	 * 
	 */
	public static String formatState(String state) {
		// active_root and active share one label; any state not listed falls through to the raw
		// value at the end.
		if (state == null)
			return NONE;
		if ("created".equals(state)) 
			return "创建";
		if ("active_root".equals(state)) 
			return "运行中";
		if ("active".equals(state)) 
			return "运行中";
		if ("active_concurrent".equals(state)) 
			return "运行中(分支)";
		if ("ended".equals(state)) 
			return "结束";
		if ("inactive_concurrent_root".equals(state)) 
			return "等待分支结束";
		if ("suspended".equals(state)) 
			return "已挂起";
		if ("inactive_join".equals(state)) 
			return "等待分支汇聚";
		if ("async".equals(state)) 
			return "异步执行中";	
		if("inactive_scope".equals(state)) 
			return "等待子执行结束";
		if("cancel".equals(state))
			return "已撤销";
		if("refused".equals(state))
			return "已否决";
		if("rollbacked".equals(state))
			return "已退回";	
		if("recalled".equals(state))
			return "已召回";
		if("open".equals(state))
			return "审批中";
		return state;
	}	
	
	/**
	 * 格式化业务扩展值
	 * 
	 * */
	public static String formatAppValue(String value) {
		if(value == null) {
			return NONE;
		}else {
			// The separator is read from SysConfig on first use. Each separator becomes <BR> and
			// one more <BR> leads, so with # as separator a:1#b:2 becomes <BR>a:1<BR>b:2.
			if(APPVALUE_SPLIT == null) {
				APPVALUE_SPLIT = SysConfig.getAppValueSplit();
			}
			
			value = value.replace(APPVALUE_SPLIT, BR);
			
			return new StringBuilder(BR).append(value).toString();
		}
	}
	
	/**
	 * 业务扩展值转化为map
	 * 
	 * 名:值#名:值#名:值
	 * */
	public static Map formatAppValueMap(String appValue) {
		// Null or empty input returns the shared immutable empty map, so callers must not add to
		// it.
		if(appValue == null || "".equals(appValue)) {
			return Collections.EMPTY_MAP;
		}else {
			if(APPVALUE_SPLIT == null) {
				APPVALUE_SPLIT = SysConfig.getAppValueSplit();
			}
			
			// StringUtils.split treats each character of the separator as a delimiter and drops
			// empty pieces, so with # as separator a##b yields two items.
			String [] keyValues = StringUtils.split(appValue, APPVALUE_SPLIT);
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			String key = null, value = null;
			
			int index = 0;
			
			for(String keyValue : keyValues) {
				// Only the first colon splits, so a:b:c maps a to b:c; items with no colon are
				// skipped, and a repeated key keeps its last value.
				index = keyValue.indexOf(":");
				
				if(index >= 0) {
					key = keyValue.substring(0, index);
					
					value = keyValue.substring(index + 1);
					
					map.put(key, value);
				}
			}
			
			return map;
		}
	}

	/**
	 *表单集合
	 * 
	 * */
	public static Map formatFormsMap(String forms) {
		if(forms == null || "".equals(forms)) {
			return Collections.EMPTY_MAP;
		}else {
			Map<String, IForm> map = new HashMap<String, IForm>();
			
			// Scans chunks that each end with a closing brace: endIndex sits one past each }, the
			// next chunk starts at the first { after it, and the loop stops once no further { is
			// found.
			int beginIndex = 0, endIndex = forms.indexOf("}") + 1;
			
			String formValue = null;
			
			while(beginIndex >= 0) {
				formValue = forms.substring(beginIndex, endIndex);
				
				Matcher m = formsPattern.matcher(formValue);
				
				// A chunk that matches FORMS_PATTERN becomes an AppForm built from its name and
				// description groups, keyed by getDesc(), so forms with the same key overwrite
				// each other; chunks that do not match are ignored.
				if(m.find()) {
					IForm form = new AppForm(m.group(1), m.group(2));
					
					map.put(form.getDesc(), form);					
				}

				beginIndex = forms.indexOf("{", endIndex);
				
				endIndex = forms.indexOf("}", beginIndex) + 1;				
			}
			
			return map;
		}
	}


	/**
	 * 格式化字符串
	 * 
	 * */
	public static String formatString(String value) {
		return value == null ? NONE : value;
	}

	/**
	 * 字符串转化时间戳
	 * 
	 * */
	public static Timestamp parseTimeStamp(String value) {
		// Empty input returns null. Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss with an optional
		// fraction, and any parse error also returns null instead of throwing.
		if(StringUtil.isEmpty(value)) {
			return null;
		}
		
		try {
			return Timestamp.valueOf(value);
		}catch(Exception e) {
			return null;
		}
	}

	/**
	 *字符串转化日期
	 * 
	 * */
	public static Date parseDate(String value) {
		if(StringUtil.isEmpty(value)) {
			return null;
		}
		
		// The configured input pattern is wrapped in a one-element array on first use, because
		// DateUtils.parseDate takes a list of patterns; text that does not match it returns null.
		if(PATTERN_TO_DATE == null) {
			PATTERN_TO_DATE = new String[]{SysConfig.getStringToDate()};
		}
		
		try {
			return DateUtils.parseDate(value, Format.PATTERN_TO_DATE);
		}catch(ParseException e) {
			return null;
		}
	}

	/**
	 * 
	 * 授权状态转化为中文
	 * 
	 * */
	public static String getProxyState(String state) {
		// Null gives a dash; enabled and disabled get labels and any other state passes through
		// unchanged.
		if(state == null)
			return NONE;
		
		if("enabled".equals(state))
			return "启用";
		
		if("disabled".equals(state))
			return "停用";
		return state;
	}
	
	/**
	 * 是否已审批: 审批过一次以上为已审批
	 * 
	 * */
	public static String getApproved(int approvedTimes) {
		// Any count above zero is shown as approved; zero or a negative count is shown as not
		// approved.
		return approvedTimes > 0 ? "已审批" : "未审批";
	}
	
	/**
	 * 获取结果类型
	 * 
	 * */
	public static String getResultType(String state){
		// Null gives a dash; the five known result codes map to labels and any other code is
		// returned unchanged.
		if(state == null)
			return NONE;
		
		if("pass".equals(state))
			return "同意";
		
		if("disagree".equals(state))
			return "不同意";
		
		if("rollback".equals(state))
			return "退回或发回重审";
		
		if("refuse".equals(state))
			return "否决";
			
		if("recall".equals(state))
			return "召回";
		return state;
	}	
	
	/**
	 * 表单json转化为html显示
	 * 
	 * */
	public static String formatTaskForm(String taskId, String forms) {
		// Only a null form list returns the dash; an empty string still produces the script.
		if(forms == null)
			return NONE;

		StringBuilder value = new StringBuilder();
		
		// Emits a script tag that calls a page-side formatTaskForm function. Both arguments are
		// JavaScript-escaped, so quotes in them cannot end the string literals.
		value.append("<script language=\"javascript\">")
		.append("document.write(formatTaskForm(\"")
		.append(StringEscapeUtils.escapeJavaScript(taskId))
		.append("\", \"")
		.append(StringEscapeUtils.escapeJavaScript(formatString(forms)))
		.append("\"));</script>");
		
		return value.toString();
	}
	
	/**
	 * 
	 * 日期字符串转换成时间戳,参数dateString格式为：yyyyMMdd或yyyy-MM-dd
	 * type为true时取当天开始时间，否则取当天结束时间
	 * 
	 */
	public static Timestamp convertStringToTimestamp(String dateString,boolean type)
	{
		if(StringUtil.isEmpty(dateString)) {
			return null;
		}
		
		String date = null;
		
		// An 8-character yyyyMMdd value is rebuilt as yyyy-MM-dd, a 10-character value must
		// already be yyyy-MM-dd, and any other length gives null.
		if(dateString.length() == 8) {
			date = new StringBuilder(dateString.substring(0, 4)).append("-").append(dateString.substring(4, 6)).append("-").append(dateString.substring(6, 8)).toString();
		}else if(dateString.length() == 10) {
			date = dateString;
		}else {
			return null;
		}
		
		// true fixes the time at 00:00:00 and false at 23:59:59, so the two calls bracket the
		// whole day.
		if(type) {
			return Timestamp.valueOf(new StringBuilder(date).append(" 00:00:00").toString());
		}else {
			return Timestamp.valueOf(new StringBuilder(date).append(" 23:59:59").toString());
		}
	}
	
	/**
	 * 格式化变量定义值
	 * 
	 * */
	public static String formatKeyValue(ExecutionImpl execution, String val) {
		// Calling the getter inside this check is what fills REG_OperatorKeyVar on first use, so
		// the check must run before replaceAll reads that field; the same holds for the three
		// checks below.
		if(val.indexOf(getOperatorKeyVar()) != -1) {
			// quoteReplacement makes any $ or \ in the execution's value literal, so they are not
			// read as group references.
			val = val.replaceAll(REG_OperatorKeyVar, Matcher.quoteReplacement(execution.getOperator()));
		}
		
		if(val.indexOf(getAppIdKeyVar()) != -1) {
			val = val.replaceAll(REG_AppIdKeyVar, Matcher.quoteReplacement(execution.getAppId()));
		}
		
		if(val.indexOf(getAppTypeKeyVar()) != -1) {
			val = val.replaceAll(REG_AppTypeKeyVar, Matcher.quoteReplacement(execution.getAppType()));
		}

		if(val.indexOf(getAppValueKeyVar()) != -1) {
			val = val.replaceAll(REG_AppValueKeyVar, Matcher.quoteReplacement(execution.getAppValue()));
		}
		
		return val;
	}
	
	/**
	 * 操作者变量
	 * 
	 * */
	public static String getOperatorKeyVar() {
		// The key is read from the configuration on every call, but only the first call uses it.
		String keyOperator = SysConfig.getOperator();	
		
		// Built once: with a configured key of operator this caches #{operator} for plain
		// searching and #\{operator\} for replaceAll. Only the braces are escaped, so the key text
		// goes into the regex as it is.
		if(OperatorKeyVar == null) {
			OperatorKeyVar = new StringBuilder("#{").append(keyOperator).append("}").toString();
			
			REG_OperatorKeyVar = new StringBuilder("#\\{").append(keyOperator).append("\\}").toString();			
		}
		
		return OperatorKeyVar;
	}
	
	/**
	 * 业务编号变量
	 * 
	 * */
	public static String getAppIdKeyVar() {
		String keyAppId = SysConfig.getAppId();		
		
		// Same one-time build as the operator placeholder, for the business id placeholder and its
		// regex.
		if(AppIdKeyVar == null) {
			AppIdKeyVar = new StringBuilder("#{").append(keyAppId).append("}").toString();	
			
			REG_AppIdKeyVar = new StringBuilder("#\\{").append(keyAppId).append("\\}").toString();			
		}
		
		return AppIdKeyVar;
	}
	
	/**
	 * 业务类型变量
	 * 
	 * */
	public static String getAppTypeKeyVar() {
		String keyAppType = SysConfig.getAppType();
		
		// Same one-time build, for the business type placeholder and its regex.
		if(AppTypeKeyVar == null) {
			AppTypeKeyVar = new StringBuilder("#{").append(keyAppType).append("}").toString();	
			
			REG_AppTypeKeyVar = new StringBuilder("#\\{").append(keyAppType).append("\\}").toString();	
		}
		
		return AppTypeKeyVar;
	}
	
	/**
	 * 业务扩展变量
	 * 
	 * */
	public static String getAppValueKeyVar() {	
		String keyAppValue = SysConfig.getAppValue();
		
		// Same one-time build, for the business extension placeholder and its regex.
		if(AppValueKeyVar == null) {
			AppValueKeyVar = new StringBuilder("#{").append(keyAppValue).append("}").toString();
			
			REG_AppValueKeyVar = new StringBuilder("#\\{").append(keyAppValue).append("\\}").toString();	
		}
		
		return AppValueKeyVar;
	}
}

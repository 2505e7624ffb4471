/*
 * Gives static access to workflow configuration. The six service objects, such as SysConfigImpl
 * and ProcessVarImpl, are each fetched once through WFUtil.get under double-checked locking and
 * kept in volatile fields. Each string getter passes one of the workflow.* property keys declared
 * here to SysConfigImpl.get. The sysdate, database type and protocol values are also kept after
 * their first successful read.
 */
package com.fenrivan.workflow;

import com.fenrivan.workflow.pvm.internal.sys.ApproveIdeaImpl;
import com.fenrivan.workflow.pvm.internal.sys.ApproveUrlImpl;
import com.fenrivan.workflow.pvm.internal.sys.ExtendServiceImpl;
import com.fenrivan.workflow.pvm.internal.sys.ProcessVarImpl;
import com.fenrivan.workflow.pvm.internal.sys.SysConfigImpl;
import com.fenrivan.workflow.pvm.internal.sys.TaskFormImpl;

/**
 * 
 * 系统配置
 * 
 */
public final class SysConfig {

	// 字符串转化为日期的格式
	public final static String STRINGTODATE = "workflow.string2date.pattern";

	// 日期转化为字符串的格式
	public final static String DATETOSTRING = "workflow.date2string.pattern";
	
	// 金额格式
	public final static String AMT_PATTERN = "workflow.amt.pattern";

	// APPTYPE是否可显示
	public final static String APPTYPE_ENABLED = "workflow.apptype.visible";

	// 业务扩展值分割符号
	public final static String APPVALUE_SPLIT = "workflow.appvalue.split";

	// 会话中用户标识的字段名
	public final static String SESSION_USER = "workflow.session.username";

	// 会话中部门标识的字段名
	public final static String SESSION_BRANCH = "workflow.session.branch";
	
	// 会话中部门名称的字段名
	public final static String SESSION_BRANCHNAME = "workflow.session.branchname";

	// 会话数据源
	public final static String SESSION_DATASOURCE = "workflow.session.dataSource";

	// 根据部门查找流程
	public final static String PROCESSFINDBYBRANCH = "workflow.process.findbybranch";

	// 角色是否绑定级别
	public final static String ROLEBINDLEVEL = "workflow.role.bindlevel";
	
	// 用户是否绑定所属的部门
	public final static String USERBRANCH_ENABLE = "workflow.user.branch.enable";

	// 以下是定义流程字段
	public final static String APPID = "workflow.appid";

	// 应用类别
	public final static String APPTYPE = "workflow.apptype";

	// 应用值
	public final static String APPVALUE = "workflow.appvalue";

	// 操作员
	public final static String OPERATOR = "workflow.operator";

	// 分行码
	public final static String BRANCH = "workflow.branch";

	// 任务组是否启动延迟加载
	public final static String GROUP_LAZYLOAD = "workflow.task.group.lazyload";

	// 数据库系统时间表达式
	public final static String DB_SYSDATE = "workflow.db.sysdate";

	// 数据库类型
	public final static String DB_TYPE = "workflow.db.type";
	
	//系统时间表达式
	private static String SYSDATE = null;
	
	//数据库类型
	private static String DBTYPE = null;
	
	//默认的系统时间
	private static String DEFAULT_SYSDATE = "sysdate";
	
	//flex通讯协议
	public final static String FLEX_PROTOCOL = "workflow.flex.protocol";
	
	//通讯协议
	private static String defaultProtocol = null;
	
	//是否跳过第一个节点
	public final static String SKIP_FIRST_TASK = "workflow.skipFirstTask";

	//===========获取变量==========================

	// SysConfigImpl
	private volatile static SysConfigImpl sysConfig = null;

	// ProcessVarImpl
	private volatile static ProcessVarImpl processVar = null;

	// ApproveUrlImpl
	private volatile static ApproveUrlImpl approveUrl = null;

	// TaskFormImpl
	private volatile static TaskFormImpl taskform = null;

	// ApproveIdeaImpl
	private volatile static ApproveIdeaImpl approveIdea = null;

	//ExtendServiceImpl
	private volatile static ExtendServiceImpl extendService = null;
	
	
	/**
	 * 获取系统配置信息
	 * 
	 * */

	public static SysConfigImpl getSysConfig() {
		// Double-checked locking: the volatile field lets threads skip the lock once it is set,
		// and the second check inside the lock stops two threads from both fetching. The five
		// service getters below follow the same pattern.
		if (sysConfig == null) {
			synchronized (SysConfig.class) {
				if (sysConfig == null)
				{
					// The object is fetched through WFUtil.get; if that gives null, the field
					// stays null and the next call tries again.
					sysConfig = WFUtil.get(SysConfigImpl.class);
				}
			}
		}

		return sysConfig;
	}

	public static ProcessVarImpl getProcessVar() {
		if (processVar == null) {
			synchronized (SysConfig.class) {
				if (processVar == null)
				{
					processVar = WFUtil.get(ProcessVarImpl.class);
				}
			}
		}

		return processVar;
	}

	public static ApproveUrlImpl getApproveUrl() {
		if (approveUrl == null) {
			synchronized (SysConfig.class) {
				if (approveUrl == null)
				{
					approveUrl = WFUtil.get(ApproveUrlImpl.class);
				}
			}
		}

		return approveUrl;
	}

	public static TaskFormImpl getTaskForm() {
		if (taskform == null) {
			synchronized (SysConfig.class) {
				if (taskform == null)
				{
					taskform = WFUtil.get(TaskFormImpl.class);
				}
			}
		}

		return taskform;
	}

	public static ApproveIdeaImpl getApproveIdea() {
		if (approveIdea == null) {
			synchronized (SysConfig.class) {
				if (approveIdea == null)
				{
					approveIdea = WFUtil.get(ApproveIdeaImpl.class);
				}
			}
		}

		return approveIdea;
	}
	
	/**
	 * Like the other service getters, this locks on SysConfig.class, so these first fetches never
	 * run at the same time as each other.
	 */
	public static ExtendServiceImpl getExtendService() {
		if(extendService == null) {
			synchronized (SysConfig.class){
				if(extendService == null)
				{
					extendService = WFUtil.get(ExtendServiceImpl.class);
				}
			}
		}
		
		return extendService;
	}

	public static String getSessionBranch() {
		// Each getter from here to getGroupLazyLoad is a plain lookup of its workflow.* key that
		// is not kept here, so it returns whatever SysConfigImpl.get returns on that call.
		return getSysConfig().get(SESSION_BRANCH);
	}
	
	public static String getSessionBranchName() {
		return getSysConfig().get(SESSION_BRANCHNAME);
	}

	public static String getSessionDataSource() {
		return getSysConfig().get(SESSION_DATASOURCE);
	}

	public static String getSessionUser() {
		return getSysConfig().get(SESSION_USER);
	}

	public static String getAppId() {
		return getSysConfig().get(APPID);
	}

	public static String getAppType() {
		return getSysConfig().get(APPTYPE);
	}

	public static String getAppValue() {
		return getSysConfig().get(APPVALUE);
	}

	public static String getOperator() {
		return getSysConfig().get(OPERATOR);
	}

	public static String getStringToDate() {
		return getSysConfig().get(STRINGTODATE);
	}

	public static String getDateToString() {
		return getSysConfig().get(DATETOSTRING);
	}
	
	public static String getAmtPattern() {
		return getSysConfig().get(AMT_PATTERN);
	}

	public static String getFindProcessByBranch() {
		return getSysConfig().get(PROCESSFINDBYBRANCH);
	}

	public static String getAppValueSplit() {
		return getSysConfig().get(APPVALUE_SPLIT);
	}

	public static String getAppTypeEnabled() {
		return getSysConfig().get(APPTYPE_ENABLED);
	}

	public static String getRoleBindLevel() {
		return getSysConfig().get(ROLEBINDLEVEL);
	}
	
	public static String getUserBranchEnable() {
		return getSysConfig().get(USERBRANCH_ENABLE);
	}

	public static String getGroupLazyLoad() {
		return getSysConfig().get(GROUP_LAZYLOAD);
	}

	public static boolean isLazyLoad() {
		// A missing or empty value, or the text null, means lazy loading is on. Otherwise only the
		// exact string true turns it on, so TRUE or yes turn it off.
		String value = getSysConfig().get(GROUP_LAZYLOAD);
		if (value == null || "".equals(value) || "null".equals(value))
			return true;

		return "true".equals(value);
	}

	public static String getSysdate() {
		if (SYSDATE == null) {
			synchronized (SysConfig.class) {
				if (SYSDATE == null) {
					SYSDATE = getSysConfig().get(DB_SYSDATE);

					// Falls back to sysdate when workflow.db.sysdate is not set; either way the
					// value is kept after this first read.
					if(SYSDATE == null) {
						SYSDATE = DEFAULT_SYSDATE;
					}
				}
			}
		}

		return SYSDATE;
	}

	public static String getDBType() {
		if (DBTYPE == null) {
			synchronized (SysConfig.class) {
				if (DBTYPE == null) {
					DBTYPE = getSysConfig().get(DB_TYPE);

					// When no type is configured, null is returned and nothing is kept, so the
					// next call reads the configuration again.
					if(DBTYPE == null) {
						return null;
					}
				}
			}
		}

		return DBTYPE;
	}
	
	public static String getProtocol() {
		if (defaultProtocol == null) {
			synchronized (SysConfig.class) {
				if (defaultProtocol == null) {
					defaultProtocol = getSysConfig().get(FLEX_PROTOCOL);

					// As with the database type, an unset protocol is not kept and is read again
					// on each call.
					if(defaultProtocol == null) {
						return null;
					}
				}
			}
		}

		return defaultProtocol;
	}
	
	
}

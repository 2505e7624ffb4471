/*
 * Holds a parsed process definition and builds process instances from it. createActivity and
 * addActivity register nodes by name in an insertion-ordered map, which findActivity and
 * getActivity read. The create methods build an ExecutionImpl, link it to this definition and, if
 * given, to a super execution, and preset its variables. The start methods then call start on it,
 * which saves the instance and runs the initial activity. The remaining members are plain
 * definition attributes, plus a parser for the default approval ideas.
 */
package com.fenrivan.workflow.pvm.internal.model;

import com.fenrivan.workflow.api.Deployment;
import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.pvm.internal.client.ClientExecution;
import com.fenrivan.workflow.pvm.internal.client.ClientProcessDefinition;
import com.fenrivan.workflow.pvm.internal.client.ClientProcessInstance;
import com.fenrivan.workflow.pvm.internal.task.ApproveIdea;
import com.fenrivan.workflow.pvm.internal.task.IApproveIdea;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从 *.wfdl.xml 解析出的流程定义: 属性、节点、声明的变量, 以及部署中的原始XML
 */
public class ProcessDefinitionImpl extends ScopeElementImpl implements ClientProcessDefinition {

	private static final long serialVersionUID = 1L;

	private String id;
	private String key;
	private int version;
	private String deploymentId;
	private String imageResourceName;
	private String author;
	private String create;
	private String expire;
	/**
	 * A new definition is active; isSuspended compares this field with Deployment.STATE_SUSPENDED.
	 */
	private String state = Deployment.STATE_ACTIVE;
	private String branch;
	private String branchName;
	private String appType;
	private String approveUrl;
	private String appFormUrl;
	private String viewHistory;
	private String defaultRollbackNode;
	private String approveIdea;
	private byte[] value;
	private ActivityImpl initial;
	/**
	 * Keyed by activity name in insertion order, so getActivities lists nodes in the order they
	 * were added. Adding a second activity with the same name replaces the first.
	 */
	private Map<String, ActivityImpl> activities = new LinkedHashMap<String, ActivityImpl>();
	private List<VariableDefinitionImpl> variableDefinitions = new ArrayList<VariableDefinitionImpl>();

	public ProcessDefinitionImpl() {
		// The definition records itself as the owning definition, the same field each of its
		// activities receives through setProcessDefinition.
		this.processDefinition = this;
	}

	/** 新建一个属于本流程定义的节点 */
	public ActivityImpl createActivity(String activityName) {
		ActivityImpl activity = new ActivityImpl();
		activity.setName(activityName);
		activity.setProcessDefinition(this);
		// An activity with a null name is built and returned but never registered, so findActivity
		// cannot reach it.
		if (activityName != null) {
			activities.put(activityName, activity);
		}
		return activity;
	}

	/** 加入一个在运行中建出的节点 */
	public void addActivity(ActivityImpl activity) {
		activity.setProcessDefinition(this);
		// The activity must already have its name. A name held by another activity replaces that
		// entry.
		activities.put(activity.getName(), activity);
	}

	public ActivityImpl findActivity(String activityName) {
		return activities.get(activityName);
	}

	public ActivityImpl getActivity(String activityName) {
		return findActivity(activityName);
	}

	public List<ActivityImpl> getActivities() {
		// Returns a new list, so callers cannot add or remove map entries through it.
		return new ArrayList<ActivityImpl>(activities.values());
	}

	/**
	 * 流程的缺省审批意见, 由 "值:描述" 以逗号相连写成
	 */
	public List<IApproveIdea> getDefaultApproveIdea() {
		// A missing or empty setting gives null rather than an empty list.
		if (approveIdea == null || approveIdea.length() == 0) {
			return null;
		}
		List<IApproveIdea> ideas = new ArrayList<IApproveIdea>();
		for (String idea : approveIdea.split(",")) {
			int index = idea.indexOf(":");
			// Splits at the first colon, so "1:agree,0:no:reason" gives ("1","agree") and
			// ("0","no:reason"). An entry with no colon makes indexOf return -1, and substring(0,
			// -1) throws.
			ideas.add(new ApproveIdea(null, idea.substring(0, index), idea.substring(index + 1)));
		}
		return ideas;
	}

	public ClientProcessInstance createProcessInstance() {
		return createProcessInstance(null, null, null);
	}

	public ClientProcessInstance createProcessInstance(String businessKey) {
		return createProcessInstance(businessKey, null, null);
	}

	public ClientProcessInstance createProcessInstance(String businessKey, Map<String, ?> variables) {
		return createProcessInstance(businessKey, variables, null);
	}

	public ClientProcessInstance createProcessInstance(String businessKey, Execution superExecution) {
		// The super execution must be an ExecutionImpl, or the cast throws.
		return createProcessInstance(businessKey, null, (ExecutionImpl) superExecution);
	}

	private ExecutionImpl createProcessInstance(String businessKey, Map<String, ?> variables, ExecutionImpl superExecution) {
		ExecutionImpl processInstance = new ExecutionImpl();
		// Initialization runs before the variables are set, so a sub process instance already has
		// the super execution's business fields. Start variables still override them.
		processInstance.initializeProcessInstance(this, businessKey, superExecution);
		if (variables != null) {
			// The instance has no id yet, so these variables are stored without history; start
			// records them.
			processInstance.setVariables(variables);
		}
		return processInstance;
	}

	public ClientProcessInstance startProcessInstance() {
		ClientProcessInstance processInstance = createProcessInstance();
		// Each start method creates an instance and runs it in one call. With no business key,
		// start builds the id from the dbid.
		processInstance.start();
		return processInstance;
	}

	public ClientProcessInstance startProcessInstanceByInitial(String initialName) {
		ClientProcessInstance processInstance = createProcessInstance();
		processInstance.start(initialName);
		return processInstance;
	}

	public ClientExecution startProcessInstance(String businessKey) {
		ClientProcessInstance processInstance = createProcessInstance(businessKey);
		processInstance.start();
		return processInstance;
	}

	public ClientExecution startProcessInstanceByInitial(String initialName, String businessKey) {
		ClientProcessInstance processInstance = createProcessInstance(businessKey);
		processInstance.start(initialName);
		return processInstance;
	}

	public boolean isSuspended() {
		return Deployment.STATE_SUSPENDED.equals(state);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	public String getImageResourceName() {
		return imageResourceName;
	}

	public void setImageResourceName(String imageResourceName) {
		this.imageResourceName = imageResourceName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreate() {
		return create;
	}

	public void setCreate(String create) {
		this.create = create;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getApproveUrl() {
		return approveUrl;
	}

	public void setApproveUrl(String approveUrl) {
		this.approveUrl = approveUrl;
	}

	public String getAppFormUrl() {
		return appFormUrl;
	}

	public void setAppFormUrl(String appFormUrl) {
		this.appFormUrl = appFormUrl;
	}

	public String getViewHistory() {
		return viewHistory;
	}

	public void setViewHistory(String viewHistory) {
		this.viewHistory = viewHistory;
	}

	public String getDefaultRollbackNode() {
		return defaultRollbackNode;
	}

	public void setDefaultRollbackNode(String defaultRollbackNode) {
		this.defaultRollbackNode = defaultRollbackNode;
	}

	public void setApproveIdea(String approveIdea) {
		this.approveIdea = approveIdea;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public ActivityImpl getInitial() {
		return initial;
	}

	public void setInitial(ActivityImpl initial) {
		this.initial = initial;
	}

	public List<VariableDefinitionImpl> getVariableDefinitions() {
		return variableDefinitions;
	}

	public String toString() {
		return "processDefinition(" + id + ")";
	}
}

/*
 * Reads a process definition from XML bytes and returns a ProcessDefinitionImpl. parse builds a
 * DOM, and parseProcess makes two passes over the root's children: the first creates every
 * activity with its behaviour, and the second wires the transitions, so a transition may point at
 * an activity declared later. Built-in tags map directly to behaviours, and any other tag is
 * handed to the registered bindings. The public parseSignTaskDefinition and
 * parseCustomTaskDefinition methods add strategy attributes on top of the shared task parsing.
 * Problems are collected in a Parse and reported together in one WorkflowException instead of
 * stopping at the first.
 */
package com.fenrivan.workflow.wfdl.internal.xml;

import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.activity.ActivityBehaviour;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.ComplexCondition;
import com.fenrivan.workflow.pvm.internal.model.Condition;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.model.ScopeElementImpl;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;
import com.fenrivan.workflow.pvm.internal.model.VariableDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.AppForm;
import com.fenrivan.workflow.pvm.internal.task.CustomTaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.IForm;
import com.fenrivan.workflow.pvm.internal.task.IWFApproveIdea;
import com.fenrivan.workflow.pvm.internal.task.SignTaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.WFApproveIdea;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;
import com.fenrivan.workflow.pvm.internal.xml.Binding;
import com.fenrivan.workflow.pvm.internal.xml.Parse;
import com.fenrivan.workflow.pvm.internal.xml.Parser;
import com.fenrivan.workflow.wfdl.internal.activity.CustomTaskBinding;
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRouteActivity;
import com.fenrivan.workflow.wfdl.internal.activity.EndActivity;
import com.fenrivan.workflow.wfdl.internal.activity.ForeachActivity;
import com.fenrivan.workflow.wfdl.internal.activity.ForkActivity;
import com.fenrivan.workflow.wfdl.internal.activity.JoinActivity;
import com.fenrivan.workflow.wfdl.internal.activity.SignTaskBinding;
import com.fenrivan.workflow.wfdl.internal.activity.StartActivity;
import com.fenrivan.workflow.wfdl.internal.activity.SubProcessActivity;
import com.fenrivan.workflow.wfdl.internal.activity.TaskActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 流程语言 (*.wfdl.xml) 的解析器. 元素名为节点类型, 属性名同定义类的字段名:
 * process 的 key、name、description、branch、branchName、appType、author、create、expire、
 * approveUrl、appFormUrl、viewHistory、defaultRollbackNode、approveIdea, 其下的 variable;
 * 各节点的 name 与 transition (name、to、id、type、description、idea、condition、g) 子元素
 */
public class WfdlParser extends Parser {

	/**
	 * Bindings are consulted only for tags that parseActivity does not handle itself.
	 * SignTaskBinding is tried before CustomTaskBinding.
	 */
	public WfdlParser() {
		addBinding(new SignTaskBinding());
		addBinding(new CustomTaskBinding());
	}

	/** 解析一个资源; 有问题时抛出异常, 列出全部问题 */
	public static ProcessDefinitionImpl parse(String resourceName, byte[] xml) {
		Parse parse = new Parse(resourceName);
		ProcessDefinitionImpl processDefinition = null;
		try {
			// A new factory, builder and WfdlParser are made for each call, so no state is shared
			// between parses.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
			processDefinition = new WfdlParser().parseProcess(root, parse);
			// The raw bytes are kept on the definition.
			processDefinition.setValue(xml);
		} catch (WorkflowException e) {
			// WorkflowExceptions raised during parsing pass through unchanged instead of being
			// recorded as problems.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as malformed XML, becomes one problem. Every path that
			// leaves processDefinition null also records a problem, so null is never returned.
			parse.addProblem("couldn't parse xml: " + e.getMessage());
		}
		if (!parse.getProblems().isEmpty()) {
			// All messages go into one exception as the list's toString, for example "[a.xml: x,
			// a.xml: y]".
			throw new WorkflowException(parse.getProblems().toString());
		}
		return processDefinition;
	}

	private ProcessDefinitionImpl parseProcess(Element root, Parse parse) {
		// A wrong root element stops parsing here.
		if (!"process".equals(root.getTagName())) {
			parse.addProblem("root element must be process, not " + root.getTagName());
			return null;
		}
		ProcessDefinitionImpl processDefinition = new ProcessDefinitionImpl();
		processDefinition.setName(attribute(root, "name"));
		// The key falls back to the name. Example: name "leave" with no key gives key "leave". If
		// both are missing or empty, a problem is recorded but parsing goes on.
		processDefinition.setKey(StringUtil.isNotEmpty(attribute(root, "key")) ? attribute(root, "key") : processDefinition.getName());
		if (StringUtil.isEmpty(processDefinition.getKey())) {
			parse.addProblem("process has no key nor name");
		}
		processDefinition.setDescription(attribute(root, "description"));
		processDefinition.setBranch(attribute(root, "branch"));
		processDefinition.setBranchName(attribute(root, "branchName"));
		processDefinition.setAppType(attribute(root, "appType"));
		processDefinition.setAuthor(attribute(root, "author"));
		processDefinition.setCreate(attribute(root, "create"));
		processDefinition.setExpire(attribute(root, "expire"));
		processDefinition.setApproveUrl(attribute(root, "approveUrl"));
		processDefinition.setAppFormUrl(attribute(root, "appFormUrl"));
		processDefinition.setViewHistory(attribute(root, "viewHistory"));
		processDefinition.setDefaultRollbackNode(attribute(root, "defaultRollbackNode"));
		processDefinition.setApproveIdea(attribute(root, "approveIdea"));
		// Pushed so that task definitions parsed below can find their process through
		// contextStackFind. It stays on the stack for the rest of this parse.
		parse.contextStackPush(processDefinition);

		List<Element> activityElements = new ArrayList<Element>();
		// A null filter visits every child element in document order. Text and comment nodes are
		// left out.
		for (Element element : children(root, null)) {
			if ("variable".equals(element.getTagName())) {
				processDefinition.getVariableDefinitions().add(new VariableDefinitionImpl(attribute(element, "name"), attribute(element, "description")));
				continue;
			}
			ActivityBehaviour behaviour = parseActivity(element, parse);
			if (behaviour == null) {
				parse.addProblem("unknown element " + element.getTagName());
				continue;
			}
			String name = attribute(element, "name");
			// Names must be present and unique within the process. A duplicate element is skipped
			// entirely, and its transitions are never parsed.
			if (StringUtil.isEmpty(name) || processDefinition.findActivity(name) != null) {
				parse.addProblem(element.getTagName() + " needs a unique name: " + name);
				continue;
			}
			ActivityImpl activity = processDefinition.createActivity(name);
			activity.setType(element.getTagName());
			activity.setDescription(attribute(element, "description"));
			activity.setActivityBehaviour(behaviour);
			// Only the first start element becomes the initial activity. Any later start element
			// is an ordinary activity.
			if ("start".equals(element.getTagName()) && processDefinition.getInitial() == null) {
				processDefinition.setInitial(activity);
			}
			activityElements.add(element);
		}
		if (processDefinition.getInitial() == null) {
			parse.addProblem("process has no start");
		}
		// This second pass runs after every activity exists, so transition targets may be forward
		// references.
		for (Element element : activityElements) {
			// Each element in this list was added only after its name proved unique, so this
			// lookup finds exactly the activity created for it.
			parseTransitions(element, processDefinition.findActivity(attribute(element, "name")), parse);
		}
		return processDefinition;
	}

	private ActivityBehaviour parseActivity(Element element, Parse parse) {
		String tag = element.getTagName();
		// Fixed tags are checked before the bindings, so a binding cannot replace them.
		if ("start".equals(tag)) {
			return new StartActivity();
		} else if ("end".equals(tag)) {
			return new EndActivity();
		} else if ("task".equals(tag)) {
			TaskActivity taskActivity = new TaskActivity();
			// A plain task starts the shared task parsing from an empty TaskDefinitionImpl.
			taskActivity.setTaskDefinition(parseTaskDefinition(element, parse, new TaskDefinitionImpl()));
			return taskActivity;
		} else if ("decision".equals(tag)) {
			return new DecisionRouteActivity();
		} else if ("fork".equals(tag)) {
			return new ForkActivity();
		} else if ("join".equals(tag)) {
			return new JoinActivity();
		} else if ("foreach".equals(tag)) {
			ForeachActivity foreachActivity = new ForeachActivity();
			foreachActivity.setVariableName(attribute(element, "var"));
			// A missing or empty in attribute leaves the collection expression null.
			foreachActivity.setCollection(expression(element, "in"));
			return foreachActivity;
		} else if ("sub-process".equals(tag)) {
			SubProcessActivity subProcessActivity = new SubProcessActivity();
			subProcessActivity.setSubProcessKey(attribute(element, "subProcessKey"));
			return subProcessActivity;
		}
		Binding binding = getBinding(element);
		// With no matching binding this returns null, which parseProcess reports as an unknown
		// element.
		return binding == null ? null : (ActivityBehaviour) binding.parse(element, parse, this);
	}

	private void parseTransitions(Element element, ActivityImpl activity, Parse parse) {
		// route is non-null only for decision nodes, whose conditions are built from their
		// transitions here.
		List<Condition> route = null;
		if (activity.getActivityBehaviour() instanceof DecisionRouteActivity) {
			route = ((DecisionRouteActivity) activity.getActivityBehaviour()).getDecisionRoute().getConditions();
		}
		// Unconditional transitions of a decision are held back and appended after every
		// conditional one.
		List<Condition> otherwise = new ArrayList<Condition>();
		for (Element transitionElement : children(element, "transition")) {
			TransitionImpl transition = activity.createOutgoingTransition();
			transition.setName(attribute(transitionElement, "name"));
			transition.setId(attribute(transitionElement, "id"));
			String type = attribute(transitionElement, "type");
			// A missing or empty type defaults to "forward".
			transition.setType(StringUtil.isEmpty(type) ? "forward" : type);
			transition.setDescription(attribute(transitionElement, "description"));
			transition.setIdea(attribute(transitionElement, "idea"));
			String condition = attribute(transitionElement, "condition");
			if (StringUtil.isNotEmpty(condition)) {
				// Text already in expression form is used as it is. Plain text is first wrapped by
				// WF.createJuelExpression.
				transition.setComplexCondition(new Condition(Expression.create(WF.isExpr(condition) ? condition : WF.createJuelExpression(condition))));
			}
			ActivityImpl destination = activity.getProcessDefinition().findActivity(attribute(transitionElement, "to"));
			if (destination == null) {
				parse.addProblem("transition from " + activity.getName() + " goes to unknown activity " + attribute(transitionElement, "to"));
				// An unknown target also skips the decision-route entry, so that branch is never
				// offered as a choice.
				continue;
			}
			transition.setDestination(destination);
			if (route != null) {
				Condition given = transition.getComplexCondition();
				if (given != null) {
					// The route entry reuses the transition's expression and carries the
					// transition name as the result that DecisionRouteActivity looks up.
					route.add(new ComplexCondition(given.getExpression(), transition.getName()));
				} else {
					// #{true} always holds. Example: a transition a with no condition and a
					// transition b with condition x>1 give the route [b, a], so a catches every
					// case in which b fails.
					otherwise.add(new ComplexCondition(Expression.create("#{true}"), transition.getName()));
				}
			}
		}
		if (route != null) {
			route.addAll(otherwise);
		}
	}

	/**
	 * needAllComplete is true only for the exact text "true". scopeElement is not read.
	 */
	public SignTaskDefinitionImpl parseSignTaskDefinition(Element element, Parse parse, ScopeElementImpl scopeElement) {
		SignTaskDefinitionImpl taskDefinition = parseTaskDefinition(element, parse, new SignTaskDefinitionImpl());
		taskDefinition.setStrategyType(attribute(element, "strategyType"));
		taskDefinition.setStrategyValue(expression(element, "strategyValue"));
		taskDefinition.setNeedAllComplete("true".equals(attribute(element, "needAllComplete")));
		taskDefinition.setNotPassStrategy(attribute(element, "notPassStrategy"));
		taskDefinition.setNotPassRollback(attribute(element, "notPassRollback"));
		return taskDefinition;
	}

	/**
	 * Like the countersign variant, but it reads only strategyType and strategyValue.
	 */
	public CustomTaskDefinitionImpl parseCustomTaskDefinition(Element element, Parse parse, ScopeElementImpl scopeElement) {
		CustomTaskDefinitionImpl taskDefinition = parseTaskDefinition(element, parse, new CustomTaskDefinitionImpl());
		taskDefinition.setStrategyType(attribute(element, "strategyType"));
		taskDefinition.setStrategyValue(expression(element, "strategyValue"));
		return taskDefinition;
	}

	/** 任务定义的属性, 以及其下的 form 与 approve-idea 元素 */
	private <T extends TaskDefinitionImpl> T parseTaskDefinition(Element element, Parse parse, T taskDefinition) {
		// Depends on the process definition that parseProcess pushed. Outside that flow,
		// contextStackFind returns null.
		taskDefinition.setProcessDefinition(parse.contextStackFind(ProcessDefinitionImpl.class));
		taskDefinition.setName(attribute(element, "name"));
		taskDefinition.setTitle(expression(element, "title"));
		taskDefinition.setDescription(expression(element, "description"));
		taskDefinition.setAssigneeExpression(expression(element, "assignee"));
		taskDefinition.setCandidateUsersExpression(expression(element, "candidateUsers"));
		taskDefinition.setCandidateGroupsExpression(expression(element, "candidateGroups"));
		taskDefinition.setCandidateBranchExpression(expression(element, "candidateBranch"));
		taskDefinition.setCandidateLevelExpression(expression(element, "candidateLevel"));
		// A missing priority becomes 0. Text that is not a number records a problem and also gives
		// 0.
		taskDefinition.setPriority(number(element, "priority", parse));
		taskDefinition.setDueDateDescription(attribute(element, "dueDate"));
		taskDefinition.setIsAssignNextUser(number(element, "isAssignNextUser", parse));
		taskDefinition.setNoExecutorResult(attribute(element, "noExecutorResult"));
		taskDefinition.setApproveUrl(attribute(element, "approveUrl"));
		taskDefinition.setAppForm(attribute(element, "appForm"));
		taskDefinition.setViewHistory(attribute(element, "viewHistory"));
		taskDefinition.setDefaultRollbackNode(attribute(element, "defaultRollbackNode"));
		taskDefinition.setCouldRollback(attribute(element, "couldRollback"));
		// approveByLast defaults to "Y" when it is missing or empty.
		taskDefinition.setApproveByLast(StringUtil.isEmpty(attribute(element, "approveByLast")) ? "Y" : attribute(element, "approveByLast"));
		taskDefinition.setSkipWhileSame(attribute(element, "skipWhileSame"));
		taskDefinition.setCopyUserExpression(expression(element, "copyUser"));
		taskDefinition.setCopyGroupExpression(expression(element, "copyGroup"));
		taskDefinition.setCopyBranchExpression(expression(element, "copyBranch"));
		taskDefinition.setNoticeListenerClass(attribute(element, "noticeListenerClass"));
		List<IForm> forms = new ArrayList<IForm>();
		for (Element form : children(element, "form")) {
			forms.add(new AppForm(attribute(form, "desc"), attribute(form, "url")));
		}
		// Forms and ideas are set only when at least one child element exists, so an element
		// without them does not set the list at all.
		if (!forms.isEmpty()) {
			taskDefinition.setForms(forms);
		}
		List<IWFApproveIdea> ideas = new ArrayList<IWFApproveIdea>();
		for (Element idea : children(element, "approve-idea")) {
			ideas.add(new WFApproveIdea(attribute(idea, "values"), attribute(idea, "descriptions"), attribute(idea, "full"), attribute(idea, "condition")));
		}
		if (!ideas.isEmpty()) {
			taskDefinition.setApproveIdeas(ideas);
		}
		return taskDefinition;
	}

	private static String attribute(Element element, String name) {
		// Tells a missing attribute (null) apart from one that is present but empty (""), because
		// DOM getAttribute returns "" in both cases.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static Expression expression(Element element, String name) {
		String text = attribute(element, name);
		// Empty text counts as absent, so no expression is created for "".
		return StringUtil.isEmpty(text) ? null : Expression.create(text);
	}

	private static int number(Element element, String name, Parse parse) {
		String text = attribute(element, name);
		if (StringUtil.isEmpty(text)) {
			return 0;
		}
		try {
			// The text is trimmed first, so " 5 " parses as 5.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			parse.addProblem(name + " is not a number: " + text);
			return 0;
		}
	}

	private static List<Element> children(Element parent, String tagName) {
		List<Element> elements = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		// Only direct children are returned; deeper descendants are not visited.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && (tagName == null || tagName.equals(((Element) node).getTagName()))) {
				elements.add((Element) node);
			}
		}
		return elements;
	}
}

/*
 * Wraps an EL expression string and evaluates it against one workflow execution with JUEL. Each
 * evaluate call builds a fresh ELContext whose composite resolver first tries ExecutionResolver
 * for top-level names. It then tries the standard map, list, array and bean resolvers for
 * properties of the values found. Any runtime failure during parsing or evaluation is rethrown as
 * WorkflowException carrying the expression text. Only the string is held per instance, while the
 * JUEL factory is static and shared.
 */
package com.fenrivan.workflow.pvm.internal.el;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;

import java.beans.FeatureDescriptor;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.FunctionMapper;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.el.VariableMapper;

import de.odysseus.el.ExpressionFactoryImpl;

/**
 * 流程定义中的 #{...} 表达式, 用JUEL在一个执行上计算; 名称依次取执行及其上级的变量、
 * 执行的业务对象, "execution" 为执行本身
 */
public class Expression implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One JUEL factory shared by every instance and thread; as a static field it is not serialized
	 * with the expression.
	 */
	private static final ExpressionFactory factory = new ExpressionFactoryImpl();

	private String expressionString;

	private Expression(String expressionString) {
		this.expressionString = expressionString;
	}

	public static Expression create(String expressionString) {
		return new Expression(expressionString);
	}

	public String getExpressionString() {
		return expressionString;
	}

	public Object evaluate(Execution execution) {
		// The cast means evaluate accepts an ExecutionImpl or null; with null, ExecutionResolver
		// resolves nothing, so any top-level name is left unresolved.
		ExecutionContextELContext context = new ExecutionContextELContext((ExecutionImpl) execution);
		try {
			// The string is parsed again on every call, and the expected type Object leaves the
			// result unconverted.
			ValueExpression valueExpression = factory.createValueExpression(context, expressionString, Object.class);
			return valueExpression.getValue(context);
		} catch (RuntimeException e) {
			throw new WorkflowException("couldn't evaluate expression '" + expressionString + "': " + e.getMessage(), e);
		}
	}

	/** 解析表达式里的名称 */
	private static class ExecutionResolver extends ELResolver {
		private ExecutionImpl execution;

		ExecutionResolver(ExecutionImpl execution) {
			this.execution = execution;
		}

		/**
		 * Only top-level names (base null) are handled here; for a.b, the value of a comes from
		 * here and b is then read by a later resolver with a as base. The loop walks to the
		 * parent, and past the top of a process to its super process execution; at each level
		 * variables are checked before the object map. For example, if amount is a variable on the
		 * parent and also in the child's object map, the child's object is returned because the
		 * child level is checked first.
		 */
		public Object getValue(ELContext context, Object base, Object property) {
			if (base != null || execution == null) {
				return null;
			}
			String name = property.toString();
			for (ExecutionImpl e = execution; e != null; e = e.getParent() != null ? e.getParent() : e.getSuperProcessExecution()) {
				if (e.hasVariable(name)) {
					context.setPropertyResolved(true);
					return e.getVariable(name);
				}
				Map<String, Object> objects = e.getObjectMap();
				if (objects != null && objects.containsKey(name)) {
					context.setPropertyResolved(true);
					return objects.get(name);
				}
			}
			// The name execution yields the execution itself only when no variable or object of
			// that name exists anywhere on the chain.
			if ("execution".equals(name)) {
				context.setPropertyResolved(true);
				return execution;
			}
			// An unknown name fails instead of evaluating to null; evaluate turns this into a
			// WorkflowException.
			throw new PropertyNotFoundException("no variable '" + name + "'");
		}

		public Class<?> getType(ELContext context, Object base, Object property) {
			return null;
		}

		/**
		 * Writes are ignored, and isReadOnly reports every name as read-only.
		 */
		public void setValue(ELContext context, Object base, Object property, Object value) {
		}

		public boolean isReadOnly(ELContext context, Object base, Object property) {
			return true;
		}

		public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
			return null;
		}

		public Class<?> getCommonPropertyType(ELContext context, Object base) {
			return base == null ? Object.class : null;
		}
	}

	/**
	 * Built per evaluation; since there is no function or variable mapper, expressions have no EL
	 * functions or mapped variables.
	 */
	private static class ExecutionContextELContext extends ELContext {
		private CompositeELResolver resolver = new CompositeELResolver();

		ExecutionContextELContext(ExecutionImpl execution) {
			resolver.add(new ExecutionResolver(execution));
			// The true argument makes each standard resolver read-only.
			resolver.add(new MapELResolver(true));
			resolver.add(new ListELResolver(true));
			resolver.add(new ArrayELResolver(true));
			resolver.add(new BeanELResolver(true));
		}

		public ELResolver getELResolver() {
			return resolver;
		}

		public FunctionMapper getFunctionMapper() {
			return null;
		}

		public VariableMapper getVariableMapper() {
			return null;
		}
	}
}

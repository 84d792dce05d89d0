/*
 * Walks an expression tree and builds a nested FilterComponent tree, keeping the component under
 * construction on a stack. The and, or and in functions each push a new component, attach it to
 * the current top and pop it once their arguments are done. Comparison functions add one leaf per
 * distinct value to the top component. The bottom of the stack is never popped, so after the walk
 * it is the root that getFilter wraps.
 */
package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.commons.expr.BaseVisitor;
import com.ralnoro.commons.expr.Expression;
import com.ralnoro.commons.expr.Function;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.util.XMLUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

class MetadataExpressionVisitor extends BaseVisitor {
	private static final String OPERATOR_EQUALS = "eq";
	private static final String OPERATOR_NE = "ne";
	private static final String OPERATOR_LT = "lt";
	private static final String OPERATOR_LTE = "le";
	private static final String OPERATOR_GT = "gt";
	private static final String OPERATOR_GTE = "ge";

	private static final String OPERATOR_CONTAINS = "contains";
	private static final String OPERATOR_STARTSWITH = "startsWith";
	private static final String OPERATOR_ENDSWITH = "endsWith";
	private static final String OPERATOR_IN = "in";

	private static final String OPERATOR_AND = "and";
	private static final String OPERATOR_OR = "or";

	// Maps expression function names to filter operator codes
	private static Map<String, Integer> supportedOperators = new HashMap<String, Integer>();
	static {
		supportedOperators.put(OPERATOR_EQUALS, 0);
		supportedOperators.put(OPERATOR_NE, 11);
		supportedOperators.put(OPERATOR_LT, 6);
		supportedOperators.put(OPERATOR_LTE, 7);
		supportedOperators.put(OPERATOR_GT, 8);
		supportedOperators.put(OPERATOR_GTE, 9);
		supportedOperators.put(OPERATOR_CONTAINS, 1);
		supportedOperators.put(OPERATOR_STARTSWITH, 2);
		supportedOperators.put(OPERATOR_ENDSWITH, 3);
	}

	private Map<String, MetadataExpressionParser.FieldMapper> fieldMappings;
	private Stack<FilterComponent> componentStack;

	public MetadataExpressionVisitor() {
		componentStack = new Stack<FilterComponent>();
	}

	public MetadataExpressionVisitor(Map<String, MetadataExpressionParser.FieldMapper> fieldMappings) {
		this();
		this.fieldMappings = fieldMappings;
	}

	public void setBaseFilterComponent(FilterComponent baseComponent) {
		if (baseComponent != null) {
			componentStack.add(baseComponent);
		}
	}

	/**
	 * Needs at least one component on the stack, from a base component or a visited function; with
	 * none, firstElement throws.
	 */
	public Filter getFilter() {
		Filter filter = new Filter();
		filter.setFilterComponent(componentStack.firstElement());
		return filter;
	}

	@Override
	public Expression visitFunction(Function function) {
		String name = function.getFunctionName();
		if (OPERATOR_AND.equalsIgnoreCase(name)) {
			parseLogicalFunction(function, 0);
		} else if (OPERATOR_OR.equalsIgnoreCase(name)) {
			parseLogicalFunction(function, 1);
		} else if (OPERATOR_IN.equalsIgnoreCase(name)) {
			parseInFunction(function, name);
		} else if (supportedOperators.containsKey(name)) {
			parseArguments(function, name, supportedOperators.get(name));
		} else {
			// Unrecognised functions add nothing themselves, but their arguments are still visited
			// so nested supported functions reach the current top component.
			for (Expression expr : function.getArguments()) {
				expr.accept(this);
			}
		}
		return function;
	}

	private void parseInFunction(Function function, String name) {
		FilterComponent component = new FilterComponent();
		FilterComponent parentComponent = null;
		if (!componentStack.isEmpty()) {
			parentComponent = componentStack.lastElement();
			parentComponent.addComponent(component);
		}
		componentStack.add(component);
		// Uses the same aggregation as or, so in('k','a','b') becomes a component whose leaves k=a
		// and k=b, both with the eq code, are combined like or.
		component.setAggregation(1);

		parseArguments(function, name, 0);
		// The size check keeps the bottom element, so when this component is the root it stays for
		// getFilter.
		if (componentStack.size() > 1) {
			componentStack.pop();
		}
	}

	private void parseLogicalFunction(Function function, int aggregator) {
		FilterComponent component = new FilterComponent();
		FilterComponent parentComponent = null;
		if (!componentStack.isEmpty()) {
			parentComponent = componentStack.lastElement();
			parentComponent.addComponent(component);
		}
		componentStack.add(component);
		component.setAggregation(aggregator);

		for (Expression expr : function.getArguments()) {
			expr.accept(this);
		}

		if (componentStack.size() > 1) {
			componentStack.pop();
		}
	}

	private void parseArguments(Function function, String name, int operator) {
		parseArguments(function, name, operator, null);
	}

	private void parseArguments(Function function, String name, int operator,
			Integer aggregator) {
		List<Expression> args = function.getArguments();
		validateArgs(name, args);

		FilterComponent component;
		// With no enclosing logical function or base, a bare comparison creates the root itself,
		// e.g. eq('a','x') alone yields a root holding one leaf a=x.
		if (componentStack.isEmpty()) {
			component = new FilterComponent();
			componentStack.add(component);
		} else {
			component = componentStack.lastElement();
		}
		if (aggregator != null)
			component.setAggregation(aggregator);

		String key = decodeString(args.get(0).toString());

		int index = 0;
		// The first argument is the key; the rest are decoded and de-duplicated in order, so
		// eq('k','a','a','b') adds only leaves k=a and k=b.
		Set<String> values = new LinkedHashSet<String>(args.size() - 1);
		for (Expression arg : args) {
			if (index++ == 0) {
				continue;
			}
			String value = decodeString(arg.toString());
			values.add(value);
		}

		for (String value : values) {
			MetadataExpressionParser.FieldMapper mapper = fieldMappings == null ? null : fieldMappings
					.get(key);
			// Without a mapper the key itself is the attribute name; a mapper of a type other than
			// AttributeMapper adds no leaf at all.
			if (mapper == null) {
				addAttributeFilter(key, operator, value, component);
			} else {
				if (mapper instanceof MetadataExpressionParser.AttributeMapper) {
					MetadataExpressionParser.AttributeMapper am = (MetadataExpressionParser.AttributeMapper) mapper;
					String fieldName = am.getAttributeName();
					// The leaf for the primary attribute is kept because the alternate-attribute
					// leaves are attached beneath it.
					FilterComponent attrComponent = addAttributeFilter(
							fieldName, operator, value, component);

					// Also match the value against each alternate attribute
					// name, combined with OR.
					if (am.getAlternateAttributeNames() != null) {
						attrComponent.setAggregation(1);
						for (String attr : am.getAlternateAttributeNames()) {
							addAttributeFilter(attr, operator, value,
									attrComponent);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the new leaf so callers can hang further leaves under it.
	 */
	private FilterComponent addAttributeFilter(String fieldName,
			int operator, String value, FilterComponent component) {
		value = XMLUtil.normalize(value);
		FilterComponent subComponent = new FilterComponent();
		subComponent.setFilter(fieldName, operator, value);
		component.addComponent(subComponent);
		return subComponent;
	}

	private void validateArgs(String name, List<Expression> args) {
		// A function needs a key plus at least one value, so fewer than two arguments is rejected;
		// ne also allows only one value.
		if (args == null || args.size() <= 1)
			throw new IllegalArgumentException(
					"Invalid argument list.  Arguments must be provided for the "
							+ name + " function.");

		if (OPERATOR_NE.equalsIgnoreCase(name)) {
			if (args.size() != 2)
				throw new IllegalArgumentException(
						"Invalid argument list.  The \"ne\" function only supports two arguments.");
		}
	}

	private String decodeString(String s) {
		if (s == null || s.length() == 0)
			return s;
		// Strips one pair of enclosing single quotes, so 'abc' becomes abc while abc and 'abc stay
		// as they are.
		if (s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'')
			s = s.substring(1, s.length() - 1);
		return s;
	}
}

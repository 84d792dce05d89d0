/*
 * Builds a Filter from an Expression tree by passing the expression to a fresh
 * MetadataExpressionVisitor, which uses the registered field mappers to turn expression field
 * names into attribute names. Mappers and an optional base component are set up first, and every
 * later parse call shares them.
 */
package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.commons.expr.Expression;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataExpressionParser {
	/**
	 * Keyed by field name, so a mapper added later for the same name replaces the earlier one.
	 */
	private Map<String, FieldMapper> mappings = new HashMap<String, FieldMapper>();
	private FilterComponent baseComponent;

	public void addFieldMapping(FieldMapper mapper) {
		mappings.put(mapper.getFieldName(), mapper);
	}

	public void addFieldMappings(List<FieldMapper> mappers) {
		for (FieldMapper mapper : mappers) {
			addFieldMapping(mapper);
		}
	}

	public void setBaseFilterComponent(FilterComponent baseComponent) {
		this.baseComponent = baseComponent;
	}

	public Filter parseExpression(Expression expr) {
		// A new visitor per call keeps one parse's component stack out of the next, while the same
		// mapping map instance is handed over as is.
		MetadataExpressionVisitor visitor = new MetadataExpressionVisitor(
				mappings);
		if (baseComponent != null) {
			// A fresh root per call holds the base as a child, so the parsed conditions are and'ed
			// with the base and the base itself is never changed.
			FilterComponent root = new FilterComponent();
			root.addComponent(baseComponent);
			visitor.setBaseFilterComponent(root);
		}
		expr.accept(visitor);
		return visitor.getFilter();
	}

	public String parseExpressionAsString(Expression expr) {
		Filter filter = parseExpression(expr);
		return filter.getExplicitSearchString();
	}

	interface FieldMapper {
		String getFieldName();
	}

	/**
	 * Maps one field name to a primary attribute and, optionally, to alternate attributes that the
	 * visitor matches the same value against.
	 */
	public static class AttributeMapper implements FieldMapper {
		private String fieldName;
		private String attributeName;
		private String[] alternateAttributeNames;

		public AttributeMapper(String fieldName, String attributeName) {
			this.fieldName = fieldName;
			this.attributeName = attributeName;
		}

		public AttributeMapper(String fieldName, String attributeName,
				String... alternateAttributeNames) {
			this(fieldName, attributeName);
			this.alternateAttributeNames = alternateAttributeNames;
		}

		public String getAttributeName() {
			return attributeName;
		}

		public String[] getAlternateAttributeNames() {
			return alternateAttributeNames;
		}

		@Override
		public String getFieldName() {
			return fieldName;
		}
	}
}

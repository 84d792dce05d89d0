/*
 * Serializable link between two graph ends, with an ID and free-form string attributes. The ID,
 * source and target are fixed at construction.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A link between two nodes of a graph, with its attributes.
 */
public class GraphLinkDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Source and target are plain strings; nothing here checks that they match any node.
	 */
	private String source;
	private String target;
	private Map<String, String> attributes = new HashMap<String, String>();

	public GraphLinkDTO(String id, String source, String target) {
		this.id = id;
		this.source = source;
		this.target = target;
	}

	public String getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	/**
	 * Returns the live map, so attributes are added by putting into it.
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}
}

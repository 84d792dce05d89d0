/*
 * Serializable graph node identified by a graph ID and a name, both fixed at construction. It
 * carries string attributes in a live map that callers fill through getAttributes.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A node of a graph, with its attributes.
 */
public class NodeDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String graphId;
	private String name;
	private Map<String, String> attributes = new HashMap<String, String>();

	public NodeDTO(String graphId, String name) {
		this.graphId = graphId;
		this.name = name;
	}

	public String getGraphId() {
		return graphId;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}
}

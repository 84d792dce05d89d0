package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A graph (term or topic map) of nodes and links.
 */
public class GraphDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<NodeDTO> nodes = new ArrayList<NodeDTO>();
	/**
	 * Both lists are returned live for callers to fill. Nothing here checks that links name listed
	 * nodes.
	 */
	private List<GraphLinkDTO> links = new ArrayList<GraphLinkDTO>();

	public List<NodeDTO> getNodes() {
		return nodes;
	}

	public List<GraphLinkDTO> getLinks() {
		return links;
	}
}

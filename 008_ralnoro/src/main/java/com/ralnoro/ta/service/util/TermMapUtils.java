package com.ralnoro.ta.service.util;

import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.ta.dto.GraphDTO;
import com.ralnoro.ta.dto.GraphLinkDTO;
import com.ralnoro.ta.dto.NodeDTO;
import com.ralnoro.ta.util.ParamUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utility class for term map functions.
 * 
 */
public class TermMapUtils {

	private static final String NODE_PREFIX = "n";
	private static final String LINK_PREFIX = "l";

	private static final Logger logger = Logger
		.getLogger(TermMapUtils.class);

	private TermMapUtils() {}

	/**
	 * Generate a GraphDTO which will be converted to JSON and used in the
	 * Graphiti UI, using a ResultSetViewType which is a DTO returned from a SAS
	 * workspace service.
	 * 
	 * @param resultSetView
	 *            The ResultSetViewType used to construct the GraphDTO.
	 * @return The GraphDTO.
	 */
	public static GraphDTO generateGraphDTO(
		final ResultSetViewType resultSetView) {

		ParamUtils.checkForNull("resultSetView", resultSetView, logger);

		GraphDTO graphDTO = new GraphDTO();

		// Graph ids are assigned in order of first sighting, either as a node or as a parent. For
		// example, a row with id 5 and parent 0 yields n1 for 5 and n2 for 0.
		int nodeId = 1;
		int linkId = 1;

		// The map used to convert SAS node ID's to UI graph node id's.
		Map<String, String> realIdToGraphId = new HashMap<String, String>();

		// Walk through all the rows.
		for (RowType row : resultSetView.getRows()) {
			List<CellType> cells = row.getRowData().getCells();

			String content = cells.get(0).getContent();
			// Numeric cells are parsed as floats and truncated to int, so "3.0" becomes "3".
			// Non-numeric text throws NumberFormatException.
			String id = null != content ? String.valueOf(Float
				.valueOf(content.trim()).intValue()) : "";

			content = cells.get(1).getContent();
			String parentId = null != content ? String.valueOf(Float.valueOf(
				content.trim()).intValue()) : "";

			content = cells.get(2).getContent();
			String name = null != content ? content.trim() : "";

			content = cells.get(3).getContent();
			String numCategorized = null != content ? String
				.valueOf(Float.valueOf(content.trim()).intValue()) : "";

			content = cells.get(4).getContent();
			String total = null != content ? String.valueOf(Float.valueOf(
				content.trim()).intValue()) : "";

			content = cells.get(5).getContent();
			String ruleLabel = null != content ? content.trim() : "";

			// If this is the top node, let's just override the rule with the
			// node name. Otherwise, the node will show a rule label of eg "/".
			if (id.equals("0")) {

				ruleLabel = name;
			}

			content = cells.get(6).getContent();
			String gNode = null != content ? content.trim() : "";

			content = cells.get(7).getContent();
			String pHat = null != content ? content.trim() : "";

			String graphId = realIdToGraphId.get(id);
			if (null == graphId) {

				// We found a new graph id, so add it to the map.
				graphId = NODE_PREFIX + nodeId;
				realIdToGraphId.put(id, graphId);
				nodeId++;
			}

			NodeDTO nodeDTO = new NodeDTO(graphId, name);

			nodeDTO.getAttributes().put("id", id);
			nodeDTO.getAttributes().put("description", ruleLabel);
			nodeDTO.getAttributes().put("numCategorized", numCategorized);
			nodeDTO.getAttributes().put("total", total);
			nodeDTO.getAttributes().put("ruleLabel", ruleLabel);
			nodeDTO.getAttributes().put("pHat", pHat);
			nodeDTO.getAttributes().put("gNode", gNode);
			nodeDTO.getAttributes().put("docCount",
				numCategorized + "/" + total);

			graphDTO.getNodes().add(nodeDTO);

			// A row whose parent id equals its own id is the root and gets no link. A null id and
			// a null parent both become "", which counts as equal.
			if (!id.equals(parentId)) {

				// We do not add a node link for the top node. Only child nodes
				// have links.

				String parentGraphId = realIdToGraphId.get(parentId);
				if (null == parentGraphId) {

					// We found a new parent graph id, so add it to the map.
					parentGraphId = NODE_PREFIX + nodeId;
					realIdToGraphId.put(parentId, parentGraphId);
					nodeId++;
				}

				String graphLinkId = LINK_PREFIX + linkId;
				GraphLinkDTO graphLinkDTO = new GraphLinkDTO(graphLinkId,
					graphId, parentGraphId);

				// The link copies all of the node's attributes.
				graphLinkDTO.getAttributes().putAll(nodeDTO.getAttributes());

				graphDTO.getLinks().add(graphLinkDTO);
				linkId++;
			}
		}

		return graphDTO;
	}
}

/*
 * Orders table profiles so that each table comes after the tables it uses. The constructor indexes
 * the profiles by name and rejects duplicate names. It then groups the profiles into numbered sets
 * of related names, found by following each profile's usedBy and uses links. getNodes sorts each
 * set with sortNodes, which repeatedly takes the unplaced nodes whose uses set is empty, appends
 * them, and strips their names from the other nodes' uses. Each sorted set is then appended to one
 * list, skipping profiles already present. A set whose nodes cannot all be placed makes getNodes
 * throw ConfigurationException, and validate rechecks each sorted set against the profiles' own
 * uses and usedBy sets.
 */
package com.ralnoro.smu.webinfpltfm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Utility class to create an ordered list from a collection of TableProfile objects.
 */
public class Topology {

    private static final Logger LOGGER = Logger.getLogger(Topology.class);

    /**
     * Every profile passed to the constructor, keyed by getName. The recursive walks and sortNodes
     * use it to turn names back into profiles.
     */
    private final Map<String, TableProfile> _nameToTableProfileMap;
    /**
     * Groups of related node names, keyed 1, 2, 3 and so on in creation order. After a merge, two
     * keys can hold the same set object, so getNodes may sort one group more than once.
     */
    private final Map<Integer, Set<String>> _collectionNameToNodeNamesMap;

    public Topology(Collection<TableProfile> nodes) {
        boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        // A null collection gives an empty topology, whose getNodes returns an empty list.
        int numNodes = null == nodes ? 0 : nodes.size();
        _nameToTableProfileMap = new HashMap<String, TableProfile>(numNodes);
        _collectionNameToNodeNamesMap = new HashMap<Integer, Set<String>>();

        if (null != nodes) {
            // make sure the table names are unique
            for (TableProfile node : nodes) {
                String name = node.getName();
                TableProfile tableProfile = _nameToTableProfileMap.get(name);
                // A second profile with the same name would replace the first in the map, so it is
                // rejected before any grouping is done.
                if (null != tableProfile) {
                    String msg = "Multiple nodes named '" + name + "' were found in the collection.";
                    LOGGER.error(msg);
                    throw new IllegalArgumentException(msg);
                }
                _nameToTableProfileMap.put(name, node);

            }

            // This grouping pass runs only after the whole map is filled, because the walks look
            // up neighbours by name.
            for (TableProfile node : nodes) {
                String name = node.getName();

                if (isDebugLogEnabled) {
                    LOGGER.debug("Determining set for node: " + name);
                }

                Set<String> namesSet = null;
                Set<String> names = new HashSet<String>(5);
                // names starts with this node. It then gains every name reached by following
                // usedBy links, and after that uses links; a name already collected is not walked
                // again.
                names = getUsedByNodes(node, names);
                names = getUsesNodes(node, names);

                // merge into an existing set sharing any node name
                for (Map.Entry<Integer, Set<String>> entry : _collectionNameToNodeNamesMap.entrySet()) {
                    Set<String> entryNames = entry.getValue();
                    for (String nextName : names) {
                        if (entryNames.contains(nextName)) {
                            // The first group sharing a name absorbs the new names. Any later
                            // group that also shares a name is merged into it, and its key is
                            // pointed at the same set. For example, with groups 1={A,B} and 2={C}
                            // and names {B,C,D}, both keys end up referring to one set {A,B,C,D}.
                            if (null == namesSet) {
                                namesSet = entryNames;
                                namesSet.addAll(names);
                            } else if (namesSet != entryNames) {
                                namesSet.addAll(entryNames);
                                entry.setValue(namesSet);
                            }
                            // One shared name is enough to decide on a group, so the remaining
                            // names need not be checked against it.
                            break;
                        }
                    }
                }
                if (null == namesSet) {
                    // This is a new set
                    int numSets = _collectionNameToNodeNamesMap.size();
                    _collectionNameToNodeNamesMap.put(++numSets, names);
                }
            }
        }
    }

    /**
    * Get all the nodes that are used by AKA the successors of the current node.
    * Nodes already in the Set are not visited again, to avoid infinite recursion where A uses B and B uses A.
    *
    * @param tableProfile
    *            The node to start from.
    * @param nodeSet
    *            The names collected so far.
    * @return The names collected.
    */
    private Set<String> getUsedByNodes(TableProfile tableProfile, Set<String> nodeSet) {
        String name = tableProfile.getName();
        nodeSet.add(name);

        for (String usedBy : tableProfile.getUsedBy()) {
            if (nodeSet.contains(usedBy)) {
                continue;
            }
            TableProfile nextTableProfile = _nameToTableProfileMap.get(usedBy);
            // The same set is passed down and returned, so every level of the recursion adds to
            // one collection.
            nodeSet = getUsedByNodes(nextTableProfile, nodeSet);
        }

        return nodeSet;
    }

    /**
     * Get all the nodes that are uses AKA the predecessors of the current node.
     *
     * @param tableProfile
     *            The node to start from.
     * @param nodeSet
     *            The names collected so far.
     * @return The names collected.
     */
    private Set<String> getUsesNodes(TableProfile tableProfile, Set<String> nodeSet) {
        String name = tableProfile.getName();
        nodeSet.add(name);

        for (String uses : tableProfile.getUses()) {
            // As in getUsedByNodes, a name already collected is not walked again, which also ends
            // cycles of uses links.
            if (nodeSet.contains(uses)) {
                continue;
            }
            TableProfile nextTableProfile = _nameToTableProfileMap.get(uses);
            nodeSet = getUsesNodes(nextTableProfile, nodeSet);
        }

        return nodeSet;
    }

    /**
     * Returns all nodes, sorted per connected set of nodes.
     *
     * @return The sorted nodes.
     * @throws ConfigurationException
     *             If the nodes cannot be sorted.
     */
    public List<TableProfile> getNodes() throws ConfigurationException {
        boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

        List<TableProfile> sortedList = new ArrayList<TableProfile>(this._nameToTableProfileMap.values().size());

        for (Map.Entry<Integer, Set<String>> entry : _collectionNameToNodeNamesMap.entrySet()) {
            Set<String> nodes = entry.getValue();
            Set<TableProfile> tableProfiles = getTableProfilesForNames(nodes);
            int numNodes = tableProfiles.size();
            List<TableProfile> sortedNodes = sortNodes(tableProfiles);
            int numSortedNodes = sortedNodes.size();
            if (numNodes != numSortedNodes) {
                throw new ConfigurationException("node count " + numNodes + " != " + numSortedNodes
                        + " sorted node count.");
            }

            if (isDebugLogEnabled) {
                LOGGER.debug(getCollectionNodesMessage(entry.getKey().toString(), sortedNodes));
            }

            for (TableProfile tableProfile : sortedNodes) {
                // Because two keys can share one set, the same profiles can come back more than
                // once, and contains keeps the first placement. This is a linear scan of the list
                // for each profile.
                if (!sortedList.contains(tableProfile)) {
                    sortedList.add(tableProfile);
                }
            }
        }

        if (isDebugLogEnabled) {
            LOGGER.debug(getCollectionNodesMessage("Topology", sortedList));
        }

        return sortedList;
    }

    private Set<TableProfile> getTableProfilesForNames(Set<String> names) {
        // A name with no profile is logged and left out, so the returned set can be smaller than
        // names.
        Set<TableProfile> set = new HashSet<TableProfile>(names.size());
        for (String name : names) {
            TableProfile node = this._nameToTableProfileMap.get(name);
            if (null != node) {
                set.add(node);
            } else {
                LOGGER.error("Unable to find a node named '" + name + '\'');
            }
        }
        return set;
    }

    private List<TableProfile> sortNodes(Set<TableProfile> tableProfiles) throws ConfigurationException {
        boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
        int numNodes = null == tableProfiles ? 0 : tableProfiles.size();
        // This is the working graph for this group. The loop below trims the uses sets read from
        // these nodes as tables are placed, and reads an empty set as all dependencies placed.
        Map<String, TopologyNode> nameToTopologyNodeMap = new HashMap<String, TopologyNode>(numNodes);
        if (null != tableProfiles) {
            for (TableProfile tableProfile : tableProfiles) {
                TopologyNode topologyNode = new TopologyNode(tableProfile);
                // The node's own name is dropped from its uses, so a table referring to itself
                // does not wait on itself.
                topologyNode.getUses().remove(tableProfile.getName());
                nameToTopologyNodeMap.put(tableProfile.getName(), topologyNode);
            }
        }

        List<TableProfile> sortedTableProfiles = new ArrayList<TableProfile>(numNodes); // sorted

        Set<TopologyNode> nodesWhichDoNotUseAnyOtherNode = null;
        // Each round recomputes the unplaced nodes with an empty uses set; a node freed during a
        // round waits for the next one. For A with no uses, B using A and C using B, the rounds
        // yield {A}, then {B}, then {C}, giving A, B, C. The loop ends when no unplaced node is
        // free, either because all are placed or because the rest use each other.
        for (nodesWhichDoNotUseAnyOtherNode = getNodesWithNoIncomingEdges(nameToTopologyNodeMap);
                !nodesWhichDoNotUseAnyOtherNode.isEmpty();
                nodesWhichDoNotUseAnyOtherNode = getNodesWithNoIncomingEdges(nameToTopologyNodeMap)) {
            Iterator<TopologyNode> iter = nodesWhichDoNotUseAnyOtherNode.iterator();
            while (iter.hasNext()) {
                TopologyNode topologyNode = iter.next();

                String name = topologyNode.getName();
                TableProfile tableProfile = this._nameToTableProfileMap.get(name);

                if (isDebugLogEnabled) {
                    LOGGER.debug("Checking: " + tableProfile.toString());
                }

                Set<String> nodeNamesUses = topologyNode.getUses();
                if (nodeNamesUses.isEmpty()) {
                    addSortedNode(sortedTableProfiles, tableProfile, nameToTopologyNodeMap);
                    iter.remove();
                } else if ((1 == nodeNamesUses.size()) && nodeNamesUses.contains(name)) {
                    // the node uses only itself: drop the self edge and add it
                    String nodeNameUses = nodeNamesUses.iterator().next();
                    TopologyNode nodeUses = nameToTopologyNodeMap.get(nodeNameUses);
                    nodeUses.removeUsedBy(name);
                    addSortedNode(sortedTableProfiles, tableProfile, nameToTopologyNodeMap);
                    iter.remove(); // remove from current list

                    if (nodeUses.getUsedBy().isEmpty()) {
                        if (isInfoLogEnabled) {
                            TableProfile tableProfileUses = this._nameToTableProfileMap.get(nodeUses.getName());
                            LOGGER.info("No incoming edges: " + tableProfileUses.toString());
                        }

                        nodesWhichDoNotUseAnyOtherNode.add(nodeUses);
                    }
                }
            }
        }

        int numNodesSorted = sortedTableProfiles.size();
        // Any node left unplaced leaves the count short. For example, A and B each using the other
        // give 2 != 0, and the sort fails here.
        if (numNodes != numNodesSorted) {
            throw new ConfigurationException("node count " + numNodes
                    + " != " + numNodesSorted + " sorted count");
        }

        // The order is checked again against the profiles' own uses and usedBy sets, not the
        // trimmed working sets.
        validate(sortedTableProfiles);

        return sortedTableProfiles;
    }

    private Set<TopologyNode> getNodesWithNoIncomingEdges(Map<String, TopologyNode> nameToNodeMap) {
        boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

        // initially nodes that do not use any other node may be large for the first iteration and then shrink but
        // it is not easily predictable
        Set<TopologyNode> nodesWhichDoNotUseAnotherNode = new HashSet<TopologyNode>(nameToNodeMap.size() / 10);

        // Determine the nodes that do not use any other node
        for (TopologyNode topologyNode : nameToNodeMap.values()) {
            String name = topologyNode.getName();
            // The test is on the uses set: a node qualifies once addSortedNode has removed every
            // table it uses from that set.
            if (topologyNode.getUses().isEmpty()) {

                if (isDebugLogEnabled) {
                    LOGGER.debug(name + " uses nothing");
                }

                nodesWhichDoNotUseAnotherNode.add(topologyNode);
            } else {

                if (isDebugLogEnabled) {
                    LOGGER.debug(name + " uses " + topologyNode.getUses());
                }
            }
        }

        return nodesWhichDoNotUseAnotherNode;
    }

    private void addSortedNode(List<TableProfile> sortedList, TableProfile tableProfile,
            Map<String, TopologyNode> nameToTopologyNodeMap) {
        // Remove from the nodes still to be sorted, and also remove as a dependency from the remaining nodes.

        String name = tableProfile.getName();
        // Removing the name from the map stops later rounds from picking this node again.
        // Stripping it from every remaining uses set can free nodes that were waiting only on it.
        nameToTopologyNodeMap.remove(name);

        // Remove from the uses of the remaining nodes.
        for (TopologyNode aTopologyNode : nameToTopologyNodeMap.values()) {
            Set<String> uses = aTopologyNode.getUses();
            if (uses.contains(name)) {
                uses.remove(name);
            }
        }

        // This guards against appending the same profile twice to this group's list.
        if (!sortedList.contains(tableProfile)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Add: " + tableProfile.toString());
            }

            sortedList.add(tableProfile); // collect into sorted list
        }
    }

    /**
     * Checks an ordered list against each profile's uses and usedBy sets. A name may appear only
     * once, no earlier entry may be in this entry's usedBy, and no later entry may be in its uses.
     * For [B, A] where B uses A, the scan at B finds A later in B's uses and throws "A should
     * appear before B". Self-references pass, because j never equals i.
     */
    public void validate(List<TableProfile> topology) throws ConfigurationException {
        // FOR THIS ITEM, THE ITEMS BEFORE IT SHOULDN'T USE IT
        // FOR THIS ITEM, THE ITEMS AFTER IT SHOULDN'T BE USED BY IT

        int numItems = topology.size();
        Set<String> names = new HashSet<String>(numItems);
        for (int i = 0; i < numItems; i++) {
            TableProfile tableProfile = topology.get(i);
            String tableName = tableProfile.getName();

            if (names.contains(tableName)) {
                throw new ConfigurationException(
                        "There are multiple occurrences of '"
                        + tableName + '\'');
            }
            names.add(tableName);

            Set<String> usedBy = tableProfile.getUsedBy();
            Set<String> uses = tableProfile.getUses();

            if (0 < i) {
                for (int j = 0; j < i; j++) {
                    TableProfile otherTableProfile = topology.get(j);
                    if (usedBy.contains(otherTableProfile.getName())) {
                        throw new ConfigurationException(otherTableProfile.getName() + " should appear after "
                                + tableName);
                    }
                }
            }
            for (int j = i + 1; j < numItems; j++) {
                TableProfile otherTableProfile = topology.get(j);
                if (uses.contains(otherTableProfile.getName())) {
                    throw new ConfigurationException(otherTableProfile.getName() + " should appear before "
                            + tableName);
                }
            }
        }
    }

    /**
     * Builds a multi-line listing for debug logs, numbered from 1, with one toString per profile.
     * The 80 characters per node only set the initial StringBuilder capacity.
     */
    private String getCollectionNodesMessage(String label, List<TableProfile> nodes) {
        String lineSeparator = System.getProperty("line.separator");
        int numNodes = null == nodes ? 0 : nodes.size();
        int numCharsPerNode = 80;
        int stringLength = numNodes * numCharsPerNode;

        StringBuilder sb = new StringBuilder(stringLength).append("List ").append(label).append(':').append(
                lineSeparator);
        if (null != nodes) {
            int i = 1;
            for (TableProfile node : nodes) {
                sb.append(i++).append(". ").append(node.toString()).append(lineSeparator);
            }
        }

        return sb.toString();
    }

} //end class Topology

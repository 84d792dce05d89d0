package com.ralnoro.smu.webinfpltfm;

import java.util.HashSet;
import java.util.Set;

/**
 * An Adjacency List implementation that represents a node on a directed graph or a tree.
 *
 */
final class TopologyNode
    implements TopologyNodeInterface<String>
{

    private String _node;

    /** List of nodes that this node depends */
    private final Set<String> _usesNodes = new HashSet<String>(0);

    /** List of nodes that use this node */
    private final Set<String> _usedByNodes = new HashSet<String>(0);

    /**
     * Constructs a TopologyNode.
     *
     * @param tableProfile Given table to load dependencies from.
     */
    TopologyNode(TableProfile tableProfile)
    {
        // A null tableProfile throws NullPointerException here, since setTableProfile reads its
        // name straight away.
        setTableProfile(tableProfile);
    }

    /**
     * Loads the name and the dependencies of the given table into this node.
     *
     * @param tableProfile Given table to load dependencies from.
     */
    public void setTableProfile(TableProfile tableProfile)
    {
        setName(tableProfile.getName());
        // The sets are added to, never cleared, so loading a second profile keeps the old
        // dependencies while the name is overwritten. Duplicates collapse because both are hash
        // sets.
        _usesNodes.addAll(tableProfile.getUses());
        _usedByNodes.addAll(tableProfile.getUsedBy());
    }

    /**
     * @return Node name.
     */
    public String getName()
    {
        return _node;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#setName(java.lang.Object)
     */
    public void setName(String name)
    {
        _node = name;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#addUses(java.lang.Object)
     */
    public void addUses(String node)
    {
        // A null name is ignored rather than stored.
        if (null != node)
        {
            _usesNodes.add(node);
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#removeUses(java.lang.Object)
     */
    public void removeUses(String node)
    {
        // Removing a name that is not present leaves the set unchanged.
        _usesNodes.remove(node);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#getUses()
     */
    public Set<String> getUses()
    {
        // This is the live set, not a copy, so changes made by the caller change this node.
        return _usesNodes;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#addUsedBy(java.lang.Object)
     */
    public void addUsedBy(String node)
    {
        if (null != node)
        {
            _usedByNodes.add(node);
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#removeUsedBy(java.lang.Object)
     */
    public void removeUsedBy(String node)
    {
        _usedByNodes.remove(node);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.smu.webinfpltfm.TopologyNodeInterface#getUsedBy()
     */
    public Set<String> getUsedBy()
    {
        // Live set as well; edits through it change this node's dependents.
        return _usedByNodes;
    }

}

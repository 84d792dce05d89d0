package com.ralnoro.smu.webinfpltfm;

import java.util.Set;

/**
 *
 * Interface for a node on a directed graph or a tree.
 *
 * @param <R> Object type to associate the node to.
 */
public interface TopologyNodeInterface<R>
{

    /**
     * @return Node name.
     */
    public R getName();

    /**
     * @param name Node name.
     */
    public void setName(R name);

    /**
     * @param node Node that this node depends.
     */
    public void addUses(R node);

    /**
     * @param node Node that this node no longer depends.
     */
    public void removeUses(R node);

    /**
     * Gets list of nodes that this node depends.
     *
     * @return Set of nodes that this node depends.
     */
    public Set<R> getUses();

    /**
     * @param node Node that uses this node.
     */
    public void addUsedBy(R node);

    /**
     * @param node Node that no longer uses this node.
     */
    public void removeUsedBy(R node);

    /**
     * Gets list of nodes that use this node.
     *
     * @return List of nodes that use this node.
     */
    public Set<R> getUsedBy();

}

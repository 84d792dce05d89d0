/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listing lines of a task.
 */
public class TaskLineItemList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TaskLineItem> _items = new ArrayList<TaskLineItem>();

    public List<TaskLineItem> getItems() { return _items; }

    public void setItems(List<TaskLineItem> items) { _items = (null == items) ? new ArrayList<TaskLineItem>() : items; }
}

/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Log lines of a task.
 */
public class TaskLogLineItemList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TaskLogLineItem> _items = new ArrayList<TaskLogLineItem>();

    public List<TaskLogLineItem> getItems() { return _items; }

    public void setItems(List<TaskLogLineItem> items) { _items = (null == items) ? new ArrayList<TaskLogLineItem>() : items; }
}

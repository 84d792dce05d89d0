/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Log lines.
 */
public class LogLineItemList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LogLineItem> _items = new ArrayList<LogLineItem>();

    public List<LogLineItem> getItems() { return _items; }

    public void setItems(List<LogLineItem> items) { _items = (null == items) ? new ArrayList<LogLineItem>() : items; }
}

/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listing lines.
 */
public class LineItemList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LineItem> _items = new ArrayList<LineItem>();

    public List<LineItem> getItems() { return _items; }

    public void setItems(List<LineItem> items) { _items = (null == items) ? new ArrayList<LineItem>() : items; }
}

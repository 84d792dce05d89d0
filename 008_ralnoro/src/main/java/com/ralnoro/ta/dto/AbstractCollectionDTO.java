package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged collection DTOs: one page of items and the size of the whole collection.
 */
public abstract class AbstractCollectionDTO<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the current page only. totalSize counts the whole collection, so it may exceed this
	 * list's size.
	 */
	private List<T> collection = new ArrayList<T>();
	private int totalSize;

	public List<T> getCollection() {
		return collection;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}

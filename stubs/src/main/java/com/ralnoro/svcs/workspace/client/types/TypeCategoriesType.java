/*
 * Stand-in for the compute server client type TypeCategoriesType: whether a listed entry is a file or
 * a directory.
 */
package com.ralnoro.svcs.workspace.client.types;

public enum TypeCategoriesType {
    TYPE_CATEGORY_FILE, TYPE_CATEGORY_DIRECTORY
}

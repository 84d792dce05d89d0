/*
 * Stand-in for the compute server client type BaseTypeEnum: the base type of a data set column.
 */
package com.ralnoro.svcs.workspace.client.types;

public enum BaseTypeEnum {
    BASE_TYPE_CHARACTER, BASE_TYPE_NUMERIC
}

/*
 * Stand-in for the compute server client type SASFile: a file or directory of a listing.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class SASFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private TypeCategoriesType typeCategory;

    public SASFile() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public TypeCategoriesType getTypeCategory() {
        return typeCategory;
    }

    public void setTypeCategory(TypeCategoriesType typeCategory) {
        this.typeCategory = typeCategory;
    }
}

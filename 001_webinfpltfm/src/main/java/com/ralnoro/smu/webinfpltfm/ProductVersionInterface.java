package com.ralnoro.smu.webinfpltfm;

/**
 * Implemented by classes whose behaviour depends on the product version (for example "9.4_M2").
 */
public interface ProductVersionInterface
{
    public String getProductVersion();

    /**
     * The format matches the -productversion option, for example "9.4_M2".
     */
    public void setProductVersion(String productVersion);
}

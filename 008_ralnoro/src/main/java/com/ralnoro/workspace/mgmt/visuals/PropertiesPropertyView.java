package com.ralnoro.workspace.mgmt.visuals;

/**
 * Anchor of the resource bundle that the property panels share (labels, required-field and
 * option-group messages).
 */
public final class PropertiesPropertyView
{
    /**
     * Private so the class is only used as the anchor of its bundle.
     */
    private PropertiesPropertyView()
    {
    }
}

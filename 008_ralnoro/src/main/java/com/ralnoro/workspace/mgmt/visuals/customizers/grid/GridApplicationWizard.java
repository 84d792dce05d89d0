package com.ralnoro.workspace.mgmt.visuals.customizers.grid;

/**
 * Anchor of the resource bundle of the grid application editor (button and field labels).
 */
public final class GridApplicationWizard
{
    /**
     * Private so the class is only used as the anchor of its bundle.
     */
    private GridApplicationWizard()
    {
    }
}

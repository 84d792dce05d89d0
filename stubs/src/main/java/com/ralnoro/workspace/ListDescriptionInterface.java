package com.ralnoro.workspace;

import java.util.Vector;

/**
 * Stand-in for the console's description of a list-choice wizard page.
 */
public interface ListDescriptionInterface
{
    String getListTitle();

    Vector getDataList();

    Vector getDescriptionList();

    String getWizardDataTag();
}

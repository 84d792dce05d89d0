package com.ralnoro.workspace;

import javax.swing.AbstractAction;

/**
 * Stand-in for the console's action whose text, tip and icon come from a bundle:
 * {@code <key>.txt}, {@code <key>.tip.txt} and {@code <key>.image}.
 */
public abstract class WsAbstractAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    public WsAbstractAction(WAdminResource bundle, String key, int style)
    {
        super(bundle.getString(key + ".txt"), style == 0 ? null : bundle.getImageIcon(key + ".image"));
        putValue(SHORT_DESCRIPTION, bundle.getString(key + ".tip.txt"));
    }
}

package com.ralnoro.workspace;

import java.awt.event.MouseEvent;

/**
 * Stand-in for the console's listener for a popup-menu gesture on a table.
 */
public interface WsPopupMenuRequestListener
{
    void popupMenuRequested(MouseEvent e);
}

/*
 * Stand-in for the IOM helper that narrows a server object to a workspace.
 */
package com.ralnoro.iom.SAS;

/**
 * Narrows an object handed out by a connection to the workspace interface.
 */
public final class IWorkspaceHelper {

    private IWorkspaceHelper() {
    }

    /**
     * Returns the object as a workspace.
     *
     * @throws org.omg.CORBA.BAD_PARAM when the object is no workspace.
     */
    public static IWorkspace narrow(Object object) {
        if (object instanceof IWorkspace) {
            return (IWorkspace) object;
        }
        // Null also throws here; generated CORBA helpers return null for null.
        throw new org.omg.CORBA.BAD_PARAM("Not a workspace: " + object);
    }
}

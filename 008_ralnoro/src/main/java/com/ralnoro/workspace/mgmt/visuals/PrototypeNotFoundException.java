package com.ralnoro.workspace.mgmt.visuals;

/**
 * Thrown when no metadata prototype describes the object a wizard should create.
 */
public class PrototypeNotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * The message names the engines asked for, or is empty when all engines were accepted.
     */
    public PrototypeNotFoundException(String message)
    {
        super(message);
    }
}

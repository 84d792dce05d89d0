package com.ralnoro.svcs.identifiers.client;

/**
 * Converts action type names to their identifiers and back.
 */
public interface ActionTypeIdentifierServiceInterface {

    /**
     * @param typeName an action type name.
     * @return its identifier.
     */
    long getTypeIdentifier(String typeName);

    /**
     * @param typeIdentifier an action type identifier.
     * @return its name.
     */
    String getTypeName(long typeIdentifier);
}

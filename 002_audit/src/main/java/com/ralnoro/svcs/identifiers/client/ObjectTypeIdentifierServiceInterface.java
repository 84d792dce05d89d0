package com.ralnoro.svcs.identifiers.client;

/**
 * Converts object type names to their identifiers and back.
 */
public interface ObjectTypeIdentifierServiceInterface {

    /**
     * @param typeName an object type name.
     * @return its identifier.
     */
    long getTypeIdentifier(String typeName);

    /**
     * @param typeIdentifier an object type identifier.
     * @return its name.
     */
    String getTypeName(long typeIdentifier);
}

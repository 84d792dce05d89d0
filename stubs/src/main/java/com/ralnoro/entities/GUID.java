/*
 * Stand-in for the identifier generator (entities).
 */
package com.ralnoro.entities;

import java.util.UUID;

/**
 * Makes globally unique identifiers.
 */
public final class GUID {

    private GUID() {
    }

    public static String newGUID() {
        return UUID.randomUUID().toString();
    }
}

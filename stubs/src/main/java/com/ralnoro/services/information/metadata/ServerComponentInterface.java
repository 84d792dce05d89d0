/*
 * Stand-in for the metadata server client API: a server component. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

public interface ServerComponentInterface extends SoftwareComponentInterface
{
}

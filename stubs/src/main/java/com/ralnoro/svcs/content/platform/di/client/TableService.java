/*
 * Stand-in for the content client interface TableService: tables in metadata (implemented by
 * com.ralnoro.stubs.content.LocalContentServices).
 */
package com.ralnoro.svcs.content.platform.di.client;

import com.ralnoro.svcs.commons.ObjectIdentity;

public interface TableService {
    Table getTableById(ObjectIdentity id);
}

/*
 * Stand-in for the content client type UserFolderType: the kinds of folder a user owns.
 */
package com.ralnoro.svcs.content.framework.client;

public enum UserFolderType {
    HOME, APPLICATION_DATA
}

/*
 * Stand-in for the IOM workspace interface of the compute server: a workspace gives a language
 * service and a data service over one compute session (see com.ralnoro.stubs.iom.LocalWorkspace).
 */
package com.ralnoro.iom.SAS;

/**
 * A workspace of the compute server.
 */
public interface IWorkspace {

    ILanguageService LanguageService();

    IDataService DataService();
}

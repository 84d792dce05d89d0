/*
 * Stand-in for the compute server client type CreateDataConnection: data connection options.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateDataConnection implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<NameValuePair> properties = new ArrayList<NameValuePair>();

    public CreateDataConnection() {
    }

    public List<NameValuePair> getProperties() {
        return properties;
    }

    public void setProperties(List<NameValuePair> properties) {
        this.properties = properties;
    }
}

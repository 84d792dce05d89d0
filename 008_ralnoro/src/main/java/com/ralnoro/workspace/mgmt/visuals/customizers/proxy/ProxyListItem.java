package com.ralnoro.workspace.mgmt.visuals.customizers.proxy;

import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMProperty;

import java.net.URI;

/**
 * Holds one proxy URI as scheme, host, port and path, and can rebuild it as a string.
 */
public class ProxyListItem {

    private String m_scheme;

    private String m_host;

    private int m_port;

    private String m_path;

    /**
     * The scheme and default port tables are matched by index: http goes with 80 and https with
     * 443. Keep both arrays in the same order.
     */
    protected static String[] m_supportedSchemes = { "http", "https" };

    protected static int[] m_defPorts = { 80, 443 };

    /**
     * -1 is the same value java.net.URI.getPort returns when a URI has no port, so a URI read
     * without a port counts as using the default.
     */
    public static int DEFAULT_PORT = -1;

    private String m_id;

    private String m_prevURI;

    /**
     * Creates a new ProxyListItem for HTTP
     */
    public ProxyListItem() {
        this("http");
    }

    /**
     * Creates a new ProxyListItem
     * 
     * @param scheme
     * @param host
     * @param port
     * @param path
     */
    public ProxyListItem(String scheme, String host, int port, String path) {
        m_scheme = scheme;
        m_host = host;
        m_port = port;
        m_path = path;
        m_id = "";
    }

    /**
     * 
     * @param scheme
     * @param host
     * @param port
     */
    public ProxyListItem(String scheme, String host, int port) {
        this(scheme, host, port, null);
    }

    /**
     * 
     * @param scheme
     * @param host
     */
    public ProxyListItem(String scheme, String host) {
        // No port is given, so DEFAULT_PORT marks the item as using the scheme default.
        this(scheme, host, DEFAULT_PORT);
    }

    /**
     * 
     * @param scheme
     */
    public ProxyListItem(String scheme) {
        this(scheme, "");
    }

    /**
     * Determines the default port based on the scheme
     * 
     * @param scheme
     */
    public static int getDefaultPortForScheme(String scheme) {
        for (int i = 0; i < m_supportedSchemes.length; i++) {
            if (m_supportedSchemes[i].equalsIgnoreCase(scheme)) {
                return m_defPorts[i];
            }
        }
        // Unsupported schemes have no default port and get 0.
        return 0;
    }

    /**
     * Static factory method
     * 
     * @param uri
     */
    public static ProxyListItem fromURI(URI uri) {
        // The URI is not validated here. A missing host or path comes through as null.
        return new ProxyListItem(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath());
    }

    /**
     * Two items are equal when their URI strings are equal
     */
    public boolean equals(Object obj) {
        if (obj instanceof ProxyListItem) {
            return ((ProxyListItem) obj).toString().equals(toString());
        } else {
            return false;
        }
    }

    /**
     * Creates a URI from the ProxyListItem
     */
    public URI getURI() {
        // Throws IllegalArgumentException if toString does not produce a parseable URI.
        return URI.create(toString());
    }

    /**
     * @return the scheme
     */
    public String getScheme() {
        return m_scheme;
    }

    /**
     * @param scheme
     *            the scheme to set
     */
    public void setScheme(String scheme) {
        m_scheme = scheme;
    }

    /**
     * @return the host
     */
    public String getHost() {
        return m_host;
    }

    /**
     * @param host
     *            the host to set
     */
    public void setHost(String host) {
        m_host = host;
        // An empty host is stored as "localhost", but a null host throws NullPointerException.
        if (host.equals("")) {
            m_host = "localhost";
        }
    }

    /**
     * 
     * @param port
     */
    public void setPort(int port) {
        m_port = port;
        // Passing DEFAULT_PORT stores the real default for the current scheme, for example 443 for
        // https.
        if (port == DEFAULT_PORT) {
            m_port = getDefaultPortForScheme(m_scheme);
        }

    }

    /**
     * @return the port
     */
    public int getPort() {
        // Both -1 and the scheme's own port are reported as the scheme default, so an explicit 80
        // on http reads back as 80.
        if (isUsingDefaultPort()) {
            return getDefaultPortForScheme(m_scheme);
        } else {
            return m_port;
        }
    }

    /**
     * @return the path
     */
    public String getPath() {
        return m_path;
    }

    /**
     * @param path
     *            the path to set
     */
    public void setPath(String path) {
        m_path = path;
    }

    /**
     * Returns a string representation of the URI
     */
    public String toString() {
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append(m_scheme + "://" + m_host);
        if (!isUsingDefaultPort()) {
            uriBuilder.append(":" + String.valueOf(m_port));
        }
        if (m_path != null && m_path.length() != 0) {
            uriBuilder.append(m_path);
        }
        return uriBuilder.toString();
    }

    /**
     * Validates the proposed URI
     * 
     * @param uri
     * @throws InvalidProxyURIException
     */
    public static void validate(URI uri) throws InvalidProxyURIException {

        String scheme = uri.getScheme();
        boolean ok = false;

        // scheme is required
        if (scheme == null) {
            // A URI with no scheme, such as a relative one, is rejected first.
            throw new InvalidProxyURIException(IOMProperty.getDisplayString(
                    0,
                    "Proxy.URI.Error.InvalidFormatError.Message.xmlKey.txt"));
        }

        // verify scheme
        for (int i = 0; i < m_supportedSchemes.length && !ok; i++) {
            if (m_supportedSchemes[i].equalsIgnoreCase(scheme)) {
                ok = true;
            }
        }
        if (!ok) {
            throw new InvalidProxyURIException(IOMProperty.getDisplayString(
                    0,
                    "Proxy.URI.Error.UnsupportedScheme.Message.xmlKey.txt"));
        }

        // verify port range
        if (uri.getPort() != DEFAULT_PORT && uri.getPort() > 65535) {
            throw new InvalidProxyURIException(IOMProperty.getDisplayString(
                    0,
                    "Proxy.URI.Error.InvalidPort.Message.xmlKey.txt"));
        }
    }

    /**
     * Determines if the port in use is the default or not.
     */
    public boolean isUsingDefaultPort() {
        // The port is compared with the default of the current scheme, so changing the scheme can
        // change the answer.
        if (m_port == DEFAULT_PORT) {
            return true;
        } else if (m_port == getDefaultPortForScheme(m_scheme)) {
            return true;
        }
        return false;
    }

    /**
     * The unique ID of this Proxy URI
     */
    public String getEntryID() {
        return m_id;
    }

    /**
     * The unique ID for this Proxy URI
     * 
     * @param id
     */
    public void setEntryID(String id) {
        m_id = id;
    }

    /**
     * Sets the previous URI. Used to determine if the URI has changed
     * 
     * @param uri
     */
    public void setPreviousURI(String uri) {
        m_prevURI = uri;
    }

    /**
     * Gets the previous URI
     */
    public String getPreviousURI() {
        return m_prevURI;
    }

    /**
     * Compares the current URI with the previous URI
     */
    public boolean hasBeenUpdated() {
        // True when the URI differs from the previous one, and while no previous URI is set.
        return !toString().equals(m_prevURI);
    }

}

/*
 * Stand-in for the sign-in (CAS) client: logs a user on through the REST ticket API of the sign-in
 * server (POST <url>/v1/tickets with username and password; 201 and the ticket-granting ticket in the
 * Location header). The sign-in stand-in of the web application answers it.
 */
package com.ralnoro.svcs.security.authentication.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AuthenticationClient
{
    private final String casUrl;
    private String ticketGrantingTicket;

    public AuthenticationClient(String casUrl)
    {
        this.casUrl = casUrl.endsWith("/") ? casUrl.substring(0, casUrl.length() - 1) : casUrl;
    }

    /**
     * Logs the user on and keeps the ticket-granting ticket.
     * @param remember unused by the stand-in (the real client may keep the user signed in)
     */
    public void logon(String userName, String password, boolean remember) throws LogonFailureException
    {
        HttpURLConnection con = null;
        try
        {
            con = (HttpURLConnection) new URL(casUrl + "/v1/tickets").openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setInstanceFollowRedirects(false);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "username=" + URLEncoder.encode(userName, "UTF-8") + "&password="
                + URLEncoder.encode(password == null ? "" : password, "UTF-8");
            try (OutputStream out = con.getOutputStream())
            {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_CREATED)
            {
                String location = con.getHeaderField("Location");
                ticketGrantingTicket = location.substring(location.lastIndexOf('/') + 1);
                return;
            }
            LogonFailureException.Status status = code == HttpURLConnection.HTTP_BAD_REQUEST ? LogonFailureException.Status.BAD_REQUEST
                : code == HttpURLConnection.HTTP_NOT_FOUND ? LogonFailureException.Status.NOT_FOUND
                : code >= 500 ? LogonFailureException.Status.SERVER_ERROR : LogonFailureException.Status.UNKNOWN;
            throw new LogonFailureException("Logon of " + userName + " at " + casUrl + " failed: HTTP " + code, status);
        }
        catch (IOException e)
        {
            throw new LogonFailureException("Logon of " + userName + " at " + casUrl + " failed", e);
        }
        finally
        {
            if (con != null)
                con.disconnect();
        }
    }

    public String getTicketGrantingTicket()
    {
        return ticketGrantingTicket;
    }
}

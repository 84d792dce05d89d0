/*
 * REST ticket API of the sign-in stand-in (mapped to /SASLogon/v1/tickets/* in web.xml):
 * POST with username and password gives 201 and the ticket-granting ticket in the Location header,
 * 400 for an unknown user or a wrong password; DELETE .../TGT-... ends that session.
 */
package com.ralnoro.stubs.signin;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignInRestServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        StandInSession session = SignInServer.get().logon(request.getParameter("username"), request.getParameter("password"));
        if (session == null)
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Sign-in refused");
            return;
        }
        response.setStatus(HttpServletResponse.SC_CREATED);
        response.setHeader("Location", request.getRequestURL() + "/" + session.getKey());
    }

    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response)
    {
        String path = request.getPathInfo();
        if (path != null)
            SignInServer.get().revoke(path.substring(path.lastIndexOf('/') + 1));
        response.setStatus(HttpServletResponse.SC_OK);
    }
}

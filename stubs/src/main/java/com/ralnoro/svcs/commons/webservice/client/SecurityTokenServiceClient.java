/*
 * Stand-in for the client of the platform's security token service, which issues the tokens that a web
 * service call presents under its security policy. The stand-in web services ask for no token, so this
 * client has no members; ProxyHelper takes it and sends its calls without a security header.
 */
package com.ralnoro.svcs.commons.webservice.client;

public class SecurityTokenServiceClient
{
}

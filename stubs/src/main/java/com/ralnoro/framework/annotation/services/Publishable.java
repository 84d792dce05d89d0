/*
 * Stand-in for the platform's marker of a service interface that the platform publishes remotely
 * (the web application exports each at /remoting/).
 */
package com.ralnoro.framework.annotation.services;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Publishable
{
    /** The service interfaces to publish; empty means every interface of the class. */
    Class<?>[] interfaces() default {};
}

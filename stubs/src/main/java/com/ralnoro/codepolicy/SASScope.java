/*
 * Stand-in for the platform's code-policy marker: marks a package as in the platform's scope.
 */
package com.ralnoro.codepolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.PACKAGE, ElementType.TYPE})
public @interface SASScope
{
}

/*
 * Stand-in for the platform's filter-expression library: a node of a parsed filter expression
 * such as and(eq(name,'x'),contains(description,'y')).
 */
package com.ralnoro.commons.expr;

import java.io.Serializable;

public abstract class Expression implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Lets the visitor handle this node; returns what the visitor returns. */
    public abstract Expression accept(BaseVisitor visitor);
}

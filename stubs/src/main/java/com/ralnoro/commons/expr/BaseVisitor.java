/*
 * Stand-in for the platform's filter-expression library: a visitor over expression nodes; by
 * default it walks every argument and returns each node unchanged.
 */
package com.ralnoro.commons.expr;

public class BaseVisitor
{
    public Expression visitFunction(Function function)
    {
        for (Expression argument : function.getArguments())
        {
            argument.accept(this);
        }
        return function;
    }

    public Expression visitValue(Value value)
    {
        return value;
    }
}

/*
 * Stand-in for the platform's filter-expression library: a function node, e.g. eq(name,'x').
 */
package com.ralnoro.commons.expr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Function extends Expression
{
    private static final long serialVersionUID = 1L;

    private final String functionName;
    private final List<Expression> arguments;

    public Function(String functionName, Expression... arguments)
    {
        this.functionName = functionName;
        this.arguments = new ArrayList<Expression>(Arrays.asList(arguments));
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public List<Expression> getArguments()
    {
        return arguments;
    }

    public Expression accept(BaseVisitor visitor)
    {
        return visitor.visitFunction(this);
    }

    public String toString()
    {
        StringBuilder buffer = new StringBuilder(functionName).append('(');
        for (int i = 0; i < arguments.size(); i++)
        {
            buffer.append(i > 0 ? "," : "").append(arguments.get(i));
        }
        return buffer.append(')').toString();
    }
}

/*
 * Stand-in for the platform's filter-expression library: a leaf node, a field name or a quoted
 * literal; toString gives it as written (field or 'literal').
 */
package com.ralnoro.commons.expr;

public class Value extends Expression
{
    private static final long serialVersionUID = 1L;

    private final String text;

    private Value(String text)
    {
        this.text = text;
    }

    public static Value field(String name)
    {
        return new Value(name);
    }

    public static Value literal(String value)
    {
        return new Value("'" + value + "'");
    }

    public Expression accept(BaseVisitor visitor)
    {
        return visitor.visitValue(this);
    }

    public String toString()
    {
        return text;
    }
}

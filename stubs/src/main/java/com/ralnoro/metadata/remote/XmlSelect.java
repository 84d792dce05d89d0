package com.ralnoro.metadata.remote;

import com.ralnoro.services.util.XMLUtil;

/**
 * Stand-in for the metadata server's XMLSELECT search: evaluates one search string against one
 * object of {@link MdRepository}. The form understood:
 * <pre>
 *   Type[condition][condition]...           Type: a metadata type (its subtypes match) or *
 *   condition: term (and|or term)...        parentheses group
 *   term:      @Attribute op 'value'        op: = EQ NE != LT LE GT GE &lt; &lt;= &gt; &gt;= CONTAINS STARTSWITH ENDSWITH
 *              Association/Type[...]...     true when an object of the association matches
 * </pre>
 * Names match ignoring case; = and NE compare exactly, CONTAINS, STARTSWITH and ENDSWITH ignore
 * case, the orderings compare numbers as numbers. A missing attribute reads as "".
 */
final class XmlSelect
{
    private final String m_text;
    private int m_pos;

    private XmlSelect(String text)
    {
        m_text = text;
    }

    /** Returns the search string of an &lt;XMLSelect search="..."/&gt; element (unescaped), the
     *  string itself when it is a bare search, or null for no search (e.g. templates only). */
    static String searchOf(String options)
    {
        if (options == null || options.trim().length() == 0)
            return null;
        String lower = options.toLowerCase();
        int at = lower.indexOf("<xmlselect");
        if (at < 0)
            return options.trim().startsWith("<") ? null : options.trim();
        int attr = lower.indexOf("search", at);
        int eq = options.indexOf('=', attr);
        char quote = options.charAt(eq + 1) == '\'' ? '\'' : '"';
        int start = options.indexOf(quote, eq);
        return XMLUtil.unescape(options.substring(start + 1, options.indexOf(quote, start + 1)));
    }

    /** Whether the object matches the search string. */
    static boolean matches(MdObjectHandler h, String search)
    {
        XmlSelect s = new XmlSelect(search);
        boolean result = s.object(h);
        s.skipSpace();
        if (s.m_pos < s.m_text.length())
            throw s.error("unexpected text");
        return result;
    }

    /** Whether the object is of the type or one of its subtypes ("*" matches all). */
    static boolean isOfType(MdObjectHandler h, String type)
    {
        if (h == null)
            return false;
        if (type == null || type.equals("*"))
            return true;
        for (String t = h.getType(); t != null; t = MdRepository.superType(t))
            if (t.equalsIgnoreCase(type))
                return true;
        // a type with an interface of its own takes the objects whose interface extends it
        Class<?> itf = MdRepository.typeInterface(type);
        return itf != Root.class && itf.getSimpleName().equals(type) && itf.isInstance(h.getProxy());
    }

    private boolean object(MdObjectHandler h)
    {
        boolean result = isOfType(h, name());
        skipSpace();
        while (peek('['))
        {
            m_pos++;
            result &= or(h);
            expect(']');
            skipSpace();
        }
        return result;
    }

    private boolean or(MdObjectHandler h)
    {
        boolean result = and(h);
        while (keyword("or"))
            result |= and(h);
        return result;
    }

    private boolean and(MdObjectHandler h)
    {
        boolean result = term(h);
        while (keyword("and"))
            result &= term(h);
        return result;
    }

    private boolean term(MdObjectHandler h)
    {
        skipSpace();
        if (peek('('))
        {
            m_pos++;
            boolean result = or(h);
            expect(')');
            return result;
        }
        if (peek('@'))
        {
            m_pos++;
            String attribute = name();
            String op = operator();
            String value = literal();
            String actual = h == null ? null : h.getAttribute(attribute);
            return compare(actual == null ? "" : actual, op, value);
        }
        // Association/Type[...]: parsed once per related object, and once more when there is none
        String association = name();
        expect('/');
        int start = m_pos;
        int end = -1;
        boolean result = false;
        if (h != null)
        {
            for (CMetadata related : h.getRelated(association))
            {
                m_pos = start;
                result |= object(MdObjectHandler.of(related));
                end = m_pos;
            }
        }
        if (end < 0)
            object(null);
        else
            m_pos = end;
        return result;
    }

    private static boolean compare(String actual, String op, String value)
    {
        if (op.equals("=") || op.equals("EQ"))
            return actual.equals(value);
        if (op.equals("NE") || op.equals("!="))
            return !actual.equals(value);
        if (op.equals("CONTAINS"))
            return actual.toLowerCase().contains(value.toLowerCase());
        if (op.equals("STARTSWITH"))
            return actual.toLowerCase().startsWith(value.toLowerCase());
        if (op.equals("ENDSWITH"))
            return actual.toLowerCase().endsWith(value.toLowerCase());
        int c;
        try
        {
            c = Double.compare(Double.parseDouble(actual), Double.parseDouble(value));
        }
        catch (NumberFormatException e)
        {
            c = actual.compareTo(value);
        }
        if (op.equals("LT") || op.equals("<"))
            return c < 0;
        if (op.equals("LE") || op.equals("<="))
            return c <= 0;
        if (op.equals("GT") || op.equals(">"))
            return c > 0;
        return c >= 0;
    }

    private String operator()
    {
        skipSpace();
        for (String op : new String[] {"!=", "<=", ">=", "=", "<", ">"})
            if (m_text.startsWith(op, m_pos))
            {
                m_pos += op.length();
                return op;
            }
        String word = name().toUpperCase();
        if (!word.matches("EQ|NE|LT|LE|GT|GE|CONTAINS|STARTSWITH|ENDSWITH"))
            throw error("unknown operator " + word);
        return word;
    }

    /** A quoted value; a quote ends it only where the condition can go on, so O'Brien reads whole. */
    private String literal()
    {
        skipSpace();
        char quote = m_pos < m_text.length() ? m_text.charAt(m_pos) : 0;
        if (quote != '\'' && quote != '"')
            throw error("quoted value expected");
        for (int i = m_pos + 1; i < m_text.length(); i++)
        {
            if (m_text.charAt(i) == quote && endsLiteral(i + 1))
            {
                String value = m_text.substring(m_pos + 1, i);
                m_pos = i + 1;
                return value;
            }
        }
        throw error("unterminated value");
    }

    private boolean endsLiteral(int i)
    {
        while (i < m_text.length() && Character.isWhitespace(m_text.charAt(i)))
            i++;
        if (i >= m_text.length() || m_text.charAt(i) == ']' || m_text.charAt(i) == ')')
            return true;
        String rest = m_text.substring(i).toLowerCase();
        return (rest.startsWith("and") || rest.startsWith("or"))
            && i > 0 && Character.isWhitespace(m_text.charAt(i - 1));
    }

    private String name()
    {
        skipSpace();
        int start = m_pos;
        while (m_pos < m_text.length()
            && (Character.isLetterOrDigit(m_text.charAt(m_pos)) || "*_.-".indexOf(m_text.charAt(m_pos)) >= 0))
            m_pos++;
        if (start == m_pos)
            throw error("name expected");
        return m_text.substring(start, m_pos);
    }

    private boolean keyword(String word)
    {
        skipSpace();
        if (m_text.regionMatches(true, m_pos, word, 0, word.length())
            && m_pos + word.length() < m_text.length()
            && !Character.isLetterOrDigit(m_text.charAt(m_pos + word.length())))
        {
            m_pos += word.length();
            return true;
        }
        return false;
    }

    private boolean peek(char c)
    {
        skipSpace();
        return m_pos < m_text.length() && m_text.charAt(m_pos) == c;
    }

    private void expect(char c)
    {
        if (!peek(c))
            throw error("'" + c + "' expected");
        m_pos++;
    }

    private void skipSpace()
    {
        while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
            m_pos++;
    }

    private IllegalArgumentException error(String message)
    {
        return new IllegalArgumentException("XMLSELECT " + message + " at " + m_pos + ": " + m_text);
    }
}

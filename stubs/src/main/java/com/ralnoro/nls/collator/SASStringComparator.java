/*
 * Stand-in for the platform's locale-aware string comparator: hands on to java.text.Collator.
 */
package com.ralnoro.nls.collator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SASStringComparator implements Comparator<String>
{
    private final Collator collator;

    SASStringComparator(Locale locale)
    {
        this.collator = Collator.getInstance(locale);
    }

    public int compare(String a, String b)
    {
        return collator.compare(a, b);
    }
}

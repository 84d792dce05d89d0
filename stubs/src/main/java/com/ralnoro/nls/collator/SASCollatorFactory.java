/*
 * Stand-in for the platform's collator factory: a comparator for the default or a given locale.
 */
package com.ralnoro.nls.collator;

import java.util.Locale;

public final class SASCollatorFactory
{
    private SASCollatorFactory()
    {
    }

    public static SASStringComparator createCollator()
    {
        return new SASStringComparator(Locale.getDefault());
    }

    public static SASStringComparator createCollator(Locale locale)
    {
        return new SASStringComparator(locale);
    }
}

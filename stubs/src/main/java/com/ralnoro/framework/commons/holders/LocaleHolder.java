/*
 * Stand-in for the platform LocaleHolder: the locale of the current request or thread.
 */
package com.ralnoro.framework.commons.holders;

import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

public final class LocaleHolder {
    private LocaleHolder() {
    }

    public static Locale get() {
        return LocaleContextHolder.getLocale();
    }
}

package com.ralnoro.ta.resource;

import com.ralnoro.framework.commons.holders.LocaleHolder;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Wrapper class to obtain localized strings from the selected locale.
 */
public class ResourceBundle {

  /**
   * Bundle cache that lets us hold on to previously loaded bundles.
   */
  private static Map<Locale, java.util.ResourceBundle> BUNDLES = new HashMap<Locale, java.util.ResourceBundle>();

  /**
   * Looks up the key in the bundle for the current thread's locale. A key absent from that bundle
   * and all its parents throws MissingResourceException rather than returning null.
   */
  public static String getString(String key) {
    return getRB().getString(key);
  }

  public static String getString(String key, Object... params) {
    // The stored text is a MessageFormat pattern, so {0}, {1}… are filled from params in order. A
    // single quote in the text starts a quoted literal, so a literal apostrophe must be written as
    // two quotes.
    return MessageFormat.format(getRB().getString(key), params);
  }

  public static String getLanguageString(String language) {
    // Builds the key "language.<name>.txt". The name is lower-cased with the default locale, so
    // "English" and "ENGLISH" resolve to the same entry.
    return getRB().getString("language." + language.toLowerCase() + ".txt");
  }

  public static String getTaskNameString(String taskName) {
    // Builds the key "task.<name>.name.txt", e.g. "RunTerms" becomes "task.runterms.name.txt".
    return getRB().getString("task." + taskName.toLowerCase() + ".name.txt");
  }

  /**
   * Returns the bundle for LocaleHolder's current locale, loading it at most once per locale and
   * caching it in BUNDLES for later calls.
   */
  public static java.util.ResourceBundle getRB() {
    java.util.ResourceBundle rb = BUNDLES.get(LocaleHolder.get());

    if (rb == null) {
      // We're going to load the resource bundle/properties file for the first time, so lock it up while loading.
      synchronized (ResourceBundle.class) {
        // check again in case another holding the class lock loaded it while we were queued
        rb = BUNDLES.get(LocaleHolder.get());

        if (rb == null) {
          // The locale is read again here, and this same value is used both to load and to store
          // the bundle, so the cache key always matches the bundle loaded.
          Locale locale = LocaleHolder.get();
          // getBundle falls back to parent or default-locale bundles, so the cached entry for a
          // locale may hold fallback content.
          rb = java.util.ResourceBundle.getBundle("com.ralnoro.ta.resource.PropertyBundle", locale);
          BUNDLES.put(locale, rb);
        }
      }
    }

    return rb;
  }
}

/*
 * Looks up localized strings in the Resources bundle; every static method delegates to the single
 * shared instance held in rb.
 */
package com.ralnoro.svcs.jobexecution.impl.i18n;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {

  private static RB rb = new RB();

  public RB(){
    super("Resources");
  }

  /**
   * Joins className and key with no separator, so class Foo and key .msg look up Foo.msg.
   */
  public static String getStringResource(String className,String key){
    return rb._getStringResource(className+key);
  }

  public static String getStringResource(String className,String key, Locale locale) {
    return rb._getStringResource(className+key, locale);
  }

  public static String getStringResource(String key){
    return rb._getStringResource(key);
  }

  public static String getStringResource(String key, Locale locale) {
    return rb._getStringResource(key, locale);
  }

  public static ResourceBundle getResources(){
    return rb._getResources();
  }
}

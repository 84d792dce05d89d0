package com.ralnoro.svcs.jobexecution.dao.i18n;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;


/**
 * This resource bundle class holds the String resources that are used by the
 * classes in this package.
 */
public final class RB extends RBBase {
	/**
	 * One shared instance created at class load backs every static getter, so all callers read the
	 * same "Resources" bundle.
	 */
	private static RB rb = new RB(); // singleton

	/**
	 * Create the resource bundle for the "Resources" bundle name.
	 */
	public RB() {
		// The bundle name is fixed here; every lookup in this class resolves against it.
		super( "Resources" );
	}

	/**
	 * Get a String resource.
	 * 
	 * @param s1 first identifying String of the resource (typically first part of the Class name).
	 * @param s2 second identifying String of the resource (typically second part of the Class name for inner classes).
	 * 
	 * @return the resource for the given parts of the class in the default locale.
	 */
	public static String getStringResource( String s1, String s2 ) {
		// The two parts are joined with no separator, so "Foo" and ".Bar" form the key "Foo.Bar";
		// callers must supply any dot themselves.
		return ( rb._getStringResource( s1 + s2 ) );
	}
	
	/**
	 * Get a String resource.
	 * 
	 * @param s1 first identifying String of the resource (typically first part of the Class name).
	 * @param s2 second identifying String of the resource (typically second part of the Class name for inner classes).
	 * @param locale
	 * 
	 * @return the resource for the given parts of the class in the given locale.
	 */
	public static String getStringResource( String s1, String s2, Locale locale ) {
		// Same key rule as the two-part lookup, but resolved for the given locale instead of the
		// default one.
		return ( rb._getStringResource( s1 + s2, locale ) );
	}

	/**
	 * Get a String resource.
	 * NOTE: the id MUST contain the package/class name (use getStringResource( String, String ) instead )
	 *
	 * @param ID The identifying String of the resource.
	 *
	 * @return the resource for the given class in the default locale.
	 */
	public static String getStringResource( String ID ) {
		// The ID is passed through unchanged, so it must already be the full key.
		return ( rb._getStringResource( ID ) );
	}
	
	/**
	 * Get a String resource.
	 * 
	 * @param ID The identifying String of the resource.
	 * @param locale
	 * @return the resource for the given class in the given locale.
	 * 
	 */
	public static String getStringResource( String ID, Locale locale ) {
		return ( rb._getStringResource( ID ,locale) );
	}

	/**
	 * Get the ResourceBundle
	 *
	 * @return the ResourceBundle in the default locale.
	 */
	public static ResourceBundle getResources() {
		// Returns the bundle for the default locale only; there is no per-locale variant here.
		return ( rb._getResources() );
	}
}

/*
 * Stand-in for the XML persistence of the prompt framework (util.xmlpersist): reading context.
 */
package com.ralnoro.util.xmlpersist;

/**
 * What a reader of prompt XML is given.
 */
public class PromptsReadingContext {
}

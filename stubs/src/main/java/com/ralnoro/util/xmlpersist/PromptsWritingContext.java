/*
 * Stand-in for the XML persistence of the prompt framework (util.xmlpersist): writing context.
 */
package com.ralnoro.util.xmlpersist;

/**
 * What a writer of prompt XML is given.
 */
public class PromptsWritingContext {
}

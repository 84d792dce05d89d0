/*
 * Stand-in for the prompt framework (prompts): its exception.
 */
package com.ralnoro.prompts;

/**
 * Thrown by prompt values (no value for a definition).
 */
public class PromptValueNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public PromptValueNotFoundException(String message) {
        super(message);
    }
}

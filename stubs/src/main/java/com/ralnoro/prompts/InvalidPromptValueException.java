/*
 * Stand-in for the prompt framework (prompts): its exception.
 */
package com.ralnoro.prompts;

/**
 * Thrown by prompt values (a value the definition does not take).
 */
public class InvalidPromptValueException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidPromptValueException(String message) {
        super(message);
    }
}

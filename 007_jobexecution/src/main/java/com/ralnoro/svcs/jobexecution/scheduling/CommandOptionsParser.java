package com.ralnoro.svcs.jobexecution.scheduling;

/**
 * Command options parsing utility class.
 */
public final class CommandOptionsParser
{
    /**
     * Constant for the job id option name, {@value}.
     */
    public static final String JOBID_OPTION_NAME = "--jobid";

    /**
     * Hidden, utility class constructor.
     */
    private CommandOptionsParser()
    {
        // Do nothing
    }

    /**
     * Gets the option argument value, if any, for the specified option.
     * 
     * @param commandLine    The command line arguments.
     * @param optionName     The option name to find the argument value for.
     * 
     * @return The option argument value for the specified option name, if an 
     *     option with same exists and has a valid argument, {@code null} 
     *     otherwise.
     */
    public static String getArgValue(String commandLine, String optionName)
    {
        // Returns null when the line is null, the option is absent, no value follows, the next
        // token starts with '-', or a quote is unclosed.
        String optionValue = null;

        if (commandLine != null) {
            // The following only handles option arguments that are separated 
            // from their option names by whitespace
 
            // Find the option name in the command line arguments.
            int index = commandLine.indexOf(optionName);
            if (index >= 0) {
                char currentChar = '\0';

                // Find the start of the next option value.
                index += optionName.length();
                for (; index < commandLine.length(); index++) {
                    currentChar = commandLine.charAt(index);
                    if (!Character.isWhitespace(currentChar)) {
                        break;
                    }
                }

                // If not at the end of the command line arguments and if not 
                // pointing at the next option name...
                if ((index < commandLine.length()) && (currentChar != '-')) {
                    if (currentChar == '"') {
                        // Look for closing double quote.
                        int endQuote = commandLine.indexOf('"', index + 1);
                        if (endQuote >= 0) {
                            // Quotes are dropped from the value: --jobid "a b" yields a b. An
                            // empty pair "" yields an empty string.
                            optionValue = commandLine.substring(index + 1, 
                                endQuote);
                        }
                    } else {
                        // Find the end of the option value - no white space.
                        int endIndex = index + 1;
                        // For the unquoted case: --jobid 42 --x yields "42".
                        for (; endIndex < commandLine.length(); endIndex++) {
                            currentChar = commandLine.charAt(endIndex);
                            if (Character.isWhitespace(currentChar)) {
                                break;
                            }
                        }

                        // The option value is the substring.
                        optionValue = commandLine.substring(index, endIndex);
                    }
                }
            }
        }

        return optionValue;
    }
}

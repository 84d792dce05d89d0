package com.ralnoro.ta.model;

import java.util.List;

/**
 * Builds the category configuration that the server compiles: one line per category with rules,
 * "<line number>:<full path>:<rules>" (the form CategoryUtils reads back to place errors).
 */
public final class Categories {
    private Categories() {
    }

    public static String buildConfig(List<Category> categories, String encoding) {
        StringBuilder config = new StringBuilder();
        // Numbers start at 1 and count only categories with rules, so a line number is not a
        // position in the list.
        int lineNumber = 0;
        for (Category category : categories) {
            if (category.hasValue()) {
                // Line breaks in the rules become one space, so each category stays on its single
                // numbered line.
                config.append(++lineNumber).append(':').append(category.getFullPath(encoding)).append(':')
                        .append(category.getValue().replaceAll("[\r\n]+", " ")).append('\n');
            }
        }
        return config.toString();
    }
}

package com.ralnoro.ta.model;

import java.util.List;

/**
 * Builds the concept configurations that the server compiles from a list of concepts: the full
 * configuration of the enabled concepts, and the syntax configuration (every concept, each definition
 * line numbered) used to place validation errors.
 */
public final class Concepts {
    private Concepts() {
    }

    public static String buildConfig(List<Concept> concepts) {
        StringBuilder config = new StringBuilder();
        for (Concept concept : concepts) {
            // This also skips concepts made with Concept(Project) that have not yet had setParent
            // called, as well as disabled concepts and null values.
            if (!concept.isTopLevelConcept() && Boolean.TRUE.equals(concept.getEnabled()) && null != concept.getValue()) {
                appendDefinition(config, concept);
            }
        }
        return config.toString();
    }

    public static String buildSyntaxConfig(List<Concept> concepts) {
        StringBuilder config = new StringBuilder();
        for (Concept concept : concepts) {
            // Unlike buildConfig, disabled concepts are kept here.
            if (!concept.isTopLevelConcept() && null != concept.getValue()) {
                appendDefinition(config, concept);
            }
        }
        return config.toString();
    }

    private static void appendDefinition(StringBuilder config, Concept concept) {
        // Lines split at \r\n, \n or \r. Each line is trimmed and blank lines are dropped, so "
        // A\r\n\r\nB" gives "A\nB\n".
        for (String line : concept.getValue().split("\r?\n|\r")) {
            if (!line.trim().isEmpty()) {
                config.append(line.trim()).append('\n');
            }
        }
    }
}

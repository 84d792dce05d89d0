package com.ralnoro.ta.model;

import java.util.List;

/**
 * Builds the concept configurations that the server compiles from a list of concepts: the full
 * configuration of the enabled concepts, and the syntax configuration used to place validation errors:
 * every concept, one line per definition line (blank ones included), "<line number in the
 * definition>:<concept name>:<line>".
 */
public final class Concepts {
    private Concepts() {
    }

    public static String buildConfig(List<Concept> concepts) {
        StringBuilder config = new StringBuilder();
        for (Concept concept : concepts) {
            if (!concept.isTopLevelConcept() && Boolean.TRUE.equals(concept.getEnabled()) && null != concept.getValue()) {
                appendDefinition(config, concept);
            }
        }
        return config.toString();
    }

    public static String buildSyntaxConfig(List<Concept> concepts) {
        StringBuilder config = new StringBuilder();
        for (Concept concept : concepts) {
            if (!concept.isTopLevelConcept() && null != concept.getValue()) {
                int lineNumber = 0;
                for (String line : concept.getValue().split("\r?\n|\r")) {
                    config.append(++lineNumber).append(':').append(concept.getName()).append(':')
                            .append(line.trim()).append('\n');
                }
            }
        }
        return config.toString();
    }

    private static void appendDefinition(StringBuilder config, Concept concept) {
        for (String line : concept.getValue().split("\r?\n|\r")) {
            if (!line.trim().isEmpty()) {
                config.append(line.trim()).append('\n');
            }
        }
    }
}

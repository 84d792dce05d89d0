/*
 * Immutable serializable summary of one topic, with every field set by the single constructor. It
 * holds the topic's identity, project, term count and cutoff, document count and positive,
 * negative and neutral counts.
 */
package com.ralnoro.ta.dto;

import java.io.Serializable;

/**
 * A topic of a project with its counts.
 */
public class TopicDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int numTerms;
	/**
	 * A Double, so the cutoff may be null, while the counts are primitive ints.
	 */
	private Double termCutoff;
	private int numDocs;
	/**
	 * The three sentiment counts are taken as given; nothing checks that they add up to numDocs.
	 */
	private int numPositive;
	private int numNegative;
	private int numNeutral;
	private String projectId;

	public TopicDTO(String id, String name, int numTerms, Double termCutoff, int numDocs, int numPositive, int numNegative, int numNeutral, String projectId) {
		this.id = id;
		this.name = name;
		this.numTerms = numTerms;
		this.termCutoff = termCutoff;
		this.numDocs = numDocs;
		this.numPositive = numPositive;
		this.numNegative = numNegative;
		this.numNeutral = numNeutral;
		this.projectId = projectId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNumTerms() {
		return numTerms;
	}

	public Double getTermCutoff() {
		return termCutoff;
	}

	public int getNumDocs() {
		return numDocs;
	}

	public int getNumPositive() {
		return numPositive;
	}

	public int getNumNegative() {
		return numNegative;
	}

	public int getNumNeutral() {
		return numNeutral;
	}

	public String getProjectId() {
		return projectId;
	}
}

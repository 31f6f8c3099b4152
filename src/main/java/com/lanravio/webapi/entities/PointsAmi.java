/*
 * JPA entity holding one friend's monthly tally: counts of articles read, recommendations and
 * missions, the points earned for each, and a month total. PointsAmiRepository fetches the row for
 * a month and friend, and can delete all rows of a friend.
 */
package com.lanravio.webapi.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Points of a friend for one month (mois, e.g. "mars 2024").
 */
@Entity
public class PointsAmi {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Plain Long, not a relation. findByMoisAndAmiId returns a single entity, so at most one row
	 * should exist per friend and month; a duplicate makes that lookup throw.
	 */
	private Long amiId;
	/**
	 * Matched as exact text, so month labels must be built the same way every time. A different
	 * case or spacing gives a separate row.
	 */
	private String mois;
	private Long nbArticlesLus;
	private Long nbPointsArticlesLus;
	/**
	 * Stored as set; nothing here adds the three per-source point fields into it. All counters are
	 * boxed and null until set, so unboxing an unset one in arithmetic throws
	 * NullPointerException.
	 */
	private Long nbPointsMois;
	private Long nbRecommandations;
	private Long nbPointsRecommandations;
	private Long nbMissions;
	private Long nbPointsMissions;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAmiId() {
		return amiId;
	}

	public void setAmiId(Long amiId) {
		this.amiId = amiId;
	}

	public String getMois() {
		return mois;
	}

	public void setMois(String mois) {
		this.mois = mois;
	}

	public Long getNbArticlesLus() {
		return nbArticlesLus;
	}

	public void setNbArticlesLus(Long nbArticlesLus) {
		this.nbArticlesLus = nbArticlesLus;
	}

	public Long getNbPointsArticlesLus() {
		return nbPointsArticlesLus;
	}

	public void setNbPointsArticlesLus(Long nbPointsArticlesLus) {
		this.nbPointsArticlesLus = nbPointsArticlesLus;
	}

	public Long getNbPointsMois() {
		return nbPointsMois;
	}

	public void setNbPointsMois(Long nbPointsMois) {
		this.nbPointsMois = nbPointsMois;
	}

	public Long getNbRecommandations() {
		return nbRecommandations;
	}

	public void setNbRecommandations(Long nbRecommandations) {
		this.nbRecommandations = nbRecommandations;
	}

	public Long getNbPointsRecommandations() {
		return nbPointsRecommandations;
	}

	public void setNbPointsRecommandations(Long nbPointsRecommandations) {
		this.nbPointsRecommandations = nbPointsRecommandations;
	}

	public Long getNbMissions() {
		return nbMissions;
	}

	public void setNbMissions(Long nbMissions) {
		this.nbMissions = nbMissions;
	}

	public Long getNbPointsMissions() {
		return nbPointsMissions;
	}

	public void setNbPointsMissions(Long nbPointsMissions) {
		this.nbPointsMissions = nbPointsMissions;
	}
}

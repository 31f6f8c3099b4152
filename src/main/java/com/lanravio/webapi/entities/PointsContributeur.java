/*
 * JPA entity recording the points given to one contributor for one article, identified by its
 * link, with title, status text, point count and time.
 */
package com.lanravio.webapi.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Points earned by a contributor for one published article (one row per link).
 */
@Entity
public class PointsContributeur {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Plain Long; PointsContributeurRepository.deleteByContributeurid removes all rows of one
	 * contributor.
	 */
	private Long contributeurid;
	/**
	 * existsByLien compares this exact text, so the same article under a differently written link
	 * counts as a new one.
	 */
	private String lien;
	private String titre;
	private String status;
	private Long points;

	/**
	 * Stored in column date_points; queries still use the property name date.
	 */
	@Column(name = "date_points")
	@Temporal(TemporalType.TIMESTAMP)
	private Date date;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getContributeurid() {
		return contributeurid;
	}

	public void setContributeurid(Long contributeurid) {
		this.contributeurid = contributeurid;
	}

	public String getLien() {
		return lien;
	}

	public void setLien(String lien) {
		this.lien = lien;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getPoints() {
		return points;
	}

	public void setPoints(Long points) {
		this.points = points;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}

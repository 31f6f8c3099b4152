/*
 * JPA entity recording one merged account: its username, a free-text account type and when the
 * merge happened.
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
 * Imported account of the WordPress / Speaky merge.
 */
@Entity
public class FusionCompteWPSpeaky {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String username;
	private String typedecompte;

	/**
	 * Stored in column date_fusion instead of the field name. JPQL and derived queries still use
	 * the property name date, and TIMESTAMP keeps the time of day.
	 */
	@Column(name = "date_fusion")
	@Temporal(TemporalType.TIMESTAMP)
	private Date date;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTypedecompte() {
		return typedecompte;
	}

	public void setTypedecompte(String typedecompte) {
		this.typedecompte = typedecompte;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}

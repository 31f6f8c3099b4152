/*
 * JPA entity recording a login: username, the issued token, a result text, the day, the session
 * start and end times, and a bug flag. ConnexionRepository finds a user's row for a given day and
 * lists rows newest day first.
 */
package com.lanravio.webapi.entities;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Login log: one row per user and day.
 */
@Entity
public class Connexion {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String username;

	/**
	 * TEXT column, so the token is not cut to the default 255-character string column; a signed
	 * JWT easily runs past that length.
	 */
	@Column(columnDefinition = "TEXT")
	private String token;

	private String resultat;

	/**
	 * DATE keeps only the calendar day, so a value read back carries midnight and the HH:mm:ss
	 * part of the JSON pattern prints zeros. This is the day key used by the per-user, per-day
	 * lookup.
	 */
	@Temporal(TemporalType.DATE)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateConnexion;

	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date debutSession;

	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date finSession;

	private Boolean bug;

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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getResultat() {
		return resultat;
	}

	public void setResultat(String resultat) {
		this.resultat = resultat;
	}

	public Date getDateConnexion() {
		return dateConnexion;
	}

	public void setDateConnexion(Date dateConnexion) {
		this.dateConnexion = dateConnexion;
	}

	public Date getDebutSession() {
		return debutSession;
	}

	public void setDebutSession(Date debutSession) {
		this.debutSession = debutSession;
	}

	public Date getFinSession() {
		return finSession;
	}

	public void setFinSession(Date finSession) {
		this.finSession = finSession;
	}

	public Boolean getBug() {
		return bug;
	}

	public void setBug(Boolean bug) {
		this.bug = bug;
	}
}

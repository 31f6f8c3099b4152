/*
 * Persists one error record, made of a context label, a message in a TEXT column and a timestamp
 * that Hibernate fills at insert.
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

import org.hibernate.annotations.CreationTimestamp;

/**
 * Error recorded by a job or a service.
 */
@Entity
public class Bugs {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A free-text label with the default string length.
	 */
	private String contexte;

	/**
	 * Uses TEXT rather than the default 255-character column, so no length limit is declared here
	 * for long messages.
	 */
	@Column(columnDefinition = "TEXT")
	private String message;

	/**
	 * Hibernate fills it with the insert time and stores it in the column date_bug.
	 * updatable=false means no later update writes it, and JSON shows it as dd/MM/yyyy HH:mm:ss.
	 */
	@CreationTimestamp
	@Column(name = "date_bug", updatable = false)
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date date;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContexte() {
		return contexte;
	}

	public void setContexte(String contexte) {
		this.contexte = contexte;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}

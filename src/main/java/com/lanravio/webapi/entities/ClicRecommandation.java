/*
 * JPA entity for one recorded click on a recommendation link, holding the link, a parameter
 * string, the click time, a processed flag and a fraud flag. ClicRecommandationRepository reads
 * these rows back by processed flag, in click-time order.
 */
package com.lanravio.webapi.entities;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class ClicRecommandation implements Serializable {
	
	/**
	 * Filled by the database identity column on insert, so it stays null on a new instance until
	 * it is saved.
	 */
	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	private String lienrecommandation;
	private String parametre;
	
	/**
	 * Jackson writes and reads this as two-digit day and month, a four-digit year and 24-hour time
	 * with seconds.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateClick;
	
	/**
	 * Primitive, so a new click starts as not processed (false), while fraude is a wrapper and can
	 * stay null.
	 */
	private boolean esttraiter;
	private Boolean fraude;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLienrecommandation() {
		return lienrecommandation;
	}

	public void setLienrecommandation(String lienrecommandation) {
		this.lienrecommandation = lienrecommandation;
	}

	public String getParametre() {
		return parametre;
	}

	public void setParametre(String parametre) {
		this.parametre = parametre;
	}

	public Date getDateClick() {
		return dateClick;
	}

	public void setDateClick(Date dateClick) {
		this.dateClick = dateClick;
	}

	public boolean isEsttraiter() {
		return esttraiter;
	}

	public void setEsttraiter(boolean esttraiter) {
		this.esttraiter = esttraiter;
	}

	public Boolean getFraude() {
		return fraude;
	}

	public void setFraude(Boolean fraude) {
		this.fraude = fraude;
	}
}

/*
 * JPA entity for one recommendation of an article to a friend: the article's link, title and
 * category, the friend's name, the author id, a sequence number, and the send and click state with
 * their times. The sent and clicked flags start false, and the click source starts as the literal
 * interface, while the fraud fields start null. Hibernate fills in the creation time on insert and
 * never updates it afterwards. RecommandationMapper copies these fields by property name into
 * author and admin views.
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
 * One recommended article for one friend, sent by WhatsApp or e-mail.
 */
@Entity
public class Recommandation {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long parametre;
	private String lienrecommandation;
	private String lienarticle;
	private String titrearticle;
	private String categoriearticle;
	private String nomami;
	private String compte;
	private String estenvoyerpar;
	private Long auteurid;
	private Long numrecommandation;
	/**
	 * Both flags start false rather than null, so a new row reads as neither sent nor clicked
	 * without any setter call.
	 */
	private Boolean estenvoyer = false;
	private Boolean estcliquer = false;
	/**
	 * Defaults to the literal interface; any other source must be set through setEstcliquerpar.
	 */
	private String estcliquerpar = "interface";
	/**
	 * Unlike the flags above, both fraud fields have no default and stay null until set, so
	 * unboxing them in a condition throws NullPointerException.
	 */
	private Boolean fraude;
	private Boolean alertefraudeenvoyer;

	/**
	 * These JsonFormat patterns set no timezone, so Jackson writes the dates in its default zone,
	 * UTC, rather than the server's zone.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateenvoi;

	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateClick;

	/**
	 * Hibernate fills this with the current time at insert. Because of updatable=false, later
	 * saves do not write it, so calling setDateCreation after insert changes only the object in
	 * memory.
	 */
	@CreationTimestamp
	@Column(updatable = false)
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateCreation;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getParametre() {
		return parametre;
	}

	public void setParametre(Long parametre) {
		this.parametre = parametre;
	}

	public String getLienrecommandation() {
		return lienrecommandation;
	}

	public void setLienrecommandation(String lienrecommandation) {
		this.lienrecommandation = lienrecommandation;
	}

	public String getLienarticle() {
		return lienarticle;
	}

	public void setLienarticle(String lienarticle) {
		this.lienarticle = lienarticle;
	}

	public String getTitrearticle() {
		return titrearticle;
	}

	public void setTitrearticle(String titrearticle) {
		this.titrearticle = titrearticle;
	}

	public String getCategoriearticle() {
		return categoriearticle;
	}

	public void setCategoriearticle(String categoriearticle) {
		this.categoriearticle = categoriearticle;
	}

	public String getNomami() {
		return nomami;
	}

	public void setNomami(String nomami) {
		this.nomami = nomami;
	}

	public String getCompte() {
		return compte;
	}

	public void setCompte(String compte) {
		this.compte = compte;
	}

	public String getEstenvoyerpar() {
		return estenvoyerpar;
	}

	public void setEstenvoyerpar(String estenvoyerpar) {
		this.estenvoyerpar = estenvoyerpar;
	}

	public Long getAuteurid() {
		return auteurid;
	}

	public void setAuteurid(Long auteurid) {
		this.auteurid = auteurid;
	}

	public Long getNumrecommandation() {
		return numrecommandation;
	}

	public void setNumrecommandation(Long numrecommandation) {
		this.numrecommandation = numrecommandation;
	}

	public Boolean getEstenvoyer() {
		return estenvoyer;
	}

	public void setEstenvoyer(Boolean estenvoyer) {
		this.estenvoyer = estenvoyer;
	}

	public Boolean getEstcliquer() {
		return estcliquer;
	}

	public void setEstcliquer(Boolean estcliquer) {
		this.estcliquer = estcliquer;
	}

	public String getEstcliquerpar() {
		return estcliquerpar;
	}

	public void setEstcliquerpar(String estcliquerpar) {
		this.estcliquerpar = estcliquerpar;
	}

	public Boolean getFraude() {
		return fraude;
	}

	public void setFraude(Boolean fraude) {
		this.fraude = fraude;
	}

	public Boolean getAlertefraudeenvoyer() {
		return alertefraudeenvoyer;
	}

	public void setAlertefraudeenvoyer(Boolean alertefraudeenvoyer) {
		this.alertefraudeenvoyer = alertefraudeenvoyer;
	}

	public Date getDateenvoi() {
		return dateenvoi;
	}

	public void setDateenvoi(Date dateenvoi) {
		this.dateenvoi = dateenvoi;
	}

	public Date getDateClick() {
		return dateClick;
	}

	public void setDateClick(Date dateClick) {
		this.dateClick = dateClick;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}
}

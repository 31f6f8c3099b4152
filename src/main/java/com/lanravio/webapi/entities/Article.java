/*
 * Maps one article row through JPA, and the same object is also bound from and to JSON, ignoring
 * unknown JSON keys. The author is referenced by a plain numeric id, and the WordPress post by its
 * id and link, not by JPA relations. The three initialized flags and the page view counter start
 * at false and 0 in every new instance. The creation timestamp is filled by Hibernate on insert
 * and is never rewritten by updates. Dates travel in JSON as dd/MM/yyyy HH:mm:ss.
 */
package com.lanravio.webapi.entities;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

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
 * Article written by a contributor; a flat row, also read from client JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
public class Article {

	/**
	 * Assigned by the database identity column on insert, so it is null on a new instance until it
	 * is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A plain numeric author id, not a JPA association, so loading an article never loads its
	 * author.
	 */
	private Long auteurID;
	private String titre;

	/**
	 * Uses a TEXT column instead of the default 255-character string column, so no length limit is
	 * declared here for the body.
	 */
	@Column(columnDefinition = "TEXT")
	private String contenu;

	/**
	 * Also a TEXT column, like contenu, with no length limit declared here.
	 */
	@Column(columnDefinition = "TEXT")
	private String apercu;

	private String categorie;
	private String sousdomaine;
	/**
	 * status and lastStatus are two independent free-text columns, and this class enforces no
	 * fixed set of values for either.
	 */
	private String status;
	private String lastStatus;
	private String link;
	/**
	 * Null until it is set, and it is kept apart from link, which is a separate plain string.
	 */
	private Long wordpressID;
	private String image;
	/**
	 * image and image82 are separate plain string columns with the default length.
	 */
	private String image82;

	/**
	 * Allows 2000 characters instead of 255 and holds a single string, which this class never
	 * splits into a list.
	 */
	@Column(length = 2000)
	private String autresImages;

	/**
	 * Has the same 2000-character limit as autresImages, and the two are kept independently.
	 */
	@Column(length = 2000)
	private String autresImages82;

	private String video;
	private String audio;
	private String lienyoutube;
	private String pseudoauteur;
	/**
	 * Has no initializer, so unlike the flags below it stays null until set. Unboxing it in a
	 * condition then throws NullPointerException.
	 */
	private Boolean anonymat;
	/**
	 * Starts false on every instance built with the no-argument constructor, which both JPA and
	 * Jackson use. JSON that sends an explicit null still overwrites it with null.
	 */
	private Boolean smsenvoyer = false;
	/**
	 * adesactiver and areactiver start false in the same way as smsenvoyer and are stored as
	 * separate columns.
	 */
	private Boolean adesactiver = false;
	private Boolean areactiver = false;
	/**
	 * Starts at 0 for a new article. As a Long object it fails when unboxed if it was set to null.
	 */
	private Long pageViews = 0L;

	/**
	 * Hibernate fills it with the current time on insert, and updatable=false keeps every later
	 * update from writing it. The JSON pattern uses two digits for each part except the four-digit
	 * year.
	 */
	@CreationTimestamp
	@Column(updatable = false)
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateCreation;

	/**
	 * Unlike dateCreation it is not generated, so it stays null until code sets it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date datepublication;

	/**
	 * Is set only by code and, being updatable, is written on every update that carries it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date datemodification;

	/**
	 * Uses the same manual handling and JSON pattern as the other dates that are not generated.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateDerniereVue;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAuteurID() {
		return auteurID;
	}

	public void setAuteurID(Long auteurID) {
		this.auteurID = auteurID;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getContenu() {
		return contenu;
	}

	public void setContenu(String contenu) {
		this.contenu = contenu;
	}

	public String getApercu() {
		return apercu;
	}

	public void setApercu(String apercu) {
		this.apercu = apercu;
	}

	public String getCategorie() {
		return categorie;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	public String getSousdomaine() {
		return sousdomaine;
	}

	public void setSousdomaine(String sousdomaine) {
		this.sousdomaine = sousdomaine;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(String lastStatus) {
		this.lastStatus = lastStatus;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Long getWordpressID() {
		return wordpressID;
	}

	public void setWordpressID(Long wordpressID) {
		this.wordpressID = wordpressID;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage82() {
		return image82;
	}

	public void setImage82(String image82) {
		this.image82 = image82;
	}

	public String getAutresImages() {
		return autresImages;
	}

	public void setAutresImages(String autresImages) {
		this.autresImages = autresImages;
	}

	public String getAutresImages82() {
		return autresImages82;
	}

	public void setAutresImages82(String autresImages82) {
		this.autresImages82 = autresImages82;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getLienyoutube() {
		return lienyoutube;
	}

	public void setLienyoutube(String lienyoutube) {
		this.lienyoutube = lienyoutube;
	}

	public String getPseudoauteur() {
		return pseudoauteur;
	}

	public void setPseudoauteur(String pseudoauteur) {
		this.pseudoauteur = pseudoauteur;
	}

	public Boolean getAnonymat() {
		return anonymat;
	}

	public void setAnonymat(Boolean anonymat) {
		this.anonymat = anonymat;
	}

	public Boolean getSmsenvoyer() {
		return smsenvoyer;
	}

	public void setSmsenvoyer(Boolean smsenvoyer) {
		this.smsenvoyer = smsenvoyer;
	}

	public Boolean getAdesactiver() {
		return adesactiver;
	}

	public void setAdesactiver(Boolean adesactiver) {
		this.adesactiver = adesactiver;
	}

	public Boolean getAreactiver() {
		return areactiver;
	}

	public void setAreactiver(Boolean areactiver) {
		this.areactiver = areactiver;
	}

	public Long getPageViews() {
		return pageViews;
	}

	public void setPageViews(Long pageViews) {
		this.pageViews = pageViews;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(Date dateCreation) {
		// Changing it after the first insert has no effect in the database, because the column is
		// not updatable.
		this.dateCreation = dateCreation;
	}

	public Date getDatepublication() {
		return datepublication;
	}

	public void setDatepublication(Date datepublication) {
		this.datepublication = datepublication;
	}

	public Date getDatemodification() {
		return datemodification;
	}

	public void setDatemodification(Date datemodification) {
		this.datemodification = datemodification;
	}

	public Date getDateDerniereVue() {
		return dateDerniereVue;
	}

	public void setDateDerniereVue(Date dateDerniereVue) {
		this.dateDerniereVue = dateDerniereVue;
	}
}

/*
 * Maps one account through JPA. It holds identity and contact fields, each phone number with a
 * separate country code, piece fields and sixteen WordPress ids. It also holds Boolean flags, an
 * eagerly loaded list of interest strings, a point total and three timestamps. Eight flags and the
 * point total start at false and 0 in every new instance, while five other Booleans start null.
 * The creation time is filled by Hibernate on insert and never rewritten, and the other two dates
 * are set only by code. Dates travel in JSON as dd/MM/yyyy HH:mm:ss.
 */
package com.lanravio.webapi.entities;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CreationTimestamp;

/**
 * Account of a friend ("ami"), a contributor ("contributeur") or an admin ("admin").
 */
@Entity
public class Auteur {

	/**
	 * Generated by the database identity column, so it is null until the account is first saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * username and email are plain columns, and no uniqueness constraint is declared on them here.
	 */
	private String username;
	/**
	 * Stored exactly as set, because this entity does no encoding and persists whatever string a
	 * caller passes.
	 */
	private String password;
	private String email;
	/**
	 * The underscored names give getFirst_name and getLast_name, so Jackson reads and writes the
	 * JSON keys first_name and last_name.
	 */
	private String first_name;
	private String last_name;
	/**
	 * name is a separate column of its own, and nothing here builds it from first_name and
	 * last_name.
	 */
	private String name;
	private String civilite;
	/**
	 * Free text, and the class enforces no fixed set of values, so a misspelled role is stored as
	 * given.
	 */
	private String role;
	private String pays;
	private String region;
	private String adresse;
	private String slug;
	/**
	 * typeCompte, fonction and creerpar are free-text columns with the default string length.
	 */
	private String typeCompte;
	private String fonction;
	/**
	 * telephone and numwhatsapp each keep the number apart from its country code, which sits in
	 * the matching countrycode field.
	 */
	private String telephone;
	private String numwhatsapp;
	/**
	 * The country code fields are plain strings, and nothing in this class checks their format.
	 */
	private String countrycodetelephone;
	private String countrycodewhatsapp;
	private String creerpar;
	private String monetisation;
	/**
	 * piece, autrepiece, typepiece and numeropiece are four independent strings with the default
	 * column length, and none of them references another table.
	 */
	private String piece;
	private String autrepiece;
	private String typepiece;
	private String numeropiece;
	/**
	 * passwordcontrole and passwordcontroleEncrypted are two separate columns. Nothing here
	 * derives one from the other, so code that changes one must set the other itself.
	 */
	private String passwordcontrole;
	private String passwordcontroleEncrypted;
	/**
	 * A general WordPress id kept apart from the fifteen prefixed ids that follow, and null until
	 * set.
	 */
	private Long wordpressID;
	/**
	 * Each prefixed id is its own nullable column with its own getter and setter. Adding another
	 * prefix therefore needs a new field, a new column and a new accessor pair.
	 */
	private Long caWordpressID;
	private Long bfWordpressID;
	private Long bjWordpressID;
	private Long cdWordpressID;
	private Long cgWordpressID;
	private Long ciWordpressID;
	private Long cmWordpressID;
	private Long frWordpressID;
	private Long gaWordpressID;
	private Long gnWordpressID;
	private Long mgWordpressID;
	private Long mlWordpressID;
	private Long mrWordpressID;
	private Long neWordpressID;
	private Long tgWordpressID;
	/**
	 * These eight flags start false on every instance made with the no-argument constructor, which
	 * JPA and Jackson use. A fresh account never reads null for them unless JSON sends an explicit
	 * null.
	 */
	private Boolean bloquer = false;
	private Boolean arepliquer = false;
	private Boolean amodifierWP = false;
	private Boolean asupprimer = false;
	private Boolean mailenvoyer = false;
	private Boolean code1234envoyer = false;
	private Boolean messagesEmail = false;
	private Boolean messagesWhatsapp = false;
	/**
	 * Has no initializer, so this Boolean and the four after it are null until set. Unboxing a
	 * null Boolean in a condition throws NullPointerException.
	 */
	private Boolean etreappeler;
	private Boolean groupesFacebook;
	private Boolean groupesWhatsapp;
	private Boolean partagerliens;
	private Boolean recommandationdujour;

	/**
	 * Stored in a separate collection table keyed by the account id and loaded with the account
	 * every time. The list can therefore be read after the persistence session has closed. It is
	 * null on a new instance until set.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	private List<String> centresdinterets;

	/**
	 * Starts at 0 for a new account. As a Long object it fails when unboxed if it was set to null.
	 */
	private Long totalPointsCumules = 0L;

	/**
	 * Hibernate sets it to the current time on insert, and updatable=false keeps every later
	 * update from writing it.
	 */
	@CreationTimestamp
	@Column(updatable = false)
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateCreation;

	/**
	 * It is not generated, so it stays null until code sets it, and it is written on every update.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateModification;

	/**
	 * Uses the same manual handling and JSON pattern as dateModification.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateavantprochainclic;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCivilite() {
		return civilite;
	}

	public void setCivilite(String civilite) {
		this.civilite = civilite;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getPays() {
		return pays;
	}

	public void setPays(String pays) {
		this.pays = pays;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAdresse() {
		return adresse;
	}

	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getTypeCompte() {
		return typeCompte;
	}

	public void setTypeCompte(String typeCompte) {
		this.typeCompte = typeCompte;
	}

	public String getFonction() {
		return fonction;
	}

	public void setFonction(String fonction) {
		this.fonction = fonction;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getNumwhatsapp() {
		return numwhatsapp;
	}

	public void setNumwhatsapp(String numwhatsapp) {
		this.numwhatsapp = numwhatsapp;
	}

	public String getCountrycodetelephone() {
		return countrycodetelephone;
	}

	public void setCountrycodetelephone(String countrycodetelephone) {
		this.countrycodetelephone = countrycodetelephone;
	}

	public String getCountrycodewhatsapp() {
		return countrycodewhatsapp;
	}

	public void setCountrycodewhatsapp(String countrycodewhatsapp) {
		this.countrycodewhatsapp = countrycodewhatsapp;
	}

	public String getCreerpar() {
		return creerpar;
	}

	public void setCreerpar(String creerpar) {
		this.creerpar = creerpar;
	}

	public String getMonetisation() {
		return monetisation;
	}

	public void setMonetisation(String monetisation) {
		this.monetisation = monetisation;
	}

	public String getPiece() {
		return piece;
	}

	public void setPiece(String piece) {
		this.piece = piece;
	}

	public String getAutrepiece() {
		return autrepiece;
	}

	public void setAutrepiece(String autrepiece) {
		this.autrepiece = autrepiece;
	}

	public String getTypepiece() {
		return typepiece;
	}

	public void setTypepiece(String typepiece) {
		this.typepiece = typepiece;
	}

	public String getNumeropiece() {
		return numeropiece;
	}

	public void setNumeropiece(String numeropiece) {
		this.numeropiece = numeropiece;
	}

	public String getPasswordcontrole() {
		return passwordcontrole;
	}

	public void setPasswordcontrole(String passwordcontrole) {
		this.passwordcontrole = passwordcontrole;
	}

	public String getPasswordcontroleEncrypted() {
		return passwordcontroleEncrypted;
	}

	public void setPasswordcontroleEncrypted(String passwordcontroleEncrypted) {
		this.passwordcontroleEncrypted = passwordcontroleEncrypted;
	}

	public Long getWordpressID() {
		return wordpressID;
	}

	public void setWordpressID(Long wordpressID) {
		this.wordpressID = wordpressID;
	}

	public Long getCaWordpressID() {
		return caWordpressID;
	}

	public void setCaWordpressID(Long caWordpressID) {
		this.caWordpressID = caWordpressID;
	}

	public Long getBfWordpressID() {
		return bfWordpressID;
	}

	public void setBfWordpressID(Long bfWordpressID) {
		this.bfWordpressID = bfWordpressID;
	}

	public Long getBjWordpressID() {
		return bjWordpressID;
	}

	public void setBjWordpressID(Long bjWordpressID) {
		this.bjWordpressID = bjWordpressID;
	}

	public Long getCdWordpressID() {
		return cdWordpressID;
	}

	public void setCdWordpressID(Long cdWordpressID) {
		this.cdWordpressID = cdWordpressID;
	}

	public Long getCgWordpressID() {
		return cgWordpressID;
	}

	public void setCgWordpressID(Long cgWordpressID) {
		this.cgWordpressID = cgWordpressID;
	}

	public Long getCiWordpressID() {
		return ciWordpressID;
	}

	public void setCiWordpressID(Long ciWordpressID) {
		this.ciWordpressID = ciWordpressID;
	}

	public Long getCmWordpressID() {
		return cmWordpressID;
	}

	public void setCmWordpressID(Long cmWordpressID) {
		this.cmWordpressID = cmWordpressID;
	}

	public Long getFrWordpressID() {
		return frWordpressID;
	}

	public void setFrWordpressID(Long frWordpressID) {
		this.frWordpressID = frWordpressID;
	}

	public Long getGaWordpressID() {
		return gaWordpressID;
	}

	public void setGaWordpressID(Long gaWordpressID) {
		this.gaWordpressID = gaWordpressID;
	}

	public Long getGnWordpressID() {
		return gnWordpressID;
	}

	public void setGnWordpressID(Long gnWordpressID) {
		this.gnWordpressID = gnWordpressID;
	}

	public Long getMgWordpressID() {
		return mgWordpressID;
	}

	public void setMgWordpressID(Long mgWordpressID) {
		this.mgWordpressID = mgWordpressID;
	}

	public Long getMlWordpressID() {
		return mlWordpressID;
	}

	public void setMlWordpressID(Long mlWordpressID) {
		this.mlWordpressID = mlWordpressID;
	}

	public Long getMrWordpressID() {
		return mrWordpressID;
	}

	public void setMrWordpressID(Long mrWordpressID) {
		this.mrWordpressID = mrWordpressID;
	}

	public Long getNeWordpressID() {
		return neWordpressID;
	}

	public void setNeWordpressID(Long neWordpressID) {
		this.neWordpressID = neWordpressID;
	}

	public Long getTgWordpressID() {
		return tgWordpressID;
	}

	public void setTgWordpressID(Long tgWordpressID) {
		this.tgWordpressID = tgWordpressID;
	}

	public Boolean getBloquer() {
		return bloquer;
	}

	/**
	 * Accepts null, which replaces the false default, so readers of bloquer must allow for null.
	 */
	public void setBloquer(Boolean bloquer) {
		this.bloquer = bloquer;
	}

	public Boolean getArepliquer() {
		return arepliquer;
	}

	public void setArepliquer(Boolean arepliquer) {
		this.arepliquer = arepliquer;
	}

	public Boolean getAmodifierWP() {
		return amodifierWP;
	}

	public void setAmodifierWP(Boolean amodifierWP) {
		this.amodifierWP = amodifierWP;
	}

	public Boolean getAsupprimer() {
		return asupprimer;
	}

	public void setAsupprimer(Boolean asupprimer) {
		this.asupprimer = asupprimer;
	}

	public Boolean getMailenvoyer() {
		return mailenvoyer;
	}

	public void setMailenvoyer(Boolean mailenvoyer) {
		this.mailenvoyer = mailenvoyer;
	}

	public Boolean getCode1234envoyer() {
		return code1234envoyer;
	}

	public void setCode1234envoyer(Boolean code1234envoyer) {
		this.code1234envoyer = code1234envoyer;
	}

	public Boolean getMessagesEmail() {
		return messagesEmail;
	}

	public void setMessagesEmail(Boolean messagesEmail) {
		this.messagesEmail = messagesEmail;
	}

	public Boolean getMessagesWhatsapp() {
		return messagesWhatsapp;
	}

	public void setMessagesWhatsapp(Boolean messagesWhatsapp) {
		this.messagesWhatsapp = messagesWhatsapp;
	}

	public Boolean getEtreappeler() {
		return etreappeler;
	}

	public void setEtreappeler(Boolean etreappeler) {
		this.etreappeler = etreappeler;
	}

	public Boolean getGroupesFacebook() {
		return groupesFacebook;
	}

	public void setGroupesFacebook(Boolean groupesFacebook) {
		this.groupesFacebook = groupesFacebook;
	}

	public Boolean getGroupesWhatsapp() {
		return groupesWhatsapp;
	}

	public void setGroupesWhatsapp(Boolean groupesWhatsapp) {
		this.groupesWhatsapp = groupesWhatsapp;
	}

	public Boolean getPartagerliens() {
		return partagerliens;
	}

	public void setPartagerliens(Boolean partagerliens) {
		this.partagerliens = partagerliens;
	}

	public Boolean getRecommandationdujour() {
		return recommandationdujour;
	}

	public void setRecommandationdujour(Boolean recommandationdujour) {
		this.recommandationdujour = recommandationdujour;
	}

	public List<String> getCentresdinterets() {
		return centresdinterets;
	}

	/**
	 * Keeps the caller's list object itself, not a copy, so later changes to that list change this
	 * account's interests.
	 */
	public void setCentresdinterets(List<String> centresdinterets) {
		this.centresdinterets = centresdinterets;
	}

	public Long getTotalPointsCumules() {
		return totalPointsCumules;
	}

	public void setTotalPointsCumules(Long totalPointsCumules) {
		this.totalPointsCumules = totalPointsCumules;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	/**
	 * Has no effect on the stored value after the first insert, because the column is not
	 * updatable.
	 */
	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	public Date getDateModification() {
		return dateModification;
	}

	public void setDateModification(Date dateModification) {
		this.dateModification = dateModification;
	}

	public Date getDateavantprochainclic() {
		return dateavantprochainclic;
	}

	public void setDateavantprochainclic(Date dateavantprochainclic) {
		this.dateavantprochainclic = dateavantprochainclic;
	}

	@Override
	public String toString() {
		// Prints only id, username and role, so the eager interest list and the other fields are
		// never read here.
		return "Auteur{id=" + id + ", username='" + username + "', role='" + role + "'}";
	}
}

/*
 * JPA entity for one account queued for deletion: the account's id, username and role, a deletion
 * flag, and one free-text status per country site. The sixteen status fields use the same
 * two-letter codes as the SubdomainsPaysEnum constants, so code that walks the country sites must
 * read and write the matching getter and setter by hand. Rows are looked up through
 * CompteASupprimerRepository by compteID or by the asupprimer flag. The accessors do no checking
 * of any value.
 */
package com.lanravio.webapi.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Account-deletion tracking, with the deletion status on each WordPress site.
 */
@Entity
public class CompteASupprimer {

	/**
	 * Assigned by the database on insert (identity column), so it is null on a new object until it
	 * is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Account id as a plain Long, not a relation, so nothing ties it to an existing account row.
	 * CompteASupprimerRepository.findByCompteID returns one entity, so two rows with the same
	 * compteID make that lookup throw instead of choosing one.
	 */
	private Long compteID;
	private String username;
	private String role;
	/**
	 * Boxed with no default, so a row never set stores NULL, and both findByAsupprimer(true) and
	 * findByAsupprimer(false) leave such rows out.
	 */
	private Boolean asupprimer;
	/**
	 * Each status starts as this French text meaning the account does not exist, so a new row
	 * reports the account as absent on every site until a setter records another state. The
	 * initializer only affects objects built with new: when Hibernate loads a row it overwrites
	 * the field with the stored column, including NULL.
	 */
	private String statusSNwordpress = "le compte n'existe pas";
	private String statusMLwordpress = "le compte n'existe pas";
	private String statusGNwordpress = "le compte n'existe pas";
	private String statusGAwordpress = "le compte n'existe pas";
	private String statusBJwordpress = "le compte n'existe pas";
	private String statusBFwordpress = "le compte n'existe pas";
	private String statusNEwordpress = "le compte n'existe pas";
	private String statusCIwordpress = "le compte n'existe pas";
	private String statusCDwordpress = "le compte n'existe pas";
	private String statusCGwordpress = "le compte n'existe pas";
	private String statusMRwordpress = "le compte n'existe pas";
	private String statusMGwordpress = "le compte n'existe pas";
	private String statusTGwordpress = "le compte n'existe pas";
	private String statusFRwordpress = "le compte n'existe pas";
	private String statusCAwordpress = "le compte n'existe pas";
	private String statusCMwordpress = "le compte n'existe pas";

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCompteID() {
		return compteID;
	}

	public void setCompteID(Long compteID) {
		this.compteID = compteID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Boolean getAsupprimer() {
		return asupprimer;
	}

	public void setAsupprimer(Boolean asupprimer) {
		this.asupprimer = asupprimer;
	}

	/**
	 * Each of the sixteen getter and setter pairs below reads or replaces its status text as
	 * given, with no check of the value.
	 */
	public String getStatusSNwordpress() {
		return statusSNwordpress;
	}

	public void setStatusSNwordpress(String statusSNwordpress) {
		this.statusSNwordpress = statusSNwordpress;
	}

	public String getStatusMLwordpress() {
		return statusMLwordpress;
	}

	public void setStatusMLwordpress(String statusMLwordpress) {
		this.statusMLwordpress = statusMLwordpress;
	}

	public String getStatusGNwordpress() {
		return statusGNwordpress;
	}

	public void setStatusGNwordpress(String statusGNwordpress) {
		this.statusGNwordpress = statusGNwordpress;
	}

	public String getStatusGAwordpress() {
		return statusGAwordpress;
	}

	public void setStatusGAwordpress(String statusGAwordpress) {
		this.statusGAwordpress = statusGAwordpress;
	}

	public String getStatusBJwordpress() {
		return statusBJwordpress;
	}

	public void setStatusBJwordpress(String statusBJwordpress) {
		this.statusBJwordpress = statusBJwordpress;
	}

	public String getStatusBFwordpress() {
		return statusBFwordpress;
	}

	public void setStatusBFwordpress(String statusBFwordpress) {
		this.statusBFwordpress = statusBFwordpress;
	}

	public String getStatusNEwordpress() {
		return statusNEwordpress;
	}

	public void setStatusNEwordpress(String statusNEwordpress) {
		this.statusNEwordpress = statusNEwordpress;
	}

	public String getStatusCIwordpress() {
		return statusCIwordpress;
	}

	public void setStatusCIwordpress(String statusCIwordpress) {
		this.statusCIwordpress = statusCIwordpress;
	}

	public String getStatusCDwordpress() {
		return statusCDwordpress;
	}

	public void setStatusCDwordpress(String statusCDwordpress) {
		this.statusCDwordpress = statusCDwordpress;
	}

	public String getStatusCGwordpress() {
		return statusCGwordpress;
	}

	public void setStatusCGwordpress(String statusCGwordpress) {
		this.statusCGwordpress = statusCGwordpress;
	}

	public String getStatusMRwordpress() {
		return statusMRwordpress;
	}

	public void setStatusMRwordpress(String statusMRwordpress) {
		this.statusMRwordpress = statusMRwordpress;
	}

	public String getStatusMGwordpress() {
		return statusMGwordpress;
	}

	public void setStatusMGwordpress(String statusMGwordpress) {
		this.statusMGwordpress = statusMGwordpress;
	}

	public String getStatusTGwordpress() {
		return statusTGwordpress;
	}

	public void setStatusTGwordpress(String statusTGwordpress) {
		this.statusTGwordpress = statusTGwordpress;
	}

	public String getStatusFRwordpress() {
		return statusFRwordpress;
	}

	public void setStatusFRwordpress(String statusFRwordpress) {
		this.statusFRwordpress = statusFRwordpress;
	}

	public String getStatusCAwordpress() {
		return statusCAwordpress;
	}

	public void setStatusCAwordpress(String statusCAwordpress) {
		this.statusCAwordpress = statusCAwordpress;
	}

	public String getStatusCMwordpress() {
		return statusCMwordpress;
	}

	public void setStatusCMwordpress(String statusCMwordpress) {
		this.statusCMwordpress = statusCMwordpress;
	}
}

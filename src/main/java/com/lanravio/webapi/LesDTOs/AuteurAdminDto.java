/*
 * Flat JSON row for the admin account list, with one getter and setter pair per column and no
 * checks on any value. The underscore names first_name and last_name pass to the JSON keys
 * unchanged, since Jackson derives the keys from the getters.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/** Account row of the admin account list. */
public class AuteurAdminDto {

    private Long id;
    private String username;
    /**
     * The underscore is kept in the field and accessor names, so the JSON key is first_name, the
     * same key CompteWP uses.
     */
    private String first_name;
    private String last_name;
    /**
     * Stored apart from first_name and last_name; nothing here builds it from them.
     */
    private String name;
    private String civilite;
    private String role;
    private String pays;
    /**
     * Kept apart from numwhatsapp; either one may be null.
     */
    private String telephone;
    private String numwhatsapp;
    private String email;
    /**
     * Plain text; this row keeps no account id reference.
     */
    private String creerpar;
    /**
     * A string, not a flag; its allowed values are not checked here.
     */
    private String monetisation;
    /**
     * Boxed Boolean, so it has three states: true, false, and null when never set, which is
     * written as JSON null.
     */
    private Boolean bloquer;
    /**
     * Written as dd/MM/yyyy HH:mm:ss; a null date is written as null.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateCreation;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public Boolean getBloquer() {
        return bloquer;
    }

    public void setBloquer(Boolean bloquer) {
        this.bloquer = bloquer;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }
}

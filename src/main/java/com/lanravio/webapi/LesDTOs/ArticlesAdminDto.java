/*
 * Flat JSON row for the admin article list, with one getter and setter pair per column and no
 * logic.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/** Article row of the admin article list. */
public class ArticlesAdminDto {

    /**
     * Boxed, so a missing id is written as null; the JSON key is articleid, taken from the getter.
     */
    private Long articleid;
    private String lien;
    private String titre;
    private String categorie;
    private String status;
    /**
     * Carried as a ready-made string; this row keeps no link to an account id.
     */
    private String auteurname;
    /**
     * Written as dd/MM/yyyy HH:mm:ss; the key is datecreation, all lower case, unlike the
     * dateCreation key used in the author-side article types.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date datecreation;

    public Long getArticleid() {
        return articleid;
    }

    public void setArticleid(Long articleid) {
        this.articleid = articleid;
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

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuteurname() {
        return auteurname;
    }

    public void setAuteurname(String auteurname) {
        this.auteurname = auteurname;
    }

    public Date getDatecreation() {
        return datecreation;
    }

    public void setDatecreation(Date datecreation) {
        this.datecreation = datecreation;
    }
}

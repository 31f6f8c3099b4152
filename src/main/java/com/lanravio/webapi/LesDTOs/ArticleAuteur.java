/*
 * Carries one article row of an author's list out to JSON as plain fields with getters and setters
 * and no logic, and Jackson writes its two Date fields as dd/MM/yyyy HH:mm:ss text. ArticleValide
 * inherits every property from it.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/** Article of an author in the author's list; image82 is replaced by the thumbnail content. */
public class ArticleAuteur {

    /**
     * Boxed Long, so an unset id stays null and is written as JSON null rather than 0.
     */
    private Long id;
    private String titre;
    private String apercu;
    private String categorie;
    private String sousdomaine;
    private String status;
    private String link;
    /**
     * The setter stores the value as given; nothing here limits its size or checks its content.
     */
    private String image82;
    /**
     * Null until set; no default count of zero is applied.
     */
    private Long pageViews;
    /**
     * With no timezone attribute, the pattern is applied in the ObjectMapper's configured time
     * zone; a null date is written as null.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateCreation;
    /**
     * Uses the same pattern as dateCreation; the JSON key is datepublication, all lower case,
     * taken from the getter.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date datepublication;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage82() {
        return image82;
    }

    public void setImage82(String image82) {
        this.image82 = image82;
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
        this.dateCreation = dateCreation;
    }

    public Date getDatepublication() {
        return datepublication;
    }

    public void setDatepublication(Date datepublication) {
        this.datepublication = datepublication;
    }
}

/*
 * Flat JSON holder for one published article's view statistics: identity fields, two dates written
 * as dd/MM/yyyy HH:mm:ss, and a view count.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/** View statistics of a published article. */
public class StatistiquesArticle {

    /**
     * The keys are lienarticle and titrearticle, the same names RecommandationAuteurDTO uses.
     */
    private String lienarticle;
    private String titrearticle;
    private String categorie;
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateCreation;
    /**
     * Null when unset, and then written as null; nothing here checks that it falls after
     * dateCreation.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateDerniereVue;
    /**
     * Boxed Long, so null rather than 0 when never set.
     */
    private Long pageViews;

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

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public Date getDateDerniereVue() {
        return dateDerniereVue;
    }

    public void setDateDerniereVue(Date dateDerniereVue) {
        this.dateDerniereVue = dateDerniereVue;
    }

    public Long getPageViews() {
        return pageViews;
    }

    public void setPageViews(Long pageViews) {
        this.pageViews = pageViews;
    }
}

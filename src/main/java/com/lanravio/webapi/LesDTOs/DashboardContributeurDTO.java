/*
 * Flat JSON holder for a contributor's dashboard: three month labels with an article count for
 * each, and a count for each article state. Nothing is computed here; each value is set from
 * outside.
 */
package com.lanravio.webapi.LesDTOs;

/** Dashboard of a contributor: article counts. */
public class DashboardContributeurDTO {

    /**
     * The labels pair by position with nbArticlePremierMois, nbArticleDeuxiemeMois and
     * nbArticleTroisiemeMois; the mixed casing of the names is kept in the JSON keys.
     */
    private String premiermois;
    private String deuxiemeMois;
    private String troisiememois;
    /**
     * Primitive int counters default to 0, so a count never set is written as 0, not null; an int
     * also caps each count at 2147483647.
     */
    private int nbArticlePremierMois;
    private int nbArticleDeuxiemeMois;
    private int nbArticleTroisiemeMois;
    /**
     * The four state counts are set one by one; the class does not check that they add up to any
     * total or to the monthly counts.
     */
    private int nbArticlesBrouillon;
    private int nbArticlesRejetes;
    private int nbArticlesValides;
    /**
     * The key is nbArticlesValidationencours, with the lower-case e as declared.
     */
    private int nbArticlesValidationencours;

    public String getPremiermois() {
        return premiermois;
    }

    public void setPremiermois(String premiermois) {
        this.premiermois = premiermois;
    }

    public String getDeuxiemeMois() {
        return deuxiemeMois;
    }

    public void setDeuxiemeMois(String deuxiemeMois) {
        this.deuxiemeMois = deuxiemeMois;
    }

    public String getTroisiememois() {
        return troisiememois;
    }

    public void setTroisiememois(String troisiememois) {
        this.troisiememois = troisiememois;
    }

    public int getNbArticlePremierMois() {
        return nbArticlePremierMois;
    }

    public void setNbArticlePremierMois(int nbArticlePremierMois) {
        this.nbArticlePremierMois = nbArticlePremierMois;
    }

    public int getNbArticleDeuxiemeMois() {
        return nbArticleDeuxiemeMois;
    }

    public void setNbArticleDeuxiemeMois(int nbArticleDeuxiemeMois) {
        this.nbArticleDeuxiemeMois = nbArticleDeuxiemeMois;
    }

    public int getNbArticleTroisiemeMois() {
        return nbArticleTroisiemeMois;
    }

    public void setNbArticleTroisiemeMois(int nbArticleTroisiemeMois) {
        this.nbArticleTroisiemeMois = nbArticleTroisiemeMois;
    }

    public int getNbArticlesBrouillon() {
        return nbArticlesBrouillon;
    }

    public void setNbArticlesBrouillon(int nbArticlesBrouillon) {
        this.nbArticlesBrouillon = nbArticlesBrouillon;
    }

    public int getNbArticlesRejetes() {
        return nbArticlesRejetes;
    }

    public void setNbArticlesRejetes(int nbArticlesRejetes) {
        this.nbArticlesRejetes = nbArticlesRejetes;
    }

    public int getNbArticlesValides() {
        return nbArticlesValides;
    }

    public void setNbArticlesValides(int nbArticlesValides) {
        this.nbArticlesValides = nbArticlesValides;
    }

    public int getNbArticlesValidationencours() {
        return nbArticlesValidationencours;
    }

    public void setNbArticlesValidationencours(int nbArticlesValidationencours) {
        this.nbArticlesValidationencours = nbArticlesValidationencours;
    }
}

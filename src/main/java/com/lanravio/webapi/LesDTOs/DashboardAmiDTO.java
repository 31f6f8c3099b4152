/*
 * Flat JSON holder for a friend account's dashboard: three month labels, the points earned in each
 * of those months, a count and points for each activity, and three article title and link pairs.
 * It is a plain bean; every value is set from outside, and nothing here computes or checks it.
 */
package com.lanravio.webapi.LesDTOs;

/** Dashboard of a friend account: points of the last three months and last clicked articles. */
public class DashboardAmiDTO {

    /**
     * The month labels are strings paired by position with the three nbPoints...Mois fields.
     * Jackson keeps the mixed casing, so the keys are premiermois, deuxiemeMois and troisiememois.
     */
    private String premiermois;
    private String deuxiemeMois;
    private String troisiememois;
    /**
     * All counters are boxed Long. A counter never set stays null and is written as JSON null,
     * unlike the int counters of DashboardContributeurDTO, which default to 0.
     */
    private Long nbPointsMois;
    private Long nbPointsPremierMois;
    private Long nbPointsDeuxiemeMois;
    private Long nbPointsTroisiemeMois;
    /**
     * Each activity has a count field and a separate points field; nothing here derives one from
     * the other or checks that they agree.
     */
    private Long nbArticlesLus;
    private Long nbPointsArticlesLus;
    private Long nbRecommandations;
    private Long nbPointsRecommandations;
    private Long nbMissions;
    private Long nbPointsMissions;
    /**
     * Set on its own; the class does not add the activity or monthly point fields into it. For
     * example, if 10, 5 and 0 are set on the three activity point fields, this field does not
     * become 15 unless the caller sets 15.
     */
    private Long nbPointsCumules;
    /**
     * Three fixed slots rather than a list, so at most three articles fit, and an empty slot keeps
     * a null title and link. Pairs go together by number: titrearticle2 belongs with lienarticle2.
     */
    private String titrearticle1;
    private String lienarticle1;
    private String titrearticle2;
    private String lienarticle2;
    private String titrearticle3;
    private String lienarticle3;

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

    public Long getNbPointsMois() {
        return nbPointsMois;
    }

    public void setNbPointsMois(Long nbPointsMois) {
        this.nbPointsMois = nbPointsMois;
    }

    public Long getNbPointsPremierMois() {
        return nbPointsPremierMois;
    }

    public void setNbPointsPremierMois(Long nbPointsPremierMois) {
        this.nbPointsPremierMois = nbPointsPremierMois;
    }

    public Long getNbPointsDeuxiemeMois() {
        return nbPointsDeuxiemeMois;
    }

    public void setNbPointsDeuxiemeMois(Long nbPointsDeuxiemeMois) {
        this.nbPointsDeuxiemeMois = nbPointsDeuxiemeMois;
    }

    public Long getNbPointsTroisiemeMois() {
        return nbPointsTroisiemeMois;
    }

    public void setNbPointsTroisiemeMois(Long nbPointsTroisiemeMois) {
        this.nbPointsTroisiemeMois = nbPointsTroisiemeMois;
    }

    public Long getNbArticlesLus() {
        return nbArticlesLus;
    }

    public void setNbArticlesLus(Long nbArticlesLus) {
        this.nbArticlesLus = nbArticlesLus;
    }

    public Long getNbPointsArticlesLus() {
        return nbPointsArticlesLus;
    }

    public void setNbPointsArticlesLus(Long nbPointsArticlesLus) {
        this.nbPointsArticlesLus = nbPointsArticlesLus;
    }

    public Long getNbRecommandations() {
        return nbRecommandations;
    }

    public void setNbRecommandations(Long nbRecommandations) {
        this.nbRecommandations = nbRecommandations;
    }

    public Long getNbPointsRecommandations() {
        return nbPointsRecommandations;
    }

    public void setNbPointsRecommandations(Long nbPointsRecommandations) {
        this.nbPointsRecommandations = nbPointsRecommandations;
    }

    public Long getNbMissions() {
        return nbMissions;
    }

    public void setNbMissions(Long nbMissions) {
        this.nbMissions = nbMissions;
    }

    public Long getNbPointsMissions() {
        return nbPointsMissions;
    }

    public void setNbPointsMissions(Long nbPointsMissions) {
        this.nbPointsMissions = nbPointsMissions;
    }

    public Long getNbPointsCumules() {
        return nbPointsCumules;
    }

    public void setNbPointsCumules(Long nbPointsCumules) {
        this.nbPointsCumules = nbPointsCumules;
    }

    public String getTitrearticle1() {
        return titrearticle1;
    }

    public void setTitrearticle1(String titrearticle1) {
        this.titrearticle1 = titrearticle1;
    }

    public String getLienarticle1() {
        return lienarticle1;
    }

    public void setLienarticle1(String lienarticle1) {
        this.lienarticle1 = lienarticle1;
    }

    public String getTitrearticle2() {
        return titrearticle2;
    }

    public void setTitrearticle2(String titrearticle2) {
        this.titrearticle2 = titrearticle2;
    }

    public String getLienarticle2() {
        return lienarticle2;
    }

    public void setLienarticle2(String lienarticle2) {
        this.lienarticle2 = lienarticle2;
    }

    public String getTitrearticle3() {
        return titrearticle3;
    }

    public void setTitrearticle3(String titrearticle3) {
        this.titrearticle3 = titrearticle3;
    }

    public String getLienarticle3() {
        return lienarticle3;
    }

    public void setLienarticle3(String lienarticle3) {
        this.lienarticle3 = lienarticle3;
    }
}

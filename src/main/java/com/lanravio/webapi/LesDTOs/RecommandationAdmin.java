package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/** Recommendation row of the admin list. */
public class RecommandationAdmin {

    private Long id;
    private String titrearticle;
    private String categoriearticle;
    private String lienrecommandation;
    private String lienarticle;
    private String nomami;
    private String compte;
    private String estenvoyerpar;
    private Boolean estenvoyer;
    private Boolean estcliquer;
    private String estcliquerpar;
    private Boolean fraude;
    private Long numrecommandation;
    private Long parametre;
    private Long auteurid;
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateenvoi;
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateClick;
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateCreation;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Long getNumrecommandation() {
        return numrecommandation;
    }

    public void setNumrecommandation(Long numrecommandation) {
        this.numrecommandation = numrecommandation;
    }

    public Long getParametre() {
        return parametre;
    }

    public void setParametre(Long parametre) {
        this.parametre = parametre;
    }

    public Long getAuteurid() {
        return auteurid;
    }

    public void setAuteurid(Long auteurid) {
        this.auteurid = auteurid;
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

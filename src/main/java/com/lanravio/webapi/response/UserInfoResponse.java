/*
 * Plain carrier, filled either once by the four-argument constructor or field by field through the
 * setters.
 */
package com.lanravio.webapi.response;

import com.lanravio.webapi.entities.Auteur;

/** Answer of a login: session token, account, validity in ms and Connexion id. */
public class UserInfoResponse {

    private String token;
    /**
     * The whole Auteur entity is carried, so serializing this object writes every Auteur property
     * that Jackson can read.
     */
    private Auteur auteur;
    /**
     * Primitive, so it reads 0 when never set, while connexionId stays null.
     */
    private long expiresIn;
    private Long connexionId;

    /**
     * Lets Jackson and similar tools create an empty instance and fill it through the setters.
     */
    public UserInfoResponse() {
    }

    public UserInfoResponse(String token, Auteur auteur, long expiresIn, Long connexionId) {
        this.token = token;
        this.auteur = auteur;
        this.expiresIn = expiresIn;
        this.connexionId = connexionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Auteur getAuteur() {
        return auteur;
    }

    public void setAuteur(Auteur auteur) {
        this.auteur = auteur;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public Long getConnexionId() {
        return connexionId;
    }

    public void setConnexionId(Long connexionId) {
        this.connexionId = connexionId;
    }
}

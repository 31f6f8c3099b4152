package com.lanravio.webapi.LesDTOs;

/** Recommendation row of the admin list: the friend's row plus how it was sent and clicked, and the fraud flag. */
public class RecommandationAdmin extends RecommandationAuteurDTO {

    private String estenvoyerpar;
    private String estcliquerpar;
    private Boolean fraude;

    public String getEstenvoyerpar() {
        return estenvoyerpar;
    }

    public void setEstenvoyerpar(String estenvoyerpar) {
        this.estenvoyerpar = estenvoyerpar;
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
}

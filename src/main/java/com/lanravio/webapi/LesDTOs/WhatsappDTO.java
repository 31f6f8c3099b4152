/*
 * Holds a phone number and the text answer of the WhatsApp code registration, and is read and set
 * only through its getters and setters.
 */
package com.lanravio.webapi.LesDTOs;

/** Answer of the WhatsApp code registration. */
public class WhatsappDTO {

    private String numero;
    private String reponse;

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getReponse() {
        return reponse;
    }

    public void setReponse(String reponse) {
        this.reponse = reponse;
    }
}

/*
 * Reads the token from the JSON answer of the SMS token endpoint. Other properties are ignored,
 * and the token stays null when it is absent.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of the SMS token endpoint. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAuthToken {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Has no setters. The constructor sets both values once, and Jackson reads them through the
 * getters when the pair is serialized.
 */
package com.lanravio.webapi.dto;

/** Credentials sent to the SMS token endpoint. */
public class AuthToken {

    private String username;
    private String password;

    public AuthToken(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

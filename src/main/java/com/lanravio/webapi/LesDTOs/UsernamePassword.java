/*
 * Holds username, password and pays as plain strings with getters and setters.
 */
package com.lanravio.webapi.LesDTOs;

/** Content of an account-validation token. */
public class UsernamePassword {

    private String username;
    /**
     * Plain text with no ignore annotation, so Jackson serialization of this bean includes it.
     */
    private String password;
    private String pays;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }
}

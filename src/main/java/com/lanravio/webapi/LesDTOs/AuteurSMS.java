/*
 * Read-only holder of three strings: the constructor sets every field and there are no setters, so
 * the values cannot change after construction.
 */
package com.lanravio.webapi.LesDTOs;

/** Phone, last name and civilite of an author, for the publication SMS. */
public class AuteurSMS {

    private String username;
    private String last_name;
    private String civilite;

    public AuteurSMS(String username, String last_name, String civilite) {
        this.username = username;
        this.last_name = last_name;
        this.civilite = civilite;
    }

    public String getUsername() {
        return username;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getCivilite() {
        return civilite;
    }

    /**
     * Prints all three fields inline; a null field shows as the text null.
     */
    @Override
    public String toString() {
        return "AuteurSMS{" + "username=" + username + ", last_name=" + last_name + ", civilite=" + civilite + "}";
    }
}

/*
 * Carries an account's id, identity fields, role and control password as a mutable bean with no
 * checks.
 */
package com.lanravio.webapi.LesDTOs;

/** Account with its current control password. */
public class AuteurPwdDTO {

    /**
     * Boxed, so null when unset.
     */
    private Long id;
    private String username;
    /**
     * The JSON keys keep the underscore: first_name and last_name.
     */
    private String first_name;
    private String last_name;
    /**
     * Free text; not checked against any list of roles here.
     */
    private String role;
    /**
     * If the bean is serialized with Jackson, this value appears under passwordcontrole, because
     * there is no ignore annotation.
     */
    private String passwordcontrole;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPasswordcontrole() {
        return passwordcontrole;
    }

    public void setPasswordcontrole(String passwordcontrole) {
        this.passwordcontrole = passwordcontrole;
    }
}

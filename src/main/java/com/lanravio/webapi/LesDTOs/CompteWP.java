/*
 * Request body for updating a WordPress user; NON_NULL drops any field left null, so a caller
 * changes only the fields it sets.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonInclude;

/** User profile body sent to WordPress PUT /wp-json/wp/v2/users/{id}. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CompteWP {

    /**
     * The underscore names become the JSON keys first_name and last_name exactly as written.
     */
    private String first_name;
    private String last_name;
    /**
     * Sent on its own and not derived from first_name and last_name.
     */
    private String name;
    private String email;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

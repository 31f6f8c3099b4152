/*
 * Serves as both the request and the response for creating a WordPress user. NON_NULL leaves unset
 * fields out of the body, so a request with no id sends no id key. Unknown properties in the
 * answer are ignored.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/** WordPress user: body of POST /wp-json/wp/v2/users and its answer. */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CompteWordpress {

    /**
     * Null in an outgoing body and filled from the WordPress answer.
     */
    private Long id;
    private String username;
    private String email;
    /**
     * Left out of the JSON whenever it is null.
     */
    private String password;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

/*
 * Single-field body for a WordPress post update. NON_NULL drops a null status, which leaves an
 * empty JSON object.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

/** Status body sent to WordPress PUT /wp-json/wp/v2/posts/{id}. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ArticleWpDesactiver {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Request body for creating a WordPress post; because of NON_NULL, any field left null is dropped
 * from the JSON, so only the values that were set are sent.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonInclude;

/** Post body sent to WordPress POST /wp-json/wp/v2/posts. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ArticleWP {

    /**
     * Sent as given; no allowed values are checked here.
     */
    private String status;
    private String content;
    private String title;
    private Long author;
    /**
     * A single Long, so it is written as one number, not a list, under the key categories.
     */
    private Long categories;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getAuthor() {
        return author;
    }

    public void setAuthor(Long author) {
        this.author = author;
    }

    public Long getCategories() {
        return categories;
    }

    public void setCategories(Long categories) {
        this.categories = categories;
    }
}

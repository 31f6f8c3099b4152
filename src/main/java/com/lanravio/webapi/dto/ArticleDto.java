/*
 * Pairs an Article entity with a list of further images as strings, so that both travel together
 * in one JSON body.
 */
package com.lanravio.webapi.dto;

import com.lanravio.webapi.entities.Article;

import java.util.List;

/** Article with its other images in Base64. */
public class ArticleDto {

    private Article article;
    /**
     * Stays null until it is set, because no default list is created.
     */
    private List<String> autresimags;

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public List<String> getAutresimags() {
        return autresimags;
    }

    public void setAutresimags(List<String> autresimags) {
        this.autresimags = autresimags;
    }
}

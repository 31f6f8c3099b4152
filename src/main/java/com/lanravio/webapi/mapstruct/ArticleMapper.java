/*
 * MapStruct generates a Spring bean implementing this interface, which copies Article properties
 * into each DTO by matching names.
 */
package com.lanravio.webapi.mapstruct;

import com.lanravio.webapi.LesDTOs.ArticleAuteur;
import com.lanravio.webapi.LesDTOs.ArticleBrouillon;
import com.lanravio.webapi.LesDTOs.ArticleEnCoursDeValidation;
import com.lanravio.webapi.LesDTOs.ArticleRejete;
import com.lanravio.webapi.LesDTOs.ArticleValide;
import com.lanravio.webapi.entities.Article;

import java.util.List;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface ArticleMapper {

    ArticleAuteur ArticleToArticleAuteur(Article article);

    /**
     * The generated list method maps each element with ArticleToArticleAuteur, keeps their order,
     * and returns null for a null list.
     */
    List<ArticleAuteur> ArticlesToArticleAuteurs(List<Article> articles);

    ArticleBrouillon ArticleToArticleBrouillon(Article article);

    List<ArticleBrouillon> ArticlesToArticleBrouillons(List<Article> articles);

    /**
     * No single-article method is declared for these three DTOs, so MapStruct writes the element
     * mapping itself.
     */
    List<ArticleRejete> ArticlesToArticleRejetes(List<Article> articles);

    List<ArticleValide> ArticlesToArticleValides(List<Article> articles);

    List<ArticleEnCoursDeValidation> ArticlesToArticleEnCoursDeValidations(List<Article> articles);
}

package com.lanravio.webapi.LesDTOs;

/** Article of an author awaiting validation. Same properties as ArticleBrouillon. */
public class ArticleEnCoursDeValidation extends ArticleBrouillon {
}

package com.lanravio.webapi.LesDTOs;

/** Rejected article of an author. Same properties as ArticleBrouillon. */
public class ArticleRejete extends ArticleBrouillon {
}

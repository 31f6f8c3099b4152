package com.lanravio.webapi.LesDTOs;

/** Published article of an author. Same properties as ArticleAuteur. */
public class ArticleValide extends ArticleAuteur {
}

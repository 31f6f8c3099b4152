/*
 * Spring Data repository for published-post rows, with derived queries by article id and by
 * category, newest date first.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.ArticlePublierWordpress;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ArticlePublierWordpressRepository extends JpaRepository<ArticlePublierWordpress, Long> {

	Boolean existsByIdarticle(Long idarticle);

	/**
	 * Newest post of the category; null when there is none.
	 */
	ArticlePublierWordpress findFirstByCategorieOrderByDateDesc(String categorie);

	/**
	 * Sorted newest first across all listed categories together, not grouped by category.
	 */
	List<ArticlePublierWordpress> findByCategorieInOrderByDateDesc(List<String> categories);
}

/*
 * Spring Data repository for Article. Each method name becomes a query on status, author or the
 * deactivate and reactivate flags, and several sort by creation date, newest first.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Article;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ArticleRepository extends JpaRepository<Article, Long> {

	/**
	 * Status must be in the list and both flags must equal the given values; a null Boolean
	 * argument is turned into IS NULL.
	 */
	List<Article> findByStatusInAndAdesactiverAndAreactiver(List<String> status, Boolean adesactiver, Boolean areactiver);

	List<Article> findByStatusAndWordpressIDIsNull(String status);

	List<Article> findByAuteurIDOrderByDateCreationDesc(Long auteurID);

	List<Article> findByAuteurIDAndStatusOrderByDateCreationDesc(Long auteurID, String status);

	List<Article> findByAuteurID(Long auteurID);

	List<Article> findByStatusInOrderByDateCreationDesc(List<String> status);

	List<Article> findByStatusAndAdesactiver(String status, Boolean adesactiver);

	List<Article> findByStatusAndAreactiver(String status, Boolean areactiver);

	List<Article> findByStatusOrderByDateCreationDesc(String status);

	@Query("SELECT a.id FROM Article a WHERE a.auteurID = :auteurID")
	List<Long> findIdByAuteurID(Long auteurID);
}

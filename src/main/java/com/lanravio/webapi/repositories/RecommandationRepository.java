/*
 * Spring Data JPA repository for Recommandation rows. It offers paged listings per author,
 * optionally filtered by article title or clicked flag, plus lookups by parameter, link, category
 * and sending state, and a bulk delete by author. Paged variants without OrderBy in their names
 * take their sort from the Pageable.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Recommandation;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RecommandationRepository extends JpaRepository<Recommandation, Long> {

	List<Recommandation> findByAlertefraudeenvoyerAndEstcliquerAndFraude(Boolean alertefraudeenvoyer, Boolean estcliquer, Boolean fraude);

	Page<Recommandation> findAllByOrderByDateCreationDesc(Pageable pageable);

	/**
	 * Ascending on estcliquer puts unclicked (false) recommendations before clicked ones, newest
	 * first within each group, and the title test is a case-insensitive substring match.
	 */
	Page<Recommandation> findByAuteuridAndTitrearticleContainingIgnoreCaseOrderByEstcliquerAscDateCreationDesc(Long auteurid, String titrearticle, Pageable pageable);

	Page<Recommandation> findByAuteuridAndTitrearticleContainingIgnoreCase(Long auteurid, String titrearticle, Pageable pageable);

	Page<Recommandation> findByAuteuridAndEstcliquerOrderByEstcliquerAscDateCreationDesc(Long auteurid, Boolean estcliquer, Pageable pageable);

	Page<Recommandation> findByAuteuridAndEstcliquer(Long auteurid, Boolean estcliquer, Pageable pageable);

	Page<Recommandation> findAllByAuteuridOrderByEstcliquerAscDateCreationDesc(Long auteurid, Pageable pageable);

	Page<Recommandation> findAllByAuteurid(Long auteurid, Pageable pageable);

	List<Recommandation> findByAuteuridOrderByEstcliquerAscDateCreationDesc(Long auteurid);

	/**
	 * Single result: null when no row matches, IncorrectResultSizeDataAccessException when several
	 * do.
	 */
	Recommandation findByParametreAndEstcliquer(Long parametre, Boolean estcliquer);

	Recommandation findByParametre(Long parametre);

	Recommandation findFirstByOrderByIdDesc();

	Recommandation findFirstByCategoriearticleAndAuteuridAndEstenvoyerOrderByDateenvoiDesc(String categoriearticle, Long auteurid, Boolean estenvoyer);

	List<Recommandation> findByCategoriearticleAndEstenvoyer(String categoriearticle, Boolean estenvoyer);

	Recommandation findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(String lienarticle, Long auteurid);

	Boolean existsByLienarticleAndAuteurid(String lienarticle, Long auteurid);

	List<Recommandation> findByEstenvoyerAndNumrecommandation(Boolean estenvoyer, Long numrecommandation);

	List<Recommandation> findByEstcliquer(Boolean estcliquer);

	List<Recommandation> findByEstcliquerAndAuteurid(Boolean estcliquer, Long auteurid);

	List<Recommandation> findByEstenvoyerAndEstcliquer(Boolean estenvoyer, Boolean estcliquer);

	List<Recommandation> findByCategoriearticleAndDateCreationGreaterThan(String categoriearticle, Date dateavant);

	/**
	 * Returns at most three rows, the most recent click first.
	 */
	List<Recommandation> findTop3ByAuteuridAndEstcliquerOrderByDateClickDesc(Long auteurid, Boolean estcliquer);

	/**
	 * BETWEEN includes both bounds, and an author id appears once per matching recommendation, so
	 * ids can repeat.
	 */
	@Query("SELECT e.auteurid FROM Recommandation e WHERE e.dateCreation BETWEEN :startDate AND :endDate")
	List<Long> findAmisIdsByDateBetween(Date startDate, Date endDate);

	/**
	 * A derived delete loads the matching rows and removes them one by one, so it needs a
	 * surrounding transaction.
	 */
	void deleteByAuteurid(Long auteurid);
	
}

/*
 * Spring Data repository for ClicRecommandation rows that checks whether a link was already
 * recorded and lists the clicks with a given processed flag, oldest click first.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.ClicRecommandation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ClicRecommandationRepository extends JpaRepository<ClicRecommandation, Long> {
	
	Boolean existsByLienrecommandation(String lienrecommandation);

	List<ClicRecommandation> findByEsttraiterOrderByDateClickAsc(Boolean esttraiter);
}

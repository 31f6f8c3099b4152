/*
 * Spring Data repository for the deletion queue, queried by account id and by the deletion flag.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.CompteASupprimer;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CompteASupprimerRepository extends JpaRepository<CompteASupprimer, Long> {

	Boolean existsByCompteID(Long compteID);

	/**
	 * Returns null when no row matches and throws when several do.
	 */
	CompteASupprimer findByCompteID(Long compteID);

	List<CompteASupprimer> findByAsupprimer(Boolean asupprimer);
}

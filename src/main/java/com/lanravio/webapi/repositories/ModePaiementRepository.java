/*
 * Spring Data repository for ModePaiement rows.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.ModePaiement;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ModePaiementRepository extends JpaRepository<ModePaiement, Long> {

	/**
	 * Derived delete: it loads each matching row, removes it, and needs a running transaction.
	 */
	void deleteByAuteurID(Long auteurID);
}

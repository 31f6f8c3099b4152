/*
 * Spring Data repository for Paiement rows.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Paiement;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PaiementRepository extends JpaRepository<Paiement, Long> {

	/**
	 * Derived delete: it loads each matching row, removes it, and needs a running transaction.
	 */
	void deleteByAuteurID(Long auteurID);
}

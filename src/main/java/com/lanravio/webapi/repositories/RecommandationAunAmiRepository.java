/*
 * Spring Data repository for RecommandationAunAmi rows.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.RecommandationAunAmi;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RecommandationAunAmiRepository extends JpaRepository<RecommandationAunAmi, Long> {

	/**
	 * Derived delete: it loads each matching row, removes it, and needs a running transaction.
	 */
	void deleteByAmiID(Long amiID);
}

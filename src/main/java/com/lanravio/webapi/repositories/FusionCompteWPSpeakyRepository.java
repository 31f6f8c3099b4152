package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.FusionCompteWPSpeaky;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FusionCompteWPSpeakyRepository extends JpaRepository<FusionCompteWPSpeaky, Long> {

	/**
	 * Containing becomes LIKE %value%, so "ab" also matches "xaby". An empty argument matches
	 * every row.
	 */
	Boolean existsByUsernameContaining(String usernameauteur);
}

/*
 * Spring Data repository for FusionCompteWPSpeaky records that adds only a check for whether a row
 * with the given username exists.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.FusionCompteWPSpeaky;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FusionCompteWPSpeakyRepository extends JpaRepository<FusionCompteWPSpeaky, Long> {

	Boolean existsByUsername(String username);
}

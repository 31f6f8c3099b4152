/*
 * Spring Data repository for monthly friend points.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.PointsAmi;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PointsAmiRepository extends JpaRepository<PointsAmi, Long> {

	/**
	 * Returns null when none matches, and throws if several rows share the same month and friend.
	 */
	PointsAmi findByMoisAndAmiId(String mois, Long amiId);

	void deleteByAmiId(Long amiId);
}

package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.PointsContributeur;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PointsContributeurRepository extends JpaRepository<PointsContributeur, Long> {

	void deleteByContributeurid(Long contributeurid);

	/**
	 * True when points were already given for this article link.
	 */
	Boolean existsByLien(String lien);
}

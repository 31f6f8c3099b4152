package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Connexion;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConnexionRepository extends JpaRepository<Connexion, Long> {

	List<Connexion> findByOrderByDateConnexionDesc();

	/**
	 * dateConnexion is a DATE column, so this finds the user's row of that day; null when none.
	 */
	Connexion findFirstByUsernameAndDateConnexion(String username, Date dateConnexion);

	void deleteByUsername(String username);
}

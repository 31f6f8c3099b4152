/*
 * Spring Data JPA repository for Auteur accounts. Derived finders look accounts up by username
 * combined with the blocking flag, country or role, and by the replication, deletion and
 * WordPress-update flags. JPQL queries test whether a value is a member of the centresdinterets
 * collection and return either whole accounts or only their ids. Single-result finders return null
 * when nothing matches.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Auteur;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AuteurRepository extends JpaRepository<Auteur, Long>{
	
	/**
	 * Expects at most one match, and Spring Data throws IncorrectResultSizeDataAccessException if
	 * the username occurs on several rows.
	 */
	Auteur findByUsername(String username);

	List<Auteur> findByIdIn(List<Long> ids);

	/**
	 * Accounts with the given arepliquer and role, present on the SN site and missing on at least
	 * one of the 15 other sites.
	 */
	@Query("SELECT a FROM Auteur a WHERE a.arepliquer = :arepliquer AND a.role = :role AND a.wordpressID IS NOT NULL"
			+ " AND (a.bjWordpressID IS NULL OR a.bfWordpressID IS NULL OR a.ciWordpressID IS NULL OR a.gnWordpressID IS NULL"
			+ " OR a.mlWordpressID IS NULL OR a.neWordpressID IS NULL OR a.tgWordpressID IS NULL OR a.cdWordpressID IS NULL"
			+ " OR a.cmWordpressID IS NULL OR a.gaWordpressID IS NULL OR a.mrWordpressID IS NULL OR a.cgWordpressID IS NULL"
			+ " OR a.mgWordpressID IS NULL OR a.frWordpressID IS NULL OR a.caWordpressID IS NULL)")
	List<Auteur> findByArepliquerAndRoleAndWordpressIDIsNotNullAndBjWordpressIDIsNullOrBfWordpressIDIsNullOrCiWordpressIDIsNullOrGnWordpressIDIsNullOrMlWordpressIDIsNullOrNeWordpressIDIsNullOrTgWordpressIDIsNullOrCdWordpressIDIsNullOrCmWordpressIDIsNullOrGaWordpressIDIsNullOrMrWordpressIDIsNullOrCgWordpressIDIsNullOrMgWordpressIDIsNullOrFrWordpressIDIsNullOrCaWordpressIDIsNull(Boolean arepliquer, String role);

	List<Auteur> findByAsupprimer(Boolean asupprimer);

	/**
	 * findFirst takes the first matching row with no ORDER BY, so with several matches the row
	 * returned depends on the database.
	 */
	Auteur findFirstByNumwhatsapp(String numwhatsapp);

	Auteur findFirstByFonction(String fonction);

	Auteur findByUsernameAndBloquerAndPays(String username, Boolean bloquer, String pays);

	Auteur findByUsernameAndBloquerAndRole(String username, Boolean bloquer, String role);

	Auteur findByUsernameAndBloquer(String username, Boolean bloquer);

	List<Auteur> findByAmodifierWP(Boolean amodifierWP);

	Boolean existsByUsernameAndPays(String username, String pays);

	Boolean existsByUsername(String username);

	Boolean existsByUsernameAndBloquerAndPays(String username, Boolean bloquer, String pays);

	Boolean existsByUsernameAndBloquer(String username, Boolean bloquer);

	Boolean existsBySlug(String slug);

	/**
	 * Each Object[] holds username, last_name and civilite in that order, and the list is empty
	 * when the id is unknown.
	 */
	@Query(value = "SELECT a.username, a.last_name, a.civilite FROM Auteur a WHERE a.id = :id")
	List<Object[]> findcolonnessmsById(Long id);

	/**
	 * Returns the account's wordpressID, not its own id, or null when no row matches.
	 */
	@Query(value = "SELECT a.wordpressID FROM Auteur a WHERE a.id = :id")
	Long getAuthorByAuteurID(Long id);

	List<Auteur> findByOrderByDateCreationDesc();

	List<Auteur> findByArepliquer(Boolean arepliquer);

	/**
	 * Compares centresdinterets as a whole with one string, unlike the MEMBER OF queries below,
	 * which test a single element of the collection.
	 */
	List<Auteur> findByCentresdinterets(String centresdinterets);

	/**
	 * NOT MEMBER OF is also true for accounts with an empty centresdinterets, which the IS NOT
	 * EMPTY variant further down excludes.
	 */
	@Query("SELECT e FROM Auteur e WHERE :element NOT MEMBER OF e.centresdinterets")
    List<Auteur> findBycentresdinteretsNotContainingElement(String element);

	@Query("SELECT e FROM Auteur e WHERE :element MEMBER OF e.centresdinterets")
	List<Auteur> findBycentresdinteretsContainingElement(String element);

	@Query("SELECT e.id FROM Auteur e WHERE :element MEMBER OF e.centresdinterets")
	List<Long> findIdAmisBycentresdinteretsContainingElement(String element);

	@Query("SELECT e FROM Auteur e WHERE :value1 NOT MEMBER OF e.centresdinterets AND :value2 NOT MEMBER OF e.centresdinterets")
    List<Auteur> findBycentresdinteretsNotContainingValues(String value1, String value2);

	@Query("SELECT e FROM Auteur e WHERE :value1 NOT MEMBER OF e.centresdinterets AND :value2 MEMBER OF e.centresdinterets")
	List<Auteur> findBycentresdinteretsNotContainingValue1AndContainingValue2(String value1, String value2);
	
	@Query("SELECT e FROM Auteur e WHERE e.centresdinterets IS NOT EMPTY AND :element NOT MEMBER OF e.centresdinterets")
    List<Auteur> findBycentresdinteretsIsNotNullAndNotContainingElement(String element);

	/**
	 * Despite IsNotNull in the name, the test is IS NOT EMPTY, so accounts with an empty
	 * collection are left out.
	 */
	@Query("SELECT e FROM Auteur e WHERE e.centresdinterets IS NOT EMPTY")
    List<Auteur> findBycentresdinteretsIsNotNull();

	@Query("SELECT e.id FROM Auteur e WHERE e.centresdinterets IS NOT EMPTY")
	List<Long> findIdsAmisBycentresdinteretsIsNotNull();

	@Query("SELECT e FROM Auteur e WHERE e.role = 'ami' AND e.centresdinterets IS NOT EMPTY")
    List<Auteur> findAmisWithCentreInterets();

	/**
	 * Strictly after datededebut, so an account created exactly at that instant is not returned.
	 */
	@Query("SELECT a FROM Auteur a WHERE a.role = 'ami' AND a.centresdinterets IS NOT EMPTY AND a.dateCreation > :datededebut")
	List<Auteur> findAmiSms(Date datededebut);

	List<Auteur> findByPasswordcontroleIsNull();

	/**
	 * Excludes the given role, and accounts whose role is null are left out too, because an SQL
	 * comparison with null is never true.
	 */
	List<Auteur> findByRoleNot(String role);
	
}

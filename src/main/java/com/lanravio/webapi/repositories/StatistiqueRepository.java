/*
 * Spring Data repository giving the standard CRUD operations for Statistique, keyed by Long.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Statistique;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StatistiqueRepository extends JpaRepository<Statistique, Long> {
}

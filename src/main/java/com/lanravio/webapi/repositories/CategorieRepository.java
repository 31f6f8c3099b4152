/*
 * Spring Data repository with the standard CRUD and paging operations for Categorie, keyed by
 * Long.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Categorie;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CategorieRepository extends JpaRepository<Categorie, Long> {
}

/*
 * Spring Data repository with the standard CRUD and paging operations for Bugs, keyed by Long.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Bugs;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface BugsRepository extends JpaRepository<Bugs, Long> {
}

package com.lanravio.webapi.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * WordPress category; the id is the WordPress id (assigned, not generated).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
public class Categorie {

	@Id
	private Long id;

	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * JPA entity holding only a generated id and a friend id.
 */
package com.lanravio.webapi.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class RecommandationAunAmi {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Plain Long, not a relation; RecommandationAunAmiRepository.deleteByAmiID removes every row
	 * with it.
	 */
	private Long amiID;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAmiID() {
		return amiID;
	}

	public void setAmiID(Long amiID) {
		this.amiID = amiID;
	}
}

/*
 * Persists one published post as a flat JPA row. The row holds the local article id, the WordPress
 * link, title and image id, a publication time, a category text and two image references.
 */
package com.lanravio.webapi.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Local copy of a post published on the SN WordPress.
 */
@Entity
public class ArticlePublierWordpress {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A plain id of the local article, not a JPA association, so loading this row never loads the
	 * article.
	 */
	private Long idarticle;
	private String link;
	private String title;
	/**
	 * Holds the numeric image id as a nullable Long, separate from the two image strings.
	 */
	private Long imageid;

	@Column(name = "date_publication")
	@Temporal(TemporalType.TIMESTAMP)
	private Date date;

	private String categorie;
	/**
	 * imageUrl and imagelocal are two independent strings, and neither is derived from the other
	 * here.
	 */
	private String imageUrl;
	private String imagelocal;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdarticle() {
		return idarticle;
	}

	public void setIdarticle(Long idarticle) {
		this.idarticle = idarticle;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getImageid() {
		return imageid;
	}

	public void setImageid(Long imageid) {
		this.imageid = imageid;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getCategorie() {
		return categorie;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImagelocal() {
		return imagelocal;
	}

	public void setImagelocal(String imagelocal) {
		this.imagelocal = imagelocal;
	}
}

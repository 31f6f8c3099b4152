/*
 * Maps a WordPress post read from JSON and skips every property it does not declare. It keeps the
 * id, the date text, the status, the link, the rendered title, the featured media id and the
 * category ids. Equality and hashing cover every kept field, and the category array is compared by
 * content. Two separately read copies of the same post are therefore equal and can share a set or
 * map slot.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;
import java.util.Objects;

/** WordPress post; date is the site's yyyy-MM-dd'T'HH:mm:ss text. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleWordpress {

    private Long id;
    private String date;
    private String status;
    private String link;
    private Title title;
    /**
     * The underscore is kept in the name so that the getter getFeatured_media binds to the JSON
     * key featured_media.
     */
    private Long featured_media;
    /**
     * Holds the category ids as an array of boxed Longs, which may be null when the key is absent.
     */
    private Long[] categories;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Long getFeatured_media() {
        return featured_media;
    }

    public void setFeatured_media(Long featured_media) {
        this.featured_media = featured_media;
    }

    public Long[] getCategories() {
        return categories;
    }

    public void setCategories(Long[] categories) {
        this.categories = categories;
    }

    /**
     * Arrays.equals compares the category arrays element by element. Plain equals on arrays would
     * test identity and make two equal posts unequal. The title is compared through Title.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArticleWordpress that = (ArticleWordpress) o;
        return Objects.equals(id, that.id)
                && Objects.equals(date, that.date)
                && Objects.equals(status, that.status)
                && Objects.equals(link, that.link)
                && Objects.equals(title, that.title)
                && Objects.equals(featured_media, that.featured_media)
                && Arrays.equals(categories, that.categories);
    }

    @Override
    public int hashCode() {
        // Adds Arrays.hashCode of the categories to the field hash, so objects that are equal
        // under equals get the same hash. For example, two distinct arrays {3, 7} give the same
        // Arrays.hashCode.
        return 31 * Objects.hash(id, date, status, link, title, featured_media) + Arrays.hashCode(categories);
    }

    /**
     * Nested title object, of which only the rendered text is kept; any other key inside it is
     * ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Title {

        private String rendered;

        public String getRendered() {
            return rendered;
        }

        public void setRendered(String rendered) {
            this.rendered = rendered;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Title that = (Title) o;
            // Two titles are equal when their rendered texts are equal, and two null texts also
            // count as equal.
            return Objects.equals(rendered, that.rendered);
        }

        @Override
        public int hashCode() {
            return Objects.hash(rendered);
        }
    }
}

/*
 * Maps one media item read from JSON to its id and the nested guid object, whose rendered text is
 * exposed through Guid.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Item of WordPress GET /wp-json/wp/v2/media?_fields=id,guid. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaWP {

    private Long id;
    private Guid guid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Guid getGuid() {
        return guid;
    }

    public void setGuid(Guid guid) {
        this.guid = guid;
    }

    /**
     * Matches the nested shape guid: {rendered: ...}; unknown keys inside guid are skipped too, so
     * extra entries do not fail the read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Guid {

        private String rendered;

        public String getRendered() {
            return rendered;
        }

        public void setRendered(String rendered) {
            this.rendered = rendered;
        }
    }
}

/*
 * Maps one country entry read from JSON, keeping only name and country_code.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Entry of countries.json. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountryDTO {

    /**
     * Because of ignoreUnknown, any other keys in an entry are skipped instead of failing the
     * read.
     */
    private String name;
    private String country_code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}

/*
 * Pairs one page of a friend's recommendation rows with a total page count and one date written as
 * dd/MM/yyyy HH:mm:ss.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.List;

/** One page of a friend's recommendations. */
public class RecommandationAmiDTO {

    private List<RecommandationAuteurDTO> recommandations;
    /**
     * One value for the whole page, not one per row; null when unset, and then written as JSON
     * null.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateavantprochainclic;
    /**
     * Defaults to 0 when never set.
     */
    private int totalPages;

    public List<RecommandationAuteurDTO> getRecommandations() {
        return recommandations;
    }

    public void setRecommandations(List<RecommandationAuteurDTO> recommandations) {
        this.recommandations = recommandations;
    }

    public Date getDateavantprochainclic() {
        return dateavantprochainclic;
    }

    public void setDateavantprochainclic(Date dateavantprochainclic) {
        this.dateavantprochainclic = dateavantprochainclic;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}

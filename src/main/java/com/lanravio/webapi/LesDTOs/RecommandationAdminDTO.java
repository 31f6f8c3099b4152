/*
 * Pairs one page of admin recommendation rows with the total page count.
 */
package com.lanravio.webapi.LesDTOs;

import java.util.List;

/** One page of the admin recommendation list. */
public class RecommandationAdminDTO {

    private List<RecommandationAdmin> recommandations;
    /**
     * Primitive int, so it reads 0 when never set, while the list stays null until set.
     */
    private int totalPages;

    public List<RecommandationAdmin> getRecommandations() {
        return recommandations;
    }

    public void setRecommandations(List<RecommandationAdmin> recommandations) {
        this.recommandations = recommandations;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}

/*
 * Carries a click report as three strings and defines value equality over all three, so equal
 * reports match as keys in hash-based collections.
 */
package com.lanravio.webapi.LesDTOs;

import java.util.Objects;

/** Click report sent by a client; dateClick is dd/MM/yyyy HH:mm:ss. */
public class RecommandationDTO {

    private String lienrecommandation;
    private String parametre;
    private String dateClick;

    public String getLienrecommandation() {
        return lienrecommandation;
    }

    public void setLienrecommandation(String lienrecommandation) {
        this.lienrecommandation = lienrecommandation;
    }

    public String getParametre() {
        return parametre;
    }

    public void setParametre(String parametre) {
        this.parametre = parametre;
    }

    public String getDateClick() {
        return dateClick;
    }

    public void setDateClick(String dateClick) {
        this.dateClick = dateClick;
    }

    /**
     * Comparing with getClass means an instance never equals a subclass instance, and
     * Objects.equals treats two nulls as equal. Values are compared as text, so a parametre of 7
     * and one of 07 differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecommandationDTO that = (RecommandationDTO) o;
        return Objects.equals(lienrecommandation, that.lienrecommandation) && Objects.equals(parametre, that.parametre) && Objects.equals(dateClick, that.dateClick);
    }

    /**
     * Built from the same three fields as equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(lienrecommandation, parametre, dateClick);
    }
}

/*
 * Maps each of sixteen two-letter country codes to the base URL of its site. The same codes name
 * the status fields of CompteASupprimer.
 */
package com.lanravio.webapi.enumeration;

/** WordPress site of each country: scheme and host, without trailing slash. */
public enum SubdomainsPaysEnum {

    /**
     * SN is the only constant whose site is on a different host from the rest.
     */
    SN("https://sn.newsportal.example"),
    CA("https://ca.portail-b.example"),
    BF("https://bf.portail-b.example"),
    BJ("https://bj.portail-b.example"),
    CD("https://cd.portail-b.example"),
    CG("https://cg.portail-b.example"),
    CI("https://ci.portail-b.example"),
    CM("https://cm.portail-b.example"),
    FR("https://fr.portail-b.example"),
    GA("https://ga.portail-b.example"),
    GN("https://gn.portail-b.example"),
    MG("https://mg.portail-b.example"),
    ML("https://ml.portail-b.example"),
    MR("https://mr.portail-b.example"),
    NE("https://ne.portail-b.example"),
    TG("https://tg.portail-b.example");

    /**
     * The value has no trailing slash, so any path appended to it must start with a slash.
     */
    private final String subdomain;

    SubdomainsPaysEnum(String subdomain) {
        this.subdomain = subdomain;
    }

    public String getSubdomain() {
        return subdomain;
    }
}

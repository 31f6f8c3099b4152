package com.lanravio.webapi.dto;

/** Status and creation date (dd/MM/yyyy HH:mm:ss) of one article. */
public class DashbordStats {

    private String status;
    private String date;

    public DashbordStats(String status, String date) {
        this.status = status;
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }
}

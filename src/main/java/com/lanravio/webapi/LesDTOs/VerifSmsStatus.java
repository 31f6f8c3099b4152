/*
 * Holds one element of the SMS status answer, which Jackson fills through the setters. Unknown
 * JSON properties are ignored, so extra keys in the answer do not make deserialization fail.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Element of the answer of SMS POST /apiv2/sms/?id=. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifSmsStatus {

    private Long id;
    private String number;
    private String status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Prints all three fields, and a null field appears as the text null.
        return "VerifSmsStatus{" + "id=" + id + ", number=" + number + ", status=" + status + "}";
    }
}

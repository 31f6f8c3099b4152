/*
 * Keeps only the message text of the SMS send answer. Any other JSON property is ignored, and a
 * missing message stays null.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of SMS POST /apiv2/sms/. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SensSMS {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

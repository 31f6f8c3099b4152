/*
 * Maps the JSON answer of an SMS send request to an id, a status and a message, and skips any
 * other keys.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of SMS POST /apiv2/sms/. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationSmsStatus {

    /**
     * Boxed, so null when the answer has no id.
     */
    private Long id;
    private String status;
    private String message;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Prints all three fields on one line; a missing field shows as null.
     */
    @Override
    public String toString() {
        return "NotificationSmsStatus{" + "id=" + id + ", status=" + status + ", message=" + message + "}";
    }
}

/*
 * Holds the numeric code and the message of the verification answer, and ignores unknown JSON
 * properties.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Answer of SMS POST /apiv2/verify_code/. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifCode {

    /**
     * This is a primitive int, so it reads 0, not null, when the JSON has no code.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Prints the code and the message. A null message shows as the text null.
        return "VerifCode{" + "code=" + code + ", message=" + message + "}";
    }
}

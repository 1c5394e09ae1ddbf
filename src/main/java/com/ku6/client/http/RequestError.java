/*
 * Serializable error body holding a message, an alternate error string and per-field errors.
 * getMessage prefers message and falls back to error when message is null.
 */
package com.ku6.client.http;

import java.io.Serializable;
import java.util.List;

/**
 * RequestError
 */
public class RequestError implements Serializable {

    private static final long serialVersionUID = -7842670602124573940L;

    private String message;

    private String error;

    private List<FieldError> errors;

    /**
     * Get error message
     *
     * @return message
     */
    public String getMessage() {
        return message != null ? message : error;
    }

    /**
     * Get errors
     *
     * @return errors
     */
    public List<FieldError> getErrors() {
        return errors;
    }
}

// Stand-in for the cross-promotion library's install-count answer.
package com.dwi.lib.models;

/** The answer to an install-count post: status and message. */
public class AppCount {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

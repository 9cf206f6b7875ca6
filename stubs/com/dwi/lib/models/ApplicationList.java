// Stand-in for the cross-promotion library's app-list answer.
package com.dwi.lib.models;

import java.util.List;

/** The answer to an app-list request: status, message and the apps. */
public class ApplicationList {
    private String status;
    private String message;
    private List<AppData> result;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<AppData> getResult() {
        return result;
    }
}

// Stand-in for MultiThreadDownload (no registry serves it): the download exception.
package com.aspsine.multithreaddownload;

/** Why a download failed: the HTTP status (or -1 for an I/O error) and a message. */
public class DownloadException extends Exception {
    private final int code;

    public DownloadException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** The error code. */
    public int getErrorCode() {
        return code;
    }

    /** The error message. */
    public String getErrorMessage() {
        return getMessage();
    }
}

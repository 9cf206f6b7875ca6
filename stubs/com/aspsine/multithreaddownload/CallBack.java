// Stand-in for MultiThreadDownload (no registry serves it): the download callback.
package com.aspsine.multithreaddownload;

/** Download events, each delivered on the main thread by {@link DownloadManager}. */
public interface CallBack {
    /** Cancelled by {@link DownloadManager#cancelAll()}; the partial file is deleted. */
    void onDownloadCanceled();

    /** Paused (not sent by this stand-in, which has no resume). */
    void onDownloadPaused();

    /** Started: the request was queued. */
    void onStarted();

    /** Connecting to the URL. */
    void onConnecting();

    /** Failed; no further events follow. */
    void onFailed(DownloadException error);

    /** Connected: the length in bytes (-1 when unknown) and whether ranges are supported. */
    void onConnected(long total, boolean isRangeSupport);

    /** Progress: bytes written so far, the length and the percent done. */
    void onProgress(long finished, long total, int progress);

    /** Completed: the file is in place. */
    void onCompleted();
}

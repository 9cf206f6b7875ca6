// Stand-in for MultiThreadDownload (no registry serves it): the request, where to fetch and write.
package com.aspsine.multithreaddownload;

import java.io.File;

/** A download request: the URL, and the folder and file name to write it to. */
public class DownloadRequest {
    final String name;
    final String url;
    final File folder;

    private DownloadRequest(String name, String url, File folder) {
        this.name = name;
        this.url = url;
        this.folder = folder;
    }

    /** Builds a request. */
    public static class Builder {
        private String name;
        private String url;
        private File folder;

        /** The file name inside the folder. */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /** The URL to fetch. */
        public Builder setUri(String url) {
            this.url = url;
            return this;
        }

        /** The folder to write into. */
        public Builder setFolder(File folder) {
            this.folder = folder;
            return this;
        }

        /** Builds the request. */
        public DownloadRequest build() {
            return new DownloadRequest(name, url, folder);
        }
    }
}

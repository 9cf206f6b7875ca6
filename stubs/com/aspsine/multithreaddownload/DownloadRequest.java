// Stand-in for the download library's request: where to fetch from and where to write.
package W5;

import java.io.File;

/** A download request: the URL, and the folder and file name to write it to. */
public class f_2 {
    final String name;
    final String url;
    final File folder;

    private f_2(String name, String url, File folder) {
        this.name = name;
        this.url = url;
        this.folder = folder;
    }

    /** Builds a request. */
    public static class b_2 {
        private String name;
        private String url;
        private File folder;

        /** The file name inside the folder. */
        public b_2 c(String name) {
            this.name = name;
            return this;
        }

        /** The URL to fetch. */
        public b_2 d(String url) {
            this.url = url;
            return this;
        }

        /** The folder to write into. */
        public b_2 b(File folder) {
            this.folder = folder;
            return this;
        }

        /** Builds the request. */
        public f_2 a() {
            return new f_2(name, url, folder);
        }
    }
}

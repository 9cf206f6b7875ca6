// Stand-in for the media picker library's picked item.
package media;

import java.io.Serializable;

/** One picked image: its file path. */
public class MediaItem implements Serializable {
    private final String path;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

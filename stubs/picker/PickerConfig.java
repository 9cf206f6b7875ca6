// Stand-in for the media picker library's configuration.
package picker;

/** The picker's mode: it has one, images. */
public final class PickerConfig {
    public static final int MODE_IMAGE = 100;

    private PickerConfig() {
    }

    public static int getDefaultMode() {
        return MODE_IMAGE;
    }
}

// Stand-in for the media picker library's request-code source.
package picker;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out a fresh request code for each picker caller. */
public final class RequestCodes {
    private static final AtomicInteger NEXT = new AtomicInteger(PickerConfig.MODE_IMAGE + 1);

    private RequestCodes() {
    }

    public static int next() {
        return NEXT.getAndIncrement();
    }
}

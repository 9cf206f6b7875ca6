// Stand-in for the push-permission SDK's callback type.
package consent;

import java.util.function.Consumer;

/** Receives the result of a request. */
public interface ConsentCallbacks {
    void onResult(ConsentResult result);

    static ConsentCallbacks of(Consumer<ConsentResult> consumer) {
        return consumer::accept;
    }
}

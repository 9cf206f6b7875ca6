// Stand-in for the push-permission SDK's result of a request.
package consent;

/** Whether a request went through, and its value (for a permission request, a Boolean: granted). */
public class ConsentResult {
    private final boolean success;
    private final Object value;

    public ConsentResult(boolean success, Object value) {
        this.success = success;
        this.value = value;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getValue() {
        return value;
    }
}

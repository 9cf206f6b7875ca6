// Stand-in for the push-permission SDK's configuration object.
package sdk;

/** Network settings of the SDK: keeps what is set. */
public class SdkConfig {
    private int timeoutSeconds;
    private int maxRetries;

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getMaxRetries() {
        return maxRetries;
    }
}

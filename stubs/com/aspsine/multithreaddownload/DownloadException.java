// Stand-in for the download library's download exception.
package W5;

/** Why a download failed: the HTTP status (or -1 for an I/O error) and a message. */
public class c_2 extends Exception {
    private final int code;

    public c_2(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** The error code. */
    public int a() {
        return code;
    }

    /** The error message. */
    public String b() {
        return getMessage();
    }
}

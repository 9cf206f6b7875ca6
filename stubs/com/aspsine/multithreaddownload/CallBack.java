// Stand-in for the download library's callback interface (the library's names are unreadable, kept as called).
package W5;

/** Download events, each delivered on the main thread by {@link e_2}. */
public interface a_2 {
    /** Cancelled by {@link e_2#h()}; the partial file is deleted. */
    void a();

    /** Paused (not sent by this stand-in, which has no resume). */
    void b();

    /** Started: the request was queued. */
    void d();

    /** Connecting to the URL. */
    void e();

    /** Failed; no further events follow. */
    void f(c_2 error);

    /** Connected: the length in bytes (-1 when unknown) and whether ranges are supported. */
    void g(long total, boolean isRangeSupport);

    /** Progress: bytes written so far, the length and the percent done. */
    void h(long finished, long total, int progress);

    /** Completed: the file is in place. */
    void i();
}

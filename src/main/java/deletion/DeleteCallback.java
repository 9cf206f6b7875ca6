package deletion;

/**
 * Told when a delete that went through DeleteRequestHelper has been carried out.
 */
public interface DeleteCallback {
    void onDeleted();
}

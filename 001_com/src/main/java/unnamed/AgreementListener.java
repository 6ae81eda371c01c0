package unnamed;

public interface AgreementListener {
    /**
     * Informs the listener that the user agreement was accepted.
     */
    void onAgreed();
}

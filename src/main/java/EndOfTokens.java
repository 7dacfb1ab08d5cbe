/**
 * Unchecked error, with a fixed message, for when no tokens remain.
 */
class EndOfTokens extends RuntimeException {
    public EndOfTokens() {
        super("Konec tokenu");
    }
}

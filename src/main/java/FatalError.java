/**
 * Unchecked exception whose message prefixes the given text with a fixed label.
 */
class FatalError extends RuntimeException {
  public FatalError(String s) {
    super("Fatalni chyba: "+s);
  }
}

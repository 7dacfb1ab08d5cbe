/**
 * Unchecked exception whose message ends with the given TxtPos position.
 */
class InvalidNumParameters extends RuntimeException {
  public InvalidNumParameters(TxtPos pos) {
    super("Funkce je volana s jinym poctem parametru nez s kolika byla definovana. Pozice: "+pos);
  }
}

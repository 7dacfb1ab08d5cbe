/**
 * Unchecked exception whose message ends with the given TxtPos position.
 */
class InvalidParen extends RuntimeException {
  public InvalidParen(TxtPos pos) {
    super("Nespravne zavorkovani; pozice: "+pos);
  }
}

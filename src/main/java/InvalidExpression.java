/**
 * Unchecked exception whose message appends the given TxtPos to fixed text.
 */
class InvalidExpression extends RuntimeException {
  public InvalidExpression(TxtPos pos) {
    super("Chybny vyraz na pozici: "+pos);
  }
}

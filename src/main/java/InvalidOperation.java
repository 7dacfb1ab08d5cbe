/**
 * Unchecked exception that keeps the raw text in s besides the prefixed message.
 */
class InvalidOperation extends RuntimeException {
  public String s;
  public InvalidOperation(String s) {
    super("Neplatna operace: "+s);
    this.s= s;
  }
}

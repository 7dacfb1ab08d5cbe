/**
 * Runtime exception whose message includes the text of the unexpected token.
 */
class UnexpectedSymbol extends RuntimeException {
   public UnexpectedSymbol(Token t) {
      super("Neocekavany token: "+t);
   }
}

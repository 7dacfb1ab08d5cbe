//--- Parser exceptions -------------------------------
class UnexpectedEnd extends RuntimeException {
   /**
    * The message includes the token where the input ended.
    */
   public UnexpectedEnd(Token t) {
      super("Neocekavany konec souboru: "+t);
   }
}

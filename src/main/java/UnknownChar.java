//--- Tokenizer exceptions ----------------------------
class UnknownChar extends RuntimeException {
   /**
    * The message gives the line and column of the bad character.
    */
   public UnknownChar(int line, int col) {
      super("Spatny znak na radku "+line+" ve sloupci "+col);
   }
}

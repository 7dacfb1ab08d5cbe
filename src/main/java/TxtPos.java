//--- File position class ----------------------------
class TxtPos {
   public int line;
   public int col;

   public TxtPos(int l, int c) { line = l; col = c; }

   /**
    * Gives line and column text in Czech, which is put into Token descriptions.
    */
   public String toString() {
      return "radka: "+line+", sloupec: "+col;
   }
}

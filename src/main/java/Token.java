//--- Token class ------------------------------------

class Token {

  /**
   * This is a byte code so kinds can be compared without comparing strings.
   */
  public byte type; // for quick type checking
  public String name;
  public String value; // for quick usage of strings
  public TxtPos pos;

  public Token(byte tp, String nm, String val, TxtPos p) {
     type = tp; name = nm; value = val; pos = p;
  }

  public String toString() {
     String s = "TOKEN( "+name.toUpperCase()+" ";
     if (value != null) s += value+" ";
     // pos may be null, which prints as "null".
     s += " at " + pos + ")";
     return s;
  }

}

/**
 * Runtime exception for an undefined variable, with its name kept in s.
 */
class UnknownVariable extends RuntimeException {
   public String s;
   public UnknownVariable(String name) {
      super("Nedefinovana promenna '"+name+"'");
      s = name;
   }
}

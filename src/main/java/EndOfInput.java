/**
 * Unchecked error for input running out, with the line and column in its message.
 */
class EndOfInput extends RuntimeException {
    public EndOfInput(int line,int col) {
        super("Konec vstupu na radce "+line+" ve sloupci "+col);
    }
}

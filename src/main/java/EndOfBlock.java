/**
 * Unchecked error for reading past a block's code, naming the last instruction's position.
 */
class EndOfBlock extends RuntimeException {
    public EndOfBlock(TxtPos p) {
        super("Konec bloku na pozici "+p);
    }
}

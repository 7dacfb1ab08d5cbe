/**
 * Signals leaving the outermost block, with the position of the leaving instruction.
 */
class ProgramTerminated extends RuntimeException {

  public ProgramTerminated(Code c) {
    super("Program byl ukoncen na pozici "+c.pos);
  }

}

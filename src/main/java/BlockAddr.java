/**
 * Pairs a block with a program counter that next advances by one.
 */
class BlockAddr {
	public Block block;
	public int PC;

	public BlockAddr(Block b,int pc) {
		block = b;
		PC = pc;
	}

	public Code getCode() {
		return block.getCode(PC);
	}

	public void next() {
		PC++;
	}
}

/*
 * Holds one compiled unit of instructions. While the block is being built, Code objects go into a
 * growable list, and addr counts them so a caller can get the next instruction's address.
 * prepareCode then freezes the list into an array, which getCode reads by index. Blocks form a
 * tree through parent, and function blocks registered with addFunction are found by name here or
 * in any ancestor. toString and asm render the params, function names and instructions as text.
 */
import java.util.Iterator;
import java.util.Vector;

class Block {
    protected Block parent;
    protected Code[] code;
    protected Vector tmpCode;
    protected Vector params;
    protected Vector functions;

    protected int addr;
    protected boolean loop;

    protected String blockName;
    protected boolean is_func;

    public int breakAddr;

    public boolean isLoop() {
        return this.loop;
    }
    
	public boolean isFcall() {
		// True when the name contains "fcall" anywhere. Context.getVariable uses this to decide
		// which variables of an enclosing context are visible.
		return this.blockName.indexOf("fcall") != -1;
	}

    public boolean isFunction() {
        return is_func;
    }

    public void p(String s) {
        System.out.println(s);
    }

    public void setName(String s) {
        blockName = s;
    }

    public String getName() {
        return blockName;
    }

    public Block(Block p) {
        this(p, false);
    }

    public Block(Block p, boolean lp) {
        parent = p;
        tmpCode = new Vector();
        addr = 0;
        loop = lp;
        params = new Vector();
        functions = new Vector();
        blockName = "<anonymous>";
        breakAddr = -1;
        is_func = false;
    }

    public void addParam(String name) {
        params.add(name);
    }

    public Iterator getParIt() {
        return params.iterator();
    }

    public void addFunction(Block fun) {
        functions.add(fun);
        // Marks the added block as a function, so isFunction on it reports true.
        fun.is_func = true;
    }

    /**
     * Searches this block's own functions first, then recurses up the parent chain. A nearer
     * definition hides an outer one of the same name, and null comes back when the root has no
     * match.
     */
    public Block findFunc(String name) {
        Iterator i = functions.iterator();
        while (i.hasNext()) {
            Block b = (Block) i.next();
            if (b.getName().equals(name))
                return b;
        }
        if (parent != null)
            return parent.findFunc(name);
        return null;
    }

    public void add(Code c) {
        tmpCode.add(c);
        // addr equals the number of instructions added so far, which is the index the next
        // instruction will get; e.g. after three adds getAddr returns 3.
        addr++;
    }

    public void addC(byte c, Object obj, TxtPos p) {
        add(new Code(c, obj, p));
    }

    public void addC(byte c, TxtPos p) {
        add(new Code(c, p));
    }

    public int getAddr() {
        return addr;
    }

    /**
     * Must run after all adds and before getCode, lastPos or asm, which read the array. Afterwards
     * tmpCode is null, so a later add fails.
     */
    public void prepareCode() {
        code = new Code[tmpCode.size()];
        for (int i = 0; i < tmpCode.size(); i++) {
            code[i] = (Code) tmpCode.get(i);
        }
        tmpCode=null;
    }

    public boolean isParentOf(Block b) {
        // Starts at b's parent, so a block does not count as its own parent.
        for (Block curB=b.parent; curB!=null; curB=curB.parent) {
            if (curB==this)
                return true;
        }
        return false;
    }

    public Block getParent() {
        return parent;
    }

    public Code getCode(int idx) {
        // Reading past the end raises EndOfBlock carrying the last instruction's position, not an
        // array index error; e.g. with 5 instructions, getCode(5) throws.
        if (idx>code.length-1)
            throw new EndOfBlock(lastPos());
        return code[idx];
    }

    public TxtPos lastPos() {
        // Needs at least one instruction; on an empty array this index is -1 and throws.
        return code[code.length-1].pos;
    }

    public String toString() {
        String s = "BLOCK '" + blockName + "'";
        if (parent != null)
            s += " ( " + parent.getName() + ")";
        s += ":\n";
        Iterator i = params.iterator();
        while (i.hasNext()) {
            s += "  param: " + i.next() + "\n";
        }
        Iterator funcIt = functions.iterator();
        while (funcIt.hasNext()) {
            s += "  function: " + ((Block) funcIt.next()).getName() + "\n";
        }
        // Covers the case where prepareCode has not run yet; asm has no such check.
        if (code!= null) {
            for (int idx = 0; idx < code.length; idx++) {
                s += "  " + idx + ": " + code[idx].asm("") + "\n";
            }
        } else {
            s += "( no code yet )";
        }
        return s;
    }

    public String asm(String pfx) {
        String s = pfx+"BLOCK '" + blockName + "'";
        if (parent != null)
            s += " ( " + parent.getName() + ")";
        s += ":\n";
        Iterator i = params.iterator();
        while (i.hasNext()) {
            s += pfx+"  param: " + i.next() + "\n";
        }
        Iterator funcIt = functions.iterator();
        while (funcIt.hasNext()) {
            s += pfx+"  function: " + ((Block) funcIt.next()).getName() + "\n";
        }
        for (int idx = 0; idx < code.length; idx++) {
            // Each line is prefixed with the block name and a three-digit zero-padded index, e.g.
            // 7 becomes "007".
            s += pfx+blockName+" " + SimUtil.lpad(""+idx,'0',3) + ": " + code[idx].asm(pfx+"  ")+"\n";
        }
        return s+"\n";
    }

}

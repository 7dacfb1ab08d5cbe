/*
 * Holds the variables and evaluation stack for one run of a block, linked to the context it was
 * created from. Variables are created by name and looked up first locally, then outward through
 * parent contexts. getVariable throws UnknownVariable when no visible match exists. addVars
 * renders each local variable into a list the caller supplies.
 */
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

class Context {
    protected Vector variables;
    protected Block block;
    protected Context parent;
    public Stack evalStack;

    public Context(Context parCtx,Block b) {
        variables=new Vector();
        parent=parCtx;
        block=b;
        evalStack=new Stack();
    }

    public void createVariable(String name,TxtPos pos) {
        // Duplicate names are not rejected, and lookups return the earliest one.
        variables.add(new Variable(name));
    }

    public Context getParent() {
        return parent;
    }

    public void p(String s) {
        System.out.println(s);
    }

    public int getNumVars() {
        return variables.size();
    }

    public Variable getLocalVariable(String name) {
        Iterator i = variables.iterator();
        while (i.hasNext()) {
            Variable v = (Variable) i.next();
            if (v.name.equals(name))
                return v;
        }
        return null;
    }

    public Variable getVariable(String name) {
        Variable v = getLocalVariable(name);
        if (v!= null)
            return v;
		Context curCtx= parent;
		while (curCtx != null) {
            v = curCtx.getLocalVariable(name);

			Block ctxBlock= curCtx.block;
			if (ctxBlock == null) {
				if (v != null)
					return v;
			}
			else {
                // An outer match is accepted if that context's block is an ancestor of this block,
                // or if the block is not an fcall block. A match held by an fcall block that is
                // not an ancestor is skipped, and the search moves further out.
                if (v!= null && ctxBlock.isParentOf(block))
					return v;
                if (v!= null && !ctxBlock.isFcall())
                    return v;
			}
			curCtx= curCtx.parent;
		}
		throw new UnknownVariable(name);
    }

    public String toString() {
        String s="CONTEXT ";
        if (block!= null) {
            s+="(block '"+block.getName()+"')";
        }
        s+=": ";

        Iterator i = variables.iterator();
        while (i.hasNext()) {
            Variable v=(Variable)i.next();
            s+=v.toString()+", ";
        }
        return s;
    }

    public void addVars(Vector v) {
        Iterator i = variables.iterator();
        while (i.hasNext()) {
            Variable var=(Variable) i.next();
            // Double values are rendered with the toString(6) overload; others with plain
            // toString.
            if (var.value.isDouble())
                v.add(var.toString(6));
            else
                v.add(var.toString());

        }
    }
}

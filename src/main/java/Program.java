/*
 * Runs a compiled tree of Block objects as a register machine, one instruction per step. A and B
 * are operand registers, REF points at a stored Value and IDX selects an element. addrStack and
 * ctxStack hold the caller's position and variables across calls. step fetches the code at addr,
 * hands it to do_step, and then advances the PC unless call or jump already placed it. The
 * outermost context mainCtx also exchanges robot state with the outside: the set methods write
 * sensor readings and getLMOT and getRMOT read motor values. A caller constructs the Program,
 * which resets it, then calls step repeatedly until EndOfBlock or ProgramTerminated is thrown.
 */
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

public class Program {

  // RUN-TIME DATA

  protected Block main;
  // aktualni cislo Code bloku
  protected Stack addrStack;
  // aktualni kontext (lokalni promenne)
  protected Stack ctxStack;

  /**
   * ctx is the context of the block now running. mainCtx is the root created in reset, so the
   * sensor and motor accessors reach it at any call depth.
   */
  protected Context ctx, mainCtx;
  protected BlockAddr addr;
 
  /**
   * Binary operators compute B op A into A. REF holds the variable's own Value rather than a copy,
   * so writes through REF change the variable.
   */
  public Value A, B, REF;
  public int IDX;

  public boolean traceOn = false;
  /**
   * call and jump set noAddrNext so that step does not advance past the PC they have just chosen.
   */
  public boolean noAddrNext;

  /**
   * do_step clears printBuf at the start of every step, so it is non-null only right after a PRINT
   * step.
   */
  public String printBuf;

  
  
  public Program(Block mainBlock) {
    main = mainBlock;
    reset();
  }

  public void reset() {
    addrStack = new Stack();
    ctxStack = new Stack();

    // Execution starts at PC 0 of the main block, with both stacks empty.
    addr = new BlockAddr(main,0);
 
    A=null; B=null; REF=null; IDX=0;

    // This root context has no parent, so the parent walks in getAllVariables and getAllVarList
    // stop here.
    ctx = new Context(null, null);
    
    mainCtx=ctx;
    noAddrNext = false;

  }

  // cte hodnoty promennych okoli (hlavni kontext)
  Value getMainVal(String name) {
    Value v;
    try {
      // A name never declared in the main context reads as 0. For example, a program without LMOT
      // gives getLMOT() a Value of 0.
      v = mainCtx.getVariable(name).value;
    }
    catch (UnknownVariable e) {
      v = new Value(0);
    }
    return v;
  }

  // spatna varianta, protoze nepouziva copy konstruktor !!!!!!
  void setMainVal(String name, int x) {
    // If the variable is not declared, the write is dropped and no exception reaches the caller.
    try {
      mainCtx.getVariable(name).value = new Value(x);
    }
    catch (UnknownVariable e) {
    }
  }

  void setMainVal(String name, double x) {
    try {
      mainCtx.getVariable(name).value = new Value(x);
    }
    catch (UnknownVariable e) {
    }
  }
  
  public Value getLMOT() {    
    return getMainVal("LMOT");
  }

  public Value getRMOT() {
    return getMainVal("RMOT");
  }

  public void setLFTOUCH(int x) {
    setMainVal("LFTOUCH",x);
  }

  public void setLRTOUCH(int x) {
    setMainVal("LRTOUCH",x);
  }

  public void setRFTOUCH(int x) {
    setMainVal("RFTOUCH",x);
  }

  public void setRRTOUCH(int x) {
    setMainVal("RRTOUCH",x);
  }

  public void setLEYE(int x) {
    setMainVal("LEYE",x);
  }

  public void setREYE(int x) {
    setMainVal("REYE",x);
  }

  public void setCEYE(int x) {
    setMainVal("CEYE",x);
  }

  public void setTIME(double t) {
    setMainVal("TIME",t);
  }

  public void setLRADAR(double x) {
    setMainVal("LRADAR",x);
  }

  public void setRRADAR(double x) {
    setMainVal("RRADAR",x);
  }
  
  public void print(Value val) {
    String s = val.toString();
    // Nothing is printed here. The caller reads printBuf after the step, as RunTest does.
    printBuf = s;
  } 

  public void p(String s) {
    System.out.println(s);
  }

  // VM OPERATIONS

  void call(Block b) {
    // The saved BlockAddr still points at the CALL_BLOCK. After leave restores it, step's
    // addr.next() moves past the call. The new context takes the caller's context as its parent.
    addrStack.push(addr);    
    addr = new BlockAddr(b,0);
    ctxStack.push(ctx);
    ctx = new Context(ctx, addr.block);
    noAddrNext=true;
  }

  void leave(Code C) {
    try {
      // Both stacks are pushed together in call, so they are popped together here. An empty stack
      // means the main block itself is being left, which ends the program.
      addr = (BlockAddr) addrStack.pop();      
      ctx = (Context) ctxStack.pop();
    } catch (EmptyStackException e)
    {
      throw new ProgramTerminated(C);
    }
  }
  
  void jump(Code C) {
    int newPC = ((Integer) (C.data)).intValue();
    // Only targets 0 to length-1 are accepted. For a block of 10 codes, 0..9 are valid and 10 is
    // fatal.
    if ((newPC<=addr.block.code.length-1)  && (newPC >=0)) {
      addr.PC = newPC;
      noAddrNext=true;
    } else
      throw new FatalError("jump outside ("+newPC+") at "+C.pos);
  }

  /**
   * Frames are unwound until the current block is a loop. Then the loop is left as well, and the
   * caller's PC is set to breakAddr-1, because step adds 1 afterwards. For example, breakAddr 7
   * gives PC 6, then 7.
   */
  void breakStatement(Code C) {
    while (true) {
      if (addr.block.isLoop()) {
	int ba = addr.block.breakAddr;
	if (ba != -1) {
	  leave(C);
	  addr.PC = ba-1;
	}
	else
	  throw new FatalError("No break address in loop");
	return;
      } 
      else
	leave(C);
    }
  }
    
  Value popEvalStack() {
    try {
      // Each context has its own evalStack, so only values pushed in the current context can be
      // popped.
      return (Value) ctx.evalStack.pop();
    } catch (EmptyStackException e)
    {
      throw new FatalError("pop from empty evalStack");
    }
  }

  // GETTING VARIABLES

  // vraci udaje o stavu stroje jako retezec
  public String getVMStat() {
    // Unlike getPos, this calls addr.getCode without catching EndOfBlock.
    return "BLOCK "+addr.block.getName()+":"+SimUtil.rpad(""+addr.PC, 4)+": "+addr.getCode()+", "+
      "A = "+A+", "+"B = "+B+", "+"REF = "+REF+", "+"IDX = "+IDX;
  }

  // vraci retezec se vsemi promennymi a jejich hodnotami
  public String getAllVariables() {
    String s="VARIABLES:\n";
    // Contexts are listed innermost first, and contexts with no variables are skipped.
    Context c = ctx;
    while (c != null) {
      if (c.getNumVars()>0) {
	// This relies on Context.toString starting with an 8-character label.
	String cs = c.toString().substring(8); // odriznu Context:
	s = s + SimUtil.breakLines(cs, 60,"    ")+"\n"; 
      }
      c = c.getParent();
    }
    return s;
  }

  // a jako Vector !
  public Vector getAllVarList() {
    Vector v = new Vector();
    Context c = ctx;
    while (c != null) {
      if (c.getNumVars()>0) {
        c.addVars(v);
      }
      c = c.getParent();
    }
    return v;
  }

  
  // vraci pozici kodu, ktery se bude vykonavat
  public TxtPos getPos() {
    try {
      return addr.getCode().pos;
    } catch (EndOfBlock e) {
      // When the PC is past the last code, the block's final position is reported instead.
      return addr.block.lastPos();
    }
  }

  // VYKONANI JEDNOHO KROKU
  public void step() {
    // When the PC has run past the block's end, getCode throws EndOfBlock, and step lets it
    // propagate out.
    Code c = addr.getCode();
    String spos = " na pozici "+c.pos;
    try {
      if (traceOn) {
	p(""+addr.PC+": "+c);
	p("  A = "+A+", B = "+B+", REF = "+REF+", IDX = "+IDX);
	p(" "+ctx);
      }
      // This is cleared before each instruction, so only a call or jump in this step suppresses
      // the advance.
      noAddrNext = false;
      do_step(c);
      if (!noAddrNext) addr.next();
    } catch (UnknownVariable e) {
      // The exception is rethrown with the instruction's source position appended to its text.
      throw new UnknownVariable(e.s+spos);
    } catch (InvalidOperation e) {
      throw new InvalidOperation(e.s+spos);
    }
  }
    
    
  ///////////////////////////////////////////////////
  //     HLAVNI METODA - - - - - - - - - - - - - - //
  ///////////////////////////////////////////////////

  protected void do_step(Code c) {
    printBuf=null;

    // Opcodes that require an operand must carry one. This check runs before any cast of c.data.
    if ((Code.mustHaveData(c)) && (c.data==null)) {
      throw new FatalError("null data at "+c); 
    }
      
    switch (c.opCode) {

    case Code.CREATE_VAR:
      {
      String name = (String) c.data;
      ctx.createVariable(name, c.pos); // c.pos neni nejsprávnější
      break;
      }

    case Code.GET_VAR_REF:
      {
      String name = (String) c.data;
      Variable var = ctx.getVariable(name); 
      // REF aliases the variable's stored Value, so later SET_REF_CP and APPEND change the
      // variable itself.
      REF = var.value;
      break;
      }

    case Code.GET_REF_CP_IDX:
      if (REF==null) throw new FatalError("reading null REF at "+c);
      // Copying the element means later changes to A leave the list unchanged.
      A = REF.getIdxVal(IDX).getCopy();
      break;

    case Code.SET_REF_CP_IDX:
      if (REF==null) throw new FatalError("reading null REF at "+c);
      REF.setIdxVal(A.getCopy(), IDX);
      break;
      
    case Code.GET_REF_CP:
      if (REF==null) throw new FatalError("reading null REF at "+c);
      A = REF.getCopy();
      break;

    case Code.SET_REF_CP:
      {
      REF.setVal(A.getCopy());
      break;
      }

    case Code.GET_REF_IDX:
      if (REF==null) throw new FatalError("reading null REF at "+c);
      // REF moves to the element itself, not a copy, so later SET_REF_CP_IDX or SET_REF_CP
      // change the nested value in place.
      REF = REF.getIdxVal(IDX);
      break;

    case Code.CALL_BLOCK:
      call( (Block) c.data);
      break;

    case Code.SET_IDX:
      // Here IDX comes from the instruction literal. POP_IDX and MOV_IDX_A take it from the stack
      // and from A instead.
      IDX = ((Integer)c.data).intValue();
      break;

    case Code.JUMP:
      jump(c);
      break;

    case Code.JUMP_IF:
      // The jump happens only when A is true. Otherwise execution falls through to the next code.
      if (A.getBool()) jump(c);
      break;

    case Code.LEAVE_BLOCK:
      leave(c);
      break;

    case Code.BREAK:
      breakStatement(c);
      break;

    case Code.CONTINUE:
      // Leaves frames up to and including the nearest loop block. Execution resumes at the loop's
      // call site, whose CALL_BLOCK step is passed over on return.
      while (true)
	if (addr.block.isLoop()) {
	    leave(c);
	    break;
	} else
	    leave(c);
      break;
    
    case Code.PUSH_A:
      {
      // The A object itself is pushed, not a copy.
      ctx.evalStack.push(A);
      break;
      }
    case Code.PUSH_REF:
      {
      ctx.evalStack.push(REF);
      break;
      }
    case Code.POP_B:
      B = popEvalStack();
      break;

    case Code.POP_A:
      A = popEvalStack();
      break;

    case Code.POP_IDX:
      {
      IDX = popEvalStack().getInt();
      break;
      }
    
    case Code.POP_REF:
      REF = popEvalStack();
      break;

    case Code.MOV_IDX_A:
      IDX = A.getInt();
      break;

    case Code.MOV_A_B:
      // A receives a copy of B.
      A = B.getCopy();
      break;

    case Code.MOV_B_A:
      B = A.getCopy();
      break;

    case Code.SET_A:
      // The constant is copied because NEG and NOT change A in place and would otherwise alter the
      // instruction's own data.
      A = ((Value) c.data).getCopy();
      break;

    case Code.ADD:
      // B is the left operand and A the right. For example, SUB with B=5 and A=3 leaves A=2.
      A = B.add(A);
      break;
      
    case Code.SUB:
      A = B.sub(A);
      break;

    case Code.MUL:
      A = B.mul(A);
      break;

    case Code.DIV:
      A = B.div(A);
      break;

    case Code.MOD:
      A = B.mod(A);
      break;

    case Code.POW:
      A = B.pow(A);
      break;

    case Code.NEG:
      // NEG and NOT change A in place, without creating a new Value.
      A.neg();
      break;

    case Code.AND:
      A = B.and(A);
      break;

    case Code.OR:
      A = B.or(A);
      break;

    case Code.NOT:
      A.not();
      break;

    case Code.LE:
      A = B.le(A);
      break;

    case Code.LT:
      A = B.lt(A);
      break;

    case Code.GE:
      A = B.ge(A);
      break;

    case Code.GT:
      A = B.gt(A);
      break;

    case Code.EQ:
      A = B.eq(A);
      break;

    case Code.NE:
      A = B.ne(A);
      break;

    case Code.GET_LENGTH:
      if (REF==null) throw new FatalError("null REF at "+c);
      // The length of the value at REF is stored in A as a new Value.
      A = new Value(REF.getLength()); 
      break;

    case Code.APPEND:
      if (REF==null) throw new FatalError("append to a null REF at "+c);
      REF.append(A);
      break;

    case Code.PRINT:
      print(A);
      break;

    case Code.NOP:
      break;

    case Code.EMPTY_LIST:
      REF = new Value("list");   
      break;

    case Code.SET_B:
      B = ((Value) c.data).getCopy();
      break;

    case Code.RETURN:
      // Frames are left until the nearest function block, and that block is left too. step then
      // advances the caller past its CALL_BLOCK.
      while (true)
	if (addr.block.isFunction()) {
	    leave(c);
	    break;
	} else
	    leave(c);     
      break;
  
      
    default:
      // An unknown opcode stops execution with a FatalError.
      throw new FatalError("invalid case "+c.opCode);
    }

  }

  // END do_step (in Program class)

}

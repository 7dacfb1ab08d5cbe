/**
 * Represents one instruction: a one-byte opcode, an optional data operand and the source position
 * it came from. The opcode constants form the instruction set, and opCodeName maps each back to
 * its name, with any other byte giving "<unknown>". mustHaveData reports whether an instruction's
 * opcode appears in dataRequired, the opcodes listed as taking a data operand, such as CREATE_VAR
 * or JUMP. toString and asm both pad the name to 16 characters. asm prints a Block operand by its
 * name rather than its full text, pads the operand column to 26 and shows the position as
 * line:col.
 */
class Code {
    public static final byte CREATE_VAR= 0;
    public static final byte GET_VAR_REF= 1;
    public static final byte GET_REF_CP_IDX= 2;
    public static final byte SET_REF_CP_IDX= 3;
    public static final byte GET_REF_CP= 4;
    public static final byte SET_REF_CP= 5;
    public static final byte GET_REF_IDX= 6;
    public static final byte CALL_BLOCK= 9;
    public static final byte SET_IDX= 10;
    public static final byte JUMP= 11;
    public static final byte JUMP_IF= 12;
    public static final byte LEAVE_BLOCK= 13;
    public static final byte BREAK= 14;
    public static final byte CONTINUE= 15;
    public static final byte PUSH_A= 16;
    public static final byte PUSH_REF= 17;
    public static final byte POP_B= 18;
    public static final byte POP_A= 19;
    public static final byte POP_IDX= 20;
    public static final byte POP_REF= 21;
    public static final byte MOV_IDX_A= 22;
    public static final byte MOV_A_B= 23;
    public static final byte MOV_B_A= 24;
    public static final byte SET_A= 25;
    public static final byte ADD= 26;
    public static final byte SUB= 27;
    public static final byte MUL= 28;
    public static final byte DIV= 29;
    public static final byte MOD= 30;
    public static final byte POW= 31;
    public static final byte NEG= 32;
    public static final byte AND= 33;
    public static final byte OR= 34;
    public static final byte NOT= 35;
    public static final byte LE= 36;
    public static final byte LT= 37;
    public static final byte GE= 38;
    public static final byte GT= 39;
    public static final byte EQ= 40;
    public static final byte NE= 41;
    public static final byte GET_LENGTH= 42;
    public static final byte APPEND= 43;
    public static final byte PRINT= 44;
    public static final byte NOP= 45;
    public static final byte EMPTY_LIST= 46;
    public static final byte SET_B= 47;
    public static final byte RETURN= 48;

    public static final byte[] dataRequired={CREATE_VAR,GET_VAR_REF,SET_A,SET_B,SET_IDX,CALL_BLOCK,JUMP,JUMP_IF};

    public static boolean mustHaveData(Code c) {
        for (int i=0; i<dataRequired.length; i++) {
            if (dataRequired[i] == c.opCode)
                return true;
        }
        return false;
    }

    public byte opCode;
    public TxtPos pos;
    public Object data;


    public Code(byte c, Object obj, TxtPos p) {
        opCode=c;
        data=obj;
        pos=p;
    }

    public Code(byte c, TxtPos p) {
        this(c,null,p);
    }

    public static String opCodeName(byte c) {
        String opName="<unknown>";
        switch (c) {
            case CREATE_VAR: opName="CREATE_VAR"; break;
            case GET_VAR_REF: opName="GET_VAR_REF"; break;
            case GET_REF_CP_IDX: opName="GET_REF_CP_IDX"; break;
            case SET_REF_CP_IDX: opName="SET_REF_CP_IDX"; break;
            case GET_REF_CP: opName="GET_REF_CP"; break;
            case SET_REF_CP: opName="SET_REF_CP"; break;
            case GET_REF_IDX: opName="GET_REF_IDX"; break;
            case CALL_BLOCK: opName="CALL_BLOCK"; break;
            case SET_IDX: opName="SET_IDX"; break;
            case JUMP: opName="JUMP"; break;
            case JUMP_IF: opName="JUMP_IF"; break;
            case LEAVE_BLOCK: opName="LEAVE_BLOCK"; break;
            case BREAK: opName="BREAK"; break;
            case CONTINUE: opName="CONTINUE"; break;
            case PUSH_A: opName="PUSH_A"; break;
            case PUSH_REF: opName="PUSH_REF"; break;
            case POP_B: opName="POP_B"; break;
            case POP_A: opName="POP_A"; break;
            case POP_IDX: opName="POP_IDX"; break;
            case POP_REF: opName="POP_REF"; break;
            case MOV_IDX_A: opName="MOV_IDX_A"; break;
            case MOV_A_B: opName="MOV_A_B"; break;
            case MOV_B_A: opName="MOV_B_A"; break;
            case SET_A: opName="SET_A"; break;
            case ADD: opName="ADD"; break;
            case SUB: opName="SUB"; break;
            case MUL: opName="MUL"; break;
            case DIV: opName="DIV"; break;
            case MOD: opName="MOD"; break;
            case POW: opName="POW"; break;
            case NEG: opName="NEG"; break;
            case AND: opName="AND"; break;
            case OR: opName="OR"; break;
            case NOT: opName="NOT"; break;
            case LE: opName="LE"; break;
            case LT: opName="LT"; break;
            case GE: opName="GE"; break;
            case GT: opName="GT"; break;
            case EQ: opName="EQ"; break;
            case NE: opName="NE"; break;
            case GET_LENGTH: opName="GET_LENGTH"; break;
            case APPEND: opName="APPEND"; break;
            case PRINT: opName="PRINT"; break;
            case NOP: opName="NOP"; break;
            case EMPTY_LIST: opName="EMPTY_LIST"; break;
            case SET_B: opName="SET_B"; break;
            case RETURN: opName="RETURN"; break;
        }
        return opName;
    }

    public String toString() {
        String d=" ";
        if (data!= null) {
            d=" ("+data+") ";
        }
        return SimUtil.rpad(opCodeName(opCode),16)+SimUtil.rpad(d,6)+pos;
    }

    public String asm(String pfx) {
        String d=" ";
        if (data!= null) {
            if (data instanceof Block) {
                d=" ("+((Block)data).getName()+") ";
            } else {
                d=" ( "+data +" ) ";
            }
        }
        String ps=""+pos.line+":"+pos.col;
        return pfx+SimUtil.rpad(opCodeName(opCode),16)+SimUtil.rpad(d,26)+ps;
    }
}

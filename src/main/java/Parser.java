/*
 * Parses a token vector by recursive descent and emits code for a small interpreted language
 * straight into Block objects: one for the program, and one for each function, if/else branch and
 * loop body. parse() sets the token iterator, program() builds the main block and descends through
 * statements(), statement() and expression(), and afterwards every block in blocks gets
 * prepareCode(). All routines share the lookahead token sym: accept() and expect() advance it, and
 * each routine expects sym to hold its first unread token on entry. Expressions use one operator
 * stack, with PUSH_A and POP_B codes emitted around each operator. main() lexes a file, parses it
 * and steps the resulting Program until it ends.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

class Parser {
    public boolean debug = false;

    /**
     * Per-kind counters, starting at 1, used only to give each if, while, repeat and else block a
     * distinct name.
     */
    int ifNo, whileNo, repNo, elseNo;

    /**
     * Current lookahead token; accept() replaces it, so code that needs a token's text reads
     * sym.value before accepting that token.
     */
    Token sym;

    Iterator symIt;
    /**
     * Every block created by newBlock or newLoopBlock, in creation order: main first, and each
     * enclosing block before the blocks nested in it.
     */
    Vector blocks = new Vector();

    public Parser() {
        elseNo = 1;
        repNo = 1;
        whileNo = 1;
        ifNo = 1;
    }

    /**
     * Concatenates each block's assembly in creation order.
     */
    public String asm() {
        String s = "";
        Iterator i = blocks.iterator();
        while (i.hasNext()) {
            Block b = (Block) i.next();
            s += b.asm("");
        }
        return s;
    }

    /**
     * Advances to the next token; running out raises EndOfTokens, which statements() turns into a
     * normal end only for the main block.
     */
    void getsym() {
        if (symIt.hasNext())
            sym = (Token) symIt.next();
        else
            throw new EndOfTokens();
    }

    /**
     * Consumes sym only when it matches and otherwise leaves it in place, so the caller can try
     * another alternative.
     */
    boolean accept(byte type) {
        if (sym.type == type) {
            getsym();
            return true;
        } else
            return false;
    }

    /**
     * Like accept, but a mismatch throws UnexpectedSymbol carrying the offending token.
     */
    void expect(byte type) {
        if (!accept(type))
            throw new UnexpectedSymbol(sym);
    }

    // lexer code <--> asm code
    public static final byte[][] codes = { { Lexer.UNARY_MINUS, Code.NEG },
                                           { Lexer.UNARY_PLUS, Code.NOP },
                                           { Lexer.ADD, Code.ADD },
                                           { Lexer.SUB, Code.SUB },
                                           { Lexer.MUL, Code.MUL },
                                           { Lexer.DIV, Code.DIV },
                                           { Lexer.MOD, Code.MOD },
                                           { Lexer.POW, Code.POW },
                                           { Lexer.KW_AND, Code.AND },
                                           { Lexer.KW_OR, Code.OR },
                                           { Lexer.KW_NOT, Code.NOT },
                                           { Lexer.LE, Code.LE },
                                           { Lexer.LT, Code.LT },
                                           { Lexer.GE, Code.GE },
                                           { Lexer.GT, Code.GT },
                                           { Lexer.EQ, Code.EQ },
                                           { Lexer.NE, Code.NE }
    };

    /**
     * Debug name of an operator token code, used by OpItem.toString; codes not listed come back as
     * a message holding the numeric value.
     */
    public String getOperName(byte lc) {
        if (lc == Lexer.UNARY_MINUS)
            return "UNARY_MINUS";
        if (lc == Lexer.UNARY_PLUS)
            return "UNARY_PLUS";
        if (lc == Lexer.ADD)
            return "ADD";
        if (lc == Lexer.SUB)
            return "SUB";
        if (lc == Lexer.MUL)
            return "MUL";
        if (lc == Lexer.DIV)
            return "DIV";
        if (lc == Lexer.MOD)
            return "MOD";
        if (lc == Lexer.POW)
            return "POW";
        if (lc == Lexer.KW_AND)
            return "KW_AND";
        if (lc == Lexer.KW_OR)
            return "KW_OR";
        if (lc == Lexer.KW_NOT)
            return "KW_NOT";
        if (lc == Lexer.LE)
            return "LE";
        if (lc == Lexer.LT)
            return "LT";
        if (lc == Lexer.GE)
            return "GE";
        if (lc == Lexer.GT)
            return "GT";
        if (lc == Lexer.EQ)
            return "EQ";
        if (lc == Lexer.NE)
            return "NE";
        if (lc == Lexer.LPAREN)
            return "LPAREN";
        if (lc == Lexer.RPAREN)
            return "RPAREN";
        if (lc == Lexer.NULL)
            return "NULL";

        return "<UNKNOWN LEXER CODE>: " + lc;
    }

    /**
     * Linear search of codes for the instruction matching a lexer operator; a token absent from
     * the table, such as LPAREN, raises FatalError, which is why '(' markers are pushed with NOP
     * directly.
     */
    byte getCodeEq(byte opX) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i][0] == opX)
                return codes[i][1];
        }
        throw new FatalError("lexer code has no CODE equivalent");
    }

    /**
     * Alokace noveho bloku a zapis do pole vsech bloku. Rodic je nastaveny, nazev
     * bloku nastaven
     */
    Block newBlock(Block par, String name) {
        p("Creating new block with name " + name);
        Block b = new Block(par);
        b.setName(name);
        p("  new block is " + b);
        // Registering the block here lets parse() prepare it and asm() print it later.
        blocks.add(b);
        return b;
    }

    /**
     * Alokace noveho bloku cyklu a zapis do pole vsech bloku. Rodic je nastaveny, nazev
     * bloku nastaven
     */
    Block newLoopBlock(Block par, String name) {
        // Same as newBlock but constructs the block with the loop flag; while and repeat set its
        // breakAddr after emitting the code that follows the loop.
        Block b = new Block(par, true);
        b.setName(name);
        blocks.add(b);
        return b;
    }

    // program() musi vratit blok main
    // ten je taky ulozen v poli vsech bloku
    public Block parse(Vector tokens) {
        // The iterator is shared state: program() and everything it calls pull tokens from it.
        symIt = tokens.iterator();
        Block mb = program();

        p("PARSE - mb from program = " + mb);

        // projdu vsechny bloky a pripravim jejich kod
        Iterator i = blocks.iterator();
        // Runs only after the whole program is parsed, because jump targets and block references
        // are patched into earlier codes while parsing continues.
        while (i.hasNext()) {
            Block b = (Block) i.next();
            p("Preparing Block: " + b);
            b.prepareCode();
            p(" ..Block prepared: " + b);
        }

        p("PARSE - exiting; mb = " + mb);
        return mb;
    }

    public String toString() {
        String s = "PROGRAM:\n";

        Iterator i = blocks.iterator();
        while (i.hasNext()) {
            Block b = (Block) i.next();
            s += " " + b;
        }

        return s;
    }

    /*********************************************************
     * PARSOVACI FUNKCE - odpovidaji nazvum netemrinalu z EBNF
     *********************************************************/

    // hlavicka programu: uvodni symbol, nazev, ID, konec radku; pak statements
    Block program() {
        // Loads the first token; every routine below expects sym to be filled on entry.
        getsym();

        expect(Lexer.KW_PROGRAM);
        // The name is taken from sym before expect moves past the identifier.
        String pname = sym.value;
        Block mainBlock = newBlock(null, pname);
        expect(Lexer.IDENTIFIER);
        expect(Lexer.SEMICOLON);

        String[] ctrlVars = { "LMOT", "RMOT", "LFTOUCH", "LRTOUCH", "RFTOUCH", "RRTOUCH", "LEYE", "REYE", "CEYE",
                "LRADAR", "RRADAR", "TIME" };

        // Declares the twelve predefined control variables in main before any user statement, at
        // the position of the token after the header.
        for (int i = 0; i < ctrlVars.length; i++) {
            p("Pridavam " + ctrlVars[i]);
            mainBlock.addC(Code.CREATE_VAR, ctrlVars[i], sym.pos);
        }

        // telo budoucí ASM funkce se přidává do bloku
        // resp. slouží jako rodič deklarovaných funkcí
        statements(mainBlock);

        return mainBlock;
    }

    // statements = statement EOL statements
    void statements(Block block) {
        // A list ends when statement() returns false or tokens run out. Running out is only
        // accepted at the top level, i.e. the block without a parent, where no token may end it.
        try {
            while (statement(block))
                expect(Lexer.SEMICOLON);
            // For example, a stray 'end' at top level makes statement() return false and raises
            // UnexpectedSymbol here.
            if (block.getParent() == null)
                throw new UnexpectedSymbol(sym);
        } catch (EndOfTokens e) {
            if (block.getParent() == null) // je to main
                return;
            else
                throw new UnexpectedEnd(sym);
        }
    }

    boolean statement(Block block) {
        // Saved before accept() advances, because an identifier statement needs the name after the
        // identifier has been consumed.
        String tmp = sym.value;

        if (accept(Lexer.KW_VAR))
            create_variables(block);

        else if (accept(Lexer.KW_DEF)) {
            // definice funkce

            String fname = sym.value;

            expect(Lexer.IDENTIFIER);
            expect(Lexer.LPAREN);

            // The function body is a child block of the block where it is defined.
            Block func = newBlock(block, fname);

            // formal_params by tu měly jen naplnit tabulku parametrů ve funkci
            formal_params(func);

            // Registered in the enclosing block before the parameter prologue and the body are
            // parsed.
            block.addFunction(func);

            // kazdy parametr se vytvori jako lokalni promenna a naplni se predanou hodnotou
            int idx = 0;
            // Prologue run at each call: parameter i becomes a local variable filled from index i
            // of the argument list that function_call builds with EMPTY_LIST and APPEND; for def
            // f(a, b) the second parameter b gets SET_IDX 1.
            for (Iterator i = func.getParIt(); i.hasNext();) {
                String parName = (String) i.next();
                func.addC(Code.CREATE_VAR, parName, sym.pos);
                func.addC(Code.SET_IDX, new Integer(idx), sym.pos);
                func.addC(Code.GET_REF_CP_IDX, sym.pos);
                func.addC(Code.PUSH_REF, sym.pos);
                func.addC(Code.GET_VAR_REF, parName, sym.pos);
                func.addC(Code.SET_REF_CP, sym.pos);
                func.addC(Code.POP_REF, sym.pos);

                idx++;
            }

            // formal_params stops at the first token that is not part of an identifier list, so
            // the closing parenthesis is checked only here.
            expect(Lexer.RPAREN);
            statements(func);
            expect(Lexer.KW_END);

            // LEAVE_BLOCK closes the function body after its final statement, as it does for every
            // if, else and loop block.
            func.addC(Code.LEAVE_BLOCK, sym.pos);
        }

        else if (accept(Lexer.IDENTIFIER)) {
            // An identifier followed by '=' or '[' is an assignment; anything else must open a
            // call's argument list.
            String name = tmp;

            // volani funkce nebo prirazeni
            if (sym.type == Lexer.ASSIGN || sym.type == Lexer.LBRACKET) {
                // prirazeni
                var_ref_L(block, name);

                expect(Lexer.ASSIGN);
                // PUSH_REF before the value and POP_REF after it keep the target reference from
                // var_ref_L while the value's own code, which may resolve other variables, runs;
                // SET_REF_CP then stores into the target.
                block.addC(Code.PUSH_REF, sym.pos);
                value(block);
                block.addC(Code.POP_REF, sym.pos);
                block.addC(Code.SET_REF_CP, sym.pos);
            } else {
                expect(Lexer.LPAREN);
                function_call(block, name);
            }

        }

        else if (accept(Lexer.KW_RETURN)) {
            // A return with an empty expression emits no value code, since expression() returns
            // silently when it sees no operand at all; the same holds for print.
            value(block);
            block.addC(Code.RETURN, sym.pos);
        }

        else if (accept(Lexer.KW_PRINT)) {
            value(block);
            block.addC(Code.PRINT, sym.pos);
        }

        else if (accept(Lexer.KW_BREAK))
            block.addC(Code.BREAK, sym.pos);

        else if (accept(Lexer.KW_CONTINUE))
            block.addC(Code.CONTINUE, sym.pos);

        else if (accept(Lexer.KW_IF)) {
            // Collects the trailing JUMP of each if/elif branch; these are patched below to the
            // address of the end-if NOP.
            Vector endCodes = new Vector();

            // IF
            do
                endCodes.add(if_elif(block));
            while (accept(Lexer.KW_ELIF));

            // ELSE
            if (accept(Lexer.KW_ELSE)) {
                // Emitted after the last branch's exit jump, so control reaches it only when every
                // condition's otherwise-jump fell through; its block is filled in once the else
                // block exists.
                Code callCode = new Code(Code.CALL_BLOCK, null, sym.pos);
                block.add(callCode);
                Block elseBlock = newBlock(block, "else block " + elseNo++);

                statements(elseBlock);
                elseBlock.addC(Code.LEAVE_BLOCK, sym.pos);

                callCode.data = elseBlock;
            }

            expect(Lexer.KW_END);

            // getAddr() is read before the NOP is added, so it gives the NOP's own address, the
            // common exit of all branches.
            int ifend = block.getAddr();
            block.addC(Code.NOP, "end if", sym.pos);
            // skoky na konec
            for (Iterator i = endCodes.iterator(); i.hasNext();) {
                Code ec = (Code) i.next();
                ec.data = new Integer(ifend);
                ec.pos = sym.pos;
            }

        }

        else if (accept(Lexer.KW_WHILE)) {
            // Code layout: start NOP, condition, NOT, JUMP_IF to the exit, CALL_BLOCK body, JUMP
            // to the start, exit NOP; negating the condition lets JUMP_IF leave the loop when the
            // condition is false.
            int loopStart = block.getAddr();
            block.addC(Code.NOP, sym.pos);

            expression(block);
            block.addC(Code.NOT, sym.pos);

            // The target is unknown until the body is parsed; it is patched below with endLoop.
            Code jmpCode = new Code(Code.JUMP_IF, sym.pos);
            block.add(jmpCode);
            // The CALL_BLOCK is tagged with the position of 'do', saved before expect moves on.
            TxtPos doPos = sym.pos;
            expect(Lexer.KW_DO);

            Block whileBlock = newLoopBlock(block, "while block " + whileNo++);

            statements(whileBlock);
            whileBlock.addC(Code.LEAVE_BLOCK, sym.pos);

            expect(Lexer.KW_END);

            block.addC(Code.CALL_BLOCK, whileBlock, doPos);
            block.addC(Code.JUMP, new Integer(loopStart), sym.pos);

            int endLoop = block.getAddr();
            jmpCode.data = new Integer(endLoop);
            // A break inside the body targets the exit NOP, the same address the failed condition
            // jumps to.
            whileBlock.breakAddr = endLoop;

            block.addC(Code.NOP, sym.pos);
        }

        else if (accept(Lexer.KW_REPEAT)) {
            // Layout: start NOP, CALL_BLOCK body, condition, NOT, JUMP_IF back to the start, exit
            // NOP; the body always runs once and repeats while the until-condition is false.
            int loopStart = block.getAddr();
            block.addC(Code.NOP, sym.pos);

            Block repeatBlock = newLoopBlock(block, "repeat block " + repNo++);

            statements(repeatBlock);
            repeatBlock.addC(Code.LEAVE_BLOCK, sym.pos);

            // vyvolej podblok
            block.addC(Code.CALL_BLOCK, repeatBlock, sym.pos);

            expect(Lexer.KW_UNTIL);
            expression(block);
            block.addC(Code.NOT, sym.pos);
            block.addC(Code.JUMP_IF, new Integer(loopStart), sym.pos);
            // Set to the trailing NOP's address, read before that NOP is added.
            repeatBlock.breakAddr = block.getAddr();
            block.addC(Code.NOP, sym.pos);
        }

        else if (accept(Lexer.KW_APPEND)) {
            // For append(name[i]..., value), the target reference is built the same way as in
            // var_ref_L, then the value is evaluated between PUSH_REF and POP_REF and APPEND adds
            // it.
            expect(Lexer.LPAREN);

            String name = sym.value;
            expect(Lexer.IDENTIFIER);

            block.addC(Code.GET_VAR_REF, name, sym.pos);

            while (accept(Lexer.LBRACKET)) {
                block.addC(Code.PUSH_REF, sym.pos);
                expression(block);
                block.addC(Code.POP_REF, sym.pos);
                block.addC(Code.MOV_IDX_A, sym.pos);
                block.addC(Code.GET_REF_IDX, sym.pos);
                expect(Lexer.RBRACKET);
            }

            expect(Lexer.COMMA);
            block.addC(Code.PUSH_REF, sym.pos);
            value(block);
            block.addC(Code.POP_REF, sym.pos);

            block.addC(Code.APPEND, sym.pos);
            expect(Lexer.RPAREN);
        }

        else {
            // end, until, else and elif end a statement list without being consumed, so the
            // enclosing if, while or repeat can expect them. Any other unknown token falls through
            // and counts as an empty statement.
            if (sym.type == Lexer.KW_END || sym.type == Lexer.KW_UNTIL
                    || sym.type == Lexer.KW_ELSE || sym.type == Lexer.KW_ELIF)
                return false;
        }

        return true;
    }

    Code if_elif(Block block) {
        // if
        expression(block);
        // Layout per branch: condition, JUMP_IF to the CALL_BLOCK, JUMP past this branch,
        // CALL_BLOCK body, JUMP to the end (returned). A true condition takes JUMP_IF; a false one
        // falls onto the otherwise-jump.
        Code ifCode = new Code(Code.JUMP_IF, null, sym.pos);
        block.add(ifCode);
        Code otherwiseCode = new Code(Code.JUMP, null, sym.pos);
        block.add(otherwiseCode);
        // This is the address of the CALL_BLOCK, read after the two jumps were added.
        ifCode.data = new Integer(block.getAddr());

        Code callCode = new Code(Code.CALL_BLOCK, null, sym.pos);
        block.add(callCode);
        Code endCode = new Code(Code.JUMP, null, sym.pos);
        block.add(endCode);

        expect(Lexer.KW_THEN);
        Block ifBlock = newBlock(block, "if block " + ifNo++);

        statements(ifBlock);
        ifBlock.addC(Code.LEAVE_BLOCK, sym.pos);

        callCode.data = ifBlock;
        // Points just past the exit JUMP, where the next elif condition, the else call or the
        // end-if NOP will be emitted.
        otherwiseCode.data = new Integer(block.getAddr());

        // Its target is left null; the caller patches it once the end-if address is known.
        return endCode;
    }

    /**
     * Emits the reference for a variable, optionally indexed as name[i][j]; a non-null vname means
     * the caller already consumed the identifier, and null means the name is read from sym here.
     */
    void var_ref_L(Block block, String vname) {
        String name = sym.value;
        if (vname != null)
            name = vname;
        else
            expect(Lexer.IDENTIFIER);
        block.addC(Code.GET_VAR_REF, name, sym.pos);

        // Each index is evaluated with the current reference saved by PUSH_REF/POP_REF, then
        // MOV_IDX_A and GET_REF_IDX step into the element; a[1][2] repeats this twice.
        while (accept(Lexer.LBRACKET)) {
            block.addC(Code.PUSH_REF, sym.pos);
            expression(block);
            block.addC(Code.POP_REF, sym.pos);
            block.addC(Code.MOV_IDX_A, sym.pos);
            block.addC(Code.GET_REF_IDX, sym.pos);
            expect(Lexer.RBRACKET);
        }
    }

    void value(Block block) {
        // A '{' starts a list literal whose elements are values, so lists can nest, e.g. {1, {2,
        // 3}}; anything else is an ordinary expression.
        if (accept(Lexer.LCURLY)) {
            block.addC(Code.EMPTY_LIST, sym.pos);

            // An immediate closing token gives an empty list: only EMPTY_LIST and GET_REF_CP are
            // emitted.
            if (sym.type != Lexer.RCURLY)
                do {
                    block.addC(Code.PUSH_REF, sym.pos);

                    value(block);

                    block.addC(Code.POP_REF, sym.pos);
                    block.addC(Code.APPEND, sym.pos);
                } while (accept(Lexer.COMMA));

            // GET_REF_CP follows the elements; the closing brace is checked after it is emitted.
            block.addC(Code.GET_REF_CP, sym.pos);
            expect(Lexer.RCURLY);
        }

        else {
            p("value - Trying expression: " + sym);
            expression(block);
        }
    }

    void function_call(Block block, String fname) {

        // The name is resolved at parse time; an unknown name aborts with FatalError.
        Block func = block.findFunc(fname);

        if (func == null)
            throw new FatalError("Function not found: " + fname);

        //
        // expression_list
        //
        // musim zakazat prazdny accept - naparsuje mi (1,2), (1),( )
        // a ja potrebuju ,bud pouze (1) nebo (2,3) nebo ()
        if (!accept(Lexer.RPAREN)) {
            // Arguments are paired with the declared parameters in order. For def f(a, b), f(1)
            // stops after one value with a parameter left and throws; f(1, 2, 3) takes a comma
            // after the second value, exhausts the parameters and leaves correctEnd false; f(1, 2)
            // ends at ')'. f() is only accepted when f declares no parameters, and then no
            // argument list is emitted.
            boolean correctEnd = false;
            block.addC(Code.EMPTY_LIST, sym.pos);

            for (Iterator i = func.getParIt(); i.hasNext();) {
                String parName = (String) i.next();

                block.addC(Code.PUSH_REF, sym.pos);

                value(block);

                block.addC(Code.POP_REF, sym.pos);
                block.addC(Code.APPEND, sym.pos);

                if (accept(Lexer.COMMA))
                    continue;

                if (i.hasNext())
                    throw new InvalidNumParameters(sym.pos);
                expect(Lexer.RPAREN);
                correctEnd = true;
                break;
            }
            // A function with no parameters called with arguments also ends here, because the loop
            // body never runs.
            if (!correctEnd)
                throw new InvalidNumParameters(sym.pos);
        } else if (func.getParIt().hasNext())
            throw new InvalidNumParameters(sym.pos);

        block.addC(Code.CALL_BLOCK, func, sym.pos);
    }

    //
    // vyhodnoceni vyrazu pomoci 1 zasobniku
    //

    // prvek zasobniku operatoru
    class OpItem {
        /**
         * op is the lexer token kind, used for precedence and for detecting '('; code is the
         * instruction emitted when the item is popped.
         */
        public byte op, code;

        public OpItem(byte o, byte c) {
            op = o;
            code = c;
        }

        public String toString() {
            return getOperName(op) + ", " + Code.opCodeName(code);
        }
    }

    class OpStack {
        public int parenCount;
        private Stack st;

        public OpStack() {
            st = new Stack();
            parenCount = 0;
        }

        public void push(byte o, byte c) {
            st.push(new OpItem(o, c));
        }

        public OpItem pop() {
            return (OpItem) st.pop();
        }

        public OpItem peek() {
            return (OpItem) st.peek();
        }
    }

    /**
     * These are the tokens that can start an operand; readScalarValue handles exactly these.
     */
    boolean isScalarValue() {
        return (sym.type == Lexer.IDENTIFIER || sym.type == Lexer.NUMBER_INT || sym.type == Lexer.NUMBER_REAL
                || sym.type == Lexer.KW_TRUE || sym.type == Lexer.KW_FALSE || sym.type == Lexer.KW_LENGTH);
    }

    boolean isUnaryOp() {
        return (sym.type == Lexer.UNARY_PLUS || sym.type == Lexer.UNARY_MINUS || sym.type == Lexer.KW_NOT);
    }

    boolean isBinaryOp() {
        return (sym.type == Lexer.ADD || sym.type == Lexer.SUB || sym.type == Lexer.MUL
                || sym.type == Lexer.DIV || sym.type == Lexer.MOD || sym.type == Lexer.POW
                || sym.type == Lexer.LE || sym.type == Lexer.LT || sym.type == Lexer.GE
                || sym.type == Lexer.GT || sym.type == Lexer.EQ || sym.type == Lexer.NE
                || sym.type == Lexer.KW_AND || sym.type == Lexer.KW_OR);
    }

    void expression(Block block) {
        //
        // pokracovat v parsovani vyrazu s pouzitim 1 zasobniku
        //
        // - operandy jdou na zasobnik
        // - operatory jdou na zasobnik, pokud je na zasobniku prvek s nizsi prioritou
        // - jinak se prekopiruji operatory ze zasobniku
        //
        OpStack ops = new OpStack();

        int p = 0; // otevrene zavorky
        int v = 0; // pocet hodnot
        int o = 0; // pocet operatoru

        // Trace of (1+2)*3: '(' pushes a marker and PUSH_A; 1 gives SET_A; + finds the marker on
        // top and is pushed, then PUSH_A; 2 gives SET_A; ')' pops ADD (POP_B, ADD) and the marker
        // (POP_B); * is pushed, then PUSH_A; 3 gives SET_A; the final drain emits POP_B, MUL.
        while (true) {
            // testovat zavorky
            if (accept(Lexer.LPAREN)) {
                p++;
                // Every push onto ops is matched by one PUSH_A in the output, and every pop by
                // one POP_B.
                ops.push(Lexer.LPAREN, Code.NOP);
                block.addC(Code.PUSH_A, sym.pos);
            }

            else if (isUnaryOp()) {
                // A prefix operator is pushed at once and applied only when it is later popped,
                // after its operand is in A; -2 alone emits PUSH_A, SET_A 2, then POP_B and NEG at
                // the drain.
                o++;
                ops.push(sym.type, getCodeEq(sym.type));
                getsym();
                block.addC(Code.PUSH_A, sym.pos);
            } else if (isScalarValue()) {
                v++;
                readScalarValue(block);

                // uzavrene zavorky
                while (sym.type == Lexer.RPAREN && p > 0) {
                    expect(Lexer.RPAREN);
                    p--;
                    evaluateParentheses(block, ops);
                }

                if (isBinaryOp()) {
                    o++;
                    processBinaryOp(block, ops);
                    // PUSH_A saves the left operand; the matching POP_B brings it back when the
                    // operator is applied.
                    block.addC(Code.PUSH_A, sym.pos);
                } else
                    break;
            } else {
                // An expression with no operand and no operator at all emits nothing; a partial
                // one, such as '1 +' followed by a non-operand, is an error.
                if (v != 0 || p != 0 || o != 0)
                    throw new InvalidExpression(sym.pos);
                else
                    return;
            }

        }

        // Unclosed '(' markers remain when the expression ends at a token that is not ')'.
        if (p != 0)
            throw new InvalidParen(sym.pos);

        processRemainingOps(block, ops);
    }

    void readScalarValue(Block block) {
        // val is read before accept, so the literal text or the identifier name survives the
        // advance.
        String val = sym.value;
        if (accept(Lexer.KW_LENGTH)) {
            expect(Lexer.LPAREN);
            value(block);
            expect(Lexer.RPAREN);
            block.addC(Code.GET_LENGTH, sym.pos);
        } else if (accept(Lexer.IDENTIFIER)) {
            if (accept(Lexer.LPAREN)) {
                function_call(block, val);
            } else {
                // v pripade identifikace promenne
                // vyzvedne se jeji aktualni hodnota
                var_ref_L(block, val);
                block.addC(Code.GET_REF_CP, sym.pos);
            }
        } else if (accept(Lexer.KW_TRUE)) {
            block.addC(Code.SET_A, new Value(true), sym.pos);
        } else if (accept(Lexer.KW_FALSE)) {
            block.addC(Code.SET_A, new Value(false), sym.pos);
        } else if (accept(Lexer.NUMBER_INT)) {
            // parseInt throws NumberFormatException for literals outside the int range.
            int num = Integer.parseInt(val);
            block.addC(Code.SET_A, new Value(num), sym.pos);
        } else if (accept(Lexer.NUMBER_REAL)) {
            double num = Double.parseDouble(val);
            block.addC(Code.SET_A, new Value(num), sym.pos);
        } else
            throw new UnexpectedSymbol(sym);
    }

    /**
     * Pops and emits operators back to the nearest '(' marker; an empty stack reached before one
     * is found raises InvalidParen.
     */
    void evaluateParentheses(Block block, OpStack ops) {
        OpItem op;
        while (true) {
            try {
                op = ops.pop();
            } catch (EmptyStackException e) {
                throw new InvalidParen(sym.pos);
            }
            // One POP_B is emitted for every popped item, including the '(' marker, to balance
            // the PUSH_A emitted when it was pushed.
            block.addC(Code.POP_B, sym.pos);
            if (op.op == Lexer.LPAREN) {
                break;
            }
            // NOP marks an entry with no instruction of its own (the '(' marker pushes it), so
            // nothing further is emitted for it.
            if (op.code != Code.NOP)
                block.addC(op.code, sym.pos);
        }
    }

    void processBinaryOp(Block block, OpStack ops) {
        // operator - porovnat priority,
        // odeslat operatory s vyssi/stejnou prioritou
        byte binOp = sym.type; // ulozim si operator
        // The operator's position is saved before getsym, so the emitted codes point at the
        // operator.
        TxtPos binPos = sym.pos;
        getsym();

        OpItem op;
        while (true) {
            try {
                op = ops.peek();
            } catch (EmptyStackException e) {
                break;
            }
            // Pops while the stacked operator binds at least as tightly; operators in the same row
            // also pop, so a - b - c and 2 ^ 3 ^ 2 group from the left.
            if (canExecuteBefore(op.op, binOp)) {
                op = ops.pop();
                block.addC(Code.POP_B, binPos);
                if (op.code != Code.NOP)
                    block.addC(op.code, binPos);
            } else {
                break;
            }
        }

        ops.push(binOp, getCodeEq(binOp));
    }

    // priority testovanych operatoru, kazdy radek znamena stejnou prioritu
    // vyssi priorita operatoru = nizsi index radku
    private static final byte[][] precedence = {
            { Lexer.UNARY_MINUS, Lexer.UNARY_PLUS }, // unarni - a +
            { Lexer.POW },
            { Lexer.MUL, Lexer.DIV, Lexer.MOD },
            { Lexer.ADD, Lexer.SUB },
            { Lexer.LE, Lexer.LT, Lexer.GE, Lexer.GT },
            { Lexer.EQ, Lexer.NE },
            { Lexer.KW_OR, Lexer.KW_AND },
            { Lexer.KW_NOT },
            { Lexer.LPAREN },
            { Lexer.NULL }
    };

    // je priorita testovaneho operatoru vyssi nebo stejna nez current ?
    // true = testovany operator se vykona driv
    boolean canExecuteBefore(byte tested, byte current) {
        // Both operators are located by row. LPAREN sits below every binary operator, so no binary
        // operator pops past a '(' marker. KW_NOT sits below and/or, so in not a and b the NOT
        // stays on the stack until the and has been applied.
        int testedPos = -1;
        int currentPos = -1;

        // najit pozici v poli priorit
        for (int i = 0; i < precedence.length; i++)
            for (int j = 0; j < precedence[i].length; j++) {
                byte c = precedence[i][j];
                if (c == tested)
                    testedPos = i;
                if (c == current)
                    currentPos = i;
            }

        return (testedPos <= currentPos);
    }

    /**
     * Drains the whole stack at the end of the expression, the most recently pushed operator
     * first.
     */
    void processRemainingOps(Block block, OpStack ops) {
        // vypis operatoru ze zasobniku podle priority
        OpItem op;
        while (true) {
            try {
                op = ops.pop();
            } catch (EmptyStackException e) {
                break;
            }
            block.addC(Code.POP_B, sym.pos);
            if (op.code != Code.NOP)
                block.addC(op.code, sym.pos);

        }
    }

    void formal_params(Block block) {
        // ID , ID , ID
        String name = sym.value;
        // Reads a comma-separated identifier list and stops quietly at the first non-identifier,
        // so a trailing comma as in (a,) is accepted and the caller's expect checks what follows.
        while (accept(Lexer.IDENTIFIER)) {
            block.addParam(name);

            if (!accept(Lexer.COMMA))
                return;

            name = sym.value;
        }
    }

    void create_variables(Block block) {
        // ID , ID , ID , ID
        String name = sym.value;
        // Each name becomes a CREATE_VAR; as in formal_params, the loop stops at the first
        // non-identifier and leaves the semicolon for statements().
        while (accept(Lexer.IDENTIFIER)) {
            // vlozim nazev promenne
            block.addC(Code.CREATE_VAR, name, sym.pos);

            if (!accept(Lexer.COMMA))
                return;

            name = sym.value;
        }
    }

    /**
     * Prints debug output only when debug is set.
     */
    public void p(String s) {
        if (debug)
            System.out.println(s);
    }

    public static void main(String[] args) {
        Lexer lex = new Lexer();
        Parser par = new Parser();

        String s = "";

        // With one argument it is the source file; with two, the first is a numeric debug level
        // and the second the file. A level above 0 enables parser output, and a level above 2
        // enables program tracing.
        String fname = args[0];
        int debuglevel = 0;
        if (args.length > 1) {
            fname = args[1];
            debuglevel = Integer.parseInt(args[0]);
        }

        par.debug = (debuglevel > 0);
        try (FileReader fr = new FileReader(fname)) {

            BufferedReader br = new BufferedReader(fr);

            int c;
            // Reads the file one character at a time into s.
            while ((c = br.read()) != -1)
                s += String.valueOf((char) c);

        } catch (IOException e) {
            // A read failure prints the stack trace and ends main without parsing.
            e.printStackTrace();

            return;
        }

        Vector tokens = lex.getTokens(s);

        par.p("Precteno:");
        for (Iterator i = tokens.iterator(); i.hasNext();) {
            Token t = (Token) i.next();
            par.p(t.toString());
        }

        par.p("Zacinam parsovat");
        // vrati main() blok
        Block mblock = par.parse(tokens);
        Program pgm = new Program(mblock);

        par.p("-----------------------------------------------");
        par.p(par.toString());
        par.p("-----------------------------------------------");
        pgm.traceOn = (debuglevel > 2);

        // spustit az do konce programu
        try {
            // Steps until the program signals its end with EndOfBlock or ProgramTerminated; both
            // are expected and swallowed.
            while (true)
                pgm.step();
        } catch (EndOfBlock e) { // program skoncil
        } catch (ProgramTerminated e) { // program byl ukoncen
        }
    }

}

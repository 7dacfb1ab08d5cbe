import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

class Parser {
    public boolean debug = false;

    int ifNo, whileNo, repNo, elseNo;

    Token sym;

    Iterator symIt;
    Vector blocks = new Vector();

    public Parser() {
        elseNo = 1;
        repNo = 1;
        whileNo = 1;
        ifNo = 1;
    }

    public String asm() {
        String s = "";
        Iterator i = blocks.iterator();
        while (i.hasNext()) {
            Block b = (Block) i.next();
            s += b.asm("");
        }
        return s;
    }

    void getsym() {
        if (symIt.hasNext())
            sym = (Token) symIt.next();
        else
            throw new EndOfTokens();
    }

    boolean accept(byte type) {
        if (sym.type == type) {
            getsym();
            return true;
        } else
            return false;
    }

    void expect(byte type) {
        if (!accept(type))
            throw new UnexpectedSymbol(sym);
    }

    // lexer code <--> asm code
    public static final byte[][] codes = { { 51, 32 },
                                           { 50, 45 },
                                           { 28, 26 },
                                           { 29, 27 },
                                           { 30, 28 },
                                           { 31, 29 },
                                           { 32, 30 },
                                           { 33, 31 },
                                           { 10, 33 },
                                           { 11, 34 },
                                           { 12, 35 },
                                           { 43, 36 },
                                           { 42, 37 },
                                           { 45, 38 },
                                           { 44, 39 },
                                           { 40, 40 },
                                           { 41, 41 }
    };

    public String getOperName(byte lc) {
        if (lc == 51)
            return "UNARY_MINUS";
        if (lc == 50)
            return "UNARY_PLUS";
        if (lc == 28)
            return "ADD";
        if (lc == 29)
            return "SUB";
        if (lc == 30)
            return "MUL";
        if (lc == 31)
            return "DIV";
        if (lc == 32)
            return "MOD";
        if (lc == 33)
            return "POW";
        if (lc == 10)
            return "KW_AND";
        if (lc == 11)
            return "KW_OR";
        if (lc == 12)
            return "KW_NOT";
        if (lc == 43)
            return "LE";
        if (lc == 42)
            return "LT";
        if (lc == 45)
            return "GE";
        if (lc == 44)
            return "GT";
        if (lc == 40)
            return "EQ";
        if (lc == 41)
            return "NE";
        if (lc == 34)
            return "LPAREN";
        if (lc == 35)
            return "RPAREN";
        if (lc == 52)
            return "NULL";

        return "<UNKNOWN LEXER CODE>: " + lc;
    }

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
        blocks.add(b);
        return b;
    }

    /**
     * Alokace noveho bloku cyklu a zapis do pole vsech bloku. Rodic je nastaveny, nazev
     * bloku nastaven
     */
    Block newLoopBlock(Block par, String name) {
        Block b = new Block(par, true);
        b.setName(name);
        blocks.add(b);
        return b;
    }

    // program() musi vratit blok main
    // ten je taky ulozen v poli vsech bloku
    public Block parse(Vector tokens) {
        symIt = tokens.iterator();
        Block mb = program();

        p("PARSE - mb from program = " + mb);

        // projdu vsechny bloky a pripravim jejich kod
        Iterator i = blocks.iterator();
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
        getsym();

        expect((byte) 0);
        String pname = sym.value;
        Block mainBlock = newBlock(null, pname);
        expect((byte) 27);
        expect((byte) 46);

        // These control names are declared in main before any user statement, so user code can
        // refer to them.
        String[] ctrlVars = { "LMOT", "RMOT", "LFTOUCH", "LRTOUCH", "RFTOUCH", "RRTOUCH", "LEYE", "REYE", "CEYE",
                "LRADAR", "RRADAR", "TIME" };

        for (int i = 0; i < ctrlVars.length; i++) {
            p("Pridavam " + ctrlVars[i]);
            mainBlock.addC((byte) 0, ctrlVars[i], sym.pos);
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
                expect((byte) 46);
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
        String tmp = sym.value;

        if (accept((byte) 16))
            create_variables(block);

        else if (accept((byte) 1)) {
            // definice funkce

            String fname = sym.value;

            expect((byte) 27);
            expect((byte) 34);

            Block func = newBlock(block, fname);

            // formal_params by tu měly jen naplnit tabulku parametrů ve funkci
            formal_params(func);

            block.addFunction(func);

            // kazdy parametr se vytvori jako lokalni promenna a naplni se predanou hodnotou
            int idx = 0;
            for (Iterator i = func.getParIt(); i.hasNext();) {
                String parName = (String) i.next();
                func.addC((byte) 0, parName, sym.pos);
                func.addC((byte) 10, new Integer(idx), sym.pos);
                func.addC((byte) 2, sym.pos);
                func.addC((byte) 17, sym.pos);
                func.addC((byte) 1, parName, sym.pos);
                func.addC((byte) 5, sym.pos);
                func.addC((byte) 21, sym.pos);

                idx++;
            }

            expect((byte) 35);
            statements(func);
            expect((byte) 6);

            func.addC((byte) 13, sym.pos);
        }

        else if (accept((byte) 27)) {
            String name = tmp;

            // volani funkce nebo prirazeni
            if (sym.type == 48 || sym.type == 38) {
                // prirazeni
                var_ref_L(block, name);

                expect((byte) 48);
                block.addC((byte) 17, sym.pos);
                value(block);
                block.addC((byte) 21, sym.pos);
                block.addC((byte) 5, sym.pos);
            } else {
                expect((byte) 34);
                function_call(block, name);
            }

        }

        else if (accept((byte) 13)) {
            value(block);
            block.addC((byte) 48, sym.pos);
        }

        else if (accept((byte) 17)) {
            value(block);
            block.addC((byte) 44, sym.pos);
        }

        else if (accept((byte) 14))
            block.addC((byte) 14, sym.pos);

        else if (accept((byte) 15))
            block.addC((byte) 15, sym.pos);

        else if (accept((byte) 3)) {
            // Each if/elif branch returns its trailing jump. Those jumps are patched below to the
            // address of the end-if marker once that address is known.
            Vector endCodes = new Vector();

            // IF
            do
                endCodes.add(if_elif(block));
            while (accept((byte) 4));

            // ELSE
            if (accept((byte) 5)) {
                // The else call is added before its block exists; its data is set after the block
                // is parsed.
                Code callCode = new Code((byte) 9, null, sym.pos);
                block.add(callCode);
                Block elseBlock = newBlock(block, "else block " + elseNo++);

                statements(elseBlock);
                elseBlock.addC((byte) 13, sym.pos);

                callCode.data = elseBlock;
            }

            expect((byte) 6);

            // ifend is read before the end marker is added, so it is that marker's address.
            int ifend = block.getAddr();
            block.addC((byte) 45, "end if", sym.pos);
            // skoky na konec
            for (Iterator i = endCodes.iterator(); i.hasNext();) {
                Code ec = (Code) i.next();
                ec.data = new Integer(ifend);
                ec.pos = sym.pos;
            }

        }

        else if (accept((byte) 2)) {
            // loopStart is the address of the marker at the top, the target of the back jump after
            // the body.
            int loopStart = block.getAddr();
            block.addC((byte) 45, sym.pos);

            expression(block);
            block.addC((byte) 35, sym.pos);

            // The conditional jump out of the loop gets its target only after the body call and
            // back jump are placed. The same address becomes breakAddr for the loop block.
            Code jmpCode = new Code((byte) 12, sym.pos);
            block.add(jmpCode);
            TxtPos doPos = sym.pos;
            expect((byte) 7);

            Block whileBlock = newLoopBlock(block, "while block " + whileNo++);

            statements(whileBlock);
            whileBlock.addC((byte) 13, sym.pos);

            expect((byte) 6);

            block.addC((byte) 9, whileBlock, doPos);
            block.addC((byte) 11, new Integer(loopStart), sym.pos);

            int endLoop = block.getAddr();
            jmpCode.data = new Integer(endLoop);
            whileBlock.breakAddr = endLoop;

            block.addC((byte) 45, sym.pos);
        }

        else if (accept((byte) 8)) {
            int loopStart = block.getAddr();
            block.addC((byte) 45, sym.pos);

            Block repeatBlock = newLoopBlock(block, "repeat block " + repNo++);

            statements(repeatBlock);
            repeatBlock.addC((byte) 13, sym.pos);

            // vyvolej podblok
            block.addC((byte) 9, repeatBlock, sym.pos);

            expect((byte) 9);
            expression(block);
            block.addC((byte) 35, sym.pos);
            block.addC((byte) 12, new Integer(loopStart), sym.pos);
            // breakAddr is taken before the trailing marker is added, so it points at that marker.
            repeatBlock.breakAddr = block.getAddr();
            block.addC((byte) 45, sym.pos);
        }

        else if (accept((byte) 19)) {
            expect((byte) 34);

            String name = sym.value;
            expect((byte) 27);

            block.addC((byte) 1, name, sym.pos);

            while (accept((byte) 38)) {
                block.addC((byte) 17, sym.pos);
                expression(block);
                block.addC((byte) 21, sym.pos);
                block.addC((byte) 22, sym.pos);
                block.addC((byte) 6, sym.pos);
                expect((byte) 39);
            }

            expect((byte) 47);
            block.addC((byte) 17, sym.pos);
            value(block);
            block.addC((byte) 21, sym.pos);

            block.addC((byte) 43, sym.pos);
            expect((byte) 35);
        }

        else {
            // Tokens 6, 9, 5, 4 end a statement list without being consumed, so the enclosing if,
            // while or repeat can expect them. Any other unknown token falls through and counts as
            // an empty statement.
            if (sym.type == 6 || sym.type == 9 || sym.type == 5 || sym.type == 4)
                return false;
        }

        return true;
    }

    Code if_elif(Block block) {
        // if
        expression(block);
        // Layout: conditional jump over the next jump, jump to the next branch, call of the branch
        // block, jump to end. ifCode is patched to the address just after otherwiseCode.
        Code ifCode = new Code((byte) 12, null, sym.pos);
        block.add(ifCode);
        Code otherwiseCode = new Code((byte) 11, null, sym.pos);
        block.add(otherwiseCode);
        ifCode.data = new Integer(block.getAddr());

        Code callCode = new Code((byte) 9, null, sym.pos);
        block.add(callCode);
        Code endCode = new Code((byte) 11, null, sym.pos);
        block.add(endCode);

        expect((byte) 22);
        Block ifBlock = newBlock(block, "if block " + ifNo++);

        statements(ifBlock);
        ifBlock.addC((byte) 13, sym.pos);

        callCode.data = ifBlock;
        // After the branch body, the next free address is where the following elif, else or end
        // begins.
        otherwiseCode.data = new Integer(block.getAddr());

        return endCode;
    }

    void var_ref_L(Block block, String vname) {
        String name = sym.value;
        if (vname != null)
            name = vname;
        else
            expect((byte) 27);
        block.addC((byte) 1, name, sym.pos);

        while (accept((byte) 38)) {
            block.addC((byte) 17, sym.pos);
            expression(block);
            block.addC((byte) 21, sym.pos);
            block.addC((byte) 22, sym.pos);
            block.addC((byte) 6, sym.pos);
            expect((byte) 39);
        }
    }

    void value(Block block) {
        if (accept((byte) 36)) {
            block.addC((byte) 46, sym.pos);

            // An immediate closing token gives an empty list: only the codes 46 and 4 are emitted.
            if (sym.type != 37)
                do {
                    block.addC((byte) 17, sym.pos);

                    value(block);

                    block.addC((byte) 21, sym.pos);
                    block.addC((byte) 43, sym.pos);
                } while (accept((byte) 47));

            block.addC((byte) 4, sym.pos);
            expect((byte) 37);
        }

        else {
            p("value - Trying expression: " + sym);
            expression(block);
        }
    }

    void function_call(Block block, String fname) {

        Block func = block.findFunc(fname);

        if (func == null)
            throw new FatalError("Function not found: " + fname);

        //
        // expression_list
        //
        // musim zakazat prazdny accept - naparsuje mi (1,2), (1),( )
        // a ja potrebuju ,bud pouze (1) nebo (2,3) nebo ()
        if (!accept((byte) 35)) {
            boolean correctEnd = false;
            block.addC((byte) 46, sym.pos);

            for (Iterator i = func.getParIt(); i.hasNext();) {
                String parName = (String) i.next();

                block.addC((byte) 17, sym.pos);

                value(block);

                block.addC((byte) 21, sym.pos);
                block.addC((byte) 43, sym.pos);

                if (accept((byte) 47))
                    continue;

                // A missing comma while parameters remain means too few arguments.
                if (i.hasNext())
                    throw new InvalidNumParameters(sym.pos);
                expect((byte) 35);
                correctEnd = true;
                break;
            }
            // Reached when every parameter took a value followed by a comma, i.e. a trailing comma
            // or too many arguments.
            if (!correctEnd)
                throw new InvalidNumParameters(sym.pos);
        } else if (func.getParIt().hasNext())
            throw new InvalidNumParameters(sym.pos);

        block.addC((byte) 9, func, sym.pos);
    }

    //
    // vyhodnoceni vyrazu pomoci 1 zasobniku
    //

    // prvek zasobniku operatoru
    class OpItem {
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
            OpItem oi = new OpItem(o, c);
            st.push(oi);
        }

        public OpItem pop() {
            return (OpItem) st.pop();
        }

        public OpItem peek() {
            return (OpItem) st.peek();
        }
    }

    boolean isScalarValue() {
        return (sym.type == 27 || sym.type == 25 || sym.type == 26
                || sym.type == 23 || sym.type == 24 || sym.type == 18);
    }

    boolean isUnaryOp() {
        return (sym.type == 50 || sym.type == 51 || sym.type == 12);
    }

    boolean isBinaryOp() {
        return (sym.type == 28 || sym.type == 29 || sym.type == 30
                || sym.type == 31 || sym.type == 32 || sym.type == 33
                || sym.type == 43 || sym.type == 42 || sym.type == 45
                || sym.type == 44 || sym.type == 40 || sym.type == 41
                || sym.type == 10 || sym.type == 11);
    }

    /**
     * Shunting-yard over one operator stack: operands are emitted as read, and a binary operator
     * first flushes stacked operators of higher or equal priority. Counters p, v and o only tell
     * an empty expression (all zero, returns with nothing emitted) from a broken one.
     */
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

        while (true) {
            // testovat zavorky
            if (accept((byte) 34)) {
                p++;
                // Every push onto ops is matched by one code 16 in the output, and every pop by
                // one code 18.
                ops.push((byte) 34, (byte) 45);
                block.addC((byte) 16, sym.pos);
            }

            else if (isUnaryOp()) {
                o++;
                // Unary operators are pushed without popping anything, so they bind to the operand
                // that follows.
                ops.push(sym.type, getCodeEq(sym.type));
                getsym();
                block.addC((byte) 16, sym.pos);
            } else if (isScalarValue()) {
                v++;
                readScalarValue(block);

                // uzavrene zavorky
                while (sym.type == 35 && p > 0) {
                    expect((byte) 35);
                    p--;
                    evaluateParentheses(block, ops);
                }

                if (isBinaryOp()) {
                    o++;
                    processBinaryOp(block, ops);
                    block.addC((byte) 16, sym.pos);
                } else
                    break;
            } else {
                // Reaching here with nothing read means the expression is absent, which callers
                // such as value() inside an empty list rely on; anything partly read is an error.
                if (v != 0 || p != 0 || o != 0)
                    throw new InvalidExpression(sym.pos);
                else
                    return;
            }

        }

        if (p != 0)
            throw new InvalidParen(sym.pos);

        processRemainingOps(block, ops);
    }

    void readScalarValue(Block block) {
        String val = sym.value;
        if (accept((byte) 18)) {
            expect((byte) 34);
            value(block);
            expect((byte) 35);
            block.addC((byte) 42, sym.pos);
        } else if (accept((byte) 27)) {
            if (accept((byte) 34)) {
                function_call(block, val);
            } else {
                // v pripade identifikace promenne
                // vyzvedne se jeji aktualni hodnota
                var_ref_L(block, val);
                block.addC((byte) 4, sym.pos);
            }
        } else if (accept((byte) 23)) {
            block.addC((byte) 25, new Value(true), sym.pos);
        } else if (accept((byte) 24)) {
            block.addC((byte) 25, new Value(false), sym.pos);
        } else if (accept((byte) 25)) {
            int num = Integer.parseInt(val);
            block.addC((byte) 25, new Value(num), sym.pos);
        } else if (accept((byte) 26)) {
            double num = Double.parseDouble(val);
            block.addC((byte) 25, new Value(num), sym.pos);
        } else
            throw new UnexpectedSymbol(sym);
    }

    /**
     * Pops back to the nearest '('. Running out of stack first means a ')' had no matching '(' in
     * this expression.
     */
    void evaluateParentheses(Block block, OpStack ops) {
        OpItem op;
        while (true) {
            try {
                op = ops.pop();
            } catch (EmptyStackException e) {
                throw new InvalidParen(sym.pos);
            }
            // One code 18 is emitted for every popped item, including the '(' marker, to balance
            // the code 16 emitted when it was pushed.
            block.addC((byte) 18, sym.pos);
            if (op.op == 34) {
                break;
            }
            // Code 45 marks an entry with no instruction of its own (the '(' marker pushes it), so
            // nothing further is emitted for it.
            if (op.code != 45)
                block.addC(op.code, sym.pos);
        }
    }

    /**
     * The operator token is consumed before comparing priorities, and its position is used for the
     * flushed codes so errors point at it.
     */
    void processBinaryOp(Block block, OpStack ops) {
        // operator - porovnat priority,
        // odeslat operatory s vyssi/stejnou prioritou
        byte binOp = sym.type; // ulozim si operator
        TxtPos binPos = sym.pos;
        getsym();

        OpItem op;
        while (true) {
            try {
                op = ops.peek();
            } catch (EmptyStackException e) {
                break;
            }
            if (canExecuteBefore(op.op, binOp)) {
                op = ops.pop();
                block.addC((byte) 18, binPos);
                if (op.code != 45)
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
            { 51, 50 }, // unarni - a +
            { 33 },
            { 30, 31, 32 },
            { 28, 29 },
            { 43, 42, 45, 44 },
            { 40, 41 },
            { 11, 10 },
            { 12 },
            { 34 },
            { 52 }
    };

    // je priorita testovaneho operatoru vyssi nebo stejna nez current ?
    // true = testovany operator se vykona driv
    boolean canExecuteBefore(byte tested, byte current) {
        // Positions stay -1 for a code missing from the table, so an unknown tested operator
        // always executes before, and an unknown current one never lets anything pop.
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

        // Equal rows return true, making operators of one row left-associative: 8-3-2 pops '-'
        // before pushing the second and yields (8-3)-2 = 3. This also applies to POW.
        return (testedPos <= currentPos);
    }

    /**
     * Anything left after the last operand is flushed top-down, which is priority order since the
     * stack never holds a looser operator above a tighter one.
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
            block.addC((byte) 18, sym.pos);
            if (op.code != 45)
                block.addC(op.code, sym.pos);

        }
    }

    void formal_params(Block block) {
        // ID , ID , ID
        String name = sym.value;
        while (accept((byte) 27)) {
            block.addParam(name);

            if (!accept((byte) 47))
                return;

            name = sym.value;
        }
    }

    void create_variables(Block block) {
        // ID , ID , ID , ID
        String name = sym.value;
        while (accept((byte) 27)) {
            // vlozim nazev promenne
            block.addC((byte) 0, name, sym.pos);

            if (!accept((byte) 47))
                return;

            name = sym.value;
        }
    }

    public void p(String s) {
        if (debug)
            System.out.println(s);
    }

    public static void main(String[] args) {
        Lexer lex = new Lexer();
        Parser par = new Parser();

        String s = "";

        // With one argument it is the file name. With two, the first is a numeric debug level and
        // the second the file name; a level above 0 enables parser output, above 2 tracing.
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
            while ((c = br.read()) != -1)
                s += String.valueOf((char) c);

        } catch (IOException e) {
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
            // Runs until the program signals its end through EndOfBlock or ProgramTerminated.
            while (true)
                pgm.step();
        } catch (EndOfBlock e) { // program skoncil
        } catch (ProgramTerminated e) { // program byl ukoncen
        }
    }

}

/*
 * Turns source text into a Vector of Token objects with a character-driven state machine.
 * getTokens pads the text, reads the first character with getNext, then on each loop step
 * dispatches on status to one handler. handle_NONE classifies the current character: it either
 * emits a one- or two-character operator token, or it switches to the number, name or comment
 * state. The handler for that state keeps appending characters until one does not fit. addToken
 * stamps each token with the mark saved by resetToken and returns to ST_NONE without consuming the
 * character that ended it, so handle_NONE sees that character next. Whether '+' or '-' is binary
 * depends on the last token already emitted.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;


class Lexer {

    /**
     * Token type codes kept in Token.type: values 0 to 24 are the ids stored in the keyword table,
     * and 25 onward cover literals, identifiers and punctuation.
     */
    public static final byte KW_PROGRAM = 0;
    public static final byte KW_DEF = 1;
    public static final byte KW_WHILE = 2;
    public static final byte KW_IF = 3;
    public static final byte KW_ELIF = 4;
    public static final byte KW_ELSE = 5;
    public static final byte KW_END = 6;
    public static final byte KW_DO = 7;
    public static final byte KW_REPEAT = 8;
    public static final byte KW_UNTIL = 9;
    public static final byte KW_AND = 10;
    public static final byte KW_OR = 11;
    public static final byte KW_NOT = 12;
    public static final byte KW_RETURN = 13;
    public static final byte KW_BREAK = 14;
    public static final byte KW_CONTINUE = 15;
    public static final byte KW_VAR = 16;
    public static final byte KW_PRINT = 17;
    public static final byte KW_LENGTH = 18;
    public static final byte KW_APPEND = 19;
    public static final byte KW_CASE = 20;
    public static final byte KW_WHEN = 21;
    public static final byte KW_THEN = 22;
    public static final byte KW_TRUE = 23;
    public static final byte KW_FALSE = 24;
    public static final byte NUMBER_INT = 25;
    public static final byte NUMBER_REAL = 26;
    public static final byte IDENTIFIER = 27;
    public static final byte ADD = 28;
    public static final byte SUB = 29;
    public static final byte MUL = 30;
    public static final byte DIV = 31;
    public static final byte MOD = 32;
    public static final byte POW = 33;
    public static final byte LPAREN = 34;
    public static final byte RPAREN = 35;
    public static final byte LCURLY = 36;
    public static final byte RCURLY = 37;
    public static final byte LBRACKET = 38;
    public static final byte RBRACKET = 39;
    public static final byte EQ = 40;
    public static final byte NE = 41;
    public static final byte LT = 42;
    public static final byte LE = 43;
    public static final byte GT = 44;
    public static final byte GE = 45;
    public static final byte SEMICOLON = 46;
    public static final byte COMMA = 47;
    public static final byte ASSIGN = 48;
    public static final byte PERIOD = 49;
    public static final byte UNARY_PLUS = 50;
    public static final byte UNARY_MINUS = 51;
    public static final byte NULL = 52;

    /**
     * keywords is filled once by the constructor; tokens is rebuilt by every getTokens call, and
     * mustBeBinary reads its last element.
     */
    protected Vector keywords;
    protected Vector tokens;

    /**
     * input holds the padded text; idx is the index of the next character to read, so curChar is
     * always input.charAt(idx - 1).
     */
    protected String input;
    protected int idx;
    /**
     * token accumulates the text of a number or name while that state is active, and resetToken
     * empties it.
     */
    protected String token;
    /**
     * line and column locate curChar; markLine and markCol hold where the current token began, and
     * every emitted token takes its position from them.
     */
    protected int line, column;
    protected int markLine, markCol;
    protected char curChar;


    class Keyword {
        public String name;
        public byte id;

        public Keyword(String n, byte i) {
            name = n;
            id = i;
        }
    }

    void setupKeywords() {
        keywords = new Vector();
        keywords.add(new Keyword("program", KW_PROGRAM));
        keywords.add(new Keyword("def", KW_DEF));
        keywords.add(new Keyword("while", KW_WHILE));
        keywords.add(new Keyword("if", KW_IF));
        keywords.add(new Keyword("elif", KW_ELIF));
        keywords.add(new Keyword("else", KW_ELSE));
        keywords.add(new Keyword("end", KW_END));
        keywords.add(new Keyword("do", KW_DO));
        keywords.add(new Keyword("repeat", KW_REPEAT));
        keywords.add(new Keyword("until", KW_UNTIL));
        keywords.add(new Keyword("and", KW_AND));
        keywords.add(new Keyword("or", KW_OR));
        keywords.add(new Keyword("not", KW_NOT));
        keywords.add(new Keyword("return", KW_RETURN));
        keywords.add(new Keyword("break", KW_BREAK));
        keywords.add(new Keyword("continue", KW_CONTINUE));
        keywords.add(new Keyword("var", KW_VAR));
        keywords.add(new Keyword("print", KW_PRINT));
        keywords.add(new Keyword("length", KW_LENGTH));
        keywords.add(new Keyword("append", KW_APPEND));
        keywords.add(new Keyword("case", KW_CASE));
        keywords.add(new Keyword("when", KW_WHEN));
        keywords.add(new Keyword("then", KW_THEN));
        keywords.add(new Keyword("true", KW_TRUE));
        keywords.add(new Keyword("false", KW_FALSE));
    }

    /**
     * Linear, case-sensitive search over the table that returns null when s is no keyword, so "If"
     * or "PRINT" become identifiers.
     */
    Keyword getKeyword(String s) {
        Iterator i = keywords.iterator();
        while (i.hasNext()) {
            Keyword kw = (Keyword) i.next();
            if (kw.name.equals(s)) return kw;
        }
        return null;
    }

    /**
     * Reading past the end throws EndOfInput, which getTokens catches, though its padded input
     * stops the loop first; column is 1-based after the first read because it starts at 0.
     */
    void getNext() {
        try {
            // Reading at or past the end of input raises EndOfInput carrying the position of the
            // last character read.
            curChar = input.charAt(idx);
        } catch (Exception e) {
            throw new EndOfInput(line, column);
        }
        idx++;
        // The newline itself is counted on the new line at column 0, so the first character after
        // it gets column 1.
        if (curChar == '\n') {
            line++;
            column = 0;
        } else column++;
    }

    /**
     * The position is that of curChar; for a lone '!' or ':' this is the character after it, since
     * getNext has already advanced.
     */
    void throwUnknownChar() {
        throw new UnknownChar(line, column);
    }

    boolean isDigit() {
        return Character.isDigit(curChar);
    }

    boolean isLetter() {
        return Character.isLetter(curChar) || curChar == '_';
    }

    boolean isWhite() {
        return Character.isWhitespace(curChar);
    }

    /**
     * True when the previous token ends an operand, so "x-1" yields IDENTIFIER, SUB, NUMBER_INT 1,
     * while "(-1" yields LPAREN and NUMBER_INT "-1"; with no tokens yet, false.
     */
    boolean mustBeBinary() {
        boolean ret = false;
        if (tokens.size() < 1) return ret;
        Token tk = (Token) tokens.lastElement();
        byte t = tk.type;
        if (t == NUMBER_REAL || t == NUMBER_INT || t == IDENTIFIER || t == RPAREN || t == RBRACKET) ret = true;
        return ret;
    }


    /**
     * Scanner states; ST_NONE means no token is in progress and the next character starts one.
     */
    static final byte ST_NONE = 0;
    static final byte ST_NUM_INT = 1;
    static final byte ST_NUM_REAL = 2;
    static final byte ST_NAME = 3;
    static final byte ST_COMMENT = 4;

    protected byte status;

    void handle_NUM_INT() {
        // The dot is not consumed here: switching state lets handle_NUM_REAL append it. "3.14"
        // traces as "3", then state REAL, then "3.", "3.1", "3.14", and the space ends it as
        // NUMBER_REAL.
        if (curChar == '.') status = ST_NUM_REAL;

        else if (isDigit()) {
            token += curChar;
            getNext();
        } else addToken(NUMBER_INT, "int number", token);
    }

    void handle_NUM_REAL() {
        // A second dot is not appended and ends the number, so "1.2.3" gives "1.2" and then, via
        // the '.' case, "0.3".
        if ((curChar == '.' && token.indexOf('.') == -1) || isDigit()) {
            token += curChar;
            getNext();
        } else addToken(NUMBER_REAL, "real number", token);
    }

    void handle_NAME() {
        if (isDigit() || isLetter()) {
            token += curChar;
            getNext();
        } else {
            // Keywords are checked only once the whole word is read, so "ifx" stays an identifier
            // while "if" becomes KW_IF.
            Keyword kw = getKeyword(token);
            if (kw != null) addToken(kw.id, "keyword", token);
            else addToken(IDENTIFIER, "identifier", token);
        }
    }

    void handle_COMMENT() {
        // A comment runs to the newline; resetToken returns to ST_NONE and the getNext below
        // consumes the newline as part of the comment.
        if (curChar == '\n') resetToken();
        getNext();
    }

    void handle_NONE() {
        // Every token starts here, so its position is the mark set at its first character.
        resetToken();
        if (isDigit()) {
            status = ST_NUM_INT;
            token += curChar;
            getNext();
            return;
        }
        if (isLetter()) {
            status = ST_NAME;
            token += curChar;
            getNext();
            return;
        }
        if (isWhite()) {
            getNext();
            return;
        }
        if (curChar == '#') {
            status = ST_COMMENT;
            getNext();
            return;
        }

        switch (curChar) {

            // A number may begin with a dot: ".5" is built as "0." plus "5", giving NUMBER_REAL
            // "0.5".
            case '.':
                status = ST_NUM_REAL;
                token = "0.";
                getNext();
                break;
            case '=':
                // Both "=" and "==" produce EQ; a single '=' leaves the following character unread
                // for the next step.
                getNext();
                if (curChar == '=') getNext();
                addToken(EQ, "EQ");
                break;
            case '<':

                // "<=" gives LE, "<>" gives NE, anything else gives LT and is scanned on the next
                // step.
                getNext();
                if (curChar == '=') {
                    addToken(LE, "LE");
                    getNext();
                } else if (curChar == '>') {
                    addToken(NE, "NE");
                    getNext();
                } else addToken(LT, "LT");
                break;
            case '>':
                getNext();
                if (curChar == '=') {
                    addToken(GE, "GE");
                    getNext();
                } else addToken(GT, "GT");
                break;
            case '!':
                getNext();
                if (curChar == '=') {
                    getNext();
                    addToken(NE, "NE");
                } else throwUnknownChar();
                break;

            case '-':
                // With an operand before it '-' is SUB; otherwise a following digit starts a
                // negative number ("-5" gives token "-5" at the minus sign's position), and
                // anything else, including a space, gives UNARY_MINUS.
                getNext();
                if (mustBeBinary()) addToken(SUB, "sub");
                else if (isDigit()) {
                    status = ST_NUM_INT;
                    token = "-" + curChar;
                    getNext();
                } else addToken(UNARY_MINUS, "unary -");
                break;
            case '+':
                getNext();
                if (mustBeBinary()) addToken(ADD, "add");
                else if (isDigit()) {
                    status = ST_NUM_INT;
                    // Unlike '-', the sign is dropped here: "+5" yields NUMBER_INT "5".
                    token = "" + curChar;
                    getNext();
                } else addToken(UNARY_PLUS, "unary +");
                break;
            case '*':
                getNext();
                // "**" and '^' both produce POW.
                if (curChar == '*') {
                    addToken(POW, "pow");
                    getNext();
                } else addToken(MUL, "mul");
                break;

            case '/':
                getNext();
                // "/=" produces NE; a lone '/' gives DIV.
                if (curChar == '=') {
                    addToken(NE, "ne");
                    getNext();
                } else addToken(DIV, "div");
                break;

            case '%':
                // Emitting before getNext is harmless because the position comes from the mark,
                // not the current column.
                addToken(MOD, "mod");
                getNext();
                break;
            case '^':
                addToken(POW, "pow");
                getNext();
                break;
            case ';':
                addToken(SEMICOLON, "semicolon");
                getNext();
                break;
            case ',':
                addToken(COMMA, "comma");
                getNext();
                break;
            case ':':
                getNext();
                // Only ":=" is accepted; a lone ':' throws UnknownChar.
                if (curChar == '=') {
                    addToken(ASSIGN, "assign");
                    getNext();
                } else throwUnknownChar();
                break;
            case '(':
                addToken(LPAREN, "lparen");
                getNext();
                break;
            case ')':
                addToken(RPAREN, "rparen");
                getNext();
                break;
            case '{':
                addToken(LCURLY, "lcurly");
                getNext();
                break;
            case '}':
                addToken(RCURLY, "rcurly");
                getNext();
                break;
            case '[':
                addToken(LBRACKET, "lbracket");
                getNext();
                break;
            case ']':
                addToken(RBRACKET, "rbracket");
                getNext();
                break;
            default:
                throwUnknownChar();
        }//switch
    }

    /**
     * Resetting to ST_NONE without reading leaves the character that ended a number or name as
     * curChar, so handle_NONE rescans it.
     */
    void addToken(byte type, String name, String value) {
        TxtPos pos = new TxtPos(markLine, markCol);
        tokens.add(new Token(type, name, value, pos));
        resetToken();
    }

    /**
     * Operator and punctuation tokens carry a null value; their type and name identify them.
     */
    void addToken(byte type, String name) {
        TxtPos pos = new TxtPos(markLine, markCol);
        tokens.add(new Token(type, name, null, pos));
        resetToken();
    }

    /**
     * Marks curChar as the start of the next token, so it must run while curChar is that token's
     * first character.
     */
    void resetToken() {
        markLine = line;
        markCol = column;
        status = ST_NONE;
        token = "";
    }


    public Vector getTokens(String s) {
        tokens = new Vector();
        // Two spaces follow the text: the first ends a token still open at its end, and reading
        // the second stops the loop, so the last character is handled too.
        input = s + "  ";
        // All scanner state is reinitialised here, so one Lexer instance can tokenize several
        // inputs in turn.
        idx = 0;
        line = 1;
        column = 0;
        status = ST_NONE;
        // Loads the first character into curChar before the loop; resetToken then marks it as the
        // start of the first token.
        getNext();
        resetToken();
        // Only EndOfInput is caught: a message is printed and the tokens gathered so far are
        // returned.
        try {
            do {
                switch (status) {
                    case ST_NONE:
                        handle_NONE();
                        break;
                    case ST_NUM_INT:
                        handle_NUM_INT();
                        break;
                    case ST_NUM_REAL:
                        handle_NUM_REAL();
                        break;
                    case ST_NAME:
                        handle_NAME();
                        break;
                    case ST_COMMENT:
                        handle_COMMENT();
                        break;
                }
            } while (idx < input.length());
        } catch (EndOfInput e) {
            System.out.println("Konec vstupniho souboru");
        }
        return tokens;
    }


    /**
     * The keyword table is built once per instance and reused by every getTokens call.
     */
    public Lexer() {
        setupKeywords();
    }


    //ladici vypisy
    public boolean debug = false;

    public void p(String s) {
        // Output appears only when debug is true, which main sets.
        if (debug) System.out.println(s);
    }


    //testovaci hlavni program
    public static void main(String[] args) {
        // Reads the file named by args[0] one character at a time, tokenizes it and prints each
        // token; on IOException it prints the stack trace and returns without tokenizing.
        Lexer p = new Lexer();
        p.debug = true;
        String s = "";
        try (FileReader fr = new FileReader(args[0])) {
            BufferedReader br = new BufferedReader(fr);
            int c;
            while ((c = br.read()) != -1) s += (char) c;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Vector tokens = p.getTokens(s);
        p.p("Precteno:");
        Iterator i = tokens.iterator();
        while (i.hasNext()) {
            Token t = (Token) i.next();
            p.p(t.toString());
        }
    }
}

/*
 * Runs the language tools end to end. capture writes a program to a temp file, calls the main of
 * RunTest, Parser or Lexer with the options followed by the path, and returns everything printed
 * to System.out. The tests compare that text for printing, precedence, lists, functions, control
 * flow and error reports. Compile errors start with "ERROR:", while runtime errors start with
 * "RUNTIME ERROR:" after any output already printed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

/** The language jobs run the way the command line runs them: RunTest, Parser and Lexer mains. */
public class LanguageTest {

    /**
     * Any class name other than RunTest or Parser runs the Lexer. The options come first and the
     * path last, so opts {"3"} gives args {"3", path}.
     */
    static String capture(String cls, String text, String... opts) throws Exception {
        File f = File.createTempFile("pgm", ".txt");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        String[] args = new String[opts.length + 1];
        System.arraycopy(opts, 0, args, 0, opts.length);
        args[opts.length] = f.getPath();
        // System.out is swapped for an autoflushing UTF-8 buffer. The finally block restores it
        // even when main throws, so later tests still print to the console.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            if (cls.equals("RunTest")) RunTest.main(args);
            else if (cls.equals("Parser")) Parser.main(args);
            else Lexer.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString("UTF-8");
    }

    static String run(String body) throws Exception {
        // Adds the "program t;" header and a closing newline around the statements under test.
        return capture("RunTest", "program t;\n" + body + "\n");
    }

    @Test
    public void runTestPrintsEachPrintInOrder() throws Exception {
        // Prints an integer sum, a comparison as true, and a list in braces. The second call shows
        // that a program with no final newline still runs.
        assertEquals("3\ntrue\n{1, 2}\n", run("var x;\nx := 1 + 2;\nprint x;\nprint x = 3;\nprint {1, 2};"));
        assertEquals("1\n", capture("RunTest", "program t;\nprint 1;"));
    }

    @Test
    public void runTestReportsRuntimeError() throws Exception {
        // The line printed before the failing statement stays in the output.
        assertTrue(run("print 1;\nprint y;").startsWith("1\nRUNTIME ERROR: UnknownVariable"));
    }

    @Test
    public void runTestDebugLevel3ShowsTokensAndAssembly() throws Exception {
        // Debug level 3 prints the tokens first, then an assembly listing with the block name and
        // a three-digit index, and the program's own output last.
        String out = capture("RunTest", "program t;\nprint 5;\n", "3");
        assertTrue(out.startsWith("TOKENS:\nTOKEN( KEYWORD program"));
        assertTrue(out.contains("t 000:   CREATE_VAR"));
        assertTrue(out.contains("PRINT"));
        assertTrue(out.trim().endsWith("5"));
    }

    @Test
    public void parserDebugLevel1ListsBlocks() throws Exception {
        // Parser level 1 lists each block. A function block names its enclosing block in
        // parentheses and lists its parameters.
        String out = capture("Parser", "program t;\ndef f(a)\nreturn a;\nend;\nprint f(2);\n", "1");
        assertTrue(out.contains("PROGRAM:\n BLOCK 't':\n  function: f\n  0: CREATE_VAR"));
        assertTrue(out.contains(" BLOCK 'f' ( t):\n  param: a\n"));
    }

    @Test
    public void lexerMainPrintsTokens() throws Exception {
        // "program t; LMOT := 25;" gives seven tokens: program, t, ;, LMOT, :=, 25 and ;. Columns
        // count from 1, so 25 sits at column 9 after "LMOT := ".
        String out = capture("Lexer", "program t;\nLMOT := 25;\n");
        assertEquals("Precteno:", out.split("\n")[0]);
        assertTrue(out.contains("TOKEN( KEYWORD program  at radka: 1, sloupec: 1)\n"
                + "TOKEN( IDENTIFIER t "));
        assertTrue(out.contains("TOKEN( IDENTIFIER LMOT  at radka: 2, sloupec: 1)") && out.contains("TOKEN( ASSIGN ")
                && out.contains("TOKEN( INT NUMBER 25  at radka: 2, sloupec: 9)"));
        assertEquals(7, out.split("TOKEN\\(").length - 1);
    }

    @Test
    public void expressionsFollowPrecedenceAndTypes() throws Exception {
        // 2 ^ 3 ^ 2 gives 64.0, so ^ groups from the left and yields a real. 8 - 3 - 2 gives 3,
        // and 7 / 2 gives 3 as integer division. 1 + 2.5 gives the real 3.5, and 17 % 6 gives 5.
        assertEquals("64.0\n3\n9\n7\n3\n3.5\n-1\n5\ntrue\nfalse\n",
                run("print 2 ^ 3 ^ 2;\nprint 8 - 3 - 2;\nprint (1 + 2) * 3;\nprint 1 + 2 * 3;\n"
                        + "print 7 / 2;\nprint 1 + 2.5;\nprint -2 + 1;\nprint 17 % 6;\n"
                        + "print 1 < 2 and not 3 >= 4;\nprint 1 = 2 or 2 <> 2;"));
    }

    @Test
    public void listsIndexNestAppendAndCopy() throws Exception {
        // l[2][1] indexes into the nested list and gives 4. After m := l, appending to m and
        // setting m[0] leaves l as {1, 2}, so the assignment copies the list.
        assertEquals("{1, 2.5, {3, 4}, 7}\n4\n4\n{1, 2}\n{9, 2, 3}\n{}\n",
                run("var l, m, e;\nl := {1, 2.5, {3, 4}};\nappend(l, 7);\nprint l;\nprint length(l);\n"
                        + "print l[2][1];\nl := {1, 2};\nm := l;\nappend(m, 3);\nm[0] := 9;\n"
                        + "print l;\nprint m;\ne := {};\nprint e;"));
    }

    @Test
    public void functionsTakeParametersReturnAndRecurse() throws Exception {
        // fact(5) recurses down to n <= 1 and multiplies back up to 120.
        assertEquals("120\n7\n", run("def fact(n)\nif n <= 1 then\nreturn 1;\nend;\nreturn n * fact(n - 1);\nend;\n"
                + "def add(a, b)\nreturn a + b;\nend;\nprint fact(5);\nprint add(3, 4);"));
    }

    @Test
    public void conditionsAndLoops() throws Exception {
        // The while loop skips i = 2 and breaks at i = 4, so s = 1 + 3 = 4. From i = 4, the first
        // repeat breaks at 1 and the second counts down to 0.
        assertEquals("1\n2\n3\n4\n0\n",
                run("var i, s;\ndef pick(x)\nif x = 1 then\nreturn 1;\nelif x = 2 then\nreturn 2;\nelse\nreturn 3;\n"
                        + "end;\nend;\nprint pick(1);\nprint pick(2);\nprint pick(5);\n"
                        + "i := 0;\ns := 0;\nwhile i < 9 do\ni := i + 1;\nif i = 2 then\ncontinue;\nend;\n"
                        + "if i = 4 then\nbreak;\nend;\ns := s + i;\nend;\nprint s;\n"
                        + "repeat\ni := i - 1;\nif i = 1 then\nbreak;\nend;\nuntil false;\n"
                        + "repeat\ni := i - 1;\nuntil i <= 0;\nprint i;"));
    }

    @Test
    public void compileErrorsAreReported() throws Exception {
        // Argument counts are checked for too few, too many and none at all. A stray end is
        // reported, and a call to an undefined function fails at compile time.
        assertTrue(run("print 1 $ 2;").startsWith("ERROR: UnknownChar"));
        assertTrue(run("print 1 + ;").startsWith("ERROR: InvalidExpression"));
        assertTrue(run("print (1 + 2;").startsWith("ERROR: InvalidParen"));
        assertTrue(run("def f(a, b)\nreturn a;\nend;\nprint f(1);").startsWith("ERROR: InvalidNumParameters"));
        assertTrue(run("def f(a)\nreturn a;\nend;\nprint f(1, 2);").startsWith("ERROR: InvalidNumParameters"));
        assertTrue(run("def f(a)\nreturn a;\nend;\nprint f();").startsWith("ERROR: InvalidNumParameters"));
        assertTrue(run("print 1;\nend;\nprint 2;").startsWith("ERROR: UnexpectedSymbol"));
        assertTrue(run("print g(1);").startsWith("ERROR: FatalError: Fatalni chyba: Function not found: g"));
    }

    @Test
    public void runtimeErrorsStopTheProgram() throws Exception {
        // Assigning an undeclared variable, using an integer as a condition, and indexing past a
        // one-element list each stop the run with a runtime error.
        assertTrue(run("x := 1;").startsWith("RUNTIME ERROR: UnknownVariable: Nedefinovana promenna 'x"));
        assertTrue(run("if 1 then\nprint 2;\nend;").startsWith("RUNTIME ERROR: InvalidOperation: Neplatna operace: getBool"));
        assertTrue(run("var l;\nl := {1};\nprint l[3];").startsWith("RUNTIME ERROR: InvalidOperation: Neplatna operace: index mimo rozsah"));
    }
}

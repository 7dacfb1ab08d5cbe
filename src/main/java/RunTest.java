/*
 * Command-line driver that reads a source file, turns it into tokens and a Block, and runs it on
 * Program. After each step it prints any PRINT output. A debug level given before the file name
 * enables token listing, tracing and assembly listing.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class RunTest {

  public static void p(String s) {
    
    if (s!=null)
    System.out.println(s);
  }
  
  public static void main(String args[]) {
    String s = "";
    // With one argument it is the file name. With two, the first is the debug level and the second
    // is the file.
    String fname = args[0];
    int debuglevel = 0;
    if (args.length>1) {
      fname = args[1];
      debuglevel = Integer.parseInt(args[0]);
    }
    
    try (FileReader fr = new FileReader(fname)) {
      BufferedReader br = new BufferedReader(fr);
      int c;
      while ((c=br.read())!=-1)   
       s+=(char) c;
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }
    
    try {
      Lexer lex = new Lexer();
      Vector toks = lex.getTokens(s);

      if (debuglevel>1) { // zobrazi tokeny vzniknule z textu
	p("TOKENS:");
	for (Iterator i = toks.iterator(); i.hasNext();) {
	  Token t = (Token) i.next();
	  p(t.toString());
	}
      }
      
      Parser par = new Parser();
      // Level 1 and above enable parser debug and step tracing, level 2 lists tokens, and level 3
      // also prints the assembly.
      par.debug = (debuglevel>0);
      Block mb = par.parse(toks);
	
      

      Program pgm = new Program(mb);
      pgm.traceOn = debuglevel>0;
    
       if (debuglevel>2) {
         p("===========================================");
         p(par.asm());
         p("===========================================");
      }

      try {
	while(true) {
	  pgm.step();
	  // p skips null, so output appears only after steps that executed PRINT.
	  p(pgm.printBuf);
	}
      } 
      catch (EndOfBlock e) {
      }
      catch (ProgramTerminated e) {
        // This is reached when the main block is left by an explicit leave. Running past the end
        // of the block ends quietly through EndOfBlock.
        p("PROGRAM TERMINATED");
      }
      catch (Exception e) {  
	p("RUNTIME ERROR: "+e);
	e.printStackTrace();
      }

    } catch (Exception e) {  
      p("ERROR: "+e);
      e.printStackTrace();
    }
  }// main

} // class

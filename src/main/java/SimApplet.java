/*
 * Builds an AWT applet where the user edits a program in a small scripting language, compiles it
 * and drives a Simulation component with Reset, Run, Pause, Step, Stop and Compile buttons. init
 * lays out the simulation in the centre, a card panel on the right that flips between the source
 * editor and a debug view, controls above and a console below. It hands the simulation the
 * console, the source area, the debug labels and the score labels. The shared flag running and the
 * buttons' enabled states track which action may come next; at start only Compile is enabled, so
 * Run waits for a successful compilePgm.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

public class SimApplet extends Applet {

    /**
     * Sample program loaded into the editor at startup; compilePgm lexes and parses whatever the
     * editor holds, so this text is only a starting point the user may overwrite.
     */
    String pgm_text = 
    	"program example_program;\n"+
    	"\n"+
    	"var i;\n"+
    	"\n"+
        "LMOT := 20;\n"+
        "RMOT := 20;\n"+
        "\n"+
    	"while true\n"+
    	"do\n"+
    	"\tif LEYE > 0 then\n"+
    	"\t\tLMOT := 5;\n"+
        "\t\tRMOT := 25;\n"+
    	"\t\tcontinue;\n"+
    	"\tend;\n"+
    	"\tif REYE > 0 then\n"+
    	"\t\tRMOT := 5;\n"+
        "\t\tLMOT := 25;\n"+
    	"\t\tcontinue;\n"+
    	"\tend;\n"+
    	"end;\n"
    ;
	
    
    /**
     * Source editor: the simulation gets it through setSource, and compilePgm reads its text on
     * every compile.
     */
    TextArea txt;
    
    TextArea dbg;
    
    /**
     * Card layout with two cards, "code" and "debug": startSim and stepSim show the debug card,
     * while stopSim, stopSimulation and the idle branch of resetSim switch back to the editor.
     */
    CardLayout pgmLayout;
    Panel pgmPanel;
    
    /**
     * Read-only output area shared by the simulation (via setConsole) and by the applet's own
     * compile and reset messages.
     */
    TextArea console;
    
    Checkbox showDebug;
    Checkbox showOutput;
    Checkbox showArrows;
    
    Choice enemyChoice;
    
    Simulation sim;
    
    /**
     * Ten debug labels plus the variable list, handed to the simulation through setLabels at the
     * end of init.
     */
    Label dbgLabels[];
    List varList;
    
    Button resetBut;
    Button runBut;
    Button stopBut;
    Button pauseBut;
    Button stepBut;
    
    Button compileBut;
    
    CheckboxGroup taskRadio;
    Checkbox taskSumoRBut;
    Checkbox taskLineRBut;
    
    Checkbox zpomalit;
    
    Label ScoreLab;
    Label ScoreText;
    Label TimeLab;
    Label TimeText;
    
    /**
     * Editor colours, public and static so other classes can reuse the same palette.
     */
    public static Color codeFg = new Color(80, 155, 80);
    public static Color codeBg = new Color(230, 230, 230);
    
    
    /**
     * Builds the whole UI and then configures the simulation; sim must exist before setConsole,
     * setSource and the checkbox listeners use it.
     */
    public void init() {
    	running = false;
        setLayout(new BorderLayout(4,4));
        
		Panel statPanel = new Panel();
		statPanel.setLayout(new BorderLayout());
        
        console = new TextArea(4,50);
        console.setBackground(new Color(80, 80, 80));
        console.setForeground(new Color(255, 255, 255));
        Font f = new Font("MonoSpaced", Font.PLAIN, 10);
        console.setFont( f );
        console.setEditable(false);
        statPanel.add("Center", console);
        
    	Panel simPanel = new Panel();
		sim = new Simulation();
		sim.setConsole(console);
		simPanel.setLayout(new BorderLayout());
		simPanel.add("Center", sim);
    	
        
        Panel codeTextPanel = new Panel();
        codeTextPanel.setLayout(new BorderLayout());
      	txt = new TextArea(30,50);
      	txt.setBackground(codeBg);
      	txt.setForeground(codeFg);
      	f = new Font("MonoSpaced", Font.PLAIN, 11);
      	txt.setFont(f);
      	// The text is set before the listener is registered, so loading the sample does not reach
      	// codeChanged.
      	txt.setText(pgm_text);
      	txt.addTextListener( new TextListener() {
      		public void textValueChanged(TextEvent e) {
      			codeChanged();
      		}
      	});
      	codeTextPanel.add("Center", txt);
       
      	
      	Panel debugPanel = new Panel();
      	debugPanel.setLayout(new GridLayout(2,1));
      	
      	Panel debugCode = new Panel();
      	// The same count sizes both the grid rows and the label array, so each label gets exactly
      	// one row.
      	int numLabels = 10;
      	debugCode.setLayout(new GridLayout(numLabels, 1));
        f = new Font("MonoSpaced", Font.PLAIN, 11);
        dbgLabels = new Label[numLabels];
        for(int i=0;i<dbgLabels.length;i++) {
        	Label lab = new Label("--");
        	lab.setFont( f );
        	dbgLabels[i] = lab;
        	debugCode.add(lab);
        }
      	debugPanel.add(debugCode);
      	
      	varList = new List(10);
      	f = new Font("MonoSpaced", Font.PLAIN, 10);
      	varList.setFont( f );
      	debugPanel.add(varList);
      	
        pgmPanel = new Panel();
        pgmLayout = new CardLayout();
        pgmPanel.setLayout(pgmLayout);
        pgmPanel.add("code", codeTextPanel);
        pgmPanel.add("debug",debugPanel);
        

        sim.setSource(txt);
        
        Panel ctrlPanel = new Panel(new BorderLayout());
        Panel scorePanel = new Panel();
        // A 4x2 grid holding eight cells in add order: score label and value, time label and
        // value, the two task radios, then the opponent label and choice.
        scorePanel.setLayout(new GridLayout(4,2,2,2));
        
        Color col1 = new Color(255, 0, 0);
        Font f2 = new Font("MonoSpaced", Font.BOLD, 16);
        ScoreLab = new Label("SCORE:");
        scorePanel.add(ScoreLab);
        ScoreText = new Label("00000");
        ScoreText.setFont( f2 );
        ScoreText.setForeground(col1);
        scorePanel.add(ScoreText);

        TimeLab = new Label("TIME:");
        scorePanel.add(TimeLab);
        TimeText = new Label("00:00.000");
        TimeText.setFont( f2 );
        TimeText.setForeground(col1);
        scorePanel.add(TimeText);
        
        taskRadio = new CheckboxGroup();
        taskSumoRBut = new Checkbox("Sumo", taskRadio, false);
        scorePanel.add(taskSumoRBut);
        taskSumoRBut.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The guard makes the handler act only when this radio becomes selected, not when
				// it is deselected.
				if( taskSumoRBut.getState() ) {
					setTaskSumo();
				}
			}
        });
        // The line task starts selected, which is why the opponent choice is disabled at the end
        // of init.
        taskLineRBut = new Checkbox("Čára", taskRadio, true);
        scorePanel.add(taskLineRBut);
        taskLineRBut.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if( taskLineRBut.getState() ) {
					setTaskLine();
				}
			}
        });

        final String enemySimplest = "Hejbal";
        final String enemyNormal = "Bloudič";
        final String enemyHard = "Hledač";
        
        enemyChoice = new Choice();
        enemyChoice.add(enemySimplest);
        enemyChoice.add(enemyNormal);
        enemyChoice.add(enemyHard);
        // Dispatches to one of three setters depending on which of the three labels is selected.
        enemyChoice.addItemListener( new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				String sel = enemyChoice.getSelectedItem();
				if(sel == enemySimplest) {
					setEnemySimplest();
				} else if( sel == enemyNormal ) {
					setEnemyNormal();
				} else if( sel == enemyHard ) {
					setEnemyHard();
				}
			}
        });
        scorePanel.add(new Label("Sumo soupeř"));
        scorePanel.add(enemyChoice);
		
		ctrlPanel.add("West", scorePanel);
		Panel ctPan2 = new Panel(new GridLayout(2,1));
        // A 1x6 grid with one cell for each of the six buttons added below.
        Panel butPan = new Panel(new GridLayout(1,6));
		resetBut = new Button("Reset");
		butPan.add(resetBut);
        resetBut.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetSim();
			}
        });
        runBut = new Button("Spustit");
        butPan.add(runBut);
        runBut.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startSim();
			}
        });
		pauseBut = new Button("Pauza");
		butPan.add(pauseBut);
		pauseBut.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pauseSim();
			}
		});
		stepBut = new Button("Krok");
		butPan.add(stepBut);
		stepBut.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stepSim();
			}
		});
        stopBut = new Button("Stop");
        butPan.add(stopBut);
        stopBut.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopSim();
			}
        });
        compileBut = new Button("Kompilovat");
        butPan.add(compileBut);
        compileBut.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				compilePgm();
			}
        });
        
        Panel optsPanel = new Panel();
        showDebug = new Checkbox( "Debug", true );
        optsPanel.add(showDebug);
		showDebug.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Display options are written straight into public fields of the simulation, so
				// they take effect without a restart.
				sim.showDebug = showDebug.getState();
			}
		});
        
        showOutput = new Checkbox( "Výstup programu", true );
        optsPanel.add(showOutput);
		showOutput.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				sim.showOutput = showOutput.getState();
			}
		});
		
        showArrows = new Checkbox( "Vektory", true );
        optsPanel.add(showArrows);
		showArrows.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				sim.showArrows = showArrows.getState();
			}
		});
		
        zpomalit = new Checkbox( "Zpomalit", true );
        optsPanel.add(zpomalit);
		zpomalit.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(zpomalit.getState()) {
					// The delay is passed as a string: "1" while slowing is checked, "0"
					// otherwise.
					sim.setDelay("1");
				} else {
					sim.setDelay("0");
				}
			}
		});
		
		ctPan2.add(butPan);
		ctPan2.add(optsPanel);
		ctrlPanel.add("Center", ctPan2);
		
    	// Initial state: only Compile is usable; Run and Step are enabled only after compilePgm
    	// succeeds or the simulation is stopped.
    	runBut.setEnabled(false);
    	compileBut.setEnabled(true);
    	stopBut.setEnabled(false);    
    	stepBut.setEnabled(false);  
		pauseBut.setEnabled(false);
		resetBut.setEnabled(false);
	
        add("Center", simPanel);
        add("East", pgmPanel);
        add("North", ctrlPanel);
        add("South", statPanel);
           
        setVisible(true);
        
        // Initial settings are passed as strings; "1" for arrows and delay matches the Vektory and
        // Zpomalit checkboxes starting checked.
        sim.setArrows("1");
        sim.setDelay("1");
        sim.setFPS("20");
        sim.setLabels(dbgLabels, varList);
        sim.setScoreLabels(ScoreText, TimeText);

        // Disabled because the line task is the default; setTaskSumo enables it and setTaskLine
        // disables it again.
        enemyChoice.setEnabled(false);
        
    }
    
    void codeChanged() {
    }
    
    /**
     * Prints one line to standard output.
     */
    public static void p(String s) {
    	System.out.println(s);
    }
    
    // - funkce simulace - //
    
    boolean running;
    
    /**
     * While running, reset stops, waits 200 ms, resets and calls startSim again, so the run
     * continues from the start. When idle it stops, shows the editor, re-enables Run and Step,
     * waits 500 ms, then resets and redraws. The sleeps run on the AWT event thread and block the
     * UI for their duration.
     */
    void resetSim() {
        console.setText("RESET");
        if (running) {
        	sim.stop();
        	running = false;
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException ie) { }
			sim.reset();
			startSim();
		} else {
		    sim.stop();
		    running = false;
		    pgmLayout.show(pgmPanel, "code");
			runBut.setEnabled(true);
			compileBut.setEnabled(true);
			stopBut.setEnabled(false);
			pauseBut.setEnabled(false);
			stepBut.setEnabled(true);
			try {
				Thread.sleep(500);
			}
			catch (InterruptedException ie) { }
			sim.reset();
			System.gc();
			sim.repaint();
			sim.reDrawInfo();
		}
    }
    
    /**
     * Stops any run, switches the simulation to the sumo task, resets and redraws, then enables
     * the opponent choice, which only matters for this task.
     */
    void setTaskSumo() {
		stopSimulation();
		sim.setSumo();
		sim.reset();
		System.gc();
		try {
			Thread.sleep(100);
		}
		catch (InterruptedException ie) { }
		sim.repaint();
		sim.reDrawInfo();
		enemyChoice.setEnabled(true);
    }
    
    /**
     * Same sequence as setTaskSumo but for the line task, and the opponent choice is disabled
     * again.
     */
    void setTaskLine() {
		stopSimulation();
		sim.setLine();
		sim.reset();
		System.gc();
		try {
			Thread.sleep(100);
		}
		catch (InterruptedException ie) { }
		sim.repaint();
		sim.reDrawInfo();
		enemyChoice.setEnabled(false);
    }
    
    /**
     * Used by the task switches; unlike stopSim it leaves the task radios as they are, skips
     * pgmReset and sets sim.ready after the 500 ms wait.
     */
    void stopSimulation() {
		sim.stop();
		running = false;
		pgmLayout.show(pgmPanel, "code");
		runBut.setEnabled(true);
		compileBut.setEnabled(true);
		stopBut.setEnabled(false);
		pauseBut.setEnabled(false);
		stepBut.setEnabled(true);
		
		try {
			Thread.sleep(500);
		}
		catch (InterruptedException ie) { }
		sim.ready = true;
    }
    
    /**
     * Disables the task radios for the run; of the methods here, only stopSim re-enables them.
     */
    void startSim() {
    	sim.start();
    	System.gc();
    	running = true;
		pgmLayout.show(pgmPanel, "debug");
        runBut.setEnabled(false);
        compileBut.setEnabled(false);
        stopBut.setEnabled(true);
        stepBut.setEnabled(false); 
        pauseBut.setEnabled(true);
        resetBut.setEnabled(true);
        taskLineRBut.setEnabled(false);
        taskSumoRBut.setEnabled(false);
    }
    
    /**
     * Leaves Run enabled so the user can switch from stepping to a continuous run; sim.ready is
     * set before each step call, and running is left unchanged.
     */
    void stepSim() {
		pgmLayout.show(pgmPanel, "debug");
        runBut.setEnabled(true);
        compileBut.setEnabled(false);
        stopBut.setEnabled(true);
        stepBut.setEnabled(true); 
        pauseBut.setEnabled(true);
        resetBut.setEnabled(true);
        
        sim.ready = true;
        sim.step();
    }
    
    /**
     * Keeps the debug card showing and leaves Stop and Reset enabled; Compile stays disabled until
     * a stop.
     */
    void pauseSim() {
		sim.stop();
    	running = false;
        runBut.setEnabled(true);
        pauseBut.setEnabled(false);
        stepBut.setEnabled(true);
    }
    
    /**
     * Full stop: restores the editor, re-enables task selection, waits 500 ms, then calls pgmReset
     * on the simulation.
     */
    void stopSim() {
		sim.stop();
		running = false;
		pgmLayout.show(pgmPanel, "code");
		runBut.setEnabled(true);
		compileBut.setEnabled(true);
		stopBut.setEnabled(false);
		pauseBut.setEnabled(false);
		stepBut.setEnabled(true);
        taskLineRBut.setEnabled(true);
        taskSumoRBut.setEnabled(true);
		
		try {
			Thread.sleep(500);
		}
		catch (InterruptedException ie) { }
		sim.pgmReset();
		System.gc();
    }
    
    /**
     * Pipeline: Lexer turns the text into tokens, Parser builds a Block, Program wraps it and the
     * simulation receives it via setPgm. A newline is appended so the text always ends with one
     * before lexing.
     */
    void compilePgm() {
		try {
			Lexer lex = new Lexer();
			Vector toks = lex.getTokens( txt.getText() +"\n" );
			Parser par = new Parser();
			// Run is turned off before parsing, so a parse exception leaves it disabled.
			runBut.setEnabled(false);
			Block mb = par.parse( toks );
			Program pgm = new Program(mb);
			pgm.traceOn = false;
			sim.setPgm( pgm );
			sim.readLines();
			runBut.setEnabled(true);
	        stepBut.setEnabled(true); 
		    console.setText("Kompilace proběhla bez chyb" );
		}
		catch( Exception e ) {

		    // Pulls a line number out of the exception text: the digits after the last "radka: "
		    // up to the next comma. For a message ending "radka: 12, ..." this gives ls = 12. If
		    // any step throws, ls stays -1.
		    String s = e.toString();
			String radka = "radka: ";
			int ls = -1;
		    try {
		    	
		    	int last_r = s.lastIndexOf( radka );
		    	String linS = s.substring(last_r + radka.length() ); 
		    	
		    	linS = linS.substring(0, linS.indexOf(','));
		    	ls = Integer.parseInt(linS);
		    } catch ( Exception e2 ) { }
			
			// Re-reads the source lines and points the simulation at the failing line, which can
			// be -1 when no number was found.
			sim.readLines();
			sim.setSourcePos( ls, 0 );
			
			runBut.setEnabled(false);
	        stepBut.setEnabled(false);

			// Shows the exception and the extracted line number in the console; the stack trace
			// goes to standard error.
			console.setText("ERROR: "+ e+ "/ " +ls);
			e.printStackTrace();
		}
    }
    
    /**
     * The three opponent setters forward directly to the simulation.
     */
    void setEnemySimplest() {
    	sim.setEnemySimplest();
    }

    void setEnemyNormal() {
    	sim.setEnemyNormal();
    }

    void setEnemyHard() {
    	sim.setEnemyHard();
    }
    
    
} // KONEC SimApplet //

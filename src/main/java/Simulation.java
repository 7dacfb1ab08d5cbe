/*
 * Runs and draws a robot simulation on an AWT canvas. A background thread runs a loop, and each
 * pass calls pgmStep. pgmStep takes the sensor readings from the first half of an Environment step
 * and feeds them into the loaded Program. It runs one program step, then passes the motor outputs
 * back to the second half of the Environment step. Drawing is double-buffered through update and
 * paintFrame, which map world coordinates to pixels with trX and trY. Program progress is tracked
 * in pgmStatus, which moves from NONE to LOADED, then RUNNING, then ENDED or FAILED.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.util.Iterator;
import java.util.Vector;

//------------- Simulation class ---------------------------------
class Simulation extends Canvas implements Runnable  {

   /**
    * The loop in run continues only while the running thread is this field, so stop ends the loop
    * by setting it to null.
    */
   Thread animator = null;
   Environment env;
   // off-screen buffer
   Dimension offDimension = null;
   /**
    * Off-screen buffer that update creates again whenever offGraphics is null or the canvas size
    * has changed; stop clears it.
    */
   Image offImage = null;
   Graphics offGraphics = null;
   // users console window
   TextArea console = null;
   // source window
   TextArea source = null;

   /**
    * One label per visible source row; its length sets the height of the debug window and the
    * half-window scroll offset.
    */
   Label labels[];
   /**
    * Row texts, each starting with a padded line number; built by readLines on the first
    * setSourcePos call.
    */
   String lines[];
   List vars;

   Label scLab;
   Label tmLab;

   Program pgm;
   /**
    * Source line last scrolled to; reDrawInfo scrolls again only when the program position moves
    * to another line.
    */
   int curLine = 0;
   /**
    * Previous time-label parts; starting at -1 lets the first reDrawInfo set the label.
    */
   int lastMins = -1, lastSecs = -1, lastMsec = -1;
   String lastVarStr = "3e3r34r4r4t54";

   /**
    * Milliseconds added to the target wake-up time on each loop pass.
    */
   int delay;
   /**
    * Loop pass counter; the screen is redrawn when it is a multiple of 1000/fps.
    */
   int frame;
   /**
    * Must lie between 1 and 1000 before start, because run divides 1000 by it and then takes frame
    * modulo the result.
    */
   int fps;

   // velikost plochy v px
   int winW = 300;
   /**
    * Kept equal to the canvas size by update; trX and trY put the world origin at winW/2, winH/2.
    */
   int winH = 300;

   public boolean showArrows = false;
   public boolean ready = false;
   public boolean showDebug = true;
   public boolean showOutput = true;


   public Simulation() {
       env = new Environment(false);
       delay = 0;
       frame = 0;
       pgm = null;
       // Stays NONE until setPgm, so pgmStep only advances the environment.
       pgmStatus = NONE;
   }

   /**
    * sumoTask decides whether the center line is drawn and which game-over message is printed.
    */
   public void setLine() { env.sumoTask = false; }
   public void setSumo() { env.sumoTask = true; }

   public Dimension getMinimumSize() {
         return new Dimension(200, 200);
   }

   public void setScoreLabels(Label sc, Label tm) {
       scLab = sc;
       tmLab = tm;
   }

   public void setConsole(TextArea ta) {
      console = ta;
   }

   public void setSource(TextArea ta) {
      source = ta;
   }

   /**
    * The argument is ignored; any call turns on the debug arrows.
    */
   public void setArrows(String s) {
      showArrows = true;
   }

   /**
    * A null argument gives 0, so the loop does not pause between passes; text that is not a number
    * throws NumberFormatException.
    */
   public void setDelay(String s) {
      delay = s != null? Integer.parseInt(s) : 0;
   }

   /**
    * A null argument gives the default of 25 frames per second.
    */
   public void setFPS(String s) {
      fps = s != null? Integer.parseInt(s) : 25;
   }

   public void setLabels(Label lab[], List v) {
       labels = lab;
       vars = v;
   }


   public void setEnemySimplest() { env.ctrlEnemy = Environment.CTRL_ENEMY_SIMPLEST; }
   public void setEnemyNormal() { env.ctrlEnemy = Environment.CTRL_ENEMY_NORMAL; }
   public void setEnemyHard() { env.ctrlEnemy = Environment.CTRL_ENEMY_HARD; }


   public static void p(String s) { System.out.println(s); }

   /**
    * This is the animation loop. Each pass runs one program step, and the screen and info panels
    * are redrawn only every (1000/fps)th frame, about fps times a second at a delay of 1 ms.
    */
   public void run() {
       int fps_const = 1000 / fps;
       long tm = System.currentTimeMillis();
       while (Thread.currentThread() == animator) {
           pgmStep();
           // repaint the applet window
           if (frame % (fps_const) == 0) {
              repaint();
              reDrawInfo(); // show output, debug data ...
           }
           // Delay depending on how far we are behind.
           try {
               // tm is a target time, not the current time, so a slow pass shortens the next
               // sleep. With delay 5 and a pass that took 7 ms, the loop sleeps 0 ms and catches
               // up.
               tm += delay;
               Thread.sleep(Math.max(0,tm-System.currentTimeMillis()));
           }
           catch (InterruptedException e) {
               // An interrupt ends the loop the same way stop does.
               break;
           }
           // Advance the animation frame.
           frame++;
        }
   }

   public void setPgm(Program p) {
       pgm = p;
       // The next pgmStep moves LOADED to RUNNING.
       pgmStatus = LOADED;
   }

   /**
    * Does nothing without a program; otherwise returns an ENDED or FAILED program to LOADED and
    * clears the scroll position.
    */
   public void pgmReset() {
       if (pgm != null) {
          pgm.reset();
          pgmStatus = LOADED;
          curLine = 0;
       }
   }

   public void reset() {
       env.reset();
       pgmReset();
   }

   /**
    * Only RUNNING lets the program set the motors and is reported to simulate_step_2.
    */
   protected int pgmStatus;
   protected final static int NONE = -1;
   protected final static int LOADED = 0;
   protected final static int RUNNING = 1;
   protected final static int ENDED = 2;
   protected final static int FAILED = 3;

   void pgmStep() {
       // The motors stay at zero unless the program ran a step without error in this pass.
       double LMOT = 0, RMOT = 0;

       // Indexes 0 to 8 of the sensor array map in order to the nine sensor setters below.
       int[] sensors = env.simulate_step_1();

       if (pgm != null) {
          // The first step after loading or reset starts the program.
          if (pgmStatus == LOADED) pgmStatus = RUNNING;
          if (pgmStatus == RUNNING) {
             // robot has got games status from simulation environment
             try {
                // setup sensors for program
                pgm.setLFTOUCH(sensors[0]);
                pgm.setLRTOUCH(sensors[1]);
                pgm.setRFTOUCH(sensors[2]);
                pgm.setRRTOUCH(sensors[3]);
                pgm.setLEYE(sensors[4]);
                pgm.setREYE(sensors[5]);
                pgm.setCEYE(sensors[6]);
                pgm.setLRADAR(sensors[7]);
                pgm.setRRADAR(sensors[8]);
                pgm.setTIME(env.t);

                pgm.step();

                // The motor commands are read only after step, so they reflect this step's sensor
                // inputs.
                LMOT = pgm.getLMOT().getDouble();
                RMOT = pgm.getRMOT().getDouble();
             }
             catch (EndOfBlock e) { pgmStatus = ENDED; }
             catch (ProgramTerminated e) { pgmStatus = ENDED; }
             catch (Exception e) {
                 // Any other exception is logged and shown on the console, which must be set here.
                 // The status becomes FAILED, so the program stays stopped until pgmReset.
                 p("RUNTIME ERROR: "+e);
                 e.printStackTrace();
                 console.append("\nRUNTIME ERROR: "+e);
                 pgmStatus = FAILED;
             }
          }
       }
       //==================================================================
       // The core calculation: Use program output (LMOT, RMOT)
       // to simulate movement of Robot. Function changes e:Environment
       // and variables that store sensor readings depending on e.
       //==================================================================
       env.simulate_step_2(LMOT,RMOT, pgmStatus == RUNNING);

       // stop clears animator, so the loop leaves after this pass; printGameOver also needs the
       // console.
       if (env.gameOver) {
           stop();
           repaint();
           printGameOver();
           pgmStatus = ENDED;
       }
   }

   //================================
   // Print new stuff to console
   public void reDrawInfo() {
        // print program output
        if (console != null && pgm != null && showOutput) {
            // printBuf is appended on every redraw in which it is non-null; it is not cleared
            // here.
            String s = pgm.printBuf;
            if (s != null)
              console.append("\n"+s);
        }
        // print debug info
        if (console != null && pgm != null && showDebug) showVars();
        if (source != null && pgm != null && showDebug) {
            // The source view scrolls again only when the line changes, not the column.
            TxtPos p = pgm.getPos();
            if (p.line != curLine) setSourcePos(p.line, p.col);
        }
        // print score - time
        if (scLab != null && tmLab != null) {
            // env.t counts seconds: 75.25 gives mins 1, secs 15, msec 250, shown as "01:15.250".
            int mins = (int)env.t / 60;
            int secs = (int)env.t % 60;
            int msec = (int)(env.t*1000) % 1000;
            // Sets the time label only when a part has changed; the stored parts are updated
            // either way.
            if (mins != lastMins || secs != lastSecs || msec != lastMsec)
                tmLab.setText((""
                     +SimUtil.lpad(""+mins,'0',2)+":"
                     +SimUtil.lpad(""+secs,'0',2)+"."
                     +SimUtil.lpad(""+msec,'0',3)));
            lastMins = mins;
            lastSecs = secs;
            lastMsec = msec;
            // A score of 12.5 gives sc_s 12 and sc_ms 500, shown as "012.500".
            int sc_s = (int)env.score;
            int sc_ms = (int)(env.score*1000) % 1000;
            scLab.setText((""
              +SimUtil.lpad(""+sc_s,'0',3)+"."
              +SimUtil.lpad(""+sc_ms,'0',3)));
        }
   }


   // read lines from source
   public void readLines() {
      // Without a source window, lines stays null.
      if (source == null) return;
      String s = source.getText();
      // The array is sized by character count, which is an upper bound on the line count, plus one
      // debug view of rows. Every slot gets a padded line number, so the view never runs past it.
      lines = new String[s.length() + labels.length];
      // fill empty line numbers
      for (int i=0; i<lines.length; i++) {
          // Each slot starts as its 1-based line number, padded to width 4 by SimUtil.rpad, so
          // empty rows still show numbers.
          lines[i] = SimUtil.rpad(""+(i+1), 4);
      }
      // read lines with replaced TABs
      int no = 0;
      // A newline moves to the next slot; every other character except a tab is appended as it is.
      for (int i=0; i<s.length(); i++) {
         char c = s.charAt(i);
         if (c=='\t') {
            int pos = lines[no].length();
            // Tab stops count from the start of the numbered row: pos 6 gives ntab 8, adding two
            // spaces, and pos 8 gives 16.
            int ntab = 8*(pos/8+1);
            for (int j=pos; j<ntab; j++) lines[no] += ' ';
         }
         else if (c=='\n') no++;
         else lines[no] += c;
      }
   }

   public void setSourcePos(int line, int col) {
      curLine = line;
      // The rows are built once and built again only if lines is set back to null.
      if (lines == null) readLines();
      // scroll text +|- a few lines, so that current line in on the
      // middle of debug window
      int half = labels.length / 2;
      if (line < half) {
         for (int i=0; i<labels.length; i++) {
             labels[i].setText(lines[i]);
             setLabelSelected(labels[i], i+1 == line);
         }
      }
      else {
         for (int i=0; i<labels.length; i++) {
             labels[i].setText(lines[i+line-half]);
             setLabelSelected(labels[i], i+1 == half);
         }
      }
   }

   void showVars() {

      // read var list into text string
      String vtxt = "";
      // The entries are read two at a time: the first is shown as is, and the second is
      // right-aligned after it on the same row.
      Vector vs = pgm.getAllVarList();
      Iterator i = vs.iterator();
      while (i.hasNext()) {
          String s = (String)i.next();
          vtxt += s;
      }
      // The list box is rebuilt only when the joined text of all entries differs from the previous
      // call.
      if (!lastVarStr.equals(vtxt)) {
        vars.removeAll();
        int max = 40;
        i = vs.iterator();
        while (i.hasNext()) {
            String a = (String)i.next();
            String b = "";
            if (i.hasNext()) {
               b = (String)i.next();
               // Pads the second item with spaces so that a short pair fills 40 characters; an odd
               // last entry is added alone.
               int num = max - a.length();
               vars.add(a+SimUtil.lpad(b, ' ', num));
            }
            else vars.add(a);
        }
      }
      lastVarStr = vtxt;
   }

   /**
    * Highlighting swaps the code foreground and background colors.
    */
   public void setLabelSelected(Label lab, boolean select) {
      if (select) {
         lab.setForeground(SimApplet.codeBg);
         lab.setBackground(SimApplet.codeFg);
      }
      else {
         lab.setBackground(SimApplet.codeBg);
         lab.setForeground(SimApplet.codeFg);
      }
   }

   /**
    * Runs one pass without the thread, with no sleep, and always redraws both the canvas and the
    * panels.
    */
   public void step() {
       pgmStep();
       // repaint the applet window
       repaint();
       reDrawInfo(); // show output, debug data ...
       // No delay needed, everybody's waiting for command
   }

   //-------------------------------------------------------
   // applet related staff (thread, graphics)
   public void start() {
      // ready lets paintFrame draw; each call starts a new thread, which becomes the one the loop
      // checks for.
      ready = true;
      animator = new Thread(this);
      animator.start();
   }

   /**
    * Synchronized with update, so the buffer cannot be cleared while a frame is being painted; the
    * next update creates it again.
    */
   public synchronized void stop() {
      animator = null;
      offImage = null;
      offGraphics = null;
   }

   public void paint(Graphics g) {
      update(g);
   }

   public synchronized void update(Graphics g) {
      // offGraphics is checked first, and short-circuit evaluation keeps offDimension from being
      // read while it is still null.
      Dimension d = size();
      winW = d.width;
      winH = d.height;
      // Create the offscreen graphics context
      if ((offGraphics == null)
       || (d.width != offDimension.width)
       || (d.height != offDimension.height)) {
           offDimension = d;
           offImage = createImage(d.width, d.height);
           offGraphics = offImage.getGraphics();
      }
      // Erase the previous image
      offGraphics.setColor(getBackground());
      offGraphics.fillRect(0, 0, d.width, d.height);
      offGraphics.setColor(Color.black);
      // Paint the frame into the image
      paintFrame(offGraphics);
      // Paint the image onto the screen
      g.drawImage(offImage, 0, 0, null);
   }

   public void paintFrame(Graphics g) {
      if (!ready) return;
      Dimension d = size();

      // The world is 2.2 units wide across the canvas: a width of 440 gives 200 pixels per unit.
      Opts.scale = d.width / 2.2;

      g.setColor(Color.gray);
      g.fillRect(0, 0, d.width, d.height);
      // use grey background

      if (env.robotOverLine) {
         g.setColor(Color.white);
         if (!env.robot2OverLine && env.sumoTask) g.setColor(Color.green);
      }
      else {
         g.setColor(Color.cyan);
      }
      for (int i=0; i<env.shapes.length; i++) {
         fillPolygon(g, env.shapes[i]);
      }

      if (!env.sumoTask) {
         for (int i=0; i<env.centerLine.length; i++) {
             // A center-line point is drawn green when its third value is positive and light gray
             // otherwise.
             if (env.centerLine[i][2] > 0) g.setColor(Color.green);
             else g.setColor(new Color(200,200,200));
             fillCircle(g, env.centerLine[i][0], env.centerLine[i][1], 0.01);
         }
      }

      // Fixed obstacles are drawn first and robots last, so the robots appear on top.
      for (int i=0; i<env.obstacles.length; i++) {
          paintObstacle(g, env.obstacles[i]);
      }

      g.setColor(Color.yellow);
      for (int i=0; i<env.freeObstacles.length; i++) {
          paintFreeObstacle(g, env.freeObstacles[i]);
      }

      for (int i=0; i<env.robots.length; i++) {
          paintFreeObstacle(g, env.robots[i]);
      }
   }

   void printGameOver() {
      String s = "Konec simulace. ";
      int sc_s = (int)env.score;
      int sc_ms = (int)(env.score*1000) % 1000;
      String sc = (
        SimUtil.lpad(""+sc_s,'0',3)+"."
        +SimUtil.lpad(""+sc_ms,'0',3));
        // In the sumo task the result depends only on whether the first robot is still over the
        // line.
        if (env.sumoTask) {
           if (!env.robotOverLine) {
               s += " Prohrál(-a) jste.";
           }
           else {
              s += " Vyhrál(-a) jste. Score: "+sc;
           }
        }
        else {
           int mp = env.missingCenterLinePoints();
           int mpmax = env.centerLine.length;
           // The missed share uses integer division: 3 of 40 points gives 300/40 = 7 %.
           if (mp < 1) {
              s += "Úkol splněn. Score: "+sc;
           }
           else {
              s += "Úkol nesplněn. Robot minul "
                   +(100*mp / mpmax)
                   +" % dráhy";
          }
        }
      console.append("\n"+s);
   }

   //-- rendering stuff


   int trX(double x) {
       // Width 300, scale 136.36 and x 0.5 give 150 + 68 = 218.
       return (int)(winW/2 + x*Opts.scale);
   }

   int trY(double y) {
       // The subtraction flips the y axis, because world y grows upward and screen y grows
       // downward.
       return (int)(winH/2 - y*Opts.scale);
   }

   void fillPolygon(Graphics g, PolyShape p) {
       if (p == null) return;
       int x[] = new int[p.pts.length];
       int y[] = new int[p.pts.length];
       for (int i=0; i<p.pts.length; i++) {
           x[i] = trX(p.pts[i].x);
           y[i] = trY(p.pts[i].y);
       }
       g.fillPolygon(x, y, x.length);
   }

   void drawLine2D(Graphics g, double x1, double y1, double x2, double y2) {
       g.drawLine(trX(x1), trY(y1), trX(x2), trY(y2));
   }

   void drawCircle(Graphics g, double x, double y, double r) {
       int w = (int)(2*r*Opts.scale);
       // The top-left corner uses y+r because the axis is flipped.
       g.drawOval(trX(x-r), trY(y+r), w, w);
   }

   void fillCircle(Graphics g, double x, double y, double r) {
       int w = (int)(2*r*Opts.scale);
       g.fillOval(trX(x-r), trY(y+r), w, w);
   }

   void paintPolyShape(Graphics g, PolyShape p) {
       for (int i=0; i<p.pts.length; i++) {
           // j wraps to 0 to close the outline; edges with a null end point are skipped.
           int j = (i+1 < p.pts.length) ? (i+1) : 0;
           if (p.pts[i] != null && p.pts[j] != null)
              drawLine2D(g, p.pts[i].x, p.pts[i].y , p.pts[j].x, p.pts[j].y);
       }
   }

   void paintVector(Graphics g, p2d origin, p2d vector) {
       // The head is two strokes, each 8% of the scaled vector, rotated by ±30° and drawn back
       // from the tip.
       vector = vector.times(Opts.vscale);
       p2d r2 = origin.plus(vector);
       drawLine2D(g, origin.x, origin.y, r2.x, r2.y);
       double fi = Math.PI / 6;
       p2d left = vector.times(0.08).rotate(-fi).negative().plus(r2);
       p2d right = vector.times(0.08).rotate(fi).negative().plus(r2);
       drawLine2D(g, left.x, left.y, r2.x, r2.y);
       drawLine2D(g, right.x, right.y, r2.x, r2.y);
   }

   public void paintFreeObstacle(Graphics g, FreeObstacle fo) {
       // Robots are filled red and other free obstacles yellow.
       if (fo instanceof Robot) {
           g.setColor(Color.red);
       }
       else {
           g.setColor(Color.yellow);
       }
       fillPolygon(g, fo.shape);
       if (showArrows) {
           // solid arrows
           g.setColor(Color.black);
           paintVector(g, fo.pos, fo.v);
           // dynamic arrows
           p2d aA = fo.adhA.rotate(fo.fi);
           p2d aB = fo.adhB.rotate(fo.fi);
           g.setColor(Color.magenta);
           paintVector(g, fo.pos.plus(aA), fo.omV_A);
           paintVector(g, fo.pos.plus(aB), fo.omV_B);
           g.setColor(Color.blue);
           // Mc is drawn as a vertical arrow, scaled by 100 and placed 0.2 units right of the body
           // position.
           paintVector(g, fo.pos.plus((new p2d(0.2,0))), (new p2d(0,1)).times(fo.Mc*100));
           paintVector(g, fo.pos, fo.Fc);
           g.setColor(Color.green);
           paintVector(g, fo.pos.plus(aA), fo.FfrA);
           paintVector(g, fo.pos.plus(aB), fo.FfrB);
       }
       // robots
       if (fo instanceof Robot) {
         Robot r = (Robot)fo;
         for (int j=0; j<r.optSensorsRot.length; j++) {
             p2d s = new p2d(r.optSensorsRot[j]);
             // A sensor dot is white when its value is 0 and black otherwise.
             if (r.optSensors[j].value == 0) g.setColor(Color.white);
             else g.setColor(Color.black);
             fillCircle(g, s.x, s.y, 0.01);
             g.setColor(new Color(230, 200, 0));
             drawCircle(g, s.x, s.y, 0.01);
         }
         for (int j=0; j<r.touchSensorsRot.length; j++) {
             p2d s = new p2d(r.touchSensorsRot[j]);
             if (r.touchSensors[j].value == 0) g.setColor(Color.white);
             else g.setColor(Color.black);
             fillCircle(g, s.x, s.y, 0.01);
             g.setColor(Color.black);
             drawCircle(g, s.x, s.y, 0.01);
         }
         // Only the first robot gets the extra 0.03-radius ring.
         if (r == env.robots[0]) {
            g.setColor(Color.black);
            drawCircle(g, r.pos.x, r.pos.y, 0.03);
         }
      }
   }

   public void paintObstacle(Graphics g, Obstacle o) {
       g.setColor(new Color(80,80,100));
       fillPolygon(g, o.shape);
   }

}

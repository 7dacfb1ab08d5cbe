/*
 * Drives SimApplet through the handlers its buttons call: compilePgm, stepSim, startSim, pauseSim,
 * stopSim, resetSim and the task and enemy setters. It then checks the enabled buttons, the
 * console, the clock label, the highlighted source line, the variable list and the robots. Every
 * test builds a fresh applet and calls init() before any handler, so each one starts from the same
 * default program and button state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Label;

import org.junit.Before;
import org.junit.Test;

/** Drives the simulator through the handlers its buttons call; needs an X display. */
public class SimAppletTest {

    SimApplet app;

    @Before
    public void setUp() {
        app = new SimApplet();
        app.init();
    }

    /**
     * compilePgm compiles whatever txt holds. Without setText, init's default program is compiled.
     */
    void compile(String text) {
        app.txt.setText(text);
        app.compilePgm();
    }

    /**
     * Stops early once the game is over, so n is an upper bound on the steps taken.
     */
    void steps(int n) {
        for (int i = 0; i < n && !app.sim.env.gameOver; i++) app.stepSim();
    }

    /**
     * The current line is the debug label whose background is codeFg. Returns null when no line is
     * marked.
     */
    Label selectedLabel() {
        for (int i = 0; i < app.dbgLabels.length; i++)
            if (app.dbgLabels[i].getBackground() == SimApplet.codeFg) return app.dbgLabels[i];
        return null;
    }

    /**
     * The arguments follow the order run, compile, stop, step, pause.
     */
    void assertButtons(boolean run, boolean compile, boolean stop, boolean step, boolean pause) {
        assertEquals(run, app.runBut.isEnabled());
        assertEquals(compile, app.compileBut.isEnabled());
        assertEquals(stop, app.stopBut.isEnabled());
        assertEquals(step, app.stepBut.isEnabled());
        assertEquals(pause, app.pauseBut.isEnabled());
    }

    @Test
    public void slowDownStartsCheckedWithDelayOne() {
        assertTrue(app.zpomalit.getState());
        assertEquals(1, app.sim.delay);
    }

    @Test
    public void defaultProgramDrivesRobotOnLine() {
        // After 100 stepSim calls the clock shows 00:00.030 and both motors hold 20. The
        // highlighted label starts with a line number padded to four characters, which equals the
        // program's current line.
        app.compilePgm();
        assertEquals("Kompilace proběhla bez chyb", app.console.getText());
        Robot r = app.sim.env.robots[0];
        steps(100);
        assertTrue(app.sim.env.t > 0.029);
        assertEquals(20.0, r.speedL, 0);
        assertEquals(20.0, r.speedR, 0);
        assertTrue(r.pos.x < 0.65);
        assertEquals("00:00.030", app.TimeText.getText());
        assertEquals(app.sim.pgm.getPos().line, Integer.parseInt(selectedLabel().getText().substring(0, 4).trim()));
        assertTrue(app.varList.getItem(0).startsWith("LMOT=20"));
    }

    @Test
    public void lineTaskEndsAtLastCentrePoint() {
        // Spins in place until TIME reaches 0.38, then drives straight. The run must end with the
        // failure message and a whole-number percentage.
        compile("program konec;\nwhile TIME < 0.38 do\nLMOT := 10;\nRMOT := -10;\nend;\nLMOT := 20;\nRMOT := 20;\n");
        steps(20000);
        assertTrue(app.sim.env.gameOver);
        assertTrue(app.console.getText().matches("(?s).*Konec simulace\\. Úkol nesplněn\\. Robot minul \\d+ % dráhy"));
    }

    @Test
    public void sumoEnemiesMoveAndRunEnds() {
        // Plays sumo once against each enemy level. Each time the enemy must have left its start
        // pose (x 0, fi -PI/2), and the console must report a win or a loss.
        for (int e = 0; e < 3; e++) {
            app.setTaskSumo();
            assertTrue(app.enemyChoice.isEnabled());
            if (e == 0) app.setEnemySimplest();
            else if (e == 1) app.setEnemyNormal();
            else app.setEnemyHard();
            compile("program sumo;\nLMOT := 30;\nRMOT := 30;\n");
            steps(20000);
            Robot enemy = app.sim.env.robots[1];
            assertTrue(enemy.pos.x != 0 || enemy.fi != -Math.PI / 2);
            assertTrue(app.console.getText().matches("(?s).*Konec simulace\\. +(Vyhrál|Prohrál)\\(-a\\) jste.*"));
        }
        app.setTaskLine();
        assertFalse(app.sim.env.sumoTask);
        assertFalse(app.enemyChoice.isEnabled());
    }

    @Test
    public void buttonsFollowRunPauseStepStop() throws Exception {
        // Before compiling, only Compile is enabled. Stepping disables Compile and enables Stop
        // and Pause. Running also disables Run and Step and locks the task choice.
        assertButtons(false, true, false, false, false);
        app.compilePgm();
        assertButtons(true, true, false, true, false);
        TxtPos first = app.sim.pgm.getPos();
        app.stepSim();
        assertButtons(true, false, true, true, true);
        app.startSim();
        assertButtons(false, false, true, false, true);
        assertFalse(app.taskSumoRBut.isEnabled());
        app.pauseSim();
        assertButtons(true, false, true, true, false);
        Thread.sleep(100);
        // After a pause, manual steps still move the program on. stopSim returns it to its first
        // position and unlocks the task choice.
        steps(50);
        assertNotEquals(first, app.sim.pgm.getPos());
        app.stopSim();
        assertButtons(true, true, false, true, false);
        assertTrue(app.taskSumoRBut.isEnabled());
        assertEquals(first, app.sim.pgm.getPos());
    }

    @Test
    public void resetPutsRobotBack() {
        app.compilePgm();
        steps(500);
        // Reset puts the robot back at (0.65, -0.3), zeroes t, score and the clock, and restores
        // the buttons shown after a compile.
        app.resetSim();
        Robot r = app.sim.env.robots[0];
        assertEquals(0.65, r.pos.x, 0);
        assertEquals(-0.3, r.pos.y, 0);
        assertEquals(0, app.sim.env.t, 0);
        assertEquals(0, app.sim.env.score, 0);
        assertEquals("00:00.000", app.TimeText.getText());
        assertButtons(true, true, false, true, false);
    }

    @Test
    public void compileErrorsShowInConsoleAndDebugView() {
        compile("");
        assertTrue(app.console.getText().startsWith("ERROR:"));
        assertButtons(false, true, false, false, false);
        compile("program p;\nvar x;\n\nx := 1;\n\nx := 2;\n\nx := 1 + ;\n");
        assertTrue(app.console.getText().startsWith("ERROR: InvalidExpression"));
        assertTrue(selectedLabel().getText().startsWith("8   x := 1 + ;"));
        assertButtons(false, true, false, false, false);
    }
}

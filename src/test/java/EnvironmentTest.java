/*
 * Checks the rules of one simulation step, which is split in two: simulate_step_1 returns the
 * sensor array and simulate_step_2 applies the motor commands and advances time and score. The
 * asserts fix the layout of that array: slots 0 to 3 are touch sensors, 4 and 6 are optical, and 7
 * and 8 are radar. The hard enemy controller is tested on a bare Robot, and collision torque is
 * tested by running transform, zero and handleCollisions directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules a simulation step rests on: sensors, motors, score and the enemy controller. */
public class EnvironmentTest {

    /**
     * reset() runs before any step, so every test starts from the robots' start poses, which the
     * sensor and score asserts depend on.
     */
    static Environment env(boolean sumo) {
        Environment env = new Environment(sumo);
        env.reset();
        return env;
    }

    @Test
    public void opticalSensorsReadTrackColour() {
        Environment env = env(false);
        // At the line-task start pose, optical slot 4 reads 0 and slot 6 reads 1.
        int[] s = env.simulate_step_1();
        assertEquals(0, s[4]);
        assertEquals(1, s[6]);
    }

    @Test
    public void touchSensorsReadWalls() {
        Environment env = env(false);
        // At (0, 0.88) facing fi = 0, touch slots 0 and 2 report contact and slots 1 and 3 do not.
        env.robots[0].pos.set(0, 0.88);
        env.robots[0].fi = 0;
        int[] s = env.simulate_step_1();
        assertEquals(1, s[0]);
        assertEquals(1, s[2]);
        assertEquals(0, s[1]);
        assertEquals(0, s[3]);
    }

    @Test
    public void radarMeasuresRobotAhead() {
        Environment env = env(true);
        // In sumo the start pose sees nothing, so slot 7 reads -1. Facing fi = 0, both radar slots
        // read 510. Facing PI, the target is lost again.
        assertEquals(-1, env.simulate_step_1()[7]);
        env.robots[0].fi = 0;
        int[] s = env.simulate_step_1();
        assertEquals(510, s[7]);
        assertEquals(510, s[8]);
        env.robots[0].fi = Math.PI;
        assertEquals(-1, env.simulate_step_1()[7]);
    }

    @Test
    public void motorsAreClamped() {
        Environment env = env(false);
        env.simulate_step_1();
        // Asking for 50 and -45 gives 30 and -30, so motor speed is clamped to plus or minus 30 on
        // both signs.
        env.simulate_step_2(50, -45, true);
        assertEquals(30, env.robots[0].speedL, 0);
        assertEquals(-30, env.robots[0].speedR, 0);
    }

    @Test
    public void stepsOffLineAddToScore() {
        Environment env = env(false);
        env.simulate_step_1();
        env.simulate_step_2(0, 0, true);
        // After one step at the start, the score equals t. Once the robot is moved to (-0.9, 0.8),
        // the score runs one Opts.dt ahead of t.
        assertEquals(env.t, env.score, 1e-12);
        env.robots[0].pos.set(-0.9, 0.8);
        env.simulate_step_1();
        env.simulate_step_2(0, 0, true);
        assertEquals(env.t + Opts.dt, env.score, 1e-12);
    }

    @Test
    public void hardEnemyTurnsTowardRadarAndSearchesWhenLost() {
        // With 300 on the left radar and 200 on the right, the controller turns clockwise with
        // both wheels forward (speedL > speedR > 0). Swapping the values reverses the turn, and -1
        // on both radars switches the state to searching.
        Robot r = new Robot("h");
        r.hardStatus = Robot.hsPursuit;
        r.radarSensors[0].value = 300;
        r.radarSensors[1].value = 200;
        r.controlHard();
        assertTrue(r.hardClockwise);
        assertTrue(r.speedL > r.speedR && r.speedR > 0);
        r.radarSensors[0].value = 200;
        r.radarSensors[1].value = 300;
        r.controlHard();
        assertFalse(r.hardClockwise);
        assertTrue(r.speedR > r.speedL);
        r.radarSensors[0].value = -1;
        r.radarSensors[1].value = -1;
        r.controlHard();
        assertEquals(Robot.hsSearching, r.hardStatus);
    }

    /**
     * Places the two robots in a fixed relative pose offset by (dx, dy), then returns the torque
     * Mc on robot 1 after the collision pass.
     */
    static double pushedTorque(double dx, double dy) {
        Environment env = env(true);
        env.robots[1].pos.set(dx, dy);
        env.robots[1].fi = -1.2;
        env.robots[0].pos.set(0.02 + dx, -0.09 + dy);
        env.robots[0].fi = 0.3;
        env.transform();
        env.zero();
        env.handleCollisions();
        return env.robots[1].Mc;
    }

    @Test
    public void pushTurnsRobotAlikeAnywhereInArena() {
        // The same relative pose at the origin and at (0.3, 0.3) must give torques equal within
        // 1e-9, so the torque depends on relative position only.
        assertEquals(pushedTorque(0, 0), pushedTorque(0.3, 0.3), 1e-9);
    }
}

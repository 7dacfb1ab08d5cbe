/**
 * Simulates a flat arena with robots, fixed walls and movable obstacles, either as a
 * line-following course or as a circular sumo ring. Each tick is split in two calls.
 * simulate_step_1 zeroes forces, places every body, reads sensors and flags center-line progress,
 * then returns robot 0's readings as nine ints. simulate_step_2 applies the motor inputs, drives
 * the enemy robots, resolves contacts, integrates motion and updates t, score and gameOver.
 * robotOverLine and robot2OverLine are set in step 1 and read in step 2, so step 1 must run first
 * on every tick.
 */
class Environment {
  /**
   * Ground polygons; the optical sensors and the over-line checks look at shapes[0], and a sensor
   * inside it reads that shape's color.
   */
  public PolyShape[] shapes;
  /**
   * Fixed walls; each task builds four and transforms them once, and the per-step transform never
   * moves them.
   */
  public Obstacle[] obstacles = null;

  /**
   * Movable bodies; both task builders leave this empty, but every per-step loop handles any
   * count.
   */
  public FreeObstacle[] freeObstacles = null;

  /**
   * robots[0] takes the motor inputs; any later index is driven by the ctrlEnemy routine.
   */
  public Robot[] robots;

  public double t;
  /**
   * Grows by Opts.dt on each line-task step in which no vertex of robot 0 lies on shapes[0].
   */
  public double penalizace;
  public double score;
  public boolean robotOverLine;
  public boolean robot2OverLine;
  public boolean sumoTask;
  /**
   * Once true, both step methods stop changing the world; step 1 still returns the last sensor
   * values.
   */
  public boolean gameOver;
  /**
   * Scaled center-line points; column 2 is a visited flag, 0 or 1.
   */
  public double[][]centerLine;
  /**
   * Raw points in course units; createLineTask maps them by x*0.07-1.1 and y*0.07-1.04, so the
   * first point (24.935, 10.654) becomes about (0.645, -0.294), next to the robot's start at
   * (0.65, -0.3).
   */
  public double[][]centerLine_0 = {
    { 24.935,10.654 },
    { 24.165,10.658 },
    { 23.376,10.658 },
    { 22.341,10.658 },
    { 21.549,10.648 },
    { 21.252, 9.923 },
    { 20.953, 9.133 },
    { 20.653, 8.398 },
    { 20.381, 7.663 },
    { 20.104, 6.964 },
    { 19.755, 6.165 },
    { 19.183, 5.648 },
    { 18.448, 5.648 },
    { 17.740, 5.648 },
    { 16.983, 5.647 },
    { 16.434, 5.993 },
    { 16.433, 6.928 },
    { 16.433, 7.717 },
    { 16.433, 8.398 },
    { 16.434, 9.067 },
    { 16.434, 9.922 },
    { 16.434,10.661 },
    { 15.768,10.659 },
    { 15.014,10.659 },
    { 14.092,10.659 },
    { 13.237,10.659 },
    { 12.375,10.659 },
    { 11.636,10.659 },
    { 10.849,10.659 },
    { 10.007,10.659 },
    { 9.254, 10.591 },
    { 8.989, 10.150 },
    { 9.607,  9.357 },
    { 10.360, 8.796 },
    { 11.201, 8.273 },
    { 11.914, 7.724 },
    { 12.314, 6.971 },
    { 12.287, 6.157 },
    { 12.063, 5.465 },
    { 11.614, 4.804 },
    { 10.879, 4.205 },
    { 10.008, 4.014 },
    { 9.245, 4.042 },
    { 8.456, 4.123 },
    { 7.662, 4.257 },
    { 6.903, 4.515 },
    { 6.250, 4.995 },
    { 5.736, 5.750 },
    { 5.335, 6.516 },
    { 5.080, 7.309 },
    { 4.841, 8.137 },
    { 4.610, 9.073 },
    { 4.644, 10.113 },
    { 4.977, 11.095 },
    { 5.669, 11.790 },
    { 6.707, 12.279 },
    { 7.806, 12.672 },
    { 8.891, 12.890 },
    { 10.025,12.971 },
    { 10.988,12.972 },
    { 11.859,12.972 },
    { 12.820,12.971 },
    { 13.675,12.964 },
    { 13.384,13.598 },
    { 13.084,14.262 },
    { 12.793,14.873 },
    { 12.494,15.538 },
    { 11.832,15.667 },
    { 11.008,15.809 },
    { 10.255,15.925 },
    { 9.489, 16.047 },
    { 8.810, 16.239 },
    { 7.996, 16.549 },
    { 7.660, 17.014 },
    { 7.792, 17.648 },
    { 8.320, 18.172 },
    { 9.058, 18.568 },
    { 9.804, 18.839 },
    { 10.632,19.110 },
    { 11.405,19.361 },
    { 12.131,19.615 },
    { 12.853,19.976 },
    { 13.314,20.539 },
    { 13.436,21.319 },
    { 13.450,22.079 },
    { 13.463,22.757 },
    { 13.470,23.520 },
    { 13.701,24.219 },
    { 14.200,24.706 },
    { 14.718,25.224 },
    { 15.290,25.796 },
    { 15.889,26.395 },
    { 16.379,25.932 },
    { 16.916,25.386 },
    { 17.439,24.898 },
    { 18.008,24.307 },
    { 18.456,23.744 },
    { 18.463,22.883 },
    { 18.456,22.012 },
    { 18.456,21.124 },
    { 18.829,20.628 },
    { 19.535,20.628 },
    { 20.342,20.628 },
    { 21.271,20.628 },
    { 22.214,20.628 },
    { 23.069,20.628 },
    { 23.971,20.622 },
    { 24.935,20.622 }
  };

  /**
   * Values for ctrlEnemy; simulate_step_2 picks the control routine of robots 1 and up by this
   * value.
   */
  public static final int CTRL_ENEMY_SIMPLEST= 0;
  public static final int CTRL_ENEMY_NORMAL= 1;
  public static final int CTRL_ENEMY_HARD= 2;

  /**
   * Builds the chosen task but does not transform the robots; the first simulate_step_1 does that.
   */
  public Environment(boolean makeSumo) {
    if(!makeSumo) {
      createLineTask();
    } else {
      createSumoTask();
    }
  }

  /**
   * Rebuilds the current task from scratch, so it creates new robots and walls. It transforms them
   * so their shapes are placed before anything reads them, and it clears progress and timing.
   * ctrlEnemy keeps its value.
   */
  public void reset() {
    if(sumoTask) {
      createSumoTask();
    } else {
      createLineTask();
    }
    transform();
    clearCenterLine();
    penalizace= 0;
    t= 0;
    score= 0;
    gameOver= false;
  }

  /**
   * Marks every point unvisited; in the sumo task the array is empty and nothing happens.
   */
  public void clearCenterLine() {
    for(int i= 0; i < centerLine.length; ++ i) {
      centerLine[i][2]= 0;
    }
  }

  /**
   * Counts points whose flag is still 0, e.g. 10 points with 3 flagged returns 7; in the sumo task
   * it returns 0.
   */
  public int missingCenterLinePoints() {
    int res= centerLine.length;
    for(int i= 0; i < centerLine.length; ++ i) {
      if(centerLine[i][2] > 0) -- res;
    }
    return res;
  }

  /**
   * Uses the transformed robot shapes, so transform must run before this. simulate_step_1 does
   * that.
   */
  public void updateCenterLine() {
    if(!sumoTask) {
      for(int i= 0; i < centerLine.length; ++ i) {
        p2d center= new p2d(centerLine[i][0], centerLine[i][1]);
        // Any point within 0.08 of robot 0's center is flagged, several in one step if they are
        // close. Flags stay set until clearCenterLine or reset.
        if(center.minus(robots[0].pos).length() < 0.08) {
          centerLine[i][2]= 1;
        }
      }
    }

    Robot robot= robots[0];
    // Cleared first so the flag reflects only this step: it is true if at least one vertex of
    // robot 0 lies inside shapes[0].
    robotOverLine= false;
    for(int j= 0; j < robot.shape.pts.length; ++ j) {
      if(shapes[0].ptIn(robot.shape.pts[j])) {
        robotOverLine= true;
        break;
      }
    }
    // robot2OverLine is updated only in sumo, where robots[1] exists.
    if(sumoTask) {
      // druhy robot jednicky sumo
      robot= robots[1];
      robot2OverLine= false;
      for(int j= 0; j < robot.shape.pts.length; ++ j) {
        if(shapes[0].ptIn(robot.shape.pts[j])) {
          robot2OverLine= true;
          break;
        }
      }
    }
  }

  /**
   * Builds the course polygon from draha with the same scaling as the center line. It places one
   * robot at (0.65, -0.3) facing +y and surrounds the area with four walls.
   */
  public void createLineTask() {
    sumoTask= false;
    shapes= new PolyShape[1];

    // Local vertex list in course units; the loop below scales it in place, which is harmless
    // because each call makes a new array.
    double draha[][] = {
      {18.946,24.163,},
      {15.946,27.163,},
      {12.946,24.163,},
      {12.894,21.766,},
      {12.839,20.949,},
      {12.376,20.350,},
      {11.042,19.806,},
      {8.946,19.163,},
      {7.966,18.717,},
      {7.149,17.900,},
      {7.040,17.083,},
      {7.231,16.294,},
      {8.320,15.776,},
      {9.790,15.368,},
      {11.995,15.014,},
      {12.676,13.544,},
      {9.196,13.513,},
      {6.958,13.108,},
      {4.946,12.163,},
      {4.154,10.794,},
      {3.946,9.163,},
      {4.746,6.238,},
      {5.434,5.049,},
      {6.005,4.368,},
      {6.931,3.878,},
      {8.183,3.606,},
      {9.496,3.463,},
      {10.443,3.497,},
      {11.296,3.813,},
      {12.322,4.722,},
      {12.839,5.975,},
      {12.946,7.163,},
      {12.295,8.126,},
      {10.988,9.106,},
      {10.008,9.705,},
      {9.763,10.195,},
      {10.416,10.168,},
      {15.946,10.163,},
      {15.946,5.163,},
      {19.896,5.113,},
      {21.946,10.163,},
      {24.946,10.163,},
      {24.946,11.163,},
      {21.062,11.175,},
      {19.074,6.165,},
      {16.946,6.163,},
      {16.946,11.163,},
      {9.946,11.163,},
      {8.891, 11.093},
      {8.347, 10.467},
      {8.646, 9.563},
      {9.681, 8.588},
      {11.124,7.690},
      {11.746,6.913},
      {11.614,6.002},
      {11.015,4.967},
      {10.196,4.613},
      {7.993, 4.777},
      {7.203, 4.995},
      {6.632, 5.348},
      {5.760, 6.982},
      {5.196, 9.163},
      {5.297, 10.358},
      {5.946, 11.163},
      {7.666, 12.019},
      {9.696, 12.413},
      {14.546,12.413},
      {12.946,16.163},
      {10.062,16.511},
      {8.646, 16.863},
      {8.401, 17.383},
      {8.701, 17.791},
      {9.980, 18.335},
      {12.131,19.043},
      {13.411,19.642},
      {13.819,20.241},
      {13.983,20.704},
      {14.01, 21.820},
      {13.983,23.699},
      {15.943,25.632},
      {17.946,23.613},
      {17.946,20.163},
      {24.946,20.163},
      {24.946,21.163},
      {18.946,21.163}
    };
    {
      // Example: draha's first vertex (18.946, 24.163) maps to (18.946*0.07-1.1,
      // 24.163*0.07-1.04), about (0.226, 0.651).
      double cnvScale= 0.07;
      double cnvDX= 1.1, cnvDY= 1.04;
      int cl_n= centerLine_0.length;
      // A new array starts at zero, so every point begins unvisited.
      centerLine= new double[cl_n][3];
      for(int i= 0; i < cl_n; ++ i) {
        centerLine[i][0]= centerLine_0[i][0]*cnvScale-cnvDX;
        centerLine[i][1]= centerLine_0[i][1]*cnvScale-cnvDY;
      }
      int n= draha.length;
      for(int i= 0; i < n; ++ i) {
        draha[i][0]= draha[i][0]*cnvScale-cnvDX;
        draha[i][1]= draha[i][1]*cnvScale-cnvDY;
      }
      shapes[0]= new PolyShape(n);
      for(int i= 0; i < n; ++ i) {
        shapes[0].add(draha[i][0],draha[i][1]);
      }
    }
    // Optical sensors read 1 over the course and 0 elsewhere.
    shapes[0].color= 1;

    {
      int n= 1;
      robots= new Robot[n];
      robots[0]= new Robot("n.0");
      robots[0].pos.set(0.65, -0.3);
      robots[0].fi= Math.PI/2;
    }

    // Walls sit at ±1.1 on each axis; the two on the x axis are turned by π/2.
    obstacles= new Obstacle[4];
    obstacles[0]= new Obstacle(40);
    obstacles[0].pos.set(-1.1,0);
    obstacles[0].fi= Math.PI/2;
    obstacles[1]= new Obstacle(40);
    obstacles[1].pos.set(1.1,0);
    obstacles[1].fi= Math.PI/2;
    obstacles[2]= new Obstacle(40);
    obstacles[2].pos.set(0,1.1);
    obstacles[3]= new Obstacle(40);
    obstacles[3].pos.set(0,-1.1);

    PolyShape wallShape= new PolyShape(4);
    wallShape.add(-3.0,-0.18);
    wallShape.add( 3.0,-0.18);
    wallShape.add( 3.0, 0.18);
    wallShape.add(-3.0, 0.18);
    wallShape.color= 3;

    // All four walls share one shape_0 object; their separate placement comes from each obstacle's
    // pos and fi in transform.
    obstacles[0].shape_0= wallShape;
    obstacles[1].shape_0= wallShape;
    obstacles[2].shape_0= wallShape;
    obstacles[3].shape_0= wallShape;

    // Walls are transformed only here, because Environment.transform moves only robots and free
    // obstacles.
    for(int i= 0; i < obstacles.length; ++ i) {
      obstacles[i].transform();
    }

    freeObstacles= new FreeObstacle[0];
    t= 0;
  }

  /**
   * Builds a ring of radius 0.5 and two robots facing each other, with the same four walls as the
   * line task.
   */
  public void createSumoTask() {
    sumoTask= true;
    // Sumo has no center line; an empty one keeps clearCenterLine working on reset.
    centerLine= new double[0][3];
    shapes= new PolyShape[1];

    {
      int n= 40;
      shapes[0]= new PolyShape(n);
      double radius= 0.5;
      for(int i= 0; i < n; ++ i) {
        // Vertex i lies at angle 2πi/40, e.g. i=10 gives (0, 0.5).
        double fi= i*2*Math.PI/n;
        shapes[0].add(radius*Math.cos(fi), radius*Math.sin(fi));
      }
      shapes[0].color= 1;
    }

    {
      int n= 2;
      robots= new Robot[n];
      {
        robots[0]= new Robot("n.0");
        Robot robot= robots[0];
        // The robots start 0.6 apart on the y axis, each 0.3 from the center and so inside the
        // ring.
        robot.pos.set(0,-0.3);
        robot.fi= Math.PI/2;
      }
      {
        robots[1]= new Robot("n.1");
        Robot robot= robots[1];
        robot.pos.set(0, 0.3);
        robot.fi= -Math.PI/2;
      }
    }

    obstacles= new Obstacle[4];
    obstacles[0]= new Obstacle(40);
    obstacles[0].pos.set(-1.1,0);
    obstacles[0].fi= Math.PI/2;
    obstacles[1]= new Obstacle(40);
    obstacles[1].pos.set(1.1,0);
    obstacles[1].fi= Math.PI/2;
    obstacles[2]= new Obstacle(40);
    obstacles[2].pos.set(0,1.1);
    obstacles[3]= new Obstacle(40);
    obstacles[3].pos.set(0,-1.1);

    PolyShape wallShape= new PolyShape(4);
    wallShape.add(-3.0,-0.18);
    wallShape.add( 3.0,-0.18);
    wallShape.add( 3.0, 0.18);
    wallShape.add(-3.0, 0.18);
    wallShape.color= 3;

    obstacles[0].shape_0= wallShape;
    obstacles[1].shape_0= wallShape;
    obstacles[2].shape_0= wallShape;
    obstacles[3].shape_0= wallShape;

    for(int i= 0; i < obstacles.length; ++ i) {
      obstacles[i].transform();
    }

    freeObstacles= new FreeObstacle[0];
    t= 0;
  }

  /**
   * Must run before any force is added in a step, since collision, friction and adhesion code add
   * onto these accumulators.
   */
  void zero() {
    // zero forces
    for(int i= 0; i < freeObstacles.length; ++ i) freeObstacles[i].zero();
    for(int i= 0; i < robots.length; ++ i) robots[i].zero();
  }

  /**
   * Each pair is handled once: inner loops over movable bodies and robots start at i+1. Walls
   * never test each other, and robot–free-obstacle contact is handled only from the robot's side.
   */
  void handleCollisions() {
    // static-dynamic collisions
    for(int i= 0; i < freeObstacles.length; ++ i) {
      for(int j= 0; j < obstacles.length; ++ j) {
        freeObstacles[i].handleCollWith(obstacles[j]);
      }

      // dynamic-dynamic collisions
      for(int j= i+1; j < freeObstacles.length; ++ j) {
        freeObstacles[i].handleCollWith(freeObstacles[j]);
      }
    }

    // robots collisions
    for(int i= 0; i < robots.length; ++ i) {
      for(int j= 0; j < obstacles.length; ++ j) {
        robots[i].handleCollWith(obstacles[j]);
      }
      for(int j= 0; j < freeObstacles.length; ++ j) {
        robots[i].handleCollWith(freeObstacles[j]);
      }
      for(int j= i+1; j < robots.length; ++ j) {
        robots[i].handleCollWith(robots[j]);
      }
    }
  }

  void handleFriction() {
    for(int i= 0; i < freeObstacles.length; ++ i) {
      freeObstacles[i].handleFriction();
    }
    for(int i= 0; i < robots.length; ++ i) {
      robots[i].handleFriction();
    }
  }

  /**
   * Runs after collisions and friction because adhesion examines the net force already gathered
   * for the step.
   */
  void handleAdhesion() {
    for(int i= 0; i < freeObstacles.length; ++ i) {
      freeObstacles[i].handleAdhesion();
    }
    for(int i= 0; i < robots.length; ++ i) {
      robots[i].handleAdhesion();
    }
  }

  void handleRobotSensors(Robot robot) {
    // The value is rewritten for each shape, so the last shape in shapes decides the reading; with
    // the single shape built here, inside reads its color and outside reads 0.
    for(int i= 0; i < robot.optSensors.length; ++ i) {
      for(int j= 0; j < shapes.length; ++ j) {
        p2d sensorPt= robot.optSensorsRot[i];
        if(shapes[j].ptIn(sensorPt)) {
          robot.optSensors[i].value= shapes[j].color;
        } else {
          robot.optSensors[i].value= 0; // white
        }
      }
    }

    // reset touch sensors
    for(int i= 0; i < robot.touchSensors.length; ++ i) {
      robot.touchSensors[i].value= 0;
    }
    for(int i= 0; i < robot.touchSensors.length; ++ i) {
      for(int j= 0; j < obstacles.length; ++ j) {
        p2d sensorPt= new p2d(robot.touchSensorsRot[i]);
        if(obstacles[j].shape.ptIn(sensorPt)) {
          robot.touchSensors[i].value= 1;
        }
      }
      for(int j= 0; j < freeObstacles.length; ++ j) {
        p2d sensorPt= new p2d(robot.touchSensorsRot[i]);
        if(freeObstacles[j].shape.ptIn(sensorPt)) {
          robot.touchSensors[i].value= 1;
        }
      }
      for(int j= 0; j < robots.length; ++ j) {
        if(robot != robots[j]) {
          p2d sensorPt= new p2d(robot.touchSensorsRot[i]);
          if(robots[j].shape.ptIn(sensorPt)) {
            robot.touchSensors[i].value= 1;
          }
        }
      }
    }
    // Radar reads -1 when no other robot is ahead within 0.06 of the beam line; otherwise
    // 1000*distance along the beam minus 30, so a robot 0.5 ahead reads 470.
    for(int i= 0; i < robot.radarSensors.length; ++ i) {
      robot.radarSensors[i].value= -1;
      for(int j= 0; j < robots.length; ++ j) {
        if(robot != robots[j]) {
          p2d sensorPos= robot.radarSensorsRot[i];
          p2d dir= robot.radarSensorsDirRot[i];
          p2d other= robots[j].pos;
          double radius= 0.06;

          // distance along the beam and squared distance from the beam
          p2d rel= other.minus(sensorPos);
          // With a unit dir, proj is the distance along the beam and perpSq the squared distance
          // from the beam by Pythagoras. perpSq >= 0 rejects small negative rounding results.
          double proj= dir.mul(rel);
          double perpSq= rel.x*rel.x+rel.y*rel.y-proj*proj;
          if(perpSq < radius*radius && perpSq >= 0 && proj > 0) {
            // The int cast truncates, e.g. proj 0.1239 reads 123-30 = 93. If several robots are in
            // the beam, the last one in the array wins.
            robot.radarSensors[i].value= ((int)(1000.0*proj))-30;
          }
        }
      }
    }
  }

  /**
   * Runs for every robot, so enemy robots also get sensor values for their control routines.
   */
  void handleSensors() {
    // simulate sensors of robots
    for(int i= 0; i < robots.length; ++ i) {
      handleRobotSensors(robots[i]);
    }
  }

  void getNewPos() {
    // move free obstacles
    for(int i= 0; i < freeObstacles.length; ++ i) {
      freeObstacles[i].getNewPos();
    }

    // move robots
    for(int i= 0; i < robots.length; ++ i) {
      robots[i].getNewPos();
    }
  }

  void transform() {
    for(int i= 0; i < freeObstacles.length; ++ i) {
      freeObstacles[i].transform();
    }
    for(int i= 0; i < robots.length; ++ i) {
      robots[i].transform();
    }
  }

  /**
   * Returns robot 0's sensors in a fixed layout: touch 0, 2, 1, 3 (note the swapped middle pair),
   * optical 0 to 2, and radar 0 and 1. Robot 0 needs at least four touch, three optical and two
   * radar sensors.
   */
  public int[] simulate_step_1() {
    // zero forces and transform objects
    if(!gameOver) {
      zero();
      transform();

      // simulate sensory inputs
      handleSensors();

      // handle center line
      updateCenterLine();
    }

    int[] sensors= new int[9];
    Robot robot= robots[0];
    sensors[0]= robot.touchSensors[0].value;
    sensors[1]= robot.touchSensors[2].value;
    sensors[2]= robot.touchSensors[1].value;
    sensors[3]= robot.touchSensors[3].value;
    sensors[4]= robot.optSensors[0].value;
    sensors[5]= robot.optSensors[1].value;
    sensors[6]= robot.optSensors[2].value;
    sensors[7]= robot.radarSensors[0].value;
    sensors[8]= robot.radarSensors[1].value;
    return sensors;
  }

  /**
   * A value outside the three constants matches no switch case, so no enemy control routine is
   * called.
   */
  public int ctrlEnemy= CTRL_ENEMY_SIMPLEST;

  /**
   * Motor inputs are clamped to [-30, 30], e.g. 45 becomes 30 and -12.5 stays. With setSpeed false
   * the previous speeds stay in force. Contacts, friction and adhesion are all gathered before
   * getNewPos integrates.
   */
  public void simulate_step_2(double LMOT, double RMOT, boolean setSpeed) {
    // handle motion of robot
    if(!gameOver) {
      if(setSpeed) {
        if(LMOT <= -30) robots[0].speedL= -30;
        else if(LMOT >= 30) robots[0].speedL= 30;
        else robots[0].speedL= LMOT;

        if(RMOT <= -30) robots[0].speedR= -30;
        else if(RMOT >= 30) robots[0].speedR= 30;
        else robots[0].speedR= RMOT;
      }

      // Starts at 1 so robot 0 is never auto-driven; in the line task there are no enemies and the
      // loop is skipped.
      for(int i= 1; i < robots.length; ++ i) {
        switch(ctrlEnemy) {
        case CTRL_ENEMY_SIMPLEST:
          robots[i].controlSimplest();
          break;
        case CTRL_ENEMY_NORMAL:
          robots[i].controlNormal();
          break;
        case CTRL_ENEMY_HARD:
          robots[i].controlHard();
          break;
        }
      }

      // handle collisions
      handleCollisions();

      // handle friction
      handleFriction();

      // handle adhesion
      handleAdhesion();

      getNewPos();

      t+= Opts.dt;

      if(sumoTask) {
        // Uses the over-line flags from this tick's step 1, taken before the move. The sumo game
        // ends as soon as either robot has no vertex on the ring, and score is the elapsed time.
        if(!robot2OverLine || !robotOverLine) gameOver= true;
        score= t;
      } else {
        // The line task ends when the last center-line point is flagged. On that step score is not
        // updated and keeps the previous step's value.
        if(centerLine[centerLine.length-1][2] > 0) {
          gameOver= true;
        } else {
          // Example: 50 steps off the course add 50*Opts.dt to the score on top of t.
          if(!robotOverLine) penalizace+= Opts.dt;
          score= t+penalizace;
        }
      }
    }
  }
}

/**
 * Simulates a two-wheeled robot body on the FreeObstacle physics. One of three controllers sets
 * the wheel speeds speedL and speedR from sensor values and internal state. handleFriction turns
 * the difference between wheel rim speed and ground speed into forces at two attachment points.
 * Sensors are defined in body coordinates, with +y forward, and transform recomputes their world
 * positions after the body moves.
 */
public class Robot extends FreeObstacle {

/**
 * These are wheel angular speeds. handleFriction multiplies them by rkolo to get the rim speed.
 */
public double speedL;
public double speedR;

/**
 * getNewPos records here the speeds in force at the last position update.
 */
public double prevSpeedL, prevSpeedR;

public final double mkolo = 0.02; //hmotnost kol
public final double rkolo = 0.02; // polomer kola
/**
 * 0.02*0.02*0.02 gives 8e-6.
 */
public final double Ikolo = mkolo*rkolo*rkolo; // moment setrvacnosti kola

/**
 * In the body arrays, optical 0/1/2 are left, right and centre, touch 0/1/2/3 are front-left,
 * front-right, rear-left and rear-right, and radar 0/1 are left and right. The Rot arrays hold the
 * world copies made by transform.
 */
public Sensor[] optSensors, optSensorsRot;
public Sensor[] touchSensors, touchSensorsRot;
public Sensor[] radarSensors, radarSensorsRot, radarSensorsDir, radarSensorsDirRot;

public String name;


  public Robot(String _name) {
    super(60,0.2,0.001,new p2d(-0.05,0), new p2d(0.05,0));
    name = _name;

    optSensors = new Sensor[3];
    optSensorsRot = new Sensor[3];
    for (int i=0; i<optSensors.length; i++)
      optSensors[i] = new Sensor();
    optSensors[0].set(-0.045,0.035);
    optSensors[1].set(0.045,0.035);
    optSensors[2].set(0.0,0.035); // stredny
    
    
    touchSensors = new Sensor[4];
    touchSensorsRot = new Sensor[4];
    for (int i=0; i<touchSensors.length; i++)
      touchSensors[i] = new Sensor();
    touchSensors[0].set(-0.06,0.07);
    touchSensors[1].set(0.06,0.07);
    touchSensors[2].set(-0.06,-0.06);
    touchSensors[3].set(0.06,-0.06);

    radarSensors = new Sensor[2];
    radarSensorsRot = new Sensor[2];
    radarSensorsDir =  new Sensor[2];
    radarSensorsDirRot =  new Sensor[2];
    for (int i=0; i<radarSensors.length; i++) {
      radarSensors[i] = new Sensor();
      radarSensorsDir[i] = new Sensor();
    }
    radarSensors[0].set(-0.05,0.06);
    radarSensors[1].set(0.05,0.06);
    radarSensorsDir[0].set(0,1); // smerujem hore
    radarSensorsDir[1].set(0,1);
    
    
    prevSpeedL=0.0;
    speedL=0.0;

    prevSpeedR=0.0;
    speedR=0.0;

// The outline has 13 vertices, which matches the thirteen add calls below.
shape = new PolyShape(13);
    //vrchu je predok robota

shape.add(-0.055,0.07); 
shape.add(0.0,0.04); // konvaxny predok
shape.add(0.055,0.07); // pravy predok - vrchol HORE

shape.add(0.055,0.02);
shape.add(0.065,0.02);
shape.add(0.065,-0.02); // vysunuty zadok do strany
shape.add(0.055,-0.02);
shape.add(0.055,-0.055);

shape.add(-0.055,-0.055);

shape.add(-0.055,-0.02);
shape.add(-0.065,-0.02); // vysunuty zadok do strany
shape.add(-0.065,0.02);
shape.add(-0.055,0.02);
// shape_0 refers to the same PolyShape object as shape.
shape_0 = shape;


    v.set(0,0);

  }


  public void reset() {
    // Besides the motion, reset puts all three controllers back into their starting states.
    super.reset();
    v.set(0,0);
    prevSpeedL=0.0;
    speedL=0.0;
    prevSpeedR=0.0;
    speedR=0.0;
    controlstate = csROVNE;
    hardStatus = hsSearching;
    hardClockwise = false;
    simpleState = simpleForward;
    delaycounter=0;
    
  }


  public void transform() {
    super.transform();

    // transformuj body senzorov:

    for (int i=0; i<optSensors.length; i++) {
      // New world-frame Sensor objects are made on every call. The controllers read value from the
      // body-frame arrays, not from these.
      optSensorsRot[i] = new Sensor();
      p2d p = optSensors[i].transform(pos, fi);
      optSensorsRot[i].x = p.x;
      optSensorsRot[i].y = p.y;
    }

    for (int i=0; i<touchSensors.length; i++) {
      touchSensorsRot[i] = new Sensor();
      p2d p = touchSensors[i].transform(pos, fi);
      touchSensorsRot[i].x = p.x;
      touchSensorsRot[i].y = p.y;
    }

    for (int i=0; i<radarSensors.length; i++) {
      radarSensorsRot[i] = new Sensor();
      p2d p = radarSensors[i].transform(pos, fi);
      radarSensorsRot[i].x = p.x;
      radarSensorsRot[i].y = p.y;
      //DIR:
      radarSensorsDirRot[i] = new Sensor();
      // A direction is only rotated, never translated by pos.
      p = radarSensorsDir[i].rotate(fi);
      radarSensorsDirRot[i].x = p.x;
      radarSensorsDirRot[i].y = p.y;
    }

  }


 public void handleFriction() {
    // dir is the robot's forward axis in world coordinates, and n is perpendicular to it.
    p2d dir = new p2d(0,1).rotate(fi);
        p2d n = new p2d(-dir.y, dir.x);
     //trenie kolies v smere pohybu

     //rychlost bodu kolesa z rotacie a posunu
    omV_A = new p2d(dir).times(omega*adhA.x).plus(v);
    // The velocity of each wheel point is the body velocity plus omega times its x offset, taken
    // along the forward axis.
    omV_B = new p2d(dir).times(omega*adhB.x).plus(v);

    p2d vwL = omV_A;
    p2d vwR = omV_B;

	// Slip is rim speed minus ground speed along dir. For example, speedL 15 gives a rim speed of
	// 0.3, and with the point moving at 0.2 the slip dvL is 0.1.
	double dvL = speedL*rkolo - vwL.mul(dir);
	double dvR = speedR*rkolo - vwR.mul(dir);

 // Each wheel carries half the mass, and the drive force grows with the slip.
 p2d FwL = dir.times(dvL*Opts.FRICTION*m/2);
 p2d FwR = dir.times(dvR*Opts.FRICTION*m/2);
     

 //trenie kolies kolmo na pravy smer: - to je tiez z kolies, do pol celkovej hmotnosti
 p2d FkL = n.times(-vwL.mul(n)*2*Opts.FRICTION*m/2);
 p2d FkR = n.times(-vwR.mul(n)*2*Opts.FRICTION*m/2);
     
 // The total friction on each wheel is the drive force plus the sideways force, which is twice as
 // strong and opposes lateral motion.
 FfrA = FwL.plus(FkL);
 FfrB = FwR.plus(FkR);

     // Applying the forces at the rotated attachment points lets unequal wheel forces produce a
     // turning torque.
     addForce(adhA.rotate(fi),FfrA);
     addForce(adhB.rotate(fi),FfrB);
  }


  public void getNewPos() {
    super.getNewPos();
    prevSpeedR = speedR;
    prevSpeedL = speedL;
  }

  double numout = 0;
  int numfwd = 0;
  
static final int simpleForward = 0, simpleBackward = 1;

 public String toString() {
   return "Robot - "+name;
  }

    public void p(String s) { System.out.println(s);  }
  
    int simpleState = simpleForward;
    int delaycounter = 0;

   public void controlSimplest() {
   
    // The direction switches only once the robot is farther than 0.4 from the origin and more than
    // 500 calls have passed since the last switch.
    double len = pos.length();
    double maxR = 0.4;
    int maxD = 500;
    double maxspeed = 15.0;

    if (simpleState == simpleForward) {
    
      if (len>maxR  && delaycounter > maxD) {
        simpleState = simpleBackward;
	speedR=speedL=-maxspeed;
	delaycounter=0;
      }
      else {
        speedR=maxspeed;
 	speedL=maxspeed;
	}
    }
    else
    if (simpleState == simpleBackward) {
    
      if (len>maxR && delaycounter > maxD) {
        simpleState = simpleForward;
	speedR=speedL=maxspeed;
	delaycounter=0;
      }
      else {
        speedL=speedR=-maxspeed;
      }
    }
    else {
      simpleState = simpleForward;
      speedR=maxspeed;
      speedL=maxspeed;
    }  
    // delaycounter counts calls in the current direction and restarts at 0 on every switch.
    delaycounter++;
   }
   
   
  int touched = 0;
  static final int csROVNE = 0, csOTOCIT = 1, csTLACIT = 2, csZPET = 3;
  int controlstate = csROVNE;
  int turncounter;
  int limit1=2500;

//PRECITAJE SENZORY ROBOTA A UPRAVI MU NASTAVENIE VYKONOV MOTOROV
public void controlNormal() {

    //pod-stav vplyvu senzorov na robota:
   
   boolean le = optSensors[0].value >0;
   // Forward driving continues only while both front optical sensors read above 0. Otherwise the
   // robot backs up and enters csOTOCIT.
   boolean re = optSensors[1].value >0;
   boolean lt = touchSensors[0].value >0;
   boolean rt = touchSensors[1].value >0;
   boolean lb = touchSensors[2].value >0;
   boolean rb = touchSensors[3].value >0;

   boolean ft =lt || rt;
   boolean bt =lb || rb;

//------------ROBOT-------------------


    if (controlstate == csROVNE)   // forward !
    {

	if (le&&re) {
		if (ft) {
			//zisteny kontakt
			speedR=30.0;
			speedL=30.0;
			controlstate = csTLACIT;
		} 
		else {
      			speedR=15.0;
	        	speedL=15.0;
		}
	} else {
        speedR=-30.0; //pri najdeni CERNEHO !!
        speedL=-30.0;
	controlstate = csOTOCIT;
	turncounter=0;
  	    // limit1 falls between 2300 and 2699. The turn runs from tick 700 to limit1, and then the
  	    // robot stops for 50 ticks.
  	    limit1 =2300+(int)(400*Math.random());
	}
	
    }
    else
    if (controlstate == csOTOCIT) {
     turncounter++;
     // For the first 700 ticks the robot reverses, then it spins in place.
     if (turncounter < 700) { speedR=-30.0; speedL=-30.0; }
     else
     if (turncounter < limit1) {
	   speedL=-10.0;
	   speedR=10.0;
	 }
     else
     if (turncounter < limit1+50) {
	   speedL=0.0;
	   speedR=0.0;
     } else 
     {
            controlstate = csROVNE;
     }
    
    }
    else
    if (controlstate == csTLACIT)
    {
       // Pushing lasts only as long as a front touch sensor is pressed.
       if (!ft ) controlstate = csROVNE;
      else { speedR=30.0; speedL=30.0; }
    }
    else
    // -----------S P I N ---------------
    {
    	   // Any other state, such as csZPET, spins in place.
    	   speedL=-10.0;
	   speedR=10.0;    
    
    }

  }
  
  int hardStatus = hsSearching;
  boolean hardClockwise = false;

  static final int hsSearching = 0, hsPursuit = 1;
  
  public void controlHard() { 
   int leftRadar = radarSensors[0].value;
   int rightRadar = radarSensors[1].value;
   // Integer average that truncates toward zero. For example, -1 and 2 give 0, so the search state
   // neither spins nor switches to pursuit.
   int radar = (leftRadar+rightRadar)/2;
   double a = 1;
   double b = 60;

   
   double nsL=0.0,nsR=0.0; 
   switch(hardStatus) {
   	        case(hsSearching): { 
                   // A negative average spins the robot in the direction stored in hardClockwise
                   // during pursuit.
                   if (radar < 0) {
		   	if (hardClockwise) {
		   	  nsL = -10; nsR = 10; }
		  	else {
		   	  nsL = 10; nsR = -10; 
		   	}
		   }
		   else if (radar > 0) { nsR = nsL = 0; hardStatus = hsPursuit; }
		   break;
		   }
		case(hsPursuit): {
		   if (radar > 0) {
			// The wheel on the side with the stronger reading runs faster, and the turn direction
			// is kept for the next search.
			if (leftRadar > rightRadar) { nsL = 30; nsR = 20; hardClockwise = true; }
			else if (leftRadar < rightRadar) { nsL = 20; nsR = 30; hardClockwise = false; }
			else { nsL = nsR = 30; }
		   }
		   else { nsR = nsL = 0; hardStatus = hsSearching; }
		   break;
		   } 
              default : break;
  }
   
   // plynula zmena rychlosti smerom k novej hodnote
   speedL=(a*nsL+b*speedL)/(a+b);
   speedR=(a*nsR+b*speedR)/(a+b);

  }


}

/**
 * A rigid body that moves under forces. During a step, collisions and friction add force into Fc
 * and torque into Mc through addForce. handleAdhesion may then cancel both while the body is
 * still, and getNewPos turns what remains into new velocity, angular speed, position and angle.
 * Environment calls these in order: zero, handleCollWith, handleFriction, handleAdhesion,
 * getNewPos. adhA and adhB are the two body-frame points where friction acts.
 */
class FreeObstacle extends Obstacle {
  public double m,I;
  public p2d v;
  public double omega;
  protected p2d adhA,adhB;
  public p2d Fc;
  public double Mc;
  public p2d FfrA,FfrB;
  p2d omV_A,omV_B;

  public FreeObstacle(double kp, double mass, double J, p2d adhA, p2d adhB) {
    super(kp);
    this.m= mass;
    this.I= J;
    this.adhA= new p2d(adhA);
    this.adhB= new p2d(adhB);
    FfrA= new p2d(adhA);
    FfrB= new p2d(adhB);
    reset();
  }

  public void zero() {
    Fc= new p2d(0,0);
    Mc= 0;
  }

  public void reset() {
    zero();
    v= new p2d(0,0);
    omega= 0;
    omV_A= new p2d(0,0);
    omV_B= new p2d(0,0);
  }

  /**
   * Torque is the z-component of pos×force, with pos taken from the body center. For pos (1,0) and
   * force (0,2) it is 2; arms shorter than Opts.ZERO_DISTANCE add force only.
   */
  public void addForce(p2d pos, p2d force) {
    double pL= pos.length();
    if(pL > Opts.ZERO_DISTANCE) {
      double torque= -force.x*pos.y+force.y*pos.x;
      Mc+= torque;
    }
    Fc.add(force);
  }

  /**
   * Each own vertex inside the other shape is pushed toward the other shape's nearest point with
   * magnitude other.kp*sqrt(o.z). A contact below Opts.MIN_COLLISION_DISTANCE returns from the
   * whole method and skips the remaining vertices.
   */
  public void handleCollWith(Obstacle other) {
    for(int i= 0; i < shape.pts.length; ++ i) {
      p2d a= shape.pts[i];
      if(other.shape.ptIn(a)) {
        // collision
        p2dd o= other.shape.getNearest(a);
        if(Math.abs(o.z) < Opts.MIN_COLLISION_DISTANCE) return;
        double dist= other.kp*Math.sqrt(o.z);
        p2d dir= o.minus(a).normalized();
        p2d force= dir.times(dist);

        p2d r= a.minus(pos);
        addForce(r,force);

        p2d vA= new p2d(v.x-omega*r.y,v.y+omega*r.x);
        p2d vP= new p2d();
        if(dir.mul(vP.normalized()) > 0.2) { // if drives with obstacle
        } else {
          p2d rOther= new p2d();
          if(other instanceof FreeObstacle) {
            FreeObstacle oo= (FreeObstacle)other;
            rOther= o.minus(oo.pos);
            vP.set(oo.v.x-oo.omega*rOther.y,oo.v.y+oo.omega*rOther.x);
          }
          p2d dV= vA.minus(vP);
          // A damping force of -2*Opts.SOLID_FRICTION times the relative contact velocity; a
          // movable partner gets the opposite force and also the reaction to the push.
          p2d rotatedForce= dV.times(-Opts.SOLID_FRICTION*2);
          addForce(r,rotatedForce);

          if(other instanceof FreeObstacle) {
            FreeObstacle oo= (FreeObstacle)other;
            oo.addForce(rOther,rotatedForce.negative());
          }
          if(other instanceof FreeObstacle) ((FreeObstacle)other).addForce(rOther,force.negative());
        }
      }
    }
  }

  /**
   * The velocity at each adhesion point is v plus omega*adh.x along the body's rotated y axis.
   * Friction there is -Opts.FRICTION times that velocity.
   */
  public void handleFriction() {
    // direction for recalculation of adh points
    p2d n= new p2d(0,1).rotate(fi);

    // compute velocity in adhA and adhB
    omV_A= (new p2d(n)).times(omega*adhA.x).plus(v);
    omV_B= (new p2d(n)).times(omega*adhB.x).plus(v);

    // compute friction
    FfrA= omV_A.times(Opts.FRICTION).negative();
    FfrB= omV_B.times(Opts.FRICTION).negative();

    // add friction
    addForce(adhA.rotate(fi),FfrA);
    addForce(adhB.rotate(fi),FfrB);
  }

  /**
   * While still, if both point reactions stay below ADHESION*m*G/2, the net force and torque
   * are cleared so the object stays put.
   */
  public void handleAdhesion() {
    // adhesion applies only while the object stands still
    if(v.length() > Opts.ZERO_SPEED) return;

    // reactions in the adhesion points
    p2d RA= new p2d(-Fc.x/2,-Fc.y/2+Mc/Math.abs(adhA.x));
    p2d RB= new p2d(-Fc.x/2,-Fc.y/2-Mc/Math.abs(adhB.x));

    double maxforce= Opts.ADHESION*m/2*Opts.G;

    // forces below the adhesion limit don't move the object
    if(RA.length() < maxforce && RB.length() < maxforce) {
      Fc.set(0,0);
      Mc= 0;
      return;
    }
  }

  /**
   * Semi-explicit step: velocity and angular speed use this step's acceleration. Position moves by
   * the old v*dt, because its acceleration term is multiplied by zero. The angle adds omega*dt
   * plus eps*dt²/2.
   */
  public void getNewPos() {
    p2d a= Fc.times(1/m);
    double eps= Mc/I;

    p2d vN= v.plus(a.times(Opts.dt));
    double omegaN= omega+eps*Opts.dt;

    p2d posN= pos.plus(v.times(Opts.dt).plus(a.times(0*Opts.dt*Opts.dt)));
    double fiN= fi+omega*Opts.dt+eps*(1/2.0)*Opts.dt*Opts.dt;

    pos= posN;
    fi= fiN;

    v= vN;
    omega= omegaN;
  }
}

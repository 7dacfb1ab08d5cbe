/**
 * Holds kp, a pos starting at (0,0), fi starting at 0 and two PolyShapes; transform sets shape
 * from shape_0, pos and fi, so shape_0 must be assigned first; sgn returns 1, -1 or 0.
 */
class Obstacle
{
  // Data members
    public PolyShape
    shape_0,
    shape
    ;
    public double kp;
    public p2d pos;
    public double fi;

    public Obstacle(double _kp){
        kp = _kp;
        pos = new p2d(0,0);
        fi = 0;
    }
  // Methods
    public double sgn(double x){
        if (x>0) return 1;
        else if (x<0) return -1;
        else return 0;
    }

    public void transform(){
        shape = shape_0.transform(pos, fi);
    }
}

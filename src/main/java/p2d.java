/**
 * A mutable 2D vector of doubles: add, sub, neg, mul(double), div, normalize and set change x and
 * y in place, while plus, minus, times, negative, normalized, rotate and transform return new
 * objects and leave this one unchanged. transform rotates first and then translates by the given
 * offset.
 */
class p2d
{
  public double x, y;

  public p2d ()
  {
    zero();
  }
  
  public p2d (double xx, double yy)
  {
    x = xx;
    y = yy;
  }
  
  public p2d (p2d p)
  {
    x = p.x;
    y = p.y;
  }

  public void zero ()
  {
    x = y = 0;
  }
  
  public double length ()
  {
    return Math.sqrt(x*x + y*y);
  }
  
  public void normalize ()
  {
    double len = length();
    x /= len;
    y /= len;
  }

  public p2d normalized ()
  {
    p2d tmp = new p2d(x,y);
    tmp.normalize();
    return tmp;
  }
  
  public void add (p2d p)
  {
    x += p.x;
    y += p.y;
  }

  public p2d plus (p2d p)
  {
    return new p2d (x+p.x, y+p.y);
  }

  public p2d minus (p2d p)
  {
    return new p2d (x-p.x, y-p.y);
  }
  
  public p2d times (double t)
  {
    return new p2d (x*t, y*t);
  }
  
  public p2d negative ()
  {
    return new p2d (-x, -y);
  }
  
  public void sub (p2d p)
  {
    x -= p.x;
    y -= p.y;
  }
  
  public void neg ()
  {
    x = -x;
    y = -y;
  }
  
  public void mul (double d)
  {
    x *= d;
    y *= d;
  }
  
  public void div (double d)
  {
    x /= d;
    y /= d;
  }
  
  /**
   * Dot product: (1,2)·(3,4) gives 3 + 8 = 11.
   */
  public double mul (p2d p)
  {
    return x * p.x + y * p.y;
  }
  
  public void set (p2d p)
  {
    this.x = p.x;
    this.y = p.y;
  }
  
  public void set (double a, double b)
  {
    this.x = a;
    this.y = b;
  }

  public p2d rotate (double fi)
  {
    // The standard rotation matrix turns the vector counterclockwise by fi radians, so (1,0)
    // rotated by pi/2 gives about (0,1).
    double ca = Math.cos(fi);
    double sa = Math.sin(fi);
    double xx = (x * ca) -   (y * sa);
    double yy = (x * sa) + (y * ca);
    return new p2d (xx, yy);
  }

  public p2d transform (double dx, double dy, double fi)
  {
    return (rotate(fi)).plus(new p2d (dx,dy));
  }

  public p2d transform (p2d d, double fi)
  {
    return (rotate(fi)).plus(d);
  }

  public String toString ()
  {
    return "< "+x+", "+y+" >";
  }

}

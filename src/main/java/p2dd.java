/**
 * Adds a z coordinate to p2d; the inherited p2d methods ignore z.
 */
class p2dd extends p2d
{
  public double z;
  
  public p2dd (double xx, double yy, double zz)
  {
    x = xx;
    y = yy;
    z = zz;
  }

  public p2dd (p2d p, double zz)
  {
    x = p.x;
    y = p.y;
    z = zz;
  }
}

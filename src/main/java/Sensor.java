 // bod senzoru s namerenou hodnotou

class Sensor extends p2d {

  /**
   * Reading written by the simulation. Controllers treat values >0 as active, and for the radar,
   * <0 as nothing seen.
   */
  public int value;

  public Sensor() { value=0; }
  
}

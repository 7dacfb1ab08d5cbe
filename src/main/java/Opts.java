/**
 * Static settings shared by the program: three mutable coefficients, three fixed thresholds of
 * 0.000001, the constant G, and mutable dt, scale and vscale values.
 */
class Opts
{
    // User options
    public static double FRICTION = 12.0;
    public static double ADHESION = 0.2;
    public static double SOLID_FRICTION = 4.0;
    
    // Program constants
    public static final double MIN_COLLISION_DISTANCE = 0.000001;
    public static final double ZERO_SPEED = 0.000001;
    public static final double ZERO_DISTANCE = 0.000001;

    public static final double G = 9.81;

    public static double dt = 0.0003;
    public static double scale = 250;

    public static double vscale = 0.8;
    
}

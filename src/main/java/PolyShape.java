/**
 * Holds a polygon with a fixed number of vertices, set at construction, and provides point tests,
 * nearest-edge queries and rigid transforms on it. Vertices are filled in order by add(). ptIn and
 * getNearest walk all slots and close the polygon from the last vertex back to the first, so they
 * need every slot filled. rotate, translate and transform return new shapes and leave this one
 * unchanged.
 */
class PolyShape {
	public p2d[] pts;
	public byte color;
	
	int idx;
	
	public PolyShape( int n ) {
		pts = new p2d[ n ];
		idx = 0;
	}
	
	/**
	 * Appends the next vertex; calls beyond the capacity are ignored.
	 */
	public void add( double x, double y ) {
		if( idx >= pts.length )
			return;
		pts[idx] = new p2d( x, y );
		idx++;
	}
	
	public String toString() {
		String s = "";
		for( int i = 0; i < idx; i++ )
			s += "[" + pts[i].x + " ; " + pts[i].y + "], ";
		return "PolyShape(" + pts.length + "): " + s;
	}
	
	public boolean ptIn( p2d pt ) {
		int j;
		boolean odd = false;
		// Even-odd ray test: each edge that straddles the horizontal line through pt and crosses
		// it to the left of pt flips odd. The half-open y test keeps a vertex shared by two edges
		// from counting twice and excludes horizontal edges, where dy is 0.
		for( int i = 0; i < pts.length; i++ ) {
			j = (i + 1 < pts.length ? i + 1 : 0);
			double dx = pts[j].x - pts[i].x;
			double dy = pts[j].y - pts[i].y;
			
			if( ( ( pts[i].y < pt.y && pts[j].y >= pt.y) ||
				  ( pts[j].y < pt.y && pts[i].y >= pt.y) ) &&
					( (pts[i].x + ( pt.y - pts[i].y ) / dy * dx) < pt.x ) )
				odd = !odd;
		}
		return odd;
	}
	
	public p2dd getNearest( p2d pt ) {
		double min = 1e20;
		p2d npt = new p2d( pt );
		// For each edge, (a, b) is the unit normal of the line through it, so |a*x + b*y + c| is
		// pt's distance to that infinite line; edge (0,0)-(2,0) with pt (1,3) gives a=0, b=1, c=0
		// and distance 3.
		for( int i = 0; i < pts.length; i++ ) {
			int j = (i + 1 < pts.length ? i + 1 : 0);
			p2d t = pts[j].minus( pts[i] ).normalized();
			
			// normala
			p2d n = new p2d( -t.y, t.x );
			// rovnice primky a * x + b * y + c = 0
			double a = -t.y;
			double b = t.x;
			double c = -( a * pts[i].x + b* pts[i].y );
			
			double dist = Math.abs( a * pt.x + b * pt.y + c );

			if( dist < min ) {
				npt = pts[i].plus( t.times( pt.minus( pts[i] ).mul( t ) ) );
				min = dist;
			}
		}
		return new p2dd( npt, Math.abs( min ) );
	}
	
	/**
	 * Rotates every vertex about the origin by fi radians.
	 */
	public PolyShape rotate( double fi ) {
		double ca = Math.cos( fi );
		double sa = Math.sin( fi );
		
		PolyShape rot = new PolyShape( pts.length );
		for( int i = 0; i < pts.length; i++ ) {
			double x = pts[i].x * ca - pts[i].y * sa;
			double y = pts[i].x * sa + pts[i].y * ca;
			rot.add( x, y );
		}
		return rot;
	}
	
	public PolyShape translate( p2d d ) {
		PolyShape trn = new PolyShape( pts.length );
		// Fills pts directly, bypassing add(), so idx is set to the full count afterwards.
		for( int i = 0; i < pts.length; i++ )
			trn.pts[i] = pts[i].plus( d );
		trn.idx = pts.length;
		return trn;
	}
	
	/**
	 * Rotates about the origin and then shifts by d, in one pass.
	 */
	public PolyShape transform( p2d d, double fi ) {
		double ca = Math.cos( fi );
		double sa = Math.sin( fi );
		
		PolyShape rot = new PolyShape( pts.length );
		for( int i = 0; i < pts.length; i++ ) {
			double x = pts[i].x * ca - pts[i].y * sa + d.x;
			double y = pts[i].x * sa + pts[i].y * ca + d.y;
			rot.add( x, y );
		}
		return rot;	
	}

}

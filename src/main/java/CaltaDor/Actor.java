package CaltaDor;

public class Actor {


    float posX;
    float posY;
    float width;
    float height;
    byte  state;

    public Actor() {
    }
    
    // rational approximation of atan on the reduced range
    private static double atanSeries(double v) {
        double v2 = v * v;
        return ((((v2 * 16.15364129822302 + 268.42548195503974) * v2
                  + 1153.029351540485) * v2
                 + 1780.406316433197) * v2
                + 896.7859740366387) /
               (((((v2 + 58.95697050844462) * v2
                   + 536.2653740312153) * v2
                  + 1666.7838148816338) * v2
                 + 2079.33497444541) * v2
                + 896.7859740366387) * v;
    }

    private static double atanReduce(double v) {
        // Splits at tan(pi/8) and tan(3pi/8), about 2.414, using atan(v) = pi/2 - atan(1/v) and
        // pi/4 + atan((v-1)/(v+1)).
        if (v < 0.41421356237309503)
            return atanSeries(v);
        else if (v > 2.414213562373095)
            return Math.PI / 2.0 - atanSeries(1.0 / v);
        else
            return Math.PI / 4.0 + atanSeries((v - 1.0) / (v + 1.0));
    }



/**
 * <p>Returns the arc tangent of a value, in radians, in the range
 * -Pi/2 &lt; atan(v) &lt; Pi/2.</p>
 *
 * @param    v a value
 * @return the arc tangent of v
 */

    public static double atan(double v) {
        // Odd symmetry: negatives and zero use -atan(-v), so atan(0) is 0.
        if (v > 0.0)
            return atanReduce(v);
        else
            return -atanReduce(-v);
    }
	
	
	 
	 /**
	  * Arguments are ignored; every field starts at zero.
	  */
	 public Actor(float x, float y, float width1, float height1, int state1) {
		  state=0;
		  posX=0;
		  posY=0;
		  width=0;
		  height=0;
	    }
	 
	
	 /**
	  * Only position comes from the arguments; size is always 20 by 60 and state 0.
	  */
	 void setPosition(float x, float y, float width1, float height1, int state1){
		 posX=x;
		 posY=y;
		 width=20;
		 height=60;
		 state=0;

	 }




	
}

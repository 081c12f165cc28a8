/*
 * Eases an x and a y value toward their targets: each step closes about an eighth of the gap,
 * carries the remainder in a 4-bit fraction and clamps to 0..max. reset confines x to 0 and sets
 * y's range to 0..t1, with both value and target at t3 clamped into that range.
 */
package game.net.handler;

public final class SmoothValue {
    
    private int xValue;
    public int yValue, xTarget, yTarget;
    private int xMax;
    public int yMax;
    
    private int xVelocity, xFraction, yVelocity, yFraction;
    
    public final void reset(int t0, int t1, int t2, int t3) {
        xMax = 0;
        yMax = t1;
        
        if (yMax < 0) yMax = 0;
        if (xMax < 0) xMax = 0;
        
        if (t3 > t1) t3 = t1;
        if (t3 < 0) t3 = 0;
        
        xValue = 0;
        yValue = t3;
        xTarget = 0;
        yTarget = t3;
    }
    
    // moves each value toward its target, keeping the remainder in 1/16 steps
    public final void step() {
        if (xValue != xTarget) {
            // Example: value 0 and target 100. The first step adds 200 to the fraction and moves
            // 12 with 8 left over; the next adds 176 and moves 11.
            xVelocity = (xTarget - xValue << 1);
            xFraction += xVelocity;
            xValue += xFraction >> 4;
            xFraction &= 0xF;
            if (xValue < 0) {
                xValue = 0;
            }
            if (xValue > xMax) {
                xValue = xMax;
            }
        }
        
        if (yValue != yTarget) {
            yVelocity = (yTarget - yValue << 1);
            yFraction += yVelocity;
            yValue += yFraction >> 4;
            yFraction &= 0xF;
            if (yValue < 0) {
                yValue = 0;
            }
            if (yValue > yMax) {
                yValue = yMax;
            }
        }
    }
}

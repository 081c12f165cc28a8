/*
 * Sizes a tooltip box to its wrapped text and counts down its life: isExpired decrements once per
 * call and reports expiry when the count reaches 0.
 */
package game.net.handler;

import app.game.BattleScreen;
import app.game.FontRenderer;
import javax.microedition.lcdui.Image;

public final class Tooltip {
    public int boxHeight, boxWidth;
    private int countdown;
    public int x, y;
    
    String lines[];
    public static Image cursorImage;
    
    public Tooltip() { }
    
    private int active;
    /**
     * pos becomes the countdown. boxHeight is 14 per line plus 8. boxWidth is the widest line plus 5,
     * with a minimum of 30.
     */
    public Tooltip(int pos, String text, int length) {
        int maxWidth = 100;
        lines = FontRenderer.instance.wrap(text, maxWidth);
        // Also sets the shared BattleScreen.blockWidth to 8 per line, for example 24 for three
        // lines.
        BattleScreen.blockWidth = (lines.length << 3);
        boxHeight = ((lines.length *14)) + 4 + 4;
        boxWidth = 30;
        
        for(int i=0;i<lines.length;i++) {
            int tmp;
            if((tmp = FontRenderer.instance.stringWidth(lines[i]) + 5) > boxWidth)
                boxWidth = tmp;
        }
        
        countdown = pos;
        active = 1;
    }
    
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
    /**
     * Starting at 3, calls return false, false, true. A count of 0, as from the no-argument
     * constructor, expires at once, and a negative one never does.
     */
    public boolean isExpired() {
        if(countdown > 0)
            countdown--;
        
        if(countdown == 0)
            return true;
        
        return false;
    }
}

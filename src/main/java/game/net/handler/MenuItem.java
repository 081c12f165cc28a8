/*
 * Carries a label, a command number in type, a listener and optional data and extra objects.
 * activate sends type and data to the listener, or to MainCanvas.mainMenu when there is none,
 * unless a deadline still lies ahead. setStyle fixes the box size and the frame that all three
 * paint methods draw. layout switches the item to title mode, which paint and paintWithFocus draw
 * without a frame. isPointerOver refreshes highlighted from the pointer and reports a completed
 * tap. Any icon replaces all other drawing.
 */
package game.net.handler;

import app.command.MenuScreen;
import app.game.BattleScreen;
import app.game.FontRenderer;
import app.game.GameState;
import app.game.Metrics;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.map.SoundManager;
import com.code.main.MainCanvas;
import javax.microedition.lcdui.Image;
import app.ui.Fonts;

// Menu entry or icon button, drawn with a BattleScreen.commandImages frame picked by setStyle(int).
public class MenuItem {
	/**
	 * lines is filled only by setStyle(2); paint and paintWithFocus read it for style 2 without a
	 * null check, so set the style through setStyle first.
	 */
	public String label = "", lines[];
    public Image icon;
	private int frameIndex = -1;
	/**
	 * type is the command number passed to handleCommand; width and height form the hit box and
	 * are overwritten by setStyle or layout.
	 */
	public int width = Metrics.buttonWidth, height = Metrics.buttonHeight, type;
	private int counter;
	private byte style;
	public boolean selected, highlighted, enabled = true;
	private boolean hovered, isTitle, hasTimer;
    public CommandListener listener;
	public Object data, extra;
    public static int itemWidth = 30, itemHeight = 80;
    /**
     * Compared with GameUtils.now(): activate does nothing while it is ahead, and paintTimer shows
     * the remaining time divided by 1000.
     */
    public long deadline;

    public MenuItem (String string, CommandListener listener, int type, int item, int y) {
        this.label = string;
        this.type = type;
        this.listener  = listener;
        this.x = item;
        this.y = y;
    }

    public MenuItem (String text, CommandListener listener, int command, Object data) {
        this.label = text;
        this.type = command;
        this.listener  = listener;
        this.data = data;
    }

    public MenuItem (String text, CommandListener listener, int command, Object data, Object extra) {
        this.label = text;
        this.type = command;
        this.listener  = listener;
        this.data = data;
        this.extra = extra;
    }

    public MenuItem (String text, CommandListener listener, int command) {
        this.label = text;
        this.type = command;
        this.listener  = listener;
    }

    public MenuItem(String string, CommandListener listener, int command, long timeout) {
        this.label = string;
        this.type = command;

        this.listener  = listener;
        deadline = timeout;

        // hasTimer only records whether the deadline was still ahead at construction; nothing in
        // this class clears it later.
        if(deadline - GameUtils.now() > 0)
            hasTimer = true;
    }
    
    public final void reset() {
        label = "";
        type = 1000;
    }
    
    public MenuItem(String string, int command, MenuScreen data) {
        this.label = string;
        this.type = command;
        this.data = data;
    }

    public MenuItem(String text, int items) {
        this.label = text;
        type = items;
    }

    public MenuItem(String text, int items, int item, int y) {
        this.label = text;
        type = 0;
        this.x = item;
        this.y = y;
    }

    public MenuItem(GameState listener) {
        this.x = -100;
        this.y = -100;
        this.listener = listener;
    }

    public MenuItem(String string, GameState state, int items, ObjectList list, int item, int y) {
        this.label = string;
        type = 9;
        this.listener = state;
        data = list;
        this.x = item;
        this.y = y;
    }

    public final void setOffset(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void activate() {
        // clear pointer related states anyway
        MainCanvas.resetPointers();
        // Sound and pointer reset happen before the deadline check, so a press on a waiting item
        // still plays the sound and consumes the input.
        SoundManager.playSfx(26, SoundManager.musicVolume);
        // check timer
        if(deadline - GameUtils.now() > 0)
            return;

        if(listener != null)
            listener.handleCommand(type, data);
        else
            MainCanvas.mainMenu.handleCommand(type, data);
    }

    public int x = -1, y = -1;

    /**
     * style also indexes BattleScreen.commandImages in the paint methods; values 1 to 6 set a
     * fixed size, and other values keep the current one. Example: style 2 gives a 60 by 59 box and
     * wraps the label to 45 px.
     */
    public final void setStyle(int style) {
        this.style = (byte) style;
        if(this.style == 1) {
            width = 32;
            height = 32;
        } else if(this.style == 2) {
            width = 68 - 8;
            height = 63 - 4;
            lines = Fonts.wrapper.wrap(label, width - 15);
        } else if (this.style == 3) {
			width = 50;
			height = 22;
		} else if(this.style == 4) {
            width = 21;
            height = 21;
        } else if(this.style == 5) {
            width = 16 + 3;
            height = 16;
        } else if(this.style == 6) {
            width = 20;
            height = 20;
        }
    }

    public final void layout() {
        isTitle = true;
        width = FontRenderer.renderer.stringWidth(label);
        // Precedence makes this (h + h/3) << 1; a 12 px font gives (12 + 4) * 2 = 32.
        height = FontRenderer.renderer.getHeight() + FontRenderer.renderer.getHeight()/3 << 1;
    }
    
    /**
     * highlighted is cleared on each call and set while the pointer is pressed inside the box.
     * True is returned only when the pointer is inside and the dragged, clicked and near-start
     * flags are all set.
     */
    public final boolean isPointerOver() {
    	highlighted = false;
        if(MainCanvas.isPointerInArea(x, y, width, height,0)) {
        	if(MainCanvas.pointerPressed[0])
        		highlighted = true;
            if(
                !MainCanvas.pointerDragged[0] || !MainCanvas.pointerClicked[0] || !MainCanvas.isPointerNearStart())
                return false;
        } else {
            return false;
        }
        return true;
    }


    public final void paint(Painter g) {
        if(icon != null) {
        	g.drawImage(icon, x, y, 0);
            return;
        }

        // The frame image holds two states stacked, so h is half its height and the pressed state
        // starts at row h.
        int w = Painter.imageWidth(BattleScreen.commandImages[style]);
        int h = Painter.imageHeight(BattleScreen.commandImages[style])/2;

        // The frame is skipped without a pointer, in title mode, and for a style-0 item whose
        // label is the empty literal (!= compares references).
        if((label != "" || style != 0) && MainCanvas.hasPointer && !isTitle)
            g.drawRegion(BattleScreen.commandImages[style], 0, h * (highlighted ? 1 : 0), w, h, 0, x, y, 0);

        // xx is the frame's horizontal centre less one; yy places the text 5 px above its vertical
        // centre.
        int xx = w/2 - 1;
        int yy = h/2 - 5;

        if(isTitle) {
            // copy offset by one pixel behind the text
            Fonts.nameFont.drawString(g, label, 1 + x, 1 + y + yy/2, 0);
            FontRenderer.renderer.drawText(g, label, x, yy/2 + y, 0, false);
        } else {
            int dx = 0, dy = 0;
            // A pressed item moves its text one pixel right and down.
            if(highlighted) {
            	dx = dy = 1;
            }

            int ydiff = 0;
            if(GameUtils.textShiftUp)
                ydiff = -1;

            if(style == 2) {
                int linesOffset = 0;
                // Lines are 15 px apart, and the block is raised 5 px per line when there are
                // several; three lines sit at -15, 0 and +15 from yy.
                if (lines.length > 1)
                    linesOffset = lines.length * 5;

                for (int i=0;i<lines.length;i++) {
                    FontRenderer.renderer.drawText(g, lines[i], xx+x+1+dx, yy+ydiff+y+dy + i*15-linesOffset, 2, false);
                }
            }
            else
                FontRenderer.renderer.drawText(g, label, xx+x+dx, yy+ydiff+y+dy, 2, false);
        }
    }

    /**
     * Draws the same way as paint, except that every drawText call passes true as its last
     * argument.
     */
    public final void paintWithFocus(Painter g, boolean focused) {
        if(icon != null) {
        	g.drawImage(icon, x, y, 0);
            return;
        }

        int w = Painter.imageWidth(BattleScreen.commandImages[style]);
        int h = Painter.imageHeight(BattleScreen.commandImages[style])/2;

        if((label != "" || style != 0) && MainCanvas.hasPointer && !isTitle)
            g.drawRegion(BattleScreen.commandImages[style], 0, h * (highlighted ? 1 : 0), w, h, 0, x, y, 0);

        int xx = w/2 - 1;
        int yy = h/2 - 5;

        if(isTitle) {
            // copy offset by one pixel behind the text
            Fonts.nameFont.drawString(g, label, 1 + x, 1 + y + yy/2, 0);
            FontRenderer.renderer.drawText(g, label, x, yy/2 + y, 0, true);
        } else {
            int dx = 0, dy = 0;
            if(highlighted) {
            	dx = dy = 1;
            }

            int ydiff = 0;
            if(GameUtils.textShiftUp)
                ydiff = -1;

            if(style == 2) {
                int linesOffset = 0;
                if (lines.length > 1)
                    linesOffset = lines.length * 5;

                for (int i=0;i<lines.length;i++) {
                    FontRenderer.renderer.drawText(g, lines[i], xx+x+1+dx, yy+ydiff+y+dy + i*15-linesOffset, 2, true);
                }
            }
            else
                FontRenderer.renderer.drawText(g, label, xx+x+dx, yy+ydiff+y+dy, 2, true);
        }
    }

    /**
     * Unlike paint, this draws the frame even without a pointer or in title mode, and a wrapped
     * label gets the countdown appended to its last line.
     */
    public final void paintTimer(Painter g) {
        if(icon != null) {
        	g.drawImage(icon, x, y, 0);
            return;
        }

        int w = Painter.imageWidth(BattleScreen.commandImages[style]);
        int h = Painter.imageHeight(BattleScreen.commandImages[style])/2;

        if(label != "" || style != 0)
            g.drawRegion(BattleScreen.commandImages[style], 0, h * (highlighted ? 1 : 0), w, h, 0, x, y, 0);

        int xx = w/2 - 1;
        int yy = h/2 - 5;

        if(isTitle) {
            // copy offset by one pixel behind the text
            Fonts.nameFont.drawString(g, label, 1 + x, 1 + y + yy/2, 0);
            FontRenderer.renderer.drawText(g, label, x, yy/2 + y, 0, false);
        } else {
            int dx = 0, dy = 0;
            if(highlighted) {
            	dx = dy = 1;
            }

            int timeLeft = 0;
            // Division by 1000 truncates: 2500 left shows 2, and 800 left shows 0.
            if(deadline - GameUtils.now() > 0)
                timeLeft = (int)((deadline - GameUtils.now())/1000);

            // Items built with a future deadline never show less than 1, even after the deadline
            // passes, because hasTimer stays set.
            if(timeLeft <= 0 && hasTimer == true)
                timeLeft = 1;

            int ydiff = 0;
            if(GameUtils.textShiftUp)
                ydiff = -1;

            if(style == 2 && lines != null) {
                int linesOffset = 0;
                if (lines.length > 1)
                    linesOffset = lines.length * (lines.length % 2 == 0 ? 3 : 5);

                for (int i=0;i<lines.length;i++) {
                    // With time left, lines use countFont at 17 px steps, and the last one sits at
                    // a 16 px step with the seconds appended; otherwise lines use 15 px steps.
                    if(timeLeft > 0) {
                        if(i == lines.length - 1)
                            Fonts.countFont.drawString(g, lines[i] + timeLeft, xx+x+1+dx, yy+ydiff+y+dy + i*16-linesOffset, 2);
                        else
                            Fonts.countFont.drawString(g, lines[i], xx+x+1+dx, yy+ydiff+y+dy + i*17-linesOffset, 2);
                    }
                    else
                        FontRenderer.renderer.drawText(g, lines[i], xx+x+1+dx, yy+ydiff+y+dy + i*15-linesOffset, 2, false);
                }
            }
            else
                FontRenderer.renderer.drawText(g, label, xx+x+dx, yy+ydiff+y+dy, 2, false);
        }

    }
}

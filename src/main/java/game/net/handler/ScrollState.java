/*
 * Runs a touch-scrolled list or grid along one axis and keeps two positions per axis: a logical
 * one (posY, offsetX) clamped to the scroll range, and a drawn one (targetY, posX). setup must run
 * first to fix the view rectangle, item size and scroll range. On each frame, update turns pointer
 * input into drags, taps, long presses and flings, and tick applies fling momentum and moves the
 * drawn position toward the logical one with a fixed-point spring. drawOutline and drawFrame clip
 * and translate the Painter by the drawn position. update reports the chosen item index through a
 * ScrollResult.
 */
package game.net.handler;

import app.map.Painter;
import com.code.main.MainCanvas;

public final class ScrollState {

    /**
     * Logical horizontal offset, kept within 0..maxOffsetX. posX is the drawn position that
     * follows it.
     */
    private int offsetX;
    /**
     * Logical vertical offset, kept within 0..maxY. targetY is the drawn position that follows it
     * and can overshoot while dragging.
     */
    public int posY;
    public int posX;
    public int targetY;
    /**
     * Spring terms for tick: the delta is the gap times 4, and the velocity keeps a 0..15
     * remainder in sixteenths of a pixel between frames.
     */
    private int deltaX;
    private int deltaY;
    private int velX;
    private int velY;
    public int touchX;
    public int touchY;
    public int viewW;
    public int viewH;
    private int maxOffsetX;
    public int maxY;
    /**
     * Frames counted while the pointer is held. More than 5 with the pointer unmoved counts as a
     * long press.
     */
    private int stuckFrames;
    /**
     * Pointer coordinate at press time. It is set to -1000 once a tap or long press has used it,
     * so the same test cannot fire again.
     */
    private int lastTouch;
    /**
     * The last three pointer coordinates on the scroll axis, newest at index 0.
     */
    public int[] history = new int[3];
    private boolean dragging;
    /**
     * Set when a press lands during a fling. That press only stops the fling and cannot select or
     * start a new fling.
     */
    public boolean settled;
    /**
     * Fling speed times 100. tick moves by a hundredth of it each frame.
     */
    private int pendingFling;
    /**
     * Item under the pointer from a tap or long press, or -1.
     */
    public int snapIndex;
    private int itemSize;
    public int itemCount;
    private int columns;
    private boolean vertical = true;
    private boolean enabled = true;
    private boolean reachedEnd;
    // a scroll bar its owner draws: position, height, colour, travel and thumb offset
    public int x;
    public int y;
    public int height;
    public int color;
    public int track;
    public int offset;

    /**
     * Clears positions, spring state and ranges. It leaves dragging, the fling, snapIndex,
     * itemSize and columns as they are, so setup must run again before update.
     */
    public final void reset() {
        offsetX = 0;
        posY = 0;
        posX = 0;
        targetY = 0;
        deltaX = 0;
        deltaY = 0;
        velX = 0;
        velY = 0;
        maxOffsetX = 0;
        maxY = 0;
        viewW = 0;
        viewH = 0;
    }

    /**
     * Moves the origin back to 0,0 and then shifts it by the drawn scroll, so content drawn in
     * list coordinates appears scrolled inside the clip, which is one pixel shorter than h.
     */
    public final void drawOutline(Painter g, int x, int y, int w, int h) {
        g.setClipRect(x, y, w, h - 1);
        g.translate(-g.getOriginX(), -g.getOriginY());
        g.translate(-posX, -targetY);
    }

    /**
     * Same shift as drawOutline, clipped one pixel inside the view set by setup.
     */
    public final void drawFrame(Painter g) {
        g.setClipRect(touchX + 1, touchY + 1, viewW - 2, viewH - 2);
        g.translate(-g.getOriginX(), -g.getOriginY());
        g.translate(-posX, -targetY);
    }

    /**
     * A vertical list goes to updateVertical, which follows pointer Y; a horizontal one goes to
     * updateHorizontal, which follows pointer X.
     */
    public final ScrollResult update() {
        if (vertical) {
            return updateVertical();
        } else {
            return updateHorizontal();
        }
    }

    /**
     * Handles a frame for a vertical list. A press inside the view starts a drag, held frames move
     * the list and may trigger a long press, and the pointerDragged flag ends the gesture as a
     * tap, a long-press selection, an edge bounce or a fling.
     */
    private ScrollResult updateVertical() {
        ScrollResult r = new ScrollResult();
        boolean bounceBack = false;
        int x = touchX;
        int y = touchY;
        int w = viewW;
        int h = viewH;

        if (MainCanvas.pointerPressed[0]) {
            if (!dragging && MainCanvas.isFirstPointerIn(x, y, w, h, 0)) {
                // Filling the history with the press point makes the first delta and fling speed
                // 0.
                for (int i = 0; i < history.length; i++) {
                    history[i] = MainCanvas.pointerY[0];
                }
                lastTouch = MainCanvas.pointerY[0];
                dragging = true;
                snapIndex = -1;
                // Touching during a fling stops it: pendingFling is cleared and the press is
                // marked settled.
                settled = pendingFling != 0;
                pendingFling = 0;
            } else if (dragging) {
                stuckFrames++;
                if (stuckFrames > 5 && lastTouch == MainCanvas.pointerY[0] && !settled) {
                    lastTouch = -1000;
                    // Grid index is row*columns+column. For example, with itemSize 40, 3 columns,
                    // posY 0 and the pointer at (50,90) inside the view, the row is 2 and the
                    // column 1, giving 7.
                    if (columns > 1) {
                        snapIndex = (posY + MainCanvas.pointerY[0] - y) / itemSize * columns
                                + (offsetX + MainCanvas.pointerX[0] - x) / itemSize;
                    } else {
                        // For example, with itemSize 40, posY 100 and the pointer 30 px below the
                        // top, the index is 130/40 = 3.
                        snapIndex = (posY + MainCanvas.pointerY[0] - y) / itemSize;
                    }
                }
                int delta = MainCanvas.pointerY[0] - history[0];
                // Any movement cancels a pending long-press selection.
                if (delta != 0 && snapIndex != -1) {
                    snapIndex = -1;
                }
                // Shifts the history down one slot, dropping the oldest coordinate.
                for (int i = history.length - 1; i > 0; i--) {
                    history[i] = history[i - 1];
                }
                history[0] = MainCanvas.pointerY[0];
                if (enabled) {
                    // The logical position follows the finger exactly but is clamped to 0..maxY.
                    posY -= delta;
                }
                if (posY < 0) {
                    posY = 0;
                }

                if (posY > maxY) {
                    posY = maxY;
                }
                // Once the drawn position is past an edge, it moves half as far per pixel dragged,
                // which gives a rubber-band overshoot that tick later springs back.
                if (targetY < 0 || targetY > maxY) {
                    delta /= 2;
                }
                if (enabled) {
                    targetY -= delta;
                }
            }
        }
        // The pointerDragged flag is consumed here as the end of the gesture. It is cleared and
        // dragging stops whichever branch runs.
        if (MainCanvas.pointerDragged[0] && dragging) {
            int fling = MainCanvas.pointerY[0] - history[0];
            MainCanvas.pointerDragged[0] = false;
            // A release within 20 px of the press counts as a tap. It selects the item and stops
            // at the current drawn position, kept within 0..maxY.
            if (Math.abs(fling) < 20 && Math.abs(MainCanvas.pointerY[0] - lastTouch) < 20 && !settled) {
                pendingFling = 0;
                posY = Math.max(0, Math.min(targetY, maxY));
                lastTouch = -1000;
                if (columns > 1) {
                    snapIndex = (posY + MainCanvas.pointerY[0] - y) / itemSize * columns
                            + (offsetX + MainCanvas.pointerX[0] - x) / itemSize;
                } else {
                    snapIndex = (posY + MainCanvas.pointerY[0] - y) / itemSize;
                }
                stuckFrames = 0;
                bounceBack = true;
            } else if (snapIndex != -1 && stuckFrames > 5) {
                stuckFrames = 0;
                bounceBack = true;
            } else if (snapIndex == -1 && !settled) {
                if (targetY < 0) {
                    posY = 0;
                } else if (targetY > maxY) {
                    posY = maxY;
                } else {
                    // The sum telescopes to the pointer minus history[2], the movement over the
                    // last three frames. For example, a move from 280 to 305 gives 25, which is
                    // capped to 10, so pendingFling is -1000.
                    int speed = MainCanvas.pointerY[0] - history[0] + (history[0] - history[1]) + (history[1] - history[2]);
                    // only a fast swipe keeps momentum
                    if (speed > 10) {
                        speed = 10;
                    } else if (speed < -10) {
                        speed = -10;
                    } else {
                        speed = 0;
                    }
                    pendingFling = -speed * 100;
                }
            }
            dragging = false;
            stuckFrames = 0;
            MainCanvas.pointerDragged[0] = false;
        }
        r.snap = snapIndex;
        r.selected = bounceBack;
        // Reports whether a drag is still in progress after this frame. A release always reports
        // false.
        r.moved = dragging;
        return r;
    }

    /**
     * Mirrors updateVertical on the X axis with pointer X, offsetX and posX. Its index counts
     * single items along X, and it moves whatever the enabled flag says.
     */
    private ScrollResult updateHorizontal() {
        ScrollResult r = new ScrollResult();
        boolean bounceBack = false;
        int x = touchX;
        int y = touchY;
        int w = viewW;
        int h = viewH;

        if (MainCanvas.pointerPressed[0]) {
            if (!dragging && MainCanvas.isFirstPointerIn(x, y, w, h, 0)) {
                for (int i = 0; i < history.length; i++) {
                    history[i] = MainCanvas.pointerX[0];
                }
                lastTouch = MainCanvas.pointerX[0];
                dragging = true;
                snapIndex = -1;
                settled = pendingFling != 0;
                pendingFling = 0;
            } else if (dragging) {
                stuckFrames++;
                if (stuckFrames > 5 && lastTouch == MainCanvas.pointerX[0] && !settled) {
                    lastTouch = -1000;
                    snapIndex = (offsetX + MainCanvas.pointerX[0] - x) / itemSize;
                }
                int delta = MainCanvas.pointerX[0] - history[0];
                if (delta != 0 && snapIndex != -1) {
                    snapIndex = -1;
                }
                for (int i = history.length - 1; i > 0; i--) {
                    history[i] = history[i - 1];
                }
                history[0] = MainCanvas.pointerX[0];
                offsetX -= delta;
                if (offsetX < 0) {
                    offsetX = 0;
                }
                if (offsetX > maxOffsetX) {
                    offsetX = maxOffsetX;
                }
                if (posX < 0 || posX > maxOffsetX) {
                    delta /= 2;
                }
                posX -= delta;
            }
        }
        if (MainCanvas.pointerDragged[0] && dragging) {
            int fling = MainCanvas.pointerX[0] - history[0];
            MainCanvas.pointerDragged[0] = false;
            if (Math.abs(fling) < 20 && Math.abs(MainCanvas.pointerX[0] - lastTouch) < 20 && !settled) {
                pendingFling = 0;
                offsetX = Math.max(0, Math.min(posX, maxOffsetX));
                lastTouch = -1000;
                snapIndex = (offsetX + MainCanvas.pointerX[0] - x) / itemSize;
                stuckFrames = 0;
                bounceBack = true;
            } else if (snapIndex != -1 && stuckFrames > 5) {
                stuckFrames = 0;
                bounceBack = true;
            } else if (snapIndex == -1 && !settled) {
                if (posX < 0) {
                    offsetX = 0;
                } else if (posX > maxOffsetX) {
                    offsetX = maxOffsetX;
                } else {
                    int speed = MainCanvas.pointerX[0] - history[0] + (history[0] - history[1]) + (history[1] - history[2]);
                    // only a fast swipe keeps momentum
                    if (speed > 10) {
                        speed = 10;
                    } else if (speed < -10) {
                        speed = -10;
                    } else {
                        speed = 0;
                    }
                    pendingFling = -speed * 100;
                }
            }
            dragging = false;
            stuckFrames = 0;
            MainCanvas.pointerDragged[0] = false;
        }
        r.snap = snapIndex;
        r.selected = bounceBack;
        r.moved = dragging;
        return r;
    }

    /**
     * Runs once per frame after update.
     */
    public final void tick() {
        if (MainCanvas.isFirstPointerIn(touchX, touchY, viewW, viewH, 0)) {
            // Sets reachedEnd once the first pointer is inside the view and
            // MainCanvas.isPointerNearStart() holds. No method here clears it.
            if (MainCanvas.isPointerNearStart() && !reachedEnd) {
                reachedEnd = true;
            }
        }
        // Fling: for example, -1000 moves -10, then -9, then -8 per frame as it decays by 9/10,
        // until its magnitude is under 100. Hitting an edge clamps the position each frame.
        if (pendingFling != 0 && !dragging) {
            if (vertical) {
                posY += pendingFling / 100;

                if (posY < 0) {
                    posY = 0;
                } else if (posY > maxY) {
                    posY = maxY;
                } else {
                    // Inside the range, the drawn position jumps with the fling. At an edge it is
                    // left for the spring below.
                    targetY = posY;
                }
            } else {
                offsetX += pendingFling / 100;
                if (offsetX < 0) {
                    offsetX = 0;
                } else if (offsetX > maxOffsetX) {
                    offsetX = maxOffsetX;
                } else {
                    posX = offsetX;
                }
            }
            pendingFling = pendingFling * 9 / 10;
            if (pendingFling < 100 && pendingFling > -100) {
                pendingFling = 0;
            }
        }
        // Spring: each frame covers about a quarter of the gap. For example, a gap of 100 moves
        // 25, then 18 with 12 carried over in velX.
        if (posX != offsetX && !dragging) {
            deltaX = (offsetX - posX) << 2;
            velX += deltaX;
            posX += velX >> 4;
            velX &= 15;
        }
        if (targetY != posY && !dragging) {
            deltaY = (posY - targetY) << 2;
            velY += deltaY;
            targetY += velY >> 4;
            velY &= 15;
        }
    }

    /**
     * Only the active axis's range is recomputed, as itemCount*itemSize minus the view size,
     * floored at 0. For example, 10 items of 40 in a 300 view give maxY 100. itemSize must be
     * non-zero before update divides by it.
     */
    public final void setup(int itemCount, int itemSize, int originX, int originY, int width, int height, boolean vertical, int columns) {
        touchX = originX;
        touchY = originY;
        this.itemSize = itemSize;
        this.itemCount = itemCount;
        viewW = width;
        viewH = height;
        this.vertical = vertical;
        this.columns = columns;
        if (vertical) {
            maxY = itemCount * itemSize - height;

        } else {
            maxOffsetX = itemCount * itemSize - width;
        }
        if (maxY < 0) {
            maxY = 0;
        }
        if (maxOffsetX < 0) {
            maxOffsetX = 0;
        }
    }

    /**
     * Sets only the logical position, and tick springs the drawn one there. For example, with
     * viewH 300 and itemSize 40 the vertical offset is target-110, clamped to 0..maxY.
     */
    public final void centerOn(int target) {
        if (vertical) {
            posY = target - (viewH - (itemSize << 1)) / 2;
            if (posY < 0) {
                posY = 0;
            }
            if (posY > maxY) {
                posY = maxY;
            }
        } else {
            offsetX = target - (viewW - itemSize) / 2;
            if (offsetX < 0) {
                offsetX = 0;
            }
            if (offsetX > maxOffsetX) {
                offsetX = maxOffsetX;
            }
        }
    }

    /**
     * Moves the vertical offset down by one itemSize or up by a fixed 20, clamped to 0..maxY.
     * Horizontal lists are not affected.
     */
    public final void scrollBy(int direction) {
        if (direction > 0) {
            posY += itemSize;
        } else if (direction < 0) {
            posY -= 20;
        }
        if (posY < 0) {
            posY = 0;
        }

        if (posY > maxY) {
            posY = maxY;
        }
    }
}

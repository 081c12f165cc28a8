/*
 * Base for screens: empty lifecycle hooks for subclasses to override, plus three soft-key labels
 * along the bottom of the screen that a key or the pointer activates. Without pointer input,
 * render draws each label as shadowed text at fixed spots; with it, renderLabels draws a button
 * image behind each label. moveFocus checks keys 5, 12 and 13, or a pointer hit on the matching
 * label, and activates at most one label per call. The static positions and focusIndex are shared
 * by every screen.
 */
package game.net.handler;

import app.ui.Fonts;
import app.game.BattleScreen;
import app.game.FontRenderer;
import app.map.Painter;
import com.code.main.MainCanvas;

public abstract class InfoOverlay {

	public MenuItem leftLabel;
	public MenuItem rightLabel;
	public MenuItem bottomLabel;
	/**
	 * These layout values are shared by all screens. renderLabels puts label text at screenHeight
	 * - spacing + 5, which is 25 pixels above the bottom with the default spacing of 30.
	 */
	public static int labelHeight = 35;
	public static int margin = 80;
	public static int spacing = 30;
	public static int leftX;
	public static int centerX;
	public static int bottomX;
	public static int leftY;
	public static int centerY;
	public static int bottomY;
	public static int rightX;
	/**
	 * Shared focus marker: a value of 0 makes renderLabels draw the lower half of the button
	 * image, and every activation in moveFocus resets it to -1.
	 */
	public static int focusIndex = -1;
	private boolean visible = false;
	/** The screen's selected row or cell. */
	public int selectedIndex;
	/** The y below which a keypad screen's content starts. */
	public int anchor;

	// The hooks of a screen, which BaseScreen and the screens override.
	public void onEnter() {
	}

	public void show() {
	}

	public void activate(boolean active) {
	}

	public void update() {
	}

	public void onFocus(boolean focused) {
	}

	public boolean isBlocking() {
		return false;
	}

	public boolean isClosable() {
		return false;
	}

	/**
	 * The text baseline sits 15 pixels above the bottom. The left label goes at its own x plus 5,
	 * the right label at the screen center, and the bottom label 5 pixels in from the right edge.
	 */
	public void render(Painter g) {
		MainCanvas.resetGraphics(g);
		if (!MainCanvas.hasPointer) {
			// shadow pass one pixel offset, then the text itself
			if (leftLabel != null) {
				Fonts.shadowFont.drawString(g, leftLabel.label, leftLabel.x + 5 + 1, MainCanvas.screenHeight - 15 + 1, 0);
				FontRenderer.defaultFont.drawText(g, leftLabel.label, leftLabel.x + 5, MainCanvas.screenHeight - 15, 0, false);
			}
			if (rightLabel != null) {
				Fonts.shadowFont.drawString(g, rightLabel.label, MainCanvas.screenCenterX + 1, MainCanvas.screenHeight - 15 + 1, 2);
				FontRenderer.defaultFont.drawText(g, rightLabel.label, MainCanvas.screenCenterX, MainCanvas.screenHeight - 15, 2, false);
			}
			if (bottomLabel != null) {
				Fonts.shadowFont.drawString(g, bottomLabel.label, MainCanvas.screenWidth - 5 + 1, MainCanvas.screenHeight - 15 + 1, 1);
				FontRenderer.defaultFont.drawText(g, bottomLabel.label, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 15, 1, false);
			}
		} else {
			renderLabels(g, leftLabel, rightLabel, bottomLabel);
		}
	}

	public static void renderLabels(Painter g, MenuItem leftLabel, MenuItem rightLabel, MenuItem bottomLabel) {
		FontRenderer font = FontRenderer.defaultFont;
		if (leftLabel != null && !leftLabel.label.equals("")) {
			// A label with positive x and y paints itself. Otherwise the top half of
			// commandImages[0] is drawn at the shared slot position, or the lower half when
			// focusIndex is 0, and the text is drawn over it.
			if (leftLabel.x > 0 && leftLabel.y > 0) {
				leftLabel.paint(g);
			} else {
				int imgWidth = Painter.imageWidth(BattleScreen.commandImages[0]);
				int imageHeight = Painter.imageHeight(BattleScreen.commandImages[0]) / 2;
				g.drawRegion(BattleScreen.commandImages[0], 0, (focusIndex == 0 ? imageHeight : 0), imgWidth, imageHeight, 0, leftX, leftY, 0);
				font.drawText(g, leftLabel.label, 39, MainCanvas.screenHeight - spacing + 5, 2, false);
			}
		}
		if (rightLabel != null && !rightLabel.label.equals("")) {
			if (rightLabel.x > 0 && rightLabel.y > 0) {
				rightLabel.paint(g);
			} else {
				int imgWidth = Painter.imageWidth(BattleScreen.commandImages[0]);
				int imageHeight = Painter.imageHeight(BattleScreen.commandImages[0]) / 2;
				g.drawRegion(BattleScreen.commandImages[0], 0, (focusIndex == 0 ? imageHeight : 0), imgWidth, imageHeight, 0, centerX, centerY, 0);
				font.drawText(g, rightLabel.label, MainCanvas.screenCenterX, MainCanvas.screenHeight - spacing + 5, 2, false);
			}
		}
		if (bottomLabel != null && !bottomLabel.label.equals("")) {
			if (bottomLabel.x > 0 && bottomLabel.y > 0) {
				bottomLabel.paint(g);
			} else {
				int imgWidth = Painter.imageWidth(BattleScreen.commandImages[0]);
				int imageHeight = Painter.imageHeight(BattleScreen.commandImages[0]) / 2;
				g.drawRegion(BattleScreen.commandImages[0], 0, (focusIndex == 0 ? imageHeight : 0), imgWidth, imageHeight, 0, bottomX, bottomY, 0);
				font.drawText(g, bottomLabel.label, MainCanvas.screenWidth - 39, MainCanvas.screenHeight - spacing + 5, 2, false);
			}
		}
	}

	/**
	 * With pointer input, each label is first moved to its shared slot; the right label goes 38
	 * pixels further right when a left label exists. The result is whether the pointer is over the
	 * label, and null gives false.
	 */
	public final boolean updateLabel(MenuItem label) {
		if (label == null) {
			return false;
		}
		if (MainCanvas.hasPointer) {
			if (label == leftLabel) {
				label.x = leftX;
				label.y = leftY;
			}
			if (label == bottomLabel) {
				label.x = bottomX;
				label.y = bottomY;
			}
			if (label == rightLabel) {
				label.x = centerX + (leftLabel != null && MainCanvas.hasPointer ? 38 : 0);
				label.y = centerY;
			}
		}
		return label.isPointerOver();
	}

	public void moveFocus() {
		// Right, left and bottom are tried in that order. Because of short-circuiting,
		// updateLabel, which also repositions the label, runs only when the key flag is off, and
		// at most one label is activated per call.
		if (MainCanvas.keyDown[5] || updateLabel(rightLabel)) {
			if (rightLabel != null) {
				// Clearing the key flag and the drag flag keeps one press from activating the
				// label again on the next call.
				MainCanvas.keyDown[5] = false;
				focusIndex = -1;
				MainCanvas.pointerDragged[0] = false;
				if (rightLabel != null) {
					rightLabel.activate();
				}
			}
		} else if (MainCanvas.keyDown[12] || updateLabel(leftLabel)) {
			if (leftLabel != null) {
				MainCanvas.keyDown[12] = false;
				focusIndex = -1;
				MainCanvas.pointerDragged[0] = false;
				if (leftLabel != null) {
					leftLabel.activate();
				}
			}
		} else {
			boolean flag = MainCanvas.paused;
			if (MainCanvas.keyDown[13] || updateLabel(bottomLabel)) {
				if (bottomLabel != null) {
					MainCanvas.keyDown[13] = false;
					focusIndex = -1;
					MainCanvas.pointerDragged[0] = false;
					if (bottomLabel != null) {
						bottomLabel.activate();
					}
				}
			}
		}
	}

}

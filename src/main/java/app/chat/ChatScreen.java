/*
 * Draws and drives a framed chat window: a strip of conversation tabs along the top, the selected
 * conversation's wrapped lines below it, and a text input for conversations of kind 0. The static
 * `chats`, `selectedIndex` and `currentChat` hold conversation state across instances; addChat,
 * selectChat and trimMessages change it, and loadCurrentChat re-reads `currentChat` from
 * `selectedIndex`, then resets scrolling, soft-key labels and the visible tab range. update()
 * handles touch drag and fling on `scrollBar` or key scrolling on `scroller`, tab switching by
 * keys or taps, and buttons. render() paints the frame, tabs, lines and scroll indicator.
 * handleCommand runs the menu command ids 0 to 4.
 */
package app.chat;

import app.map.ObjectList;
import app.map.Painter;
import app.map.GameUtils;
import com.code.main.MainCanvas;
import app.ui.ChatInput;
import app.ui.Fonts;
import net.Packet;
import app.packet.PacketSender;
import app.game.BaseScreen;
import game.net.handler.ChatPanel;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.ScrollState;
import game.net.handler.SmoothValue;
import game.net.handler.Strings;
import game.net.handler.TextLayout;
import game.net.handler.Widget;

/**
 * Chat UI with scroll history, unread indicators, and selectable chat list strip.
 */
public final class ChatScreen extends BaseScreen implements CommandListener {
	/**
	 * Geometry of the scroll indicator; update() computes its offset from the scroller, and
	 * render() draws it.
	 */
	private ScrollState caret;
	/**
	 * Touch scrolling state: `mode` is the shown offset, `position` the offset it eases toward,
	 * `phase` the maximum, and `slots` a short history of pointer y values.
	 */
	private Widget scrollBar;
	/**
	 * Key-driven scroll offset; `yValue` is what render translates by, moved toward `yTarget`
	 * within `yMax`.
	 */
	private SmoothValue scroller;
	private int rowHeight;
	public int topOffset;
	/**
	 * First and last message rows drawn, recomputed every render from the scroll offset.
	 */
	private int firstRow;
	private int lastRow;
	private int visibleCount;
	/**
	 * Width of the title slot for the selected chat, between the left and right tabs.
	 */
	private int listWidth;
	/**
	 * Number of tab positions in the strip; firstVisible and lastVisible form the half-open index
	 * range shown.
	 */
	private int visibleRows;
	private int firstVisible;
	private int lastVisible;
	/**
	 * Offset of the first tab from panelX; listScrollX is the title slot's x, written by render
	 * and read by the tap hit test in update.
	 */
	private int listStartX;
	private int listScrollX;
	private byte maxNameChars;
	/**
	 * True when an unread chat lies outside the visible tab range on that side; the matching arrow
	 * then blinks.
	 */
	private boolean hasUnreadAbove;
	private boolean hasUnreadBelow;
	/**
	 * Set by command 4 and cleared by command 0; on touch devices the input is only drawn and
	 * updated while it is set.
	 */
	private boolean sendPending;
	public int panelWidth;
	public int panelHeight;
	public int panelX;
	public int panelY;
	private int titleWidth;
	public static ObjectList chats;
	public static ChatPanel currentChat;
	/**
	 * First four characters of each chat title, parallel to `chats`; buildShortNames must run
	 * again after the list changes.
	 */
	private static String[] shortNames;
	public static MenuItem chatButton;
	private static MenuItem menuButton;
	private static MenuItem backButton;
	private static MenuItem clearButton;
	private static int selectedIndex;
	public boolean active;

	public ChatScreen() {
		this.maxNameChars = 5;
		this.caret = new ScrollState();
		this.scroller = new SmoothValue();
		this.rowHeight = MainCanvas.lineHeight;
		this.topOffset = MainCanvas.textGap;
		// Three quarters of the screen width, kept within 160..240; a 240-wide screen gives 180.
		this.panelWidth = MainCanvas.screenWidth / 4 * 3;
		if (this.panelWidth < 160) {
			this.panelWidth = 160;
		} else if (this.panelWidth > 240) {
			this.panelWidth = 240;
		}
		// Leaves room for two menu items plus 16 pixels, capped at 240.
		this.panelHeight = MainCanvas.screenHeight - (MenuItem.itemWidth << 1) - 16;
		if (this.panelHeight > 240) {
			this.panelHeight = 240;
		}
		// Rows that fit below the tab strip, plus five spare so partly visible rows are still
		// drawn.
		this.visibleCount = (this.panelHeight - 3 * this.rowHeight) / MainCanvas.dialogOffsetY + 5;
		this.panelX = MainCanvas.screenWidth / 2 - this.panelWidth / 2;
		this.panelY = MainCanvas.screenHeight / 2 - this.panelHeight / 2;
		this.panelY += 8;
		this.scroller.reset(0, 0, 0, 0);
		this.listWidth = this.rowHeight * 3;
		if (this.listWidth > 70) {
			this.listWidth = 70;
		}
		if (this.rowHeight < 20) {
			this.maxNameChars = 4;
		}
		// With panelWidth 180 and rowHeight 20, listWidth is 60 and (180 - 60 - 20) / 19 + 1 gives
		// 6 tab positions.
		this.visibleRows = (this.panelWidth - this.listWidth - 20) / (this.rowHeight - 1) + 1;
		// Centers the tab range on the selection; `chats` is static and may already hold
		// conversations.
		this.firstVisible = selectedIndex - this.visibleRows / 2;
		if (this.firstVisible < 0) {
			this.firstVisible = 0;
		}
		this.lastVisible = this.firstVisible + this.visibleRows;
		if (this.lastVisible > chats.size()) {
			this.lastVisible = chats.size();
		}
		// Centers the strip; for the example above, (180 - 5 * 19 - 60) / 2 - 18 = -6.
		this.listStartX = (this.panelWidth - (this.visibleRows - 1) * (this.rowHeight - 1) - this.listWidth) / 2 - 18;
		chatButton = new MenuItem("chat", this, 0);
		this.scrollBar = new Widget(this.panelX, this.panelY + this.rowHeight, this.panelWidth, this.panelHeight - 3 * this.rowHeight, 0, 0, 0);
		ScrollState bar = this.caret;
		bar.x = this.panelX + this.panelWidth - 6;
		bar.y = this.panelY + this.rowHeight + 10;
		bar.height = this.panelHeight - this.rowHeight - ChatInput.getLineHeight() - 25;
		bar.color = palette[9];
		// Travel of the thumb, since the thumb itself is lineHeight tall; the offset ranges over
		// 0..track.
		bar.track = bar.height - MainCanvas.lineHeight;
		menuButton = new MenuItem(Strings.back, this, 1);
		backButton = new MenuItem(Strings.back, this, 1);
		backButton.setOffset(this.panelX + this.panelWidth / 2 + 15, this.panelY + this.panelHeight - 8);
		this.titleWidth = Fonts.regular.stringWidth(Strings.chatTitle);
		clearButton = new MenuItem(Strings.clear, this, 4);
		clearButton.setOffset(this.panelX + this.panelWidth / 2 - MenuItem.itemHeight - 15, this.panelY + this.panelHeight - 8);
		// Buttons were placed using the full height; everything later uses the reduced height.
		this.panelHeight -= 16;
		this.onEnter();
	}

	public final void onEnter() {
		// With no chats, the labels are left as they are.
		if (chats.size() == 0) {
		}
		else {
			// Chooses a chat when none is current, falling back to index 0 when the stored index
			// is out of range.
			if (currentChat == null && chats.size() > 0) {
				if (selectedIndex < 0 || selectedIndex >= chats.size()) {
					selectedIndex = 0;
				}
				currentChat = (ChatPanel) chats.get(selectedIndex);
				this.loadCurrentChat();
			}
			if (currentChat != null) {
				this.loadCurrentChat();
			}
			super.leftLabel = menuButton;
		}
	}

	public final void drawOverlay(Painter painter, int screenX, int screenY, int width, Object attachment) {
	}

	public final void render(Painter painter) {
		// The screen underneath is painted first, so the chat window overlays it.
		if (super.parent != null) {
			super.parent.render(painter);
		}
		MainCanvas.resetGraphics(painter);
		boolean paused = GameUtils.paused;
		int boxLeft = this.panelX - 10;
		int boxTop = this.panelY - MainCanvas.fps - 6;
		int boxWidth = this.panelWidth + 20;
		int boxHeight = this.panelHeight + MainCanvas.fps + 12;
		// Three nested rectangles give a dark, light and dark border, one pixel each.
		painter.setColor(0xFF361608);
		painter.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
		painter.setColor(0xFFB75E15);
		painter.fillRect(boxLeft + 1, boxTop + 1, boxWidth - 2, boxHeight - 2);
		painter.setColor(0xFF361608);
		painter.fillRect(boxLeft + 2, boxTop + 2, boxWidth - 4, boxHeight - 4);
		// Background is tiled with 32-pixel images; the last column and row are aligned to the
		// right and bottom edges, so they overlap the previous tile instead of overflowing the
		// box.
		int tileCountX = (boxWidth - 6) / 32;
		int tileCountY = (boxHeight - 6) / 32;
		if (boxHeight % 2 != 0) {
			++boxHeight;
		}
		int tileX = 0;
		int tileY;
		while (tileX <= tileCountX) {
			tileY = 0;
			while (tileY <= tileCountY) {
				if (tileX == tileCountX) {
					if (tileY == tileCountY) {
						painter.drawImage(tabIcons[15], boxLeft - 3 + boxWidth - 32, boxTop - 3 + boxHeight - 32, 0);
					} else {
						painter.drawImage(tabIcons[15], boxLeft - 3 + boxWidth - 32, boxTop + 3 + tileY * 32, 0);
					}
				} else if (tileY == tileCountY) {
					painter.drawImage(tabIcons[15], boxLeft + 3 + (tileX << 5), boxTop - 3 + boxHeight - 32, 0);
				} else {
					painter.drawImage(tabIcons[15], boxLeft + 3 + (tileX << 5), boxTop + 3 + tileY * 32, 0);
				}
				++tileY;
			}
			++tileX;
		}
		MainCanvas.resetGraphics(painter);
		// Restricts the header tile row to the area below the title.
		painter.setClipRect(boxLeft + 3, boxTop + 10 + MainCanvas.fps + MainCanvas.fps / 2, boxWidth - 6, boxHeight - 16 - MainCanvas.fps - MainCanvas.fps / 2 + 3);
		painter.setClipRect(boxLeft + 3, boxTop + 10 + MainCanvas.fps + MainCanvas.fps / 2, boxWidth - 6, boxHeight - 16 - MainCanvas.fps - MainCanvas.fps / 2 + 3);
		tileCountX = (boxWidth - 6) / 32;
		tileX = 1;
		while (tileX < tileCountX + 1) {
			painter.drawImage(tabIcons[16], boxLeft + 1 + (tileX << 5), boxTop + 13 + MainCanvas.fps, 0);
			++tileX;
		}
		MainCanvas.resetGraphics(painter);
		// Tabs start at the strip's left edge; left tabs advance by rowHeight + 5.
		int tabX = this.panelX + this.listStartX;
		int tabY = this.panelY + this.topOffset;
		if (chats.size() > 0 && currentChat != null) {
			if (this.firstVisible > 0) {
				// Left arrow appears only when tabs are hidden to the left. When hasUnreadAbove is
				// set, frameCounter % 6 < 3 switches the source region between y 16 and y 0 for
				// half of each six-frame cycle, so it blinks.
				painter.drawRegion(tabIcons[13], 0, this.hasUnreadAbove && MainCanvas.frameCounter % 6 < 3 ? 16 : 0, 13, 8, 6, tabX - 6, tabY + (this.topOffset << 1), Painter.FLAG_1 | Painter.FLAG_2);
			}
			painter.setColor(palette[7]);
			for (int index = this.firstVisible; index < selectedIndex; ++index) {
				ChatPanel chat = (ChatPanel) chats.get(index);
				painter.drawRegion(tabIcons[17], 0, 0, 32, 32, 2, tabX, tabY - 15, 0);
				// Unread overlay is shown on one frame in ten.
				if (chat.unread && MainCanvas.frameCounter % 10 == 0) {
					painter.drawRegion(tabIcons[10], 0, 0, 32, 32, 2, tabX, tabY - 15, 0);
				}
				Fonts.regular.drawString(painter, shortNames[index], tabX + this.rowHeight / 2 + 2, tabY + this.rowHeight / 2 - 7, 2);
				tabX += this.rowHeight + 5;
			}
			// Records where the title slot begins, right after the last left tab; the tap hit test
			// uses it.
			this.listScrollX = tabX;
			int rightX = tabX + (this.listWidth - 1);
			// Right tabs are placed by their distance from the selection, spaced rowHeight + 4, so
			// drawing from the end leaves the layout unchanged.
			for (int index = this.lastVisible - 1; index >= selectedIndex + 1; --index) {
				ChatPanel chat = (ChatPanel) chats.get(index);
				int x = rightX + (index - selectedIndex - 1) * (this.rowHeight + 4);
				painter.drawImage(tabIcons[17], x, tabY - 15, 0);
				if (chat.unread && MainCanvas.frameCounter % 10 == 0) {
					painter.drawImage(tabIcons[10], x, tabY - 15, 0);
				}
				Fonts.regular.drawString(painter, shortNames[index], x + this.rowHeight / 2, tabY + this.rowHeight / 2 - 7, 2);
			}
			if (this.lastVisible < chats.size()) {
				painter.drawRegion(tabIcons[13], 0, this.hasUnreadBelow && MainCanvas.frameCounter % 6 < 3 ? 24 : 8, 13, 8, 6, rightX + 7, tabY + (this.topOffset << 1), Painter.FLAG_1 | Painter.FLAG_2);
			}
			int channelBarX = this.listScrollX;
			int channelBarY = this.panelY - MainCanvas.fps - 6 + 13 + MainCanvas.fps - 20;
			int channelBarWidth = this.listWidth;
			for (int tile = 0; tile <= channelBarWidth / 32; ++tile) {
				if (tile == 0) {
					painter.drawImage(tabIcons[9], channelBarX, channelBarY, 0);
				} else if (tile == channelBarWidth / 32) {
					painter.drawRegion(tabIcons[9], 0, 0, 32, 32, 2, channelBarX + channelBarWidth - 32, channelBarY, 0);
				} else {
					painter.drawImage(tabIcons[16], channelBarX + (tile << 5), channelBarY, 0);
				}
			}
			String title;
			// Shift binds looser than minus, so the cut length is (maxNameChars - 1) << 1: 8
			// characters when maxNameChars is 5, followed by "..".
			if (Fonts.regular.stringWidth(currentChat.text) < this.listWidth - 4) {
				title = currentChat.text;
			} else {
				title = currentChat.text.substring(0, this.maxNameChars - 1 << 1) + "..";
			}
			Fonts.regular.drawString(painter, title, this.listScrollX + this.listWidth / 2, tabY + this.rowHeight / 2 - 7, 2);
			int textTop = tabY + this.rowHeight;
			// Reserves 17 pixels under the text for the input in kind 0 chats on key devices;
			// touch devices reserve 3.
			int inputSpace = currentChat.kind == 0 ? 17 : 0;
			if (MainCanvas.hasPointer) {
				inputSpace = 3;
			}
			painter.setClipRect(this.panelX, textTop, this.panelWidth, this.panelHeight - this.rowHeight - 7 - inputSpace);
			painter.setClipRect(this.panelX, textTop, this.panelWidth, this.panelHeight - this.rowHeight - 7 - inputSpace);
			// Content is drawn in scrolled coordinates: row r sits at textTop + 2 + r *
			// dialogOffsetY before the translation.
			painter.translate(0, -this.scroller.yValue);
			// With yValue 100 and dialogOffsetY 14, drawing starts at row 100 / 14 - 2 = 5; the
			// two-row margin covers rows that are partly scrolled in.
			this.firstRow = this.scroller.yValue / MainCanvas.dialogOffsetY - 2;
			if (this.firstRow < 0) {
				this.firstRow = 0;
			}
			this.lastRow = this.firstRow + this.visibleCount;
			for (int row = this.firstRow; row <= this.lastRow; ++row) {
				if (row < currentChat.scroller.size() && row >= 0) {
					TextLayout line = (TextLayout) currentChat.scroller.get(row);
					// Kind 1 lines, which handleCommand creates for sent messages, are
					// right-aligned in the highlight font; others are left-aligned.
					if (line.kind == 1) {
						Fonts.highlightFont.drawString(painter, line.text, this.panelX + this.panelWidth - this.topOffset, textTop + 2 + row * MainCanvas.dialogOffsetY, 1);
					} else {
						Fonts.chatFont.drawString(painter, line.text, this.panelX + this.topOffset, textTop + 2 + row * MainCanvas.dialogOffsetY, 0);
					}
				}
			}
			// Clears the translation and clip before drawing the scrollbar and input in screen
			// coordinates.
			Painter.initialize();
			painter.graphics.setClip(0, 0, painter.graphics.getClipWidth(), painter.graphics.getClipHeight());
			MainCanvas.resetGraphics(painter);
			// Indicator appears only when there is something to scroll. Four thin rectangles
			// outline the track and the fifth is the thumb at `offset`.
			if (this.scroller.yMax > 0) {
				ScrollState bar = this.caret;
				painter.setColor(bar.color);
				painter.fillRect(bar.x - 2, bar.y - 1, 3, 1);
				painter.fillRect(bar.x - 3, bar.y, 1, bar.height - 1);
				painter.fillRect(bar.x + 1, bar.y, 1, bar.height - 1);
				painter.fillRect(bar.x - 2, bar.y + bar.height - 1, 3, 1);
				painter.fillRect(bar.x - 2, bar.y + bar.offset, 3, MainCanvas.lineHeight);
			}
			if (currentChat.kind == 0) {
				if (!MainCanvas.hasPointer) {
					currentChat.bubble.render(painter);
				} else {
					// On touch screens the input shows while a message is being typed (after the
					// clear button), the same time update() drives it.
					if (sendPending) {
						boolean vibrate = GameUtils.vibrateEnabled;
						currentChat.bubble.render(painter);
					}
					boolean pausedNow = GameUtils.paused;
				}
			}
		}
		int titleX = this.panelX + this.panelWidth / 2;
		int titleY = this.panelY - MainCanvas.fps + 9;
		ChunkManager.drawLabelBox(painter, titleX, titleY, Fonts.regular, Strings.chatTitle);
		if (backButton != null && MainCanvas.hasPointer) {
			backButton.paint(painter);
		}

		clearButton.paint(painter);
		// Soft-key labels are drawn by the base screen only on key devices; touch devices use the
		// painted buttons instead.
		if (!MainCanvas.hasPointer) {
			super.render(painter);
		}
	}

	public final void update() {
		// The screen underneath keeps updating while the chat is open.
		if (super.parent != null) {
			super.parent.update();
		}
		Widget widget;
		if (MainCanvas.hasPointer) {
			widget = this.scrollBar;
			if (MainCanvas.pointerPressed[0]) {
				// A press inside the text area starts a drag: the history is filled with the press
				// y, `total` keeps the start y, and `active` records whether a fling was
				// interrupted, which then stops.
				if (!widget.visible && MainCanvas.isPointerIn(widget.left, widget.top, widget.right, widget.bottom, 0)) {
					for (int slot = 0; slot < widget.slots.length; ++slot) {
						widget.slots[slot] = MainCanvas.pointerY[0];
					}

					widget.total = MainCanvas.pointerY[0];
					widget.visible = true;
					widget.active = widget.level != 0;
					widget.level = 0;
				} else if (widget.visible) {
					// `index` counts drag frames; holding still at the start point for more than
					// five frames marks `total` as -1000.
					++widget.index;
					if (widget.index > 5 && widget.total == MainCanvas.pointerY[0] && !widget.active) {
						widget.total = -1000;
					}
					int dy;
					// `direction` becomes -1 on the first movement and stays so for the rest of
					// the drag.
					if ((dy = MainCanvas.pointerY[0] - widget.slots[0]) != 0 && widget.direction != -1) {
						widget.direction = -1;
					}
					for (int slot = widget.slots.length - 1; slot > 0; --slot) {
						widget.slots[slot] = widget.slots[slot - 1];
					}

					widget.slots[0] = MainCanvas.pointerY[0];
					// `position` follows the finger within [0, phase], while `mode` moves by half
					// the delta once outside that range, which gives overscroll resistance.
					widget.position -= dy;
					if (widget.position < 0) {
						widget.position = 0;
					}

					if (widget.position > widget.phase) {
						widget.position = widget.phase;
					}

					if (widget.mode < 0 || widget.mode > widget.phase) {
						dy /= 2;
					}

					widget.mode -= dy;
				}
			}
			// Release handling for the drag.
			if (MainCanvas.pointerClicked[0] && widget.visible) {
				int dy = MainCanvas.pointerY[0] - widget.slots[0];
				MainCanvas.pointerClicked[0] = false;
				if (Math.abs(dy) < 20 && Math.abs(MainCanvas.pointerY[0] - widget.total) < 20 && !widget.active && MainCanvas.pointerClicked[0]) {
					widget.level = 0;
					widget.position = widget.mode;
					widget.total = -1000;
					widget.index = 0;
				} else if (widget.direction != -1 && widget.index > 5) {
					widget.index = 0;
				} else if (widget.direction == -1 && !widget.active) {
					// Released while overscrolled: the target snaps to the nearest bound and
					// `mode` eases back in the loop further down.
					if (widget.mode < 0) {
						widget.position = 0;
					} else if (widget.mode > widget.phase) {
						widget.position = widget.phase;
					} else {
						// fling speed from the last three pointer moves
						int swipe;
						// The sum collapses to pointerY - slots[2], the motion over the last three
						// samples; anything within ±10 gives no fling, and anything larger is
						// capped at ±10.
						if ((swipe = MainCanvas.pointerY[0] - widget.slots[0] + (widget.slots[0] - widget.slots[1]) + (widget.slots[1] - widget.slots[2])) > 10) {
							swipe = 10;
						} else if (swipe < -10) {
							swipe = -10;
						} else {
							swipe = 0;
						}

						// An upward swipe of 30 pixels gives swipe -10 and level 1000. The content
						// then moves 10 pixels per frame, decaying by 9/10 each frame.
						widget.level = -swipe * 100;
					}
				}
				widget.visible = false;
				widget.index = 0;
				MainCanvas.pointerClicked[0] = false;
			}
			// Touch and key scrolling share `scroller.yValue` as the offset render draws with.
			this.scroller.yValue = this.scrollBar.mode;
		}
		boolean paused = GameUtils.paused;
		if (backButton != null && MainCanvas.hasPointer && this.updateLabel(backButton)) {
			MainCanvas.pointerDragged[0] = false;
			backButton.activate();
		}
		if (clearButton != null && MainCanvas.hasPointer && this.updateLabel(clearButton)) {
			MainCanvas.pointerDragged[0] = false;
			clearButton.activate();
		}
		// Key code 13 acts as the back button on key devices.
		if (!MainCanvas.hasPointer && MainCanvas.consumeKey(13) && backButton != null) {
			backButton.activate();
		}
		// Recomputed every frame from the chats outside [firstVisible, lastVisible).
		this.hasUnreadAbove = false;
		this.hasUnreadBelow = false;
		if (chats.size() > 0 && currentChat != null) {
			for (int index = 0; index < chats.size(); ++index) {
				if ((index < this.firstVisible || index >= this.lastVisible) && ((ChatPanel) chats.get(index)).unread) {
					if (index < this.firstVisible) {
						this.hasUnreadAbove = true;
					} else {
						this.hasUnreadBelow = true;
					}
				}
			}

			if (chats.size() == 0) {
				selectedIndex = 0;
			}

			if (this.scroller.yMax > 0) {
				ScrollState bar = this.caret;
				// With yValue 50, track 100 and yMax 200, the thumb sits 25 pixels down.
				bar.offset = this.scroller.yValue * bar.track / this.scroller.yMax;
			}

			if (MainCanvas.hasPointer) {
				widget = this.scrollBar;
				// Applies fling momentum while not dragging: 1000 moves 10, then 900 moves 9, and
				// so on until |level| drops below 100.
				if (widget.level != 0 && !widget.visible) {
					widget.position += widget.level / 100;
					if (widget.position < 0) {
						widget.position = 0;
					} else if (widget.position > widget.phase) {
						widget.position = widget.phase;
					} else {
						widget.mode = widget.position;
					}
					widget.level = widget.level * 9 / 10;
					if (widget.level < 100 && widget.level > -100) {
						widget.level = 0;
					}
				}
				if (widget.mode != widget.position && !widget.visible) {
					// Shift binds looser than minus, so startX is 4 * (position - mode). The low
					// four bits of startY carry fractions between frames, so `mode` covers a
					// quarter of the gap each frame: from 0 toward 100 it first moves 25.
					widget.startX = widget.position - widget.mode << 2;
					widget.startY += widget.startX;
					widget.mode += widget.startY >> 4;
					widget.startY &= 15;
				}
			} else {
				// The key scroller advances two steps per frame.
				this.scroller.step();
				this.scroller.step();
			}
			if (currentChat.kind == 0) {
				if (!MainCanvas.hasPointer) {
					currentChat.bubble.update();
				}

				if (MainCanvas.hasPointer && sendPending) {
					currentChat.bubble.update();
				}
			}
		} else if (currentChat == null && chats.size() > 0) {
			// The conversation chosen before the window opened (selectChat, addChat) is kept.
			if (selectedIndex < 0 || selectedIndex >= chats.size()) {
				selectedIndex = 0;
			}
			currentChat = (ChatPanel) chats.get(selectedIndex);
			this.loadCurrentChat();
		}
		if (chats.size() > 0 && currentChat != null) {
			int previousIndex = selectedIndex;
			if (MainCanvas.keyHeld[4]) {
				// Left stops at the first tab. Right past the last tab wraps to 0 through
				// clampIndex with wrap set.
				if (selectedIndex != 0) {
					--selectedIndex;
				}
				MainCanvas.clearKey(4);
			} else if (MainCanvas.keyHeld[6]) {
				++selectedIndex;
				MainCanvas.clearKey(6);
			}
			selectedIndex = clampIndex(selectedIndex, chats.size() - 1, true);
			if (MainCanvas.keyHeld[2]) {
				// Up and down move the target by one text line, clamped to [0, yMax].
				this.scroller.yTarget -= MainCanvas.dialogOffsetY;
				if (this.scroller.yTarget < 0) {
					this.scroller.yTarget = 0;
				}
				MainCanvas.clearKey(2);
			} else if (MainCanvas.keyHeld[8]) {
				this.scroller.yTarget += MainCanvas.dialogOffsetY;
				if (this.scroller.yTarget > this.scroller.yMax) {
					this.scroller.yTarget = this.scroller.yMax;
				}
				MainCanvas.clearKey(8);
			}

			// Reloads only when the selection actually changed, so scroll and input state survive
			// other frames.
			if (previousIndex != selectedIndex) {
				this.loadCurrentChat();
			}
		}
		// Key 5 triggers chatButton, which is command 0 and sends the input text.
		if (MainCanvas.consumeKey(5) && currentChat != null && currentChat.bubble.text != null) {
			chatButton.activate();
		}
		if (chats.size() > 0 && currentChat != null) {
			if (currentChat.kind == 0) {
				ChatInput input = currentChat.bubble;
			}
			if (MainCanvas.pointerClicked[0]) {
				int stripTop = this.panelY;
				int stripStart = this.panelX + this.listStartX;
				int stripEnd = stripStart + (this.visibleRows - 1) * (this.rowHeight - 1) + this.listWidth;
				int target = selectedIndex;
				// A tap on the tab row, which is rowHeight tall at panelY, picks a tab from its
				// distance to the title slot. Java division truncates toward zero, so with
				// rowHeight 20, a tap 10 pixels left of the slot gives 0 - 1, the previous tab,
				// and a tap 25 pixels left gives -1 - 1.
				if (MainCanvas.isPointerIn(this.panelX, stripTop, this.panelWidth, this.rowHeight, 0)) {
					if (MainCanvas.pointerX[0] < this.listScrollX && MainCanvas.pointerX[0] > stripStart) {
						target = selectedIndex + (MainCanvas.pointerX[0] - this.listScrollX) / (this.rowHeight - 1) - 1;
					} else if (MainCanvas.pointerX[0] > this.listScrollX + this.listWidth && MainCanvas.pointerX[0] < stripEnd) {
						target = selectedIndex + (MainCanvas.pointerX[0] - this.listScrollX - this.listWidth) / (this.rowHeight - 1) + 1;
					} else if (MainCanvas.pointerX[0] < stripStart) {
						// Taps outside the strip page by a whole strip width.
						target = selectedIndex - this.visibleRows;
					} else if (MainCanvas.pointerX[0] > stripEnd) {
						target = selectedIndex + this.visibleRows;
					}
				}
				// Taps clamp at the ends instead of wrapping.
				int clamped = clampIndex(target, chats.size() - 1, false);
				if (clamped != selectedIndex) {
					selectedIndex = clamped;
					this.loadCurrentChat();
					MainCanvas.pointerClicked[0] = false;
				}
			}
		}
		super.update();
	}

	public final boolean handleKey(int keyMask) {
		super.handleKey(keyMask);
		if (chats.size() > 0) {
			if (currentChat == null) {

			}
			else {
				// Kind 0 chats give the text input the first chance at a key; the key is consumed
				// if the input takes it.
				if (currentChat.kind == 0 && currentChat.bubble.handleKey(keyMask)) {
					return true;
				}

				return super.handleKey(keyMask);
			}
		}

		return super.handleKey(keyMask);
	}

	static {
		chats = new ObjectList();
		selectedIndex = 0;
	}

	/**
	 * Long titles keep only four characters; "General" becomes "Gene".
	 */
	private static void buildShortNames() {
		String value;
		int limit;
		shortNames = new String[chats.size()];
		for (limit = 0; limit < shortNames.length; ++limit) {
			if ((value = ((ChatPanel) chats.get(limit)).text).length() <= 4) {
				shortNames[limit] = value;
			} else {
				shortNames[limit] = value.substring(0, 4);
			}
		}
	}

	/**
	 * Follows new lines only while the view is within a quarter panel of the end; with panelHeight
	 * 200 and height 500, the offset must be above 450. Otherwise the view stays where the reader
	 * left it.
	 */
	public final void scrollBy(int lines) {
		if (MainCanvas.hasPointer) {
			this.scrollBar.phase = currentChat.height;
			if (this.scrollBar.mode + this.panelHeight / 4 > this.scrollBar.phase && this.scrollBar.phase > 0) {
				Widget widget = this.scrollBar;
				widget.position += MainCanvas.dialogOffsetY * lines;
			}
		} else {
			this.scroller.yMax = currentChat.height;
			if (this.scroller.yValue + this.panelHeight / 4 > this.scroller.yMax) {
				this.scroller.yTarget += MainCanvas.dialogOffsetY * lines;
			}
		}
	}

	private void loadCurrentChat() {
		int limit;
		int offset;
		// `currentChat` always comes from selectedIndex here, so callers set the index first.
		currentChat = (ChatPanel) chats.get(selectedIndex);
		if (super.leftLabel == null) {
			super.leftLabel = menuButton;
		}
		if (currentChat.kind == 0) {
			// Kind 0 chats start with an empty input. On key devices the input is focused, the
			// right soft key sends, and the bottom key shows the input's own menu.
			currentChat.bubble.setText("");
			if (!MainCanvas.hasPointer) {
				currentChat.bubble.setFocused(true);
				super.rightLabel = chatButton;
				super.bottomLabel = currentChat.bubble.menuItem;
			}
		} else {
			limit = currentChat.kind;
			super.rightLabel = null;
			super.bottomLabel = null;
		}
		// Opening a chat with a positive state marks it read.
		if (currentChat.state > 0) {
			currentChat.state = -1;
			currentChat.unread = false;
		}
		if (currentChat.height > 0) {
			// Opens at the end of the history; key devices start the smooth scroller a quarter
			// panel short of the end, with the target at the full height.
			offset = (limit = currentChat.height) - this.panelHeight / 4;
			if (offset < 0) {
				offset = 0;
			}
			if (MainCanvas.hasPointer) {
				this.scrollBar.phase = limit;
				this.scrollBar.position = limit;
			} else {
				this.scroller.reset(0, limit, 0, offset);
				this.scroller.yTarget = limit;
			}
		} else if (!MainCanvas.hasPointer) {
			this.scroller.reset(0, 0, 0, 0);
		} else {
			this.scrollBar.phase = 0;
			this.scrollBar.position = 0;
		}
		// Centers the tab range on the selection, then shifts it left if it would run past the
		// end. With 6 positions and 10 chats, selecting 9 gives 4..10 instead of 6..12.
		this.firstVisible = selectedIndex - this.visibleRows / 2;
		if (this.firstVisible < 0) {
			this.firstVisible = 0;
		}
		this.lastVisible = this.firstVisible + this.visibleRows;
		if (this.lastVisible > chats.size()) {
			this.lastVisible = chats.size();
			this.firstVisible = this.lastVisible - this.visibleRows;
			if (this.firstVisible < 0) {
				this.firstVisible = 0;
			}
		}
		buildShortNames();
	}

	/**
	 * With upperBound 4: -1 becomes 4 when wrapping and 0 otherwise, and 5 becomes 0 when wrapping
	 * and 4 otherwise.
	 */
	private static int clampIndex(int value, int upperBound, boolean wrap) {
		if (value < 0) {
			if (wrap) {
				value = upperBound;
			} else {
				value = 0;
			}
		} else if (value > upperBound) {
			if (wrap) {
				value = 0;
			} else {
				value = upperBound;
			}
		}
		return value;
	}

	/**
	 * A title equal to an existing chat's title appends to that chat, prefixing the text with
	 * secondaryTitle, and creates no new tab; empty text appends nothing.
	 */
	public final void addChat(String primaryTitle, String secondaryTitle, String text, byte firstByte, boolean activate) {
		for (int index = 0; index < chats.size(); ++index) {
			ChatPanel existing;
			if ((existing = (ChatPanel) chats.get(index)).text.compareTo(primaryTitle) == 0) {
				if (activate) {
					selectedIndex = index;
				}
				if (text.length() > 0) {
					existing.append(secondaryTitle + text, primaryTitle);
				}
				return;
			}
		}

		// firstByte becomes the chat kind; only kind 0 chats get the opening "started" line.
		ChatPanel chat = new ChatPanel(primaryTitle, firstByte);
		if (firstByte == 0) {
			chat.append(Strings.chatStarted + primaryTitle, primaryTitle);
		}
		if (text.length() > 0) {
			chat.append(secondaryTitle + text, primaryTitle);
		}
		chats.add(chat);
		this.recalcVisibleRange();
		// With several chats, the left button opens the close/exit menu through command 1 instead
		// of leaving directly.
		if (chats.size() > 1) {
			menuButton.label = Strings.menu;
		}

		if (activate) {
			// Only the index changes; currentChat is reloaded by later code that reads
			// selectedIndex.
			selectedIndex = chats.size() - 1;
		}
	}

	/**
	 * Same range rule as loadCurrentChat, after the names are rebuilt for the new list size.
	 */
	private void recalcVisibleRange() {
		buildShortNames();
		this.firstVisible = selectedIndex - this.visibleRows / 2;
		if (this.firstVisible < 0) {
			this.firstVisible = 0;
		}

		this.lastVisible = this.firstVisible + this.visibleRows;
		if (this.lastVisible > chats.size()) {
			this.lastVisible = chats.size();
			this.firstVisible = this.lastVisible - this.visibleRows;
			if (this.firstVisible < 0) {
				this.firstVisible = 0;
			}
		}
	}

	/**
	 * Only moves the index; an unknown name leaves the selection unchanged.
	 */
	public static void selectChat(String name) {
		for (int index = 0; index < chats.size(); ++index) {
			ChatPanel chat;
			if ((chat = (ChatPanel) chats.get(index)).text.compareTo(name) == 0) {
				selectedIndex = index;
				return;
			}
		}
	}

	/**
	 * Keeps the newest 80 lines of each chat by removing from the front; 95 lines lose 15.
	 * measure() then updates the chat height used for scrolling.
	 */
	public static void trimMessages() {
		for (int index = 0; index < chats.size(); ++index) {
			ChatPanel chat;
			int lineCount;
			if ((lineCount = (chat = (ChatPanel) chats.get(index)).scroller.size()) > 80) {
				for (int removed = 0; removed < lineCount - 80; ++removed) {
					chat.scroller.removeAt(0);
				}

				chat.measure();
			}
		}
	}

	public final void handleCommand(int commandId, Object payload) {
		switch (commandId) {
			case 0:
				if (currentChat != null) {
					ChatPanel chat = currentChat;
					String message = "";
					if (chat.bubble != null) {
						message = chat.bubble.text;
					}

					if (message.length() > 0) {
						String[] wrapped;
						TextLayout[] fragments;
						// Wraps to the panel width minus topOffset on both sides and 8 more,
						// taking the width from the shared chatScreen instance. The fragments are
						// kind 1, so they are drawn right-aligned as sent lines.
						if ((fragments = ChatPanel.createFragments(wrapped = Fonts.chatFont.wrap(message, MainCanvas.chatScreen.panelWidth - (MainCanvas.chatScreen.topOffset << 1) - 8), (byte) 1)) != null) {
							for (int index = 0; index < fragments.length; ++index) {
								chat.scroller.add(fragments[index]);
							}
						}

						chat.measure();
						if (currentChat != null && currentChat == chat) {
							// The view follows only when this chat is still the one shown.
							MainCanvas.chatScreen.scrollBy(wrapped.length);
						}

						PacketSender sender = PacketSender.getInstance();
						// Packet -73 carries the chat title and then the message, both as UTF
						// strings; the input is cleared afterward even if sending throws.
						Packet packet = PacketSender.createPacket((byte) -73);
						try {
							packet.out.writeUTF(chat.text);
							packet.out.writeUTF(message);
							sender.connection.send(packet);
							packet.release();
						} catch (Exception e) {
						}
					}

					if (chat.bubble != null) {
						chat.bubble.setText("");
					}
				}

				sendPending = false;
				return;
			case 1:
				// With more than one chat, a menu offers close (command 2) or exit (command 3);
				// with one chat, the window closes and hands control back to its parent.
				if (chats.size() > 1) {
					ObjectList items = new ObjectList();
					MenuItem closeItem = new MenuItem(Strings.closeChat, this, 2);
					MenuItem exitItem = new MenuItem(Strings.exit, this, 3);
					items.add(closeItem);
					items.add(exitItem);
					MainCanvas.listMenu.setItems(items);
					return;
				}
				this.active = false;
				super.parent.show();
				super.parent = null;
				return;
			case 2:
				if (selectedIndex >= 0 && selectedIndex < chats.size()) {
					ChatPanel chat;
					if ((chat = (ChatPanel) chats.get(selectedIndex)) != null) {
						chats.removeAt(selectedIndex);
						// The selection moves to the previous tab, or stays at 0.
						if (selectedIndex > 0) {
							--selectedIndex;
						}

						// When the last chat is removed, the soft keys reduce to a bottom back
						// button.
						if (chats.size() == 0) {
							currentChat = null;
							super.leftLabel = null;
							super.rightLabel = null;
							super.bottomLabel = backButton;
						} else {
							this.loadCurrentChat();
						}
					}

					if (chats.size() == 1) {
						super.leftLabel.label = Strings.back;
						return;
					}
					break;
				}
				return;
			case 3:
				this.active = false;
				super.parent.show();
				super.parent = null;
				return;
			case 4: {
				boolean paused = GameUtils.paused;
				if (currentChat != null) {
					// Clears the input and sets sendPending, which makes the touch input show and
					// update.
					currentChat.bubble.clear();
				}
				sendPending = true;
				break;
			}
			default:
				break;
		}
	}

	public final void attachTo(BaseScreen screen) {
		// The parent is set before the base attach runs.
		super.parent = screen;
		super.attachTo(screen);
	}
}

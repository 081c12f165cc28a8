/*
 * Shows one character (the static charFocus, read as a Player2): a header with its name, its
 * level, max HP and max MP, a 15-slot item grid that shows inventory slots 0–14 or 15–29 depending
 * on pageOffset, and a text bubble with the selected item's details and a star rating. onEnter
 * works out all rectangles once from screen size and pointer support. refresh rebuilds one
 * command-45 MenuItem per non-null inventory entry. update and moveFocus turn key and pointer
 * input into handleCommand calls and advance the star animation counters, which showMessage sets
 * and drawBubble reads. render then paints parent, background, frames, header, panel and bubble in
 * that order.
 */
package app.game;

import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.ui.Fonts;
import com.code.main.MainCanvas;
import game.net.handler.BaseSprite;
import game.net.handler.ButtonImages;
import game.net.handler.Choice;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.Player2;
import game.net.handler.PlayerUnit;
import game.net.handler.ScrollState;
import game.net.handler.ItemEntry;

/**
 * Singleton screen that is also its own CommandListener: its menu items and page buttons send
 * their command numbers back to handleCommand.
 */
public final class UnitInfoScreen extends BaseScreen implements CommandListener {
	private static UnitInfoScreen instance;
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	/**
	 * Grid cell edge in pixels after onEnter: 22 with a pointer or on small screens, otherwise 24.
	 */
	private int itemCellSize;
	private int dialogX;
	private int dialogY;
	private int dialogWidth;
	private int dialogHeight;
	/**
	 * Set to 5 and used as the grid's column count, both for dialog width and for turning
	 * selectedIndex into column and row.
	 */
	private int itemPadding;
	private int gridStartX;
	/**
	 * Height of the title strip: one cell, or 35 px when the screen is taller than 200.
	 */
	private int headerHeight;
	/**
	 * Bubble rectangle: with a pointer it is a fixed column right of the dialog; without one
	 * showMessage places it next to the chosen slot and clearMenuState collapses it to zero size.
	 */
	private int messageX;
	private int messageY;
	private int messageWidth;
	private int messageHeight;
	/**
	 * Per-slot anchor x and y for the 15 grid slots, filled by onEnter and used for drawing and
	 * pointer hit tests.
	 */
	private int itemScrollX[];
	private int itemScrollY[];
	private ScrollState scrollState = new ScrollState();
	/**
	 * Scroll and clip state for the bubble's text lines; reset by clearMenuState and set up again
	 * on every drawBubble.
	 */
	private ScrollState scrollState2 = new ScrollState();
	private int keyRepeatCount;
	/**
	 * OptionList lines shown in the bubble, replaced by showMessage when it gets no title.
	 */
	private ObjectList showlist = new ObjectList();
	/**
	 * Index 0 is the name drawn in the header and index 1 the level text, both filled by
	 * buildStatsText.
	 */
	private String titleText[] = new String[2];
	private boolean pressedLast;
	private boolean bubbleShown;
	private boolean textOverflows;
	private boolean selectionActivated;
	private boolean closePressed;
	private boolean listborder;
	private boolean slotFocused;
	private boolean browse;
	private boolean searching;
	private boolean listVisible;
	/**
	 * Maps equipment slot index to the grid slot where its placeholder is drawn; for example
	 * equipment slot 0 goes to grid slot 5. The final -1 marks a slot with no grid position.
	 */
	private int itemOrder[] = {5, 9, 3, 11, 2, 0, 7, 8, 1, 6, 10, 14, 12, 13, -1};
	/**
	 * Static and shared: it must hold a Player2 before refresh runs, because buildStatsText casts
	 * and dereferences it. clearFocus sets it back to null.
	 */
	public static BaseSprite charFocus;
	/**
	 * Entry whose itemIndex matches selectedIndex, or a blank command -100 placeholder when none
	 * matches.
	 */
	private MenuItem selectedButton;
	/**
	 * Page button that is currently painted and hit-tested; it always points to the other page, so
	 * on page one it is blinkev.
	 */
	private MenuItem pressedButton;
	/**
	 * winkev sends command 1 (page of slots 0–14) and blinkev sends command 2 (page of slots
	 * 15–29).
	 */
	private MenuItem winkev;
	private MenuItem blinkev;
	/**
	 * starCount is the number of full stars after showMessage halves the raw value; starBlink is
	 * the position of the sweep highlight drawn over them.
	 */
	private int starCount;
	private int starBlink;
	/**
	 * Same as the star fields, for the second row that is used only when the item's value exceeds
	 * 16.
	 */
	private int bonusStarCount;
	private int bonusStarTotal;
	private int bonusStarBlink;
	// Offset of the first shown inventory slot (0 or 15)
	private int pageOffset;
	private boolean bonusHalfStar;
	private boolean bonusBlinking;
	private boolean tooltipShown;
	private boolean halfStar;
	private boolean starBlinking;
	/**
	 * Alternates between 0 and 1 every third frame.
	 */
	private int frameToggle;
	/**
	 * Pixel height of one bubble line; also used as the row height of scrollState2.
	 */
	private int lineHeight = 12;
	private int keyBufferIdx;
	/**
	 * Last slot whose tooltip was opened by pointer, so that holding on the same slot doesn't
	 * reopen it; -1 after clearMenuState.
	 */
	private int oldselected = -1;
	/**
	 * One MenuItem per non-null inventory entry, each with command 45 and a MenuEntry as its data.
	 */
	private ObjectList messagesList = new ObjectList();
	private ObjectList statslist = new ObjectList();
	private int starTotal;
	/**
	 * Total wrapped lines in the bubble; entries without text count as one blank line.
	 */
	private byte lineCount = 0;

	/**
	 * onEnter has to run before the buttons are placed, because their y offset is 4 px below
	 * dialogY + dialogHeight. Both buttons share one position since only pressedButton is drawn.
	 */
	public UnitInfoScreen() {
		super();
		onEnter();
		winkev = new MenuItem(ButtonImages.firstPageLabel, this, 1);
		blinkev = new MenuItem(ButtonImages.secondPageLabel, this, 2);
		winkev.setOffset(MainCanvas.screenWidth / 2 - MenuItem.itemHeight / 2,
				dialogY + dialogHeight + 4);
		blinkev.setOffset(MainCanvas.screenWidth / 2 - MenuItem.itemHeight / 2,
				dialogY + dialogHeight + 4);
		pressedButton = blinkev;
	}

	/**
	 * Creates the screen on first use and returns the same object afterwards.
	 */
	public static UnitInfoScreen getInstance() {
		if (instance == null) {
			instance = new UnitInfoScreen();
			return instance;
		}
		return instance;
	}

	/**
	 * Layout for the whole screen. Example without a pointer on a normal screen: cell 24, so
	 * dialogWidth = 24*5+12 = 132, and on a 240-wide screen dialogX = 120-66 = 54. With a pointer
	 * the dialog sits left of the centre so the bubble fits on the right.
	 */
	public final void onEnter() {
		itemCellSize = 26;
		itemPadding = 5;
		if (!MainCanvas.hasPointer) {
			itemCellSize = 24;
			if (MainCanvas.smallScreen)
				itemCellSize = 22;
			dialogWidth = itemCellSize * itemPadding + 12;
			dialogX = MainCanvas.screenWidth / 2 - dialogWidth / 2;
			if (dialogX < 2) {
				dialogX = 2;
			}
		} else {
			itemCellSize = 22;
			dialogWidth = itemCellSize * itemPadding + 12;
			// Example: a 320-wide screen with cell 22 gives dialogWidth 122 and dialogX = 160-122
			// = 38.
			dialogX = MainCanvas.screenWidth / 2 - dialogWidth;
		}
		if (dialogX < 2) {
			dialogX = 2;
		}
		if (MainCanvas.hasPointer) {
			// Continuing the example: messageX = 38+122+2 = 162 and the right edge is 284, which
			// fits inside 318, so only the decrement below applies and messageWidth becomes 121.
			messageX = dialogX + dialogWidth + 2;
			messageWidth = dialogWidth;
			// When the bubble would pass the right margin, the bubble takes the space left over
			// and the dialog width is recalculated from it.
			if (messageX + messageWidth > MainCanvas.screenWidth - 2) {
				messageWidth = MainCanvas.screenWidth - (messageX);
				dialogWidth = MainCanvas.screenWidth - messageWidth - 2;
			}
			messageWidth--;
		}
		// Eight cells tall, for example 24*8 = 192, reduced to the space above the soft-key label
		// when that is too short.
		dialogHeight = itemCellSize * (itemPadding + 3);
		if (dialogHeight > MainCanvas.screenHeight - labelHeight + 2) {
			dialogHeight = MainCanvas.screenHeight - labelHeight + (MainCanvas.hasPointer ? 8 : 0);
		}
		// Vertically centred, then raised 12 px.
		dialogY = MainCanvas.screenHeight / 2 - dialogHeight / 2 - 12;
		gridStartX = dialogX;
		// Top of the last two cell rows of the dialog; slot rows are placed relative to it.
		int gridY = dialogY + dialogHeight - 2 * itemCellSize - 3;
		itemScrollX = new int[15];
		itemScrollY = new int[15];
		int gridX = gridStartX - (MainCanvas.hasPointer ? 0 : 2);
		headerHeight = itemCellSize;
		if (MainCanvas.screenHeight > 200)
			headerHeight = 35;
		if (MainCanvas.hasPointer) {
			messageY = dialogY + headerHeight;
			messageHeight = dialogHeight - headerHeight + 2;
		}
		itemScrollX[0] = gridX;
		itemScrollY[0] = gridY - itemCellSize;
		itemScrollX[1] = (gridX + itemCellSize);
		itemScrollY[1] = gridY - itemCellSize;
		// Slot positions in a 5-column grid
		for (int i1 = 0; i1 < itemScrollX.length; i1++) {
			itemScrollX[i1] = (gridX + i1 % 5 * itemCellSize + 13 + (MainCanvas.hasPointer ? 0 : 2) + 2 * (i1 % 5 + 1));
			itemScrollY[i1] = gridY + 1 + i1 / 5 * itemCellSize - itemCellSize;
		}
		// Panel to the right of the two leftmost columns and below the header, sized from the
		// dialog before the 2 px increase below.
		panelX = gridX + 2 * itemCellSize + 2;
		panelY = dialogY + headerHeight;
		panelWidth = dialogWidth - 2 * itemCellSize - 4;
		panelHeight = dialogHeight - headerHeight - 2 * itemCellSize;
		dialogHeight += 2;
	}

	/**
	 * Each showing rebuilds the item list from the current charFocus.
	 */
	public final void show() {
		super.show();
		refresh();
	}

	/**
	 * Rebuilds header and stat text, clears selection and paging flags, then adds one entry per
	 * non-null inventory slot. itemIndex counts empty slots too, so it equals the inventory index:
	 * inventory [a, null, b] gives entries with itemIndex 0 and 2.
	 */
	private void refresh() {
		messagesList.items.removeAllElements();
		buildStatsText();

		selectedIndex = -1;
		slotFocused = false;
		searching = false;
		browse = false;
		listVisible = true;

		int hI = 0;
		if (charFocus != null && charFocus.inventory != null) {
			int l = charFocus.inventory.length;
			for (int i1 = 0; i1 < l; i1++) {
				ItemEntry homeItem = charFocus.inventory[i1];
				if (homeItem != null) {
					MenuEntry item = new MenuEntry();
					item.item = homeItem;
					item.itemIndex = hI;
					messagesList.add(new MenuItem("", this,
							45, item, item));
				}
				hI++;
			}
		}
		// setItems also resolves selectedButton; since selectedIndex is -1 here, that is usually
		// the placeholder.
		setItems(messagesList);
		super.leftLabel = new MenuItem("Ch\u1ecdn", this, 2);
		// With a pointer the left soft key is blanked and given type 1000; without one a close
		// label with command 0 is added.
		if (MainCanvas.hasPointer) {
			super.leftLabel.label = "";
			super.leftLabel.type = 1000;
		} else {
			// the right soft key (key 13) closes the screen
			super.bottomLabel = new MenuItem("Đóng", this, 0);
		}
	}

	private void setItems(ObjectList messagesList) {
		this.messagesList = messagesList;
		updateSelection();
	}

	/**
	 * Attaching to a new parent also rebuilds the list, just as show does.
	 */
	public final void attachTo(BaseScreen parentScreen) {
		super.attachTo(parentScreen);
		refresh();
	}

	/**
	 * Runs the parent first so the screen underneath keeps updating, then handles close, page
	 * button, list retry, animation and keys before the base update.
	 */
	public final void update() {
		if (parent != null)
			parent.update();
		int i1;
		closePressed = false;
		i1 = Painter
				.imageWidth(BattleScreen.commandImages[4]);

		// Hit box for the close button; it uses the same x and y that render uses for
		// commandImages[4]: y = 2*((dialogY+headerHeight-14)/2) - 40.
		if (MainCanvas.isPointerIn(
				messageX + messageWidth - 21,
				(dialogY + headerHeight
						- 14)
						/ 2
						+ (dialogY + headerHeight
								- 14)
						/ 2 - 7 - 33, i1, i1, 0) == true) {
			// Lets render draw the pressed frame of the close button; it is cleared at the start
			// of each update.
			closePressed = true;
			// When both pointer flags are set the screen closes, and the click flag is cleared so
			// the same tap isn't handled again.
			if (MainCanvas.pointerDragged[0]
					&& MainCanvas.pointerClicked[0]) {
				clearFocus();
				MainCanvas.pointerClicked[0] = false;
			}

		}
		// A tap on the page button activates it, which reaches handleCommand as command 1 or 2 and
		// swaps pressedButton.
		if (MainCanvas.hasPointer
				&& pressedButton != null
				&& updateLabel(pressedButton)) {
			MainCanvas.pointerDragged[0] = false;
			if (pressedButton != null)
				pressedButton.activate();
		}
		if (charFocus != null) 
			charFocus.refresh();
		// While the list is empty, the inventory is read again every 33 frames so that items that
		// arrive later appear without reopening the screen.
		if (messagesList.size() == 0 && MainCanvas.frameCounter % 33 == 0) {
			int hIe0 = 0;
			if (charFocus != null && charFocus.inventory != null) {
				int l = charFocus.inventory.length;
				for (int i2 = 0; i2 < l; i2++) {
					ItemEntry homeItem = charFocus.inventory[i2];
					if (homeItem != null) {
						MenuEntry item = new MenuEntry();
						item.item = homeItem;
						item.itemIndex = hIe0;
						messagesList.add(new MenuItem("", this,
								45, item, item));
					}
					hIe0++;
				}
			}
			setItems(messagesList);

		}
		if (MainCanvas.frameCounter % 3 == 0) {
			frameToggle++;
			if (frameToggle >= 2) {
				frameToggle = 0;
			}
		}
		// Every 80 frames a star sweep starts if more than one star value is shown. starBlink then
		// advances every second frame until it passes starCount+2; with starCount 3 that is six
		// steps, or 12 frames.
		if (MainCanvas.frameCounter % 80 == 0 && starTotal > 1) {
			starBlinking = true;
		}

		if (starBlinking && MainCanvas.frameCounter % 2 == 0) {
			starBlink++;
			if (starBlink > starCount + 2) {
				starBlink = 0;
				starBlinking = false;
			}
		}
		if (MainCanvas.frameCounter % 80 == 0 && bonusStarTotal > 1) {
			bonusBlinking = true;
		}
		if (bonusBlinking && MainCanvas.frameCounter % 2 == 0) {
			bonusStarBlink++;
			if (bonusStarBlink > bonusStarCount + 2) {
				bonusStarBlink = 0;
				bonusBlinking = false;
			}
		}

		// Without a pointer, key 13 closes through the close label (command 0) and skips the base
		// update for this frame.
		if (!MainCanvas.hasPointer && MainCanvas.consumeKey(13)) {
			MainCanvas.keyDown[13] = false;
			super.bottomLabel.activate();
			return;
		}

		// Reached with a pointer, or without one when key 13 was not pending; key 13 or 5 then
		// flips the page.
		if (MainCanvas.consumeKey(13)
				|| MainCanvas.consumeKey(5))
			pressedButton.activate();
		super.update();
	}

	/**
	 * Precondition: parent is set, because it is shown again once the focus is dropped and the
	 * bubble is reset.
	 */
	private void clearFocus() {
		charFocus = null;
		clearMenuState();
		parent.show();
	}

	/**
	 * Does nothing while a dialog is open. With a pointer it selects the first slot whose 21x21
	 * box, starting half a cell left of the slot's x, holds the pointer. A tap on a slot other
	 * than oldselected opens that slot's item tooltip.
	 */
	public final void moveFocus() {
		if (MainCanvas.activeDialog != null) {
			return;
		}
		if (MainCanvas.hasPointer) {
			if (MainCanvas.activeDialog == null) {
				for (int i1 = 0; i1 < itemScrollX.length; i1++) {
					if (MainCanvas.isPointerIn(itemScrollX[i1]
							- itemCellSize / 2, itemScrollY[i1], 21, 21,
							0) == true
							&& MainCanvas.isPointerNearStart()) {

						{
							selectedIndex = i1;
							slotFocused = false;
							if (MainCanvas.pointerDragged[0]
									&& MainCanvas.pointerClicked[0]
									&& oldselected != selectedIndex) {
								// Tooltip anchor from column and row. Example, cell 22 and slot 7
								// (column 2, row 1): tipX = dialogX+11+44+16 = dialogX+71 and a1 =
								// dialogY+11+22+33+22-1 = dialogY+87. handleCommand uses the same
								// formula.
								int tipX = this.dialogX + itemCellSize / 2
										+ selectedIndex % this.itemPadding * itemCellSize
										+ 16;
								int a1 = 11 + this.dialogY + selectedIndex / this.itemPadding
										* itemCellSize + itemCellSize * 3 / 2
										+ itemCellSize - 1;
								ItemEntry ix;
								// The slot index is shifted by pageOffset so the second page reads
								// inventory 15–29; slots past the array end or empty ones open no
								// tooltip.
								if (selectedIndex + this.pageOffset < charFocus.inventory.length
										&& (ix = charFocus.inventory[selectedIndex
										+ this.pageOffset]) != null) {
									showItemTooltip(ix, tipX, a1);
								}
								oldselected = selectedIndex;
							}
							break;
						}

					}
				}
			}

		}

		boolean oldListborder = listborder;
		// Advances the bubble's scrolling once per call.
		if (scrollState2 != null) {
			scrollState2.update();
			scrollState2.tick();
		}
		boolean browse0 = (browse);
		keyRepeatCount = 0;
		keyRepeatCount--;
		if (keyRepeatCount <= 0) {
			keyRepeatCount = 0;
		}
		MenuItem selectedTooltip = selectedButton;
		if (keyRepeatCount != 1 || selectionActivated || selectedTooltip == null)
			;
		else {
			selectedTooltip.activate();
			selectionActivated = true;
		}

		boolean oldPressed = pressedLast;
		if (!MainCanvas.keyDown[6] && !MainCanvas.keyDown[4] && !MainCanvas.keyDown[8]) {
			boolean oldRight = MainCanvas.keyDown[2];
		}
		if (!MainCanvas.hasPointer) {
			boolean listborder0 = listborder;
		}
		super.moveFocus();
	}

	/**
	 * Fills titleText with the name and "Lv " plus iconId, and adds name, level, HP and MP lines
	 * to statslist. When BattleScreen.player is set it also adds the display lines of every Choice
	 * in PlayerUnit.items.
	 */
	private void buildStatsText() {
		String statsText[] = new String[50];
		titleText = new String[2];
		titleText[0] = ((Player2) charFocus).name;
		statslist.add(new OptionList(new String[] { ((Player2) charFocus).name }, 0));
		new StringBuilder("charFocus ").append(charFocus);
		titleText[1] = "Lv " + ((Player2) charFocus).iconId;
		statslist.add(new OptionList(new String[] { "Lv: " + ((Player2) charFocus).iconId }, 0));
		statsText[0] = "HP: " + charFocus.hp2 + "/"
				+ charFocus.maxHp;
		statsText[1] = "MP: " + charFocus.mp + "/"
				+ charFocus.maxMp;
		statslist.add(new OptionList(new String[] { "HP: " + charFocus.hp2 + "/"
				+ charFocus.maxHp }, 0));
		statslist.add(new OptionList(new String[] { "MP: " + charFocus.mp + "/"
				+ charFocus.maxMp }, 0));
		if (BattleScreen.player != null) {
			for (int st = 0; st < PlayerUnit.items.size(); st++) {
				Choice skill = (Choice) PlayerUnit.items
						.get(st);
				ObjectList availSk = skill.toDisplayList();
				for (int s0 = 0; s0 < availSk.size(); s0++) {
					statslist.add(availSk.get(s0));
				}
			}
		}
	}

	/**
	 * Hides the bubble and lets the same slot open its tooltip again. Without a pointer the bubble
	 * also shrinks to nothing at gridStartX until showMessage places it.
	 */
	private void clearMenuState() {
		scrollState2.reset();
		bubbleShown = false;
		oldselected = -1;
		if (!MainCanvas.hasPointer) {
			messageHeight = messageWidth = 0;
			messageX = gridStartX;
		}
		textOverflows = false;
	}

	/**
	 * Draws the panel box, the item column background on screens wider than 200, the level/HP/MP
	 * banner, the character sprite, the slot backgrounds, equipment placeholders on page one,
	 * items of the current page and the selection glow.
	 */
	private void drawPanel(Painter g, boolean isSelected) {

		final byte gridBorderThickness = 3;

		// Panel background
		{
			// Four nested fills, each inset 1 px, give a three-line border; the bdImages[6] corner
			// piece is then drawn at all four corners with a different transform each.
			int x2 = panelX + 12,
					y2 = panelY + 2,
					width2 = panelWidth + 2 - 12,
					height2 = panelHeight - 4 - itemCellSize;

			g.setColor(-13232632);
			g.fillRect(x2, y2, width2, height2);

			g.setColor(-1596632);
			g.fillRect(x2 + 1, y2 + 1, width2 - 2, height2 - 2);

			g.setColor(-13232632);
			g.fillRect(x2 + 2, y2 + 2, width2 - 4, height2 - 4);

			g.setColor(-14864849);
			g.fillRect(x2 + 3, y2 + 3, width2 - 6, height2 - 6);

			g.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 7,
					x2 + width2, y2 + height2, Painter.FLAG_32 | Painter.FLAG_8);

			// bot left
			g.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 1,
					x2,
					y2 + height2, Painter.FLAG_32 | Painter.FLAG_4);

			// top left
			g.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 0,
					x2, y2, Painter.FLAG_16 | Painter.FLAG_4);

			// top right
			g.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 2,
					x2 + width2, y2, Painter.FLAG_16 | Painter.FLAG_8);

			// Item area background (large screens only)
			if (MainCanvas.screenWidth > 200) {
				// Outer fill
				g.setColor(-9751532);

				g.fillRect(gridStartX + gridBorderThickness + 2,
						y2 + gridBorderThickness,
						2 * itemCellSize + 3 * gridBorderThickness,
						height2 - 2 * gridBorderThickness);

				// Inner fill + bottom highlight line
				g.fillRect(gridStartX + gridBorderThickness,
						y2,
						2 * itemCellSize - gridBorderThickness,
						height2);
				g.setColor(-4891370);
				g.drawLine(
						gridStartX + gridBorderThickness * 2 + 2,
						y2 + gridBorderThickness + height2 - 2 * gridBorderThickness + 1,
						gridStartX + 2 * itemCellSize - gridBorderThickness,
						y2 + gridBorderThickness + height2 - 2 * gridBorderThickness + 1);

				// Inner area fill
				g.setColor(-12246258);

				g.fillRect(gridStartX + gridBorderThickness + 2,
						y2 + gridBorderThickness,
						2 * itemCellSize + 2 * gridBorderThickness,
						height2 - 2 * gridBorderThickness);

				// Highlight bar
				g.setColor(-110);

				g.fillRect(gridStartX + gridBorderThickness + 2,
						y2 + 1,
						2 * itemCellSize + 2 * gridBorderThickness,
						1);

				// Side decorations
				g.setColor(-4034289);

				// Left side decoration
				g.fillRect(gridStartX + 1 + 2,
						y2 + 16,
						1,
						height2 - 18);

				// Right side decoration
				g.fillRect(
						gridStartX - 2 + 2 * itemCellSize + gridBorderThickness * 4 + 2,
						y2 + 16,
						1,
						height2 - 18);

				g.drawRegion(BattleScreen.bdImages[4], 0, 0,
						16, 16, 0,
						gridStartX + 2, y2,
						Painter.FLAG_16 | Painter.FLAG_4);
				g.drawRegion(BattleScreen.bdImages[4], 0, 0,
						16, 16, 2,
						gridStartX + 2 + 2 * itemCellSize + 12,
						y2, Painter.FLAG_16 | Painter.FLAG_8);

				int bottomY = y2 + height2;
				g.drawRegion(BattleScreen.bdImages[4], 0, 16,
						16, 16, 0,
						gridStartX + 2, bottomY,
						Painter.FLAG_32 | Painter.FLAG_4);
				g.drawRegion(BattleScreen.bdImages[4], 0, 16,
						16, 16, 2,
						gridStartX + 2 + 2 * itemCellSize + 12,
						bottomY, Painter.FLAG_32 | Painter.FLAG_8);

			}
		}

		// All banner rows use base y = dialogY + dialogHeight - 2.5 cells - (24 compact, else 38)
		// - 30. The level is drawn at base-1, max HP at base+11 and max MP at base+23, with the
		// first and second thirds of bannerImage drawn beside them.
		g.drawImage(BattleScreen.barImage2,
				gridStartX + 6 * itemCellSize / 2 - 4,
				dialogY + dialogHeight - 2 * itemCellSize
						- itemCellSize / 2
						- (MainCanvas.compactLayout ? 24 : 38) - 30,
				0);

		if (charFocus != null) {

			g.drawRegion(
					BattleScreen.bannerImage,
					0,
					0,
					Painter.imageWidth(BattleScreen.bannerImage),
					Painter.imageHeight(BattleScreen.bannerImage) / 3,
					0,
					gridStartX + 6 * itemCellSize / 2 - 4,
					dialogY + dialogHeight - 2 * itemCellSize
							- itemCellSize / 2
							- (MainCanvas.compactLayout ? 24 : 38) - 30 - 3 + 12,
					0);

			FontRenderer.smallFont.drawText(
					g,
					String.valueOf(((Player2) charFocus).iconId),
					gridStartX + 6 * itemCellSize / 2 + 6,
					dialogY + dialogHeight - 2 * itemCellSize
							- itemCellSize / 2
							- (MainCanvas.compactLayout ? 24 : 38) - 30 - 1,

					0, false);

			FontRenderer.smallFont.drawText(
					g,
					MainCanvas.formatNumber(charFocus.maxHp),
					gridStartX + 6 * itemCellSize / 2 + 6,
					dialogY + dialogHeight - 2 * itemCellSize
							- itemCellSize / 2
							- (MainCanvas.compactLayout ? 24 : 38) - 30 - 1 + 12,
					0, false);

			g.drawRegion(
					BattleScreen.bannerImage,
					0,
					Painter.imageHeight(BattleScreen.bannerImage) / 3,
					Painter.imageWidth(BattleScreen.bannerImage),
					Painter.imageHeight(BattleScreen.bannerImage) / 3,
					0,
					gridStartX + 6 * itemCellSize / 2 - 4,
					dialogY + dialogHeight - 2 * itemCellSize
							- itemCellSize / 2
							- (MainCanvas.compactLayout ? 24 : 38) - 30 - 4 + 24,
					0);

			FontRenderer.smallFont.drawText(
					g,
					MainCanvas.formatNumber(charFocus.maxMp),
					gridStartX + 6 * itemCellSize / 2 + 6,
					dialogY + dialogHeight - 2 * itemCellSize
							- itemCellSize / 2
							- (MainCanvas.compactLayout ? 24 : 38) - 30 - 1 + 24,
					0, false);

		}

		// The sprite stands at gridStartX + cell + 5, just above the last two cell rows.
		if (charFocus != null)

			charFocus.drawAt(
					g,
					gridStartX + 2
							* itemCellSize / 2
							- 1 + 6,

					dialogY + dialogHeight - 2 * itemCellSize
							- (MainCanvas.compactLayout ? 24 : 38));
		else if (charFocus != null) {
			charFocus.drawAt(
					g,
					gridStartX + 2
							* itemCellSize / 2
							- 1 + 6,

					dialogY + dialogHeight - 3 * itemCellSize
							- (MainCanvas.compactLayout ? 24 : 38)
							+ itemCellSize);
		}
		int i1;
		// Every one of the 15 slots gets its empty background before placeholders and items are
		// drawn over it.
		for (i1 = 0; i1 < itemScrollX.length; i1++) {
			g.drawImage(BattleScreen.backItemImage,

					itemScrollX[i1],

					itemScrollY[i1]
							+ itemCellSize / 2,
					Painter.FLAG_2 | Painter.FLAG_1);
		}
		if (charFocus != null) {
			int i3;
			// Only on the first page: each equipment slot without an item at its mapped inventory
			// index shows a placeholder. For i3 below 12 it is row (i3+1)*17 of wearingIconImage,
			// otherwise row 0, unless the mapping is -1.
			if (pageOffset <= 0) {

				for (i3 = 0; i3 < charFocus.equipSlots.length; i3++) {

					if (charFocus == null
							|| charFocus.inventory == null
							|| itemOrder[i3] < 0
							|| itemOrder[i3] >= (charFocus.inventory.length)
							|| charFocus.inventory[itemOrder[i3]] == null) {
						if (BattleScreen.wearingIconImage != null && i3 < 12) {

							g.drawRegion(
									BattleScreen.wearingIconImage,

									0,
									(i3 + 1) * 17,
									17,
									17,
									0,

									itemScrollX[itemOrder[i3]],

									itemScrollY[itemOrder[i3]]
											+ itemCellSize / 2,
									Painter.FLAG_2 | Painter.FLAG_1);
						} else {
							if (itemOrder[i3] != -1)
								g.drawRegion(
										BattleScreen.wearingIconImage,

										0,
										0,
										17,
										17,
										0,

										itemScrollX[itemOrder[i3]],

										itemScrollY[itemOrder[i3]]
												+ itemCellSize / 2,
										Painter.FLAG_2 | Painter.FLAG_1);
						}
					}
					// Equipment slot 2 also draws its placeholder (row 51) at grid slot 4, whether
					// or not that slot holds an item.
					if (i3 == 2) {
						if (BattleScreen.wearingIconImage != null && i3 < 12) {

							g.drawRegion(
									BattleScreen.wearingIconImage,

									0,
									(i3 + 1) * 17,
									17,
									17,
									0,

									itemScrollX[4],

									itemScrollY[4]
											+ itemCellSize / 2,
									Painter.FLAG_2 | Painter.FLAG_1);
						}
					}

				}

			}
			// Items are drawn over the placeholders, grid slot i3 showing inventory[i3 +
			// pageOffset].
			for (i3 = 0; i3 < itemScrollX.length; i3++) {
				if (charFocus != null
						&& charFocus.inventory != null
						&& i3 + pageOffset < charFocus.inventory.length
						&& charFocus.inventory[i3 + pageOffset] != null) {
					charFocus.inventory[i3 + pageOffset].drawBody(g,
							itemScrollX[i3],
							itemScrollY[i3]
									+ itemCellSize / 2);
				}

			}
		}

		// The two half-cell terms cancel, so the glow is centred on the slot's x and on its cell's
		// middle height.
		if (selectedIndex >= 0 && selectedIndex < itemScrollX.length) {

			{
				boolean debug = listborder;
			}
			{
				boolean debug = pressedLast;
			}
			if (true) {
				drawglow(
						g,
						itemScrollX[selectedIndex]
								- itemCellSize
								/ 2
								+ itemCellSize / 2,
						itemScrollY[selectedIndex] + itemCellSize
								/ 2, 0, true);
			}
		}
	}

	/**
	 * Draws icons[0] at the given point with anchor 3.
	 */
	private static void drawglow(Painter g, int x, int y, int frame, boolean highlighted) {

		g.drawImage(BattleScreen.icons[0],

				x,

				y,
				3);
	}

	/**
	 * Fills the bubble from showlist, or returns when both showlist and title are null. Without a
	 * pointer the bubble is placed half a cell right and down from (x, y), given a width of 6
	 * cells and then shrunk to the widest wrapped line. It also works out the star display from
	 * the selected item.
	 */
	private void showMessage(ObjectList showlist, int x, int y, String[] title, boolean isContext) {

		if (showlist == null && title == null)
			return;

		clearMenuState();

		keyBufferIdx = 0;
		starCount = 0;
		bonusStarCount = 0;
		bubbleShown = true;
		halfStar = false;
		bonusHalfStar = false;
		if (!MainCanvas.hasPointer) {

			messageX = x + itemCellSize / 2;
			messageY = y + itemCellSize / 2;
		} else {

			messageY = dialogY + this.headerHeight;
			messageHeight = dialogHeight
					- this.headerHeight;
		}
		if (!MainCanvas.hasPointer) {

			messageWidth = 6 * itemCellSize;
		}
		lineCount = 0;
		if (title == null) {
			int w = 0;
			this.showlist = showlist;
			for (int i = 0; i < this.showlist.size(); i++) {
				OptionList menuItem = (OptionList) showlist.get(i);
				if (menuItem.items == null) {
					lineCount++;
					continue;
				}
				// The first line is wrapped with the title font and housingForIndex style, the
				// others with the body font and styleForIndex, all 20 px narrower than the bubble
				// to leave margins.
				if (i == 0) {
					menuItem.setItems(
							Fonts.titleFont.wrap(menuItem.items[0],

							messageWidth - 20),
							ItemEntry
									.housingForIndex(menuItem.mode));
				} else {
					menuItem.setItems(
							Fonts.bodyFont.wrap(menuItem.items[0],

							messageWidth - 20),
							ItemEntry.styleForIndex(menuItem.mode));
				}
				lineCount += menuItem.items.length;
				int w1 = menuItem.getMaxWidth();
				w = (w > w1) ? w : w1;
			}
			if (!MainCanvas.hasPointer)
				messageWidth = w;
		}
		int attr = 0;
		if (!MainCanvas.hasPointer) {

			// The height is capped at 140. The bubble is then pushed back inside the screen with a
			// 4px margin, and textOverflows marks text that no longer fits.
			messageHeight = lineCount * lineHeight + 6;
			// Example: 15 lines need 15*12+6 = 186 px, which is capped to 140, so textOverflows is
			// set below.
			if (messageHeight > 140) {
				messageHeight = 140;
			}

			if (messageX + messageWidth > MainCanvas.screenWidth) {
				int diff = messageX + messageWidth
						- MainCanvas.screenWidth;
				messageX -= (diff + 4);
			}
			if (messageX < 4)
				messageX = 4;
			if (messageY + messageHeight > MainCanvas.screenHeight
					- labelHeight) {
				int diff = (messageY + messageHeight)
						- (MainCanvas.screenHeight - labelHeight);
				messageY -= diff;
			}
			if (messageY < 4)
				messageY = 4;
			if (messageHeight < lineCount * lineHeight + 6) {

				textOverflows = true;
			}
		}

		// The star value is the selected item's shade; items whose seaLevel is 55 also allow the
		// second star row.
		if (selectedIndex >= 0 && selectedIndex + pageOffset < charFocus.inventory.length
				&& charFocus.inventory[selectedIndex + pageOffset] != null) {

			starCount = (charFocus.inventory[selectedIndex + pageOffset].shade);

			ItemEntry selectedItem;
			if ((selectedItem = charFocus.inventory[selectedIndex + pageOffset]).seaLevel == 55) {
				attr = 1;
			}
		}

		// Values above 16 spill over into a second row
		if (attr != 0) {

			// Example with that flag: shade 21 becomes 16 on the first row and 5 on the second; 5
			// is odd, so a half star is added and 2 full stars remain. After halving the first
			// row, the bubble shows 8 stars above 2½.
			if (starCount > 16) {
				bonusStarCount = starCount - 16;
				starCount = 16;
			}

			bonusStarTotal = bonusStarCount;

			if (bonusStarCount % 2 != 0)
				bonusHalfStar = true;
			bonusStarCount /= 2;
			if (bonusStarTotal == 1)
				bonusStarCount = bonusStarTotal;

		}
		// Without the flag, values of 15 or more are clamped to 16, which is 8 full stars.
		if (starCount >= 15 && attr == 0) {
			starCount = 16;
		}
		// starTotal keeps the value before halving. A value of 1 gives halfStar and starCount 1,
		// and since drawBubble draws full stars only when starTotal > 1, that shows as a single
		// half star.
		starTotal = 0;
		starTotal = starCount;
		if (starCount % 2 != 0)
			halfStar = true;
		starCount /= 2;
		if (starTotal == 1)
			starCount = 1;

	}

	/**
	 * Draws the bubble frame (always with a pointer, otherwise only after showMessage), then clips
	 * to scrollState2's view and writes the lines. When there are stars, their rows are inserted
	 * before the second line.
	 */
	private void drawBubble(Painter g) {
		MainCanvas.resetGraphics(g);
		boolean draw = MainCanvas.hasPointer;
		if (bubbleShown)
			draw = true;
		if (draw) {
			g.setColor(-9751532);
			g.fillRect(messageX, messageY, messageWidth,
					messageHeight);

			g.setColor(-4034289);
			g.fillRect(messageX + 1, messageY + 1,
					messageWidth - 2, messageHeight - 2);

			g.setColor(-9751532);
			g.fillRect(messageX + 2,
					messageY + 2,
					messageWidth - 4, messageHeight - 4);

			g.setColor(-16114410);
			g.fillRect(messageX + 3,
					messageY + 3,
					messageWidth - 6, messageHeight - 6);
			if (MainCanvas.hasPointer) {
				// bottom right
				g.drawRegion(BattleScreen.bdImages[1], 0, 0,
						8, 8, 7,
						messageX + messageWidth,
						messageY + messageHeight, Painter.FLAG_32
								| Painter.FLAG_8);
				// bot left
				g.drawRegion(BattleScreen.bdImages[1], 0, 0,
						8, 8, 1,
						messageX,
						messageY + messageHeight, Painter.FLAG_32
								| Painter.FLAG_4);

				// top left
				g.drawRegion(BattleScreen.bdImages[1], 0, 0,
						8, 8, 0,
						messageX,
						messageY, Painter.FLAG_16 | Painter.FLAG_4);

				// top right
				g.drawRegion(BattleScreen.bdImages[1], 0, 0,
						8, 8, 2,
						messageX + messageWidth,
						messageY, Painter.FLAG_16
								| Painter.FLAG_8);

			}

		}

		int k1 = 0;

		ScrollState itemLayout2 = scrollState2;
		// Two extra rows beyond the text leave scroll room for the star rows.
		int n0 = lineCount + 2;
		int rowHeight = lineHeight;
		int x = messageX;
		int y = messageY;
		int width = messageWidth;
		int height = messageHeight - 8;
		boolean draw2 = MainCanvas.hasPointer;
		itemLayout2.setup(n0, rowHeight, x, y, width, height, true, 0);
		g.setClipScaled(
				scrollState2.touchX,
				scrollState2.touchY + 2,
				scrollState2.viewW,
				scrollState2.viewH + 4);

		scrollState2.drawOutline(g, scrollState2.touchX,
				scrollState2.touchY + 2, scrollState2.viewW,
				scrollState2.viewH + 4);

		// k1 is the running y offset inside the bubble; star rows and text lines each add one
		// lineHeight.
		for (int i = 0; i < showlist.size(); i++) {
			OptionList menuItem;
			if ((menuItem = (OptionList) showlist.get(i)).items == null) {
				continue;
			}
			Fonts font = menuItem.font;
			if (i == 1 && (starCount > 0 || bonusStarCount > 0)) {

				k1 += lineHeight;
				if (starTotal > 1) {
					// Full stars come from the top 10x10 cell of iconImage, 11 px apart from
					// messageX+15; the half star uses the cell at y 40 and sits after the last
					// full star.
					for (int j = 0; j < starCount; j++) {

						g.drawRegion(BattleScreen.iconImage,

								0,
								0,
								10, 10,
								0,
								messageX + 15 + j * 11,
								messageY + k1 + 3,
								3);
					}
				}
				if (halfStar) {
					g.drawRegion(BattleScreen.iconImage,
							0,
							40,
							10, 10,
							0,
							messageX + 15
									+ (starTotal > 1 ? (starCount * 11) : 0),

							messageY + k1
									+ 3,
							3);
				}

				// The sweep draws a three-star trail: the current position with the cell at y 10,
				// the one behind with y 20 and two behind with y 30. Each is drawn only while it
				// lies inside the row.
				if (starBlinking) {
					if (starBlink < starCount) {
						g.drawRegion(BattleScreen.iconImage,
								0,
								10,
								10, 10,
								0,
								messageX + 15
										+ (starBlink) * 11,

								messageY + k1
										+ 3,
								3);
					}
					if (starBlink > 0 && starBlink < starCount + 1) {
						g.drawRegion(BattleScreen.iconImage,
								0,
								20,
								10, 10,
								0,
								messageX
										+ 15
										+ (starBlink - 1)
										* 11,

								messageY + k1
										+ 3,
								3);

					}

					if (starBlink >= 2 && starBlink < starCount + 2) {
						g.drawRegion(BattleScreen.iconImage,
								0,
								30,
								10, 10,
								0,
								messageX
										+ 15
										+ (starBlink - 2)
										* 11,

								messageY + k1
										+ 3,
								3);
					}

				}

				// The second row follows the same rules as the first, using the bonus counters one
				// line lower.
				if (this.bonusStarCount > 0) {
					k1 += lineHeight;

					if (bonusStarTotal > 1) {
						for (int j = 0; j < this.bonusStarCount; j++) {

							g.drawRegion(BattleScreen.iconImage,
									0,
									0,
									10, 10,
									0,

									messageX + 15 + j * 11,
									messageY + k1 + 3,
									3);
						}
					}
					if (bonusHalfStar) {
						g.drawRegion(BattleScreen.iconImage,
								0,
								40,
								10, 10,
								0,

								messageX
										+ 15
										+ (bonusStarTotal > 1 ? (bonusStarCount * 11)
												: 0),

								messageY + k1
										+ 3,
								3);
					}

					if (bonusBlinking) {
						if (bonusStarBlink < bonusStarCount) {
							g.drawRegion(BattleScreen.iconImage,
									0,
									10, 10,
									10,
									0,

									messageX + 15
											+ (bonusStarBlink) * 11,

									messageY
											+ k1 + 3,
									3);
						}
						if (bonusStarBlink > 0 && bonusStarBlink < bonusStarCount + 1) {
							g.drawRegion(
									BattleScreen.iconImage,
									0,
									20,
									10, 10,
									0,

									messageX + 15
											+ (bonusStarBlink - 1)
											* 11,

									messageY + k1
											+ 3,
									3);

						}

						if (bonusStarBlink >= 2 && bonusStarBlink < bonusStarCount + 2) {
							g.drawRegion(
									BattleScreen.iconImage,
									0,
									30,
									10, 10,
									0,

									messageX + 15
											+ (bonusStarBlink - 2)
											* 11,

									messageY + k1
											+ 3,
									3);
						}

					}

				}

			}
			if (menuItem.items != null) {
				for (int j = 0; j < menuItem.items.length; j++) {
					// Text lines start 10 px inside the bubble.
					font.drawString(g, menuItem.items[j],
							messageX + 10,
							messageY + 10 + k1,
							0);
					k1 += lineHeight;
				}
			}

		}

		// Resets the painter before the overflow arrows so they aren't cut by the bubble clip.
		Painter.initialize();
		MainCanvas.resetGraphics(g);
		if (textOverflows) {

			// When text is cut off, an arrow is drawn at the bottom right and a transformed copy
			// at the top right.
			g.drawImage(BattleScreen.arrowImages[2],
					messageX + messageWidth - 3,

					messageY + messageHeight - 13,
					Painter.FLAG_16 | Painter.FLAG_8);

			g.drawRegion(BattleScreen.arrowImages[2],
					0,
					0, 7, 5,
					3,
					messageX + messageWidth - 3,
					messageY + 5,
					Painter.FLAG_16 | Painter.FLAG_8);

		}
	}

	/**
	 * Finds the entry whose itemIndex equals selectedIndex; if several match the last one wins,
	 * and if none match the placeholder stays. It also closes the bubble and restarts
	 * keyRepeatCount at 15.
	 */
	private void updateSelection() {
		selectedButton = new MenuItem("", MainCanvas.instance, -100);
		clearMenuState();
		boolean focused = slotFocused;
		for (int i1 = 0; i1 < messagesList.size(); i1++) {
			MenuItem tooltip;
			if ((tooltip = (MenuItem) messagesList
					.get(i1)) != null
					&& tooltip.data != null
					&& ((MenuEntry) tooltip.data).itemIndex == selectedIndex) {
				selectedButton = tooltip;
			}
		}
		keyRepeatCount = 15;
		selectionActivated = false;

	}

	/**
	 * With a null title, showMessage replaces showlist with the item's menu lines and wraps them.
	 */
	private void showItemTooltip(ItemEntry Villager2, int x, int y) {
		showMessage(Villager2.buildMenu(null, false), x, y, null, true);
		this.tooltipShown = true;

	}

	/**
	 * The tooltip anchor is computed from selectedIndex before the switch, with the same formula
	 * as in moveFocus. Command 0 closes, 1 and 2 choose the page and swap the visible page button,
	 * and 45 opens the tooltip of the MenuEntry passed as data.
	 */
	public final void handleCommand(int command, Object dd) {

		int tipX = this.dialogX + itemCellSize / 2
				+ selectedIndex % this.itemPadding * itemCellSize + 16;
		int a1 = 11 + this.dialogY + selectedIndex / this.itemPadding * itemCellSize
				+ itemCellSize * 3 / 2 + itemCellSize - 1;
		switch (command) {
			case 0:
				clearFocus();
				return;
			case 1:
				clearMenuState();
				pageOffset = 0;
				pressedButton = blinkev;
				return;
			case 2:
				clearMenuState();
				pageOffset = 15;
				pressedButton = winkev;
				return;
			case 45:
				if (dd != null)
					showItemTooltip(((MenuEntry) dd).item, tipX, a1);

				break;

			default:
				break;

		}
	}

	/**
	 * Paints back to front: parent screen, tiled background, body frame, header box, title banner
	 * and name, panel, bubble, page button, close button and finally the base screen's labels.
	 */
	public final void render(Painter g) {
		if (parent != null)
			parent.render(g);
		MainCanvas.resetGraphics(g);
		g.setClipRect(dialogX, dialogY + 3, dialogWidth
				+ messageWidth + 3, dialogHeight - 3);

		g.setClipScaled(dialogX, dialogY + 3, dialogWidth
				+ messageWidth + 3, dialogHeight - 3);

		// 32 px background tiles cover the dialog plus bubble width. Example: 122+121 = 243 gives
		// 8 columns, or 256 px, trimmed by the clip.
		for (int i1 = 0; i1 < ((dialogWidth + messageWidth) / 32 + (1)); i1++) {
			for (int j1 = 0; j1 < (dialogHeight / 32
					+ (1)); j1++) {

				g.drawImage(BattleScreen.bgImage,
						dialogX + (i1 << 5),
						dialogY + (j1 << 5) - 5, 0);

			}
		}

		// With a pointer the frame reaches the bubble's right edge, so dialog and bubble share one
		// border.
		int frameWidth = (MainCanvas.hasPointer ? messageX + messageWidth
				- dialogX : this.dialogWidth) - 2 * 1;
		if (MainCanvas.screenWidth > 200) {

			g.setColor(-11262464);
			int frameY = dialogY + headerHeight;
			int frameHeight = dialogHeight - headerHeight - 1;

			g.setColor(-9751532);

			g.drawRect(dialogX, frameY, frameWidth + 2, frameHeight);

			g.drawRect(dialogX + 2, frameY + 2, frameWidth + 2 - 4,
					frameHeight - 4);

			g.setColor(-4034289);

			g.drawRect(dialogX + 1, frameY + 1, frameWidth + 2 - 2,
					frameHeight - 2);
			g.drawRegion(
					BattleScreen.bdImages[1],
					0,
					0,
					8, 8,
					7,
					dialogX
							+ frameWidth + 2 + 1,
					dialogY + dialogHeight,
					Painter.FLAG_32 | Painter.FLAG_8);
			// bot left
			g.drawRegion(BattleScreen.bdImages[1], 0, 0,
					8, 8, 1,
					dialogX,
					dialogY + dialogHeight, Painter.FLAG_32
							| Painter.FLAG_4);

			// top left
			g.drawRegion(BattleScreen.bdImages[1], 0, 0,
					8, 8, 0,
					dialogX,
					dialogY + headerHeight, Painter.FLAG_16 | Painter.FLAG_4);

			// top right
			g.drawRegion(BattleScreen.bdImages[1], 0, 0,
					8, 8, 2,
					dialogX + frameWidth + 2 + 1,
					dialogY + headerHeight, Painter.FLAG_16 | Painter.FLAG_8);

		}

		MainCanvas.resetGraphics(g);

		// Header width: to the bubble's right edge with a pointer, otherwise the dialog width.
		int bottomDraw = (MainCanvas.hasPointer ? messageX + messageWidth
				- 1 : this.dialogWidth + dialogX)
				- dialogX + 2;

		if (!MainCanvas.hasPointer) {

			bottomDraw = dialogWidth;
		}
		g.setColor(-9751532);

		g.drawRect(dialogX, dialogY + 2,
				bottomDraw - 1,
				headerHeight - 5);
		g.setColor(-4034800);

		g.drawRect(dialogX + 1, dialogY + 2 + 1,
				bottomDraw - 3, headerHeight - 7);

		g.drawRegion(
				BattleScreen.bdImages[1],
				0,
				0,
				8, 8,
				7,
				dialogX + bottomDraw,
				dialogY + headerHeight - 2,
				Painter.FLAG_32 | Painter.FLAG_8);
		// bot left
		g.drawRegion(BattleScreen.bdImages[1], 0, 0,
				8, 8, 1,
				dialogX,
				dialogY + headerHeight - 2, Painter.FLAG_32
						| Painter.FLAG_4);

		// top left
		g.drawRegion(BattleScreen.bdImages[1], 0, 0,
				8, 8, 0,
				dialogX, dialogY + 2, Painter.FLAG_16
						| Painter.FLAG_4);

		// top right
		g.drawRegion(BattleScreen.bdImages[1], 0, 0,
				8, 8, 2,
				dialogX + bottomDraw,
				dialogY + 2, Painter.FLAG_16 | Painter.FLAG_8);

		// Seven 12 px middle tiles span screenCenterX-42 to +42, with end caps at -44 and +44 (the
		// right cap is transformed).
		for (int i1 = 0; i1 < 7; i1++) {
			g.drawRegion(BattleScreen.bdImages[5], 0, 25,
					12, 25, 0,

					MainCanvas.screenCenterX - 42
							+ i1 * 12,

					dialogY
							+ headerHeight / 2,
					Painter.FLAG_2 | Painter.FLAG_4);
		}
		g.drawRegion(BattleScreen.bdImages[5], 0, 0, 12,
				25, 0, MainCanvas.screenCenterX
						- 44, dialogY
						+ headerHeight / 2,
				Painter.FLAG_2 | Painter.FLAG_4);
		boolean draw = GameUtils.debugMode;

		g.drawRegion(BattleScreen.bdImages[5], 0, 0, 12,
				25, 2,

				MainCanvas.screenCenterX
						+ 44, dialogY
						+ headerHeight / 2
						+ 1 - 1,

				Painter.FLAG_2 | Painter.FLAG_8);
		FontRenderer.largeFont.drawText(g, this.titleText[0],
				MainCanvas.screenWidth / 2, dialogY
						+ headerHeight / 2 - 6,
				2, false);
		drawPanel(g, true);

		drawBubble(g);

		{

			if (pressedButton != null) {

				pressedButton.paint(g);
			}

		}
		g.fillRect(0, 0, 0, 0);

		// commandImages[4] holds two frames stacked vertically: the top one normally and the lower
		// one while closePressed is set.
		int i1_ = Painter.imageHeight(BattleScreen.commandImages[4]) / 2;
		int j1 = Painter.imageWidth(BattleScreen.commandImages[4]);
		if (MainCanvas.hasPointer) {

			g.drawRegion(
					BattleScreen.commandImages[4],
					0,
					(closePressed ? 1 : 0) * i1_,
					j1,
					i1_,
					0,
					messageX + messageWidth - 21,
					(dialogY + headerHeight - 14)
							/ 2
							+ (dialogY + headerHeight - 14)
							/ 2
							- 7 - 33, 0);
		}

		super.render(g);

	}

	/**
	 * Left empty, so overlay calls draw nothing for this screen.
	 */
	public final void drawOverlay(Painter arg0, int arg1, int arg2, int arg3, Object arg4) {
	}

	
}

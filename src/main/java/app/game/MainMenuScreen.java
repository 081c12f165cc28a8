/*
 * Builds and runs the menu screen where the player types a name and picks one of two sides, each
 * side with a list of sections and detail text. The constructor works out the whole layout once
 * from the MainCanvas screen flags. update turns pointer clicks and keys into changes of
 * selectedSide and selectedIndex, hit-testing the same geometry that render and drawPanels draw.
 * handleCommand sends the choice in a packet when command 0 arrives, and 0 is the id the button is
 * built with. getInstance hands out one shared instance, and show resets it each time the screen
 * appears.
 */
package app.game;

import app.chat.ChunkManager;
import app.chat.LoginScreen;
import app.map.GameUtils;
import app.map.Painter;
import app.packet.PacketSender;
import app.ui.ChatInput;
import app.ui.Fonts;
import net.Packet;
import game.net.handler.ButtonImages;
import game.net.handler.BaseSprite;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.PlayerUnit;

public final class MainMenuScreen extends BaseScreen implements CommandListener {
    /**
     * Lazily created shared screen returned by getInstance; every caller gets the same object and
     * the same selection state.
     */
    private static MainMenuScreen instance;

    private boolean firstShow = true;
    private ChatInput menuList;
    private MenuItem soundButton;
    private PlayerUnit leftSprite;
    private PlayerUnit rightSprite;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelLeft;
    private int buttonGap;
    private int listY;
    private int contentHeight;
    private int cellSize;
    private int rowCount;
    private int footerHeight;
    private int headerHeight;
    private int sideWidth;
    private int sideX;

    /**
     * Chosen side, used as the first index into ButtonImages.sectionNames and detailTexts; drawing
     * skips the lists when it is -1.
     */
    private int selectedSide;
    /**
     * Row within the chosen side's section list; every side change resets it to 0 so it stays in
     * range for the new list.
     */
    private int selectedIndex;

    private int frameCount;
    /**
     * Horizontal jitter for the top-right bar image, cycling from 0 down to -6 in update.
     */
    private int shakeOffset;

    /**
     * Left margin of the side panels, name input and button: 20 by default, 5 without a pointer,
     * and 0 in compact layout, because the compact check runs last.
     */
    private int margin2 = 20;
    private int buttonY;
    private byte[] leftCodes;
    private byte[] rightCodes;

    public static MainMenuScreen getInstance() {
        if (instance == null) {
            instance = new MainMenuScreen();
        }
        return instance;
    }

    /**
     * Clears any name left in the input and starts each visit with a fresh side and the first
     * section row.
     */
    public final void show() {
        super.show();
        if (menuList != null) {
            menuList.setText("");
        }
        // The starting side comes from ChunkManager.randomBelow(2), so the highlighted panel can
        // differ between visits.
        selectedSide = ChunkManager.randomBelow(2);
        selectedIndex = 0;
    }

    public MainMenuScreen() {
        leftCodes = new byte[]{0, 1, 3, 4};
        rightCodes = new byte[]{2, 1, 3, 4};
        if (!com.code.main.MainCanvas.hasPointer) {
            margin2 = 5;
        }
        if (com.code.main.MainCanvas.compactLayout) {
            margin2 = 0;
        }

        selectedSide = 0;
        int titleY = panelLeft + panelWidth - 7 - rowCount * cellSize;
        // cellSize is fixed at 26 here, so the heights derived below use 26 even when the
        // no-pointer branch later shrinks cellSize to 22 or 24.
        cellSize = 26;
        rowCount = 5;
        footerHeight = cellSize;
        // Eight cells of height: 26 * (5 + 3) = 208.
        contentHeight = cellSize * (rowCount + 3);
        if (com.code.main.MainCanvas.screenHeight > 200) {
            footerHeight = 35;
        }

        panelX = titleY + 2 * cellSize - 15;
        panelY = headerHeight + footerHeight;
        buttonGap = 3 * cellSize + 5;
        // With a 26 px footer, listY = 208 - 26 - 52 = 130 and buttonY = 130 - 26 + 30 = 134; with
        // the 35 px footer on screens taller than 200 px, listY is 121 and buttonY is 125.
        listY = contentHeight - footerHeight - 2 * cellSize;
        buttonY = listY - cellSize + 30;
        if (com.code.main.MainCanvas.compactLayout) {
            buttonY -= 15;
        }
        if (!com.code.main.MainCanvas.hasPointer) {
            // Without a pointer the panel is centered on screen and kept at least 2 px from the
            // left edge; for example a 176 px wide screen with 22 px cells gives width 22 * 7 + 2
            // = 156 and left 88 - 78 = 10.
            cellSize = com.code.main.MainCanvas.smallScreen ? 22 : 24;
            panelWidth = cellSize * (rowCount + 2) + 2;
            panelLeft = com.code.main.MainCanvas.screenWidth / 2 - panelWidth / 2;
            if (panelLeft < 2) {
                panelLeft = 2;
            }
        } else {
            cellSize = 26;
            panelWidth = cellSize * (rowCount + 2);
            panelLeft = com.code.main.MainCanvas.screenWidth / 2 - panelWidth;
        }
        if (com.code.main.MainCanvas.hasPointer) {
            // The side area starts 15 px before the panel's right end and is narrowed so it stops
            // 2 px short of the screen's right edge.
            sideX = panelLeft + panelWidth - 15;
            sideWidth = panelWidth - 4;
            if (sideX + sideWidth > com.code.main.MainCanvas.screenWidth - 2) {
                sideWidth = com.code.main.MainCanvas.screenWidth - sideX - 2;
            }
        }
        int titleOffset = 0;
        int chatDx = 0;
        int chatDy = 0;
        // At scale 3 with pointer and sound enabled, the input and button move up so they fit;
        // render applies a matching -5 to the name label.
        if (com.code.main.MainCanvas.hasPointer && GameUtils.soundEnabled && Painter.scale == 3) {
            titleOffset = 22;
            chatDx = -5;
            chatDy = -8;
        }
        // The input width is twice the side-panel width plus the margin, 2 * 52 + 20 = 124 with
        // the defaults.
        menuList = new ChatInput(margin2, buttonY + 30 + chatDy, (2 * cellSize << 1) + margin2, 30 + chatDx);
        if (com.code.main.MainCanvas.hasPointer) {
            menuList.padding = lineHeight + (com.code.main.MainCanvas.hasPointer ? 8 : 2);
        }
        menuList.lineLimit = 3;
        // Without a pointer the input takes keys straight away, and handleKey routes them to it
        // first.
        if (!com.code.main.MainCanvas.hasPointer) {
            menuList.setFocused(true);
        }
        soundButton = new MenuItem(ButtonImages.createLabel, this, 0);
        // Centres the button under the input using half the input width, and places it below the
        // input by a fixed 72 px, less the scale-3 offset.
        soundButton.setOffset(margin2 + ((2 * cellSize << 1) + margin2) / 2 - MenuItem.itemHeight / 2, buttonY + 35 + 37 - titleOffset);
        boolean paused = GameUtils.paused;
        if (GameUtils.soundEnabled) {
            menuList.title = ButtonImages.nameLabel;
        }
        if (!com.code.main.MainCanvas.hasPointer) {
            // Without a pointer the button is shown as the base screen's right label rather than
            // painted by render.
            super.rightLabel = soundButton;
        }
        if (!com.code.main.MainCanvas.hasPointer && menuList.focused) {
            // Uses the focused input's bottom edge as the base screen's anchor.
            super.anchor = menuList.bottomY;
        }
        menuList.rowHeight = 16;
        // One animated figure per side, each starting on the first frame of its BaseSprite layout
        // row.
        leftSprite = new PlayerUnit();
        leftSprite.layout = BaseSprite.leftIndex;
        leftSprite.setStateIndex(BaseSprite.frameTable[BaseSprite.leftIndex][0]);
        rightSprite = new PlayerUnit();
        rightSprite.layout = BaseSprite.rightIndex;
        rightSprite.setStateIndex(BaseSprite.frameTable[BaseSprite.rightIndex][0]);
        leftSprite.mapLayer = 0;
        rightSprite.mapLayer = 0;
    }

    public final boolean handleKey(int key) {
        // The focused input gets the first chance at each key; only keys it does not handle reach
        // the base screen.
        if (menuList.focused && menuList.handleKey(key)) {
            return true;
        }
        return super.handleKey(key);
    }

    public final void render(Painter painter) {
        // Clears the whole screen to opaque black before the framed background is drawn over it.
        painter.setColor(-16777216);
        painter.fillRect(0, 0, com.code.main.MainCanvas.screenWidth, com.code.main.MainCanvas.screenHeight);
        ChunkManager.drawFramedBox(painter, 0, 0, com.code.main.MainCanvas.screenWidth, com.code.main.MainCanvas.screenHeight - 5, 60, 60, BattleScreen.backgroundImages[0], false);
        int panelLeft2 = panelLeft;
        if (com.code.main.MainCanvas.hasPointer) {
            int sideXLocal = sideX;
            int sideWidthLocal = sideWidth;
        } else {
            int panelWidthLocal = panelWidth;
            int panelLeftLocal = panelLeft;
        }
        if (!com.code.main.MainCanvas.hasPointer) {
            int panelWidthLocal = panelWidth;
        }
        painter.setColor(-9751532);
        // Draws the header bar outlines and then caps each corner with a rotated 8x8 piece from
        // the same image.
        painter.drawRect(0, headerHeight, com.code.main.MainCanvas.screenWidth, footerHeight - 3);
        int headerTop = headerHeight;
        painter.drawRect(0, 1, com.code.main.MainCanvas.screenWidth, footerHeight - 5);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 7, com.code.main.MainCanvas.screenWidth, headerHeight + footerHeight - 2, Painter.FLAG_32 | Painter.FLAG_8);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 1, 0, headerHeight + footerHeight - 2, Painter.FLAG_32 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 0, 0, headerHeight, Painter.FLAG_16 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 2, com.code.main.MainCanvas.screenWidth, headerHeight, Painter.FLAG_16 | Painter.FLAG_8);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 7, com.code.main.MainCanvas.screenWidth, com.code.main.MainCanvas.screenHeight - 5, Painter.FLAG_32 | Painter.FLAG_8);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 1, 0, com.code.main.MainCanvas.screenHeight - 5, Painter.FLAG_32 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 0, 0, headerHeight + footerHeight - 3, Painter.FLAG_16 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 2, com.code.main.MainCanvas.screenWidth, headerHeight + footerHeight - 3, Painter.FLAG_16 | Painter.FLAG_8);

        // Seven 12 px tiles span screenCenterX - 42 to + 42, and the two end caps sit at ±44
        // around them, forming the strip behind the title.
        for (int i = 0; i < 7; ++i) {
            painter.drawRegion(BattleScreen.bdImages[5], 0, 25, 12, 25, 0, com.code.main.MainCanvas.screenCenterX - 42 + i * 12, headerHeight + footerHeight / 2, Painter.FLAG_2 | Painter.FLAG_4);
        }
        painter.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 0, com.code.main.MainCanvas.screenCenterX - 44, headerHeight + footerHeight / 2, Painter.FLAG_2 | Painter.FLAG_4);
        boolean flag = GameUtils.debugMode;
        painter.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 2, com.code.main.MainCanvas.screenCenterX + 44, headerHeight + footerHeight / 2 + 1 - 1, Painter.FLAG_2 | Painter.FLAG_8);
        FontRenderer.titleFont.drawText(painter, ButtonImages.createTitle, com.code.main.MainCanvas.screenWidth / 2, headerHeight + footerHeight / 2 - 6, 2, false);
        drawPanels(painter);
        menuList.render(painter);
        int numOffset = 0;
        if (com.code.main.MainCanvas.hasPointer && GameUtils.soundEnabled && Painter.scale == 3) {
            numOffset = -5;
        }
        // The name label is centred over the input using the same half-width as the button
        // position.
        FontRenderer.bodyFont.drawText(painter, ButtonImages.nameLabel, margin2 + ((2 * cellSize << 1) + margin2) / 2, buttonY + 15 + numOffset, 2, false);
        // The button is painted here only with a pointer; without one it appears as the soft-key
        // label instead.
        if (soundButton != null && com.code.main.MainCanvas.hasPointer) {
            soundButton.paint(painter);
        }
        // Draws the bar image near the top-right corner, moved left by shakeOffset; update
        // hit-tests a 30 px box near this spot.
        painter.drawRegion(BattleScreen.barImage, 0, 0, Painter.imageWidth(BattleScreen.barImage), Painter.imageHeight(BattleScreen.barImage), 5, com.code.main.MainCanvas.screenWidth - Painter.imageHeight(BattleScreen.barImage) - 22 + shakeOffset, 10, 0);
        // Base screen drawing comes last so its labels sit on top of the menu.
        super.render(painter);
    }

    private void drawPanels(Painter painter) {
        // With margin 20 and 26 px cells, panelOffset is 72 and the right info panel starts at 20
        // + 3 + 144 = 167, ending 20 px before the right edge less 2.
        int margin = margin2;
        int panelOffset = margin + 2 * cellSize;
        int rightPanelX = margin + 3 + (panelOffset << 1);
        int listTop = panelY + 2 + 5;
        int listLeft = rightPanelX;
        int listWidth = com.code.main.MainCanvas.screenWidth - rightPanelX - margin2 + 2;
        int rowsHeight = listY - 4 - cellSize;
        int listHeight = com.code.main.MainCanvas.screenHeight - listTop - 15 - (com.code.main.MainCanvas.hasPointer ? 0 : 20);
        // Four fills, each inset by 1 px, give the info panel a layered border; the rotated 9x9
        // pieces then round its corners.
        painter.setColor(-13232632);
        painter.fillRect(rightPanelX - 2, listTop, listWidth, listHeight);
        painter.setColor(-1596632);
        painter.fillRect(rightPanelX + 1 - 2, listTop + 1, listWidth - 2, listHeight - 2);
        painter.setColor(-13232632);
        painter.fillRect(rightPanelX + 2 - 2, listTop + 2, listWidth - 4, listHeight - 4);
        painter.setColor(-11064572);
        painter.fillRect(rightPanelX + 3 - 2, listTop + 3, listWidth - 6, listHeight - 6);
        painter.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 7, rightPanelX + listWidth - 2, listTop + listHeight, Painter.FLAG_32 | Painter.FLAG_8);
        painter.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 1, rightPanelX - 2, listTop + listHeight, Painter.FLAG_32 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 0, rightPanelX - 2, listTop, Painter.FLAG_16 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 2, rightPanelX + listWidth - 2, listTop, Painter.FLAG_16 | Painter.FLAG_8);
        painter.setColor(-9751532);
        // Left side panel: body, outline, inner fill, a top highlight line and two side rails, all
        // 2 * cellSize wide.
        painter.fillRect(margin + 3, listTop, 2 * cellSize - 6, rowsHeight);
        painter.fillRect(margin, listTop + 3, 2 * cellSize, rowsHeight - 6);
        painter.setColor(-12246258);
        painter.fillRect(margin + 3, listTop + 3, 2 * cellSize - 6, rowsHeight - 6);
        painter.setColor(-110);
        painter.fillRect(margin + 3, listTop + 1, 2 * cellSize - 6, 1);
        painter.setColor(-4034289);
        painter.fillRect(margin + 1, listTop + 16, 1, rowsHeight - 18);
        painter.fillRect(margin - 2 + 2 * cellSize, listTop + 16, 1, rowsHeight - 18);
        // The chosen side gets a brighter inner fill drawn over the plain one.
        if (selectedSide == 0) {
            painter.setColor(-6728397);
            painter.fillRect(margin + 1 + 2, listTop + 3, 2 * cellSize - 2 - 4, rowsHeight - 6);
        }
        painter.setColor(-4760043);
        painter.fillRect(margin + 1 + cellSize / 2, rowsHeight - 6 + listTop + 4, cellSize, 1);
        painter.drawRegion(BattleScreen.bdImages[4], 0, 0, 16, 16, 0, margin, listTop, Painter.FLAG_16 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[4], 0, 0, 16, 16, 2, margin + 2 * cellSize, listTop, Painter.FLAG_16 | Painter.FLAG_8);
        painter.drawRegion(BattleScreen.bdImages[4], 0, 16, 16, 16, 0, margin, listTop + rowsHeight, Painter.FLAG_32 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[4], 0, 16, 16, 16, 2, margin + 2 * cellSize, listTop + rowsHeight, Painter.FLAG_32 | Painter.FLAG_8);
        // secondTop works out to listTop, so both side panels share the same top and height.
        int secondTop = listTop + rowsHeight - rowsHeight;
        painter.setColor(-9751532);
        painter.fillRect(margin + 3 + panelOffset, secondTop, 2 * cellSize - 6, rowsHeight);
        painter.fillRect(margin + panelOffset, secondTop + 3, 2 * cellSize, rowsHeight - 6);
        painter.setColor(-12246258);
        painter.fillRect(margin + 3 + panelOffset, secondTop + 3, 2 * cellSize - 6, rowsHeight - 6);
        painter.setColor(-110);
        painter.fillRect(margin + 3 + panelOffset, secondTop + 1, 2 * cellSize - 6, 1);
        painter.setColor(-4034289);
        painter.fillRect(margin + 1 + panelOffset, secondTop + 16, 1, rowsHeight - 18);
        painter.fillRect(margin - 2 + 2 * cellSize + panelOffset, secondTop + 16, 1, rowsHeight - 18);
        if (selectedSide == 1) {
            painter.setColor(-6728397);
            painter.fillRect(margin + panelOffset + 1 + 2, secondTop + 3, 2 * cellSize - 2 - 4, rowsHeight - 6);
        }

        painter.setColor(-4760043);
        painter.fillRect(margin + panelOffset + 1 + cellSize / 2, rowsHeight - 6 + secondTop + 4, cellSize, 1);
        painter.drawRegion(BattleScreen.bdImages[4], 0, 0, 16, 16, 0, margin + panelOffset, secondTop, Painter.FLAG_16 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[4], 0, 0, 16, 16, 2, margin + 2 * cellSize + panelOffset, secondTop, Painter.FLAG_16 | Painter.FLAG_8);
        int secondBottom = secondTop + rowsHeight;
        painter.drawRegion(BattleScreen.bdImages[4], 0, 16, 16, 16, 0, margin + panelOffset, secondBottom, Painter.FLAG_32 | Painter.FLAG_4);
        painter.drawRegion(BattleScreen.bdImages[4], 0, 16, 16, 16, 2, margin + 2 * cellSize + panelOffset, secondBottom, Painter.FLAG_32 | Painter.FLAG_8);
        // spriteTop also equals listTop, so the figures stand 15 px above the panels' shared
        // bottom.
        int spriteTop = secondBottom - rowsHeight;
        String[] wrapped = FontRenderer.bodyFont.wrap(ButtonImages.createHint, listWidth);

        for (int i = 0; i < wrapped.length; ++i) {
            FontRenderer.listFont.drawText(painter, wrapped[i], listLeft + 5, listTop + 10 + i * 12, 0, false);
        }

        // Section rows sit 15 px apart below the hint lines; update computes the same positions
        // for its click test, so any change here must also be made there.
        if (selectedSide != -1) {
            for (int i = 0; i < ButtonImages.sectionNames[selectedSide].length; ++i) {
                Fonts font = Fonts.normal;
                if (selectedIndex == i) {
                    font = Fonts.highlight;
                }
                font.drawString(painter, "- " + ButtonImages.sectionNames[selectedSide][i], listLeft + 5, listTop + 10 + 15 * wrapped.length + i * 15, 0);
            }
        }

        // Each figure is centred on its panel: margin + cellSize, and the same plus panelOffset
        // for the right side.
        int leftCenterX = margin + 2 * cellSize / 2;
        int rightCenterX = margin + 2 * cellSize / 2 + panelOffset;
        leftSprite.drawAt(painter, leftCenterX, spriteTop + rowsHeight - 15, 0);
        rightSprite.drawAt(painter, rightCenterX, spriteTop + rowsHeight - 15, 0);

        painter.setColor(-1136094);
        // Separator line under the section list, placed from the hint's line count.
        painter.fillRect(listLeft + 5, listTop + 17 + 20 * wrapped.length + 36 + 6, listWidth - 14, 1);

        if (selectedSide != -1) {
            // Detail text for the chosen row, wrapped 20 px narrower than the panel so it stays
            // inside the border.
            String[] detailLines = FontRenderer.listFont.wrap(ButtonImages.detailTexts[selectedSide][selectedIndex], listWidth - 20);

            for (int i = 0; i < detailLines.length; ++i) {
                FontRenderer.listFont.drawText(painter, detailLines[i], listLeft + 5, listTop + 15 + 20 * wrapped.length + 48 + i * 12, 0, false);
            }
        }
    }

    public final void update() {
        // frameCounter % 7 runs 0 to 6, so the bar image steps left by up to 6 px and snaps back.
        shakeOffset = -(com.code.main.MainCanvas.frameCounter % 7);
        // A click in the 30x30 box near the bar image opens the login screen and consumes the
        // click so later checks in this frame ignore it.
        if (com.code.main.MainCanvas.pointerClicked[0] && com.code.main.MainCanvas.isPointerIn(com.code.main.MainCanvas.screenWidth - Painter.imageHeight(BattleScreen.barImage) - 30, 3, 30, 30, 0)) {
            com.code.main.MainCanvas.pointerClicked[0] = false;
            LoginScreen.getInstance().show();
        }

        // Only the chosen side's figure animates; the other stays on its current frame.
        if (selectedSide == 0) {
            leftSprite.update();
        } else if (selectedSide == 1) {
            rightSprite.update();
        }

        menuList.update();
        ++frameCount;
        if (com.code.main.MainCanvas.hasPointer) {
            // Repeats drawPanels' geometry to find where the section rows are drawn.
            int margin = margin2;
            int panelOffset = margin + 2 * cellSize;

            int rightPanelX = margin + 3 + (panelOffset << 1);
            int listTop = panelY + 2 + 5;
            int listLeft = rightPanelX;
            int listWidth = com.code.main.MainCanvas.screenWidth - rightPanelX - margin2 + 2;
            String[] wrapped = FontRenderer.bodyFont.wrap(ButtonImages.createHint, listWidth);
            if (selectedSide != -1) {
                for (int i = 0; i < ButtonImages.sectionNames[selectedSide].length; ++i) {
                    // Rows are 20 px tall but 15 px apart, so they overlap; the first matching row
                    // clears the click, so the earlier row wins in the overlap.
                    if (com.code.main.MainCanvas.pointerClicked[0] && com.code.main.MainCanvas.isPointerIn(listLeft + 5, listTop + 10 + 15 * wrapped.length + i * 15, listWidth, 20, 0)) {
                        if (selectedIndex != i) {
                            selectedIndex = i;
                        }
                        com.code.main.MainCanvas.pointerClicked[0] = false;
                    }
                }
            }
        }

        // When the base screen reports the button as pressed, the pending drag is cleared and the
        // button fires its command.
        if (soundButton != null && com.code.main.MainCanvas.hasPointer && this.updateLabel(soundButton)) {
            com.code.main.MainCanvas.pointerDragged[0] = false;
            soundButton.activate();
        }

        if (com.code.main.MainCanvas.hasPointer && com.code.main.MainCanvas.pointerClicked[0]) {
            // The side hit boxes start at margin2, like the drawn panels.
            if (com.code.main.MainCanvas.isPointerIn(margin2, panelY + 2 + 5, 2 * cellSize - 6, listY - 4 - cellSize, 0)) {
                selectedSide = 0;
                selectedIndex = 0;
            }

            // With margin2 of 20 and 26 px cells the second box starts at 40 + 52 = 92.
            if (com.code.main.MainCanvas.isPointerIn(2 * margin2 + 2 * cellSize, panelY + 2 + 5, 2 * cellSize - 6, listY - 4 - cellSize, 0)) {
                selectedSide = 1;
                selectedIndex = 0;
            }

            // The click is consumed whether or not it hit a side panel.
            com.code.main.MainCanvas.pointerClicked[0] = false;
        }

        // Keys 4 and 6 do the same thing: each switches to the other side and returns to the first
        // row.
        if (com.code.main.MainCanvas.consumeKey(4)) {
            if (selectedSide == 0) {
                selectedSide = 1;
            } else {
                selectedSide = 0;
            }
            selectedIndex = 0;
        }

        if (com.code.main.MainCanvas.consumeKey(6)) {
            if (selectedSide == 0) {
                selectedSide = 1;
            } else {
                selectedSide = 0;
            }
            selectedIndex = 0;
        }

        // Keys 8 and 2 move through the side's rows with wrap-around; with three rows, going down
        // from row 2 gives 0 and going up from row 0 gives 2.
        if (com.code.main.MainCanvas.consumeKey(8)) {
            selectedIndex++;
            if (selectedIndex > ButtonImages.sectionNames[selectedSide].length - 1) {
                selectedIndex = 0;
            }
        }

        if (com.code.main.MainCanvas.consumeKey(2)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = ButtonImages.sectionNames[selectedSide].length - 1;
            }
        }

        // Base screen update runs after the menu has handled its own input.
        super.update();
    }

    /**
     * Only command 0 does anything; other ids are ignored.
     */
    public final void handleCommand(int type, Object payload) {
        switch (type) {
        case 0:
            // Sends the chosen side and the entered name.
            PacketSender sender = PacketSender.getInstance();
            int side = selectedSide;
            String name = menuList.text;

            try {
                // Packet type 13 carries the side as one byte followed by the name as a UTF
                // string.
                Packet pkt = PacketSender.createPacket((byte) 13);

                pkt.out.writeByte(side);
                pkt.out.writeUTF(name);
                sender.connection.send(pkt);
                pkt.release();
            } catch (Exception ex) {
            }
            // Slots are reset even when building or sending the packet threw, because the catch
            // above ignores any exception.
            PlayerUnit.initSlots();
            break;
        default:
            break;
        }
    }

    /**
     * This screen draws nothing extra for overlays.
     */
    public final void drawOverlay(Painter painter, int type, int x, int y, Object extra) {
    }
}

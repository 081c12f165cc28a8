/*
 * Singleton overlay that shows a formation panel over its parent screen. The left column lists the
 * wrapped titles and options from itemList. The right side shows a scrollable row for each unit in
 * unitList, with one tab button per tabLabels entry below it. onEnter must run before render or
 * update, because it computes the layout and builds the tab buttons; attachTo calls it. update
 * sends pointer and key input to three ScrollStates and to the buttons, and the buttons report
 * back through handleCommand. handleCommand sends the chosen unit or tab over PacketSender, or
 * closes the screen and clears the shared static lists.
 */
package app.game;

import app.chat.ChunkManager;
import app.ui.Fonts;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.packet.PacketSender;
import com.code.main.MainCanvas;
import game.net.handler.BaseSprite;
import game.net.handler.ButtonImages;
import game.net.handler.CacheEntry;
import game.net.handler.ChapterInfo;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.OptionList;
import game.net.handler.ScrollState;
import game.net.handler.UiFrames;

public final class FormationScreen extends BaseScreen implements CommandListener {
   private static FormationScreen instance;
   private int originX;
   private int originY;
   private int panelHeight;
   private int panelWidth;
   private int columnWidth;
   private int columnCount;
   private int selectedIndex;
   private int contentHeight;
   private int rowOffset;
   private int cellWidth;
   private int selectedTab;
   private String titleText;
   public static ObjectList itemList = new ObjectList();
   public static ObjectList unitList = new ObjectList();
   private ObjectList buttons = new ObjectList();
   public static String[] buttonLabels;
   public static String[] tabLabels;
   private MenuItem headerButton;
   private ScrollState buttonScroller = new ScrollState();
   public static int lineCount;
   private int lastButtonIndex;
   private ScrollState itemScroller = new ScrollState();
   private ScrollState unitScroller = new ScrollState();
   private int[] columnX;

   /**
    * Created on the first call and reused afterwards, so onEnter recalculates every layout field
    * on each entry.
    */
   public static FormationScreen getInstance() {
      return instance == null ? (instance = new FormationScreen()) : instance;
   }

   @Override
   public final void attachTo(BaseScreen parentScreen) {
      // The parent is set first and the layout is rebuilt second; tabs and sizes from an earlier
      // visit are replaced.
      super.attachTo(parentScreen);
      this.onEnter();
   }

   @Override
   public final void onEnter() {
      // Clearing the list first keeps the tab buttons from piling up when the screen is entered
      // again.
      this.buttons.items.removeAllElements();
      this.contentHeight = 0;
      // Example with a 240x320 screen: panelWidth = 200 and panelHeight = 250, so originX = 120 -
      // 100 = 20 and originY = 160 - 125 = 35.
      this.panelWidth = MainCanvas.screenWidth - 40;
      if (this.panelWidth > MainCanvas.screenWidth) {
         this.panelWidth = MainCanvas.screenWidth - 20;
      }

      this.panelHeight = MainCanvas.screenHeight - 70;
      if (this.panelHeight > MainCanvas.screenHeight) {
         this.panelHeight = MainCanvas.screenHeight / 2 + MainCanvas.screenHeight / 6;
      }

      this.originX = MainCanvas.screenWidth / 2 - this.panelWidth / 2;
      this.originY = MainCanvas.screenHeight / 2 - this.panelHeight / 2;
      this.titleText = ButtonImages.formationTitle;
      // Command 0 closes the screen. The button sits at the right end of the 28 px title strip
      // drawn above the panel.
      this.headerButton = new MenuItem("", this, 0);
      this.headerButton.setStyle(4);
      this.headerButton.setOffset(this.originX + this.panelWidth - 22, this.originY - 26);
      this.columnCount = 3;
      // With panelWidth 200, columnWidth = 196 / 3 = 65, and columnX becomes 22, 87 and 152.
      this.columnWidth = (this.panelWidth - 4) / this.columnCount;
      this.selectedIndex = 0;
      this.columnX = new int[this.columnCount];

      for (int i = 0; i < this.columnCount; i++) {
         this.columnX[i] = this.originX + i * this.columnWidth + 2;
      }

      // every wrapped line beyond the first adds to the scrollable content
      this.contentHeight += lineCount;
      // Without a pointer, the wrap width grows by 20 px. For panelWidth 200, options wrap at 66 -
      // 20 = 46 px (66 without a pointer) and titles at 31 (51). render uses the same widths, so
      // the line count here matches the lines it draws.
      int wrapExtra = 0;
      if (!MainCanvas.hasPointer) {
         wrapExtra = 20;
      }

      for (int i = 0; i < itemList.size(); i++) {
         OptionList list;
         if ((list = (OptionList)itemList.get(i)) != null) {
            for (int option = 0; option < list.options.length; option++) {
               String[] optionLines;
               if ((optionLines = Fonts.textFont.wrap(list.options[option], this.panelWidth / 3 + wrapExtra - 20)).length > 1) {
                  this.contentHeight = this.contentHeight + (optionLines.length - 1);
               }
            }

            String[] titleLines;
            if ((titleLines = Fonts.textFont.wrap(list.title, this.panelWidth / 3 + wrapExtra - 35)).length > 1) {
               this.contentHeight = this.contentHeight + (titleLines.length - 1);
            }
         }
      }

      this.rowOffset = 50;
      // The right two thirds of the panel is split into four cells, which hold the unit name and
      // level, infoText, statValue and the status icon. With panelWidth 200 this is (200 - 66) / 4
      // = 33.
      this.cellWidth = (this.panelWidth - this.panelWidth / 3) / 4;
      int listHeight = this.panelHeight - 10;
      int listBottom = listHeight - 20 - 25;
      // With panelHeight 250: listHeight 240, listBottom 195, halfGap 27. Each tab is placed at y
      // = 250 - 27 + 11 = 234, and at x = originX + panelWidth / 3 plus 85 px per tab.
      int halfGap = (this.panelHeight - listBottom) / 2;

      for (int i = 0; i < tabLabels.length; i++) {
         MenuItem tab;
         (tab = new MenuItem(tabLabels[i], this, 2))
            .setOffset(this.originX + this.panelWidth / 3 + i * 85, this.panelHeight - halfGap + 11);
         this.buttons.add(tab);
      }
   }

   @Override
   public final void render(Painter g) {
      // The parent is drawn first, so this panel appears as an overlay on top of it.
      if (super.parent != null) {
         super.parent.render(g);
      }

      ChunkManager.drawFramedBox(g, this.originX, this.originY, this.panelWidth, this.panelHeight, 60, 60, BattleScreen.backgroundImages[0], false);
      g.setColor(-9751532);
      g.fillRect(this.originX, this.originY - 28, this.panelWidth, 28);

      // Three nested rectangles, each 1 px further in on every side (i << 1 trims 2i from each
      // size), give the title strip a border in three colours.
      for (int i = 0; i < 3; i++) {
         g.setColor(ChunkManager.borderColors[i]);
         g.drawRect(this.originX + i, this.originY - 28 + i, this.panelWidth - (i << 1), 28 - (i << 1));
      }

      Painter painter = g;
      FormationScreen screen = this;
      MainCanvas.resetGraphics(painter);
      int listHeight = screen.panelHeight - 10;
      MainCanvas.resetGraphics(painter);
      // The left text column gets the row count built in onEnter. With the example sizes, its clip
      // is x 26, y 80, width 188, height 195.
      screen.itemScroller
         .setup(screen.contentHeight + 1, 16, screen.originX + 6, screen.originY + 5 + 20 + 20, screen.panelWidth - 12, listHeight - 20 - 25, true, 1);
      painter.setClipScaled(screen.originX + 6, screen.originY + 5 + 20 + 20, screen.panelWidth - 12, listHeight - 20 - 25);
      screen.itemScroller.drawOutline(painter, screen.originX + 6, screen.originY + 5 + 20 + 20, screen.panelWidth - 12, listHeight - 20 - 25);
      int textY = screen.originY + 10;
      int wrapExtra = 0;
      if (!MainCanvas.hasPointer) {
         wrapExtra = 20;
      }

      // Every drawn line moves textY down by 15 px. Titles start at originX + 7 and options at
      // originX + 9, so options appear slightly indented.
      for (int i = 0; i < itemList.size(); i++) {
         OptionList list;
         if ((list = (OptionList)itemList.get(i)) != null) {
            String[] titleLines = Fonts.textFont.wrap(list.title, screen.panelWidth / 3 + wrapExtra - 35);

            for (int line = 0; line < titleLines.length; line++) {
               Fonts.headerFont.drawString(painter, titleLines[line], screen.originX + 10 - 3, textY + 10 + 25, 0);
               textY += 15;
            }

            for (int option = 0; option < list.options.length; option++) {
               String[] optionLines = Fonts.textFont.wrap(list.options[option], screen.panelWidth / 3 + wrapExtra - 20);

               for (int line = 0; line < optionLines.length; line++) {
                  Fonts.textFont.drawString(painter, optionLines[line], screen.originX + 12 - 3, textY + 10 + 25, 0);
                  textY += 15;
               }
            }
         }
      }

      // Each clipped region ends with Painter.initialize and resetGraphics before the next
      // region's clip is set.
      Painter.initialize();
      MainCanvas.resetGraphics(painter);
      int rowY = screen.originY + 10;
      // One 35 px row per unit. With the example sizes, the area starts at x 77, y 75, and is 143
      // wide and 140 tall, so four rows fit before scrolling.
      screen.unitScroller
         .setup(
            unitList.size(),
            35,
            screen.originX + 1 + screen.panelWidth / 3 - 10,
            screen.originY + 20 + 20,
            screen.panelWidth - (1 + screen.panelWidth / 3 - 10),
            screen.panelHeight - 70 - 40,
            true,
            1
         );
      painter.setClipScaled(
         screen.originX + 1 + screen.panelWidth / 3 - 10,
         screen.originY + 20 + 20,
         screen.panelWidth - (1 + screen.panelWidth / 3 - 10),
         screen.panelHeight - 70 - 40
      );
      screen.unitScroller
         .drawOutline(
            painter,
            screen.originX + 1 + screen.panelWidth / 3 - 10,
            screen.originY + 20 + 20,
            screen.panelWidth - (1 + screen.panelWidth / 3 - 10),
            screen.panelHeight - 70 - 40
         );

      for (int i = 0; i < unitList.size(); i++) {
         BaseSprite unit;
         if ((unit = (BaseSprite)unitList.get(i)) != null) {
            // The highlight bar is placed by list index i, at originY + 40 + i * 35, to match the
            // unitScroller rows.
            if (screen.selectedIndex == i) {
               ChunkManager.drawBar(
                  painter, screen.originX + 1 + screen.panelWidth / 3 - 10, screen.originY + 20 + 20 + i * 35 + 1, screen.panelWidth - (1 + screen.panelWidth / 3 - 10) - 3
               );
            }

            int spriteX = screen.originX + 1 + screen.panelWidth / 3 + 3;
            int spriteY = rowY + 10 + 25 + 55 + 1;
            byte styleId = unit.styleId;
            // styleId selects both the image region and the cell, whose offsets move the sprite
            // and whose frame chooses what is drawn.
            ChapterInfo info = ChapterInfo.findEntry(unit.chapterId, 0);
            BaseSprite.drawFrame(
               painter,
               info,
               info.getImage(),
               info.getRegion(styleId),
               spriteX + info.getCells()[styleId].offsetX,
               spriteY + info.getCells()[styleId].offsetY,
               info.getCells()[styleId].frame,
               Painter.FLAG_32 | Painter.FLAG_1,
               true
            );
            // Column k is centred at originX + panelWidth / 3 + k * cellWidth + cellWidth / 2 + 7.
            // With the example sizes this gives 109, 142, 175 and 208; the header labels use the
            // same formula so they line up.
            Fonts.textFont.drawString(
               painter, unit.name, screen.originX + screen.panelWidth / 3 + 0 * screen.cellWidth + 2 + screen.cellWidth / 2 - 5 + 10, rowY + 10 + 25, 2
            );
            Fonts.textFont.drawString(
               painter, "Lv: " + unit.level, screen.originX + screen.panelWidth / 3 + 0 * screen.cellWidth + 2 + screen.cellWidth / 2 - 5 + 10, rowY + 10 + 25 + 16, 2
            );
            Fonts.textFont.drawString(
               painter, unit.infoText, screen.originX + screen.panelWidth / 3 + 1 * screen.cellWidth + 2 + screen.cellWidth / 2 - 5 + 10, rowY + 10 + 25 + 8, 2
            );
            Fonts.textFont.drawString(
               painter,
               String.valueOf(unit.statValue),
               screen.originX + screen.panelWidth / 3 + 2 * screen.cellWidth + 2 + screen.cellWidth / 2 - 5 + 10,
               rowY + 10 + 25 + 8,
               2
            );
            // An 11x11 state icon is cut from stateIcons, starting at source y 22 when status is 0
            // and at y 0 otherwise.
            painter.drawRegion(
               BattleScreen.stateIcons,
               0,
               11 * (unit.status == 0 ? 2 : 0),
               11,
               11,
               0,
               screen.originX + screen.panelWidth / 3 + 3 * screen.cellWidth + 2 + screen.cellWidth / 2 - 5 + 10,
               rowY + 10 + 25 + 4 + 8,
               3
            );
            rowY += 35;
         }

         painter.setColor(ChunkManager.borderColors[1]);
         // Separators go only between rows, so no line is drawn under the last unit.
         if (i < unitList.size() - 1) {
            painter.fillRect(screen.originX + 1 + screen.panelWidth / 3 - 10, screen.originY + 20 + 20 + i * 35 + 35, screen.panelWidth - (1 + screen.panelWidth / 3 - 10), 1);
         }
      }

      Painter.initialize();
      MainCanvas.resetGraphics(painter);
      // This line marks the boundary between the unit list and the tab button area below it.
      painter.setColor(-4034289);
      painter.fillRect(
         screen.originX + 1 + screen.panelWidth / 3 - 10,
         screen.originY + 20 + 20 + (screen.panelHeight - 70 - 40),
         screen.panelWidth - (1 + screen.panelWidth / 3 - 10),
         1
      );
      screen.paintButtons(painter);

      // Seven 12 px middle tiles span 84 px centred on the panel. The end caps at -44 and +44
      // frame the title text drawn next.
      for (int i = 0; i < 7; i++) {
         g.drawRegion(BattleScreen.bdImages[5], 0, 25, 12, 25, 0, originX + panelWidth / 2 - 42 + i * 12, originY - 14, Painter.FLAG_16 | Painter.FLAG_4);
      }

      g.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 0, originX + panelWidth / 2 - 44, originY - 14, Painter.FLAG_16 | Painter.FLAG_4);
      boolean debug = GameUtils.debugMode;
      g.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 2, originX + panelWidth / 2 + 44, originY + -14 + 1 - 1, Painter.FLAG_16 | Painter.FLAG_8);
      FontRenderer.baseFont.drawText(g, titleText, originX + panelWidth / 2, originY + -20 + 1, 2, false);
      g.setColor(-9751532);
      // The header row inside the panel carries the column names for both sides.
      g.fillRect(originX + 2, originY + 1, panelWidth - 4, 21);
      g.setColor(-4034289);
      g.drawRect(originX + 2, originY + 1, panelWidth - 3, 21);

      // Header names use the same x formula as the unit columns, so each label sits above its
      // column.
      for (int i = 0; i < ButtonImages.tabNames.length; i++) {
         Fonts.labelFont
            .drawString(g, ButtonImages.tabNames[i], originX + panelWidth / 3 + i * cellWidth + 2 + cellWidth / 2 - 5 + 10, originY + 1 + 6, 2);
      }

      Fonts.labelFont.drawString(g, ButtonImages.footerLabels[0], originX + 2 + columnWidth / 2 - 5, originY + 1 + 6, 2);
      // The vertical divider at originX + panelWidth / 3 - 9 separates the text column from the
      // unit list.
      g.fillRect(originX + 1 + panelWidth / 3 - 10, originY + 1, 1, panelHeight - 1);
      // Without a pointer the header button is not drawn; update lets key 13 activate it instead.
      if (MainCanvas.hasPointer && !MainCanvas.popup.active) {
         headerButton.paint(g);
      }

      CacheEntry entry;
      // A targetId of -1 means no badge, so no icon is drawn.
      if (BattleScreen.player.targetId != -1
         && (entry = ImageCache.getEntry((short)(BattleScreen.player.targetId + ChunkManager.badgeIconBase))) != null
         && entry.image != null) {
         UiFrames.slotFrame.drawBox(originX + 2 + columnWidth / 2 - 5 + 1, originY - 20 + 1 + 30 + 2 + 22, 15, 16, g, 1);
         g.drawImage(entry.image, originX + 2 + columnWidth / 2 - 5 + 1, originY - 20 + 1 + 30 + 2 + 22, 3);
      }
   }

   /**
    * Draws the tab buttons in a horizontally scrolled strip just below the unit list. With the
    * example sizes it is 77 px tall (250 + 22 - 195); the clip is 4 px narrower than the scroller
    * area.
    */
   private void paintButtons(Painter g) {
      g.fillRect(0, 0, 0, 0);
      MainCanvas.resetGraphics(g);
      int listHeight = this.panelHeight - 10;
      int listBottom = listHeight - 20 - 25;
      this.buttonScroller
         .setup(
            this.buttons.size(),
            90,
            this.originX + 1 + this.panelWidth / 3 - 10,
            this.originY + 20 + 20 + (this.panelHeight - 70 - 40),
            this.panelWidth - (1 + this.panelWidth / 3 - 10),
            this.panelHeight + 22 - listBottom,
            false,
            1
         );
      g.setClipScaled(
         this.originX + 1 + this.panelWidth / 3 - 10,
         this.originY + 20 + 20 + (this.panelHeight - 70 - 40),
         this.panelWidth - (1 + this.panelWidth / 3 - 10) - 4,
         this.panelHeight + 22 - listBottom
      );
      this.buttonScroller
         .drawOutline(
            g, this.originX + 1 + this.panelWidth / 3 - 10, this.originY + 20 + 20 + (this.panelHeight - 70 - 40), this.panelWidth - (1 + this.panelWidth / 3 - 10) - 4, this.panelHeight + 22 - listBottom
         );

      for (int i = 0; i < this.buttons.size(); i++) {
         MenuItem button;
         if ((button = (MenuItem)this.buttons.get(i)) != null) {
            button.paintWithFocus(g, true);
         }
      }

      Painter.initialize();
      MainCanvas.resetGraphics(g);
   }

   @Override
   public final void update() {
      // Input is handled only while no particle effect runs and no dialog, popup or list menu is
      // open; the parent is updated only under the same conditions.
      if (!MainCanvas.particles.running) {
         if (MainCanvas.activeDialog == null) {
            if (!MainCanvas.popup.active) {
               if (!MainCanvas.listMenu.initialized) {
                  if (MainCanvas.activeDialog == null) {
                     // Key 13 and a pointer hit on the header button both send command 0, which
                     // closes the screen.
                     if (MainCanvas.consumeKey(13)) {
                        this.headerButton.activate();
                     }

                     if (MainCanvas.hasPointer && this.headerButton != null && !MainCanvas.popup.active && this.updateLabel(this.headerButton)) {
                        MainCanvas.pointerDragged[0] = false;
                        if (this.headerButton != null) {
                           this.headerButton.activate();
                        }
                     }

                     this.itemScroller.tick();
                     // The text column scrolls only while the pointer is within its horizontal
                     // range, over the full screen height.
                     if (MainCanvas.isPointerIn(this.originX, 0, this.panelWidth / 3 - 10, MainCanvas.screenHeight, 0)) {
                        this.itemScroller.update();
                     }

                     this.unitScroller.tick();
                     this.unitScroller.update();
                     // Taps are accepted over the right side, from originY + 1 down a height of
                     // panelHeight - 70. snapIndex is the unit row under the pointer.
                     if (MainCanvas.pointerClicked[0]
                        && MainCanvas.isPointerIn(
                           this.originX + 1 + this.panelWidth / 3 - 10,
                           this.originY + 1,
                           this.panelWidth - (1 + this.panelWidth / 3 - 10),
                           this.panelHeight - 70,
                           0
                        )) {
                        // first tap selects a unit, a second tap on it opens the action menu
                        if (this.selectedIndex != this.unitScroller.snapIndex) {
                           this.selectedIndex = this.unitScroller.snapIndex;
                        } else if (this.selectedIndex >= 0 && this.selectedIndex < unitList.size()) {
                           ObjectList actions = new ObjectList();

                           for (int i = 0; i < buttonLabels.length; i++) {
                              // All labels use command 1, and handleCommand sends only selectedIndex,
                              // not which label was chosen.
                              actions.add(new MenuItem(buttonLabels[i], this, 1));
                           }

                           MainCanvas.listMenu.setItems(actions);
                           // The click is consumed so that the same tap does not also reach the
                           // tab buttons below.
                           MainCanvas.pointerClicked[0] = false;
                        }
                     }

                     // This is checked again because the tap above may have just opened the list
                     // menu.
                     if (!MainCanvas.listMenu.initialized) {
                        this.buttonScroller.tick();
                        this.buttonScroller.update();
                        int listHeight = this.panelHeight - 10;
                        int listBottom = listHeight - 20 - 25;
                        if (MainCanvas.isPointerIn(
                           this.originX + 1 + this.panelWidth / 3 - 10,
                           this.originY + 20 + 20 + (this.panelHeight - 70 - 40),
                           this.panelWidth - (1 + this.panelWidth / 3 - 10),
                           this.panelHeight + 22 - listBottom,
                           0
                        )
                           && this.buttonScroller.snapIndex >= 0
                           && this.buttonScroller.snapIndex < this.buttons.size()) {
                           if (this.lastButtonIndex != this.buttonScroller.snapIndex) {
                              this.lastButtonIndex = this.buttonScroller.snapIndex;
                              // selectedTab is the tab's button index; case 2 of handleCommand
                              // sends it.
                              this.selectedTab = this.buttonScroller.snapIndex;
                           }

                           MenuItem button;
                           // Hovering over a tab highlights it, and the highlight stays until
                           // command 2 clears all of them.
                           if ((button = (MenuItem)this.buttons.get(this.lastButtonIndex)) != null && !button.highlighted) {
                              button.highlighted = true;
                           }

                           if (MainCanvas.pointerClicked[0]) {
                              button.activate();
                           }
                        }
                     }

                     // The parent keeps updating underneath while this screen is shown.
                     if (super.parent != null) {
                        super.parent.update();
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public final void handleCommand(int command, Object source) {
      switch (command) {
         case 0:
            // Returns to the parent set by attachTo and empties the tab buttons and the shared
            // static lists, so the next entry starts from new data.
            super.parent.show();
            this.buttons.items.removeAllElements();
            unitList.items.removeAllElements();
            buttonLabels = null;
            itemList.items.removeAllElements();
            return;
         case 1:
            // The index is cast to a byte, so values above 127 wrap negative; for example, 200 is
            // sent as -56.
            PacketSender.getInstance().sendByteInt((byte)this.selectedIndex, 15);
            return;
         case 2:
            // After the tab index is sent, every tab's highlight is cleared, so none stays marked
            // after a choice.
            PacketSender.getInstance().sendByteInt((byte)this.selectedTab, 14);

            MenuItem button;
            for (int i = 0; i < this.buttons.size(); i++) {
               if ((button = (MenuItem)this.buttons.get(i)) != null) {
                  button.highlighted = false;
               }
            }
            break;
      }
   }

   @Override
   public final void drawOverlay(Painter g, int type, int x, int y, Object extra) {
   }
}

/*
 * Shows a centred panel over the main menu that holds either a gift-code form or rows of reward
 * cards, each with a claim button, depending on what the server sends. handlePacket builds the
 * state: a row of item buttons along the top, then either card rows or gift-code mode when the
 * packet lists no rows, and it names a background image to load. Each frame, update pulls images
 * from ImageCache a few at a time and handles button taps, moveFocus handles card scrolling,
 * picking and closing, and render draws everything over the parent screen. Until the background
 * image arrives, update and render show a loading animation and moveFocus ignores input. Claims
 * and codes go out through PacketSender, and a later type-1 packet refreshes a single row.
 */
package game.battle;

import app.map.Painter;
import app.map.StreamReader;

import app.ui.Fonts;
import app.ui.ChatInput;
import net.Packet;

import app.game.BaseScreen;
import app.game.BattleScreen;
import app.game.ImageCache;
import app.game.LoadingScene;
import app.game.Widget;

import app.packet.PacketSender;

import com.code.main.MainCanvas;

import game.net.handler.CacheEntry;
import game.net.handler.ScrollResult;
import game.net.handler.Choice;
import game.net.handler.CommandListener;
import game.net.handler.Sprite;


import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

/**
 * giftMode decides whether update, render and handleKey work on the gift-code form or on the card
 * rows.
 */
public final class GiftCodeScreen extends BaseScreen implements CommandListener {
   /**
    * Created by getInstance on first use; the public constructor can still make other instances.
    */
   private static GiftCodeScreen instance;

   /**
    * Set by handlePacket when the packet lists no card rows; the text field and claim button then
    * replace the rows.
    */
   private boolean giftMode;
   /**
    * Resource ids of the claim button's idle and pressed images. A new packet nulls the matching
    * Image only when its id changes, so an unchanged id keeps the loaded image.
    */
   private short imageId;
   private short secondImageId;
   private Image panelImage;
   private Image buttonImage;
   private short tableId;
   /**
    * Id of the requested background, -1 until a packet names one. A value of 0 or more with
    * backgroundImage still null means the background is loading, which gates update, moveFocus and
    * render.
    */
   private int cachedImageId;
   private int originX;
   private int originY;
   private int width;
   private int height;
   private int panelX;
   private int panelY;
   private int rowHeight;
   private int rowGap;
   /**
    * Current frames of the five loading-animation layers, taken from the LoadingScene sequences at
    * the matching frameIndex counters.
    */
   private int frame0;
   private int frame1;
   private int frame2;
   private int frame3;
   private int frame4;
   private int frameIndex0;
   private int frameIndex1;
   private int frameIndex2;
   private int frameIndex3;
   private int frameIndex4;
   private Image backgroundImage;
   /**
    * Time of the last lookup made by loadImage, shared by every image this screen loads itself.
    */
   private long lastLoadTime;
   private CardPanel[] entries;
   /**
    * Row whose card popup is open; render paints its popup last so it covers the rest of the
    * screen.
    */
   private CardPanel selectedEntry;
   /**
    * Local ItemEntry buttons along the top of the panel, rebuilt on each type-0 packet.
    */
   private List buttons;
   private ChatInput textInput;
   /**
    * True while the pointer rests on the claim button; render then shows buttonImage instead of
    * panelImage.
    */
   private boolean inputReady;
   /**
    * Claim button bounds for the gift code, used for hit testing in update and for drawing in
    * render.
    */
   private int buttonX;
   private int buttonY;
   private int buttonWidth;
   private int buttonHeight;


   /**
    * Creates the shared instance on the first call; later calls return the same object.
    */
   public static GiftCodeScreen getInstance() {
      if(instance == null) {
         instance = new GiftCodeScreen();
      }

      return instance;
   }

   /**
    * Runs the same layout setup as onEnter, so a new instance is positioned before any packet
    * arrives.
    */
   public GiftCodeScreen() {
      this.onEnter();
   }

   /**
    * Resets the layout to a 336 by 193 panel centred on the screen, with no background. On a 480
    * by 320 screen, originX is 240 - 168 = 72 and originY is 160 - 96 = 64, which puts the claim
    * button at (273, 194) and the code field at (258, 162). The button list and the text input are
    * recreated here, so anything a packet had set is dropped.
    */
   public final void onEnter() {
      this.cachedImageId = -1;
      this.backgroundImage = null;
      this.width = 336;
      this.height = 193;
      this.originX = MainCanvas.screenWidth / 2 - this.width / 2;
      this.originY = MainCanvas.screenHeight / 2 - this.height / 2;
      // the rows (185 px: the cards, then the claim button) end at the screen's right edge when it is narrower
      this.panelX = Math.min(this.originX + 120, MainCanvas.screenWidth - 185);
      this.panelY = this.originY + 55;
      this.rowHeight = 31;
      this.rowGap = 10;
      this.buttonWidth = 45;
      this.buttonHeight = 11;
      this.buttonX = this.originX + 201;
      this.buttonY = this.originY + 130;
      this.buttons = new ArrayList();
      this.textInput = new ChatInput();
      ((Widget)this.textInput).width = 73;
      ((Widget)this.textInput).height = lineHeight + 4;
      ((Widget)this.textInput).posX = this.originX + 186;
      ((Widget)this.textInput).posY = this.originY + 98;
      this.textInput.placeholder = " ";
   }

   /**
    * Handles pointer input for the card rows and does nothing while the background loads. The open
    * popup gets the first chance at the input, then each ready row's card strip does. A tap
    * outside the panel that nothing else consumed closes the screen.
    */
   public final void moveFocus() {
      if(this.cachedImageId >= 0 && this.backgroundImage == null) {
         return;
      }

      boolean handled = false;
      boolean scrolling = false;
      if(this.entries != null) {
         // The open row's popup (handArea) is updated first; a move or selection there consumes
         // the input so the rows below don't react to it.
         if(this.selectedEntry != null && this.selectedEntry.active) {
            ScrollResult result;
            if((result = this.selectedEntry.handArea.update()).moved || result.selected) {
               scrolling = true;
               handled = true;
            }

            // A drag inside the panel that the popup didn't take closes the popup.
            if(!scrolling && MainCanvas.pointerDragged[0] && MainCanvas.isPointerIn(this.originX, this.originY, this.width, this.height, 0)) {
               this.selectedEntry.reset();
            }
         }

         if(!handled) {
            CardPanel[] panels = this.entries;
            int count = panels.length;

            for(int i = 0; i < count; ++i) {
               CardPanel entry = panels[i];
               boolean picked = false;
               // A row takes input only after update has loaded all three of its images and set
               // ready.
               if(entry.ready) {
                  ScrollResult result;
                  // The first movement of the strip sets enabled to mark a drag in progress. A
                  // selection picks the card at snap. A stop without movement while enabled ends
                  // the drag and closes the row's popup.
                  if((result = entry.cardArea.update()).moved && !entry.enabled) {
                     entry.enabled = true;
                  } else if(result.selected) {
                     entry.scrollIndex = result.snap;
                     entry.enabled = false;
                     // A snap index outside cardList closes the popup instead of opening one.
                     if(entry.scrollIndex >= 0 && entry.scrollIndex < entry.cardList.size()) {
                        game.net.handler.ItemEntry villager = (game.net.handler.ItemEntry)entry.cardList.get(entry.scrollIndex);
                        // The popup is filled with the picked card's menu and anchored at the
                        // strip's first history x value and the vertical middle of the row header.
                        entry.setCards(villager.buildMenu(null, true), villager, true, false);
                        int popupX = entry.cardArea.history[0];
                        int popupY = entry.rowY + entry.headerHeight / 2;
                        // Keep the popup on screen
                        if(MainCanvas.screenWidth < popupX + entry.areaWidth) {
                           int shifted;
                           if((shifted = popupX - entry.areaWidth) < 0 && popupX + entry.areaWidth - MainCanvas.screenWidth < Math.abs(shifted)) {
                              shifted = popupX + entry.areaWidth;
                           }

                           popupX = shifted;
                        }

                        if(MainCanvas.screenHeight < popupY + entry.areaHeight) {
                           int shifted;
                           if((shifted = popupY - entry.areaHeight) < 0 && popupY + entry.areaHeight - MainCanvas.screenHeight < Math.abs(shifted)) {
                              shifted = popupY + entry.areaHeight;
                           }

                           popupY = shifted;
                        }

                        entry.originX = (short)popupX;
                        entry.originY = (short)popupY;
                        picked = true;
                     } else {
                        entry.reset();
                     }
                  } else if(!result.moved && entry.enabled) {
                     entry.scrollIndex = -1;
                     entry.enabled = false;
                     entry.reset();
                  }

                  if(!picked) {
                     entry.cardArea.update();
                     // A tap on the row's own claim button sends its cardId and level with
                     // sendPair, but only while the row's selected flag is set. The click flag is
                     // cleared so no other handler acts on the same tap.
                     if(MainCanvas.hasPointer && entry.selected && MainCanvas.isPointerIn(entry.buttonX, entry.buttonY, entry.buttonWidth, entry.buttonHeight, 0) && MainCanvas.isPointerNearStart() && MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0]) {
                        MainCanvas.pointerClicked[0] = false;
                        PacketSender.getInstance().sendPair((int)entry.cardId, (int)entry.level);
                     }
                  }
               }

               // A picked row becomes the open one, and the previously open row is reset. A row
               // that is mid-drag also marks the input handled, which keeps the tap-outside check
               // below from closing the screen.
               if(picked) {
                  if(this.selectedEntry != null && this.selectedEntry != entry) {
                     this.selectedEntry.reset();
                  }

                  this.selectedEntry = entry;
                  handled = true;
               } else if(entry.enabled) {
                  handled = true;
               }
            }
         }
      }

      // A release outside the panel bounds, not consumed by any entry or button, clears the
      // selection and returns to the parent screen.
      if(!handled && MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0] && !MainCanvas.isPointerIn(this.originX, this.originY, this.width, this.height, 0)) {
         if(this.selectedEntry != null) {
            this.selectedEntry.reset();
         }

         this.selectedEntry = null;
         this.parent.show();
      }
   }

   /**
    * Per-frame logic: loads images step by step, handles taps on the item buttons and the claim
    * button, and ticks the card strips. Nothing else runs until the background image has loaded.
    */
   public final void update() {
      // While the background is loading, step the loading animation instead
      if(this.cachedImageId >= 0 && this.backgroundImage == null) {
         this.backgroundImage = this.loadImage(this.cachedImageId);
         // Each counter wraps with its own sequence length, so the five layers can cycle with
         // different periods.
         this.frameIndex0 = (this.frameIndex0 + 1) % LoadingScene.frameSeqA.length;
         this.frameIndex1 = (this.frameIndex1 + 1) % LoadingScene.frameSeqB.length;
         this.frameIndex2 = (this.frameIndex2 + 1) % LoadingScene.frameSeqC.length;
         this.frameIndex3 = (this.frameIndex3 + 1) % LoadingScene.frameSeqD.length;
         this.frameIndex4 = (this.frameIndex4 + 1) % LoadingScene.frameSeqE.length;
         this.frame0 = LoadingScene.frameSeqA[this.frameIndex0];
         this.frame1 = LoadingScene.frameSeqB[this.frameIndex1];
         this.frame2 = LoadingScene.frameSeqC[this.frameIndex2];
         this.frame3 = LoadingScene.frameSeqD[this.frameIndex3];
         this.frame4 = LoadingScene.frameSeqE[this.frameIndex4];
         return;
      }

      // Each button loads its icon under its own 100 ms throttle kept in startTime. Once the icon
      // exists, a tap inside the button's cell runs onSelect, so a button with no icon yet can't
      // be tapped.
      for(ItemEntry entry : (List<ItemEntry>)this.buttons) {
         if(entry.icon == null) {
            int itemId = entry.imageId;
            Image icon = null;
            long now = System.currentTimeMillis();
            if(now - entry.startTime > 100L) {
               entry.startTime = now;
               CacheEntry cached;
               if((cached = ImageCache.getEntry((short)(itemId + 29000))) != null && cached.image != null) {
                  icon = cached.image;
               }
            }

            // A blocked or missed lookup stores null here, so the button tries again on a later
            // frame.
            entry.icon = icon;
         } else if(MainCanvas.isPointerIn(entry.x, entry.y, entry.cellWidth, entry.cellHeight, 0) && MainCanvas.isPointerNearStart() && MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0]) {
            MainCanvas.pointerClicked[0] = false;
            entry.onSelect.run();
         }
      }

      // Gift-code mode loads the idle image, then the pressed image, one per frame with an early
      // return, so the button only responds once both exist.
      if(this.giftMode) {
         this.textInput.update();
         if(this.panelImage == null) {
            this.panelImage = this.loadImage(this.imageId);
            return;
         }

         if(this.buttonImage == null) {
            this.buttonImage = this.loadImage(this.secondImageId);
            return;
         }

         // Hovering the button sets inputReady for the pressed look. A tap sends the typed code
         // with sendStringOnlyWithMode, or, when the field is null or empty, shows a message
         // asking for a gift code.
         if(MainCanvas.isPointerIn(this.buttonX, this.buttonY, this.buttonWidth, this.buttonHeight, 0) && MainCanvas.isPointerNearStart()) {
            this.inputReady = true;
            if(MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0]) {
               MainCanvas.pointerClicked[0] = false;
               String code;
               if((code = this.textInput.text) != null && !code.isEmpty()) {
                  PacketSender.getInstance().sendStringOnlyWithMode(code);
                  return;
               }

               MainCanvas.showOk("Hãy nhập vào giftcode của bạn.");
            }
         } else {
            this.inputReady = false;
         }
      } else if(this.entries != null) {
         // Each row loads its icon, frame and button background in that order, one image per
         // frame, and is marked ready only after all three. Only then do its card strip and, while
         // active, its popup tick.
         CardPanel[] panels = this.entries;
         int count = panels.length;

         for(int i = 0; i < count; ++i) {
            CardPanel entry = panels[i];
            if(entry.iconImage == null) {
               entry.iconImage = entry.loadImage(entry.iconImageId);
            } else if(entry.frameImage == null) {
               entry.frameImage = entry.loadImage(entry.frameImageId);
            } else if(entry.bgImage == null) {
               // The button background is looked up by columnIndex, which is why a type-1 packet
               // clears bgImage after changing that value.
               entry.bgImage = entry.loadImage(entry.columnIndex);
            } else {
               if(!entry.ready) {
                  entry.ready = true;
               }

               entry.cardArea.tick();
               if(entry.active) {
                  entry.handArea.tick();
               }
            }
         }
      }
   }

   /**
    * Keys go to the text field only in gift-code mode; otherwise the key is reported as unused.
    */
   public final boolean handleKey(int key) {
      return this.giftMode?this.textInput.handleKey(key):false;
   }

   /**
    * Draws the parent screen first so this panel lies over it. Then it draws either the loading
    * animation or the panel contents, followed by the close hint and finally the open popup.
    */
   public final void render(Painter painter) {
      if(this.parent != null) {
         this.parent.render(painter);
      }

      MainCanvas.resetGraphics(painter);
      if(this.backgroundImage == null) {
         // All five layers share one anchor below the screen centre, offset by half the logo
         // height plus 10 px, and later layers are drawn over earlier ones.
         painter.drawImage(LoadingScene.loadingFrames1[this.frame0], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
         painter.drawImage(LoadingScene.loadingFrames2[this.frame1], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
         painter.drawImage(LoadingScene.loadingFrames3[this.frame2], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
         painter.drawImage(LoadingScene.loadingFrames4[this.frame3], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
         painter.drawImage(LoadingScene.loadingFrames5[this.frame4], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + Painter.imageHeight(MainCanvas.getLogo()) / 2 + 10, 3);
         return;
      }

      painter.drawImage(this.backgroundImage, this.originX, this.originY, 0);
      for(ItemEntry entry : (List<ItemEntry>)this.buttons) {
         if(entry.icon != null) {
            painter.drawImage(entry.icon, entry.x, entry.y, 0);
         }
      }

      if(this.giftMode) {
         this.textInput.render(painter);
         // The idle image shows unless the pointer is over the button, in which case the pressed
         // image replaces it. While the needed image is still loading, nothing is drawn there.
         if(!this.inputReady && this.panelImage != null) {
            painter.drawImage(this.panelImage, this.buttonX, this.buttonY, 0);
         } else if(this.inputReady && this.buttonImage != null) {
            painter.drawImage(this.buttonImage, this.buttonX, this.buttonY, 0);
         }
      } else if(this.entries != null) {
         CardPanel[] panels = this.entries;
         int count = panels.length;

         for(int i = 0; i < count; ++i) {
            CardPanel entry = panels[i];
            boolean isSelected = entry == this.selectedEntry;
            MainCanvas.resetGraphics(painter);
            if(entry.iconImage != null) {
               painter.drawImage(entry.iconImage, entry.rowX, entry.rowY, 0);
            }

            if(entry.iconImage != null) {
               int cardCount = entry.cardList.size();
               Fonts.smallFont.drawString(painter, " ", -10, -10, 1);
               // Columns equals the card count, so all cards sit in a single row of 26 px cells; 5
               // cards span 130 px starting at rowX + 7.
               int columns = cardCount;
               int cellX = entry.rowX + 7;
               int cellY = entry.rowY + 3;
               // The strip is reconfigured on every frame from the current card count before the
               // clip is set.
               entry.cardArea.setup(columns, 26, cellX, cellY, entry.innerHeight, 26, false, columns);
               // The clip is the strip's view, widened by 1 px on each side and extended 2 px at
               // the bottom, so cells scrolled out of view are hidden.
               painter.setClipRect(entry.cardArea.touchX - 1, entry.cardArea.touchY, entry.cardArea.viewW + 2, entry.cardArea.viewH + 2);
               entry.cardArea.drawOutline(painter, entry.cardArea.touchX - 1, entry.cardArea.touchY, entry.cardArea.viewW + 2, entry.cardArea.viewH + 2);

               for(int cell = 0; cell < cardCount; ++cell) {
                  painter.setColor(-16114410);
                  painter.fillRect(cellX + cell % columns * 26, cellY + cell / columns * 26, 26, 26);
                  painter.setColor(-14458807);
                  painter.drawRect(cellX + cell % columns * 26, cellY + cell / columns * 26, 26, 26);
               }

               for(int cell = 0; cell < cardCount; ++cell) {
                  // Each card is drawn at its cell centre plus 1 px; for cell 2 in a row of at
                  // least three cards, that is cellX + 52 + 14.
                  if(cell < entry.cardList.size()) {
                     ((game.net.handler.ItemEntry)entry.cardList.get(cell)).draw(painter, cellX + cell % columns * 26 + 26 / 2 + 1, cellY + cell / columns * 26 + 26 / 2 + 1, true);
                  }
               }

               // The marker icon appears on the picked card only for the open row.
               if(isSelected && entry.scrollIndex >= 0 && entry.scrollIndex < entry.cardList.size()) {
                  painter.drawImage(BattleScreen.icons[3], cellX + entry.scrollIndex % columns * 26 + 26 / 2, cellY + entry.scrollIndex / columns * 26 + 26 / 2, 3);
               }

               Fonts.smallFont.drawString(painter, " ", -10, -10, 1);
               MainCanvas.resetGraphics(painter);
               Painter.initialize();
            }

            if(entry.frameImage != null) {
               // The frame is drawn after the strip so it overlaps it, 8 px right of and 7 px
               // above the row origin.
               painter.drawImage(entry.frameImage, entry.rowX + 8, entry.rowY - 7, 0);
            }

            if(entry.bgImage != null) {
               painter.drawImage(entry.bgImage, entry.buttonX, entry.buttonY, 0);
               // centred on the button, but kept whole on the screen where it is wider than the button
               int textX = Math.min(entry.buttonX + entry.buttonWidth / 2, MainCanvas.screenWidth - 2 - Fonts.boldFont.stringWidth(entry.caption) / 2);
               int textY = entry.buttonY + entry.buttonHeight / 2;
               Fonts.boldFont.drawString(painter, entry.caption, textX, textY - 5, 2);
            }
         }
      }

      MainCanvas.resetGraphics(painter);
      // The close hint is centred 5 px below the bottom edge of the panel.
      int hintX = this.originX + this.width / 2;
      int hintY = this.originY + this.height + 5;
      Fonts.boldFont.drawString(painter, "Bấm ra bên ngoài để đóng.", hintX, hintY, 2);
      // The popup is painted last so it lies over the rows and the hint.
      if(!this.giftMode && this.selectedEntry != null) {
         this.selectedEntry.paint(painter);
      }
   }

   public final void handleCommand(int command, Object data) {
   }

   public final void drawOverlay(Painter painter, int x, int y, int index, Object data) {
   }

   /**
    * Returns the cached image stored under id + 29000 (id 12 uses key 29012). It returns null if
    * less than 200 ms has passed since the last lookup or if the cache has no image yet. Callers
    * keep the result and call again on a later frame while it is null. Because lastLoadTime is
    * shared, lookups made through this method are at least 200 ms apart.
    */
   private Image loadImage(int id) {
      Image image = null;
      long now;
      if((now = System.currentTimeMillis()) - this.lastLoadTime > 200L) {
         this.lastLoadTime = now;
         CacheEntry cached;
         if((cached = ImageCache.getEntry((short)(id + 29000))) != null && cached.image != null) {
            image = cached.image;
         }
      }

      return image;
   }

   /**
    * Reads a server message whose first byte selects the action: 0 rebuilds and shows the whole
    * screen, 1 refreshes one row, and any other value is ignored. Fields are read in a fixed
    * order, so these reads must match the sender's layout exactly.
    */
   public final void handlePacket(Packet packet) throws IOException {
      StreamReader reader = packet.reader;
      DataInputStream input = reader.input;
      switch(input.readByte()) {
      case 0:
         this.buttons.clear();
         byte buttonCount = input.readByte();
         byte valueType = input.readByte();
         // Buttons are placed left to right, 53 px apart, starting at originX + 90; three buttons
         // land at +90, +143 and +196.
         int itemX = this.originX + 90;
         int itemY = this.originY + 20;

         for(int i = 0; i < buttonCount; ++i) {
            if(i > 0) {
               itemX += 53;
            }

            short itemId = input.readShort();
            byte value = input.readByte();
            this.buttons.add(new ItemEntry(itemId, itemX, itemY, 53, 20, new ValueUpdater(this, value, valueType)));
         }

         this.tableId = input.readShort();
         short backgroundId = input.readShort();
         byte entryCount = input.readByte();
         this.entries = new CardPanel[entryCount];
         // Rows stack down from panelY in steps of 41 px (rowHeight 31 plus rowGap 10), so the
         // third row starts at panelY + 82.
         int rowY = this.panelY;

         for(int i = 0; i < entryCount; ++i) {
            if(i > 0) {
               rowY += this.rowHeight + this.rowGap;
            }

            // Each row's constructor takes the table id, the current rowY and three values read
            // here in order: a byte, then two shorts.
            this.entries[i] = new CardPanel(this.tableId, input.readByte(), input.readShort(), input.readShort(), this.panelX, rowY);
            byte cardCount = input.readByte();

            for(int card = 0; card < cardCount; ++card) {
               // Each card is read into a game.net.handler.ItemEntry, which differs from the local
               // ItemEntry used for the top buttons, and its list of Choice records follows.
               game.net.handler.ItemEntry villager = new game.net.handler.ItemEntry();
               villager.objectId = input.readShort();
               ((Sprite)villager).objectType = input.readByte();
               villager.price = input.readShort();
               villager.relation = input.readByte();
               villager.name = input.readUTF();
               villager.marked = input.readByte();
               villager.shade = input.readByte();
               villager.spriteId = input.readShort();
               villager.housing = input.readByte();
               villager.level = input.readInt();
               byte choiceCount = input.readByte();

               for(int c = 0; c < choiceCount; ++c) {
                  Choice choice = new Choice();
                  choice.itemIndex = input.readShort();
                  choice.flags = input.readByte();
                  choice.count = input.readInt();
                  choice.extra = input.readInt();
                  villager.items.add(choice);
               }

               villager.seaLevel = input.readByte();
               this.entries[i].cardList.add(villager);
            }

            this.entries[i].selected = input.readBoolean();
            this.entries[i].columnIndex = input.readShort();
            this.entries[i].caption = input.readUTF();
         }

         // No rows means gift-code mode, and only then does the packet carry the two claim button
         // image ids.
         if(this.entries.length <= 0) {
            this.giftMode = true;
            short firstImageId = input.readShort();
            short nextImageId = input.readShort();
            if(firstImageId != this.imageId) {
               this.panelImage = null;
            }

            if(nextImageId != this.secondImageId) {
               this.buttonImage = null;
            }

            this.imageId = firstImageId;
            this.secondImageId = nextImageId;
         } else {
            this.giftMode = false;
         }

         // A changed background id nulls the image, which puts update, moveFocus and render back
         // into the loading state until loadImage finds it.
         if(backgroundId != this.cachedImageId) {
            this.backgroundImage = null;
            this.cachedImageId = backgroundId;
         }

         // The code field is emptied on every rebuild.
         this.textInput.setText("");
         // shows the screen over the main menu
         this.attachTo(MainCanvas.mainMenu);
         return;
      case 1:
         // Type 1 updates the first row whose level matches and nulls its bgImage, so update
         // reloads it for the new columnIndex. With no match, or before any rows exist, the data
         // is read and dropped.
         short level = input.readShort();
         short columnIndex = input.readShort();
         String caption = input.readUTF();
         boolean selected = input.readBoolean();
         if(this.entries != null) {
            CardPanel[] panels = this.entries;
            int count = panels.length;

            for(int i = 0; i < count; ++i) {
               CardPanel entry;
               if((entry = panels[i]).level == level) {
                  entry.selected = selected;
                  entry.columnIndex = columnIndex;
                  entry.caption = caption;
                  entry.bgImage = null;
                  return;
               }
            }
         }
         break;
      default:
         break;
      }
   }
}

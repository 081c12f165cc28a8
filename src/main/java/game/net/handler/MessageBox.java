/*
 * A modal box for text entry with two modes, chosen by listMode. In prompt mode, open sets a
 * message, one ChatInput and an OK command; render draws them near the bottom of the screen, and
 * tick closes the dialog on a click outside. In list mode the box shows a caption over several
 * labelled inputs, optionally inside a scroll area. Keys, taps or the scroller move focus between
 * the inputs, and action 1 sends every input's text in one packet under saveVersion and saveId,
 * then closes.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.game.FontRenderer;
import app.game.WidgetBase;
import app.map.GameUtils;
import app.map.Painter;
import app.packet.PacketSender;
import com.code.main.MainCanvas;
import app.ui.ChatInput;
import app.ui.Fonts;
import net.Packet;

public final class MessageBox extends WidgetBase {
   /**
    * The command that open places as the right soft key, with its label set to OK.
    */
   private MenuItem button;
   /**
    * Prompt text. layout may shorten it and then sizes the box from it.
    */
   private String text;
   /**
    * List-mode inputs. itemLabels holds each input's caption at the same index, and currentIndex
    * points at the focused input.
    */
   ChatInput[] items;
   int boxWidth;
   private ScrollState scroller;
   /**
    * Byte index into items, wrapped at both ends by the key handling in tick.
    */
   byte currentIndex;
   public String caption;
   public String subtitle;
   /**
    * Written into the submit packet after saveVersion.
    */
   short saveId;
   short saveVersion;
   public ChatInput content;
   String[] itemLabels;
   public MenuItem leftButton;
   public MenuItem rightButton;
   public boolean listMode;
   /**
    * When false, layout widens a prompt that fits to screenWidth - 30. open always sets it to
    * true.
    */
   public boolean wrapped = false;
   int captionWidth;
   /**
    * Top-left corner of the list-mode box. render and tick use it with boxWidth and boxHeight for
    * both the box and the scroll area.
    */
   int boxX;
   int boxY;
   /**
    * In list mode, switches render to the scroller outline and tick to scroller-based picking,
    * instead of rendering every input directly.
    */
   public boolean scrolling;
   int padding;
   /**
    * Per-row height given to the scroller. tick centers the view on currentIndex times this value.
    */
   int rowHeight;
   int boxHeight;
   int selectedIndex;

   /**
    * Builds a focused input 25 px tall, placed 76 px above the bottom of the screen, the same row
    * that layout uses.
    */
   public MessageBox() {
      this.scroller = new ScrollState();
      this.content = new ChatInput();
      this.content.height = 25;
      this.content.posY = MainCanvas.screenHeight - 76;
      this.content.setFocused(true);
   }

   public final void layout() {
      // The box is the text width plus 100, and at least 110 once content exists. Text 40 px wide
      // gives 140, so content is 100 wide and starts 50 px left of center. Text 5 px wide gives
      // 105, raised to 110, so content is 70 wide.
      this.boxWidth = FontRenderer.instance.stringWidth(this.text) + 100;
      if (this.boxWidth > MainCanvas.screenWidth) {
         String prefix = "";

         // Grows a prefix one character at a time until it reaches screenWidth - 50, then cuts the
         // text there, adds an ellipsis and uses a smaller margin of 30. The loop stops one
         // character short of the end, so if no prefix reaches the limit, the text and width stay
         // as computed.
         for (int i = 0; i < this.text.length() - 1; i++) {
            prefix = prefix + this.text.substring(i, i + 1);
            if (FontRenderer.instance.stringWidth(prefix) >= MainCanvas.screenWidth - 50) {
               this.text = prefix + "...";
               this.boxWidth = FontRenderer.instance.stringWidth(this.text) + 30;
               break;
            }
         }
      } else if (!this.wrapped) {
         this.boxWidth = MainCanvas.screenWidth - 30;
      }

      if (this.content != null) {
         this.content.posY = MainCanvas.screenHeight - 76;
         this.content.setFocused(true);
         if (this.boxWidth < 110) {
            this.boxWidth = 110;
         }

         // The content field keeps 20 px of space on each side inside the box.
         this.content.width = this.boxWidth - 40;
         this.content.posX = MainCanvas.screenCenterX - this.content.width / 2;
      }

      // place the soft-key commands for pointer devices
      InfoOverlay overlay = this;
      if (MainCanvas.hasPointer) {
         if (overlay.leftLabel != null) {
            overlay.leftLabel.x = InfoOverlay.leftX;
            overlay.leftLabel.y = InfoOverlay.leftY;
         }

         if (overlay.bottomLabel != null) {
            overlay.bottomLabel.x = InfoOverlay.bottomX;
            overlay.bottomLabel.y = InfoOverlay.bottomY;
         }

         if (overlay.rightLabel != null) {
            // hasPointer is already true here, so the right label moves 38 px right whenever a
            // left label exists.
            overlay.rightLabel.x = InfoOverlay.centerX + (overlay.leftLabel != null && MainCanvas.hasPointer ? 38 : 0);
            overlay.rightLabel.y = InfoOverlay.centerY;
         }
      }
   }

   /**
    * Resets the input and shows s1 as the prompt text. Without a pointer it adds
    * an item with action 0, which handleCommand turns into clearDialog. Layout runs last so the
    * width reflects the new text.
    */
   public final void open(String s1, MenuItem button, int kind, boolean wrapped) {
      this.wrapped = true;
      // Clearing leftLabel first means a pointer device keeps no left command from an earlier
      // open.
      leftLabel = null;
      this.content = new ChatInput(0, 0, 100, 25); // a fresh field: a server form (-31) drops it
      this.content.kind = 1;
      this.text = s1;
      this.button = button;
      // The caller's button is relabelled in place, whatever label it had before.
      button.label = "OK";
      if (!MainCanvas.hasPointer) {
         leftLabel = new MenuItem("Đóng", this, 0);
      }

      rightLabel = this.button;
      // The new input's own command becomes the bottom soft key.
      bottomLabel = this.content.menuItem;
      this.listMode = false;
      this.layout();
   }

   public final void render(Painter graphics) {
      if (!this.listMode) {
         MainCanvas.resetGraphics(graphics);
         // This box sits at screenHeight - 110 and is 69 px tall. tick tests a click against
         // the same top and height.
         ChunkManager.drawFramedBox(
            graphics,
            MainCanvas.screenCenterX - this.boxWidth / 2,
            MainCanvas.screenHeight - 110,
            this.boxWidth,
            69,
            60,
            60,
            BattleScreen.backgroundImages[2],
            true
         );
         // The prompt text sits 10 px inside the top of the box, centered on the screen.
         FontRenderer.instance.drawText(graphics, this.text, MainCanvas.screenCenterX, MainCanvas.screenHeight - 100, 2, false);
         this.content.render(graphics);
         super.render(graphics);
      } else {
         boolean menu = GameUtils.paused;
         ChunkManager.drawFramedBox(
            graphics, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 60, 60, BattleScreen.backgroundImages[0], false
         );
         // The caption is centered on the box, 15 px below its top.
         int titleX = this.boxX + this.boxWidth / 2;
         int titleY = this.boxY + 15;
         int savedCenterX = this.captionWidth;
         ChunkManager.drawLabelBox(graphics, titleX, titleY, Fonts.titleFont, this.caption);
         if (!this.scrolling) {
            for (int i = 0; i < this.items.length; i++) {
               this.items[i].render(graphics);
            }
         } else {
            MainCanvas.resetGraphics(graphics);
            // The scroll area starts 30 px below the box top and loses 60 px of height, leaving
            // room for the title and the buttons. tick uses the same rectangle.
            this.scroller
               .setup(this.items.length, this.rowHeight, this.boxX, this.boxY + 30, this.boxWidth, this.boxHeight - 60, true, 1);
            this.scroller.drawOutline(graphics, this.boxX, this.boxY + 30, this.boxWidth, this.boxHeight - 60);
            MainCanvas.resetGraphics(graphics);
         }

         // With a pointer, the list box paints its own two buttons; without one, the inherited
         // soft keys are drawn.
         if (MainCanvas.hasPointer) {
            this.leftButton.paint(graphics);
            this.rightButton.paint(graphics);
         } else {
            super.render(graphics);
         }

         for (int i = 0; i < this.items.length; i++) {
            // Each label is centered over its input, 12 px above it, and is drawn before that
            // input's clip rectangle is set.
            BattleScreen.drawLabelWithFlag(
               graphics,
               this.itemLabels[i],
               this.items[i].posX + this.items[i].width / 2,
               this.items[i].posY - 12,
               2,
               Fonts.titleFont,
               true
            );
            ChatInput input = this.items[i];
            ChatInput textInput1 = input;
            boolean focused = input.focused;
            // Inputs of kind 2 show altText and draw their text 2 px lower. Other kinds show
            // their text.
            if (textInput1.kind == 2) {
               textInput1.displayText = textInput1.altText;
            } else {
               textInput1.displayText = textInput1.text;
            }

            // A focused input is filled only when highlighted, and an unfocused one is always
            // filled.
            if (focused) {
               if (textInput1.highlighted) {
                  graphics.setColor(12742927);
                  graphics.fillRect(textInput1.posX + 1, textInput1.posY + 1, textInput1.width - 1, textInput1.height - 1);
                  graphics.setColor(-8826880);
               }
            } else {
               graphics.setColor(3812871);
               graphics.fillRect(textInput1.posX + 1, textInput1.posY + 1, textInput1.width - 1, textInput1.height - 1);
               graphics.setColor(-10797305);
            }

            int textShift = 0;
            if (textInput1.kind == 2) {
               textShift = 2;
            }

            // The clip keeps text 2 px inside the left edge and trims the bottom, so long text is
            // cut off at the field.
            graphics.setClipRect(textInput1.posX + 2, textInput1.posY + 1, textInput1.width - 4, textInput1.height - 4);
            graphics.setColor(0);
            // An empty field shows its placeholder, in bold while focused and in the small font
            // otherwise.
            if (textInput1.displayText.equals("")) {
               Fonts font = Fonts.smallFont;
               if (focused) {
                  font = Fonts.boldFont;
               }

               font.drawString(
                  graphics,
                  textInput1.placeholder,
                  4 + textInput1.textOffset + textInput1.posX + 2,
                  textInput1.posY + textInput1.height / 2 - 6 + 1 - 1,
                  0
               );
            } else {
               Fonts.titleFont
                  .drawString(
                     graphics,
                     textInput1.displayText,
                     4 + textInput1.textOffset + textInput1.posX + 2,
                     textInput1.posY + textInput1.height / 2 - 6 + textShift + 1 - 1 - 1,
                     0
                  );
            }

            ChatInput textInput2 = textInput1;
            if (textInput1.focused) {
               // The caret is skipped on fields 50 px wide or less.
               // Outside blinkTimer it shows only when tickCount / 5 % 6 == 0, that is ticks 0 to
               // 4 of every 30.
               if (textInput1.width > 50 && (textInput1.blinkTimer > 0 || textInput1.tickCount / 5 % 6 == 0)) {
                  graphics.setColor(-1);
                  // The caret's x is the width of the text before cursorPos, measured with
                  // fonts[0], added 7 px past posX plus textOffset.
                  int cursorOffset = FontRenderer.fonts[0].stringWidth(textInput1.displayText.substring(0, textInput1.cursorPos));
                  graphics.fillRect(
                     textInput1.textOffset + textInput1.posX + 7 + cursorOffset - 1,
                     textInput1.posY + textInput1.height / 2 - 5 + 1 - 1 - 1,
                     1,
                     ChatInput.CARET_HEIGHT
                  );
               }

               if (textInput1.displayText.endsWith("") && textInput1.displayText.length() > 0 && textInput1.width > 50) {
                  boolean touch = MainCanvas.hasPointer;
               }
            }

            MainCanvas.resetGraphics(graphics);
            graphics.setColor(-10797305);
            // The border is drawn after resetGraphics, 1 px inside the input.
            graphics.drawRect(textInput1.posX + 1, textInput1.posY + 1, textInput1.width - 3, textInput1.height - 4);
         }
      }
   }

   public final void handleKey(int keyCode) {
      if (!this.listMode) {
         boolean handled;
         // A key that the input uses also clears keyDown[5].
         if (handled = this.content.handleKey(keyCode)) {
            MainCanvas.keyDown[5] = false;
         }
      } else {
         boolean handled;
         if (handled = this.items[this.currentIndex].handleKey(keyCode)) {
            MainCanvas.keyDown[5] = false;
         }
      }
   }

   public final void tick() {
      if (!this.listMode) {
         this.content.update();
      } else {
         if (MainCanvas.hasPointer) {
            // A hit on either button clears pointerDragged[0] and calls that button's activate.
            if (updateLabel(this.rightButton)) {
               MainCanvas.pointerDragged[0] = false;
               if (this.rightButton != null) {
                  this.rightButton.activate();
               }
            }

            if (updateLabel(this.leftButton)) {
               MainCanvas.pointerDragged[0] = false;
               if (this.leftButton != null) {
                  this.leftButton.activate();
               }
            }
         }

         this.scroller.update();
         // While scrolling, the scroller's snapped row becomes the current index. A click inside
         // the scroll rectangle also clicks and focuses that input, and the click is consumed.
         if (this.scroller.snapIndex != -1 && this.scrolling) {
            this.currentIndex = (byte)this.scroller.snapIndex;
            if (MainCanvas.pointerClicked[0]
               && MainCanvas.isPointerIn(this.boxX, this.boxY + 30, this.boxWidth, this.boxHeight - 60, 0)) {
               ChatInput textInput = this.items[this.scroller.snapIndex];
               ChatInput textInput2 = textInput;
               textInput2.onClick();
               this.items[this.scroller.snapIndex].setFocused(true);
               MainCanvas.pointerClicked[0] = false;
            }
         }

         // Key 2 moves up and key 8 moves down, both wrapping: with 3 items, up from 0 gives 2 and
         // down from 2 gives 0. The view centers on the new row, and the bottom soft key becomes
         // that input's command.
         if (MainCanvas.consumeKey(2)) {
            this.currentIndex--;
            if (this.currentIndex < 0) {
               this.currentIndex = (byte)(this.items.length - 1);
            }

            this.scroller.centerOn(this.currentIndex * this.rowHeight);
            bottomLabel = this.items[this.currentIndex].menuItem;
         }

         if (MainCanvas.consumeKey(8)) {
            this.currentIndex++;
            if (this.currentIndex > this.items.length - 1) {
               this.currentIndex = 0;
            }

            this.scroller.centerOn(this.currentIndex * this.rowHeight);
            bottomLabel = this.items[this.currentIndex].menuItem;
         }

         // Here currentIndex decides focus: any other input that is focused loses focus after its
         // update.
         if (this.scrolling || !MainCanvas.hasPointer) {
            for (int i = 0; i < this.items.length; i++) {
               this.items[i].update();
               if (i != this.currentIndex && this.items[i].focused) {
                  this.items[i].setFocused(false);
               }
            }
         }

         // With a pointer and no scrolling, focus picks the index instead: the input that a tap
         // focuses takes it from the one that had it.
         if (!this.scrolling && MainCanvas.hasPointer) {
            for (int i = 0; i < this.items.length; i++) {
               boolean wasFocused = this.items[i].focused;
               this.items[i].update();
               if (this.items[i].focused && !wasFocused && i != this.currentIndex) {
                  this.items[this.currentIndex].setFocused(false);
                  this.currentIndex = (byte)i;
               }
            }
         }

         // In list mode, the inherited soft-key handling runs only on devices without a pointer.
         this.scroller.tick();
         if (!MainCanvas.hasPointer) {
            super.tick();
         }
      }

      if (!this.listMode) {
         super.tick();
         // A click outside the prompt closes the dialog and is consumed. The tested rectangle
         // starts at the box's left edge and has the same width as the drawn box.
         if (MainCanvas.hasPointer
            && MainCanvas.pointerClicked[0]
            && !MainCanvas.isPointerIn(MainCanvas.screenCenterX - this.boxWidth / 2, MainCanvas.screenHeight - 110, this.boxWidth, 69, 0)) {
            MainCanvas.clearDialog();
            MainCanvas.pointerClicked[0] = false;
         }
      }
   }

   /**
    * Focus is moved in tick, so this override does nothing.
    */
   public final void moveFocus() {
   }

   public final void handleCommand(int action, Object value) {
      // Action 0 only closes the dialog, and action 1 submits and then closes. Other values do
      // nothing.
      switch (action) {
         case 0:
            MainCanvas.clearDialog();
            break;
         case 1:
            // Every item contributes one string, and an empty text is sent as "".
            String[] strings = new String[this.items.length];

            for (int i = 0; i < strings.length; i++) {
               strings[i] = "";
               ChatInput item;
               if ((item = this.items[i]).text.length() > 0) {
                  strings[i] = (item = this.items[i]).text;
               }
            }

            PacketSender sender = PacketSender.getInstance();
            short version = this.saveVersion;
            short id = this.saveId;
            String[] values = strings;
            // The body of packet -31 is saveVersion as a short, saveId as a short, a byte count,
            // and then each string written with writeUTF.
            Packet packet = PacketSender.createPacket((byte)-31);

            try {
               packet.out.writeShort(version);
               packet.out.writeShort(id);
               // The count is cast to a byte, so above 127 items it wraps. The loop then writes
               // only as many strings as the cast count, and none when the count is negative.
               byte len = (byte)values.length;
               packet.out.writeByte(len);

               for (int i = 0; i < len; i++) {
                  packet.out.writeUTF(values[i]);
               }

               sender.connection.send(packet);
               packet.release();
            } catch (Exception e) {
            }

            // Reached whether or not the send worked, because the exceptions above are dropped.
            MainCanvas.clearDialog();
      }
   }

   public final void drawOverlay(Painter graphics, int type, int x, int y, Object extra) {
   }
}

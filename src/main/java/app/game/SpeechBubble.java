/*
 * Shows a dialog box near the bottom of the screen in one of three forms: a plain speech bubble
 * whose frame widens over several ticks before its wrapped lines appear, a box opened at full
 * width whose text is revealed by a WrappedText typewriter, and a choice grid of item icons with
 * particle emitters. showSpeech or showChoice sets the size, lines and label positions. tick then
 * grows the frame, advances the typewriter, or spawns and updates emitters. render draws whichever
 * form the choiceMode and hasTypewriter flags select. handleCommand with id 0 leaves choice mode,
 * empties the choices and clears the active dialog.
 */
package app.game;

import app.chat.ChunkManager;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.ui.Fonts;
import com.code.main.MainCanvas;
import game.effects.ParticleEmitter;
import game.net.handler.Actor;
import game.net.handler.CacheEntry;
import game.net.handler.MenuItem;
import game.net.handler.PaperPanel;
import game.net.handler.Sprite;
import game.net.handler.ItemEntry;
import game.net.handler.WrappedText;

public final class SpeechBubble extends WidgetBase
{
   /**
    * Reveals the showChoice text; each showChoice call creates a new one, and tick advances it two
    * characters per tick.
    */
   public WrappedText typewriter;
   public MenuItem    overlay;
   
   public String   caption;
   private String  title;
   /**
    * Wrapped lines of the current text; their count decides height2 and the vertical centring in
    * render.
    */
   public String[] lines;
   
   public boolean choiceMode;
   /**
    * Grid box geometry for choice mode; render draws the header strip in the 28 px above boxY.
    */
   public int     boxX;
   public int     boxY;
   public int     boxSize;
   /**
    * Set by tick once textWidth reaches boxWidth; the plain bubble draws its lines only after
    * that.
    */
   public boolean fullyOpen;
   public boolean active3;
   
   /**
    * Frame height: 80 px, or line count times font height plus 20 when there are five or more
    * lines.
    */
   public int height2;
   
   private int padding;
   /**
    * textWidth is the frame width actually drawn, and boxWidth is the target it grows toward.
    */
   public int  textWidth;
   public int  boxWidth; 

   public boolean closed;
   /**
    * Image cache id of the icon drawn beside the typewriter box; -1 means none.
    */
   public int     iconId2;
   /**
    * Index of the next choice to get a particle emitter; tick raises it by one per emission until
    * it reaches choices.size().
    */
   public int     nextItem;
   public int     choiceBoxHeight;
   /**
    * X position of each choice slot, indexed like choices; render and tick read it for every
    * choice index.
    */
   public int[]   itemXs;
   /**
    * Added to textWidth each tick while the frame grows; neither show method resets it, so it
    * carries over between bubbles.
    */
   private int    growSpeed;
   private int    emitDelay;

   public boolean hasTypewriter;

   /**
    * ItemEntry objects shown in the choice grid; the first four go in the top row and the rest
    * below.
    */
   public ObjectList choices;
   
   /**
    * Particle emitters spawned by tick, one per choice, and dropped once finished.
    */
   private ObjectList effects;

   public SpeechBubble()
   {
      choices      = new ObjectList();
      growSpeed    = 1;
      padding      = 35;
      iconId2      = -1;
      choiceMode   = false;
      effects      = new ObjectList();
      
      // Narrow screens (176 px or less) get 10 px padding, wide ones (over 320 px) get 80, and
      // others keep 35.
      if (MainCanvas.screenWidth <= 176) padding = 10;
            
      if (MainCanvas.screenWidth > 320) padding = 80;
   }
   
   public void drawOverlay(Painter g, int x, int y, int size, Object data){}

   public void register() 
   {
      // Makes this the dialog MainCanvas holds as active; handleCommand clears it again.
      MainCanvas.activeDialog = this;
   }

   public void showSpeech(String text, MenuItem leftLabel, MenuItem rightLabel, MenuItem bottomLabel)
   {
      active3    = false;
      choiceMode = false;
      this.leftLabel  = leftLabel;
      this.rightLabel = rightLabel;
      this.bottomLabel = bottomLabel;
      fullyOpen  = false;
      
      // Width is the text width plus 20, capped at screenWidth-30 when it exceeds screenWidth-20,
      // then raised to screenCenterX+20 if below half the screen. On a 240 px screen, a 300 px
      // text gives 320, capped to 210; a 50 px text gives 70, raised to 140.
      boxWidth = FontRenderer.font.stringWidth(text) + 20;

      if (boxWidth > MainCanvas.screenWidth - 20) 
         boxWidth = MainCanvas.screenWidth - 30;
      
      if (boxWidth < MainCanvas.screenCenterX) 
         boxWidth = MainCanvas.screenCenterX + 20;

      // Starts narrow so tick can widen it toward boxWidth; fullyOpen is set only when it gets
      // there.
      textWidth = 10;

      // Wrapping at boxWidth-40 leaves 20 px on each side of the frame.
      lines = FontRenderer.font.wrap(text, boxWidth - 40);
      height2 = 80;

      if (lines.length >= 5) 
         height2 = lines.length * FontRenderer.font.getHeight() + 20; 

      // On pointer screens the labels sit 40 px above the bottom: the left one ends just left of
      // centre, the bottom one starts just right of it, and the right one starts 37 px left of
      // centre.
      if (MainCanvas.hasPointer)
      {
         if (leftLabel != null)
         {
            this.leftLabel.x = (MainCanvas.screenWidth  / 2) - 78 - 5;
            this.leftLabel.y = (MainCanvas.screenHeight - 40);
         }
         
         if (bottomLabel != null)
         {
            this.bottomLabel.x = (MainCanvas.screenWidth  / 2) + 5;
            this.bottomLabel.y = (MainCanvas.screenHeight - 40);
         }

         if (rightLabel != null)
         {
            this.rightLabel.x = MainCanvas.screenWidth / 2 - 37;
            this.rightLabel.y = MainCanvas.screenHeight - 40;
         }
      }

      // Clearing hasTypewriter makes render and tick take the plain bubble path.
      iconId2        = -1;
      hasTypewriter  = false;
      closed         = false;
   }
   
   public void showChoice(String title, String str, MenuItem leftLabel, MenuItem bottomLabel, 
      boolean reserved, int iconId2)
   {
      active3    = false;
      choiceMode = false;
   
      this.leftLabel  = leftLabel;
      this.bottomLabel = bottomLabel;
      this.title     = title;
      
      // Turns on the typewriter path in render and tick.
      hasTypewriter  = true;
      this.iconId2      = iconId2;
      
      // With no right label, key 5 falls to the left label in tick.
      this.rightLabel = null;
      fullyOpen  = false;

      boxWidth = (FontRenderer.font.stringWidth(str) + 20);

      if (boxWidth > MainCanvas.screenWidth - 20) 
         boxWidth = (MainCanvas.screenWidth - 30);
      
      if (boxWidth < MainCanvas.screenCenterX) 
         boxWidth = (MainCanvas.screenCenterX + 20);
      
      lines     = FontRenderer.font.wrap(str, boxWidth - 40);
      textWidth = 10;

      height2 = 80;

      if (lines.length >= 5) 
         height2 = lines.length * FontRenderer.font.getHeight() + 20;
      
      if (MainCanvas.hasPointer)
      {
         if (leftLabel != null)
         {
            this.leftLabel.x = (MainCanvas.screenWidth / 2) - 78 - 5;
            this.leftLabel.y = (MainCanvas.screenHeight - 40);
         }
         
         // bottomLabel is positioned without a null check, so showChoice on a pointer screen needs
         // a non-null bottomLabel.
         this.bottomLabel.x = (MainCanvas.screenWidth  / 2) + 5;
         this.bottomLabel.y = (MainCanvas.screenHeight - 40);
      }

      closed = false;
      // The box opens at full width at once, so the growth step in tick never runs for it.
      textWidth = boxWidth;

      // textWidth already equals boxWidth here, so the typewriter starts 10 px inside the left
      // edge of the centred frame and wraps at boxWidth-40. Its y is screenHeight - height2 - 6
      // per wrapped line - 13, shifted by dialogOffsetY.
      typewriter = new WrappedText();
      typewriter.init(str, 0, 
                      (MainCanvas.screenCenterX - (textWidth / 2) + 10),
                      (MainCanvas.screenHeight - height2 - (6 * lines.length) - 10 
                           + MainCanvas.dialogOffsetY - 3),
                      boxWidth - 40, Fonts.body);
   }


   public void render(Painter g)
   {
      boolean wasActive = active3;
      
      MainCanvas.resetGraphics(g);

      // Choice mode draws only the grid and returns early, skipping the plain path and the
      // trailing super.render. Here super.render runs only without a pointer, while pointer
      // screens paint the overlay instead.
      if (choiceMode)
      {
         ChunkManager.drawFramedBox(g, boxX, boxY, boxSize, choiceBoxHeight, 
                                    60, 60, BattleScreen.backgroundImages[0], false);
         
         g.setColor(-9751532); 
               
         // Header strip: a 28 px band above boxY is filled, then outlined three times, each ring
         // one pixel further in with its own border colour.
         g.fillRect(boxX, boxY - 28, boxSize, 28);
         
         for (int i = 0; i < 3; i++)
         {
            g.setColor(ChunkManager.borderColors[i]);
                 
            g.drawRect(boxX + i, boxY - 28 + i, boxSize - (i << 1) , 28 - (i << 1));
         }

         // Four 8x8 pieces from the same image, drawn with differing transform arguments, cap the
         // header's corners.
         g.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 7, boxX + boxSize + 1, boxY + 1, 
                      Painter.FLAG_32 | Painter.FLAG_8); 

         g.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 1, boxX, boxY + 1, 
                      Painter.FLAG_32 | Painter.FLAG_4);  
         
         g.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 0, boxX, boxY - 28, 
                      Painter.FLAG_16 | Painter.FLAG_4);

         g.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 2, boxX + boxSize + 1, boxY - 28,  
                      Painter.FLAG_16 | Painter.FLAG_8);

         // Seven 12 px tiles form the banner middle, starting 42 px left of the box centre, with
         // end pieces at 44 px on either side; the caption is centred on the banner.
         for (int i = 0; i < 7; i++)  
            g.drawRegion(BattleScreen.bdImages[5], 0, 25, 12, 25, 0, 
                         boxX + (boxSize / 2) - 42 + i * 12, boxY - 14,
                         Painter.FLAG_2 | Painter.FLAG_4);

         g.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 0, 
                      boxX + (boxSize / 2) - 44, boxY - 14, Painter.FLAG_2 | Painter.FLAG_4);

         boolean debug = GameUtils.debugMode;

         g.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 2, boxX + (boxSize / 2) 
               + 44, boxY - 14 + 1 - 1, Painter.FLAG_2 | Painter.FLAG_8); 
      
         FontRenderer.renderer.drawText(g, caption, boxX + (boxSize / 2), 
                                              boxY - 19, 2, false);
         
         int offset = 0;

         // More than four choices need a second row 26 px lower, so the first row moves up 12 px
         // to keep both rows near the box centre.
         if (choices.size() > 4) offset = 1;

         int y = (boxY + choiceBoxHeight / 2) - 12;
         
         if (offset == 1) y = (boxY + choiceBoxHeight / 2) - 12 - 12;
         
         // Slots 0-3 form the top row and later slots draw lower; a null entry still gets its slot
         // frame.
         for (int i = 0; i < choices.size(); i++)
         {
            ItemEntry item = (ItemEntry) choices.get(i);
            
            if (item != null)
            {
               if (i < 4)              item.drawIcon(g, itemXs[i], y);
               else item.drawIcon(g, itemXs[i], y + 26);
            }
            
            if (i < 4) g.drawImage(BattleScreen.icons[3],   itemXs[i], y,
                                            0);
            else 
               g.drawImage(BattleScreen.icons[3], itemXs[i], 
                                y + (offset * 26) + 3, 0);
         }
         
         if (!MainCanvas.hasPointer) super.render(g);

         if ((overlay != null) && MainCanvas.hasPointer)  overlay.paint(g);
         
         for (int i = 0; i < effects.size(); i++)
         {
            Sprite effect = (Actor) effects.get(i);

            if (effect != null) effect.render(g);
         }
         
         return;
      }         
      else
      {
         // Typewriter path: the frame opened at full width, so no fullyOpen check is needed before
         // drawing text.
         if (hasTypewriter)
         {
            {
               if (MainCanvas.hasPointer)
               {
                  // Labels go 33 px above the bottom here, against 35 px in tick.
                  if (leftLabel != null) 
                     leftLabel.y = MainCanvas.screenHeight - 33;

                  if (bottomLabel != null) 
                     bottomLabel.y = MainCanvas.screenHeight - 33;
                     
                  if (rightLabel != null) 
                     rightLabel.y = MainCanvas.screenHeight - 33;
               }
               
               // The icon is only drawn when an icon id is set; -1 means no icon.
               CacheEntry icon = (iconId2 != -1) ? ImageCache.getEntry((short) iconId2) : null;
               
               if (icon != null)
               {
                  if (icon.image != null)
                  {
                     // The icon sits at the frame's right edge, 6 px below the frame top computed
                     // below.
                     g.drawImage(icon.image, MainCanvas.screenCenterX + (textWidth / 2), 
                           MainCanvas.screenHeight - height2 - ((hasTypewriter) ? 24 : 34),
                           Painter.FLAG_32 | Painter.FLAG_8);
                  }
               }
               
               // Resets the clip to the whole screen so that no earlier clip cuts the frame.
               g.setClipRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
               
               // With hasTypewriter set, the frame top is height2 + 30 px above the bottom; the
               // plain path below uses 38.
               int y = MainCanvas.screenHeight - height2 - 
                     ((hasTypewriter) ? 30 : 38);
               
               PaperPanel.drawFrame(g, MainCanvas.screenCenterX - (textWidth / 2), y,
                                  textWidth, height2);
               
               if (typewriter != null) typewriter.render(g);
            }
         }
         else
         {
            g.setClipRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            
            int y = MainCanvas.screenHeight - height2 - 
                  ((hasTypewriter) ? 30 : 38);
            
            PaperPanel.drawFrame(g, MainCanvas.screenCenterX - (textWidth / 2), y,
                               textWidth, height2);
            
            // Lines are centred vertically: with height2 80, three lines and a 16 px font, the
            // first line starts at y + 40 - 24 = y + 16.
            int origH    = FontRenderer.font.getHeight();
            int height    = lines.length;
            int halfH    = height2 / 2;
            int textOrigY = y + halfH - ((height * origH) / 2);
            boolean flag = closed;
            
            // Text waits until tick has widened the frame to boxWidth, so the lines are never
            // drawn over a narrower box.
            if (fullyOpen)
            {   	                      
               for (int i = 0; i < lines.length; i++)
               {
                  FontRenderer.dialogFont.drawText(g, lines[i], MainCanvas.screenCenterX, 
                                             textOrigY, 2, false);
         
                  textOrigY += origH;
               }
            }
         }
      }
      
      MainCanvas.resetGraphics(g);
              
      super.render(g);
   }

   public void tick()
   {
      boolean wasActive = active3;

      // Key 5 activates the right label whenever one is set, in every mode.
      if ((rightLabel != null) && MainCanvas.consumeKey(5))
         rightLabel.activate();

      if (choiceMode)
      {
         // In choice mode, key 5 activates the overlay without a null check, so overlay must be
         // set while choice mode can receive that key.
         if (MainCanvas.consumeKey(5))  overlay.activate();
         
         if (nextItem < choices.size())
         {
            // emitDelay starts at 0, so the first emitter appears at once and each later one two
            // ticks after the last.
            if (emitDelay >= 0) emitDelay--;
            
            if (emitDelay <= 0)
            {
               ParticleEmitter effect = new ParticleEmitter(0, 
                     itemXs[nextItem] + 5, boxY + (choiceBoxHeight / 2) - 17 + 5);
               
               effects.add(effect);
               
               nextItem++;
               
               emitDelay = 2;
            }
         }
         
         // A pointer hit on the overlay clears the first drag flag, then activates it.
         if ((overlay != null) && MainCanvas.hasPointer)
         {
            if (updateLabel(overlay))
            {
               MainCanvas.pointerDragged[0] = false;
               
               overlay.activate();
            }
         }
         
         // Each emitter is updated and removed once it reports finished.
         for (int i = 0; i < effects.size(); i++)
         {
            Sprite effect = (Actor) effects.get(i);

            if (effect != null)
            {
               effect.update();
               
               if (((Actor) effect).finished) effects.remove(effect);
            }
         }
            
         // As in render, the base widget only gets ticks in choice mode when there is no pointer.
         if (!MainCanvas.hasPointer) super.tick();
         
         return;
      }

      if ((leftLabel != null) && MainCanvas.consumeKey(5))
         leftLabel.activate();

      //Growing outer dialog box
      if (textWidth < boxWidth) 
      {
         // growSpeed starts at 1 and gains 25 per tick, up to 100. From 10 px the width runs 11,
         // 37, 88, 164, so a 140 px box snaps to 140 on the fourth tick. On arrival growSpeed
         // drops to 20 and then gets the same +25, ending at 45.
         textWidth += growSpeed;
         
         if (textWidth >= boxWidth)
         {
            textWidth = boxWidth;
            fullyOpen = true;
            growSpeed = 20;
         }
         
         if (growSpeed <= 100)
         {
            growSpeed += 25;
            
            if (growSpeed > 100) growSpeed = 100;
         }
      }
      
      // The base widget ticks after the growth step on both the plain and the typewriter paths.
      super.tick();
      
      if (hasTypewriter)
      {
         //Scrolling text
         if ((typewriter != null) && typewriter.active)
         {
            // maxLines counts fully shown lines, and lineIndex counts the characters shown of the
            // next one. Two characters are revealed per tick; once a line is passed, the count
            // moves on until every line shows.
            int lines = typewriter.maxLines;
            
            if (lines < typewriter.lines.length)
            {
               typewriter.lineIndex += 2;
      
               if (typewriter.lineIndex >= typewriter.lines[lines].length())
               {
                  typewriter.lineIndex = 0;
                  typewriter.maxLines++;
               }
            }
         }
         
         if (MainCanvas.hasPointer)
         {
            if (leftLabel != null)  leftLabel.y  = MainCanvas.screenHeight - 35;
            if (bottomLabel != null) bottomLabel.y = MainCanvas.screenHeight - 35;
            if (rightLabel != null) rightLabel.y = MainCanvas.screenHeight - 35;
         }
      }
   }

   public void handleCommand(int id, Object param)
   {
      switch (id)
      {
      // Command 0 ends choice mode: the grid entries are removed and MainCanvas drops this dialog;
      // falling into default does nothing more.
      case 0: 
         choiceMode = false;
         choices.items.removeAllElements();
         active3 = false;
         MainCanvas.clearDialog(); 
      default: 
         break;
      }
   }
}

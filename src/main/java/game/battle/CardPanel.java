/*
 * Lays out and paints a bordered panel of wrapped text rows with slot-marker icons. setCards takes
 * a list of OptionList rows, rewraps the first string of each to the panel width, and counts the
 * resulting lines. It also derives full and odd slot-marker counts from an ItemEntry's shade and
 * seaLevel. paint draws only while active is true, which setCards sets and reset clears. It draws
 * a tiled background and border at originX/originY, then each row's lines, the markers before row
 * 1, selection arrows, and a divider for each null row.
 */
package game.battle;

import app.game.BattleScreen;
import app.game.ImageCache;
import com.code.main.MainCanvas;
import app.game.OptionList;
import app.map.ObjectList;
import app.map.Painter;
import app.ui.Fonts;

import game.net.handler.CacheEntry;
import game.net.handler.ScrollState;
import game.net.handler.ItemEntry;

import javax.microedition.lcdui.Image;

public final class CardPanel
{
  public final short cardId;
  public final byte level;
  Image iconImage;
  Image frameImage;
  public Image bgImage;
  public short iconImageId;
  public short frameImageId;
  public short rowX;
  public short rowY;
  private short baseHeight;
  public short headerHeight;
  public short innerHeight;
  public short buttonX;
  public short buttonY;
  public short buttonWidth;
  public short buttonHeight;
  private long lastBlinkTime;
  public ObjectList cardList;
  ScrollState cardArea;
  public ScrollState handArea;
  int scrollIndex;
  public boolean selected;
  public short columnIndex;
  public String caption;
  boolean ready;
  private ObjectList activeList;
  private int slotCount;
  /**
   * The clamped marker count before halving; paint draws full markers only when it is above 1.
   */
  private int lastSlotCount;
  private boolean hasTrailingSlot;
  /**
   * These three fields repeat the slot fields for a second marker row, filled only when seaLevel
   * is 55 and the count exceeds 16.
   */
  private int extraSlots;
  private int lastExtraSlots;
  private boolean hasExtraTrailing;
  public boolean active;
  /**
   * Total wrapped lines plus one per null row; the byte cast in setCards makes totals above 127
   * wrap negative.
   */
  private int rowCount;
  short originX;
  short originY;
  short areaWidth;
  short areaHeight;
  private short rowHeight;
  public boolean enabled;
  
  public CardPanel(int cardId, int level, int iconImageId, int frameImageId, int x, int y)
  {
    this.cardId = ((short)cardId);
    this.level = ((byte)level);
    this.iconImageId = ((short)iconImageId);
    this.frameImageId = ((short)frameImageId);
    this.rowX = ((short)x);
    this.rowY = ((short)y);
    this.baseHeight = 185;
    this.headerHeight = 31;
    this.buttonWidth = 60;
    this.buttonHeight = 25;
    // Example: rowX 100 gives 185 + 100 - 60 - 2 = 223.
    this.buttonX = ((short)(this.baseHeight + x - this.buttonWidth - 2));
    // Integer halves are 15 and 12, so buttonY is always rowY + 3.
    this.buttonY = ((short)(y + this.headerHeight / 2 - this.buttonHeight / 2));
    // Both sides are a third of the screen height, so the panel is square.
    this.areaWidth = ((short)(MainCanvas.screenHeight / 3));
    this.areaHeight = ((short)(MainCanvas.screenHeight / 3));
    this.rowHeight = 12;
    // Example: 185 - 60 - 10 = 115.
    this.innerHeight = ((short)(this.baseHeight - this.buttonWidth - 10));
    this.cardArea = new ScrollState();
    this.handArea = new ScrollState();
    this.cardList = new ObjectList((byte)0);
    this.activeList = new ObjectList((byte)0);
    this.ready = false;
  }
  

  // Looks up the cached image at most once every 200 ms.
  Image loadImage(int paramInt)
  {
    long l;
    if ((l = System.currentTimeMillis()) - this.lastBlinkTime > 200L)
    {
      // The timestamp moves before the lookup, so a miss also blocks the next 200 ms, and calls
      // inside that window return null even for a cached image.
      this.lastBlinkTime = l;
      CacheEntry localCacheEntry;
      if (((localCacheEntry = ImageCache.getEntry((short)(paramInt + 29000))) != null) && (localCacheEntry.image != null)) {
        return localCacheEntry.image;
      }
    }
    return null;
  }
  


  /**
   * A null list returns at once and leaves the previous state, including active, unchanged;
   * paramVillager must be non-null, since it is read outside the try.
   */
  void setCards(ObjectList paramObjectList, ItemEntry paramVillager, boolean paramBoolean1, boolean paramBoolean2)
  {
    if (paramObjectList == null) {
      return;
    }
    this.slotCount = (this.lastSlotCount = 0);
    this.hasTrailingSlot = false;
    this.extraSlots = (this.lastExtraSlots = 0);
    this.hasExtraTrailing = false;
    reset();
    this.active = true;
    this.rowCount = 0;
    this.activeList = paramObjectList;
    int j = 0;
    // Any exception ends the scan silently and keeps the rows
    // counted so far.
    try
    {
      for (; j < this.activeList.size(); j++)
      {
        OptionList localOptionList;
        if (((localOptionList = (OptionList)paramObjectList.get(j)) != null) && (localOptionList.items != null))
        {

          if ((localOptionList.items.length > 0) && (localOptionList.items[0] != null))
          {
            // Row 0 uses the title font and housing style, later rows the item font; the width
            // areaWidth - 20 matches the 10 px inset paint draws text at.
            if (j == 0) {
              localOptionList.setItems(Fonts.titleFont.wrap(localOptionList.items[0], this.areaWidth - 20), ItemEntry.housingForIndex(localOptionList.mode));

            }
            else
            {
              localOptionList.setItems(Fonts.itemFont.wrap(localOptionList.items[0], this.areaWidth - 20), ItemEntry.styleForIndex(localOptionList.mode));
            }
          }
          

          // The wrapped lines replace the row's items, so each line adds one.
          this.rowCount = ((byte)(this.rowCount + localOptionList.items.length));
          localOptionList.getMaxWidth();
        }
        else {
          // A null row, or one with null items, counts as one line, matching the divider paint
          // draws for it.
          this.rowCount = ((byte)(this.rowCount + 1));
        }
      }
    } catch (Exception localException) {}
    this.slotCount = paramVillager.shade;
    int i;
    if ((i = paramVillager.seaLevel == 55 ? 1 : 0) != 0)
    {
      // Example: shade 21 gives 16 here and 5 extra, which becomes 2 full markers plus an odd one.
      if (this.slotCount > 16)
      {
        this.extraSlots = (this.slotCount - 16);
        this.slotCount = 16;
      }
      
      this.lastExtraSlots = this.extraSlots;
      
      if (this.extraSlots % 2 != 0) {
        this.hasExtraTrailing = true;
      }
      
      this.extraSlots /= 2;
      // A count of 1 would halve to 0, so it is kept as 1; paint then skips the full loop and
      // draws only the odd marker at offset 0.
      if (this.lastExtraSlots == 1) {
        this.extraSlots = this.lastExtraSlots;
      }
    }
    // Without seaLevel 55, 15 or more becomes 16, that is 8 full markers and no odd one.
    if ((this.slotCount >= 15) && (i == 0)) {
      this.slotCount = 16;
    }
    this.lastSlotCount = this.slotCount;
    
    // Example: shade 7 gives lastSlotCount 7, an odd marker and 3 full ones, so paint draws 3
    // icons 11 px apart and the odd one at x offset 33.
    if (this.slotCount % 2 != 0) {
      this.hasTrailingSlot = true;
    }
    
    this.slotCount /= 2;
    if (this.lastSlotCount == 1) {
      this.slotCount = this.lastSlotCount;
    }
  }
  
  public final void reset()
  {
    this.active = false;
    this.handArea.reset();
  }
  

  public final void paint(Painter paramPainter)
  {
    if (this.active)
    {
      // The loops run one tile more to cover the remainder: width 106 gives 3 + 1 = 4 tiles of 32
      // px, cut back by the clip.
      int i = this.areaWidth / 32;
      int k = this.areaHeight / 32;
      

      MainCanvas.resetGraphics(paramPainter);
      Fonts.itemFont.drawString(paramPainter, " ", -10, -10, 1);
      

      paramPainter.setClipRect(this.originX, this.originY, this.areaWidth, this.areaHeight);
      paramPainter.setClipScaled(this.originX, this.originY, this.areaWidth, this.areaHeight);
      for (int m = 0; m < i + 1; m++)
        for (int n = 0; n < k + 1; n++) {
          paramPainter.drawImage(BattleScreen.bgImage, this.originX + (m << 5), this.originY + (n << 5) - 5, 0);
        }
      short s1 = this.areaHeight;
      
      // Outer and inner frames share one color with a second color between them, giving a
      // three-pixel border.
      paramPainter.setColor(-9751532);
      paramPainter.drawRect(this.originX, this.originY, this.areaWidth, s1);
      paramPainter.drawRect(this.originX + 2, this.originY + 2, this.areaWidth - 4, s1 - 4);
      paramPainter.setColor(-4034289);
      paramPainter.drawRect(this.originX + 1, this.originY + 1, this.areaWidth - 2, s1 - 2);
      
      // Four 8 x 8 corner pieces come from the same source region, each with its own transform and
      // anchor.
      paramPainter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 7, this.originX + this.areaWidth + 1, this.originY + s1 + 1, Painter.FLAG_32 | Painter.FLAG_8);
      

      paramPainter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 1, this.originX, this.originY + s1 + 1, Painter.FLAG_32 | Painter.FLAG_4);
      

      paramPainter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 0, this.originX, this.originY, Painter.FLAG_16 | Painter.FLAG_4);
      

      paramPainter.drawRegion(BattleScreen.bdImages[1], 0, 0, 8, 8, 2, this.originX + this.areaWidth + 1, this.originY, Painter.FLAG_16 | Painter.FLAG_8);
      

      Fonts.itemFont.drawString(paramPainter, " ", -10, -10, 1);
      

      MainCanvas.resetGraphics(paramPainter);
      this.handArea.setup(this.rowCount + 1, this.rowHeight, this.originX, this.originY, this.areaWidth, this.areaHeight - 8, true, 0);
      

      paramPainter.setClipScaled(this.handArea.touchX, this.handArea.touchY + 2, this.handArea.viewW, this.handArea.viewH + 4);
      
      this.handArea.drawOutline(paramPainter, this.handArea.touchX, this.handArea.touchY + 2, this.handArea.viewW, this.handArea.viewH + 4);
      
      // Running vertical offset of the next row inside the panel.
      int i2 = 0;
      

      for (int i3 = 0; i3 < this.activeList.size(); i3++)
      {
        OptionList localOptionList;
        if (((localOptionList = (OptionList)this.activeList.get(i3)) != null) && (localOptionList.items != null))
        {
          Fonts localFonts = localOptionList.font;
          // Marker rows sit before row 1 and take one row height each; they are drawn only when
          // row 1 is non-null.
          if (i3 == 1)
          {
            i2 += this.rowHeight;
            
            // Slot markers: full icons first, then a half icon for an odd remainder.
            if (this.lastSlotCount > 1) {
              for (int i5 = 0; i5 < this.slotCount; i5++) {
                paramPainter.drawRegion(BattleScreen.slotImage, 0, 0, 10, 10, 0, this.originX + 15 + i5 * 11, this.originY + i2 + 3, 3);
              }
            }
            if (this.hasTrailingSlot) {
              paramPainter.drawRegion(BattleScreen.slotImage, 0, 40, 10, 10, 0, this.originX + 15 + (this.lastSlotCount > 1 ? this.slotCount * 11 : 0), this.originY + i2 + 3, 3);
            }
            
            if (this.extraSlots > 0)
            {
              i2 += this.rowHeight;
              
              if (this.lastExtraSlots > 1) {
                for (int i4 = 0; i4 < this.extraSlots; i4++) {
                  paramPainter.drawRegion(BattleScreen.slotImage, 0, 0, 10, 10, 0, this.originX + 15 + i4 * 11, this.originY + i2 + 3, 3);
                }
              }
              if (this.hasExtraTrailing) {
                paramPainter.drawRegion(BattleScreen.slotImage, 0, 40, 10, 10, 0, this.originX + 15 + (this.lastExtraSlots > 1 ? this.extraSlots * 11 : 0), this.originY + i2 + 3, 3);
              }
            }
          }
          


          // Rows with no lines draw nothing and leave the offset unchanged, as setCards counted
          // zero lines for them.
          if ((localOptionList.items != null) && (localOptionList.items.length > 0) && (localOptionList.items[(localOptionList.items.length - 1)] != null) && (localFonts != null) && (localOptionList.items[(localOptionList.items.length - 1)] != null))
          {


            // selected 3 switches to the default font and draws no arrow; other non-negative
            // values index an arrow image.
            if ((localOptionList.selected >= 0) && (localOptionList.selected == 3)) {
              localFonts = Fonts.defaultFont;
            }
            int textWidth = localFonts.stringWidth(localOptionList.items[(localOptionList.items.length - 1)]);
            for (int i6 = 0; i6 < localOptionList.items.length; i6++)
            {
              localFonts.drawString(paramPainter, localOptionList.items[i6], this.originX + 10, this.originY + 10 + i2, 0);
              i2 += this.rowHeight;
            }
            

            if ((localOptionList.selected >= 0) && (localOptionList.selected != 3)) {
              // After the loop the offset is one row past the last line, so subtracting rowHeight
              // puts the arrow 1 px right of that line's end.
              paramPainter.drawImage(BattleScreen.arrowImages[localOptionList.selected], this.originX + 10 + textWidth + 1, this.originY + 12 + i2 - this.rowHeight, 0);

            }
            
          }
          
        }
        else
        {
          paramPainter.setColor(-1136094);
          int i5;
          // The 1 px divider sits half a row down with 15 px margins; the two halves advance the
          // offset by a full 12 px row.
          paramPainter.fillRect(this.originX + 15, this.originY + 10 + (i5 = i2 + this.rowHeight / 2), this.areaWidth - 30, 1);
          
          i2 = i5 + this.rowHeight / 2;
        }
      }
      

      Painter.initialize();
      MainCanvas.resetGraphics(paramPainter);
    }
  }
}

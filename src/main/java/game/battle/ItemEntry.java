/*
 * Holds an image id, its icon, a position, a fixed 53 by 20 cell size and a Runnable to run when
 * the entry is selected.
 */
package game.battle;

import javax.microedition.lcdui.Image;

public final class ItemEntry
{
  public int imageId;
  public Image icon;
  public int x;
  public int y;
  public int cellWidth;
  public int cellHeight;
  long startTime;
  Runnable onSelect;
  
  public ItemEntry(int imageId, int x, int y, int width, int height, ValueUpdater onSelect)
  {
    this.imageId = imageId;
    this.x = x;
    this.y = y;
    

    this.cellWidth = 53;
    this.cellHeight = 20;
    this.onSelect = onSelect;
  }
}

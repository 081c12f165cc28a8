package game.battle;

import javax.microedition.lcdui.Image;

public final class ItemEntry
{
  public int itemId;
  public Image icon;
  public int quantity;
  public int power;
  public int cellWidth;
  public int cellHeight;
  long startTime;
  Runnable onSelect;
  
  public ItemEntry(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, ValueUpdater paramValueUpdater)
  {
    this.itemId = paramInt1;
    this.quantity = paramInt2;
    this.power = paramInt3;
    

    // Every cell is fixed at 53 by 20. The ValueUpdater is kept as the onSelect Runnable.
    this.cellWidth = 53;
    this.cellHeight = 20;
    this.onSelect = paramValueUpdater;
  }
}

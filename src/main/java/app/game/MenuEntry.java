/*
 * A plain holder of public fields for one menu row: its text, label, layout and font settings,
 * selection and focus state, a timer, and a linked item. It has no behaviour of its own.
 */
package app.game;

import game.net.handler.MenuItem;
import game.net.handler.ItemEntry;

public final class MenuEntry {
   public String title;
   public MenuItem label;
   public String subtitle;
   public byte alignment;
   public byte fontSize;
   public byte colorIndex;
   public boolean selected;
   public short flags;
   public int itemIndex;
   public int timer;
   public int flagIndex;
   public ItemEntry item;
   public int anchorX;
   public int anchorY;
   public int hitWidth;
   public int listKind;
   public boolean focused;
   public int listIndex;
}

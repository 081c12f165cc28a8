/*
 * Base shape holding a position, size and text; draw and update do nothing, and handleKey returns
 * false.
 */
package app.game;

import app.map.Painter;

public class Widget
{
   public int posX;
   public int posY;
   public int width;
   public int height;
   private String text = "";
   
   public void draw(Painter g){}
   
   public void update(){}
   
   public boolean handleKey(int key){return false;}
}

/*
 * Abstract overlay that draws through its parent, moves focus on each tick, ignores key codes, and
 * makes itself the canvas's active dialog when registered.
 */
package app.game;

import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.CommandListener;
import game.net.handler.InfoOverlay;

public abstract class WidgetBase
  extends InfoOverlay
  implements CommandListener
{
  public void render(Painter g)
  {
    super.render(g);
  }
  
  public void handleKey(int keyCode) {}
  
  public void tick()
  {
    super.moveFocus();
  }
  
  public void register()
  {
    MainCanvas.activeDialog = this;
  }
}

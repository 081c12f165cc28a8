/*
 * Base for full-screen views built on InfoOverlay. Calling show, activate or attachTo makes the
 * screen MainCanvas.currentScreen. Rendering and focus movement are passed to InfoOverlay only
 * while this screen is current and no dialog is open. Static camera, layout and image fields are
 * shared by every screen.
 */
package app.game;

import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.InfoOverlay;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen extends InfoOverlay {
   public static short menuId = 17;
   /**
    * Computed once when the class loads, as the first font's height plus 6 px, so
    * FontRenderer.fonts must already be filled by then.
    */
   public static final int lineHeight = FontRenderer.fonts[0].getHeight() + 6;
   public static int cameraTargetX;
   public static int cameraTargetY;
   public static int tabWidth;
   public static int tabHeight;
   public static int iconSize;
   public static int dialogWidth;
   public static int cameraX;
   public static int cameraY;
   public static int maxCameraX;
   public static int maxCameraY;
   /**
    * Screen shown beneath this one; FormationScreen renders and updates it first so this screen
    * draws over it.
    */
   public BaseScreen parent;
   public static Image[] tabIcons = new Image[18];
   private static Image popupBackground;
   public static int[] palette = new int[]{
      -5727870,
      -4543854,
      -477112,
      -1315861,
      -5859456,
      -3689060,
      -4807282,
      -9411756,
      -1845826,
      -5267575,
      -460632
   };

   @Override
   public void onEnter() {
   }

   @Override
   public void show() {
      MainCanvas.currentScreen = this;
   }

   @Override
   public void activate(boolean active) {
      MainCanvas.currentScreen = this;
   }

   /**
    * Both assignments act on this object, because currentScreen was set to this just before, so
    * parent ends up as parentScreen.
    */
   public void attachTo(BaseScreen parentScreen) {
      MainCanvas.currentScreen = this;

      this.parent = null;
      MainCanvas.currentScreen.parent = parentScreen;
   }

   public boolean handleKey(int keyCode) {
      return false;
   }

   @Override
   public void render(Painter g) {
      MainCanvas.resetGraphics(g);
      // Base drawing is skipped while another screen is current or a dialog is open, so hidden
      // screens paint nothing of their own.
      if (MainCanvas.currentScreen == this && MainCanvas.activeDialog == null) {
         super.render(g);
      }
   }

   @Override
   public void update() {
   }

   @Override
   public void moveFocus() {
      if (MainCanvas.currentScreen == this) {
         super.moveFocus();
      }
   }

   @Override
   public boolean isBlocking() {
      return false;
   }

   /**
    * The null checks load each image at most once, however often this is called.
    */
   public static void loadImages() {
      // only these tab icons are loaded; ChatScreen draws no other
      for (int i = 0; i < tabIcons.length; i++) {
         if ((i == 9 || i == 10 || i == 13 || i == 15 || i == 16 || i == 17) && tabIcons[i] == null) {
            tabIcons[i] = MainCanvas.loadImage("/interface/screentab" + i + ".png");
         }
      }

      if (popupBackground == null) {
         popupBackground = MainCanvas.loadImage("/interface/popup.png");
      }
   }

   @Override
   public void onFocus(boolean focused) {
   }

   @Override
   public boolean isClosable() {
      return false;
   }
}

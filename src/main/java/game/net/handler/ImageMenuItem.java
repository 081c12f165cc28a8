/*
 * Turns a MenuItem into an image button. It always uses command 111 and sits at 10,40 as a 34 by
 * 34 box, whatever resize is given. updateImage fires activate on a completed tap and swaps
 * between the normal and pressed images.
 */
package game.net.handler;

import app.game.BattleScreen;
import com.code.main.MainCanvas;
import javax.microedition.lcdui.Image;

public final class ImageMenuItem extends MenuItem {


    public ImageMenuItem(String text, BattleScreen listener, int type) {
        super(text, listener, 111);
    }

    public void resize (int x, int y, int width, int height) {
        setOffset(10, 40);
        this.width = 34;
        this.height = 34;
    }


    private Image normalImage;
    private Image pressedImage;

    public void loadNormalImage(String url) {
        normalImage = MainCanvas.loadImage(url);
        icon = normalImage;
    }

    public void loadPressedImage(String url) {
        pressedImage = MainCanvas.loadImage(url);
    }
    public void updateImage () {
        if(isPointerOver()) {
            MainCanvas.pointerClicked[0] = false;
            activate();
        }

        // isPointerOver has just set highlighted, so the icon follows the press state; a missing
        // image leaves the icon as it is.
        if(highlighted && icon != pressedImage && pressedImage != null) {
                icon = pressedImage;
        }
        else if(!highlighted && icon != normalImage && normalImage != null) {
            icon = normalImage;
        }
    }

}

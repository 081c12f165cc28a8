/*
 * Sorts map items into two object lists: index 0 goes to layerOne and any other index goes to
 * layerTwo. leftX and rightX are not set here.
 */
package game.net.handler;

import app.map.MapItem;
import app.map.ObjectList;

public final class DualLayer {

    public ObjectList layerOne;
    public ObjectList layerTwo;
    public short leftX;
    public short rightX;

    public DualLayer() {
        this.layerOne = new ObjectList();
        this.layerTwo = new ObjectList();
    }

    public final void drawLayer(MapItem object, int index) {
        if (index == 0) {
            this.layerOne.add(object);
        } else {
            this.layerTwo.add(object);
        }
    }
}

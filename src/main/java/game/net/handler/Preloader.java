/*
 * Declares an Effect subclass whose static initializer builds one instance when the class
 * initializes.
 */
package game.net.handler;

import app.map.ObjectList;
import game.effects.Effect;

public final class Preloader extends Effect {
    
    private ObjectList clock = new ObjectList();
    private byte stage = -1;

    private short frameLimit = 60;

    static {
        new Preloader();
    }
}

package game.net.handler;

/**
 * A character (object type 0): the base of the local player (PlayerUnit) and of the other
 * players the server sends.
 */
public class BaseSprite extends Player2 {
}

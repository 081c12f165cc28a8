/*
 * Declares a final class with no fields or methods.
 */
package game.net.handler;

public final class EmptyHolder {
}

/*
 * Declares an empty final class with no fields or methods.
 */
package game.net.handler;

public final class Blank
{
}

/*
 * Empty abstract base type for effects, declaring no fields or methods.
 */
package game.effects;

public abstract class Effect {
}

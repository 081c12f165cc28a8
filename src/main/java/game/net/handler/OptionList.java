/*
 * Pairs a title string with an array of option strings.
 */
package game.net.handler;

public final class OptionList {

    public String title;

    public String[] options;
}

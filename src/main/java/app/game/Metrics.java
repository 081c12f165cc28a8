package app.game;

/** Sizes shared by the UI: a command button is buttonWidth x buttonHeight. */
public final class Metrics {
    public static int buttonWidth = 78;
    public static int buttonHeight = 30;
}

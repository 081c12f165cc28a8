package chat;

/** An entry of a Battler's queue (game.net.handler.Battler.advance reads them). */
public final class ChatEntry {
}

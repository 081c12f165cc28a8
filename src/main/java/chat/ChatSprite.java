package chat;

/** The owner a Battler keeps (game.net.handler.Battler.owner). */
public final class ChatSprite {
}

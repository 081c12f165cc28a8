package game.net.handler;

/** An entry of ChunkManager.entityList, found by its sid. */
public final class ChunkEntity {
    public short sid;
}

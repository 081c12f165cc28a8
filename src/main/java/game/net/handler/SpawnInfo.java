package game.net.handler;

/**
 * A monster's spawn record as PacketHandler.handleEntityUpdate reads it; the optional trailing
 * fields keep these initial values when the packet lacks them.
 */
final class SpawnInfo {
    short id, x, y, spawnX, spawnY, icon, labelOffset;
    int hp, mp, fullHp;
    byte level, team, moveMode = 2;
    boolean canBeAttacked = true, bossFlag;
    String label = "";
}

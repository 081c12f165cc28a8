/*
 * Holds a moving combat piece: position, start point, hit box, stats, velocity and a queue of chat
 * entries. advance is the per-step move: it adds the velocity to the position and steps pivotX by
 * one.
 */
package game.net.handler;

import chat.ChatEntry;
import chat.ChatSprite;
import app.game.BattleScreen;
import app.map.ObjectList;

public final class Battler
{
    public byte rank;
    public byte group;
    public int index;
    public int posX;
    public int posY;
    public int startX;
    private int startY;
    public int phase;
    public int hitWidth;
    public int hitHeight;
    public int maxHp;
    public int damage;
    public int armor;
    public int pivotX;
    public int velocityX;
    public int velocityY;
    private int targetId;
    public byte kind;
    public int cooldown;
    public boolean alive;
    public int tick;
    public int delay;
    public ObjectList queue;
    private ChatSprite owner;
    private boolean paused;

    /**
     * Leaves position, start point, rank and group at 0; targetId starts at -1 and the queue
     * starts empty.
     */
    public Battler() {
        this.armor = 0;
        this.targetId = -1;
        this.queue = new ObjectList();
        this.paused = false;
    }

    /**
     * Each call moves the piece by one velocity step, so velocity (3, -2) takes (10, 10) to (13,
     * 8).
     */
    public final void advance() {
        ++this.pivotX;
        this.posX += this.velocityX;
        this.posY += this.velocityY;
        int i = 0;
        if (i < this.queue.size()) {
            final ChatEntry entry = (ChatEntry)this.queue.get(i);
            throw null;
        }
        final ChatSprite owner = this.owner;
    }

    /**
     * Remembers the starting point in startX and startY. group comes from
     * BattleScreen.random.nextInt(2), so pieces built with the same arguments can differ.
     */
    public Battler(final int posX, final int posY, final int index, final int n) {
        this.armor = 0;
        this.targetId = -1;
        this.queue = new ObjectList();
        this.paused = false;
        this.posX = posX;
        this.posY = posY;
        this.index = index;
        // rank keeps only the low byte of n, so 300 becomes 44.
        this.rank = (byte)n;
        this.startX = posX;
        this.startY = posY;
        this.group = (byte)BattleScreen.random.nextInt(2);
    }

    /**
     * Sets only the position; startX, startY, index, rank and group keep 0, unlike the
     * four-argument constructor.
     */
    public Battler(final int posX, final int posY) {
        this.armor = 0;
        this.targetId = -1;
        this.queue = new ObjectList();
        this.paused = false;
        this.posX = posX;
        this.posY = posY;
    }
}

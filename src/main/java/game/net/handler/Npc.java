/*
 * Draws and animates a map monster built from raw frame bytes. render decodes the MonsterFrame on
 * its first call and only draws from the second call on. update animates only once that frame
 * exists: it cycles the frames of the current phase and switches to the turn phase when
 * nextTurnTime passes. BattleScreen.lookupState for the objectId picks the marker drawn above the
 * monster and the values of getElement and getLevel. reset reuses an instance for another monster.
 */
package game.net.handler;

import app.chat.ChunkManager;
import com.code.main.MainCanvas;
import app.game.BattleScreen;
import app.game.ImageCache;
import javax.microedition.lcdui.Image;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.map.SoundManager;
import app.ui.Fonts;

/**
 * An NPC drawn on the map. Its frames are decoded lazily from rawData. frameHeight holds the
 * height taken from the frame: getHeight returns it, and labels and targets are placed above it.
 */
public class Npc extends Player2
{
    public String info;
    public String detail;
    public short frameHeight;
    private short level2;
    /**
     * Released after render decodes it into animation, so each byte array is decoded only once.
     */
    private byte[] rawData;
    private MonsterFrame animation;
    public short attackPower2;
    public byte phase;
    public byte state;
    public short frameWidth;
    private String displayName;
    private byte animPhase;
    private byte idlePhase;
    private byte turnPhase;
    /**
     * Time, in GameUtils.now() units, at which the idle monster starts its turn phase; set to now
     * plus turnDelay seconds.
     */
    private long nextTurnTime;
    private byte turnDelay;
    private int damageTaken;
    private int score;
    private byte flagA;
    private byte flip;
    private byte frameIndex;
    private byte frameCounter;
    private short monsterId;

    /**
     * A turnDelay of 7, for example, puts the first turn 7000 ms from now. frameHeight of -1 means
     * the height is taken from the frame on the first draw.
     */
    public Npc(final int n, final int n2, final int n3, final String displayName, final int monsterId, final byte[] rawData, final short level2) {
        this.frameHeight = 0;
        this.phase = 0;
        this.state = -1;
        this.idlePhase = 0;
        this.turnPhase = 2;
        this.damageTaken = 0;
        this.score = 0;
        this.flagA = 0;
        this.flip = 0;
        super.objectId = (short)n;
        super.x = (short)n2;
        super.y = (short)n3;
        this.displayName = displayName;
        super.objectType = 2;
        this.monsterId = (short)monsterId;
        this.rawData = rawData;
        this.level2 = level2;
        this.frameWidth = 30;
        this.frameHeight = -1;
        this.animPhase = (byte)0;
        this.turnDelay = (byte)ChunkManager.randomRange(5, 10);
        this.nextTurnTime = GameUtils.now() + (long)(this.turnDelay * 1000);
    }

    /**
     * Leaves frameWidth and frameHeight at 0, which render then replaces with the frame's own
     * size; name, rawData and monsterId are left unset.
     */
    public Npc() {
        this.frameHeight = 0;
        this.phase = 0;
        this.state = -1;
        this.idlePhase = 0;
        this.turnPhase = 2;
        this.damageTaken = 0;
        this.score = 0;
        this.flagA = 0;
        this.flip = 0;
    }

    /**
     * Reuses the instance: animation is cleared so the next render decodes the new rawData, and
     * the turn timer restarts. phase, state, flip, frameCounter and frameIndex keep their old
     * values.
     */
    public final void reset(final int n, final int n2, final int n3, final String displayName, final int monsterId, final byte[] rawData, final short level2) {
        this.animation = null;
        this.rawData = null;
        super.objectId = (short)n;
        super.x = (short)n2;
        super.y = (short)n3;
        this.displayName = displayName;
        super.objectType = 2;
        this.monsterId = (short)monsterId;
        this.rawData = rawData;
        this.level2 = level2;
        this.frameWidth = 30;
        this.frameHeight = -1;
        this.animPhase = (byte)0;
        this.turnDelay = (byte)ChunkManager.randomRange(5, 10);
        this.nextTurnTime = GameUtils.now() + (long)(this.turnDelay * 1000);
    }

    public final String getInfo() {
        return this.info;
    }

    public final String getDetail() {
        return this.detail;
    }

    public final short getLevel2() {
        return this.level2;
    }

    public final int getId() {
        return (int)super.objectId;
    }

    public void render(final Painter painter) {
        final ObjectList list = new ObjectList();
        // the animation is decoded on the first call and drawn from the next one on
        if (this.animation == null) {
            this.animation = new MonsterFrame(this.rawData, this.monsterId);
            this.rawData = null;
        }
        else {
            list.add(this.animation);
        }
        if (list.size() != 0) {
            final MonsterFrame frame = (MonsterFrame)list.get(0);
            // The name is drawn twice, first in the small font one pixel right and down, then in
            // bold on top, 13 px above the frame's top edge.
            Fonts.smallFont.drawString(painter, this.displayName, super.x + 1, super.y + 1 - frame.height - 13, 2);
            Fonts.boldFont.drawString(painter, this.displayName, super.x, super.y - frame.height - 13, 2);
            if (this.frameHeight == -1) {
                this.frameHeight = frame.height;
            }
            final int lookupState;
            // lookupState 1 or 2 moves the source row to 28 or 56. Every fifth frame adds 14, and
            // frameCounter % 8 bobs the marker 0 to 7 px. Example: state 1 at frame 10 reads
            // source y 42 and draws 2 px lower.
            if ((lookupState = BattleScreen.lookupState((int)super.objectId)) != -1) {
                int n = 0;
                if (lookupState == 1) {
                    n = 28;
                }
                if (lookupState == 2) {
                    n = 56;
                }
                painter.drawRegion(BattleScreen.buttonImage2, 0, n + (MainCanvas.frameCounter % 5 == 0 ? 1 : 0) * 14, 12, 14, 0, super.x, super.y - frame.height - 40 + MainCanvas.frameCounter % 8, 3);
            }
            if (frame != null) {
                // Fires only when a dimension is 0, for instance after the no-argument
                // constructor; the frameWidth of 30 set by the other constructors is kept.
                if (this.frameWidth == 0 || this.frameHeight == 0) {
                    this.frameWidth = frame.width;
                    this.frameHeight = frame.height;
                }
                final CacheEntry entry;
                // Without a cached image for monsterId, the name and marker still appear but the
                // sprite is skipped.
                if ((entry = ImageCache.getEntry(this.monsterId)) != null && entry.image != null) {
                    frame.drawFrame(painter, frame.getFrameIndex(this.frameIndex, (int)this.animPhase, 0), super.x, super.y, this.flip, entry.image);
                }
            }
            // Player2's drawing runs only on calls where the animation already existed.
            super.render(painter);
        }
    }

    public final boolean isSelectable() {
        return true;
    }

    public void update() {
        // Once the turn timer runs out while idle (animPhase equals idlePhase, 0), the monster
        // starts phase turnPhase (2). Monster 10003 also plays effect 16.
        if (this.nextTurnTime - GameUtils.now() <= 0L && this.animPhase == this.idlePhase) {
            this.animPhase = this.turnPhase;
            if (this.monsterId == 10003) {
                SoundManager.playSfx(16, SoundManager.musicVolume);
            }
        }
        final ObjectList list = new ObjectList();
        // Before the first render, animation is null and the frame state does not move.
        if (this.animation != null) {
            list.add(this.animation);
        }
        if (list.size() > 0) {
            final MonsterFrame frame = (MonsterFrame)list.get(0);
            ++this.frameCounter;
            ByteBlock sequence;
            // A phase with no sequence falls back to sequence 0 and sets the monster idle.
            if ((sequence = frame.getSequence((int)this.animPhase, 0)) == null) {
                sequence = frame.getSequence(0, 0);
                this.animPhase = this.idlePhase;
            }
            // The counter runs one past the sequence length before wrapping. With length 4,
            // counter values 1 to 4 give indices 1, 2, 3, 0, and the fifth tick resets to 0.
            // Ending phase turnPhase returns the monster to idle and restarts its timer.
            if (this.frameCounter > sequence.data.length) {
                this.frameCounter = 0;
                if (this.animPhase == this.turnPhase) {
                    this.animPhase = this.idlePhase;
                    this.nextTurnTime = GameUtils.now() + (long)(this.turnDelay * 1000);
                }
            }
            this.frameIndex = (byte)(this.frameCounter % sequence.data.length);
        }
        if (super.tooltip != null) {
            // The tooltip is moved to 10 px above the monster's top and is released once it
            // reports finished.
            super.tooltip.setPosition(super.x, super.y - this.frameHeight - 10);
            if (super.tooltip.isExpired()) {
                super.tooltip = null;
            }
        }
        final Coordinate background = MainCanvas.mainMenu.background;
    }

    public boolean canMove() {
        return true;
    }

    /**
     * Maps lookupState 0, 1 and 2 to 0, 2 and 1, swapping the last two; -1 or any other value
     * gives -1.
     */
    public final int getElement() {
        final int lookupState;
        if ((lookupState = BattleScreen.lookupState((int)super.objectId)) == 0) {
            return 0;
        }
        if (lookupState == 1) {
            return 2;
        }
        if (lookupState == 2) {
            return 1;
        }
        return -1;
    }

    public final int getHeight() {
        return (int)this.frameHeight;
    }

    public final int getWidth() {
        return (int)this.frameWidth;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final boolean isBoss2() {
        if (super.objectId == 53) {
            return true;
        }
        return false;
    }

    public final boolean isDead() {
        if (super.objectId == 54) {
            return true;
        }
        return false;
    }

    /**
     * Indexes the four-entry table by lookupState and uses the last entry when it is -1;
     * lookupState 3 gives the same entry. Values outside -1 to 3 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public final int getLevel() {
        final int[] array = {16520709, 16499718, 396543, 14812156};
        int n;
        if ((n = BattleScreen.lookupState((int)super.objectId)) != -1) {
            return array[n];
        }
        return array[3];
    }
}

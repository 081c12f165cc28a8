/*
 * Loads and caches the animation frames for a monster. getMonsters answers from the shared
 * dataCache if it can. Otherwise it builds one MonsterFrame from the record store or, failing
 * that, from a bundled resource, and caches the result. A ten-second nextLoadTime gate limits
 * retries, and a failed load asks the server through PacketSender. getImage takes the image from
 * ImageCache by fileIndex.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.game.ImageCache;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.ObjectMap;
import app.map.RmsStore;
import app.packet.PacketSender;

/**
 * Monster sprite data for one monsterId. The static monsterCache holds the spawners and dataCache
 * the loaded frame lists, both keyed by monsterId as a decimal string.
 */
public final class MonsterSpawner {
    public static ObjectMap monsterCache = new ObjectMap();
    public short power;
    byte tier;
    public String label = "";
    public byte[][][] tileData = (byte[][][])null;
    public byte grade;
    short monsterId = 0;
    short fileIndex = 0;
    /**
     * Set to the current time plus 10000 ms after each load or failed load; getMonsters loads
     * nothing until that time passes.
     */
    private long nextLoadTime = 0;
    public static ObjectMap dataCache = new ObjectMap();
    byte variant;

    public MonsterSpawner(final int n, final String label, final int n2, final int n3, final short power, final byte grade) {
        this.tier = 0;
        this.monsterId = (short)n;
        this.label = label;
        this.tier = (byte)n2;
        this.fileIndex = (short)n3;
        this.power = power;
        this.grade = grade;
        this.variant = (byte)ChunkManager.randomRange(3, 5);
    }

    /**
     * power and grade stay 0, and n2 is not stored: tier is always 0 here.
     */
    public MonsterSpawner(final int n, final String label, final int n2, final int n3) {
        this.tier = 0;
        this.monsterId = (short)n;
        this.label = label;
        this.tier = 0;
        this.fileIndex = (short)n3;
        this.variant = (byte)ChunkManager.randomRange(3, 5);
    }

    public MonsterSpawner() {
        this.tier = 0;
    }

    /**
     * Reads the record "monst" plus fileIndex, for example monst12. If it exists, its whole
     * content becomes one MonsterFrame added to the caller's list, the list is cached and true is
     * returned. A missing record or any exception returns false.
     */
    private boolean loadFromCache(final ObjectList list) {
        try {
            final byte[] byteArray;
            if ((byteArray = RmsStore.loadData(new StringBuilder("monst").append((int)this.fileIndex).toString())) != null) {
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(byteArray));
                for (int i = 0; i <= 0; ++i) {
                    // The size is cast to short, so content over 32767 bytes gives a negative
                    // length; the resulting exception lands in the catch.
                    final byte[] array = new byte[(short)dataInputStream.available()];
                    dataInputStream.read(array, 0, array.length);
                    final MonsterFrame frame;
                    (frame = new MonsterFrame(array, this.fileIndex)).title = new StringBuilder("QUAI THU: ").append((int)this.monsterId).toString();
                    list.add(frame);
                }
                dataCache.put(new StringBuilder().append((int)this.monsterId).toString(), list);
                this.nextLoadTime = System.currentTimeMillis() + 10000L;
                return true;
            }
        }
        catch (Exception ex) {}
        return false;
    }

    public final ObjectList getMonsters() {
        final ObjectList list = new ObjectList();
        try {
            final ObjectList list2;
            // A hit returns the cached list itself, shared by every caller for that monsterId.
            if ((list2 = (ObjectList)dataCache.lookup(new StringBuilder().append((int)this.monsterId).toString())) != null) {
                return list2;
            }
            // skip loading while the ten-second reload delay is running
            if (GameUtils.now() - this.nextLoadTime < 0L) {
                return list;
            }
            if (!this.loadFromCache(list)) {
                // Only reached when the record store has no data; reads the bundled resource
                // /datamons/ plus fileIndex.
                final DataInputStream inputStream = GameUtils.openFile(new StringBuilder("/datamons/").append((int)this.fileIndex).toString());
                final DataInputStream dataInputStream = new DataInputStream(inputStream);
                for (int i = 0; i <= 0; ++i) {
                    final byte[] array = new byte[(short)dataInputStream.available()];
                    dataInputStream.read(array, 0, array.length);
                    final MonsterFrame frame;
                    (frame = new MonsterFrame(array, this.fileIndex)).title = new StringBuilder("QUAI THU: ").append((int)this.monsterId).toString();
                    list.add(frame);
                }
                // Uses the same decimal monsterId key as the lookup above, so the next call
                // returns this list.
                dataCache.put(new StringBuilder().append((int)this.monsterId).toString(), list);
                this.nextLoadTime = System.currentTimeMillis() + 10000L;
                try {
                    dataInputStream.close();
                }
                catch (Exception ex2) {}
            }
        }
        catch (Exception ex) {
            // A failure resets the gate and sends the monsterId request at most once per
            // ten-second window; the caller still gets the new, possibly empty list.
            if (System.currentTimeMillis() - this.nextLoadTime >= 0L) {
                this.nextLoadTime = System.currentTimeMillis() + 10000L;
                PacketSender.getInstance().sendIfEnabledInt((int)this.monsterId);
            }
        }
        return list;
    }

    /**
     * Keyed by fileIndex, not monsterId; returns null when ImageCache has no entry.
     */
    public final Image getImage() {
        final CacheEntry entry;
        if ((entry = ImageCache.getEntry(this.fileIndex)) != null) {
            return entry.image;
        }
        return null;
    }
}

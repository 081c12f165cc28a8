/*
 * Keeps loaded ChapterInfo records in one static cache keyed by the id's decimal string. On a miss
 * it loads a chunk through ChunkManager.loadChunk and then reads the record back from the cache.
 * All four find methods share that path and differ only when the lookup, load or cast throws:
 * three retry with two fixed fallback ids chosen by filter, and findEntryOrNull returns null. In a
 * record, slots (52 entries by default) maps a state index to a slot that picks a clip from
 * extras. groupIndex picks a Group from the static groups table, and count selects the image in
 * ImageCache.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.game.ImageCache;
import app.map.ObjectMap;
import javax.microedition.lcdui.Image;

public final class ChapterInfo {
    public Cell[] getCells() {
        // Reads from the static groups table, which must be filled before any call.
        return groups[groupIndex].cells;
    }
    
    public int getSlot(int index) {
        return slots[index];
    }
    
    public int getCount() {
        return count;
    }

    /** The image of this part (count + partImageBase), null until it is there. */
    public Image getImage() {
        CacheEntry entry = ImageCache.getEntry((short) (count + ChunkManager.partImageBase));
        return entry == null ? null : entry.image;
    }

    /** The clip of this part in a pose. */
    public ClipRect getRegion(int state) {
        // state must be 0 to 51 because slots is not range-checked; a negative or too-large slot,
        // or no extras at all, yields null rather than an exception.
        int slot = slots[state];
        return extras != null && slot >= 0 && slot < extras.length ? extras[slot] : null;
    }
    
    public short count;
    public byte groupIndex;
    public short slots[] = new short[52];
    public Slot[] entries;
    public ClipRect[] extras = null;
    
    public static ObjectMap cache = new ObjectMap();
    public static Group[] groups;
    
    public static ChapterInfo findEntry(int chapterId, int filter) {
        try {
            // If loading adds no entry for this key, the second lookup returns null and no
            // fallback runs; the fallback runs only when something throws.
            if(cache.lookup(String.valueOf(chapterId)) == null)
                ChunkManager.loadChunk(chapterId);
            
            return (ChapterInfo)cache.lookup(String.valueOf(chapterId));
        }catch(Exception n) {
            if(filter == 0) {
                if(cache.lookup("4") == null)
                    ChunkManager.loadChunk(4);
                return (ChapterInfo)cache.lookup("4");
            }
            if(cache.lookup("0") == null)
                ChunkManager.loadChunk(0);
            
            return (ChapterInfo)cache.lookup("0");
        }
    }
    
    public static ChapterInfo findEntryAlt(int chapterId, int filter) {
        try {
            if(cache.lookup(String.valueOf(chapterId)) == null)
                ChunkManager.loadChunk(chapterId);
            
            return (ChapterInfo)cache.lookup(String.valueOf(chapterId));
        }catch(Exception e) {
            if(filter == 0) {
                if(cache.lookup("9") == null)
                    ChunkManager.loadChunk(9);
                return (ChapterInfo)cache.lookup("9");
            }
            if(cache.lookup("8") == null)
                ChunkManager.loadChunk(8);
            
            return (ChapterInfo)cache.lookup("8");
        }
    }
    
    public static ChapterInfo findEntryThird(int chapterId, int filter) {
        try {
            if(cache.lookup(String.valueOf(chapterId)) == null)
                ChunkManager.loadChunk(chapterId);
            
            return (ChapterInfo)cache.lookup(String.valueOf(chapterId));
        }catch(Exception e) {
            if(filter == 0) {
                if(cache.lookup("11") == null)
                    ChunkManager.loadChunk(11);
                return (ChapterInfo)cache.lookup("11");
            }
            if(cache.lookup("10") == null)
                ChunkManager.loadChunk(10);
            
            return (ChapterInfo)cache.lookup("10");
        }
    }
    
    public static ChapterInfo findEntryOrNull(int chapterId) {
        try {
            if(cache.lookup(String.valueOf(chapterId)) == null)
                ChunkManager.loadChunk(chapterId);
            
            return (ChapterInfo)cache.lookup(String.valueOf(chapterId));
        }catch(Exception e) {
        }
        return null;
    }
}

/*
 * Keeps settings, account data and quick slots in MIDP record stores, one store per key with the
 * value in its record 1. The store method caches open handles in open under the shortened name.
 * closeStore closes them all and empties the cache, and delete and clearAll call it first because
 * MIDP refuses to delete a store that is still open. save and loadData carry raw bytes, and the
 * string, int, board and quick-slot formats are built on them. loadQuickSlots and loadQuickItems
 * read the same record that saveQuickSlots writes, and each applies only slots of its own type.
 * Failures are swallowed: reads give null or -1, and writes do nothing.
 */
package app.map;

import com.code.main.MainCanvas;
import game.net.handler.PlayerUnit;
import game.net.handler.QuickSlot;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.rms.RecordStore;

/**
 * The record store: one RecordStore per key, the value in its record 1. Stores stay open until
 * closeStore. A missing key, or one the device refuses (store names are limited to 32
 * characters), reads as absent.
 */
public final class RmsStore {
    public static final String accountKey = "acc";
    public static final String passwordKey = "pass";
    /** The account record: boolean true, UTF name, UTF password. */
    public static final String dataKey = "account";
    public static final String nickKey = "nick";
    /** One byte per sound flag, 1 = on. */
    public static final String soundKey = "sound";
    public static final String firstToggleKey = "toggle0";
    public static final String secondToggleKey = "toggle1";
    public static final String fourthToggleKey = "toggle3";
    public static final String brightnessKey = "bright";
    public static final String volumeKey = "volume";
    public static final String speedKey = "speed";
    public static final String modeKey = "mode";
    private static final String boardKey = "board";
    private static final String quickSlotKey = "qslot";

    private static final Hashtable open = new Hashtable();

    /**
     * Keeps the last 32 characters, so a 40-character key becomes its characters 8 to 39, and two
     * keys that share their last 32 characters share one store.
     */
    private static String name(String key) {
        return key.length() > 32 ? key.substring(key.length() - 32) : key;
    }

    /**
     * Reads pass create as false, so a missing store throws and the read reports it as absent
     * instead of creating an empty store.
     */
    private static RecordStore store(String key, boolean create) throws Exception {
        key = name(key);
        RecordStore rs = (RecordStore) open.get(key);
        if (rs == null) {
            rs = RecordStore.openRecordStore(key, create);
            open.put(key, rs);
        }
        return rs;
    }

    /** The bytes saved under key, or null. */
    public static byte[] loadData(String key) {
        try {
            RecordStore rs = store(key, false);
            // Record 1 is the first record id of a new store; a store with no records reads as
            // null.
            return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void save(String key, byte[] data) {
        try {
            RecordStore rs = store(key, true);
            // The first save adds the record, and later saves overwrite record 1, so repeated
            // saves keep one value per key.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        }
    }

    public static void save(String key, String value) {
        try {
            // Encoded as UTF-8 to match the decoding in readString.
            save(key, value.getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }

    /** The string saved under key, or null. */
    public static String readString(String key) {
        byte[] data = loadData(key);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The saved character name, or "". */
    public static String readNick() {
        String nick = readString(nickKey);
        return nick == null ? "" : nick;
    }

    public static void saveInt(String key, int value) {
        // Stored big-endian, so 258 is saved as {0, 0, 1, 2}. A saved -1 cannot be told apart from
        // a missing key when loadInt reads it.
        save(key, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    /** The int saved under key, or -1. */
    public static int loadInt(String key) {
        byte[] d = loadData(key);
        if (d == null || d.length < 4) {
            return -1;
        }
        // The & 255 masks stop each signed byte from spreading its sign bit over the higher bytes.
        return (d[0] & 255) << 24 | (d[1] & 255) << 16 | (d[2] & 255) << 8 | d[3] & 255;
    }

    private static void delete(String key) {
        // Closes every cached store, not only this one, and empties the cache, so later reads and
        // writes reopen what they need.
        closeStore();
        try {
            RecordStore.deleteRecordStore(name(key));
        } catch (Exception e) {
        }
    }

    /** Deletes every record store of the game. */
    public static void clearAll() {
        closeStore();
        // listRecordStores gives null when the suite has no stores, hence the null check. The
        // names it returns are at most 32 characters long, so name() leaves them as they are.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            delete(names[i]);
        }
    }

    /** Forgets the saved account, before a new guest login. */
    public static void clearSession() {
        // Only the account, password, account-data and nick stores are deleted; settings, board
        // and quick slots remain.
        delete(accountKey);
        delete(passwordKey);
        delete(dataKey);
        delete(nickKey);
    }

    /** Closes the open stores; what was saved is kept. */
    public static void closeStore() {
        for (Enumeration e = open.elements(); e.hasMoreElements();) {
            try {
                ((RecordStore) e.nextElement()).closeRecordStore();
            } catch (Exception ex) {
            }
        }
        open.clear();
    }

    public static void saveSettings() {
        saveInt(modeKey, GameCanvas.mode);
    }

    /** The four board slots of the settings panel, four ints each. */
    public static void saveBoard() {
        // Ints are written row by row with no length prefix, so a reader must already know the
        // array's dimensions.
        int[][] slots = MainCanvas.particles.boardSlots;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < slots.length; i++) {
                for (int j = 0; j < slots[i].length; j++) {
                    out.writeInt(slots[i][j]);
                }
            }
            save(boardKey, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** Per quick slot: type, skillId, isSkill, slotItemId, cooldown. */
    public static void saveQuickSlots() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Each slot takes 9 bytes (1+1+1+2+4) in this order with no count prefix, and both
            // loaders rely on this stride.
            for (int i = 0; i < PlayerUnit.slots.length; i++) {
                QuickSlot s = PlayerUnit.slots[i];
                out.writeByte(s.type);
                out.writeByte(s.skillId);
                out.writeBoolean(s.isSkill);
                out.writeShort(s.slotItemId);
                out.writeInt(s.cooldown);
            }
            save(quickSlotKey, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** Restores the skill slots that saveQuickSlots saved. */
    public static void loadQuickSlots() {
        byte[] data = loadData(quickSlotKey);
        // With no saved data, in stays null, the loop never runs and the slots keep their current
        // values.
        StreamReader in = data == null ? null : new StreamReader(data, false);
        try {
            // An exception while reading ends the loop, and slots applied before it keep their new
            // values.
            for (int i = 0; in != null && i < PlayerUnit.slots.length; i++) {
                QuickSlot s = PlayerUnit.slots[i];
                byte type = in.input.readByte();
                byte skillId = in.input.readByte();
                boolean isSkill = in.input.readBoolean();
                short itemId = in.input.readShort();
                int cooldown = in.input.readInt();
                // Only entries saved with type 1 are applied here; all other entries leave their
                // slot unchanged.
                if (type == 1) {
                    s.type = type;
                    s.skillId = skillId;
                    s.isSkill = isSkill;
                    s.slotItemId = itemId;
                    s.cooldown = cooldown;
                }
            }
        } catch (Exception e) {
        }
    }

    /** Restores the item slots that saveQuickSlots saved, from the current inventory. */
    public static void loadQuickItems() {
        byte[] data = loadData(quickSlotKey);
        StreamReader in = data == null ? null : new StreamReader(data, false);
        try {
            for (int i = 0; in != null && i < PlayerUnit.slots.length; i++) {
                byte type = in.input.readByte();
                // Skips skillId and isSkill, reads slotItemId and then discards cooldown, keeping
                // the 9-byte stride.
                in.input.skipBytes(2);
                short itemId = in.input.readShort();
                in.input.readInt();
                // Type 2 entries are restored through setItem with the saved item id and not by
                // copying the fields.
                if (type == 2) {
                    PlayerUnit.slots[i].setItem(itemId);
                }
            }
        } catch (Exception e) {
        }
    }
}

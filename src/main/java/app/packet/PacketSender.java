/*
 * Turns client actions into command packets. Each send method creates a Packet for one command
 * byte, writes its fields in a fixed order through the packet's out stream, hands the packet to
 * the shared connection and then releases it. Callers reach the methods through one lazily created
 * instance, so every send goes through the same connection object. Where a write fails and the
 * send sits inside the try block, the error is swallowed and nothing goes out. A few methods send
 * after the try instead, so their packet still goes out even if a write failed.
 */
package app.packet;

import app.chat.LoginScreen;
import app.game.BattleScreen;
import app.game.MenuEntry;
import app.map.ConnectionManager;
import app.map.GameCanvas;
import app.map.ObjectList;
import app.map.Painter;
import app.net.Connection;
import net.Packet;

import com.code.main.GameMidlet;
import com.code.main.MainCanvas;

import game.net.handler.PacketHandler;
import game.net.handler.PlayerUnit;
import game.net.handler.QuickSlot;
import game.net.handler.ItemEntry;

import java.io.IOException;

// Builds and sends client packets; singleton
public final class PacketSender {
    /** Every send method hands its packet here. */
    public Connection connection = ConnectionManager.getInstance();

    /**
     * Holds the single sender. It stays null until the first getInstance call.
     */
    private static PacketSender instance;

    /**
     * Returns the shared sender, building it on the first call. Later calls return that same
     * object, so all callers share its connection field.
     */
    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    /**
     * Wraps the command byte in a new Packet. Every sender here uses this except the two
     * connected-only methods, which construct Packet directly.
     */
    public static Packet createPacket(byte cmd) {
        return new Packet(cmd);
    }

    // 24: placement
    public final void sendPlacement(int x, int y, int profile, int groupId, int mapId) {
        Packet packet = createPacket((byte) 24);

        try {
            // Wire order differs from parameter order: y short, profile byte, x short, groupId
            // byte, mapId short. That makes 2 + 1 + 2 + 1 + 2 = 8 body bytes.
            packet.out.writeShort(y);

            packet.out.writeByte(profile);

            packet.out.writeShort(x);
            packet.out.writeByte(groupId);

            packet.out.writeShort(mapId);

            // Send and release come after all writes, so an IOException from any write leaves the
            // packet neither sent nor released.
            connection.send(packet);

            packet.release();
        } catch (IOException ex) {}
    }

    // 24 + 0 + 127 + 0 + 0 + 1: idle
    public final void sendIdle() {
        // Same command and 8-byte layout as sendPlacement, filled with fixed values: y 0, profile
        // 127, x 0, groupId 0, mapId 1.
        Packet packet = createPacket((byte) 24);

        try {
            packet.out.writeShort(0);
            packet.out.writeByte(127);

            packet.out.writeShort(0);
            packet.out.writeByte(0);

            packet.out.writeShort(1);

            connection.send(packet);
            packet.release();
        } catch (IOException ex) {}
    }

    // 29 + 0 + target id
    public final void sendTarget(short plrTargetId) {
        Packet packet = createPacket((byte) 29);

        try {
            // A zero byte precedes the target id, giving a 3-byte body.
            packet.out.writeByte(0);
            packet.out.writeShort(plrTargetId);
            connection.send(packet);

            packet.release();
        } catch (IOException ex) {}
    }

    // 50 + target type + skill id
    public final void sendSlotAction(int skillId, byte targetType) {
        // Shares command 50 with sendMixed. Here the body is the type byte followed directly by a
        // short, while sendMixed puts a string and an extra byte in between.
        Packet packet = createPacket((byte) 50);
        try {
            packet.out.writeByte(targetType);
            packet.out.writeShort(skillId);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // 28 + type + entityId
    public final void sendByteShort(byte type, short entityId) {
        Packet packet = createPacket((byte) 28);
        try {
            // Type comes first, then the entity id, for a 3-byte body.
            packet.out.writeByte(type);
            packet.out.writeShort(entityId);

            connection.send(packet);
            packet.release();
        } catch (IOException ex) {}
    }

    // 52 + 3 + 0 + (short) 0; the arguments are not sent
    public final void sendTriple(int a, int b, int c) {
        // The body here is byte, byte, short (4 bytes). sendAreaData uses the same command 52 with
        // byte, short, short (5 bytes).
        Packet packet = createPacket((byte) 52);
        try {
             packet.out.writeByte(3);
             packet.out.writeByte(0);
             packet.out.writeShort(0);
        } catch (Exception ex) {
        }

        // Send and release sit outside the try, so the packet goes out even when a write threw.
        connection.send(packet);
        packet.release();
    }

    // 52 + areaId + x + y
    public final void sendAreaData(int areaId, int x, int y) {
        Packet packet = createPacket((byte) 52);
        try {
            // The area id is one byte, followed by x and y as shorts.
            packet.out.writeByte(areaId);
            packet.out.writeShort(x);
            packet.out.writeShort(y);
        } catch (Exception ex) {
        }

        // As in sendTriple, the send follows the try and happens even after a failed write.
        connection.send(packet);
        packet.release();
    }

    // 27 + name
    public final void sendName(String name) {
        Packet packet = createPacket((byte) 27);

        try {
            // The name is the whole body. A failing writeUTF skips both send and release.
            packet.out.writeUTF(name);

            connection.send(packet);
            packet.release();
        } catch (IOException ex) {}
    }


    // 18 + code
    public final void sendCode(short code) {
        try {
            // The packet is created inside the try, so a failure leaves no packet to release.
            Packet packet = createPacket((byte) 18);
            packet.out.writeShort(code);
            connection.send(packet);
            packet.release();
        } catch (IOException ex) {}
    }

    // 31

    public final void sendPing() {
        // There is no body and nothing is written, so no try block is needed here.
        Packet packet = createPacket((byte) 31);
        connection.send(packet);
        packet.release();
    }

    // 23 + npcId
    public final void sendId(int npcId) {
        Packet packet = createPacket((byte) 23);

        try {
            // The npc id is written as a short, making a 2-byte body.
            packet.out.writeShort(npcId);

            connection.send(packet);
            packet.release();
        } catch (IOException ex) {}
    }

    // -22 + short; the packet is not released
    public final void sendViewPlayer(short playerId) {
        // Send follows the try, so the packet goes out even if writing the id threw.
        Packet packet = createPacket((byte) -22);
        try {
            packet.out.writeShort(playerId);
        } catch (IOException ex) {
        }

        connection.send(packet);
    }

    // 1: login

    public final void sendLogin(String login, String password, String version) {
        Packet packet = createPacket((byte) 1);

        try {
            // Login, password and version strings lead the body. Then come the scale byte, three
            // GameMidlet strings, the canvas mode, the image batch id and one icon byte.
            packet.out.writeUTF(login);
            packet.out.writeUTF(password);
            packet.out.writeUTF(version);

            packet.out.writeByte(Painter.scale);

            packet.out.writeUTF(GameMidlet.client_Provider);
            packet.out.writeUTF(GameMidlet.provider);

            packet.out.writeUTF(GameMidlet.agent);
            packet.out.writeByte(GameCanvas.mode);
            packet.out.writeByte(PacketHandler.imageBatchId);
            // The icon byte is looked up in BattleScreen.buffer at LoginScreen.iconIndex. An
            // out-of-range index throws an ArrayIndexOutOfBoundsException, which this
            // IOException-only catch does not stop, so it leaves the method.
            packet.out.writeByte(BattleScreen.buffer[LoginScreen.iconIndex]);

            connection.send(packet);
            packet.release();
            // These BattleScreen resets run only after the packet was written and sent without an
            // IOException. They clear the player, the menu unit, the timer flag, the tutorial flag
            // and the deadline.
            BattleScreen.player.reset();
            BattleScreen.menuUnit = null;
            BattleScreen.timerActive = false;
            BattleScreen.isTutorial = false;
            BattleScreen.deadline = 0;
        } catch (IOException ex) {}
    }

    // -1 + scale: menu
    public final void sendMenu() {
        Packet packet = createPacket((byte) -1);
        try {
            // The only body field is Painter.scale, sent as one byte.
            packet.out.writeByte(Painter.scale);
        } catch (Exception ex) {}
        // Send and release follow the try, so the packet goes out even if the scale write failed.
        connection.send(packet);
        packet.release();
    }

    // 7 + entityId
    public final void sendSelectItem(short entityId) {
        Packet packet = createPacket((byte) 7);
        try {
            // The entity id is the whole 2-byte body.
            packet.out.writeShort(entityId);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // 205, only while connected
    public final void sendIfEnabledShort(short entityId) {
        ConnectionManager vec_connection2 = ConnectionManager.getInstance();
        // Reads the connected flag from the ConnectionManager instance. When it is false, the
        // method returns without building a packet.
        if (vec_connection2.connected) {
            // -51 as a signed byte is 205 unsigned, the number given in the heading.
            Packet packet = new Packet((byte) -51);
            try {
                packet.out.writeShort(entityId);
            } catch (Exception ex) {}
            // Send follows the try, so an error while writing the id does not stop it.
            connection.send(packet);
        }
    }

    // 204, only while connected
    public final void sendIfEnabledInt(int entityId) {
        ConnectionManager vec_connection2 = ConnectionManager.getInstance();
        // Same connected check as the short variant. Here the send sits inside the try, so a write
        // error means nothing is sent.
        if (vec_connection2.connected) {
            // -52 as a signed byte is 204 unsigned. The int argument goes through writeShort,
            // giving the same 2-byte body as the short variant.
            Packet packet = new Packet((byte) -52);
            try {
                packet.out.writeShort(entityId);
                connection.send(packet);
            } catch (Exception ex) {}

        }
    }

    // -30 + menuId + targetIndex + choice
    public final void sendMenuChoice(short menuId, byte targetIndex, byte choice) {
        Packet packet = createPacket((byte) -30);
        try {
            // Menu id short, then target index byte, then choice byte: 4 body bytes.
            packet.out.writeShort(menuId);
            packet.out.writeByte(targetIndex);
            packet.out.writeByte(choice);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // 224
    public final void sendItemUse(short entityId, byte invSlot, byte val) {
        // Same body layout as the -30 menu choice; only the command byte differs, and -32 reads as
        // 224 unsigned.
        Packet packet = createPacket((byte) -32);
        try {
            packet.out.writeShort(entityId);
            packet.out.writeByte(invSlot);
            packet.out.writeByte(val);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // 71
    public final void sendChat(String msg) {
        // The message string is the whole body.
        Packet packet = createPacket((byte) 71);
        try {
            packet.out.writeUTF(msg);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // 89 + val
    public final void sendInt(int val) {
        Packet packet = createPacket((byte) 89);
        try {
            // The int argument goes out through writeByte as a single byte.
            packet.out.writeByte(val);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // -72 + byte + byte + short
    public final void sendThreeFields(int first, int second, int value) {
        Packet packet = createPacket((byte) -72);
        try {
            // Two bytes and then a short: 4 body bytes.
            packet.out.writeByte(first);
            packet.out.writeByte(second);
            packet.out.writeShort(value);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }
    // 101 + type + utf
    public final void sendStringOnly(byte type, String str) {
        Packet packet = createPacket((byte) 101);
        try {
            // The type byte comes before the string, so the receiver reads the type first.
            packet.out.writeByte(type);
            packet.out.writeUTF(str);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // 49 + val
    public final void sendByte(byte val) {
        Packet packet = createPacket((byte) 49);
        try {
            // A single byte body under command 49.
            packet.out.writeByte(val);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // 50
    public final void sendMixed(byte type, String str, byte option, short row) {
        // Shares command 50 with sendSlotAction. The order is type byte, string, option byte, then
        // the row as a short.
        Packet packet = createPacket((byte) 50);
        try {
            packet.out.writeByte(type);
            packet.out.writeUTF(str);
            packet.out.writeByte(option);
            packet.out.writeShort(row);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // 200
    public final void sendCancel() {
        try {
            // -56 is 200 unsigned. The packet carries no body.
            Packet packet = createPacket((byte) -56);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // -------------------------------------------------
    // 48 + val; 1 and 3 add a short, 2 adds a short and a string
    public final void sendParty(byte val, short targetId, short answer, String text) {
        try {
            Packet packet = createPacket((byte) 48);
            packet.out.writeByte(val);
            // val 0, and any val other than 1, 2 or 3, sends just the val byte. Values 1 and 3 add
            // the same targetId short.
            if (val != 0) {
                if (val == 1) {
                    packet.out.writeShort(targetId);
                } else if (val == 2) {
                    // For val 2 the answer precedes the text.
                    packet.out.writeShort(answer);
                    packet.out.writeUTF(text);
                } else if (val == 3) {
                    packet.out.writeShort(targetId);
                }
            }
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }

    // 54 + answer + matchId
    public final void sendMatchAnswer(byte answer, short matchId) {

        try {
            Packet packet = createPacket((byte) 54);
            // write(int) emits one byte here, so the answer takes one byte ahead of the match id
            // short.
            packet.out.write(answer);
            packet.out.writeShort(matchId);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }





    // 197 + 0 + count + menu item positions
    public final void sendList(int val, ObjectList menuItems) {
        // -59 is 197 unsigned.
        Packet packet = createPacket((byte) -59);

        try {
            // A zero byte leads the body, ahead of the count.
            packet.out.writeByte(0);
            // The count is the list size cast to a byte. After it comes one flagIndex byte per non-null
            // item; null entries write nothing.
            byte valResult = (byte) menuItems.size();
            packet.out.writeByte(valResult);
            for (int i = 0; i < menuItems.size(); i++) {
                MenuEntry item = (MenuEntry)menuItems.get(i);
                if (item != null) {
                    // Each written byte is the entry's flagIndex, in list order.
                    packet.out.writeByte(item.flagIndex);
                }
            }
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // 67 + type + subType + count + ids
    public final void sendBytesList(byte type, byte subType, ObjectList items) {
        Packet packet = createPacket((byte) 67);

        try {
            packet.out.writeByte(type);
            packet.out.writeByte(subType);
            // The size is cast to a byte and also drives the loop below.
            byte result = (byte) items.size();
            packet.out.writeByte(result);
            // The loop bound is the byte count rather than items.size(). A size of 3 gives three
            // iterations and up to three object-id shorts, one for each non-null entry.
            for (int i = 0; i < result; i++) {
                ItemEntry item = (ItemEntry) items.get(i);
                if (item != null) {
                    packet.out.writeShort(item.objectId);
                }
            }
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // 67 + 5 + three shorts
    public final void sendThreeShorts(byte type, short first, short second, short third) {
        Packet packet = createPacket((byte) 67);

        try {
            // Subtype byte 5 is fixed, followed by three shorts: 7 body bytes.
            packet.out.writeByte(5);
            packet.out.writeShort(first);
            packet.out.writeShort(second);
            packet.out.writeShort(third);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // 66 + 1 + short
    public final void sendTypedShort(byte type, short value) {
        Packet packet = createPacket((byte) 66);
        try {
            // Subtype 1, then the short: 3 body bytes. Command 66 is shared with sendStringShort
            // (subtype 2) and sendByteInt (subtype from the caller).
            packet.out.writeByte(1);
            packet.out.writeShort(value);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // 66 + 2 + short + string
    public final void sendStringShort(byte type, String text, short value) {
        Packet packet = createPacket((byte) 66);
        try {
            packet.out.writeByte(2);
            // Under subtype 2, the short comes before the text, even though the parameters list
            // text first.
            packet.out.writeShort(value);
            packet.out.writeUTF(text);

            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }
    // 66 + mode + value
    public final void sendByteInt(byte value, int mode) {
        Packet packet = createPacket((byte) 66);
        try {
            // mode is written first even though it is the second parameter, then value: 2 body
            // bytes.
            packet.out.writeByte(mode);
            packet.out.writeByte(value);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // 3 + count + quick slot skills (-1 for an empty slot)
    public final void sendQuickSlots() {
        Packet packet = createPacket((byte) 3);

        try {
            // The count is the slot array length. Each slot adds one byte, so the body is length +
            // 1 bytes. For example, four slots with the third empty give 4, skill, skill, -1,
            // skill.
            int length = PlayerUnit.slots.length;
            packet.out.writeByte(length);
            for (int i = 0; i < length; ++i) {
                QuickSlot item = PlayerUnit.slots[i];
                if (item == null) {
                    // An empty slot is marked as -1 so that every slot still takes exactly one
                    // byte.
                    packet.out.writeByte(-1);
                } else {
                    packet.out.writeByte(item.skillId);
                }
            }

            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // 15

    public final void sendSimple() {

        // The command byte alone, with no body.
        Packet packet = createPacket((byte) 15);
        try {
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // 68 + count + (id + count) per item

    public final void sendItemsWithCounts(ObjectList items, int[] counts) {
        try {
            Packet packet = createPacket((byte) 68);
            // The count byte is items.size(), taken before the loop.
            int length = items.size();
            packet.out.writeByte(length);
            for (int i = 0; i < length; ++i) {
                ItemEntry item = (ItemEntry) items.get(i);
                if (item != null) {
                    packet.out.writeShort(item.objectId);
                    // counts is indexed in step with items, so it must be at least as long as
                    // items. A shorter array throws, the exception is swallowed, and nothing is
                    // sent. Each non-null item adds 3 bytes: a short id and a byte count.
                    packet.out.writeByte(counts[i]);
                }
            }
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // 70 + mode; mode 2 is never sent from here
    public final void sendSwitchItem(int mode, ItemEntry oldItem, ObjectList items) {
        Packet packet = createPacket((byte) 70);
        try {
            packet.out.writeByte(mode);
            // Mode 1 appends the old item's id. Modes other than 1 and 2 send only the mode byte.
            switch (mode) {
                case 1:
                    // For mode 1, oldItem must be non-null. Otherwise the throw is swallowed and
                    // nothing is sent.
                    packet.out.writeShort(oldItem.objectId);

                    break;
                case 2:
                    packet.out.writeShort(oldItem.objectId);
                throw new NullPointerException();
            }

            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // 70 + 2 + id + count + ids
    public final void sendArrayItems(int mode, ItemEntry item, ItemEntry[] items) {
        Packet packet = createPacket((byte) 70);

        try {
            // The subtype byte 2 is written first, then the lead item's id.
            packet.out.writeByte(2);
            packet.out.writeShort(item.objectId);
            int length = items.length;
            // The count is the array length, null slots included, while the loop below writes ids
            // only for non-null slots.
            packet.out.writeByte(length);

            for (int i = 0; i < length; ++i) {
                if (items[i] != null) {
                    packet.out.writeShort(items[i].objectId);
                }
            }
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // ------------------------------------------------------------
    // 235 + 1 + short
    public final void sendShortByte(short entityId, byte val) {
        // -21 is 235 unsigned. A fixed subtype byte 1 precedes the entity id: 3 body bytes.
        Packet packet = createPacket((byte) -21);
        try {
            packet.out.writeByte(1);
            packet.out.writeShort(entityId);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }
    // -76 + short
    public final void sendShortValue(short val) {
        Packet packet = createPacket((byte) -76);
        try {
            // A single short makes up the body.
            packet.out.writeShort(val);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {}
    }
    /**
     * Delegates with a null string and null items. Mode 0 writes items and mode -1 writes the
     * string, so both of those modes read arguments this method leaves null.
     */
    public final void sendTradeAction(int mode) {
        sendTrade(mode, null, -1,null);
    }
    /**
     * Sends mode -1, so the packet is the mode byte followed by playerName.
     */
    public final void sendTradeRequest(int j, String playerName) {
        sendTrade(-1, playerName, -1,null);
    }

    // -77 + val; 0 adds the coins and (id + level) per item, -1 adds a string
    public final void sendTrade(int val, String str, int coins, ObjectList items) {
        try {

            Packet packet = createPacket((byte) -77);

            // The mode byte always comes first and decides which fields follow.
            packet.out.writeByte(val);

            // Mode 0 body is an int coin amount, a short count, then a short id and an int level per
            // item. Two items give 4 + 2 + 2 × 6 = 18 bytes after the mode byte. items and every
            // entry must be non-null; otherwise the throw is swallowed and no packet goes out.
            if (val == 0) {
                packet.out.writeInt(coins);
                packet.out.writeShort(items.size());
                for (int i = 0; i < items.size(); i++) {

                    final ItemEntry item = (ItemEntry)items.get(i);
                    packet.out.writeShort(item.objectId);
                    packet.out.writeInt(item.level);
                }

            } else {
                // Only mode -1 adds the string. Modes other than 0 and -1 send only the mode byte.
                if (val == -1) {
                    packet.out.writeUTF(str);
                }
            }
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // -78 + 1 + short + byte
    public final void sendPair(int id, int value) {
        try {
            Packet packet = createPacket((byte) -78);
            // Subtype 1, then the id as a short, then the value as a byte: 4 body bytes under
            // command -78.
            packet.out.writeByte(1);
            packet.out.writeShort(id);
            packet.out.writeByte(value);

            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // -78 + 0 + val
    public final void sendSingleInt(int val) {
        try {
            Packet packet = createPacket((byte) -78);
            // Subtype 0, then a single byte for val: 2 body bytes.
            packet.out.writeByte(0);
            packet.out.writeByte(val);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }

    // -78 + 2 + val
    public final void sendStringOnlyWithMode(String val) {
        try {
            Packet packet = createPacket((byte) -78);
            // Subtype 2 precedes the string, which completes the -78 family next to subtypes 0 and
            // 1.
            packet.out.writeByte(2);
            packet.out.writeUTF(val);
            connection.send(packet);
            packet.release();
        } catch (Exception ex) {
        }
    }


}

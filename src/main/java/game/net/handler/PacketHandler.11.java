package game.net.handler;

import app.command.ActionCommand;
import app.command.MenuScreen;
import app.game.BattleScreen;
import app.game.NoticeEntry;
import app.map.ObjectList;
import app.map.SoundManager;
import net.Packet;
import com.code.main.MainCanvas;

/**
 * Static handlers that each read one packet's fields in order and apply them to the shared
 * screens.
 */
public final class PacketHandler implements CommandListener {

    public static void showFloatingText(Packet packet) {
        // Any read failure ends handling silently; updates already applied are kept.
        try {
            // Field order must match the sender: short, four ints, two bytes, a string, then an
            // optional byte.
            short entityId = packet.reader.input.readShort();
            int hp = packet.reader.input.readInt();
            int maxHp = packet.reader.input.readInt();
            int mpDelta = packet.reader.input.readInt();
            int epDelta = packet.reader.input.readInt();
            byte objectType = packet.reader.input.readByte();
            byte color = packet.reader.input.readByte();
            String text = packet.reader.input.readUTF();
            Sprite target = MainCanvas.mainMenu.findObject(entityId, objectType);

            byte status = -1;
            // The status byte is optional: if the packet ends here the read throws, status stays
            // -1, and only the health and delta updates apply.
            try {
                status = packet.reader.input.readByte();
            } catch (Exception e) {
            }
            if (status != -1 && target != null) {
                // For any target other than the player, with flags[2] off, this return also skips
                // the health update below.
                if (!target.equals(BattleScreen.player) && !MainCanvas.particles.flags[2]) {
                    return;
                }
                if (status == 0) BattleScreen.addFloatText("", target.x, target.y - 35, 8, true);
                else if (status == 1) BattleScreen.addFloatText("", target.x, target.y - 35, 9, true);
                else if (status == 2) BattleScreen.addFloatText("", target.x, target.y - 35, 10, true);
                else if (status == 3) BattleScreen.addFloatText("", target.x, target.y - 35, 11, true);
            }

            if (target == null) return;
            target.setHealth(hp);
            target.setMaxHealth(maxHp);

            // 仅对 player 或开启 particles 玩家显示
            if (target.equals(BattleScreen.player) || MainCanvas.particles.flags[2]) {
                // Negative deltas already carry their minus sign, so only positive ones get "+": 5
                // shows "+5", -12 shows "-12", and 0 shows nothing.
                if (mpDelta > 0)
                    BattleScreen.addFloatText("+" + mpDelta, target.x, target.y - 35, 7, true);
                else if (mpDelta < 0)
                    BattleScreen.addFloatText(mpDelta + "", target.x, target.y - 35, 1, true);

                if (epDelta > 0)
                    BattleScreen.addFloatText("+" + epDelta, target.x, target.y - 35, 6, true);
                else if (epDelta < 0)
                    BattleScreen.addFloatText(epDelta + "", target.x, target.y - 35, 5, true);

                // An empty text adds no float; otherwise it uses the colour byte from the packet.
                if (!text.equals(""))
                    BattleScreen.addFloatText(text, target.x, target.y - 35, color, true);
            }
        } catch (Exception e) {
        }
    }

    public static void receiveChatMessage(Packet packet) {
        try {
            String sender = packet.reader.input.readUTF();
            String content = packet.reader.input.readUTF();
            byte channel = packet.reader.input.readByte();
            String sysPrefix;
            // An empty prefix means plain chat. Otherwise the prefix becomes the entry key and
            // line label, and the sender moves into the text.
            if ((sysPrefix = packet.reader.input.readUTF()).equals("")) {
                if (!MainCanvas.rootScreen.hidden)
                    MainCanvas.tileMap.addEntry(sender, (byte) 0, Strings.chatNotice, 0);
                MainCanvas.rootScreen.addChatLine(sender, sender + ": ", content, (byte) 0, false);

                if (MainCanvas.rootScreen != null && !MainCanvas.rootScreen.hidden) {
                    // This only lifts a zero or negative count by one; a positive count is left as
                    // is.
                    if (BattleScreen.bombCount <= 0)
                        BattleScreen.bombCount++;
                }
                // Only plain chat on channel 1 calls prepareScreen.
                if (channel == 1) {
                    MainCanvas.prepareScreen();
                }
            } else {
                // 带系统前缀的消息
                if (!MainCanvas.rootScreen.hidden) {
                    MainCanvas.tileMap.addEntry(sysPrefix, (byte) 0, sender + ": " + Strings.chatNotice, 0);
                }
                MainCanvas.rootScreen.addChatLine(sysPrefix, sender + ": ", content, (byte) 0, false);

                if (MainCanvas.rootScreen != null && !MainCanvas.rootScreen.hidden) {
                    if (BattleScreen.bombCount <= 0)
                        BattleScreen.bombCount++;
                }
            }
        } catch (Exception e) {
        }
    }

    public static void updatePlayerStatus(Packet packet) {
        try {
            short entityId = packet.reader.input.readShort();
            byte statusType = packet.reader.input.readByte();
            byte value = packet.reader.input.readByte();
            // The status type also serves as the object type for the lookup.
            Sprite target = MainCanvas.mainMenu.findObject(entityId, statusType);
            if (target != null) {
                target.setPriority(value);
            }
        } catch (Exception e) {
        }
    }

    public static void receiveSystemMessage(Packet packet) {
        try {
            byte channel;
            // Only channel 0 is handled; other channels leave the text unread.
            if ((channel = packet.reader.input.readByte()) == 0) {
                String text = packet.reader.input.readUTF();
                MainCanvas.tileMap.addEntry(text, (byte) 1, Strings.systemNotice, 0);
                BattleScreen.bombCount++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 添加列表条目
     */
    public static void addListEntry(Packet packet) {
        try {
            short iconId = packet.reader.input.readShort();
            String sender = packet.reader.input.readUTF();
            int nameColor = packet.reader.input.readInt();

            MenuScreen menu = MainCanvas.tileMap;
            String text = Strings.entryText;
            SoundManager.playSfx(29, SoundManager.musicVolume);

            // 尚无该条目时新建，并重新计算可见范围
            ActionCommand entry;
            // Entries are keyed by sender and category 4, so a repeat sender reuses its entry and
            // the visible window is not recomputed.
            if ((entry = MenuScreen.findEntry(sender, (byte) 4)) == null) {
                entry = new ActionCommand(0, 4, sender, text);
                entry.iconId = iconId;
                MenuScreen.entries.add(entry);
                menu.refresh();
                // Worked example: offset 120 and itemHeight 40 give firstVisible 3. With
                // visibleCount 5, lastVisible is 8. With 6 entries it becomes last 6, first 1.
                // With 3 entries, first would be -2, so it is clamped to 0.
                menu.firstVisible = menu.scroller.offset / menu.itemHeight;
                menu.lastVisible = menu.firstVisible + menu.visibleCount;
                if (menu.lastVisible > MenuScreen.entries.size()) {
                    menu.lastVisible = MenuScreen.entries.size();
                    menu.firstVisible = menu.lastVisible - menu.visibleCount;
                }
                if (menu.firstVisible < 0) {
                    menu.firstVisible = 0;
                }
            }
            // A sender equal to chatNotice is not marked pending, coloured or saved.
            if (sender.compareTo(Strings.chatNotice) != 0) {
                BattleScreen.pendingCount++;
                entry.state = 1;
                entry.color = nameColor;
                entry.iconId = iconId;
                // A separate copy goes into savedEntries, at most once per sender.
                if (MenuScreen.findSaved(sender, (byte) 4) == null) {
                    ActionCommand copy = new ActionCommand(entry.id, entry.category, entry.name, entry.text);
                    copy.iconId = iconId;
                    MenuScreen.savedEntries.add(copy);
                }
            }
            BattleScreen.bombCount++;
        } catch (Exception e) {
        }
    }

    /**
     * 列表数据显示
     */
    public static void handleShopData(Packet packet) {
        try {
            // dataType selects the record layout. Each layout has itemCount records, then a byte
            // count of extra strings. Any other type reads nothing further and shows nothing.
            byte dataType = packet.reader.input.readByte();
            String title = packet.reader.input.readUTF();
            short itemCount = packet.reader.input.readShort();

            if (dataType == 0) {
                ObjectList sprites = new ObjectList();
                for (int i = 0; i < itemCount; i++) {
                    BaseSprite sprite = new BaseSprite();
                    sprite.spriteId = packet.reader.input.readShort();
                    ((Entity) sprite).name = packet.reader.input.readUTF();
                    ((Entity) sprite).iconId = (short) packet.reader.input.readUnsignedByte();
                    sprite.sortKey = packet.reader.input.readInt();
                    sprite.timestamp = packet.reader.input.readLong();
                    sprite.kind = packet.reader.input.readByte();
                    // This string is read only to keep the stream aligned with the following
                    // fields.
                    packet.reader.input.readUTF();
                    if (dataType == 1) {
                        // 此信息未使用，读取后丢弃
                        packet.reader.input.readByte();
                    }
                    // The state count is a signed byte. A negative count throws, and the outer
                    // catch drops the whole popup.
                    short[] states = new short[packet.reader.input.readByte()];
                    for (int j = 0; j < states.length; j++) {
                        states[j] = packet.reader.input.readShort();
                    }
                    sprite.setStates(states);
                    sprites.add(sprite);
                }
                String[] extra = new String[packet.reader.input.readByte()];
                for (int i = 0; i < extra.length; i++) {
                    extra[i] = packet.reader.input.readUTF();
                }
                MainCanvas.popup.showEntries(sprites, dataType, title, extra);
            } else if (dataType == 1) {
                ObjectList entries = new ObjectList();
                for (int i = 0; i < itemCount; i++) {
                    String name = packet.reader.input.readUTF();
                    byte param2 = packet.reader.input.readByte();
                    // The index is narrowed to a byte, so item 128 gets id -128.
                    entries.add(new NoticeEntry((byte) i, param2, name));
                }
                String[] extra = new String[packet.reader.input.readByte()];
                for (int i = 0; i < extra.length; i++) {
                    extra[i] = packet.reader.input.readUTF();
                }
                MainCanvas.popup.showEntries(entries, dataType, title, extra);
            } else if (dataType == 2) {
                ObjectList players = new ObjectList();
                for (int i = 0; i < itemCount; i++) {
                    BaseSprite player = new BaseSprite();
                    player.spriteId = packet.reader.input.readShort();
                    ((Entity) player).name = packet.reader.input.readUTF();
                    ((Entity) player).iconId = (short) packet.reader.input.readUnsignedByte();
                    player.sortKey = packet.reader.input.readInt();
                    player.timestamp = packet.reader.input.readLong();
                    player.kind = packet.reader.input.readByte();
                    // Type 2 records differ from type 0 only by this discarded int in place of the
                    // discarded string.
                    packet.reader.input.readInt();
                    short[] states = new short[packet.reader.input.readByte()];
                    for (int j = 0; j < states.length; j++) {
                        states[j] = packet.reader.input.readShort();
                    }
                    player.setStates(states);
                    players.add(player);
                }
                String[] extra = new String[packet.reader.input.readByte()];
                for (int i = 0; i < extra.length; i++) {
                    extra[i] = packet.reader.input.readUTF();
                }
                MainCanvas.popup.showEntries(players, dataType, title, extra);
            }
        } catch (Exception e) {
        }
    }

}

package game.net.handler;

import app.chat.LoginScreen;
import app.command.ActionCommand;
import app.command.MenuScreen;
import app.game.BattleScreen;
import app.game.LoadingScene;
import app.map.ConnectionManager;
import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.Painter;
import app.map.RmsStore;
import app.map.SoundManager;
import app.ui.Fonts;
import net.Packet;
import com.code.main.MainCanvas;

/**
 * Decodes the payloads of incoming server packets and applies them to the
 * game state and its screens.
 */
public final class PacketHandler implements CommandListener {
    public short code;

    /**
     * Party packet: type 0 carries the member list and opens the party panel,
     * type 1 carries a party notice for the message list.
     */
    public static void handleParty(Packet packet) {
        // Fields are read in the order the server writes them. Any exception, including a packet
        // that ends early, silently abandons the rest of the packet.
        try {
            switch (((packet).reader).input.readByte()) {
                case 0: {
                    // The whole member list is read before the popup is touched, so a packet that
                    // ends early leaves the panel as it was.
                    ObjectList members = new ObjectList();
                    String leader = ((packet).reader).input.readUTF();
                    byte memberCount = ((packet).reader).input.readByte();
                    int i = 0;
                    // memberCount is a signed byte, so at most 127 members; a negative count gives
                    // an empty list.
                    while (i < memberCount) {
                        PartyMember member = new PartyMember();
                        member.name = ((packet).reader).input.readUTF();
                        // The leader is matched by exact, case-sensitive name, so only a member
                        // whose name equals the leader string is flagged.
                        if (member.name.equals(leader)) {
                            member.leader = true;
                        }
                        member.level = ((packet).reader).input.readShort();
                        member.info = ((packet).reader).input.readUTF();
                        member.status = ((packet).reader).input.readByte();
                        members.add(member);
                        i++;
                    }
                    PartyPanel p = MainCanvas.popup;
                    p.scroll.reset(0);
                    p.rowHeight = 40;
                    p.leaderName = leader;
                    p.mode = 3;
                    p.items = members;
                    p.width = 140;
                    p.height = 130;
                    // The panel is centred on screen: with screenWidth 240 and width 140, posX is
                    // 50.
                    p.posX = MainCanvas.screenWidth / 2 - p.width / 2;
                    p.posY = MainCanvas.screenHeight / 2 - p.height / 2;
                    p.closeButton = new Label("\u0110\u00f3ng", p, 200);
                    p.closeButton.setPosition(p.posX + p.width / 2 - Label.labelWidth / 2,
                            p.posY + p.height + 2);
                    // Menu entries are rebuilt on every party packet so entries from an earlier
                    // leader view never remain.
                    p.menuItems.elements.removeAllElements();
                    p.menuItems.add(new Label("R\u1eddi \u0111\u1ed9i", p, 2));
                    // Only the party leader gets the kick and disband entries
                    if (BattleScreen.player.name.equals(leader)) {
                        p.menuItems.add(new Label("Tr\u1ee5c xu\u1ea5t", p, 1));
                        p.menuItems.add(new Label("Gi\u1ea3i t\u00e1n", p, 3));
                    }
                    p.menuItems.add(new Label("Ch\u00e1t nh\u00f3m", p, 4));
                    p.title = Strings.partyTitle;
                    p.selectedIndex = -1;
                    p.active = true;
                    MainCanvas.mainMenu.focusIndex = 0;
                    break;
                }
                case 1: {
                    String notice = ((packet).reader).input.readUTF();
                    MainCanvas.tileMap.addEntry(notice, (byte) 2, Strings.partyNotice, 0);
                    BattleScreen.bombCount++;
                    return;
                }
                default:
                    return;
            }
        } catch (Exception pe) {
        }
    }

    public final void onUpdate(Painter painter, int id, int x, int y, Object data) {
    }

    public final void handleTimedBuff(Packet packet) {
        byte clear;
        short owner;
        String message;
        int durationSecs;
        short code;
        byte isSelf;
        try {
            isSelf = ((packet).reader).input.readByte();
            owner = ((packet).reader).input.readShort();
            message = ((packet).reader).input.readUTF();
            durationSecs = ((packet).reader).input.readInt();
            // The trailing code and clear fields are optional. If the packet ends before them,
            // both fall back to -1 and the message and duration still apply.
            try {
                code = ((packet).reader).input.readShort();
                clear = ((packet).reader).input.readByte();
            } catch (Exception pe) {
                code = -1;
                clear = -1;
            }
            // Only the banner uses this value; a 30-second buff expires at now + 30000 ms.
            // Countdown sprites take their expiry from System.currentTimeMillis below.
            long expiresAt = GameUtils.now() + durationSecs * 1000;
            // Any type other than -1 drives the banner; -1 updates the countdown of an owner
            if (isSelf != -1) {
                // A negative duration leaves the current banner unchanged, and 0 removes it.
                if (durationSecs > 0) {
                    BattleScreen.banner = new CountdownBar(expiresAt, message);
                }
                if (durationSecs == 0) {
                    BattleScreen.banner = null;
                }
            }
            // With type -1, a negative duration changes nothing.
            if (isSelf == -1 && durationSecs >= 0) {
                boolean found = false;
                Countdown sprite = null;
                int si = 0;
                // The first sprite with a matching ownerId wins and null slots are skipped, so
                // this method keeps at most one sprite per owner.
                while (si < BattleScreen.activeSprites.size()) {
                    Countdown s = (Countdown) BattleScreen.activeSprites
                            .get(si);
                    if (s != null && s.ownerId == owner) {
                        sprite = s;
                        found = true;
                        break;
                    }
                    si++;
                }
                if (!found) {
                    sprite = new Countdown(owner, code, durationSecs,
                            message, clear);
                    BattleScreen.activeSprites.add(sprite);
                }
                // New and existing sprites both get these fields, so a repeated packet for the
                // same owner refreshes its countdown instead of adding another one.
                if (sprite != null) {
                    sprite.text = message;
                    sprite.code = code;
                    sprite.expiresAt = System.currentTimeMillis()
                            + ((long) durationSecs * 1000L);
                    // Only -2 marks the sprite expired. Any other value, including the -1
                    // fallback, leaves the flag as it was.
                    if (clear == -2) {
                        sprite.expired = true;
                    }
                }
            }
        } catch (Exception pe) {
        }
    }

    public static void handleItemList(Packet packet) {
        try {
            byte count = ((packet).reader).input.readByte();
            String type = ((packet).reader).input.readUTF();
            ObjectList entries = new ObjectList();
            int i = 0;
            while (i < count) {
                ItemEntry e = new ItemEntry();
                e.id = ((packet).reader).input.readShort();
                e.kind = ((packet).reader).input.readByte();
                e.count = ((packet).reader).input
                        .readInt();
                new StringBuilder("so luong item ").append(
                        e.count);
                GameUtils.reserve();
                entries.add((Object) e);
                i++;
            }
            // The list menu opens only after every entry has been read.
            MainCanvas.showListMenu(type, entries);
        } catch (Exception pe) {
        }
    }

    public static void handleBigImage(Packet packet) {
        try {
            byte type = ((packet).reader).input.readByte();
            int size = ((packet).reader).input.readInt();
            // A size of 0 or less stores nothing.
            if (size > 0) {
                byte[] data = new byte[size];
                int i = 0;
                while (i < size) {
                    data[i] = ((packet).reader).input
                            .readByte();
                    i++;
                }
                // The key combines the image type and the current map id: type 2 on map 15 gives
                // "bigimgmap2@15".
                RmsStore.save(MainCanvas.getResourcePath(new StringBuilder("bigimgmap").append(type).append("@")
                        .append(MapManager.mapId).toString()), data);
            }
        } catch (Exception pe) {
        }
    }

    public static void handleShortArray(Packet packet) {
        try {
            // ids is cleared first, so a failed length read leaves null rather than the previous
            // array. A negative length throws, is caught, and also leaves null.
            MainCanvas.mainMenu.ids = null;
            byte len = ((packet).reader).input.readByte();
            MainCanvas.mainMenu.ids = new short[len];
            int i = 0;
            while (i < len) {
                MainCanvas.mainMenu.ids[i] = ((packet).reader).input
                        .readShort();
                i++;
            }
        } catch (Exception pe) {
        }
    }

    public static void handleSelectMenu(Packet packet) {
        try {
            // badgeId is reset first, so a packet that fails before its trailing short leaves it
            // at -1.
            MainCanvas.popup.badgeId = -1;
            ObjectList groups = new ObjectList();
            String title = ((packet).reader).input.readUTF();
            byte groupCount = ((packet).reader).input.readByte();
            // One line per group header plus one per entry: 2 groups with 3 and 4 entries give 9.
            int totalLines = 0 + groupCount;
            int g = 0;
            while (g < groupCount) {
                NamedGroup group = new NamedGroup();
                group.name = ((packet).reader).input
                        .readUTF();
                byte entryCount = ((packet).reader).input.readByte();
                totalLines += entryCount;
                group.entries = new String[entryCount];
                int k = 0;
                while (k < entryCount) {
                    group.entries[k] = ((packet).reader).input.readUTF();
                    k++;
                }
                groups.add(group);
                g++;
            }
            MainCanvas.popup.badgeId = ((packet).reader).input.readShort();
            PartyPanel p = MainCanvas.popup;
            String title2 = title;
            p.scroll.reset(0);
            p.rowHeight = 40;
            p.pageCount = totalLines;
            p.mode = 4;
            p.items = groups;
            p.width = 140;
            p.height = 130;
            p.width = 200;
            // Screens narrower than 200 get a full-width panel with posX 0.
            if (p.width > MainCanvas.screenWidth) {
                p.width = MainCanvas.screenWidth;
            }
            p.posX = MainCanvas.screenWidth / 2 - p.width / 2;
            p.posY = MainCanvas.screenHeight / 2 - p.height / 2;
            p.closeButton = new Label(Strings.closeText, p, 200);
            p.closeButton.setPosition(p.posX + p.width / 2 - Label.labelWidth / 2,
                    p.posY + p.height + 2);
            p.selectedIndex = -1;
            p.title = title2;
            p.active = true;
            // Add the extra lines needed by entries that wrap
            int iComputedLines = 0;
            while (iComputedLines < groups.size()) {
                NamedGroup group = (NamedGroup) groups
                        .get(iComputedLines);
                if (group != null) {
                    int l = 0;
                    while (l < group.entries.length) {
                        int extraPad = 0;
                        // Wrap width is width - 20 on pointer devices and the full width
                        // otherwise, so a 200-wide panel wraps at 180 or 200.
                        if (!MainCanvas.hasPointer) {
                            extraPad = 20;
                        }
                        String[] wrapped = Fonts.wrapper.wrap(
                                group.entries[l], p.width + extraPad - 20);
                        if (wrapped.length > 1) {
                            // An entry that wraps onto n lines adds n - 1 to the count.
                            p.pageCount += wrapped.length - 1;
                        }
                        l++;
                    }
                }
                iComputedLines++;
            }
        } catch (Exception pe) {
        }
    }

    public static void handleCountdown(Packet packet) {
        try {
            String message = ((packet).reader).input.readUTF();
            byte secs = ((packet).reader).input.readByte();
            // -1 sends the player back to the login screen with the message. Any other value sets
            // a reconnect deadline secs seconds ahead (5 gives now + 5000) and closes the
            // connection.
            if (secs == -1) {
                LoginScreen.getInstance().show();
                MainCanvas.showOk(message);
                return;
            }
            LoadingScene.loginDeadline = GameUtils.now() + secs * 1000;
            ConnectionManager.getInstance().close();
        } catch (Exception pe) {
        }
    }

    public static void handleDetailPanel(Packet packet) {
        try {
            int entryValue = ((packet).reader).input.readInt();
            // The password is read before the username, and the command below takes them in the
            // same password-then-username order.
            String password = ((packet).reader).input.readUTF();
            String username = ((packet).reader).input.readUTF();
            String option = ((packet).reader).input.readUTF();
            ItemEntry ev = new ItemEntry();
            ev.itemId = ((packet).reader).input.readShort();
            ev.rank = ((packet).reader).input.readByte();
            ev.price = ((packet).reader).input.readShort();
            ev.quality = ((packet).reader).input.readByte();
            ev.itemName = ((packet).reader).input.readUTF();
            ev.grade = ((packet).reader).input.readByte();
            ev.stars = ((packet).reader).input.readByte();
            ev.id = ((packet).reader).input.readShort();
            ev.kind = ((packet).reader).input.readByte();
            ev.locked = ((packet).reader).input.readBoolean();
            ev.equipped = ((packet).reader).input.readBoolean();
            ev.value = ((packet).reader).input.readInt();
            ev.count = ((packet).reader).input.readInt();
            byte option2Count = ((packet).reader).input.readByte();
            int i = 0;
            while (i < option2Count) {
                ObjectPart option2 = new ObjectPart();
                option2.partId = ((packet).reader).input.readShort();
                option2.partType = ((packet).reader).input.readByte();
                option2.value = ((packet).reader).input.readInt();
                option2.extra = ((packet).reader).input
                        .readInt();
                ev.options.add(option2);
                i++;
            }
            ev.optionCount = ((packet).reader).input.readByte();
            MenuScreen ff = MainCanvas.tileMap;
            String password2 = password;
            String opt = option;
            int entryValue2 = entryValue;
            String option3 = username;
            int entryKind = 8;
            ActionCommand newCmd = new ActionCommand(0, 8, opt,
                    Strings.itemPrompt, entryValue2, ev, password2, option3);
            MenuScreen.entries.add(newCmd);
            ff.rebuildMenu();
            // Keep the visible window inside the entry list
            ff.firstVisibleIndex = ff.scrollBar.total / ff.rowHeight;
            ff.lastVisibleIndex = ff.firstVisibleIndex + ff.visibleRows;
            if (ff.lastVisibleIndex > MenuScreen.entries.size()) {
                ff.lastVisibleIndex = MenuScreen.entries.size();
                ff.firstVisibleIndex = ff.lastVisibleIndex - ff.visibleRows;
            }
            // With fewer entries than visibleRows the first index goes negative, for example 4
            // entries and 6 rows give -2, so it is clamped to 0.
            if (ff.firstVisibleIndex < 0) {
                ff.firstVisibleIndex = 0;
            }
            // The same command object goes into both entries and cachedEntries.
            MenuScreen.cachedEntries.add(newCmd);
            SoundManager.playSfx(29, SoundManager.musicVolume);
            BattleScreen.bombCount++;
        } catch (Exception pe) {
        }
    }
}

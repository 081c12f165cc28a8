package game.net.handler;

import app.chat.ChunkManager;
import app.chat.MathUtil;
import app.game.BattleScreen;
import app.game.Connection;
import app.game.GameState;
import app.game.ImageCache;
import app.game.MenuData;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.RmsStore;
import net.Packet;
import javax.microedition.lcdui.Image;

// Handlers that read incoming server packets for location lists, image data, unit removal,
// chat and unit death.
public final class PacketHandler implements PacketReceiver {

    public static int totalImages;
    public static int receivedImages;

    public static byte imageVersion;

    public Connection connection = null;

    public static void handleLocationData(Packet pckt) {
        try {

            byte kind = pckt.reader.input.readByte();
            // The count is a signed byte, so values above 127 read as negative and the loop does
            // not run.
            byte count = pckt.reader.input.readByte();

            // Only the list and table pair for the given kind is emptied before refilling. For a
            // kind outside 0 to 2, nothing is cleared and no entry is stored in any list.
            if (kind == 2) {
                BattleScreen.harborList.items.removeAllElements();
                BattleScreen.valueTable.entries.clear();
            }
            if (kind == 1) {
                BattleScreen.airList.items.removeAllElements();
                BattleScreen.chatHistory.entries.clear();
            }
            if (kind == 0) {
                BattleScreen.cityList.items.removeAllElements();
                BattleScreen.flagTable.entries.clear();
            }

            for (int i3 = 0; i3 < count; i3++) {

                ListEntry mi = new ListEntry(pckt.reader.input.readShort());
                mi.selectedIndex = kind;
                mi.slot = pckt.reader.input.readByte();

                mi.serverAddress = pckt.reader.input.readUTF();

                // The fields are read in the exact order the server writes them for each kind.
                // Reordering any read shifts every later field in the packet.
                switch (kind) {

                    case 0:
                        mi.bestScore = (short) pckt.reader.input.readByte();
                        BattleScreen.flagTable.put(String.valueOf(mi.bestScore), "0");
                        String[] s3 = MathUtil.split(pckt.reader.input.readUTF(), ">");
                        for (int k4 = 0; k4 < s3.length; k4++) {
                            mi.pendingList.add(s3[k4]);
                        }
                        mi.status = pckt.reader.input.readByte();
                        mi.level = (short) pckt.reader.input.readByte();
                        BattleScreen.cityList.add(mi);
                        break;

                    case 1:
                        mi.bestTime = (short) pckt.reader.input.readByte();
                        BattleScreen.chatHistory.put(String.valueOf(mi.bestTime), "1");
                        String[] s2 = MathUtil.split(pckt.reader.input.readUTF(), ">");
                        for (int k3 = 0; k3 < s2.length; k3++) {
                            mi.activeList.add(s2[k3]);
                        }
                        mi.serverName = pckt.reader.input.readUTF();
                        // This string is read only to keep the stream aligned.
                        pckt.reader.input.readUTF();
                        BattleScreen.airList.add(mi);
                        break;

                    case 2:
                        mi.status = pckt.reader.input.readByte();
                        mi.serverName = pckt.reader.input.readUTF();
                        mi.bestTime = (short) pckt.reader.input.readByte();
                        BattleScreen.valueTable.put(String.valueOf(mi.bestTime), "2");
                        mi.level = (short) pckt.reader.input.readByte();
                        pckt.reader.input.readUTF();
                        // This tail depends on status. Statuses 2 and 0 carry a byte count
                        // followed by that many triples of shorts, status 4 carries two shorts,
                        // and any other status carries nothing. These values are discarded but
                        // must still be read so the group section below starts at the right byte.
                        if (mi.status == 2) {
                            byte cnt = pckt.reader.input.readByte();
                            for (int i11 = 0; i11 < cnt; i11++) {
                                pckt.reader.input.readShort();
                                pckt.reader.input.readShort();
                                pckt.reader.input.readShort();
                            }
                        } else if (mi.status == 0) {
                            byte byte4 = pckt.reader.input.readByte();
                            for (int i7 = 0; i7 < byte4; i7++) {
                                pckt.reader.input.readShort();
                                pckt.reader.input.readShort();
                                pckt.reader.input.readShort();
                            }
                        } else if (mi.status == 4) {
                            pckt.reader.input.readShort();
                            pckt.reader.input.readShort();
                        }
                        BattleScreen.harborList.add(mi);
                        break;

                    default:
                        break;
                }

                // Air entries never fill the slot references. Among the others, a later entry with
                // the same slot replaces an earlier one, and slots other than 0 to 2 leave the
                // references unchanged.
                if (kind != 1) {
                    if (mi.slot == 0) {
                        BattleScreen.settingsScreen = mi;
                    } else if (mi.slot == 1) {
                        BattleScreen.slot1Message = mi;
                    } else if (mi.slot == 2) {
                        BattleScreen.slot2Message = mi;
                    }
                }
            }

            // The popup is built only for a kind 1 packet while isFinished is set. It matches the
            // current target against all three lists, so the city and harbor lists come from
            // earlier packets. City entries match on bestScore, while harbor and air entries match
            // on bestTime.
            if (kind == 1 && BattleScreen.isFinished) {
                try {
                    BattleScreen mc = com.code.main.MainCanvas.mainMenu;
                    if (mc.target != null) {

                        if (mc.target.getType() == 0 && BattleScreen.cityList.size() > 0) {
                            ObjectList gl = new ObjectList();
                            for (int i2 = 0; i2 < BattleScreen.cityList.size(); i2++) {
                                ListEntry mi = (ListEntry) BattleScreen.cityList.get(i2);
                                if (mi != null && mi.bestScore == mc.target.getId()) {
                                    MenuData m = new MenuData();
                                    m.hitHeight = mc.target.getType();
                                    m.hitWidth = mc.target.getY();
                                    m.anchorY = mc.target.getId();
                                    m.maxScroll = i2;
                                    gl.add(new MenuItem(mi.serverAddress, mc, 12, m));
                                }
                            }
                            com.code.main.MainCanvas.listMenu.show(gl, -1, -1, mc.target.getX(), mc.target.getY());
                        }

                        if (mc.target.getType() == 2 && BattleScreen.harborList.size() > 0) {
                            ObjectList gl = new ObjectList();
                            for (int i3 = 0; i3 < BattleScreen.harborList.size(); i3++) {
                                ListEntry mi = (ListEntry) BattleScreen.harborList.get(i3);
                                if (mi != null && mi.bestTime == mc.target.getId()) {
                                    MenuData m = new MenuData();
                                    m.hitHeight = mc.target.getType();
                                    m.hitWidth = mc.target.getY();
                                    m.maxScroll = i3;
                                    m.anchorY = mc.target.getId();
                                    gl.add(new MenuItem(mi.serverAddress, mc, 12, m));
                                }
                            }
                            com.code.main.MainCanvas.listMenu.show(gl, -1, -1, mc.target.getX(), mc.target.getY());
                        }

                        if (mc.target.getType() == 1 && BattleScreen.airList.size() > 0) {
                            ObjectList gl = new ObjectList();
                            for (int i4 = 0; i4 < BattleScreen.airList.size(); i4++) {
                                ListEntry mi = (ListEntry) BattleScreen.airList.get(i4);
                                if (mi != null && mi.bestTime == mc.target.getId()) {
                                    MenuData m = new MenuData();
                                    m.hitHeight = mc.target.getType();
                                    m.hitWidth = mc.target.getY();
                                    m.maxScroll = i4;
                                    m.anchorY = mc.target.getId();
                                    gl.add(new MenuItem(mi.serverAddress, mc, 12, m));
                                }
                            }
                            com.code.main.MainCanvas.listMenu.show(gl, -1, -1, mc.target.getX(), mc.target.getY());
                        }

                    }
                } catch (Exception exception) {
                }
                // Popup errors are swallowed above, so the flag is always reset and the group
                // section is still read.
                BattleScreen.isFinished = false;
            }

            // The group section follows the location entries for every kind, and it replaces both
            // arrays outright. A count above 127 reads as negative, so the array allocation throws
            // and the outer catch skips showNotice.
            byte i2 = pckt.reader.input.readByte();
            GameState.groupNames = new String[i2];
            GameState.groupItems = new ObjectList[i2];

            for (int i = 0; i < i2; i++) {
                GameState.groupItems[i] = new ObjectList();

                GameState.groupNames[i] = pckt.reader.input.readUTF();
                byte j = pckt.reader.input.readByte();
                for (int j2 = 0; j2 < j; j2++) {
                    ItemInfo iif = new ItemInfo();
                    iif.title = pckt.reader.input.readUTF();
                    iif.description = pckt.reader.input.readUTF();
                    iif.index = pckt.reader.input.readShort();
                    iif.quantity = pckt.reader.input.readByte();
                    iif.rarity = pckt.reader.input.readByte();
                    iif.price = pckt.reader.input.readShort();
                    GameState.groupItems[i].add(iif);
                }
            }
            BattleScreen.showNotice();

        } catch (Exception exception) {
        }
    }

    /**
     * Processes incoming image data from server (binary image bytes)
     */
    public final void handleImageData(final Packet pckt) {
        try {

            short imageId = pckt.reader.input.readShort();
            // The image bytes are everything left in the packet after the id.
            byte[] data = new byte[pckt.reader.input.available()];
            pckt.reader.input.read(data);

            // A positive totalImages means a bulk download. In that case bytes are only stored,
            // not decoded.
            if (totalImages > 0) {
                receivedImages++;
                // Completion fires at 99 percent as well as at the full count. For example, with
                // totalImages 200, image 198 gives 198*100/200 = 99. Until the full count resets
                // both counters, each later image saves the version and sets imagesDone again.
                if (receivedImages >= totalImages || (receivedImages * 100 / totalImages) >= 99) {
                    if (receivedImages >= totalImages) {
                        totalImages = 0;
                        receivedImages = 0;
                    }
                    RmsStore.save("vsImg", String.valueOf(imageVersion));
                    connection.imagesDone = true;
                }
                // This store runs after the completion check, so the image that triggers
                // completion is saved after imagesDone is set.
                RmsStore.save(String.valueOf(imageId), data);
            } else {
                CacheEntry entry = (CacheEntry) ImageCache.cache.lookup("" + imageId);
                final boolean flag = GameUtils.vibrateEnabled;
                final boolean flag2 = GameUtils.paused;
                final boolean flag3 = GameUtils.musicEnabled;
                GameUtils.isSupported();
                // Outside a bulk download, the bytes are stored only when soundEnabled is set
                // after the isSupported call.
                if (GameUtils.soundEnabled) {
                    RmsStore.save(String.valueOf(imageId), data);
                }
                if (entry != null) {
                    entry.pending = false;
                    entry.image = Image.createImage(data, 0, data.length);
                    if (entry.image != null) {
                        // For ids in the range from seaBase up to but not including planeBase,
                        // selectedIndex and chunkIndex keep the largest height and width seen so
                        // far.
                        if (imageId >= ChunkManager.seaBase && imageId < ChunkManager.planeBase) {
                            ChunkManager.selectedIndex = (entry.image.getHeight() > ChunkManager.selectedIndex) ? entry.image.getHeight() : ChunkManager.selectedIndex;
                            ChunkManager.chunkIndex = (entry.image.getWidth() > ChunkManager.chunkIndex) ? entry.image.getWidth() : ChunkManager.chunkIndex;
                        }
                    }
                } else {
                    entry = new CacheEntry();
                    ImageCache.cache.put(String.valueOf(imageId), entry);
                    entry.pending = false;
                    entry.image = Image.createImage(data, 0, data.length);
                    if (entry.image != null && imageId >= ChunkManager.seaBase && imageId < ChunkManager.planeBase) {
                        ChunkManager.selectedIndex = (entry.image.getHeight() > ChunkManager.selectedIndex) ? entry.image.getHeight() : ChunkManager.selectedIndex;
                        ChunkManager.chunkIndex = (entry.image.getWidth() > ChunkManager.chunkIndex) ? entry.image.getWidth() : ChunkManager.chunkIndex;
                    }
                    // Only newly created entries get an expiry, 60000 ms from now. An entry
                    // already in the cache keeps its old expiresAt.
                    entry.expiresAt = GameUtils.now() + 60000L;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Finds the unit named by the packet, clears it as target and moves it next to the
     * unit with the given id, or flags it when there is no such unit.
     */
    public static void handleRemoveUnit(final Packet pckt) {
        try {
            short s2 = pckt.reader.input.readShort();
            short s3 = pckt.reader.input.readShort();
            short s1 = pckt.reader.input.readShort();
            BattleScreen mc = com.code.main.MainCanvas.mainMenu;
            // search the shown units from the last one for the given keys
            Sprite gj1 = null;
            // The search runs from the end, so the most recently added unit with a matching
            // direction and hp wins.
            for (int i = mc.units.size() - 1; i >= 0; i--) {
                Sprite candidate = (Sprite) mc.units.get(i);
                if (candidate.direction == s3 && candidate.hp == s1) {
                    gj1 = candidate;
                    break;
                }
            }
            if (gj1 != null) {
                // Clearing the target keeps the moved unit from staying selected.
                if (mc.target != null && mc.target.equals(gj1)) {
                    mc.target = null;
                }
                BaseSprite bs = (BaseSprite) mc.findUnitById(s2);
                if (bs != null) {
                    // The unit is placed 30 above the anchor unit's y.
                    gj1.moveTo(bs.x, (short) (bs.y - 30));
                } else {
                    gj1.active = true;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a chat message from the server above its sender and adds it to the chat log.
     */
    public static void handleChatMessage(final Packet pckt) {
        try {

            short unitId = pckt.reader.input.readShort();
            String chatMessge = pckt.reader.input.readUTF();
            byte isWhisper = pckt.reader.input.readByte();

            // isWhisper is passed as the second lookup key. If no sender is found, nothing is
            // shown or logged.
            Sprite s11 = com.code.main.MainCanvas.mainMenu.findUnit(unitId, isWhisper);
            if (s11 != null) {

                BattleScreen.showMessage(s11, chatMessge, 100);

                // Messages from friendly senders go to the log under the whisper title, and all
                // others go under the chat title.
                if (s11.isFriendly()) {
                    com.code.main.MainCanvas.rootScreen.addEntry(Strings.whisperTitle, String.valueOf(s11.getName()) + ": ", chatMessge, (byte) 1, false);
                } else {
                    com.code.main.MainCanvas.rootScreen.addEntry(Strings.chatTitle, String.valueOf(s11.getName()) + ": ", chatMessge, (byte) 1, false);
                }

                com.code.main.MainCanvas.tileMap.addLine(Strings.chatTitle, (byte) 0, Strings.chatTitle + ": " + Strings.chatTitle, 0);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Drops the queued entries of the given unit, flags it and plays effect 156 at its position.
     */
    public static void handleUnitDeath(final Packet pckt) {
        try {
            short uid = pckt.reader.input.readShort();

            BattleScreen mc = com.code.main.MainCanvas.mainMenu;
            short s11 = uid;

            for (int i2 = 0; i2 < mc.messageQueue.size(); ++i2) {
                Sprite gj = (Sprite) mc.messageQueue.get(i2);
                // A queued entry matches when its direction is 0 and its hp equals the packet id.
                if (gj != null && gj.direction == 0 && gj.hp == s11) {
                    mc.messageQueue.remove(gj);
                }
            }
            for (int hp = 0; hp < mc.units.size(); ++hp) {
                Sprite gj = (Sprite) mc.units.get(hp);
                if (gj.direction == 0 && gj.hp == s11) {
                    gj.active = true;
                    BattleScreen.markUnitFlag(gj.hp);
                    Effects.spawnEffect(156, gj.x, gj.y);
                    // Only the first matching unit is flagged and gets the effect, because
                    // returning ends the search.
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}

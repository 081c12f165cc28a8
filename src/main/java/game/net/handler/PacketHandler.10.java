package game.net.handler;

import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.game.GameState;
import app.game.ImageCache;
import app.game.InventoryScreen;
import app.game.LevelMenu;
import app.game.MenuScreen;
import app.map.ObjectList;
import app.map.RmsStore;
import app.map.ServerInfo;
import app.scene.EffectLoader;
import com.code.main.MainCanvas;
import net.Packet;

/**
 * Static handlers that read each packet's fields in a fixed order matching the sender. Each one
 * swallows every exception, so a short or malformed packet stops reading silently and keeps
 * whatever was already applied.
 */
public final class PacketHandler implements CommandListener {
    public short code;

    /**
     * Reads a unit's id list, item slots, stats and status. An unknown id gets a fresh Entity, and
     * the player's own id always resolves to BattleScreen.player.
     */
    public static void readZoneData(Packet pkt) {
        try {
            short cmd = pkt.reader.input.readShort();
            GameObject unit = MainCanvas.mainMenu.findUnit(cmd, 0);
            if (unit == null) {
                unit = new Entity();
                // A new entity takes the packet id only when it is not the player; the player case
                // is replaced just below.
                if (BattleScreen.player != null && cmd != BattleScreen.player.id) {
                    unit.id = cmd;
                }
            }
            if (BattleScreen.player != null && cmd == BattleScreen.player.id) {
                unit = BattleScreen.player;
            }
            if (unit == null) {
                return;
            }

            // The count is a signed byte, so a negative count throws and the outer catch aborts
            // the whole read.
            short[] ids = new short[pkt.reader.input.readByte()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = pkt.reader.input.readShort();
            }
            unit.setIds(ids);

            // A negative slot byte marks an empty slot. That entry stays null and no further
            // fields are read for it, so the sender must omit them too.
            byte size = pkt.reader.input.readByte();
            ItemEntry[] items = new ItemEntry[size];
            for (int i = 0; i < size; i++) {
                items[i] = null;
                byte slot = pkt.reader.input.readByte();
                if (slot >= 0) {
                    items[i] = new ItemEntry();
                    items[i].slot = (short) slot;
                    items[i].relation = pkt.reader.input.readByte();
                    items[i].price = pkt.reader.input.readShort();
                    items[i].name = pkt.reader.input.readUTF();
                    items[i].shade = pkt.reader.input.readByte();
                    items[i].spriteId = pkt.reader.input.readShort();
                    items[i].housing = pkt.reader.input.readByte();
                    items[i].seaLevel = pkt.reader.input.readByte();
                    byte count = pkt.reader.input.readByte();
                    items[i].items = new ObjectList();
                    for (int j = 0; j < count; j++) {
                        ObjectPart v = new ObjectPart();
                        v.itemIndex = pkt.reader.input.readShort();
                        v.flags = pkt.reader.input.readByte();
                        v.count = pkt.reader.input.readInt();
                        v.extra = pkt.reader.input.readInt();
                        items[i].items.add(v);
                    }
                    items[i].seaLevel = pkt.reader.input.readByte();
                }
            }

            // The stats block has its own catch, so a failure there still lets setItems run below.
            try {
                String name = pkt.reader.input.readUTF();
                int hpMax = pkt.reader.input.readInt();
                int mpMax = pkt.reader.input.readInt();
                int atk = pkt.reader.input.readInt();
                int speed = pkt.reader.input.readInt();
                unit.setName(name);
                unit.setMaxHp(hpMax);
                unit.setAttack(atk);
                unit.setDefense(mpMax);
                unit.setSpeed(speed);
            } catch (Exception e) {
            }

            unit.setItems(items);

            // Only another unit's data opens the inventory screen with that unit as the target.
            if (cmd != BattleScreen.player.id) {
                InventoryScreen.currentTarget = (Entity) unit;
                InventoryScreen.getInstance().setItems(MainCanvas.mainMenu);
                MainCanvas.clearDialog();
            }
            short selected = pkt.reader.input.readShort();
            unit.setStatus(selected);
        } catch (Exception e2) {
        }
    }

    /**
     * Sections are read in a fixed order: item registry, item table, region names, five cooldowns,
     * settings, then optional trailing fields.
     */
    public static void readGameConfig(Packet pkt) {
        try {
            int size = pkt.reader.input.readShort();
            for (int i = 0; i < size; i++) {
                short value = pkt.reader.input.readShort();
                String name = pkt.reader.input.readUTF();
                String desc = pkt.reader.input.readUTF();
                byte quality = pkt.reader.input.readByte();
                String itemdd = pkt.reader.input.readUTF();
                byte tier = pkt.reader.input.readByte();
                byte type = pkt.reader.input.readByte();
                ItemData itemData = new ItemData();
                itemData.price = value;
                itemData.name = name;
                itemData.description = desc;
                itemData.quality = quality;
                itemData.iconName = itemdd;
                itemData.tier = (short) tier;
                itemData.type = (short) type;
                // The key is the decimal text of the first short, so 12 becomes "12". A later
                // entry with the same key replaces the earlier one.
                ItemData.registry.put(String.valueOf(value), itemData);
            }

            size = pkt.reader.input.readShort();
            new StringBuilder("so luong ten: ").append(size);
            // The table is cleared first so that list position i matches the index given to each
            // ItemInfo.
            ItemData.itemTable.items.removeAllElements();
            for (int i = 0; i < size; i++) {
                String value = pkt.reader.input.readUTF();
                ItemInfo name = new ItemInfo(i, value, pkt.reader.input.readByte());
                name.rarity = (short) pkt.reader.input.readByte();
                ItemData.itemTable.add(name);
            }

            size = pkt.reader.input.readByte();
            BattleScreen.regionNames = new String[size];
            // The sound flag arrays are sized to the new region count before the saved state is
            // loaded into them.
            MenuScreen.soundSelected = new boolean[size];
            MenuScreen.soundOn = new boolean[size];
            byte[] saved = RmsStore.read(RmsStore.soundKey);
            if (saved != null) {
                MenuScreen.loadSoundState(saved);
            }

            for (int i = 0; i < size; i++) {
                BattleScreen.regionNames[i] = pkt.reader.input.readUTF();
            }

            // Exactly five cooldown shorts are always read, whatever the server sends.
            BattleScreen.unitCooldowns = new short[5];
            for (int i = 0; i < BattleScreen.unitCooldowns.length; i++) {
                BattleScreen.unitCooldowns[i] = pkt.reader.input.readShort();
            }

            int size2 = pkt.reader.input.readShort();
            for (int i = 0; i < size2; i++) {
                short key = pkt.reader.input.readShort();
                byte val = pkt.reader.input.readByte();
                BattleScreen.settingMap.put(String.valueOf(key), String.valueOf(val));
            }

            // If the stream ends here, -1 leaves GameState.stateData unchanged.
            try {
                size2 = pkt.reader.input.readByte();
            } catch (Exception e) {
                size2 = -1;
            }

            if (size2 >= 0) {
                GameState.stateData = new byte[size2];

                for (int i = 0; i < size2; i++) {
                    GameState.stateData[i] = pkt.reader.input.readByte();
                }
            }

            // A missing sound byte counts as 0 and disables sound. Values other than 0 and 1 leave
            // the setting as it is.
            byte soundMode;
            try {
                soundMode = pkt.reader.input.readByte();
            } catch (Exception e) {
                soundMode = 0;
            }

            if (soundMode == 0) {
                MainCanvas.mainMenu.soundEnabled = false;
            }

            if (soundMode == 1) {
                MainCanvas.mainMenu.soundEnabled = true;
            }

            short count = pkt.reader.input.readShort();
            for (int i = 0; i < count; i++) {
                pkt.reader.input.readInt();
                RmsStore.commit();
            }
        } catch (Exception e2) {
        }
    }

    /**
     * The id is unsigned, so it ranges from 0 to 65535. Everything left in the stream after it is
     * the payload.
     */
    public static void readMonsterData(Packet pkt) {
        try {
            int dataId = pkt.reader.input.readUnsignedShort();

            byte[] data = new byte[pkt.reader.input.available()];
            pkt.reader.input.read(data);
            if (dataId < 1000) {
                // If no spawner is cached for this id, the exception is swallowed and nothing is
                // cached or stored.
                MonsterSpawner spawner = (MonsterSpawner) MonsterSpawner.monsterCache.get(String.valueOf(dataId));
                MonsterFrame frame;
                (frame = new MonsterFrame(data, spawner.fileIndex)).label =
                        new StringBuilder("QUAI THU: ").append(spawner.monsterId).toString();
                ObjectList frames;
                (frames = new ObjectList()).add(frame);
                MonsterSpawner.dataCache.put(new StringBuilder().append(spawner.monsterId).toString(), frames);
                RmsStore.write(new StringBuilder("monst").append(dataId).toString(), data);
            } else {
                // ids in this range are not stored as effects
                boolean inSkipRange = dataId >= ChunkManager.seaBase && dataId < ChunkManager.planeBase;

                EffectLoader loader;
                // Only ids with a registered loader are parsed and persisted. seaBase is included
                // in the skipped range and planeBase is not.
                if (!inSkipRange && (loader = (EffectLoader) ImageCache.effectLoaders.get(new StringBuilder().append(dataId).toString())) != null) {
                    loader.parse(data);
                    RmsStore.write(new StringBuilder("eff").append(dataId).toString(), data);
                }
            }

        } catch (Exception e2) {
        }
    }

    public static void readChatMessage(Packet pkt) {
        try {
            String message = pkt.reader.input.readUTF();
            String detail = pkt.reader.input.readUTF();
            // An empty detail shows a plain OK box. Any other detail shows a confirm dialog.
            if (detail.equals("")) {
                MainCanvas.showOk(message);
                return;
            }

            MainCanvas.showConfirm(message, detail);
        } catch (Exception e2) {
        }
    }

    public static void saveServerAddress() {
        try {
            LevelMenu.pendingMessage = ServerInfo.sea;
            int port = ServerInfo.isNight;
            LevelMenu.selectedCode = 0;
            // The stored port text is always "0", because selectedCode is reset just above.
            RmsStore.write("portSave", String.valueOf(LevelMenu.selectedCode));
            RmsStore.write("addressSave", LevelMenu.pendingMessage);
        } catch (Exception e2) {
        }
    }

    public static void readEffectData(Packet pkt) {
        try {
            byte mode = pkt.reader.input.readByte();

            short effectId = pkt.reader.input.readShort();

            short targetId = pkt.reader.input.readShort();

            // a positive duration is counted from now
            int duration;
            // For example, duration 3000 read at time T gives T+3000. Zero or negative values are
            // kept raw, so -1 stays -1.
            long endTime = (duration = pkt.reader.input.readInt())
                    + (duration > 0 ? System.currentTimeMillis() : 0L);

            short posX = pkt.reader.input.readShort();

            short posY = pkt.reader.input.readShort();

            byte targetType = pkt.reader.input.readByte();

            byte layer = pkt.reader.input.readByte();

            byte highlightFlag = pkt.reader.input.readByte();

            // This byte is read and discarded to keep the following fields aligned.
            pkt.reader.input.readByte();

            int damage = pkt.reader.input.readInt();

            byte effectLevel = pkt.reader.input.readByte();

            byte enableFlag = pkt.reader.input.readByte();

            byte repeatFlag = pkt.reader.input.readByte();

            // A trailing optional byte; a missing rate defaults to 0.
            byte rate;
            try {
                rate = pkt.reader.input.readByte();
            } catch (Exception e) {
                rate = 0;
            }

            GameObject target = MainCanvas.mainMenu.findUnit(targetId, targetType);

            boolean highlight = false;
            int color = 2;
            if (targetType == 0) {
                color = 1;
            }

            // Floating "-N" text appears only for positive damage on a target that was found.
            if (damage > 0 && target != null) {
                MainCanvas.mainMenu.addMessage(new StringBuilder("-").append(damage).toString(), color, target.x, target.y - target.getHp(), 1, -2);
            }

            if (highlightFlag == 1) {
                highlight = true;
            }

            boolean enabled = false;
            // Both flags are inverted, so a wire value of 0 means true.
            if (enableFlag == 0) {
                enabled = true;
            }

            boolean repeat = false;
            if (repeatFlag == 0) {
                repeat = true;
            }

            // Mode 0 makes a free effect with no end time and mode 2 one with endTime. Layer 0
            // goes into the unit list, any other layer to EffectHelper.
            if (mode == 0) {
                Effect effect;
                ((EffectBase) (effect = new Effect((int) effectId, (int) posX, (int) posY, (long) effectLevel))).active = true;
                effect.rate = rate;
                if (layer == 0) {
                    MainCanvas.mainMenu.units.add(effect);
                } else {
                    EffectHelper.add(effect);
                }
            } else if (mode == 2) {
                Effect effect;
                ((EffectBase) (effect = new Effect(effectId, posX, posY, endTime, effectLevel))).active = true;
                effect.rate = rate;
                if (layer == 0) {
                    MainCanvas.mainMenu.units.add(effect);
                } else {
                    EffectHelper.add(effect);
                }
            }

            // Mode 1 attaches the effect to the found target instead. Other modes add nothing
            // beyond the damage text.
            if (mode == 1 && target != null) {
                target.applyEffect(effectId, posX, posY, endTime, highlight, enabled, repeat, effectLevel, rate);
            }

        } catch (Exception e2) {
        }
    }

}

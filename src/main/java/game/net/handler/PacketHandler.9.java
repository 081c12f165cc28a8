package game.net.handler;

import com.code.main.MainCanvas;
import app.chat.BuildingData;
import app.chat.MathUtil;
import net.Packet;
import app.game.BattleScreen;
import app.map.ObjectList;
import app.map.ObjectMap;

// Packet handlers that read incoming server data for item effects, experience gain, status changes,
// building data, object removal and spawner/frame tables.
public final class PacketHandler implements CommandListener {

    // applies a building entry's value to a unit other than the player
    public static void applyItemEffect(final Packet p) {
        try {
            short id = p.reader.input.readShort();
            byte index = p.reader.input.readByte();
            GameObject unit = MainCanvas.mainMenu.findUnit(id, 0);
            BuildingData data;
            // Entries are found by the unit's group and then the packet's index. The player is
            // never affected.
            if (unit != null && unit != BattleScreen.player
                    && (data = (BuildingData) ((ObjectList) MainCanvas.mainMenu.dataGroups.get(unit.getGroup())).get(index)) != null) {
                unit.applyData(data.value);
            }
        } catch (Exception e) {
        }
    }

    // shows gained exp; for the player it also reads a status text
    public static void showExpGain(final Packet p) {
        try {
            short id = p.reader.input.readShort();
            GameObject unit = MainCanvas.mainMenu.findUnit(id, 0);
            // If the unit is not found, the rest of the packet is left unread.
            if (unit != null) {
                short targetId = p.reader.input.readShort();
                int expAmount = p.reader.input.readInt();
                if (unit.equals(BattleScreen.player)) {
                    MainCanvas.mainMenu.weaponSlot = 2;
                    MainCanvas.mainMenu.attackCooldown = 15;
                    // The status text is in the packet only when the id is the player's, so the
                    // layout depends on who gained the exp.
                    String statusText = p.reader.input.readUTF();
                    unit.setTargetId(targetId);
                    MainCanvas.mainMenu.statusLabel = statusText;
                }
                if (!unit.equals(BattleScreen.player)) {
                    // The float text is drawn 40 pixels above the unit and only for units other
                    // than the player.
                    BattleScreen.addFloatText("+" + expAmount + "exp",
                            unit.getX(), unit.getY() - 40, 3, true);
                }
            }
        } catch (Exception e) {
        }
    }

    // sets a unit's kind and plays effect 47 at its position
    public static void applyStatus(final Packet p) {
        try {
            short id = p.reader.input.readShort();
            GameObject unit = MainCanvas.mainMenu.findUnit(id, 0);
            if (unit != null) {
                unit.setKind(p.reader.input.readByte());
                unit.addTimedEffect(47, unit.x, unit.y, 0L);
            }
        } catch (Exception e) {
        }
    }

    // reads the building data groups and the details of the selected group
    public static void loadMapData(final Packet p) {
        // The groups are cleared before parsing starts, so a packet that fails partway leaves only
        // the groups read up to that point.
        MainCanvas.mainMenu.dataGroups.items.removeAllElements();
        try {

            // Counts are read as signed bytes, so at most 127 groups fit. A negative count means
            // the loop reads no groups.
            byte groupCount = p.reader.input.readByte();

            for (int i = 0; i < groupCount; ++i) {
                ObjectList group = new ObjectList();
                MainCanvas.mainMenu.dataGroups.add(group);
                byte itemCount = p.reader.input.readByte();

                for (int j = 0; j < itemCount; ++j) {
                    BuildingData building = new BuildingData();
                    building.id = p.reader.input.readShort();
                    building.width = p.reader.input.readShort();
                    building.height = p.reader.input.readShort();
                    building.cost = p.reader.input.readShort();
                    building.value = p.reader.input.readShort();

                    // Parts arrive as one comma-separated text, for example "3,7,12" becomes {3,
                    // 7, 12}. A piece that is not a number throws and stops the whole packet.
                    String[] partsStr = MathUtil.split(p.reader.input.readUTF(), ",");
                    building.parts = new short[partsStr.length];

                    for (int k = 0; k < partsStr.length; ++k) {
                        building.parts[k] = Short.parseShort(partsStr[k]);
                    }

                    group.add(building);
                }
            }

            // Details follow only for this selected group, and only after every group's basic
            // fields have been read.
            byte selectedGroup = p.reader.input.readByte();
            MainCanvas.mainMenu.lastCount = selectedGroup;
            ObjectList currentGroup = (ObjectList) MainCanvas.mainMenu.dataGroups.get(selectedGroup);

            for (int i = 0; i < currentGroup.size(); ++i) {
                BuildingData building = (BuildingData) currentGroup.get(i);
                building.name = p.reader.input.readUTF();
                building.type = p.reader.input.readByte();
                building.sortOrder = p.reader.input.readShort();
                building.radius = p.reader.input.readShort();
                building.desc = p.reader.input.readUTF();

                final byte dataLength = p.reader.input.readByte();
                // A negative length throws here and ends parsing. The same length sizes the
                // coordinates, levels, tile rows and extras below.
                building.data = new byte[dataLength];
                p.reader.input.read(building.data);

                if (building.type != BuildingData.TYPE_BASIC) {
                    building.xs = new short[dataLength];
                    building.ys = new short[dataLength];

                    // Only advanced entries carry an int level after each x/y pair.
                    if (building.type == BuildingData.TYPE_ADVANCED) {
                        building.levels = new int[dataLength];
                    }

                    for (int j = 0; j < dataLength; ++j) {
                        building.xs[j] = p.reader.input.readShort();
                        building.ys[j] = p.reader.input.readShort();

                        if (building.type == BuildingData.TYPE_ADVANCED) {
                            building.levels[j] = p.reader.input.readInt();
                        }
                    }
                }

                final byte layerCount = p.reader.input.readByte();

                for (int j = 0; j < layerCount; ++j) {
                    MapData layer = new MapData();
                    layer.layerCount = p.reader.input.readShort();

                    final byte tileRows = p.reader.input.readByte();
                    layer.tiles = new int[tileRows][];

                    for (int k = 0; k < tileRows; ++k) {
                        // Each tile row holds dataLength ints, so with length 3 and 2 rows a layer
                        // takes 6 ints.
                        layer.tiles[k] = new int[dataLength];

                        for (int l = 0; l < dataLength; ++l) {
                            layer.tiles[k][l] = p.reader.input.readInt();
                        }
                    }

                    building.layers.add(layer);
                }

                building.extras = new int[dataLength];

                for (int j = 0; j < dataLength; ++j) {
                    building.extras[j] = p.reader.input.readInt();
                }

                // Every pass assigns the same selected group. If that group is empty, this line
                // never runs and the list set before stays in use.
                BattleScreen.buildingList = (ObjectList) MainCanvas.mainMenu.dataGroups.get(MainCanvas.mainMenu.lastCount);
            }

            if (BattleScreen.cityMode) {
                // One flag per building, all starting at 1, and they must exist before the slots
                // refresh.
                Entity.flags = new byte[BattleScreen.buildingList.size()];

                for (int i = 0; i < Entity.flags.length; ++i) {
                    Entity.flags[i] = 1;
                }

                PlayerUnit.refreshSlots();
            }

        } catch (Exception e) {
        }
    }

    // removes an object from the world; objects with id 88 are dropped at once, others are stunned
    public static void removeObject(final Packet p) {
        try {
            short unitId = p.reader.input.readShort();
            short buildingId = p.reader.input.readShort();
            MainCanvas.mainMenu.findUnitById(unitId);
            WorldObject target = MainCanvas.mainMenu.findBuildingById(buildingId);
            if (target == null) {
                return;
            }
            // Objects other than 88 stay in the world on layer 5, stunned for 10. The target is
            // cleared only if it was this object.
            if (target.monsterId != 88) {
                if (MainCanvas.mainMenu.target != null && target.equals(MainCanvas.mainMenu.target)) {
                    MainCanvas.mainMenu.target = null;
                }
                target.layer = 5;
                target.stun(10);
                return;
            }
            // For 88 the object leaves the unit list, and the target is cleared whether or not it
            // was this object.
            BattleScreen.lastFocus = null;
            BattleScreen.showTimer = false;
            MainCanvas.mainMenu.units.remove(target);
            MainCanvas.mainMenu.target = null;
        } catch (Exception e) {
        }
    }

    // reads the monster spawner table and the per-id frame data tables
    public static void loadSpriteData(final Packet p) {
        try {

            short spawnerCount = p.reader.input.readShort();

            for (int i = 0; i < spawnerCount; ++i) {
                String name = p.reader.input.readUTF();
                short monsterId = p.reader.input.readShort();
                short power = p.reader.input.readShort();
                byte tier = p.reader.input.readByte();
                short grade = p.reader.input.readShort();
                byte variant = p.reader.input.readByte();

                MonsterSpawner spawner = new MonsterSpawner(monsterId, name, tier, power, grade, variant);

                // reads the spawner's tile blocks
                byte blocks = p.reader.input.readByte();
                spawner.tileData = new byte[blocks][][];

                for (int j = 0; j < blocks; ++j) {
                    byte rows = p.reader.input.readByte();
                    spawner.tileData[j] = new byte[rows][];

                    for (int k = 0; k < rows; ++k) {
                        spawner.tileData[j][k] = new byte[p.reader.input.readByte()];
                        p.reader.input.read(spawner.tileData[j][k]);
                    }
                }

                // The key is the decimal text of the id, and a repeated id replaces the earlier
                // spawner. This cache is kept across packets.
                MonsterSpawner.monsterCache.put(monsterId + "", spawner);
            }

            // reads the id table and the frame data for each id
            byte textCount = p.reader.input.readByte();
            // Both tables are replaced on every packet, unlike the spawner cache.
            BattleScreen.textTable = new ObjectMap();
            BattleScreen.itemTable = new ObjectMap();

            for (int i = 0; i < textCount; ++i) {
                short textId = p.reader.input.readShort();
                BattleScreen.textTable.put(String.valueOf(textId), Short.valueOf(textId));
                byte frameCount = p.reader.input.readByte();

                for (int j = 0; j < frameCount; ++j) {
                    short frameId = p.reader.input.readShort();
                    byte width = p.reader.input.readByte();
                    byte[][] layerA = new byte[width][];
                    byte[][] layerB = new byte[width][];

                    for (int k = 0; k < width; ++k) {
                        byte len = p.reader.input.readByte();
                        layerA[k] = new byte[len];
                        layerB[k] = new byte[len];

                        // All of a row's first-layer bytes come before its second-layer bytes, so
                        // len 4 takes 8 bytes.
                        for (int l = 0; l < len; ++l) {
                            layerA[k][l] = p.reader.input.readByte();
                        }
                        for (int l = 0; l < len; ++l) {
                            layerB[k][l] = p.reader.input.readByte();
                        }
                    }

                    FrameData frameData = new FrameData();
                    frameData.layerA = layerA;
                    frameData.layerB = layerB;
                    // Frames are keyed by frame id alone, so the same frame id under two ids keeps
                    // only the last one.
                    BattleScreen.itemTable.put(String.valueOf(frameId), frameData);
                }
            }

        } catch (Exception e) {
        }
    }
}

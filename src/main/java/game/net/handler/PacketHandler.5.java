package game.net.handler;

import app.chat.BuildingData;
import app.chat.ChunkManager;
import app.chat.LoginScreen;
import app.game.BattleScreen;
import app.game.MenuScreen;
import app.map.Options;
import app.map.RmsStore;
import app.packet.PacketSender;
import com.code.main.MainCanvas;
import javax.microedition.lcdui.Image;
import net.Packet;

/**
 * Static handlers that parse server packets field by field, so the read order must match the
 * sender's layout exactly. Any exception is swallowed, which leaves whatever was already applied
 * in place.
 */
public final class PacketHandler implements CommandListener {

    /**
     * Refreshes an existing entity from a spawn record. When the world is not running or the id is
     * unknown, the packet is still read in full and then dropped.
     */
    public static void handleEntityUpdate(Packet packet) {
        try {
            SpawnInfo info = new SpawnInfo();
            info.id = packet.reader.stream.readShort();
            info.x = packet.reader.stream.readShort();
            info.y = packet.reader.stream.readShort();
            info.spawnX = packet.reader.stream.readShort();
            info.spawnY = packet.reader.stream.readShort();
            info.hp = packet.reader.stream.readInt();
            info.icon = (short) packet.reader.stream.readByte();
            info.level = packet.reader.stream.readByte();
            info.mp = packet.reader.stream.readInt();
            info.fullHp = packet.reader.stream.readInt();
            info.canBeAttacked = packet.reader.stream.readBoolean();
            info.team = packet.reader.stream.readByte();
            info.bossFlag = packet.reader.stream.readBoolean();
            // The last three fields are optional. If they are missing, SpawnInfo keeps its initial
            // values for them, and those are copied onto the entity below.
            try {
                info.moveMode = packet.reader.stream.readByte();
                info.labelOffset = packet.reader.stream.readShort();
                info.label = packet.reader.stream.readUTF();
            } catch (Exception ex) {
            }
            Monster mon;
            if (MainCanvas.world.running && (mon = MainCanvas.world.findBuildingById(info.id)) != null) {
                ((Creature) mon).fullHp = info.fullHp;
                mon.spawnX = info.spawnX;
                mon.spawnY = info.spawnY;
                mon.anchorX = info.spawnX;
                mon.anchorY = info.spawnY;
                ((Sprite) mon).x = info.x;
                ((Sprite) mon).y = info.y;
                // Gives a random variant in the range 6 to 15.
                mon.spawnVariant = (byte) (Monster.rng.nextInt(10) + 6);
                // Max HP is reset to the current HP sent, not to fullHp.
                mon.maxHp = mon.hp = info.hp;
                ((Creature) mon).level = info.level;
                mon.tick = 0;
                mon.knockX2 = 0;
                mon.knockY2 = 0;
                // The icon was read as a signed byte, so it stays within -128 to 127. For example,
                // 0xF0 becomes -16.
                mon.iconId = (short) (byte) info.icon;
                mon.fixed = true;
                ((Sprite) mon).x = info.spawnX;
                ((Sprite) mon).y = info.spawnY;
                // The home point is taken after the sprite has been placed at the spawn point, so
                // it equals spawnX and spawnY.
                mon.homeX = ((Sprite) mon).x;
                mon.homeY = ((Sprite) mon).y;
                mon.canBeAttacked = info.canBeAttacked;
                ((Creature) mon).team = info.team;
                mon.bossFlag = info.bossFlag;
                // The name is rebuilt from name2 on every update, so the suffix never piles up.
                if (((Creature) mon).team == 3) {
                    ((Creature) mon).name = String.valueOf(mon.name2) + " " + ButtonImages.suffixA;
                }
                if (((Creature) mon).team == 1) {
                    ((Creature) mon).name = String.valueOf(mon.name2) + " " + ButtonImages.suffixB;
                }
                // A dead entity is clamped to 0 HP, and deadTime adds fullHp as milliseconds. For
                // example, fullHp 3000 gives a death time 3 seconds from now.
                if (mon.hp <= 0) {
                    mon.hp = 0;
                    mon.state = 8;
                    mon.deadTime = System.currentTimeMillis() + ((Creature) mon).fullHp;
                    mon.collidable = true;
                }
                mon.moveMode = info.moveMode;
                mon.labelOffset = info.labelOffset;
                mon.label = info.label;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the player state from the login or game-state packet. A failure at any point stops
     * the parse, and the fields read before it keep their new values.
     */
    public static void loadGameState(Packet packet) {
        try {
            // These are cleared before the inventory loop so that only the first owned item 86, 87
            // or 88 sets them.
            MainCanvas.world.itemIcon = -1;
            PlayerUnit.bossMonster = null;
            PlayerUnit.bossIndex = -1;
            BattleScreen.player.id = packet.reader.stream.readShort();
            BattleScreen.player.name = packet.reader.stream.readUTF();
            // The record is saved as soon as the name is read, before the rest of the packet is
            // parsed.
            RmsStore.saveRecord();
            BattleScreen.player.hp = packet.reader.stream.readInt();
            BattleScreen.player.maxHp = packet.reader.stream.readInt();
            BattleScreen.player.expGain = packet.reader.stream.readInt();
            BattleScreen.player.maxMp = packet.reader.stream.readInt();
            BattleScreen.player.mode = packet.reader.stream.readByte();
            BattleScreen.player.inventory.items.removeAllElements();
            // Counts are signed bytes. A negative count skips the loop, so at most 127 entries can
            // be sent.
            int invCount = packet.reader.stream.readByte();
            for (int idx = 0; idx < invCount; idx++) {
                InventoryItem it = new InventoryItem();
                it.itemIndex = packet.reader.stream.readShort();
                it.flags = packet.reader.stream.readByte();
                it.count = packet.reader.stream.readInt();
                it.extra = packet.reader.stream.readInt();
                BattleScreen.player.inventory.add(it);
                // The first owned item 86, 87 or 88 picks the special icon
                if (MainCanvas.world.itemIcon == -1 && it.count > 0) {
                    if (it.itemIndex == 86) {
                        // The icon is 318, 319 or 320 plus the chunk icon offset.
                        MainCanvas.world.itemIcon = (short) (318 + ChunkManager.iconOffset);
                        PlayerUnit.bossMonster = it;
                        PlayerUnit.bossIndex = (short) idx;
                    } else if (it.itemIndex == 87) {
                        MainCanvas.world.itemIcon = (short) (319 + ChunkManager.iconOffset);
                        PlayerUnit.bossMonster = it;
                        PlayerUnit.bossIndex = (short) idx;
                    } else if (it.itemIndex == 88) {
                        MainCanvas.world.itemIcon = (short) (320 + ChunkManager.iconOffset);
                        PlayerUnit.bossMonster = it;
                        PlayerUnit.bossIndex = (short) idx;
                    }
                }
            }
            int flagCount = packet.reader.stream.readByte();
            // A negative flag count throws here and ends the whole parse.
            BaseSprite.activeFlags = new byte[flagCount];
            BaseSprite.activeCount = 0;
            for (int fi = 0; fi < flagCount; fi++) {
                BaseSprite.activeFlags[fi] = packet.reader.stream.readByte();
                if (BaseSprite.activeFlags[fi] > 0) {
                    BaseSprite.activeCount++;
                }
            }
            BattleScreen.player.iconId = packet.reader.stream.readShort();
            BattleScreen.player.bonusStat = packet.reader.stream.readShort();
            int titleCount = packet.reader.stream.readByte();
            Villager.titles = new String[titleCount];
            for (int ti = 0; ti < titleCount; ti++) {
                Villager.titles[ti] = packet.reader.stream.readUTF();
            }
            PlayerUnit.threshold = packet.reader.stream.readByte();
            BaseSprite.timeLeft = packet.reader.stream.readShort();
            BaseSprite.delay = packet.reader.stream.readShort();
            BaseSprite.speedMul = packet.reader.stream.readShort();
            BaseSprite.rangeBonus = packet.reader.stream.readShort();
            BaseSprite.powerBonus = packet.reader.stream.readShort();
            BaseSprite.defenseBonus = packet.reader.stream.readShort();
            BattleScreen.player.cooldown = packet.reader.stream.readShort();
            short imgLen = packet.reader.stream.readShort();
            if (imgLen > 0) {
                byte[] imgData = new byte[imgLen];
                for (int bi = 0; bi < imgLen; bi++) {
                    imgData[bi] = packet.reader.stream.readByte();
                }
                BattleScreen.icon = Image.createImage(imgData, 0, imgData.length);
            }
            // The timer is shown only when an image was sent. Without one, the camera lag is
            // cleared.
            BattleScreen.showTimer = false;
            if (imgLen > 0) {
                BattleScreen.showTimer = true;
            }
            if (!BattleScreen.showTimer) {
                BattleScreen.cameraLag = null;
            }
            BattleScreen.bombCount = 0;
            BattleScreen.player.speed = (short) packet.reader.stream.readByte();
            int skillCount = packet.reader.stream.readByte();
            for (int si = 0; si < skillCount; si++) {
                byte skillId = packet.reader.stream.readByte();
                // An out-of-range id is still read, which keeps the stream aligned, but it is
                // ignored.
                if (skillId >= 0 && skillId < MenuScreen.soundSelected.length && skillId < MenuScreen.soundOn.length) {
                    MenuScreen.soundSelected[skillId] = true;
                    MenuScreen.soundOn[skillId] = true;
                }
            }
            MainCanvas.currentScreen.clearInput(false);
            BattleScreen.player.lastAttackId = packet.reader.stream.readShort();
            BattleScreen.player.stepTimer = packet.reader.stream.readShort();
            BattleScreen.player.stageIndex = packet.reader.stream.readByte();
            BattleScreen.player.stageName = packet.reader.stream.readUTF();
            int nameCount = packet.reader.stream.readByte();
            PlayerUnit.names = new String[nameCount];
            for (int ni = 0; ni < nameCount; ni++) {
                PlayerUnit.names[ni] = packet.reader.stream.readUTF();
            }
            // Slots are loaded from storage only once, until titlePending is reset elsewhere.
            if (!LoginScreen.titlePending) {
                PlayerUnit.loadSlots();
                LoginScreen.titlePending = true;
            }
            int slotCount = packet.reader.stream.readByte();
            for (int qi = 0; qi < slotCount; qi++) {
                byte slotVal = packet.reader.stream.readByte();
                // A negative value or a slot index beyond the array is read and skipped. The old
                // holder of the value is released before the slot takes it.
                if (slotVal >= 0 && qi < PlayerUnit.slots.length) {
                    if (PlayerUnit.slots[qi] == null) {
                        PlayerUnit.slots[qi] = new QuickSlot(qi);
                    }
                    PlayerUnit.releaseSlot(slotVal);
                    BuildingData slotItem = (BuildingData) BattleScreen.buildingList.get(slotVal);
                    boolean isItem = false;
                    if (slotItem != null && slotItem.kind == BuildingData.KIND_TARGET) {
                        isItem = true;
                    }
                    PlayerUnit.slots[qi].select(slotVal, isItem);
                }
            }
            // This request goes out before the remaining fields are parsed.
            PacketSender.getInstance().sendTypes();
            BattleScreen.player.targetId = packet.reader.stream.readShort();
            boolean hasSkill = false;
            // These trailing fields default to false or -1 when absent. The mandatory reads that
            // follow will still fail if the stream has ended.
            try {
                hasSkill = packet.reader.stream.readBoolean();
            } catch (Exception ex) {
            }
            BattleScreen.player.ready = hasSkill;
            short abilityId = -1;
            try {
                abilityId = packet.reader.stream.readShort();
            } catch (Exception ex) {
            }
            Sprite abilityUnit = BattleScreen.findUnitById2(BattleScreen.player.id);
            // The ability unit is keyed by the player id. It is created or retargeted when an id
            // is sent, and removed when the id is -1.
            if (abilityId != -1) {
                if (abilityUnit == null) {
                    MonsterActor newUnit = new MonsterActor(BattleScreen.player, abilityId);
                    MainCanvas.world.units.add(newUnit);
                } else {
                    abilityUnit.setTargetId(abilityId);
                }
            } else if (abilityUnit != null) {
                MainCanvas.world.units.remove(abilityUnit);
            }
            short targetId2 = -1;
            try {
                targetId2 = packet.reader.stream.readShort();
            } catch (Exception ex) {
            }
            BattleScreen.player.targetId2 = targetId2;
            BattleScreen.player.tileData = new byte[packet.reader.stream.readByte()];
            packet.reader.stream.read(BattleScreen.player.tileData);
            // Only the value 1 counts as on, and it takes effect only when setting 0 is on and
            // Options.disabled is false.
            boolean autoFire = packet.reader.stream.readByte() == 1;
            if (autoFire && MainCanvas.settings.items[0] && !Options.disabled) {
                MainCanvas.world.smellEnabled = true;
            }
            short hpChange = packet.reader.stream.readShort();
            BattleScreen.player.applyHp(hpChange);
            byte[] tileBytes = new byte[packet.reader.stream.readByte()];
            if (tileBytes.length > 0) {
                packet.getStream().read(tileBytes);
                // The bytes are (index, value) pairs. For example, [2,5,9,1] sets entry 2 to 5 and
                // entry 9 to 1. An odd trailing byte and any out-of-range index are ignored.
                for (int ti = 0; ti + 1 < tileBytes.length; ti += 2) {
                    int stateIdx = tileBytes[ti];
                    if (stateIdx >= 0 && stateIdx < BattleScreen.player.tileStates.length) {
                        BattleScreen.player.tileStates[stateIdx] = tileBytes[ti + 1];
                    }
                }
            }
            tileBytes = new byte[packet.getStream().readByte()];
            if (tileBytes.length > 0) {
                packet.getStream().read(tileBytes);
                for (int ti = 0; ti + 1 < tileBytes.length; ti += 2) {
                    int offsetIdx = tileBytes[ti];
                    if (offsetIdx >= 0 && offsetIdx < BattleScreen.player.slotOffsets.length) {
                        BattleScreen.player.slotOffsets[offsetIdx] = tileBytes[ti + 1];
                    }
                }
            }
            // When the value is missing, -1 is passed on.
            short offsetVal = -1;
            try {
                offsetVal = packet.getStream().readShort();
            } catch (Exception ex) {
            }
            BattleScreen.player.setDrawOffsetY(offsetVal);
        } catch (Exception ex) {
        }
    }

}

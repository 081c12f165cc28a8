package game.net.handler;

import com.code.main.MainCanvas;
import app.chat.BuildingData;
import app.chat.Geometry;
import game.effects.Effects;
import net.Packet;
import app.game.BattleScreen;
import app.map.ObjectList;

public final class PacketHandler implements CommandListener {

    /**
     * Reads, in fixed order, the attacker id, skill index, target count, then per target an id,
     * damage and new HP, then experience and skill id. Every field is read before any early
     * return, so the stream is fully consumed.
     */
    public static void areaAttack(Packet packet) {
        try {
            short attackerId = packet.reader.input.readShort();
            Monster attacker = MainCanvas.mainMenu.findUnit(attackerId, 0);
            byte skillIndex = packet.reader.input.readByte();
            byte targetCount = packet.reader.input.readByte();
            ObjectList targets = new ObjectList();
            // targetCount is a signed byte, so a count above 127 is negative. The array allocation
            // then throws, and the catch below drops the packet.
            int[] damages = new int[targetCount];

            Monster target;
            for (int i = 0; i < targetCount; ++i) {
                short targetId = packet.reader.input.readShort();
                int damage = packet.reader.input.readInt();
                int newHp = packet.reader.input.readInt();
                // Area targets are resolved as buildings, not units. Targets not found still keep
                // their damage slot, so damages stays indexed by packet position.
                if ((target = MainCanvas.mainMenu.findBuildingById(targetId)) != null) {
                    target.setHp(newHp);
                    targets.add(target);
                }
                damages[i] = damage;
            }

            int expGain = packet.reader.input.readInt();
            byte skillId = packet.reader.input.readByte();
            // Target HP has already been applied at this point, even when the attacker is unknown.
            if (attacker == null) {
                return;
            }

            if (attacker.id != BattleScreen.player.id) {
                ObjectList types = MainCanvas.mainMenu.unitTypes;
                // unitTypes is indexed first by the attacker's type id, then by skill index.
                BuildingData data = (BuildingData) ((ObjectList) types.get(attacker.getTypeId())).get(skillIndex);
                attacker.applyHits(targets, data.frames, data.damageValue, damages);
                return;
            }

            if (attacker.id == BattleScreen.player.id) {
                // set when the player's active skill shows the damage itself
                boolean handledBySkill = false;
                Choice pendingChoice;
                if (PlayerUnit.pending != null && PlayerUnit.level != -1
                        && (pendingChoice = (Choice) BattleScreen.player.items.get(PlayerUnit.level)) != null) {
                    // Each hit uses up one charge of the pending item. At zero, the pending item,
                    // its level and flagIndex are all cleared together.
                    --pendingChoice.count;
                    if (pendingChoice.count <= 0) {
                        pendingChoice.count = 0;
                        MainCanvas.mainMenu.flagIndex = -1;
                        PlayerUnit.pending = null;
                        PlayerUnit.level = -1;
                    }
                }

                // A matching active skill takes over the damage display. If its effects have
                // already finished, the numbers fall back to floating text.
                if (BattleScreen.player.type != null && skillId == BattleScreen.player.type.type) {
                    BattleScreen.player.type.buffer = damages;
                    handledBySkill = true;
                    BattleScreen.player.type.advanceAnimation();
                    if (BattleScreen.player.type.allEffectsDone()) {
                        handledBySkill = false;
                    }
                }

                // This pairing always shows floating numbers, even when the skill took the damage.
                if (BattleScreen.player.direction3 == Entity.stepB && skillIndex == 6) {
                    handledBySkill = false;
                }

                if (!handledBySkill) {
                    for (int i = 0; i < targets.size(); ++i) {
                        if ((target = (Monster) targets.get(i)) != null) {
                            // Text sits 40 pixels above the target, for example "- 120" at y =
                            // target.y - 40.
                            MainCanvas.mainMenu.addMessage((new StringBuilder("- ").append(damages[i])).toString(), 0, target.x, target.y - 40, 1, -2);
                        }
                    }
                }

                // Experience is taken only when at least one target was found.
                if (targets.size() > 0) {
                    BattleScreen.player.expGain = expGain;
                    return;
                }
            }
        } catch (Exception e) {
        }

    }

    public static void singleAttack(Packet packet) {
        try {
            short attackerId = packet.reader.input.readShort();
            Monster attacker = MainCanvas.mainMenu.findUnit(attackerId, 0);
            byte skillIndex = packet.reader.input.readByte();
            byte targetCount = packet.reader.input.readByte();
            ObjectList targets = new ObjectList();
            (new StringBuilder("ng tan cong: ")).append(attackerId);
            int[] damages = new int[targetCount];

            for (int i = 0; i < targetCount; ++i) {
                short targetId = packet.reader.input.readShort();
                int damage = packet.reader.input.readInt();
                int newHp = packet.reader.input.readInt();
                Monster target;
                if ((target = MainCanvas.mainMenu.findUnit(targetId, 0)) != null) {
                    target.setHp(newHp);
                    // Unlike areaAttack, targets here are units and are flashed when hit.
                    target.setFlashed(true);
                    targets.add(target);
                }

                damages[i] = damage;
            }

            int hp2 = packet.reader.input.readInt();
            int expGain = packet.reader.input.readInt();
            byte skillId = packet.reader.input.readByte();
            if (attacker == null) {
                return;
            }

            if (attacker.id != BattleScreen.player.id) {
                ObjectList types = MainCanvas.mainMenu.unitTypes;
                BuildingData data = (BuildingData) ((ObjectList) types.get(attacker.getTypeId())).get(skillIndex);
                attacker.applyHits(targets, data.frames, data.damageValue, damages);
                return;
            }

            // The player's hp2 and experience update only if some target was found.
            if (attacker.id == BattleScreen.player.id && targets.size() > 0) {
                BattleScreen.player.hp2 = hp2;
                BattleScreen.player.expGain = expGain;
                // set when the player's active skill shows the damage itself
                boolean handledBySkill = false;
                if (BattleScreen.player.type != null && skillId == BattleScreen.player.type.type) {
                    BattleScreen.player.type.buffer = damages;
                    handledBySkill = true;
                    BattleScreen.player.type.advanceAnimation();
                    if (BattleScreen.player.type.allEffectsDone()) {
                        handledBySkill = false;
                    }
                }

                if (!handledBySkill) {
                    for (int i = 0; i < targets.size(); ++i) {
                        Monster target;
                        if ((target = (Monster) targets.get(i)) != null) {
                            MainCanvas.mainMenu.addMessage((new StringBuilder("- ")).append(damages[i]).toString(), 0, target.x, target.y - 40, 1, -2);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void handleSkillUse(Packet packet) {
        try {
            byte mode = packet.reader.input.readByte();
            short ownerId = packet.reader.input.readShort();
            if (mode == 1) {
                // This int is read only to keep the stream aligned.
                packet.reader.input.readInt();
                byte unitType = packet.reader.input.readByte();
                byte targetCount = packet.reader.input.readByte();
                ObjectList targets = new ObjectList();
                int[] damages = new int[targetCount];

                for (int i = 0; i < targetCount; ++i) {
                    short targetId = packet.reader.input.readShort();
                    int damage = packet.reader.input.readInt();
                    int newHp = packet.reader.input.readInt();
                    Monster target;
                    if ((target = MainCanvas.mainMenu.findUnit(targetId, unitType)) != null) {
                        target.setHp(newHp);
                        // The screen flash and medal type are set only when the local player takes
                        // positive damage.
                        if (target.equals(BattleScreen.player) && damage > 0) {
                            MainCanvas.mainMenu.damageFlash = 2;
                            MainCanvas.mainMenu.medalType = 2;
                        }

                        if (damage > 0) {
                            // Zero or negative damage leaves the slot at 0.
                            damages[i] = damage;
                        }

                        targets.add(target);
                    }
                }

                byte attackType = packet.reader.input.readByte();
                Creature owner;
                if ((owner = MainCanvas.mainMenu.findBuildingById(ownerId)) != null) {
                    owner.setTargets(targets);
                    owner.onAttacked(attackType);
                    // The owner receives its own array, one slot per packet target.
                    owner.damages = new int[damages.length];

                    for (int i = 0; i < owner.damages.length; ++i) {
                        owner.damages[i] = damages[i];
                    }
                }
            }

            Creature owner;
            // Mode 1 also ends here; only mode 0 goes on to reset the owner.
            if (mode != 0 || (owner = MainCanvas.mainMenu.findBuildingById(ownerId)) == null) {
                return;
            }

            owner.messageY = 0;
            owner.messageVelocity = 0;
            owner.target2 = null;
            // Owners in states 8, 1 or 5 keep their state.
            if (owner.busy != 8 && owner.busy != 1 && owner.busy != 5) {
                // too far from its destination: jump there instead of walking
                if (Geometry.distance(((Monster) owner).x, ((Monster) owner).y, owner.destX, owner.destY) > 50) {
                    // Effect 81 is played at both the old and new positions to mark the jump.
                    Effects.addEffect(((Monster) owner).x, ((Monster) owner).y, 81);
                    ((Monster) owner).x = owner.destX;
                    ((Monster) owner).y = owner.destY;
                    owner.busy = 0;
                    Effects.addEffect(((Monster) owner).x, ((Monster) owner).y, 81);
                    return;
                }
                // Within range, state 7 is set instead of jumping.
                owner.busy = 7;
            }
        } catch (Exception e) {
        }
    }
}

package game.net.handler;

import com.code.main.MainCanvas;
import game.effects.ParticleEmitter;
import app.chat.MathUtil;
import net.Packet;
import app.game.BattleScreen;
import app.game.FormationScreen;
import app.game.GameState;
import app.unit.SlashEffect;
import app.map.ObjectList;

/*
 * This file holds one part of the PacketHandler class; its other members are in other files.
 */
public final class PacketHandler implements CommandListener {

   public static void readInitialState(Packet packet) {
      try {
         switch(packet.reader.input.readByte()) {
         case -1: {
            FormationScreen.unitList.items.removeAllElements();
            FormationScreen.itemList.items.removeAllElements();
            // The labels are nulled before anything is read, so a packet that fails part-way
            // leaves no stale labels behind.
            FormationScreen.buttonLabels = null;
            FormationScreen.tabLabels = null;
            ObjectList groups = new ObjectList();
            byte groupCount = packet.reader.input.readByte();
            // The total counts groups plus their members: two groups of 3 and 4 members give 2 + 3
            // + 4 = 9.
            int total = groupCount + 0;

            for(int i = 0; i < groupCount; ++i) {
               NamedGroup group = new NamedGroup();
               group.name = packet.reader.input.readUTF();
               byte memberCount = packet.reader.input.readByte();
               total += memberCount;
               group.members = new String[memberCount];

               for(int j = 0; j < memberCount; ++j) {
                  group.members[j] = packet.reader.input.readUTF();
               }

               groups.add(group);
            }

            FormationScreen.extraCount = total;
            // The whole list is replaced, so the earlier clear only empties the list that was on
            // the screen before.
            FormationScreen.itemList = groups;
            ObjectList entities = new ObjectList();
            // Unlike the group and label counts, this count is unsigned, so it allows 0 to 255
            // entities.
            int entityCount = packet.reader.input.readUnsignedByte();

            Entity entity;
            for(int i = 0; i < entityCount; ++i) {
               ((NamedObject)(entity = new Entity())).name = packet.reader.input.readUTF();
               entity.type = (short)packet.reader.input.readUnsignedByte();
               entity.label = packet.reader.input.readUTF();
               entity.id = packet.reader.input.readInt();
               entity.tier = packet.reader.input.readByte();
               entity.strength = packet.reader.input.readShort();
               entities.add(entity);
            }

            FormationScreen.unitList = entities;
            byte labelCount;
            String[] labels = new String[labelCount = packet.reader.input.readByte()];
            // The array is published before it is filled, so the screen field is set even if a
            // later read fails.
            FormationScreen.buttonLabels = labels;
            int index = 0;

            // Button labels are read first, then the tab labels, and the screen is attached only
            // after both; this order must match the packet layout.
            while(true) {
               if(index >= labelCount) {
                  labels = new String[labelCount = packet.reader.input.readByte()];
                  FormationScreen.tabLabels = labels;

                  for(index = 0; index < labelCount; ++index) {
                     FormationScreen.tabLabels[index] = packet.reader.input.readUTF();
                  }

                  FormationScreen.getInstance().attachTo(MainCanvas.mainMenu);
                  break;
               }

               FormationScreen.buttonLabels[index] = packet.reader.input.readUTF();
               ++index;
            }
            break;
         }
         case 0:
            break;
         case 1: {
            String message = packet.reader.input.readUTF();
            MainCanvas.tileMap.addMessage(message, (byte)5, Strings.noticeTitle, 0);
            // An incoming notice also bumps the battle's bomb counter before returning.
            BattleScreen.bombCount++;
            return;
         }
         default:
            return;
         }
      } catch (Exception e) {
         ;
      }

   }

   public static void readWorldUpdate(Packet packet) {
      try {
         GameState.getInstance().stage = 0;
         // The stage reset and the clearing of entries run before the sub-command byte is read, so
         // every sub-command, including the spin, the refresh and unknown codes, starts from an
         // empty entry list.
         GameState.entries.items.removeAllElements();
         switch(packet.reader.input.readByte()) {
         case 0: {
            GameState state;
            (state = GameState.getInstance()).stage = packet.reader.input.readUnsignedByte();
            int index = 0;

            byte count;
            for(count = packet.reader.input.readByte(); index < count; ++index) {
               ItemEntry entry = new ItemEntry();
               entry.id = packet.reader.input.readShort();
               ((BaseEntry) entry).direction = packet.reader.input.readByte();
               entry.ownerId = packet.reader.input.readShort();
               entry.kind = packet.reader.input.readByte();
               entry.name = packet.reader.input.readUTF();
               entry.quantity = packet.reader.input.readByte();
               entry.quality = packet.reader.input.readByte();
               entry.iconId = packet.reader.input.readShort();
               entry.slot = packet.reader.input.readByte();
               entry.equipped = packet.reader.input.readBoolean();
               entry.locked = packet.reader.input.readBoolean();
               entry.price = packet.reader.input.readInt();
               entry.expireTime = packet.reader.input.readInt();
               byte partCount = packet.reader.input.readByte();

               for(int j = 0; j < partCount; ++j) {
                  ObjectPart part = new ObjectPart();
                  part.partId = packet.reader.input.readShort();
                  part.partType = packet.reader.input.readByte();
                  part.minValue = packet.reader.input.readInt();
                  part.maxValue = packet.reader.input.readInt();
                  entry.parts.add(part);
               }

               entry.durability = packet.reader.input.readByte();
               GameState.entries.add((Object) entry);
            }

            GameState.loaded = true;
            GameState.getInstance().attachTo(MainCanvas.mainMenu);
            break;
         }
         case 1: {
            byte resultType = packet.reader.input.readByte();
            short resultId = packet.reader.input.readShort();
            GameState state = GameState.getInstance();
            GameState.resultType = resultType;
            GameState.resultId = resultId;
            state.spinning = true;
            // Resetting the tick restarts the spin animation from its first frame.
            GameState.spinTick = 0;

            // six emitters placed 60 degrees apart on a circle around the centre (fixed point, /1024)
            for(int i = 0; i < 6; ++i) {
               // ringColors must hold at least six colours, one per emitter.
               ParticleEmitter emitter = new ParticleEmitter(MathUtil.cos(i * 60 + state.spinAngle) * state.spinRadius / 1024
                     + state.centerX,
                     MathUtil.sin(i * 60 + state.spinAngle) * state.spinRadius / 1024 + state.centerY,
                     state.centerX, state.centerY, 25, 1, state.ringColors[i]);
               state.effects.add(emitter);
            }

            // The slash effect is added after the six emitters, so it sits last in the effects
            // list.
            SlashEffect slash = new SlashEffect(0, state.centerX, state.centerY);
            state.effects.add(slash);
            break;
         }
         case 2: {
            byte count = packet.reader.input.readByte();

            for(int i = 0; i < count; ++i) {
               ItemEntry entry = new ItemEntry();
               entry.id = packet.reader.input.readShort();
               ((BaseEntry) entry).direction = packet.reader.input.readByte();
               entry.ownerId = packet.reader.input.readShort();
               entry.kind = packet.reader.input.readByte();
               entry.name = packet.reader.input.readUTF();
               entry.quantity = packet.reader.input.readByte();
               entry.quality = packet.reader.input.readByte();
               entry.iconId = packet.reader.input.readShort();
               entry.slot = packet.reader.input.readByte();
               entry.equipped = packet.reader.input.readBoolean();
               entry.locked = packet.reader.input.readBoolean();
               entry.price = packet.reader.input.readInt();
               entry.expireTime = packet.reader.input.readInt();
               byte partCount = packet.reader.input.readByte();

               for(int j = 0; j < partCount; ++j) {
                  ObjectPart part = new ObjectPart();
                  // In this layout the part id is one unsigned byte (0 to 255), while sub-command
                  // 0 reads it as a two-byte short; the two layouts are not interchangeable.
                  part.partId = (short)packet.reader.input.readUnsignedByte();
                  part.partType = packet.reader.input.readByte();
                  part.minValue = packet.reader.input.readInt();
                  part.maxValue = packet.reader.input.readInt();
                  entry.parts.add(part);
               }

               entry.durability = packet.reader.input.readByte();
               GameState.entries.add((Object) entry);
            }

            GameState.loaded = true;
            GameState.getInstance().attachTo(MainCanvas.mainMenu);
            break;
         }
         case 3:
            GameState.getInstance().refresh();
            break;
         case 4: {
            byte count = packet.reader.input.readByte();

            for(int i = 0; i < count; ++i) {
               ItemEntry entry = new ItemEntry();
               entry.id = packet.reader.input.readShort();
               ((BaseEntry) entry).direction = packet.reader.input.readByte();
               entry.ownerId = packet.reader.input.readShort();
               entry.kind = packet.reader.input.readByte();
               entry.name = packet.reader.input.readUTF();
               entry.quantity = packet.reader.input.readByte();
               entry.quality = packet.reader.input.readByte();
               entry.iconId = packet.reader.input.readShort();
               entry.slot = packet.reader.input.readByte();
               entry.equipped = packet.reader.input.readBoolean();
               entry.locked = packet.reader.input.readBoolean();
               entry.price = packet.reader.input.readInt();
               entry.expireTime = packet.reader.input.readInt();
               byte partCount = packet.getInput().readByte();

               for(int j = 0; j < partCount; ++j) {
                  ObjectPart part = new ObjectPart();
                  part.partId = (short)packet.getInput().readUnsignedByte();
                  part.partType = packet.getInput().readByte();
                  part.minValue = packet.getInput().readInt();
                  part.maxValue = packet.getInput().readInt();
                  entry.parts.add(part);
               }

               entry.durability = packet.getInput().readByte();
               GameState.entries.add((Object) entry);
            }

            // This sub-command sets ready instead of loaded; other code may check the two flags
            // separately.
            GameState.ready = true;
            GameState.getInstance().attachTo(MainCanvas.mainMenu);
            return;
         }
         default:
            return;
         }
      } catch (Exception e) {
         ;
      }

   }

   public static void readEvent(Packet packet) {
      try {
         // The fields are read as byte, short and int in that order and are queued for the battle
         // screen rather than applied here.
         byte type = packet.reader.input.readByte();
         short id = packet.reader.input.readShort();
         int value = packet.reader.input.readInt();
         BattleScreen.queueEvent(type, id, value);
      } catch (Exception e) {
         ;
      }

   }
}

package game.net.handler;

import com.code.main.MainCanvas;
import net.Packet;
import app.game.BattleScreen;
import app.game.GameState;
import app.map.ObjectList;

public final class PacketHandler implements CommandListener {

    // Reads the world-state packet. A list id of -126 refills the battle screen's unit list;
    // any other id fills the game state's villager lists and menu options. Two strings follow,
    // the first of which, when not empty, becomes the left command's label.
    public static void readWorldState2(Packet packet) {
        // Fields are read in fixed wire order; inserting, dropping or reordering any read shifts
        // every later field and desyncs the rest of the packet.
        try {
            short listId = packet.reader.input.readShort();
            byte listMode = packet.reader.input.readByte();

            // The option name and extra flag exist only for ids other than -126; for -126 the list
            // count follows the mode byte directly.
            if (listId != -126) {
                String optionName = packet.reader.input.readUTF();
                byte hasExtra = packet.reader.input.readByte();
                // Only a flag of exactly 1 adds the second option, so options holds one or two
                // entries.
                String[] options = (hasExtra == 1) ? new String[] { optionName, Strings.extraOption } : new String[] { optionName };

                byte listCount = packet.reader.input.readByte();
                // Each list replaces the game state's villagers and reruns the menu setup, so with
                // several lists only the last one remains. A count of zero leaves the game state
                // untouched.
                for (int listIndex = 0; listIndex < listCount; listIndex++) {
                    short villagerCount = packet.reader.input.readShort();
                    ObjectList villagers = new ObjectList();
                    // A negative count reads nothing, since the loop never runs.
                    for (int villagerIndex = 0; villagerIndex < villagerCount; villagerIndex++) {
                        Villager villager = new Villager();
                        villager.flagged = true;
                        villager.hp = packet.reader.input.readShort();
                        villager.direction = packet.reader.input.readByte();
                        villager.price = packet.reader.input.readShort();
                        villager.name = packet.reader.input.readUTF();
                        villager.relation = packet.reader.input.readByte();
                        villager.marked = packet.reader.input.readByte();
                        villager.shade = packet.reader.input.readByte();
                        villager.spriteId = packet.reader.input.readShort();
                        villager.housing = packet.reader.input.readByte();
                        villager.isMale = packet.reader.input.readBoolean();
                        villager.isAdult = packet.reader.input.readBoolean();
                        villager.rank = packet.reader.input.readInt();
                        villager.level = packet.reader.input.readInt();
                        villager.titleIndex = packet.reader.input.readByte();
                        byte choiceCount = packet.reader.input.readByte();
                        // The choice count is a signed byte, so at most 127 choices per villager
                        // are read.
                        for (int choiceIndex = 0; choiceIndex < choiceCount; choiceIndex++) {
                            Choice choice = new Choice();
                            choice.itemIndex = packet.reader.input.readShort();
                            choice.flags = packet.reader.input.readByte();
                            choice.count = packet.reader.input.readInt();
                            choice.extra = packet.reader.input.readInt();
                            villager.items.add(choice);
                        }
                        villager.seaLevel = packet.reader.input.readByte();
                        villagers.add((Object) villager);
                    }

                    GameState.getInstance().villagers = villagers;
                    GameState.getInstance().setMenu(MainCanvas.mainMenu);
                    GameState gameState = GameState.getInstance();
                    GameState.options = options;
                    gameState.update();
                    GameState.getInstance().optionCount = options.length;
                    if (!MainCanvas.hasPointer) {
                        ((Screen) GameState.getInstance()).leftLabel = GameState.leftCommand;
                    }
                    GameState.getInstance().listId = listId;
                    GameState.getInstance().listMode = listMode;
                }
            }
            if (listId == -126) {
                ObjectList objectList = BattleScreen.allUnits;
                // The battle list is cleared once before reading, so villagers from every list are
                // appended into this one list.
                objectList.items.removeAllElements();
                byte listCount = packet.reader.input.readByte();
                // The id is always -126 at this point.
                BattleScreen.frameCount2 = listId;
                BattleScreen.airCount = listMode;
                for (int listIndex = 0; listIndex < listCount; listIndex++) {
                    short villagerCount = packet.reader.input.readShort();
                    for (int villagerIndex = 0; villagerIndex < villagerCount; villagerIndex++) {
                        Villager villager = new Villager();
                        villager.flagged = true;
                        villager.hp = packet.reader.input.readShort();
                        villager.direction = packet.reader.input.readByte();
                        villager.price = packet.reader.input.readShort();
                        villager.name = packet.reader.input.readUTF();
                        villager.relation = packet.reader.input.readByte();
                        villager.marked = packet.reader.input.readByte();
                        villager.shade = packet.reader.input.readByte();
                        villager.spriteId = packet.reader.input.readShort();
                        villager.housing = packet.reader.input.readByte();
                        villager.isMale = packet.reader.input.readBoolean();
                        villager.isAdult = packet.reader.input.readBoolean();
                        villager.rank = packet.reader.input.readInt();
                        villager.level = packet.reader.input.readInt();
                        villager.titleIndex = packet.reader.input.readByte();
                        byte choiceCount = packet.reader.input.readByte();
                        for (int choiceIndex = 0; choiceIndex < choiceCount; choiceIndex++) {
                            Choice choice = new Choice();
                            choice.itemIndex = packet.reader.input.readShort();
                            choice.flags = packet.reader.input.readByte();
                            choice.count = packet.reader.input.readInt();
                            choice.extra = packet.reader.input.readInt();
                            villager.items.add(choice);
                        }
                        villager.seaLevel = packet.reader.input.readByte();
                        BattleScreen.allUnits.add((Object) villager);
                    }
                }
            }
            // These two strings trail both branches and are always read last.
            GameState.commandText = packet.reader.input.readUTF();
            GameState.extraText = packet.reader.input.readUTF();
            // An empty command text keeps the left command's current label.
            if (!GameState.commandText.equals(""))
                GameState.leftCommand.label = GameState.commandText;
            return;
        } catch (Exception exception) {
            return;
        }
    }

}

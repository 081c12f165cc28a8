package game.net.handler;

import app.game.BattleScreen;
import app.game.GameState;
import app.map.ObjectList;
import net.Packet;
import com.code.main.MainCanvas;

public final class PacketHandler implements CommandListener 
{
    /**
     * Applies one world-state message. The first byte selects the kind (0 to 4), and every later
     * read must follow the sender's field order. Reading one field out of place shifts every value
     * after it.
     */
    public static void readWorldState(Packet p)
    {
        try
        {
            // Header values other than 0 to 4 consume only this byte and change nothing.
            byte header = p.reader.input.readByte();
            
            if (header == 0) // whole villager list, then player state
            {
                // A count of zero or below reads no villagers, and the empty list still replaces
                // the current one.
                short players = p.reader.input.readShort();
                
                ObjectList villagers = new ObjectList();
                
                for (int i = 0; i < players; i++)
                {
                    Villager villager = new Villager();
                        villager.hp = p.reader.input.readShort();
                        villager.direction = p.reader.input.readByte();
                        villager.price = p.reader.input.readShort();
                        villager.relation = p.reader.input.readByte();
                        villager.name = p.reader.input.readUTF();
                        villager.marked = p.reader.input.readByte();
                        villager.shade = p.reader.input.readByte();
                        villager.spriteId = p.reader.input.readShort();
                        villager.housing = p.reader.input.readByte();
                        villager.isMale = p.reader.input.readBoolean();
                        villager.isAdult = p.reader.input.readBoolean();
                        villager.rank = p.reader.input.readInt();
                        villager.level = p.reader.input.readInt();
                        
                        // The signed byte caps the list at 127 items. A negative count reads no
                        // items, but seaLevel is still read after it.
                        final byte count = p.reader.input.readByte();
                        
                        for (int j = 0; j < count; j++)
                        {
                            Choice item = new Choice();
                                item.itemIndex = p.reader.input.readShort();
                                item.flags = p.reader.input.readByte();
                                item.count = p.reader.input.readInt();
                                item.extra = p.reader.input.readInt();

                            villager.items.add(item);
                        }

                        villager.seaLevel = p.reader.input.readByte();
                        
                    villagers.add(villager);
                }

                // The three player-state values follow the villager list in this message, so they
                // are read only after every villager record.
                BattleScreen.player.timestamp   =   p.reader.input.readLong();
                BattleScreen.player.revision    =   p.reader.input.readInt();
                BattleScreen.player.seed        =   p.reader.input.readInt();
                
                // The list is swapped in only after the whole packet has parsed. A read that fails
                // part way leaves the previous list in place.
                BattleScreen.player.setVillagers(villagers);
            }
            else if (header == 1) // one villager added
            {
                Villager villager = new Villager();
                    villager.hp = p.reader.input.readShort();
                    villager.direction = p.reader.input.readByte();
                    villager.price = p.reader.input.readShort();
                    villager.relation = p.reader.input.readByte();
                    villager.name = p.reader.input.readUTF();
                    villager.marked = p.reader.input.readByte();
                    villager.shade = p.reader.input.readByte();
                    villager.spriteId = p.reader.input.readShort();
                    villager.housing = p.reader.input.readByte();
                    villager.isMale = p.reader.input.readBoolean();
                    villager.isAdult = p.reader.input.readBoolean();
                    villager.rank = p.reader.input.readInt();
                    villager.level = p.reader.input.readInt();
                    
                    final byte count = p.reader.input.readByte();
                    
                    for (int j = 0; j < count; j++)
                    {
                        Choice item = new Choice();
                            item.itemIndex = p.reader.input.readShort();
                            item.flags = p.reader.input.readByte();
                            item.count = p.reader.input.readInt();
                            item.extra = p.reader.input.readInt();

                        villager.items.add(item);
                    }

                    villager.seaLevel = p.reader.input.readByte();

                BattleScreen.player.addVillager(villager);
            }
            else if (header == 2) // one villager updated
            {
                Villager villager = new Villager();
                    villager.hp = p.reader.input.readShort();
                    villager.direction = p.reader.input.readByte();
                    villager.price = p.reader.input.readShort();
                    villager.relation = p.reader.input.readByte();
                    villager.name = p.reader.input.readUTF();
                    villager.marked = p.reader.input.readByte();
                    villager.shade = p.reader.input.readByte();
                    villager.spriteId = p.reader.input.readShort();
                    villager.housing = p.reader.input.readByte();
                    villager.isMale = p.reader.input.readBoolean();
                    villager.isAdult = p.reader.input.readBoolean();
                    villager.rank = p.reader.input.readInt();
                    villager.level = p.reader.input.readInt();
                    
                    final byte count = p.reader.input.readByte();
                    
                    for (int j = 0; j < count; j++)
                    {
                        Choice item = new Choice();
                            item.itemIndex = p.reader.input.readShort();
                            item.flags = p.reader.input.readByte();
                            item.count = p.reader.input.readInt();
                            item.extra = p.reader.input.readInt();

                        villager.items.add(item);
                    }

                    villager.seaLevel = p.reader.input.readByte();

                BattleScreen.player.updateVillager(villager);
            }
            else if (header == 3) // slot change, player state, then game state reset
            {
                final byte from = p.reader.input.readByte();
                final byte to   = p.reader.input.readByte();

                // The slot change is applied before the player state is read, so it stays applied
                // even if a later read fails.
                BattleScreen.player.setSlot((short) from, to);
                
                BattleScreen.player.timestamp   = p.reader.input.readLong();
                BattleScreen.player.revision    = p.reader.input.readInt();
                BattleScreen.player.seed        = p.reader.input.readInt();
                
                // The game state reset and dialog clear run only after all fields of this message
                // have been read.
                final GameState gs = GameState.getInstance();
                    gs.reset();

                MainCanvas.clearDialog();
            }
            else if (header == 4) // player state only
            {
                BattleScreen.player.timestamp   =   p.reader.input.readLong();
                BattleScreen.player.revision    =   p.reader.input.readInt();
                BattleScreen.player.seed        =   p.reader.input.readInt();
            }
        }
        catch (Exception e) { }
    }
    
    /**
     * Finds the first menu sprite whose hp equals the id and whose direction equals the type, then
     * acts on it according to the type. If no sprite matches, nothing changes.
     */
    public static void removeEntity(Packet p)
    {
        try
        {
            final short id = p.reader.input.readShort();
            final byte type = p.reader.input.readByte();
            
            // The size is read once, before the loop starts.
            final int size = MainCanvas.mainMenu.items.size();
            
            for (int i = 0; i < size; i++)
            {
                Sprite sprite = (Sprite)(MainCanvas.mainMenu.items.get(i));
                
                if (sprite.hp != id || sprite.direction != type) continue;

                // Type 1 clears the target, type 0 ends dragging and clears the selection, and any
                // other type marks the sprite active.
                if (type == 1)
                {
                    sprite.setTarget((Sprite) null);
                }
                else if (type == 0)
                {
                    MainCanvas.mainMenu.isDragging = false;
                    sprite.clearSelection();
                }
                else
                {
                    sprite.active = true;
                }

                // Only the first matching sprite is handled.
                return;
            }
        }
        catch (Exception e) { }
    }
}

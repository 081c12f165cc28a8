package game.net.handler;

import app.chat.ChunkManager;
import app.game.GameState;
import app.game.ItemListScreen;
import app.map.GameUtils;
import app.map.StreamReader;
import com.code.main.MainCanvas;
import net.Packet;

/**
 * Static decoders for server packets. Each reads fields in the exact order the sender writes them,
 * so reordering, adding or dropping a read shifts every later field. Any exception is swallowed,
 * leaving whatever was assigned before it in place.
 */
public final class PacketHandler 
implements CommandListener {
    
    /**
     * The payload is a flag byte, an int count N, then N entries of (id, length, bytes), then N
     * more entries of (id, count).
     */
    public static void readChunkData(final Packet packet) {
        try {
            final StreamReader reader = packet.reader;
            ChunkManager.loadFlag = reader.input.readByte();
            
            // This is the same reader as above, so reads continue from the same position.
            final StreamReader dChunk = packet.reader;
            // Both passes use this one count, so the second section must hold exactly as many
            // entries as the first.
            final int dChunkSize = reader.input.readInt();
            
            // First pass: raw chunk payloads
            for(int i = 0; i < dChunkSize; i++) {
                short id = dChunk.input.readShort();
                byte[] data = new byte[dChunk.input.readShort()];
                dChunk.input.read(data);
                // Each chunk is parsed as soon as its bytes are read, before the next entry is
                // read.
                ChunkManager.parseChunk(data, id);
                
                if(GameUtils.debugMode) {}
            }
            
            // Runs once, only after every chunk from the first pass has been parsed.
            EntityList.updateTargets();
            
            // Second pass: counts per template, negative values are ignored
            for(int i = 0; i < dChunkSize; i++) {
                short id = dChunk.input.readShort();
                short count = dChunk.input.readShort();
                // The template is looked up by the decimal string of the id, for example 12
                // becomes "12". It is only dereferenced when the count is non-negative, so a
                // negative count with no matching template goes unnoticed.
                EntityTemplate entity = (EntityTemplate)EntityTemplate.templates.get(String.valueOf(id));
                if(count >= 0) {
                    entity.count = count;
                    
                    if(GameUtils.debugMode) {}
                }
            }
        } catch (Exception e) {}
    }
    
    
    /**
     * Replaces the unit list. The old entries are removed before anything is read, so a failed
     * read leaves a partial list.
     */
    public static void readUnitList(final Packet packet) {
        try {
            ItemListScreen.items.elements.removeAllElements();
            // The count is a signed byte, so a byte of 128 or more reads as negative and no
            // entries are read.
            final int unitSize = packet.reader.input.readByte();
            for(int i = 0; i < unitSize; i++) {
                ItemEntry e = new ItemEntry();
                e.id = packet.reader.input.readShort();
                e.flagged = true;
                e.name = packet.reader.input.readUTF();
                e.price = packet.reader.input.readShort();
                e.level = packet.reader.input.readByte();
                e.spriteId = packet.reader.input.readShort();
                e.housing = packet.reader.input.readByte();
                e.rank = packet.reader.input.readInt();
                e.titleIndex = packet.reader.input.readByte();
                
                // The part count is also a signed byte. Each part takes 11 bytes: short, byte,
                // int, int.
                int ext = packet.reader.input.readByte();
                for(int j = 0; j < ext; j++) {
                    ObjectPart part = new ObjectPart();
                    part.id = packet.reader.input.readShort();
                    part.type = packet.reader.input.readByte();
                    part.posX = packet.reader.input.readInt();
                    part.extra = packet.reader.input.readInt();
                    e.items.add(part);
                }
                
                e.seaLevel = packet.reader.input.readByte();
                short[] frames = new short[packet.reader.input.readByte()];
                for(int j = 0; j < frames.length; j++) {
                    frames[j] = packet.reader.input.readShort();
                }
                e.frames = frames;
                
                // Titles are read off the stream but not kept
                String[] title = new String[packet.reader.input.readByte()];
                // The titles are still read so the stream stays aligned for the next entry.
                for(int j = 0; j < title.length; j++) {
                    title[j] = packet.reader.input.readUTF();
                }
                
                ItemListScreen.items.add((Object) e);
                // This call is inside the loop, so it runs once per entry and never runs when the
                // count is zero.
                ItemListScreen.getInstance().attachTo(MainCanvas.mainMenu);
            }
        } catch (Exception ex) {}
    }
    
    
    public static void readWorldMessage(final Packet packet) {
        try {
            byte messageType;
            // The first byte selects the message kind. Unknown kinds read nothing more and change
            // nothing.
            switch (messageType = packet.reader.input.readByte()) {
                case 1: {
                    GameState.mapName = packet.reader.input.readUTF();
                    GameState.mapVersion = packet.reader.input.readInt();
                    GameState.mapLevel = packet.reader.input.readByte();
                    break;
                }
                // This has the same layout as kind 1 plus a trailing short map id.
                case 4: {
                    GameState.mapName = packet.getReader().readUTF();
                    GameState.mapVersion = packet.getReader().readInt();
                    GameState.mapLevel = packet.getReader().readByte();
                    GameState.mapId = packet.getReader().readShort();
                    break;
                }
                case 6: {
                    GameState.getInstance().reset();
                    break;
                }
                // Villager list, read before the list is marked loaded. The entry layout matches
                // kind 3 except for the extra leading short here.
                case 0: {
                    GameState.villagerItems.elements.removeAllElements();
                    // Leading short is skipped
                    int count = packet.reader.input.readShort();
                    
                    // This is an unsigned byte, so it allows 0 to 255 villagers, unlike the signed
                    // counts elsewhere.
                    count = packet.reader.input.readUnsignedByte();
                    for(int i = 0; i < count; i++) {
                        ItemEntry villager = new ItemEntry();
                        villager.id = packet.reader.input.readShort();
                        ((EntryBase) villager).direction = packet.reader.input.readByte();
                        villager.price = packet.reader.input.readShort();
                        villager.level = packet.reader.input.readByte();
                        villager.name = packet.reader.input.readUTF();
                        villager.marked = packet.reader.input.readByte();
                        villager.shade = packet.reader.input.readByte();
                        villager.spriteId = packet.reader.input.readShort();
                        villager.housing = packet.reader.input.readByte();
                        villager.isMale = packet.reader.input.readBoolean();
                        villager.isAdult = packet.reader.input.readBoolean();
                        villager.rank = packet.reader.input.readInt();
                        villager.experience = packet.reader.input.readInt();
                        
                        int objCount = packet.reader.input.readByte();
                        for(int j = 0; j < objCount; j++) {
                            ObjectPart part = new ObjectPart();
                            part.id = packet.reader.input.readShort();
                            part.type = packet.reader.input.readByte();
                            part.posX = packet.reader.input.readInt();
                            part.extra = packet.reader.input.readInt();
                            villager.items.add(part);
                        }
                        
                        villager.seaLevel = packet.reader.input.readByte();
                        villager.planeLevel = packet.reader.input.readByte();
                        // A plane level of -1 keeps the villager out of villagerList, but it is
                        // still added to villagerItems below.
                        if(villager.planeLevel != -1) {
                            GameState.villagerList.add((Object) villager);
                        }
                        // While the list is not yet loaded, the selected villager is swapped for
                        // the new object with the same name. The match is by name only, so for
                        // duplicate names the last one wins.
                        if(!GameState.listLoaded) {
                            if(GameState.selectedVillager != null && GameState.selectedVillager.name.equals(villager.name)) {
                                GameState.selectedVillager = villager;
                                GameState.getInstance().refresh();
                            }
                        }
                        GameState.villagerItems.add((Object) villager);
                    }
                    GameState.villagersLoaded = true;
                    GameState.getInstance().attachTo(MainCanvas.mainMenu);
                    break;
                }
                case 3: {
                    GameState.villagerItems.elements.removeAllElements();
                    // No leading short here, unlike kind 0.
                    int count = packet.reader.input.readUnsignedByte();
                    for(int i = 0; i < count; i++) {
                        ItemEntry villager = new ItemEntry();
                        villager.id = packet.reader.input.readShort();
                        ((EntryBase) villager).direction = packet.reader.input.readByte();
                        villager.price = packet.reader.input.readShort();
                        villager.level = packet.reader.input.readByte();
                        
                        villager.name = packet.reader.input.readUTF();
                        villager.marked = packet.reader.input.readByte();
                        villager.shade = packet.reader.input.readByte();
                        villager.spriteId = packet.reader.input.readShort();
                        
                        villager.housing = packet.reader.input.readByte();
                        villager.isMale = packet.reader.input.readBoolean();
                        villager.isAdult = packet.reader.input.readBoolean();
                        villager.rank = packet.reader.input.readInt();
                        villager.experience = packet.reader.input.readInt();
                        
                        int objCount = packet.reader.input.readByte();
                        for(int j = 0; j < objCount; j++) {
                            ObjectPart part = new ObjectPart();
                            part.id = packet.reader.input.readShort();
                            part.type = packet.reader.input.readByte();
                            part.posX = packet.reader.input.readInt();
                            part.extra = packet.reader.input.readInt();
                            villager.items.add(part);
                        }
                        
                        villager.seaLevel = packet.reader.input.readByte();
                        villager.planeLevel = packet.getReader().readByte();
                        if(villager.planeLevel != -1) {
                            GameState.villagerList.add((Object) villager);
                        }
                        if(!GameState.listLoaded) {
                            if((GameState.selectedVillager != null) && GameState.selectedVillager.name.equals(villager.name)) {
                                GameState.selectedVillager = villager;
                                GameState.getInstance().refresh();
                            }
                        }
                        GameState.villagerItems.add((Object) villager);
                    }
                    
                    GameState.villagersLoaded = true;
                    // After this, later kind 0 or 3 messages no longer re-point the selected
                    // villager.
                    GameState.listLoaded = true;
                    GameState.getInstance().attachTo(MainCanvas.mainMenu);
                    break;
                }
                case 5: {
                    // This is a signed byte count read through getReader(). NPC entries end after
                    // their parts, with no sea or plane level.
                    int count = packet.getReader().readByte();
                    GameState.npcList.clear();
                    for(int i = 0; i < count; i++) {
                        ItemEntry npc = new ItemEntry();
                        npc.id = packet.getReader().readShort();
                        ((EntryBase) npc).direction = packet.getReader().readByte();
                        npc.price = packet.getReader().readShort();
                        npc.level = packet.getReader().readByte();
                        npc.name = packet.getReader().readUTF();
                        npc.marked = packet.getReader().readByte();
                        npc.shade = packet.getReader().readByte();
                        npc.spriteId = packet.getReader().readShort();
                        npc.housing = packet.getReader().readByte();
                        npc.isMale = packet.getReader().readBoolean();
                        npc.isAdult = packet.getReader().readBoolean();
                        npc.rank = packet.getReader().readInt();
                        npc.experience = packet.getReader().readInt();
                        int objCount = packet.getReader().readByte();
                        for(int j = 0; j < objCount; j++) {
                            ObjectPart part = new ObjectPart();
                            part.id = packet.getReader().readShort();
                            part.type = packet.getReader().readByte();
                            part.posX = packet.getReader().readInt();
                            part.extra = packet.getReader().readInt();
                            npc.items.add(part);
                        }
                        
                        GameState.npcList.add((Object) npc);
                        // The selected NPC is only re-pointed when NPCs were already loaded, so
                        // this does not happen on the first NPC message.
                        if(GameState.npcLoaded) {
                            if(GameState.selectedNpc != null && GameState.selectedNpc.name.equals(npc.name)) {
                                GameState.selectedNpc = npc;
                            }
                        }
                    }
                    GameState.npcLoaded = true;
                    GameState.getInstance().attachTo(MainCanvas.mainMenu);
                    break;
                }
                // Resets map state. A type other than 0 or 1 keeps the current panel but still
                // clears the rest.
                case 2: {
                    byte type = packet.reader.input.readByte();
                    GameState state = GameState.getInstance();
                    // The map id is set to -1 and the map data cleared whatever the type byte is.
                    GameState.mapId = -1;
                    if(type == 0) {
                        GameState.mapPanel = new MapPanel(50, '\0');
                    }
                    if(type == 1) {
                        GameState.mapPanel = new MapPanel(236, '\0');
                    }
                    state.mapCursor = 0;
                    GameState.mapData = null;
                    GameState.mapTiles = null;
                    GameState.mapObjects = null;
                    GameState.mapName = "";
                    GameState.mapVersion = 0;
                    break;
                }
            }
        } catch (Exception e) {}
    }
}

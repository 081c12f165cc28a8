package game.net.handler;

import app.chat.Geometry;
import app.game.BattleScreen;
import app.game.BattleTarget;
import app.game.ImageCache;
import app.game.LoadingScene;
import app.map.GameUtils;
import app.map.MapManager;
import app.map.SoundManager;
import app.packet.PacketCache;
import com.code.main.MainCanvas;
import net.Packet;

public final class PacketHandler implements Handler
{
    public static short[] buffer = null;

	/**
	 * Reads a byte count followed by that many shorts into buffer, then clears world, unit, effect
	 * and image state without loading a new map.
	 */
	public static void resetWorld(Packet packet) {
        int i;
        try {
            // The count is a signed byte, so a negative value throws before assignment and buffer
            // keeps its old array. A read failing mid-loop leaves the later entries at zero.
            // Either way the reset below still runs.
            buffer = new short[packet.reader.input.readByte()];
            for (i = 0; i < buffer.length; i++) {
                buffer[i] = packet.reader.input.readShort();
            }
        } catch (Exception e) { }
        
        LoadingScene loading = new LoadingScene();
                    loading.attachTo(MainCanvas.mainMenu);
                    loading.started = false;
                    BattleScreen.worldLoaded = false;
                    MapManager.reset();
                    
        BattleScreen.currentMenu = null;
        BattleScreen.cityMode = false;
        PlayerUnit.paused = false;
        
        if (BattleScreen.enemies != null) {
            BattleScreen.enemies.items.removeAllElements();
        }
        
         MainCanvas.clearKeysHeld();
        MonsterSpawner.dataCache.table.clear();
        
        MainCanvas.activeDialog = null;               
        if (MainCanvas.mainMenu.units != null) {
            MainCanvas.mainMenu.units.items.removeAllElements();
        }
        
        if (EffectHelper.effectListA != null) {
        	EffectHelper.effectListA.items.removeAllElements();
        }
        
        if (EffectHelper.effectListB != null) {
        	EffectHelper.effectListB.items.removeAllElements();
        }
        
        BattleScreen.statusText = "";
        MainCanvas.mainMenu.target = null;
        // Resource
        ImageCache.clear();
        ImageCache.imageMap.table.clear();
        ImageCache.iconMap.table.clear();
        BattleScreen.images = null;
        MonsterSpawner.dataCache.table.clear();
        BattleScreen.effects2.items.removeAllElements();
    }
    
    /**
     * Field order: skipped short, tile x and y, map id, status text, map data, slots, ready flag,
     * count, images, state byte, then optional team id and flag. Any read failure jumps to the
     * empty catch, so worldLoaded stays false.
     */
    public static void loadWorld(Packet packet) {
        // Xoá dữ liệu cũ
        int i;
        try {
            PacketCache.cache.table.clear();
            
           MainCanvas.mainMenu.teamId = -1;
           MainCanvas.mainMenu.paused2 = false;
           
            MainCanvas.mainMenu.particles.items.removeAllElements();
            BattleScreen.deadList.items.removeAllElements();
     	   		SoundManager.releaseSfx();
    			SoundManager.stopMusic();
    			MainCanvas.mainMenu.messageQueue.items.removeAllElements();
    			
            BattleScreen.banner=null;
     	   MainCanvas.closeDialog();
     	   LoadingScene loading = new LoadingScene();
        loading.attachTo(MainCanvas.mainMenu);
        BattleScreen.worldLoaded = false;
        MapManager.reset();
        
        BattleScreen.currentMenu = null;
        BattleScreen.cityMode = false;
        PlayerUnit.paused = false;
        
        if (BattleScreen.enemies != null) {
            BattleScreen.enemies.items.removeAllElements();
        }
        
         MainCanvas.clearKeysHeld();
        MonsterSpawner.dataCache.table.clear();
        
        MainCanvas.activeDialog = null;               
        if (MainCanvas.mainMenu.units != null) {
            MainCanvas.mainMenu.units.items.removeAllElements();
        }
        
        if (EffectHelper.effectListA != null) {
        	EffectHelper.effectListA.items.removeAllElements();
        }
        
        if (EffectHelper.effectListB != null) {
        	EffectHelper.effectListB.items.removeAllElements();
        }
        
        BattleScreen.statusText = "";
        MainCanvas.mainMenu.target = null;
                // Skipped value
                packet.reader.input.readShort();
                
                // Lay toa do
                BattleScreen.player.x = (short) (packet.reader.input.readUnsignedByte() << 4);
                // Both coordinates arrive as unsigned bytes scaled by 16, e.g. 12 becomes 192. The
                // range 0 to 4080 fits a short.
                BattleScreen.player.y = (short) (packet.reader.input.readUnsignedByte() << 4);
                BattleScreen.player.posX = BattleScreen.player.x;
                BattleScreen.player.posY = BattleScreen.player.y;
                
                MainCanvas.mainMenu.paused = false;
                BattleScreen.player.enabled = true;

                short mapId = packet.reader.input.readShort();
                // Chuỗi thông tin khu vực
                BattleScreen.statusText = packet.reader.input.readUTF();
                // Dữ liệu bản đồ
                short l = packet.reader.input.readShort();
                byte[] data = null;
                // A length of zero or less means no map bytes, and loadMap receives null.
                if (l > 0) {
                    data = new byte[l];                     
                    packet.reader.input.read(data);
                }
                
                // Tải bản đồ
                boolean synced = GameUtils.debugMode;
                MapManager.loadMap(mapId, data);
                
                BattleScreen.bulletSlots = null;
                // The slot count is a signed byte; a negative count throws and ends the load here.
                BattleScreen.bulletSlots = new BattleTarget[packet.reader.input.readByte()];
                for (i = 0; i < BattleScreen.bulletSlots.length; i++) {
                    BattleTarget t = new BattleTarget();
                    t.x = packet.reader.input.readShort();
                    t.y = packet.reader.input.readShort();
                    
                    // Slots are sorted by pixel bounds. For mapWidth 40 and mapHeight 30 the
                    // midline is x 320, and the side band is y 101 to 379. A slot exactly on the
                    // midline counts as side 0. Outside the band, y below 240 gives side 2,
                    // otherwise side 3.
                    if (t.x <= ((MapManager.mapWidth << 4)/2) && (t.y>100 && t.y < (MapManager.mapHeight << 4)-100)) {
                            t.side = 0;
                            t.left = t.x - 8;
                            t.top = t.y - 18;
                            t.mode = 0;
                            t.dir = -1;
                        } else 
                        if (t.x > ((MapManager.mapWidth << 4)/2)  && (t.y>100 && t.y < (MapManager.mapHeight << 4)-100)) {
                            t.side = 1;
                            t.mode = 1;
                            t.left = t.x + 8;
                            t.top = t.y - 18;
                            t.dir = 1;
                        } else 
                        if (t.y < (MapManager.mapHeight << 4)/2) {
                            // y is shifted before top is set, so top ends up equal to the slot's
                            // original y.
                            t.y -= 10;
                            t.side = 2;
                            t.mode = 2;
                            t.left = t.x;
                            t.top = t.y + 10;
                            t.step = -1;
                        } else 
                        {
                            t.side = 3;
                            t.mode = 2;
                            t.left = t.x;
                            t.top = t.y - 20;
                            t.step = 1;
                        }
                    
                    t.label = packet.reader.input.readUTF();                    
                    BattleScreen.bulletSlots[i] = t;
                }

                MapManager.mapReady = packet.reader.input.readBoolean();
                BattleScreen.killCount2 = packet.reader.input.readUnsignedByte();
                
                // Clearing before the image list leaves the cache holding only images sent in this
                // packet.
                ImageCache.clear();
                
                byte k = packet.reader.input.readByte();
                for (i = 0; i < k; i++) {
                	short imageId = packet.reader.input.readShort();
                	
                	// Size is a signed short, so only sizes from 1 to 32767 store an image. The
                	// image id is consumed either way.
                	int size = packet.reader.input.readShort();
                	
                	// Load image data
                	if (size > 0) {
                		byte[] idata = new byte[size];                
                		packet.reader.input.read(idata);                			 
                		ImageCache.put(imageId, idata);
                	}
                }
                
                // The state byte is read but the previous state is kept
                byte state = MapManager.loadState;
                MapManager.loadState = packet.reader.input.readByte();
                MapManager.loadState = state;

                MainCanvas.mainMenu.isDragging = false;
                
                BattleScreen.player.resetState();
                BattleScreen.player.mapLayer = 0;
                BattleScreen.player.pathTarget = null;
    			
                // The unit list was emptied above, so the player has to be added back here.
                MainCanvas.mainMenu.units.add(BattleScreen.player);
    			int indexMinX=0;
                
                // Turn the player according to the nearest gate when arriving from another map
                if (BattleScreen.bulletSlots != null && BattleScreen.bulletSlots.length > 0 && BattleScreen.cityMode != true && BattleScreen.lastMapId!=(short)(-1) && BattleScreen.lastMapId!=MapManager.mapId) {
                	
                	int minX=10000000;
                	for (int n=0;n<BattleScreen.bulletSlots.length;n++) {
                	    // Ties keep the earliest slot, and the starting value only has to exceed
                	    // any real distance.
                	    if (Geometry.distance(BattleScreen.player.x, BattleScreen.player.y, BattleScreen.bulletSlots[n].x, BattleScreen.bulletSlots[n].y)<minX) {
                			minX=Geometry.distance(BattleScreen.player.x, BattleScreen.player.y, BattleScreen.bulletSlots[n].x, BattleScreen.bulletSlots[n].y);
                            indexMinX=n;
	                      }
					}
					int side = BattleScreen.bulletSlots[indexMinX].side;
					((Player2) BattleScreen.player).direction2 = (short)(side == 0? 3: side == 1? 2: side==2? 0: 1);                       
					short startX = BattleScreen.player.x;
					short startY = BattleScreen.player.y;
					if (((Player2) BattleScreen.player).direction2 == 2) {
						short edge = BattleScreen.player.x;
					}
					else 
					if (((Player2) BattleScreen.player).direction2 == 3) {
						short edge = BattleScreen.player.x;
					}
					else
					if (((Player2) BattleScreen.player).direction2 == 1) {
						short edge = BattleScreen.player.y;
					}
					else 
					if (((Player2) BattleScreen.player).direction2 == 0) {
						short edge = BattleScreen.player.y;
					}
				}        
                BattleScreen.lastMapId=MapManager.mapId;
                
                loading.started = true;
                // Reached only when every required read above succeeded.
                BattleScreen.worldLoaded = true;
                BattleScreen.player.hitFlag = true;
                
                //sound
                if (MapManager.mapId != 0) {
                	
                	// Map 0 plays nothing, leaving music stopped from the cleanup above. On tile
                	// sheet 0, maps 58 and 35 pass both this test and the last one, so playMusic
                	// runs with 1 and then 5.
                	if (MapManager.tileSheetId == 0 && MapManager.mapId != 56 && MapManager.mapId != 34) {
            			SoundManager.playMusic(1, SoundManager.musicVolume, true);
            		}
                	
            		if (MapManager.tileSheetId == 5 ) {
            			SoundManager.playMusic(2, SoundManager.musicVolume, true);
            		}
            		
					if (MapManager.tileSheetId == 4 ) {
						SoundManager.playMusic(3, SoundManager.musicVolume, true);
	                    
            		}
					
					if (MapManager.tileSheetId == 3 ) {
						SoundManager.playMusic(4, SoundManager.musicVolume, true);
            		}
					
					
					
					if (MapManager.tileSheetId == 6 ) {
						SoundManager.playMusic(6, SoundManager.musicVolume, true);
            		}
					
					if (MapManager.tileSheetId == 0  && (MapManager.mapId == 56 || MapManager.mapId == 34 || MapManager.mapId == 58  || MapManager.mapId == 35)) {
						SoundManager.playMusic(5, SoundManager.musicVolume, true);
					}
				}
               
             
                	// These trailing fields are optional. A short packet falls back to -1 and
                	// false without undoing the load.
                	try {
                		MainCanvas.mainMenu.teamId = packet.reader.input.readInt();
                		MainCanvas.mainMenu.paused2 = packet.reader.input.readBoolean();
                	} catch (Exception e2) {
                		MainCanvas.mainMenu.teamId = -1;
                		MainCanvas.mainMenu.paused2 = false;
                	}
                
                	if(MainCanvas.mainMenu.paused2){
                		BattleScreen scr=MainCanvas.mainMenu;
                		for (int i1=0;i1<6;i1++) {
	            			// Particles start past the right map edge in pixels, with y at 70 plus
	            			// a whole number of 16-pixel rows.
	            			Battler particle=new Battler(((MapManager.mapWidth << 4))+BattleScreen.random.nextInt(50, 100),70+16*BattleScreen.random.nextInt(MapManager.mapHeight),BattleScreen.random.nextInt(1, 3),BattleScreen.random.nextInt(2));
	            			scr.particles.add(particle);
	            		}
                	}
        } catch (Exception e) { }
    }
    
    /**
     * Moves a known unit or creates a new one. Field order is fixed, and only new units with
     * category above 2 read an extra name string.
     */
    public static void applyEntityUpdate(Packet packet) {
        try {
            // Doi tuong cap nhat thong tin
            byte entType = packet.reader.input.readByte();
            
            // Cap nhat vi tri
            short entSubType = packet.reader.input.readShort();
            short entId = packet.reader.input.readShort();
            short entX = packet.reader.input.readShort();
            short entY = packet.reader.input.readShort();
            byte entDir = packet.reader.input.readByte();
            byte entState = packet.reader.input.readByte();
            // Units are matched by both id and type, so equal ids of different types stay
            // separate.
            GameObject myUnit = MainCanvas.mainMenu.findUnit(entId, entType);
            if (myUnit != null) {
                if (myUnit.equals(BattleScreen.player)) {
                    // The player's own path is dropped so the sent position takes over.
                    BattleScreen.player.pathTarget = null;
                }
                
                myUnit.setTarget(entX, entY);
                myUnit.setDirection(entDir);                
            } else {
                // Tạo doi tượng
                myUnit = BattleScreen.createUnit(entType, entSubType, entId, entX, entY, entDir);
                if (myUnit != null && myUnit.category > 2) {
                    myUnit.setFlag(entState);
                    ((ItemEntry)myUnit).name = packet.reader.input.readUTF();
                }
                
                if (myUnit != null) {
                    MainCanvas.mainMenu.units.add(myUnit);
                }

                // A new type 1 unit with subtype 88 becomes both lastFocus and the menu target.
                if (entSubType == 88 && myUnit != null
                        && entType == 1) {
                    BattleScreen.lastFocus = myUnit;
                    MainCanvas.mainMenu.target = myUnit;
                }
            }
        } catch (Exception e) {
        }
    }

}

/*
 * Holds the current map as static state and fills it by parsing a map stream, taken from a
 * resource file or a byte array, into a tile grid, per-cell flags, overlay tiles, five object
 * lists and several id tables. loadMap clears earlier state and reads every section in a fixed
 * stream order. It then builds a one-pixel-per-tile image, hands the flags to MapLoader and places
 * the camera. render advances the tile animation each call and draws either the visible tile
 * window or, when loadState is positive, 256-pixel image parts it requests from the server when
 * they are missing; renderEffects draws doors and overlay cells afterwards. The position queries
 * read tileFlags and tileIds, so they work on whatever the last loadMap left there.
 */
package app.map;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import app.game.BattleScreen;
import app.packet.PacketSender;
import com.code.main.MainCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import net.Packet;
import game.net.handler.Assets;
import game.net.handler.DualLayer;
import game.net.handler.IconDrawer;
import game.net.handler.TileCell;
import app.chat.ChunkManager;

public final class MapManager {
   public static boolean mapVisible;
   /**
    * Map size in tiles, read as one unsigned byte each, so 0 to 255, or -1 if the stream had
    * already ended.
    */
   public static int mapWidth;
   public static int mapHeight;
   /**
    * Map size in pixels at 16 pixels per tile; a 30-tile-wide map gives 480.
    */
   public static int pixelWidth;
   public static int pixelHeight;
   public static ObjectList bgLayerA = new ObjectList();
   /**
    * Tile ids in row-major order, indexed by row * mapWidth + col; 255 marks an empty cell, and
    * loadMap also turns 254 into 255.
    */
   private static short[] tileIds;
   /**
    * Per-cell flags copied from tileTypes; bit 2 means blocked, which isBlockedAt tests and
    * markBlocked sets.
    */
   public static int[] tileFlags;
   /**
    * Flag table indexed by tile id; it must be filled before loadMap, which reads it for every
    * non-empty cell, and must cover the highest tile id a map uses.
    */
   public static int[] tileTypes;
   /**
    * One pixel per tile, drawn by buildMapImage.
    */
   public static Image mapImage;
   public static short mapId = 0;
   /**
    * Animated tile frames: each animated tile has a 16-pixel-wide column holding its three
    * 16-pixel frames stacked, so one band of animated tiles is 48 pixels tall.
    */
   private static Image tileSheet;
   public static ObjectList frontObjects = new ObjectList();
   private static ObjectList midObjects = new ObjectList();
   private static ObjectList backObjects = new ObjectList();
   private static ObjectList doorObjects = new ObjectList();
   private static ObjectList itemObjects = new ObjectList();
   private static ObjectList markerObjects = new ObjectList();
   /**
    * The spawn, npc and effect tables act as sets: the key is the decimal id and the value is
    * always an empty string.
    */
   public static ObjectMap spawnTable = new ObjectMap();
   public static ObjectMap npcTable = new ObjectMap();
   public static ObjectMap effectTable = new ObjectMap();
   /**
    * Keyed by the string of rightX followed by the string of leftX; rightX 3 and leftX 12 give
    * "312".
    */
   public static ObjectMap bigObjectTable = new ObjectMap();
   /**
    * Stays -1 until a map header has been read.
    */
   public static int tileSheetId = -1;
   public static boolean mapReady;
   /**
    * Chooses the render path: zero or less draws tiles, a positive value draws image parts.
    * loadMap resets it to 0.
    */
   public static byte loadState;
   /**
    * Overlay tile cells keyed by an Integer cell index, row * mapWidth + col.
    */
   private static ObjectMap tileInfoTable = new ObjectMap();
   /**
    * Decor cells keyed by the decimal string of the cell index, unlike tileInfoTable's Integer
    * keys.
    */
   private static ObjectMap decorTable = new ObjectMap();
   /**
    * Used by render to get the map's pixel width when laying out image parts in rows.
    */
   public static short imageTileSize = (short)16;
   private static byte layerIndex = (byte)1;
   private static ObjectList bgLayerB = new ObjectList();
   public static boolean renderDirty;

   /**
    * animCounter runs 0 to 11 and animSequence turns it into frame 0, 1 or 2, each frame held for
    * four render calls, so one full cycle takes twelve calls.
    */
   private static byte animFrame;
   private static byte animCounter;
   private static byte[] animSequence = new byte[] {(byte)0, (byte)0, (byte)0, (byte)0, (byte)1, (byte)1, (byte)1, (byte)1, (byte)2, (byte)2, (byte)2, (byte)2};
   /**
    * Shift for the 16-pixel tile size: col << 4 gives the pixel x, and x >> 4 gives the column.
    */
   private static int tileShift = 4;

   /**
    * Beyond what loadMap clears, this also empties bgLayerB, the main menu units, the battle
    * effects and the chunk caches, and nulls Assets.image and tileIds. tileFlags, mapImage and the
    * tile images are left as they are.
    */
   public static void reset() {
      ChunkManager.clearTileCache();
      ChunkManager.scanTiles();
      ChunkManager.clearPlane();
      ChunkManager.clearEarth();
      ChunkManager.clearSky();
      if(bgLayerB != null) {
         bgLayerB.items.removeAllElements();
      }

      if(MainCanvas.mainMenu.units != null) {
         MainCanvas.mainMenu.units.items.removeAllElements();
      }

      if(BattleScreen.effects != null) {
         BattleScreen.effects.items.removeAllElements();
      }

      Assets.image = null;
      layerIndex = (byte)1;
      tileIds = null;
      decorTable.entries.clear();
      spawnTable.entries.clear();
      npcTable.entries.clear();
      effectTable.entries.clear();
      frontObjects.items.removeAllElements();
      midObjects.items.removeAllElements();
      doorObjects.items.removeAllElements();
      itemObjects.items.removeAllElements();
      backObjects.items.removeAllElements();
      markerObjects.items.removeAllElements();
      bigObjectTable.entries.clear();
   }

   /**
    * Stream layout in reading order: width, height and sheet id as bytes; one byte per cell;
    * rectangle overlays and then single-cell overlays, each ended by 255; the front, mid, back,
    * door and item object lists, each a short count followed by (x byte, y byte, id short); the
    * dual layers; decor cells; the spawn, npc and effect id lists; layerIndex; and the icon
    * entries.
    */
   public static void loadMap(int mapNumber, byte[] data) {
      try {
         mapImage = null;
         ChunkManager.maxObjectImageHeight = 0;
         ChunkManager.maxObjectImageWidth = 0;
         layerIndex = (byte)1;
         decorTable.entries.clear();
         spawnTable.entries.clear();
         npcTable.entries.clear();
         effectTable.entries.clear();
         frontObjects.items.removeAllElements();
         markerObjects.items.removeAllElements();
         midObjects.items.removeAllElements();
         doorObjects.items.removeAllElements();
         itemObjects.items.removeAllElements();
         backObjects.items.removeAllElements();
         bigObjectTable.entries.clear();
         // Reset so that render takes the tile path unless something sets loadState later.
         loadState = (byte)0;
         boolean vibrate = GameUtils.vibrateEnabled;
         vibrate = GameUtils.vibrateEnabled;
         tileIds = null;
         tileFlags = null;
         mapId = (short)mapNumber;
         DataInputStream in;
         // With no byte array the map is read from a resource; map 5 opens "/datahd/map/m5".
         if(data == null) {
            DataInputStream resource = GameUtils.openFile(new StringBuilder("/datahd/map/m").append(mapNumber).toString());
            in = new DataInputStream(resource);
         } else {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            in = new DataInputStream(bytes);
         }

         mapWidth = in.read();
         mapHeight = in.read();
         int sheetId = in.read();
         // Both sheet images are cleared before reloading, so an image from the previous map is
         // never used; if tileImage is still null afterwards, buildMapImage skips its work and
         // render retries the load.
         ChunkManager.tileImage = null;
         tileSheet = null;
         tileSheetId = sheetId;
         ChunkManager.loadTile(sheetId);
         boolean debug = GameUtils.debugMode;
         tileSheet = MainCanvas.loadImage("/thac/" + tileSheetId + ".png");
         // Shifting by 4 multiplies by the 16-pixel tile size: 20 tiles give 320 pixels.
         pixelWidth = mapWidth << 4;
         pixelHeight = mapHeight << 4;
         tileIds = new short[mapWidth * mapHeight];
         tileInfoTable.entries.clear();
         tileFlags = new int[mapWidth * mapHeight];

         // A read past the end of the stream returns -1, which is stored as tile -1; such cells,
         // like the empty 255 cells, keep flag 0.
         for(int i = 0; i < mapWidth * mapHeight; ++i) {
            tileIds[i] = (short)in.read();
            if(tileIds[i] == 254) {
               tileIds[i] = (short)255;
            }

            if(tileIds[i] != 255 && tileIds[i] != -1) {
               tileFlags[i] = tileTypes[tileIds[i]];
            }
         }

         // Overlay tiles come as rectangles until a 255 marker, then as single cells until a second 255 marker.
         while(true) {
            int startCol;
            // Each rectangle starts with its start column; a start column of 255 ends the
            // rectangles and begins the single-cell list.
            if((startCol = in.readUnsignedByte()) == 255) {
               while(true) {
                  int col;
                  // Single cells are (col, row, tile) triples; a column of 255 ends them and
                  // begins the object sections.
                  if((col = in.readUnsignedByte()) == 255) {
                     // Called once the overlays are read, before the object lists are built.
                     MainCanvas.mainMenu.initViewport();
                     frontObjects.items.removeAllElements();
                     // Entries of each section are collected here first and then appended to the
                     // target list; the list is emptied between sections and reused.
                     ObjectList pending = new ObjectList();
                     short frontCount = in.readShort();

                     for(int n = 0; n < frontCount; ++n) {
                        int x = in.read();
                        int y = in.read();
                        short id;
                        // A negative id drops the entry, but its four bytes have still been read,
                        // so the stream stays in step.
                        if((id = in.readShort()) >= 0) {
                           // Ids 37, 375 and 502 go to markerObjects, which render draws whatever
                           // screen is current, while every other front object depends on the
                           // current screen.
                           if(id != 37 && id != 375 && id != 502) {
                              pending.add(new MapItem(x, y, id));
                           } else {
                              markerObjects.add(new MapItem(x, y, id));
                           }
                        }
                     }

                     for(int n = 0; n < pending.size(); ++n) {
                        frontObjects.add(pending.get(n));
                     }

                     pending.items.removeAllElements();
                     short midCount = in.readShort();

                     for(int n = 0; n < midCount; ++n) {
                        int x = in.read();
                        int y = in.read();
                        short id;
                        if((id = in.readShort()) >= 0) {
                           boolean active = Flags.active;
                           boolean started = MainCanvas.started;
                           pending.add(new MapItem(x, y, id));
                        }

                        boolean activeAfter = Flags.active;
                     }

                     for(int n = 0; n < pending.size(); ++n) {
                        midObjects.add(pending.get(n));
                     }

                     pending.items.removeAllElements();
                     short backCount = in.readShort();
                     // This clear runs before the back entries are appended, so only this map's
                     // entries remain even though backObjects was already cleared at the start.
                     backObjects.items.removeAllElements();

                     for(int n = 0; n < backCount; ++n) {
                        int x = in.read();
                        int y = in.read();
                        short id;
                        if((id = in.readShort()) >= 0) {
                           boolean active = Flags.active;
                           boolean started = MainCanvas.started;
                           pending.add(new MapItem(x, y, id));
                        }

                        boolean activeAfter = Flags.active;
                     }

                     for(int n = 0; n < pending.size(); ++n) {
                        backObjects.add(pending.get(n));
                     }

                     doorObjects.items.removeAllElements();
                     pending.items.removeAllElements();
                     short doorCount = in.readShort();

                     for(int n = 0; n < doorCount; ++n) {
                        int x = in.read();
                        int y = in.read();
                        short id;
                        if((id = in.readShort()) >= 0) {
                           pending.add(new MapItem(x, y, id));
                        }
                     }

                     for(int n = 0; n < pending.size(); ++n) {
                        doorObjects.add(pending.get(n));
                     }

                     itemObjects.items.removeAllElements();
                     pending.items.removeAllElements();
                     short itemCount = in.readShort();

                     for(int n = 0; n < itemCount; ++n) {
                        int x = in.read();
                        int y = in.read();
                        short id;
                        if((id = in.readShort()) >= 0) {
                           pending.add(new MapItem(x, y, id));
                        }
                     }

                     for(int n = 0; n < pending.size(); ++n) {
                        itemObjects.add(pending.get(n));
                     }

                     pending.items.removeAllElements();
                     // Each dual layer holds leftX, rightX, a count with its entries drawn as
                     // layer 0, and a second count with its entries drawn as layer 1.
                     int layerCount = in.readUnsignedByte();

                     for(int n = 0; n < layerCount; ++n) {
                        DualLayer layer = new DualLayer();
                        layer.leftX = (short)in.readUnsignedByte();
                        layer.rightX = (short)in.readUnsignedByte();
                        int firstCount = in.readUnsignedByte();

                        for(int k = 0; k < firstCount; ++k) {
                           // Java evaluates the arguments left to right, so the three reads take
                           // x, y and then id in stream order.
                           layer.drawLayer(new MapItem(in.read(), in.read(), in.readShort()), (byte)0);
                        }

                        int secondCount = in.readUnsignedByte();

                        for(int k = 0; k < secondCount; ++k) {
                           layer.drawLayer(new MapItem(in.read(), in.read(), in.readShort()), (byte)1);
                        }

                        bigObjectTable.put(String.valueOf(layer.rightX) + layer.leftX, layer);
                     }

                     // An exception in the decor section is swallowed here and parsing goes on to
                     // the spawn list with whatever bytes follow.
                     try {
                        int decorCount = in.readUnsignedByte();

                        for(int n = 0; n < decorCount; ++n) {
                           int decorCol = in.readUnsignedByte();
                           int decorRow = in.readUnsignedByte();
                           short decorTile = (short)in.readUnsignedByte();
                           TileCell decor = new TileCell();
                           decor.col = (short)decorCol;
                           decor.row = (short)decorRow;
                           decor.tileIndex = decorTile;
                           // Key example: col 3, row 2 on a 20-wide map gives "43", the same index
                           // render builds to look the cell up.
                           decorTable.put(String.valueOf(decorRow * mapWidth + decorCol), decor);
                        }
                     } catch (Exception ignored) {
                     }

                     short spawnCount = in.readShort();

                     for(int n = 0; n < spawnCount; ++n) {
                        short spawnId = in.readShort();
                        spawnTable.put(String.valueOf(spawnId), "");
                     }

                     short npcCount = in.readShort();

                     for(int n = 0; n < npcCount; ++n) {
                        npcTable.put(String.valueOf(in.readShort()), "");
                     }

                     short effectCount = in.readShort();

                     for(int n = 0; n < effectCount; ++n) {
                        effectTable.put(String.valueOf(in.readShort()), "");
                     }

                     // Read after the id tables and before the icons; reset() and the start of
                     // loadMap set it back to 1.
                     layerIndex = in.readByte();
                     // The shared icon cache is emptied first, so icons from the previous map
                     // cannot stay.
                     MapItem.imageCache.entries.clear();
                     short iconCount = in.readShort();

                     for(int n = 0; n < iconCount; ++n) {
                        // Icon keys are stored relative to ChunkManager.mapObjectImageBase, so that value
                        // must be set before the map is loaded.
                        int key = in.readShort() + ChunkManager.mapObjectImageBase;
                        short first = in.readShort();
                        short second = in.readShort();
                        IconDrawer icon = new IconDrawer(first, second);
                        MapItem.imageCache.put(String.valueOf(key), icon);
                     }

                     // Ends the single-cell loop; the break after it ends the rectangle loop, and
                     // those two breaks are the only normal way out of parsing.
                     break;
                  }

                  // A tile of 255 leaves the cell without an overlay, but its row and tile bytes
                  // have still been read.
                  int row = in.read();
                  short tile;
                  if((tile = (short)in.read()) != 255) {
                     TileCell cell = new TileCell();
                     cell.row = (short)row;
                     cell.col = (short)col;
                     cell.tileIndex = tile;
                     tileInfoTable.put(new Integer(row * mapWidth + col), cell);
                  }
               }

               break;
            }

            int startRow = in.read();
            int cols = in.read();
            int rows = in.read();

            // Tiles come row by row, left to right; start column 2, start row 5, 3 columns and 2
            // rows read six bytes for (5,2), (5,3), (5,4), (6,2), (6,3), (6,4).
            for(int row = startRow; row < startRow + rows; ++row) {
               for(int col = startCol; col < startCol + cols; ++col) {
                  short tile;
                  if((tile = (short)in.read()) != 255) {
                     TileCell cell = new TileCell();
                     cell.row = (short)row;
                     cell.col = (short)col;
                     cell.tileIndex = tile;
                     tileInfoTable.put(new Integer(row * mapWidth + col), cell);
                  }
               }
            }
         }
      } catch (Exception e) {
         new StringBuilder("loi load map ").append(mapNumber);
         GameUtils.reserve();
      }

      // The path grid is sized from whatever width and height were read, even if parsing stopped
      // early.
      if(MainCanvas.hasPointer || BattleScreen.cityMode) {
         BattleScreen.pathGrid = new byte[mapWidth][mapHeight];
      }

      // Drawn after parsing so the tile grid is complete.
      buildMapImage();
      // tileFlags is null if parsing failed before the grid was allocated.
      if(tileFlags != null) {
         MapLoader.loadMap(mapWidth, mapHeight, tileFlags);
      }
      // The camera is placed last, once the size and flags are final.
      if(MainCanvas.mainMenu != null) {
         MainCanvas.mainMenu.placeCamera();
      }

   }

   /**
    * x and y are in pixels, width and height in tiles. Each covered cell's flag becomes exactly 2,
    * replacing its other bits; x 32, y 16, width 2, height 1 covers pixels 32 to 63 and 16 to 31,
    * so cells (row 1, col 2) and (row 1, col 3). The index is not range-checked, so the rectangle
    * must lie inside the map.
    */
   public static void markBlocked(int x, int y, int width, int height) {
      for(int px = x; px < x + (width << 4); ++px) {
         for(int py = y; py < y + (height << 4); ++py) {
            int index = (py >> tileShift) * mapWidth + (px >> tileShift);
            tileFlags[index] = 2;
         }
      }

   }

   /**
    * For each cell, copies the top-left pixel of its tile from the 16-column sheet: tile 35 gives
    * tileX 3 and tileY 2, so the source pixel is (48, 32). Nothing happens when the sheet is not
    * loaded, and any exception leaves mapImage partly drawn.
    */
   private static void buildMapImage() {
      if(ChunkManager.tileImage != null) {
         try {
            Graphics graphics = (mapImage = Image.createImage(mapWidth, mapHeight)).getGraphics();

            for(int col = 0; col < mapWidth; ++col) {
               for(int row = 0; row < mapHeight; ++row) {
                  short tile = tileIds[row * mapWidth + col];
                  int tileX = tile % 16;
                  int tileY = tile / 16;
                  int srcX = tileX << tileShift;
                  int srcY = tileY << tileShift;
                  graphics.drawRegion(ChunkManager.tileImage, srcX, srcY, 1, 1, 0, col, row, 0);
               }
            }
         } catch (Exception e) {
            ;
         }

      }
   }

   public static final void render(Painter painter) {
      // Advances the animation once per call; see animSequence.
      if(++animCounter > animSequence.length - 1) {
         animCounter = 0;
      }

      animFrame = animSequence[animCounter];
      if(tileIds != null) {
         // Tile path: each visible non-empty cell is drawn from tileSheet if animated, otherwise
         // from ChunkManager.tileImage. Decor, mid objects and back objects are drawn after it.
         if(loadState <= 0) {
            // Only the visible window is drawn: columns from firstTileColumn up to but not including
            // lastTileColumn, and rows from firstTileRow up to but not including lastTileRow.
            for(int col = MainCanvas.mainMenu.firstTileColumn; col < MainCanvas.mainMenu.lastTileColumn; ++col) {
               for(int row = MainCanvas.mainMenu.firstTileRow; row < MainCanvas.mainMenu.lastTileRow && tileIds != null; ++row) {
                  short tile;
                  if((tile = tileIds[row * mapWidth + col]) != 255) {
                     int tileX = tile % 16;
                     int tileY = tile / 16;
                     int srcX = tileX << tileShift;
                     int srcY = tileY << tileShift;
                     int offset = 0;
                     boolean debug = GameUtils.debugMode;
                     byte animIndex;
                     // Frame source example: anim index 19 gives animX 3 and animY 1, so frame 2
                     // is read at (48, 2 * 16 + 48) = (48, 80).
                     if((animIndex = findTileIndex(tileSheetId, tileX, tileY)) != -1) {
                        int animX = animIndex % 16;
                        int animY = animIndex / 16;
                        painter.drawRegion(tileSheet, animX << 4, (animFrame << 4) + animY * 48, 16, 16, 0, col << tileShift, row << tileShift, 0);
                     } else if(ChunkManager.tileImage == null) {
                        ChunkManager.loadTile(tileSheetId);
                        boolean reloadDebug = GameUtils.debugMode;
                        tileSheet = MainCanvas.loadImage("/thac/" + tileSheetId + ".png");
                        buildMapImage();
                     } else {
                        painter.drawRegion(ChunkManager.tileImage, srcX, srcY, 16, 16, 0, col << tileShift, row << tileShift, 0);
                     }
                  }

                  TileCell decor;
                  if((decor = (TileCell)decorTable.lookup(String.valueOf(row * mapWidth + col))) != null) {
                     decor.draw(painter);
                  }
               }
            }

            boolean active = Flags.active;
            active = Flags.active;
            renderObjects(painter, midObjects, 2);
            renderObjects(painter, backObjects, 3);
         } else {
            // Image-part path: x and y track where part 0, 1, 2 and so on sit in a grid of
            // 256-pixel squares.
            int y = 0;
            int x = 0;
            // Maps 39 and 7 get 14 and 16 part slots; other maps use this path only if
            // BattleScreen.images was set elsewhere.
            if(mapId == 39 && BattleScreen.images == null) {
               BattleScreen.images = new Image[14];
            }

            if(mapId == 7 && BattleScreen.images == null) {
               BattleScreen.images = new Image[16];
            }

            if(BattleScreen.images != null) {
               try {
                  for(int part = 0; part < BattleScreen.images.length; ++part) {
                     Image image = null;
                     if(BattleScreen.images[part] != null) {
                        image = BattleScreen.images[part];
                     }

                     if(image == null) {
                        String name = new StringBuilder("bigimgmap").append(part).append("@").append(mapId).toString();
                        boolean vibrate = GameUtils.vibrateEnabled;
                        vibrate = GameUtils.vibrateEnabled;
                        // A missing part is requested from the server with packet type -74 and the
                        // part index. The slot stays empty, so the part is looked up and requested
                        // again on each later frame until it loads.
                        if((image = MainCanvas.loadImage(name)) == null) {
                           // Ask the server for the missing map image part.
                           PacketSender sender = PacketSender.getInstance();
                           byte partIndex = (byte)part;
                           Packet packet = PacketSender.createPacket((byte)-74);
                           try {
                              packet.out.writeByte(partIndex);
                              sender.connection.send(packet);
                              packet.release();
                           } catch (Exception ignored) {
                           }
                        }

                        if(image != null && BattleScreen.images != null) {
                           BattleScreen.images[part] = image;
                        }
                     }

                     // The part is drawn only if it overlaps the screen. cameraX and
                     // cameraY act as the view's X and Y offset.
                     if(image != null && x + image.getWidth() >= BattleScreen.cameraX && x <= BattleScreen.cameraX + MainCanvas.screenWidth && y + image.getHeight() >= BattleScreen.cameraY && y <= BattleScreen.cameraY + MainCanvas.screenHeight) {
                        painter.drawImage(image, x, y, 0);
                     }

                     // Parts fill rows as wide as the map: a 40-tile map is 640 pixels wide, so
                     // parts land at x 0, 256 and 512 before wrapping to the next 256-pixel row.
                     x += 256;
                     if(x >= mapWidth * imageTileSize) {
                        x = 0;
                        y += 256;
                     }
                  }
               } catch (Exception ignored) {
                  ;
               }
            }

            // Over the image parts only animated tiles and decor are drawn; static tiles are
            // assumed to be in the images.
            for(int col = MainCanvas.mainMenu.firstTileColumn; col < MainCanvas.mainMenu.lastTileColumn; ++col) {
               for(int row = MainCanvas.mainMenu.firstTileRow; row < MainCanvas.mainMenu.lastTileRow && tileIds != null; ++row) {
                  short tile;
                  if((tile = tileIds[row * mapWidth + col]) != 255) {
                     int tileX = tile % 16;
                     int tileY = tile / 16;
                     byte animIndex;
                     if((animIndex = findTileIndex(tileSheetId, tileX, tileY)) != -1) {
                        int animX = animIndex % 16;
                        int animY = animIndex / 16;
                        painter.drawRegion(tileSheet, animX << 4, (animFrame << 4) + animY * 48, 16, 16, 0, col << tileShift, row << tileShift, 0);
                     }
                  }

                  TileCell decor;
                  if((decor = (TileCell)decorTable.lookup(String.valueOf(row * mapWidth + col))) != null) {
                     decor.draw(painter);
                  }
               }
            }
         }

         // Markers are drawn on both paths; items and front objects are skipped while the current
         // screen is blocking.
         renderObjects(painter, markerObjects, -1);
         if(!MainCanvas.currentScreen.isBlocking()) {
            boolean debug = GameUtils.debugMode;
            renderObjects(painter, itemObjects, 12);
            renderObjects(painter, frontObjects, 1);
         }

      }
   }

   /**
    * x and y are pixels. Only sheet 3 can yield true, for the listed tile positions; any other
    * sheet gives false. Example: x 120, y 60 gives col 7, row 3; tile 55 (tileX 7, tileY 3) on
    * sheet 3 is solid.
    */
   public static boolean isSolidAt(int x, int y) {
      if(tileSheetId != 3 && tileSheetId != 7) {
         return false;
      } else {
         int col = x / 16;
         int row = y / 16;
         // The check stops one cell short of the end, so the grid's last cell always reads as not
         // solid.
         if(row * mapWidth + col < tileIds.length - 1 && row * mapWidth + col >= 0) {
            short tile;
            if((tile = tileIds[row * mapWidth + col]) != 255) {
               int tileX = tile % 16;
               int tileY = tile / 16;
               return tileSheetId == 3 && (tileX == 0 && tileY == 4 || tileX == 7 && tileY == 3 || tileX == 8 && tileY == 3 || tileX == 9 && tileY == 3 || tileX == 10 && tileY == 3 || tileX == 11 && tileY == 3 || tileX == 12 && tileY == 3 || tileX == 13 && tileY == 3 || tileX == 15 && tileY == 3 || tileX == 15 && tileY == 2);
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   // Maps a tile position in the sheet to its frame in the animated tile sheet, or -1 if the tile is static.
   private static byte findTileIndex(int sheetId, int tileX, int tileY) {
      byte index;
      // Only sheets 0, 3, 5 and 6 have animated tiles; e.g. sheet 0 position (8, 1) gives index
      // 11, and render draws it from column 11 of the first 48-pixel band.
      if(sheetId == 0) {
         if(tileX == 0 && tileY == 1) {
            index = 0;
         } else if(tileX == 0 && tileY == 12) {
            index = 1;
         } else if(tileX == 1 && tileY == 1) {
            index = 2;
         } else if(tileX == 1 && tileY == 12) {
            index = 3;
         } else if(tileX == 2 && tileY == 1) {
            index = 4;
         } else if(tileX == 3 && tileY == 1) {
            index = 5;
         } else if(tileX == 4 && tileY == 1) {
            index = 6;
         } else if(tileX == 5 && tileY == 1) {
            index = 7;
         } else if(tileX == 6 && tileY == 1) {
            index = 8;
         } else if(tileX == 7 && tileY == 1) {
            index = 9;
         } else if(tileX == 8 && tileY == 0) {
            index = 10;
         } else if(tileX == 8 && tileY == 1) {
            index = 11;
         } else if(tileX == 8 && tileY == 2) {
            index = 12;
         } else if(tileX == 9 && tileY == 0) {
            index = 13;
         } else if(tileX == 9 && tileY == 1) {
            index = 14;
         } else if(tileX == 9 && tileY == 2) {
            index = 15;
         } else if(tileX == 10 && tileY == 0) {
            index = 16;
         } else if(tileX == 10 && tileY == 1) {
            index = 17;
         } else if(tileX == 11 && tileY == 0) {
            index = 18;
         } else if(tileX == 11 && tileY == 1) {
            index = 19;
         } else if(tileX == 11 && tileY == 2) {
            index = 20;
         } else if(tileX == 12 && tileY == 1) {
            index = 21;
         } else if(tileX == 13 && tileY == 0) {
            index = 22;
         } else if(tileX == 13 && tileY == 1) {
            index = 23;
         } else if(tileX == 14 && tileY == 0) {
            index = 24;
         } else if(tileX == 14 && tileY == 1) {
            index = 25;
         } else if(tileX == 15 && tileY == 0) {
            index = 26;
         } else {
            index = (byte)(tileX == 15 && tileY == 1?27:-1);
         }
      } else if(sheetId == 3) {
         if(tileX == 0 && tileY == 4) {
            index = 0;
         } else if(tileX == 1 && tileY == 1) {
            index = 1;
         } else if(tileX == 1 && tileY == 2) {
            index = 2;
         } else if(tileX == 1 && tileY == 5) {
            index = 3;
         } else if(tileX == 2 && tileY == 2) {
            index = 4;
         } else if(tileX == 3 && tileY == 2) {
            index = 5;
         } else if(tileX == 3 && tileY == 5) {
            index = 6;
         } else if(tileX == 4 && tileY == 1) {
            index = 7;
         } else if(tileX == 4 && tileY == 2) {
            index = 8;
         } else if(tileX == 6 && tileY == 1) {
            index = 9;
         } else if(tileX == 7 && tileY == 1) {
            index = 10;
         } else if(tileX == 7 && tileY == 5) {
            index = 11;
         } else if(tileX == 8 && tileY == 1) {
            index = 12;
         } else if(tileX == 9 && tileY == 1) {
            index = 13;
         } else if(tileX == 9 && tileY == 5) {
            index = 14;
         } else if(tileX == 10 && tileY == 1) {
            index = 15;
         } else if(tileX == 10 && tileY == 5) {
            index = 16;
         } else if(tileX == 11 && tileY == 0) {
            index = 17;
         } else if(tileX == 11 && tileY == 1) {
            index = 18;
         } else if(tileX == 11 && tileY == 5) {
            index = 19;
         } else if(tileX == 12 && tileY == 0) {
            index = 20;
         } else if(tileX == 12 && tileY == 5) {
            index = 21;
         } else if(tileX == 13 && tileY == 1) {
            index = 22;
         } else if(tileX == 13 && tileY == 2) {
            index = 23;
         } else if(tileX == 14 && tileY == 1) {
            index = 24;
         } else if(tileX == 14 && tileY == 2) {
            index = 25;
         } else if(tileX == 14 && tileY == 5) {
            index = 26;
         } else if(tileX == 15 && tileY == 1) {
            index = 27;
         } else if(tileX == 15 && tileY == 3) {
            index = 28;
         } else {
            index = (byte)(tileX == 15 && tileY == 4?29:-1);
         }
      } else if(sheetId == 5) {
         if(tileX == 0 && tileY == 3) {
            index = 0;
         } else if(tileX == 1 && tileY == 3) {
            index = 1;
         } else if(tileX == 3 && tileY == 3) {
            index = 2;
         } else if(tileX == 4 && tileY == 3) {
            index = 3;
         } else if(tileX == 5 && tileY == 3) {
            index = 4;
         } else if(tileX == 6 && tileY == 3) {
            index = 5;
         } else if(tileX == 7 && tileY == 2) {
            index = 6;
         } else if(tileX == 7 && tileY == 3) {
            index = 7;
         } else if(tileX == 8 && tileY == 2) {
            index = 8;
         } else if(tileX == 8 && tileY == 3) {
            index = 9;
         } else if(tileX == 8 && tileY == 4) {
            index = 10;
         } else if(tileX == 9 && tileY == 2) {
            index = 11;
         } else if(tileX == 9 && tileY == 3) {
            index = 12;
         } else if(tileX == 9 && tileY == 4) {
            index = 13;
         } else if(tileX == 10 && tileY == 2) {
            index = 14;
         } else if(tileX == 10 && tileY == 3) {
            index = 15;
         } else if(tileX == 10 && tileY == 4) {
            index = 16;
         } else if(tileX == 11 && tileY == 2) {
            index = 17;
         } else if(tileX == 11 && tileY == 4) {
            index = 18;
         } else if(tileX == 12 && tileY == 2) {
            index = 19;
         } else if(tileX == 13 && tileY == 2) {
            index = 20;
         } else if(tileX == 14 && tileY == 2) {
            index = 21;
         } else {
            index = (byte)(tileX == 15 && tileY == 2?22:-1);
         }
      } else if(sheetId == 6) {
         if(tileX == 0 && tileY == 4) {
            index = 0;
         } else if(tileX == 0 && tileY == 8) {
            index = 1;
         } else if(tileX == 1 && tileY == 4) {
            index = 2;
         } else if(tileX == 1 && tileY == 9) {
            index = 3;
         } else if(tileX == 1 && tileY == 11) {
            index = 4;
         } else if(tileX == 2 && tileY == 4) {
            index = 5;
         } else if(tileX == 2 && tileY == 9) {
            index = 6;
         } else if(tileX == 2 && tileY == 11) {
            index = 7;
         } else if(tileX == 3 && tileY == 4) {
            index = 8;
         } else if(tileX == 3 && tileY == 11) {
            index = 9;
         } else if(tileX == 4 && tileY == 4) {
            index = 10;
         } else if(tileX == 5 && tileY == 4) {
            index = 11;
         } else if(tileX == 6 && tileY == 4) {
            index = 12;
         } else if(tileX == 7 && tileY == 4) {
            index = 13;
         } else if(tileX == 7 && tileY == 11) {
            index = 14;
         } else if(tileX == 8 && tileY == 4) {
            index = 15;
         } else if(tileX == 8 && tileY == 11) {
            index = 16;
         } else if(tileX == 9 && tileY == 4) {
            index = 17;
         } else if(tileX == 9 && tileY == 11) {
            index = 18;
         } else if(tileX == 10 && tileY == 4) {
            index = 19;
         } else if(tileX == 11 && tileY == 4) {
            index = 20;
         } else if(tileX == 12 && tileY == 4) {
            index = 21;
         } else if(tileX == 13 && tileY == 4) {
            index = 22;
         } else if(tileX == 14 && tileY == 7) {
            index = 23;
         } else {
            index = (byte)(tileX == 15 && tileY == 3?24:-1);
         }
      } else {
         index = -1;
      }

      return index;
   }

   /**
    * Draws every item in list order through MapItem.draw.
    */
   private static void renderObjects(Painter painter, ObjectList list, int layer) {
      for(int i = 0; i < list.size(); ++i) {
         MapItem item = (MapItem)list.get(i);
         boolean active = Flags.active;
         item.draw(painter);
      }

   }

   /**
    * Called separately from render; it draws door objects and then the overlay cells near the
    * visible window.
    */
   public static final void renderEffects(Painter painter) {
      boolean debug = GameUtils.debugMode;
      renderObjects(painter, doorObjects, 13);
      if(tileInfoTable.entries.size() > 0) {
         Enumeration keys = tileInfoTable.entries.keys();

         while(keys.hasMoreElements()) {
            Integer key = (Integer)keys.nextElement();
            TileCell cell;
            // Rows must fall within firstTileRow to lastTileRow inclusive, and columns get one
            // extra column of margin on each side.
            if((cell = (TileCell)tileInfoTable.lookup(key)).row >= MainCanvas.mainMenu.firstTileRow && cell.row <= MainCanvas.mainMenu.lastTileRow && cell.col >= MainCanvas.mainMenu.firstTileColumn - 1 && cell.col <= MainCanvas.mainMenu.lastTileColumn + 1) {
               cell.draw(painter);
            }
         }

      }
   }

   /**
    * x and y are pixels. With no map loaded nothing is blocked; an index outside the grid, such as
    * x of -1, which shifts to column -1 in row 0, counts as blocked.
    */
   public static final boolean isBlockedAt(int x, int y, int mode) {
      if(tileFlags == null) {
         return false;
      } else {
         // Example: x 40 and y 70 on a 20-wide map give row 4, col 2, index 82.
         int index = (y >> tileShift) * mapWidth + (x >> tileShift);
         if(index >= 0 && index < tileFlags.length) {
            return (tileFlags[index] & 2) == 2;
         } else {
            return true;
         }
      }
   }

   /**
    * Map 39 is also the one render gives 14 image parts.
    */
   public static boolean isBigMap() {
      return mapId == 39;
   }

   /**
    * Only map id 65 counts as special.
    */
   public static boolean isSpecialMap() {
      return mapId == 65;
   }
}

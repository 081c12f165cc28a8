/*
 * Keeps shared static state and helpers for map chunks, icons and simple UI drawing. Chunk records
 * share one binary layout: a group byte, a count short, 52 slot shorts, a byte-counted list of
 * three-byte entries, then a byte-counted list of five-byte extras. parseChunk, tryLoadCachedChunk
 * and loadChunk decode that layout from a byte array, the record store or a bundled resource, and
 * put the result in ChapterInfo.cache under the decimal index string. loadChunks fills
 * ChapterInfo.groups from demo files, then starts the sprite, quick-slot and font loaders. One
 * seeded Random serves all the random helpers, and iconLoader.pendingIndex links getIcon to
 * whatever code loads icons.
 */
package app.chat;

import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.ObjectMap;
import app.map.Painter;
import app.map.RmsStore;

import app.game.BattleScreen;
import app.game.FontRenderer;

import app.ui.Fonts;

import com.code.main.GameMidlet;
import com.code.main.MainCanvas;

import game.net.handler.BaseSprite;
import game.net.handler.Cell;
import game.net.handler.ChapterInfo;
import game.net.handler.ChunkEntity;
import game.net.handler.ClipRect;
import game.net.handler.EmptyHolder;
import game.net.handler.Group;
import game.net.handler.MatrixBuffers;
import game.net.handler.MonsterSpawner;
import game.net.handler.QuickSlot;
import game.net.handler.Slot;
import game.net.handler.Sprite;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * All members are static, so every caller shares the same caches, random source and drawing state.
 */
public final class ChunkManager {

	/**
	 * The base offsets are set in the static initializer to rising values 0, 1000, 10000, 10100,
	 * 20000, 23000, 25000, 27000, 27500 and 28500.
	 */
	public static int forestBase;

	public static int itemIconBase;

	public static int badgeIconBase;

	public static int partImageBase;

	public static int mapObjectImageBase;

	public static int planeBase;

	public static int cityBase;

	public static int skillIconBase;

	public static int skyBase;

	public static int oceanBase;

	/**
	 * Holds ChunkEntity objects, which findBySid searches in insertion order.
	 */
	public static ObjectList entityList = new ObjectList();

	public static byte loadFlag = -1;

	public static Image tileImage;

	/**
	 * Has 51 slots, but clearTileCache only clears slots below 25.
	 */
	private static Image[] tileCache = new Image[51];

	/**
	 * Filled lazily; getIcon returns null for any slot still empty.
	 */
	public static Image[] icons = new Image[17];

	public static Image[] sprites;

	public static int currentMode;

	public static ObjectMap paletteCache = new ObjectMap();

	private static MatrixBuffers[][] mapGrid = new MatrixBuffers[5][3];

	public static int currentStep = 0;

	/**
	 * pendingIndex of -1 means no icon request is queued; getIcon queues at most one at a time.
	 */
	public static IconRequest iconLoader = new IconRequest();

	public static MonsterSpawner[] objects = new MonsterSpawner[114];

	private static ObjectList tiles;

	public static int[] colors;

	/**
	 * Three colours, drawn by drawFramedBox as nested one-pixel rectangles from the outside in.
	 */
	public static int[] borderColors;

	/**
	 * Length in pixels of the moving dash drawn by drawProgressBorder; the static initializer sets
	 * it to 6.
	 */
	private static int progress;

	/**
	 * Advanced by each drawProgressBorder call and wraps from 3 back to 0.
	 */
	private static int phase;

	/**
	 * Seeded from GameUtils.now(), so each run gives a different sequence.
	 */
	private static Random random;

	/** The widest map-object image seen. */
	public static int maxObjectImageWidth;

	/** The tallest map-object image seen. */
	public static int maxObjectImageHeight;


	static {
		new ObjectList();
		new Random(GameUtils.now());
		forestBase = 0; 
		itemIconBase = 1000 * 1; 
		badgeIconBase = 1000 * 10; 
		partImageBase = 1000 * 10 + 100; 
		mapObjectImageBase = 1000 * 20; 
		planeBase = 1000 * 23; 
		cityBase = 1000 * 25; 
		skillIconBase = 1000 * 27; 
		skyBase = 1000 * 27 + 500; 
		oceanBase = 1000 * 28 + 500; 
		// Five empty maps, one for each index 0 to 4.
		tiles = new ObjectList();
		tiles.add(new ObjectMap());
		tiles.add(new ObjectMap());
		tiles.add(new ObjectMap());
		tiles.add(new ObjectMap());
		tiles.add(new ObjectMap());
		colors = (new int[] { -8431096, -924406, -2249714, -2181525, -5535422, -11918336, -14595766 });
		borderColors = (new int[] { 5514752, 12742927, 5514752 });
		progress = 6;
		random = new Random(GameUtils.now());
		maxObjectImageWidth = 0;
	}

	/**
	 * A file that fails to open leaves its group null, because the Group is created only after the
	 * stream opens. A read that fails partway leaves the group partly filled. The loaders at the
	 * end run even when every chunk file fails.
	 */
	public static void loadChunks() {
		try {
			ChapterInfo.groups = new Group[5];
			for (int i = 0; i < 5; i++) {
				// Each file has its own try block, so one missing or short file does not stop the
				// remaining groups.
				try {
					DataInputStream dis = new DataInputStream(
							GameUtils.openFile("/datahd/chunkdata/chunkdemo" + i));
					ChapterInfo.groups[i] = new Group();
					ChapterInfo.groups[i].key = dis.readShort();
					ChapterInfo.groups[i].cells = new Cell[52];
					for (int j = 0; j < ChapterInfo.groups[i].cells.length; j++) {
						ChapterInfo.groups[i].cells[j] = new Cell();
						ChapterInfo.groups[i].cells[j].sprite = dis.readShort();
						// A sprite of 0 marks an empty cell: the file stores no more bytes for it,
						// and the cell keeps its default row and offsets.
						if (ChapterInfo.groups[i].cells[j].sprite != 0) {
							// stored direction codes are remapped to the in-game order
							byte row;
							// For example, stored code 2 becomes row 4, and stored code 7 becomes
							// row 2.
							switch (dis.readByte()) {
							case 0:
								row = 0;
								break;
							case 1:
								row = 1;
								break;
							case 2:
								row = 4;
								break;
							case 3:
								row = 7;
								break;
							case 4:
								row = 3;
								break;
							case 5:
								row = 5;
								break;
							case 6:
								row = 6;
								break;
							case 7:
								row = 2;
								break;
							// Any code outside 0 to 7 falls back to row 0 instead of failing the
							// load.
							default:
								row = 0;
								break;
							}
							ChapterInfo.groups[i].cells[j].row = row;
							ChapterInfo.groups[i].cells[j].offsetX = dis.readByte();
							ChapterInfo.groups[i].cells[j].frame = dis.readByte();
							ChapterInfo.groups[i].cells[j].offsetY = dis.readByte();
						}
					}
					dis.close();
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}
		BaseSprite.loadDefaultParts();
		QuickSlot.loadIcon();
		Fonts.load();
		FontRenderer.init();
	}

	/**
	 * Pairs 0 with 2, 1 with 3, 4 with 5 and 6 with 7. Any other input returns 2, the same as
	 * input 0.
	 */
	public static byte getOppositeDirection(int state) {
		switch (state) {
		case 0:
			return 2;
		case 1:
			return 3;
		case 2:
			return 0;
		case 3:
			return 1;
		case 4:
			return 5;
		case 5:
			return 4;
		case 6:
			return 7;
		case 7:
			return 6;
		}
		return 2;
	}

	/**
	 * Returns b for codes 0 to 3 and for unknown codes, and a for codes 4 to 7. With pickOrientedB
	 * this swaps the pair for codes 4 to 7: with which 5, a 3 and b 8, this returns 3 and
	 * pickOrientedB returns 8.
	 */
	public static int pickOrientedA(int which, int a, int b) {
		switch (which) {
		case 0:
			return b;
		case 1:
			return b;
		case 2:
			return b;
		case 3:
			return b;
		case 4:
			return a;
		case 5:
			return a;
		case 6:
			return a;
		case 7:
			return a;
		}
		return b;
	}

	/**
	 * The mirror of pickOrientedA: returns a for codes 0 to 3 and unknown codes, and b for codes 4
	 * to 7.
	 */
	public static int pickOrientedB(int which, int a, int b) {
		switch (which) {
		case 0:
			return a;
		case 1:
			return a;
		case 2:
			return a;
		case 3:
			return a;
		case 4:
			return b;
		case 5:
			return b;
		case 6:
			return b;
		case 7:
			return b;
		}
		return a;
	}

	/**
	 * An index of -1 is ignored. Any decode error is caught, and then nothing is cached for that
	 * index.
	 */
	public static void parseChunk(byte[] data, int _index) {
		if (_index != -1) {
			try {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				ChapterInfo chunkresult = new ChapterInfo();
				chunkresult.groupIndex = dis.readByte();
				chunkresult.count = dis.readShort();
				for (int i = 0; i < 52; i++) {
					chunkresult.slots[i] = dis.readShort();
				}
				// The entry count is read as a signed byte, so a stored value of 128 or more is
				// negative and the array allocation throws; the catch below then drops the whole
				// chunk.
				chunkresult.entries = new Slot[dis.readByte()];
				for (int j = 0; j < chunkresult.entries.length; j++) {
					chunkresult.entries[j] = new Slot();
					chunkresult.entries[j].state = dis.readByte();
					chunkresult.entries[j].offsetX = dis.readByte();
					chunkresult.entries[j].offsetY = dis.readByte();
				}
				byte totalGroup = dis.readByte();
				chunkresult.extras = new ClipRect[totalGroup];
				for (int i = 0; i < totalGroup; i++) {
					// Each extra is stored at the slot named by its own id, not by loop order. An
					// id at or above the extras count throws, and the chunk is dropped.
					int groupId = dis.readUnsignedByte();
					chunkresult.extras[groupId] = new ClipRect(groupId, dis.readUnsignedByte(),
							dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte());
				}
				// The entry goes into the cache only after the whole record has parsed, so other
				// code never sees a half-built chunk.
				ChapterInfo.cache.put(String.valueOf(_index), chunkresult);
				try {
					dis.close();
				} catch (Exception ex) {
				}
			} catch (Exception ex) {
				new StringBuilder("KO TIM THAY CHUNK: ").append(_index);
			}
		}
	}

	/**
	 * Looks up the record named "ck" plus the index. It returns false when the record is absent or
	 * fails to decode, and true only after the chunk is cached.
	 */
	private static boolean tryLoadCachedChunk(int _index) {
		try {
			byte[] data = null;
			if ((data = RmsStore.loadData(new StringBuilder().append("ck").append(_index).toString())) == null)
				return false;
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(new ByteArrayInputStream(data));
				ChapterInfo chunkresult = new ChapterInfo();
				// Stored records start with an extra short before the layout shared with
				// parseChunk.
				short index = dis.readShort();
				chunkresult.groupIndex = dis.readByte();
				chunkresult.count = dis.readShort();
				// count ends up holding that leading short. The short read just before is consumed
				// only to keep the stream aligned.
				chunkresult.count = index;
				for (int i = 0; i < 52; i++) {
					chunkresult.slots[i] = dis.readShort();
				}
				chunkresult.entries = new Slot[dis.readByte()];
				for (int j = 0; j < chunkresult.entries.length; j++) {
					chunkresult.entries[j] = new Slot();
					chunkresult.entries[j].state = dis.readByte();
					chunkresult.entries[j].offsetX = dis.readByte();
					chunkresult.entries[j].offsetY = dis.readByte();
				}
				byte totalGroup = dis.readByte();
				chunkresult.extras = new ClipRect[totalGroup];
				for (int i = 0; i < totalGroup; i++) {
					int groupId = dis.readUnsignedByte();
					chunkresult.extras[groupId] = new ClipRect(groupId, dis.readUnsignedByte(),
							dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte());
				}
				ChapterInfo.cache.put(String.valueOf(_index), chunkresult);
				try {
					dis.close();
				} catch (Exception ex) {
				}
			} catch (Exception ex) {
				return false;
			} finally {
				// Closing twice is harmless here, and a null stream throws inside this inner try,
				// where the error is ignored.
				try {
					dis.close();
				} catch (Exception ex) {
				}
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Prefers the record-store copy. Only when that fails does it read the bundled resource for
	 * the same index, and it does not write the result back to the store.
	 */
	public static void loadChunk(int _index) {
		if (_index != -1) {
			if (tryLoadCachedChunk(_index))
				return;
			try {
				DataInputStream dis = new DataInputStream(GameUtils.openFile("/datahd/chunkdata/chunk" + _index));
				ChapterInfo chunkresult = new ChapterInfo();
				chunkresult.groupIndex = dis.readByte();
				chunkresult.count = dis.readShort();
				for (int i = 0; i < 52; i++) {
					chunkresult.slots[i] = dis.readShort();
				}
				chunkresult.entries = new Slot[dis.readByte()];
				for (int j = 0; j < chunkresult.entries.length; j++) {
					chunkresult.entries[j] = new Slot();
					chunkresult.entries[j].state = dis.readByte();
					chunkresult.entries[j].offsetX = dis.readByte();
					chunkresult.entries[j].offsetY = dis.readByte();
				}
				byte totalGroup = dis.readByte();
				chunkresult.extras = new ClipRect[totalGroup];
				for (int i = 0; i < totalGroup; i++) {
					int groupId = dis.readUnsignedByte();
					chunkresult.extras[groupId] = new ClipRect(groupId, dis.readUnsignedByte(),
							dis.readUnsignedByte(), dis.readUnsignedByte(), dis.readUnsignedByte());
				}
				ChapterInfo.cache.put(String.valueOf(_index), chunkresult);
				try {
					dis.close();
				} catch (Exception ex) {
				}
			} catch (Exception ex) {
			}
		}
	}

	public static void resetMap() {
	}

	/**
	 * Returns a value from start up to end minus one, for example 3 to 6 for arguments 3 and 7.
	 * end must be greater than start, or nextInt throws.
	 */
	public static int randomRange(int start, int end) {
		return start + random.nextInt(end - start);
	}

	public static int randomBelow(int range) {
		return random.nextInt(range);
	}

	/**
	 * Returns the first entity with a matching sid, or null when none matches.
	 */
	public static ChunkEntity findBySid(short sid) {
		for (int i = 0; i < entityList.size(); i++) {
			ChunkEntity lt = (ChunkEntity) entityList.get(i);
			if (lt.sid == sid) {
				return lt;
			}
		}
		return null;
	}

	public static void scanTiles() {
		EmptyHolder[][][] t = BaseSprite.tileGrid;
	}

	/**
	 * Returns null until the icon is loaded. A missing id is queued only when no other request is
	 * pending, so callers must keep asking, for example once per frame. _id must be in 0 to 16.
	 */
	public static Image getIcon(int _id) {
		if (icons[_id] == null && iconLoader.pendingIndex == -1) {
			iconLoader.pendingIndex = _id;
		}
		return icons[_id];
	}

	/**
	 * Draws seven 12-pixel middle pieces from the image row starting at y 25, at offsets -42 to 30
	 * from x. End caps from row 0 go at x-44 and x+45, and the text is drawn 6 pixels above y.
	 */
	public static void drawLabelBox(Painter g, int x, int y, Fonts f, String st) {
		for (int i = 0; i < 7; i++) {
			g.drawRegion(BattleScreen.bdImages[5], 0, (25 * 1), 12, 25, 0, (-42 + i * 12) + x, y,
					(Painter.FLAG_2 | Painter.FLAG_4));
		}
		g.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 0, (-44 + 0) + x, y, (Painter.FLAG_2 | Painter.FLAG_4));
		g.drawRegion(BattleScreen.bdImages[5], 0, 0, 12, 25, 2, (44 + 1) + x, (-1 + 1) + y,
				(Painter.FLAG_2 | Painter.FLAG_8));
		f.drawString(g, st, x, y - 6, 2);
	}

	public static void drawBar(Painter g, int x, int y, int w) {
		// pieceCount is the number of middle pieces between the two end caps. With a cap width of 10 and w
		// 48, pieceCount = 2, so the loop draws pieces at x+10, x+20 and x+30.
		int pieceCount = (w - (Painter.imageWidth(BattleScreen.cursorImage2) << 1))
				/ (Painter.imageWidth(BattleScreen.cursorImage2) );
		// Draws one more piece than pieceCount, which covers the remainder when w is not an exact
		// multiple of the cap width.
		for (int i = 0; i < pieceCount + 1; i++) {
			int yy = x + Painter.imageWidth(BattleScreen.cursorImage2)
					+ i * Painter.imageWidth(BattleScreen.cursorImage2);
			// Keeps a piece from starting beyond the right cap. With a cap of 10 and w 15,
			// pieceCount truncates to 0 and the single piece moves from x+10 back to x+5.
			if (yy > (x + w - Painter.imageWidth(BattleScreen.cursorImage2))) {
				yy = x + w - Painter.imageWidth(BattleScreen.cursorImage2);
			}
			g.drawRegion(BattleScreen.cursorImage2, 0, Painter.imageHeight(BattleScreen.cursorImage2) / 2,
					Painter.imageWidth(BattleScreen.cursorImage2), Painter.imageHeight(BattleScreen.cursorImage2) / 2, 2,
					yy, y, 0);
		}
		// The caps use the top half of the image and are drawn after the middle pieces, so they
		// sit over any overlap.
		g.drawRegion(BattleScreen.cursorImage2, 0, 0, Painter.imageWidth(BattleScreen.cursorImage2),
				Painter.imageHeight(BattleScreen.cursorImage2) / 2, 0, x, y, 0);
		g.drawRegion(BattleScreen.cursorImage2, 0, 0, Painter.imageWidth(BattleScreen.cursorImage2),
				Painter.imageHeight(BattleScreen.cursorImage2) / 2, 2,
				x + w - Painter.imageWidth(BattleScreen.cursorImage2), y, 0);
	}

	/**
	 * Slot 8 and slots 25 to 50 keep their images.
	 */
	public static void clearTileCache() {
		for (int i = 0; i < 25; i++) {
			if (i != 8) {
				tileCache[i] = null;
			}
		}
	}

	public static void clearSea() {
	}

	public static void clearPlane() {
	}

	public static void clearCity() {
	}

	public static void clearEarth() {
	}

	public static void clearSky() {
	}

	public static final void clearOcean() {
	}

	/**
	 * Does nothing while tileImage is set, so loading a different id needs tileImage cleared
	 * first. If the image fails to load, the type table is still read.
	 */
	public static final void loadTile(int id) {
		if (tileImage == null) {
			try {
				GameUtils.reserve();
				tileImage = MainCanvas.loadImage("/tile" + id + ".png");
			} catch (Exception ex) {
				new StringBuilder("loi load tile: ").append(id);
			}
			DataInputStream dis = null;
			dis = new DataInputStream(GameMidlet.openFile("/x1/tile" + id + ".type"));
			try {
				MapManager.tileTypes = null;
				// Takes the stream's available byte count as the file length and stores one int
				// per byte.
				MapManager.tileTypes = new int[dis.available()];
				for (int i = 0; i < MapManager.tileTypes.length; i++) {
					MapManager.tileTypes[i] = dis.read();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Tiles tex in 60-pixel steps; width 130 gives 130/60+1 = 3 columns at x, x+60 and x+120, with
	 * the clip cutting off any overflow.
	 */
	public static void drawFramedBox(Painter g, int x, int y, int width, int height, int style, int style2, Image tex,
			boolean border) {
		int rt = width / 60 + 1;
		int rtcot = height / 60 + 1;
		boolean canvas = GameUtils.paused;
		MainCanvas.resetGraphics(g);
		g.setClipRect(x, y, width, height);
		g.setClipScaled(x, y, width, height);
		for (int i = 0; i < rt; i++) {
			for (int j = 0; j < rtcot; j++) {
				g.drawImage(tex, x + i * 60, y + j * 60, 0);
			}
		}
		// The clip returns to the full screen before the border and corners are drawn, so corner
		// pieces that stick out of the box stay visible.
		g.setClipRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		for (int l = 0; l < 3; l++) {
			g.setColor(borderColors[l]);
			// Each ring is inset by one pixel on every side, giving a three-pixel frame.
			g.drawRect(x + l, y + l, width - (l << 1), height - (l << 1));
		}
		if (border) {
			g.drawRegion(BattleScreen.bdImages[8], 0, (18 * 0), 18, 18, 1, x - 1, y - 1, 0);
			g.drawRegion(BattleScreen.bdImages[8], 0, (18 * 0), 18, 18, 4, x + width - 16, y - 1, 0);
			g.drawRegion(BattleScreen.bdImages[9], 0, (10 * 0), 11, 10, 7, x, y + height - 10, 0);
			g.drawRegion(BattleScreen.bdImages[9], 0, (10 * 0), 11, 10, 2, x + width - 10, y + height - 9, 0);
			g.drawImage(BattleScreen.bdImages[7], x + width / 2, y - 4, 3);
		}
	}

	/**
	 * Outlines a 17-pixel square in colour value. max places a dash of up to progress pixels: 0 to
	 * 16 on the top edge, 17 to 33 going down the right edge, 34 to 50 going left along the
	 * bottom, and 51 up to 577 up the left edge.
	 */
	public static void drawProgressBorder(Painter g, int x, int y, int width, int height, int max, int value,
			int length) {

		int limit = 17;

		g.setColor(value);
		g.drawRect(x, y, limit, limit);

		g.setColor(-260847);
		if (max < limit) {
			int myProgress = progress;
			// Shortens the dash so it stops at the corner. With max 14, 6+14 reaches 17, so the
			// dash is 3 pixels long, from x+14.
			if (myProgress + max >= limit)
				myProgress = limit - max;
			g.fillRect(x + max, y, myProgress, 1);
		} else if (max < limit * 2) {
			int myProgress = progress;
			if (myProgress + (max - limit) >= limit)
				myProgress = limit - (max - limit);
			g.fillRect(x + limit, y + (max - limit), 1, myProgress);
		} else if (max < limit * 3) {
			int myProgress = progress;
			if (myProgress + (max - limit - limit) >= limit)
				myProgress = limit - (max - limit - limit);
			g.fillRect(x + limit - (max - limit - limit) - myProgress, y + limit, myProgress, 1);
		} else if (max < limit * 34) {
			int myProgress = progress;
			if (myProgress + (max - (limit * 2) - limit) >= limit)
				myProgress = limit - (max - (limit * 2) - limit);
			g.fillRect(x, y + limit - (max - (limit * 2) - limit) - myProgress, 1, myProgress);
		}

		phase++;
		if (phase >= 4) {
			phase = 0;
		}
	}

	public static int randomIndex(int limit) {
		return random.nextInt(limit);
	}

	public static int randomPick(int a, int b) {
		return random.nextInt(2) == 0 ? a : b;
	}

	/**
	 * The remainder takes the sign of nextInt, so results run from -(limit-1) to limit-1,
	 * excluding zero. limit must be at least 2: with 1 every remainder is 0 and the loop never
	 * ends.
	 */
	public static int randomNonZero(int limit) {
		int s0 = 0;
		while (s0 == 0) {
			s0 = random.nextInt() % limit;
		}
		return s0;
	}

	/**
	 * Gives a magnitude from 1 to limit-1 with a random sign. A limit of 1 or less is raised to 2,
	 * so the result is then plus or minus 1.
	 */
	public static int randomSigned(int limit) {
		if (limit <= 1) {
			limit = 2;
		}
		int s0 = 0;
		while (s0 == 0) {
			s0 = random.nextInt(limit);
			if (random.nextInt(2) == 0) {
				s0 = -s0;
			}
		}
		return s0;
	}

	/**
	 * The magnitude is in the range start to end minus one, and the sign is random. A start of 0
	 * can return 0.
	 */
	public static int randomSignedRange(int start, int end) {
		int s0 = start + random.nextInt(end - start);
		if (random.nextInt(2) == 0) {
			s0 = -s0;
		}
		return s0;
	}

	/**
	 * Puts a dot every three digits from the right. For 1234567 the length is 7, so there are 2
	 * dots: the first goes at index 4, giving 1234.567, then at 8-6-1 = 1, giving 1.234.567.
	 */
	public static String formatNumber(long nNum) {
		String s0 = new StringBuilder().append(nNum).toString();
		int nSep = (s0.length() / 3);
		if (s0.length() % 3 == 0) {
			nSep--;
		}
		for (int i = 0; i < nSep; i++) {
			// The minus i accounts for the dots already inserted to the right.
			int index = (s0.length() - (i + 1) * 3 - i);
			s0 = (new StringBuilder().append(s0.substring(0, index)).append(".").append(s0.substring(index, s0.length())))
					.toString();
		}
		return s0;
	}

	/**
	 * A square test, not a circle: both axis gaps must be at most distance, and the edges count as
	 * inside.
	 */
	public static boolean isWithinDistance(Sprite a, Sprite b, int distance) {
		if ((Math.abs(a.x - b.x) <= distance && Math.abs(a.y - b.y) <= distance)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isWithinRange(int ax, int ay, int bx, int by, int distance) {
		if ((Math.abs(ax - bx) <= distance && Math.abs(ay - by) <= distance)) {
			return true;
		} else {
			return false;
		}
	}

	public static int manhattanDistance(Sprite a, Sprite b) {
		return Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
	}

	public static int manhattanDistanceRaw(int ax, int ay, int bx, int by) {
		return Math.abs(ax - bx) + Math.abs(ay - by);
	}
}

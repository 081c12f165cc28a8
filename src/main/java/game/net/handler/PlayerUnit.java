/*
 * The local player's sprite, together with static quick-slot, bag and settings state shared across
 * the game. Each update runs the base update and dies once objectId is not positive, unless
 * actionState is 3. It then sends a position packet when the sync time is due, and walks a stored
 * tile path by turning its next entry into a waypoint. canTarget uses PK modes, categories and
 * object types to decide whether the player may attack a sprite. The static helpers build the five
 * quick slots, fill them from RmsStore or building data, and clear the slots holding a given skill
 * or key.
 */
package game.net.handler;

import app.chat.BuildingData;
import app.chat.MathUtil;
import net.Packet;
import app.game.BattleScreen;
import app.game.MenuScreen;
import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.ObjectMap;
import app.map.RmsStore;
import app.packet.PacketSender;
import com.code.main.MainCanvas;

public final class PlayerUnit extends BaseSprite {

	public static QuickSlot[] slots;
	/** The player's bag: the Choice records of the owned items. */
	public static ObjectList items = new ObjectList();
	/** The owned item 86, 87 or 88 that picks the special icon, and its bag index. */
	public static Choice bossMonster;
	public static short bossIndex = -1;
	public static byte stepB;
	public byte direction3;
	/** The active skill summon, whose attack shows the player's damage. */
	public Monster3 type;
	public byte stateFlag, mode, stageIndex;
	public short[] stats;
	public short itemId, extra, posX, posY, bonusStat, cooldown, stepTimer, targetId2;
	public int revision, seed;
	public String stageName = "";
	public byte[] tileData;
	public byte[] tileStates = new byte[16];
	public byte[] slotOffsets = new byte[16];
	public static short level = -1;
	public static boolean paused = false;
	public static String[] names;
	public static Choice pending = null;
	public static byte threshold = 40;
	public static long nextTime;
	public static long lastTime;
	public boolean ready = false;
	private ObjectList slotQueue;
	private ObjectList releaseQueue;
	private byte state = 0;
	private String label;
	public ObjectList nodeList = new ObjectList();
	private static byte[] slotKeys;
	private boolean moved;
	private boolean pointerDown;

	/**
	 * ready starts true, so no position packet goes out until something clears it. tileCenter 7 is
	 * the pixel offset used to place waypoints inside a 16-pixel tile.
	 */
	public PlayerUnit() {
		slotQueue = new ObjectList();
		releaseQueue = new ObjectList();
		label = "";
		this.height = 60;
		this.objectType = 0;
		tileCenter = 7;
		ready = true;
	}

	/**
	 * progress is counted in tenths of a percent, so 457 gives "45.7%".
	 */
	public final String getPercentText() {
		return progress / 10 + "." + progress % 10 + "%";
	}

	/**
	 * Builds five fresh QuickSlots numbered 0 to 4. The stored quick slots and items are loaded
	 * afterwards, and only outside city mode.
	 */
	public static void loadSlots() {
		slots = new QuickSlot[5];
		for (int i = 0; i < 5; i++) {
			slots[i] = new QuickSlot(i);
		}
		if (!BattleScreen.cityMode) {
			RmsStore.loadQuickSlots();
			RmsStore.loadQuickItems();
		}
	}

	public static void initSlots() {
		slots = new QuickSlot[5];
		for (int i = 0; i < 5; i++) {
			slots[i] = new QuickSlot(i);
		}
		slots[0].select(0, false);
		RmsStore.saveQuickSlots();
	}

	/**
	 * Each toggle is on only when its stored value is exactly 1. A stored value of 0 or less falls
	 * back to 5 for brightness and volume and to 3 for speed; toggles[2] is not read here.
	 */
	public static void loadSettings() {
		MainCanvas.particles.toggles[0] = RmsStore.loadInt(RmsStore.firstToggleKey) == 1;
		MainCanvas.particles.toggles[1] = RmsStore.loadInt(RmsStore.secondToggleKey) == 1;
		MainCanvas.particles.toggles[3] = RmsStore.loadInt(RmsStore.fourthToggleKey) == 1;
		MainCanvas.particles.brightness = RmsStore.loadInt(RmsStore.brightnessKey);
		if (MainCanvas.particles.brightness <= 0) {
			MainCanvas.particles.brightness = 5;
		}
		MainCanvas.particles.volume = RmsStore.loadInt(RmsStore.volumeKey);
		if (MainCanvas.particles.volume <= 0) {
			MainCanvas.particles.volume = 5;
		}
		MenuScreen.speed = RmsStore.loadInt(RmsStore.speedKey);
		if (MenuScreen.speed <= 0) {
			MenuScreen.speed = 3;
		}
		RmsStore.closeStore();
	}

	public static void refreshSlots() {
		for (int i = 0; i < 5; i++) {
			// Slot i uses building key slotKeys[i], so slot 3 uses key 1. A slot whose building is
			// missing keeps its current selection, and found is true only for KIND_TARGET
			// buildings.
			BuildingData building = (BuildingData) BattleScreen.buildingList.get(slotKeys[i]);
			boolean found = false;
			if (building != null) {
				if (building.type == BuildingData.KIND_TARGET) {
					found = true;
				}
				slots[i].select(slotKeys[i], found);
			}
		}
	}

	public final void update() {
		super.update();
		if (objectId <= 0 && actionState != 3) {
			die();
		}
		// One packet goes out each time ready is cleared. nextSyncTime moves syncInterval ahead,
		// packet type 4 carries x then y as shorts, a position of (0,0) is not sent, and ready is
		// set true either way.
		if (GameUtils.now() - BattleScreen.nextSyncTime >= 0L && !ready) {
			BattleScreen.nextSyncTime = GameUtils.now() + BattleScreen.syncInterval;
			// send the current position to the server
			PacketSender sender = PacketSender.getInstance();
			short posX = x;
			short posY = y;
			if (posX != 0 || posY != 0) {
				Packet packet = PacketSender.createPacket((byte) 4);
				try {
					packet.out.writeShort(posX);
					packet.out.writeShort(posY);
					sender.connection.send(packet);
					packet.release();
				} catch (Exception e) {
				}
			}
			ready = true;
		}
		if (path != null) {
			// Within 3 pixels of the waypoint, entries are scanned from the end and non-positive
			// ones are skipped. Each entry is (tileX << 8) | tileY relative to the battle offset.
			// With both offsets 0, entry 773 (3 << 8 | 5) gives the waypoint (3*16+7, 5*16+7) =
			// (55, 87). The used entry is set to -1, and a scan that finds nothing left down to
			// index 0 drops the path.
			if (Math.abs(x - this.waypointX) <= 3 && Math.abs(y - this.waypointY) <= 3) {
				for (int i = path.length - 1 - pathStep; i >= 0; i--) {
					if (path[i] > 0) {
						byte tileX = (byte) (BattleScreen.offsetX + (path[i] >> 8));
						byte tileY = (byte) (BattleScreen.offsetY + (path[i] & 255));
						if (BattleScreen.killCount != 2) {
							if (this.direction2 != 1) {
								boolean dirty = MapManager.renderDirty;
							} else {
								BattleScreen screen = MainCanvas.mainMenu;
								short centerX = this.tileCenter;
								short centerY = this.tileCenter;
								short facing = this.direction2;
							}
						}
						this.setWaypoint((short) ((tileX << 4) + this.tileCenter), (short) ((tileY << 4) + this.tileCenter));
						path[i] = -1;
						pathStep++;
						break;
					}
					if (i == 0) {
						path = null;
						pathStep = 0;
						break;
					}
				}
			}
			moved = false;
		}
		// The path is dropped whenever actionState is 0.
		if (actionState == 0 && path != null) {
			path = null;
		}
		if (MainCanvas.instance.hasPointerEvents() && BattleScreen.killCount != 2) {
			if (pointerDown && !moved && actionState == 1) {
				if (direction2 != 2) {
					short facing = direction2;
				}
				if (direction2 != 0) {
					short facing = direction2;
				}
				if (Math.abs(x - targetX) >= 16 || Math.abs(y - attackRange) >= 16) {
					BattleScreen screen = MainCanvas.mainMenu;
					short posX = x;
					short posY = y;
					short facing = direction2;
				}
			}
			// pointerDown records whether actionState was 1 at the last update that had pointer
			// events and killCount not equal to 2.
			if (actionState == 1) {
				pointerDown = true;
				return;
			}
			pointerDown = false;
		}
	}

	public final boolean isEnabled() {
		return true;
	}

	public final void setStats(short[] stats) {
		this.stats = stats;
	}

	public final void applyHp(short change) {
		this.hp2 += change;
	}

	/** A map is entered (loadWorld): a player who died (40 drops it from the units) is back on its feet. */
	public final void resetState() {
		active = false;
		dead = false;
		actionState = 0;
	}

	/**
	 * The checks run in order and the first match decides. For an objectType 0 target in a mode
	 * other than 0 or 6, a target status of 3 refuses the attack, and this unit's mode -1 refuses
	 * it too. Otherwise two modes in 1 to 5 that differ allow it: mode 3 against mode 5 is true,
	 * while 3 against 3 or against -1 is false. Type 1 objects are targetable unless their
	 * category is 6, and every other type is not.
	 */
	public final boolean canTarget(Sprite target) {
		if (target.isForcedTarget()) {
			return true;
		}
		if (!target.isTargetable()) {
			return false;
		}
		if (target.equals(this)) {
			return false;
		}
		if (MapManager.mapReady) {
			return false;
		}
		// PK modes 0 and 6 may target anything that passed the checks above.
		if (pkMode == 0 || pkMode == 6) {
			return true;
		}
		if (target.getCategory() == 5) {
			return false;
		}
		if (target.isProtected()) {
			return false;
		}
		if (target.objectType == 0) {
			if (this.pkMode == 0) {
				return true;
			}
			if (target.getPkMode() == 0) {
				return true;
			}
			if (target.getPkMode() == 0 || target.getPkMode() == 6) {
				return true;
			}
			if (target.getStatus() == 3) {
				return false;
			}
			if (this.pkMode == 6) {
				return false;
			}
			if (this.pkMode == -1 && (target.getPkMode() != 0 && target.getPkMode() != 6)) {
				return false;
			}
			if (this.pkMode != -1 && this.pkMode != 0 && this.pkMode != 6 && (this.pkMode == target.getPkMode() || target.getPkMode() == -1)) {
				return false;
			}
			if (this.pkMode > 0 && this.pkMode <= 5 && target.getPkMode() > 0 && target.getPkMode() <= 5 && this.pkMode != target.getPkMode()) {
				return true;
			}
			if (this.pkMode > 0 && this.pkMode <= 5 && target.getPkMode() > 0 && target.getPkMode() <= 5 && this.pkMode == target.getPkMode()) {
				return false;
			}
		}
		if (target.objectType == 1) {
			if (target.getCategory() == 6) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * slots must already be built. Every type-1 slot holding skillId is emptied to type 0, with
	 * its ids and cooldown set to -1.
	 */
	public static void releaseSlot(int skillId) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].type == 1 && slots[i].skillId == skillId) {
				slots[i].type = 0;
				slots[i].skillId = -1;
				slots[i].slotItemId = -1;
				slots[i].cooldown = -1;
			}
		}
	}

	/**
	 * Matches type-2 slots whose level equals key and sets their type to -1, unlike the 0 that
	 * releaseSlot uses.
	 */
	public static void releaseSlotByKey(short key) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].type == 2 && slots[i].level == key) {
				slots[i].slotIndex = -1;
				slots[i].itemId = -1;
				slots[i].cooldown = -1;
				slots[i].level = -1;
				slots[i].type = -1;
			}
		}
	}

	public static boolean isBagFull() {
		// True once the bag's count reaches threshold, which is 40 unless changed.
		if (items.size() >= threshold) {
			return true;
		}
		return false;
	}

	static {
		// instances created and discarded
		new ObjectList();
		new ObjectList();
		new ObjectMap();
		// Six keys are stored, but refreshSlots reads only the first five.
		slotKeys = new byte[]{0, 1, 2, 1, 2, 1};
	}

}

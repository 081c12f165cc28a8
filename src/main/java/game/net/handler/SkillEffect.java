/*
 * Plays one animated effect, either a free-standing map effect or the cast of a skill, from frame
 * data parsed into an EffectLoader and cached for 60 seconds per use. The constructors pick the
 * effect id and a playMode; update, nextFrame or playAction then step frameIndex through the
 * loader's lookup table, and the draw methods paint the frame group the table yields. Each draw
 * walks a group's parts or altParts, clips every shape to the cached image and hands it to
 * Painter.drawRegion, mirroring on facing 2 or 6 where asked. During a cast, playAction spawns
 * follow-up effects by kind and records the local player's ones in effectList; updateTargets later
 * gives them damages and hasRunningTarget reports whether any still runs.
 */
package game.net.handler;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import app.chat.ChunkManager;
import com.code.main.MainCanvas;
import game.effects.Cannon;
import game.effects.Banner;
import game.effects.Burst;
import game.effects.DirectionalSprite;
import game.effects.Emitter;
import game.effects.FallingBomb;
import game.effects.Firework;
import game.effects.FlashEffect;
import game.effects.HomingMissile;
import game.effects.HomingShot;
import game.effects.OrbitRing;
import game.effects.Projectile;
import game.effects.ProjectileLine;
import game.effects.PursueBehavior;
import game.effects.RingEffect;
import game.effects.Ripple;
import game.effects.Shockwave;
import game.effects.SkillEffectTask;
import game.effects.SparkBurst;
import game.effects.SparkEmitter;
import game.effects.Spawner;
import game.effects.Impact;
import game.effects.Spark;
import app.game.BattleScreen;
import app.game.ImageCache;
import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.ObjectMap;
import app.map.Painter;
import app.map.SoundManager;
import app.scene.EffectLoader;
import app.unit.Missile;

/**
 * A skill or map effect animation. Frame data comes from an EffectLoader cached in
 * ImageCache.cache under currentId + planeBase. kind selects what playAction spawns at release,
 * and playMode selects how update advances frames.
 */
public final class SkillEffect extends Actor {

	static {
		// The new map is not kept, so only what ObjectMap does while being loaded or built has any
		// effect here.
		new ObjectMap();
	}

	/**
	 * Raised from the cached loader's flag by applyCacheEntry, update or getFrameTimes; nothing in
	 * this class sets it back to false, and while it is false isReady keeps retrying loadFrames.
	 */
	public boolean loaded;

	public boolean looping;

	public boolean mirrored;

	public boolean reverse;

	/**
	 * playAction reads it twice: when the caster's own effect is silent, the early onEffectDone
	 * and setState(0) are skipped, and when this effect is silent no attack effect is played at
	 * release.
	 */
	public boolean silent = false;

	/**
	 * The effect's own position, where render draws it; offsetX and offsetY are its place on the
	 * sprite that carries it (Player2.addEffect).
	 */
	public short baseX, baseY, offsetX, offsetY;

	/**
	 * A hidden effect is drawn only while particle flag 2 is set.
	 */
	public boolean hidden;

	/**
	 * Passed to stun for every target of a kind-13 cast.
	 */
	private int extraValue;

	/**
	 * The sprites a cast hits, in the same order as offsets, so target i takes offsets[i]. reset
	 * swaps in the caller's list, and playAction clears it for kind 24 and when the caster has
	 * stopped animating.
	 */
	public ObjectList targets = new ObjectList();

	/**
	 * Frame group drawn by every method that takes no frame argument; it is read out of the
	 * loader's lookup table at frameIndex.
	 */
	public byte frameValue;

	/**
	 * Position in the loader's lookup table, advanced by update, nextFrame, nextFrameClamped and
	 * playAction, each with its own wrap rule.
	 */
	public byte frameIndex;

	/**
	 * Per-target damages, matched to targets by index; kinds 7 and 13 record 3 and 5 effects in
	 * effectList per target.
	 */
	public int[] offsets;

	/**
	 * -1 for the constructors that take only an effect id, which makes playAction's switch match
	 * no case; 0 selects the melee path and hides the effect from every draw method that requires
	 * kind != 0; other values pick what playAction spawns at release.
	 */
	public byte kind;

	/**
	 * Compared with GameUtils.now() in playMode 2, where passing it raises finished. The
	 * constructors read -1 as endless (playMode 3) and 0 as play once (playMode 1).
	 */
	public long endTime;

	public int sequenceId;

	/**
	 * Seconds to wait before restarting the cycle in playModes 2 and 3; with 0 or less the cycle
	 * restarts as soon as it ends.
	 */
	public byte rate;

	public short effectId = 0;

	/**
	 * Copied from effectId by loadFrames and used to build every cache key as currentId +
	 * planeBase, summed as numbers before any string is formed: currentId 11 with planeBase 100
	 * gives the key "111".
	 */
	public short currentId = 0;

	public byte level;

	/**
	 * Time of the last restart in playModes 2 and 3; a restart happens only once more than rate
	 * seconds have passed since it.
	 */
	private long lastSpawnTime;

	/**
	 * In playMode 3, soundId plays again once now reaches this time, which then moves
	 * soundIntervalSec seconds ahead.
	 */
	private long nextSoundTime;

	private byte delayCounter;

	private int pauseTicks = 0;

	/**
	 * -1 means no sound. Constructors that never set it leave it at 0, which playMode 3 skips as
	 * well, since it plays only ids above 0.
	 */
	private int soundId;

	/**
	 * 0 loops and notifies the owner on each wrap, 1 plays once and raises finished, 2 runs until
	 * endTime, 3 runs without end and can repeat a sound.
	 */
	private byte playMode = 0;

	/**
	 * Read only in playMode 2, where 0 makes the effect hold its last frame instead of starting
	 * over.
	 */
	private int loopMode;

	private byte stateType;

	private byte phase = 0;

	/**
	 * Raised at release, and also at the end of the melee path, so the follow-up effects of one
	 * cast are spawned at most once.
	 */
	private boolean released;

	private boolean wrapped;

	private int soundIntervalSec;

	private short[] timeSteps = new short[] { 0, 60, 120, 180, 240, 300 };

	/**
	 * Effects spawned by casts of BattleScreen.player, in spawn order, plus the null slots that
	 * kind 4 adds; updateTargets and hasRunningTarget read it by index.
	 */
	private ObjectList effectList;

	private SkillEffectTask pendingBatch;

	/**
	 * Leaves kind and effectId at 0 and loads nothing; reset supplies the kind, targets and effect
	 * id later.
	 */
	public SkillEffect() {
		this.pendingBatch = null;
		this.effectList = new ObjectList();
	}

	/**
	 * The first argument becomes kind. For kind 0 (melee) the effect id and frames stay as they
	 * were; any other kind switches to effect x and reloads its frames. The list is stored as
	 * given, and released, frameIndex and effectList are left unchanged.
	 */
	public final void reset(int targets, ObjectList objList, int x) {
		this.kind = (byte) targets;
		this.targets = objList;
		if (targets != 0) {
			effectId = (short) x;
			this.loadFrames();
		}

	}

	/**
	 * With kind -1 the draw methods that require kind != 0 do draw this effect, and playMode stays
	 * 0, the looping mode.
	 */
	public SkillEffect(int effectId) {
		this.pendingBatch = null;
		this.effectList = new ObjectList();
		this.effectId = (short) effectId;
		this.loadFrames();
		this.kind = -1;
	}

	public SkillEffect(int effectId, byte level) {
		this.pendingBatch = null;
		this.effectList = new ObjectList();
		this.effectId = (short) effectId;
		this.loadFrames();
		this.kind = -1;
		this.level = level;
	}

	/**
	 * The char argument only selects this overload; its value is never read.
	 */
	public SkillEffect(int effectId, char c) {
		this.pendingBatch = null;
		this.effectList = new ObjectList();
		this.effectId = (short) effectId;
		this.loadFrames();
		this.kind = -1;
	}

	/**
	 * The time argument picks playMode: -1 endless, 0 play once, anything else timed until that
	 * moment. The last argument goes into loopMode, not into the rate field, so 0 makes a timed
	 * effect hold its last frame and rate stays 0.
	 */
	public SkillEffect(int effectId, long time, boolean mirrored,
			boolean reverse, boolean looping, int rate) {
		this.pendingBatch = null;
		this.effectList = new ObjectList();
		this.soundId = -1;
		this.endTime = time;
		this.effectId = (short) effectId;
		this.loadFrames();
		this.kind = -1;
		if (time == -1L) {
			this.playMode = 3;
		} else if (time == 0L) {
			this.playMode = 1;
		} else {
			this.playMode = 2;
		}

		this.mirrored = mirrored;
		this.reverse = reverse;
		this.looping = looping;
		this.loopMode = rate;
	}

	public SkillEffect(int effectId, int baseX, int baseY, long endTime) {
		this.pendingBatch = null;
		this.effectList = new ObjectList();
		this.soundId = -1;
		this.endTime = endTime;
		this.effectId = (short) effectId;
		this.loadFrames();
		this.kind = -1;
		this.baseX = (short) baseX;
		this.baseY = (short) baseY;
		if (endTime == -1L) {
			this.playMode = 3;
			// Endless effect 164 replays sound 18 every 5 seconds, the first time 5 seconds after
			// construction.
			if (effectId == 164) {
				this.soundIntervalSec = 5;
				this.soundId = 18;
				this.nextSoundTime = GameUtils.now()
						+ (long) (this.soundIntervalSec * 1000);
			}

			// Endless effect 210 sets MapManager.mapVisible, plays sound 20 at once and then again
			// every 3 seconds through update.
			if (effectId == 210) {
				MapManager.mapVisible = true;
				this.soundIntervalSec = 3;
				this.soundId = 20;
				SoundManager.playSfx(this.soundId, SoundManager.musicVolume);
				this.nextSoundTime = GameUtils.now()
						+ (long) (this.soundIntervalSec * 1000);
			}
		} else if (endTime == 0L) {
			this.playMode = 1;
		} else {
			this.playMode = 2;
		}

	}

	/**
	 * Builds the same effect as the four-argument position constructor, then also sets loopMode,
	 * which only matters when endTime gives playMode 2.
	 */
	public SkillEffect(int effectId, int baseX, int baseY, long endTime,
			byte loopMode) {
		this.pendingBatch = null;
		this.effectList = new ObjectList();
		this.soundId = -1;
		this.endTime = endTime;
		this.effectId = (short) effectId;
		this.loadFrames();
		this.kind = -1;
		this.baseX = (short) baseX;
		this.baseY = (short) baseY;
		if (endTime == -1L) {
			this.playMode = 3;
			if (effectId == 164) {
				this.soundIntervalSec = 5;
				this.soundId = 18;
				this.nextSoundTime = GameUtils.now()
						+ (long) (this.soundIntervalSec * 1000);
			}

			if (effectId == 210) {
				MapManager.mapVisible = true;
				this.soundIntervalSec = 3;
				this.soundId = 20;
				SoundManager.playSfx(this.soundId, SoundManager.musicVolume);
				this.nextSoundTime = GameUtils.now()
						+ (long) (this.soundIntervalSec * 1000);
			}
		} else if (endTime == 0L) {
			this.playMode = 1;
		} else {
			this.playMode = 2;
		}

		this.loopMode = loopMode;
	}

	/**
	 * playMode and kind stay 0. Draw methods that require kind != 0 show nothing for this effect,
	 * while drawNoFlip, drawRaw and render still draw it.
	 */
	public SkillEffect(int effectId, int x, int y, int kind) {
		this.pendingBatch = null;
		this.effectList = new ObjectList();
		this.effectId = (short) effectId;
		this.baseX = (short) x;
		this.baseY = (short) y;
		this.stateType = (byte) kind;
		this.loadFrames();
	}

	/**
	 * Builds the same effect as the constructor above, plus a start delay.
	 */
	public SkillEffect(int effectId, int x, int y, int kind, int delay) {
		this.pendingBatch = null;
		this.effectList = new ObjectList();
		this.effectId = (short) effectId;
		this.baseX = (short) x;
		this.baseY = (short) y;
		this.stateType = (byte) kind;
		this.loadFrames();
		// Only effect 394 reads this countdown, in update and render.
		this.delayCounter = (byte) delay;
	}

	/**
	 * Gets the frame data for effectId from the cache, or reads and parses it from a resource on a
	 * miss, and copies the loader's loaded flag into this effect. Every failure is swallowed, so
	 * an effect with no data just stays unloaded.
	 */
	void loadFrames() {
		try {
			EffectLoader e = null;
			this.currentId = this.effectId;
			String idStr = this.currentId + ChunkManager.planeBase + "";
			if ((e = (EffectLoader) ImageCache.cache.lookup(idStr)) != null) {
				// Each hit pushes the expiry 60 seconds ahead, so an effect used at least once a
				// minute survives expireCache.
				e.loadExpiry = GameUtils.now() + 60000L;
				this.applyCacheEntry(e);
				return;
			}
			InputStream t = GameUtils.openResource("/datahd/effskill/"
					+ this.currentId);
			if (t != null) {
				DataInputStream dis;
				// The whole resource is read by one read call into a buffer sized by available(),
				// then parsed and cached under the same numeric key that the cache hit above looks
				// for.
				byte[] data = new byte[(short) (dis = new DataInputStream(
						t)).available()];
				dis.read(data, 0, data.length);
				e = new EffectLoader();
				e.parse(data);
				e.loadExpiry = GameUtils.now() + 60000L;
				ImageCache.cache.put(
						this.currentId + ChunkManager.planeBase + "", e);
				this.applyCacheEntry(e);

				// A failure while closing ends the method, but only after the entry is cached and
				// applied.
				try {
					t.close();
					dis.close();
				} catch (Exception d) {
					return;
				}
			} else {
				// With no resource to read, ImageCache.getLoader is asked for the same numeric
				// key; its return value is not used here.
				ImageCache.getLoader((short) (this.currentId + ChunkManager.planeBase));
			}
		} catch (Exception ex) {
			// missing or unreadable effect data is ignored
		}

	}

	/**
	 * Walks every cache key and removes the entries whose loadExpiry has passed. Each value is
	 * cast to EffectLoader, so the cache is expected to hold nothing else.
	 */
	public static void expireCache() {
		ObjectMap table = ImageCache.cache;
		Enumeration keys = table.entries.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			EffectLoader entry = (EffectLoader) ImageCache.cache.lookup(key);
			if (GameUtils.now() - entry.loadExpiry >= 0L) {
				ImageCache.cache.remove(key);
			}
		}

	}

	/**
	 * Can only raise loaded: a null entry or one not yet loaded leaves the flag as it was.
	 */
	private void applyCacheEntry(EffectLoader e) {
		if (e != null && e.loaded) {
			this.loaded = e.loaded;
		}

	}

	/**
	 * A call that has to trigger loadFrames returns false even when that load succeeds, so the
	 * effect is drawn from the next call on.
	 */
	public final boolean isReady() {
		if (this.loaded) {
			return true;
		} else {
			this.loadFrames();
			return false;
		}
	}

	/**
	 * Returns the loader's per-direction tables, or four null rows while it is not loaded; a null
	 * row makes the release check in playAction fail, so nothing is released until data arrives.
	 */
	public final byte[][] getFrameData() {
		EffectLoader entry;
		return (entry = ImageCache
				.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
				&& (entry == null || entry.loaded) ? entry.tables
				: new byte[4][];
	}

	/**
	 * Per-direction frame thresholds: playAction releases a cast once the caster's frameCounter
	 * reaches the entry for its direction. It is null while the loader is not loaded.
	 */
	private byte[] getPixelData() {
		EffectLoader entry;
		return (entry = ImageCache
				.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
				&& (entry == null || entry.loaded) ? entry.offsets : null;
	}

	/**
	 * Draws the parts of frame group frameValue at the given offset. It draws only when kind != 0,
	 * the effect is ready and the mirrored argument is true.
	 */
	public final void drawFrame(Painter g, int offsetX, int offsetY,
			boolean mirrored) {
		EffectLoader entry;
		if (this.kind != 0
				&& this.isReady()
				&& mirrored
				&& (entry = (EffectLoader) ImageCache.cache.lookup(this.currentId
						+ ChunkManager.planeBase + "")) != null
				&& (entry == null || entry.loaded)
				&& this.frameValue < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(this.frameValue);

			try {
				ObjectList positions = group.parts;

				for (int i = 0; i < positions.size(); ++i) {
					// Each part gives a draw offset in x and y, the index of its shape in z, and
					// in type whether it is flipped.
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					CacheEntry cacheEntry;
					if ((cacheEntry = ImageCache
							.getEntry((short) (this.currentId + ChunkManager.planeBase))) != null
							&& cacheEntry.image != null) {
						short x = position.x;
						int w = shape.width;
						int h = shape.height;
						short sx = shape.x;
						short sy = shape.y;
						// Clipping: a source origin beyond the image edge falls back to 0, then
						// width and height shrink to fit. With an image 100 wide, a shape at x 90
						// with width 20 is drawn 10 wide.
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						// Parts of type 1 are drawn with transform 2, all others with transform 0.
						g.drawRegion(cacheEntry.image, sx, sy, w, h,
								position.type == 1 ? 2 : 0, offsetX + x,
								offsetY + position.y, 0);
					}
				}
			} catch (Exception ex) {
				return;
			}
		}
	}

	/**
	 * Draws the parts of frame group frameValue at x, y, without the mirrored check of drawFrame
	 * but still only when kind != 0.
	 */
	public final void drawAt(Painter g, int x, int y) {
		EffectLoader entry;
		if (this.kind != 0
				&& this.isReady()
				&& (entry = (EffectLoader) ImageCache.cache.lookup(this.currentId
						+ ChunkManager.planeBase + "")) != null
				&& (entry == null || entry.loaded)
				&& this.frameValue < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(this.frameValue);

			try {
				ObjectList positions = group.parts;

				for (int i = 0; i < positions.size(); ++i) {
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					CacheEntry cacheEntry;
					if ((cacheEntry = ImageCache
							.getEntry((short) (this.currentId + ChunkManager.planeBase))) != null
							&& cacheEntry.image != null) {
						short sx = shape.x;
						short sy = shape.y;
						int w = shape.width;
						int h = shape.height;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						g.drawRegion(cacheEntry.image, sx, sy, w, h,
								position.type == 1 ? 2 : 0, x + position.x, y
										+ position.y, 0);
					}
				}
			} catch (Exception ex) {
				return;
			}
		}
	}

	/**
	 * Draws the parts of frame group frameValue at x, y with no kind check, so effects of kind 0
	 * show up here as well.
	 */
	public final void drawNoFlip(Painter g, int x, int y) {
		EffectLoader entry;
		if (this.isReady()
				&& (entry = (EffectLoader) ImageCache.cache.lookup(this.currentId
						+ ChunkManager.planeBase + "")) != null
				&& (entry == null || entry.loaded)
				&& this.frameValue < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(this.frameValue);

			try {
				ObjectList positions = group.parts;

				for (int i = 0; i < positions.size(); ++i) {
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					CacheEntry cacheEntry;
					if ((cacheEntry = ImageCache
							.getEntry((short) (this.currentId + ChunkManager.planeBase))) != null
							&& cacheEntry.image != null) {
						short sx = shape.x;
						short sy = shape.y;
						int w = shape.width;
						int h = shape.height;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						g.drawRegion(cacheEntry.image, sx, sy, w, h,
								position.type == 1 ? 2 : 0, x + position.x, y
										+ position.y, 0);
					}
				}
			} catch (Exception ex) {
				(new StringBuilder(" loi tai e  ")).append(this.currentId);
				GameUtils.reserve();
				return;
			}
		}
	}

	/**
	 * Draws the parts of an explicit frame group; facing 2 or 6 mirrors the drawing around x.
	 */
	public final void drawTransformed(Painter g, int x, int y, int mode,
			int frame) {
		EffectLoader entry;
		if (this.kind != 0
				&& this.isReady()
				&& (entry = (EffectLoader) ImageCache.cache.lookup(this.currentId
						+ ChunkManager.planeBase + "")) != null
				&& (entry == null || entry.loaded)
				&& frame < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(frame);

			try {
				ObjectList positions = group.parts;

				for (int i = 0; i < positions.size(); ++i) {
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					CacheEntry cacheEntry;
					if ((cacheEntry = ImageCache
							.getEntry((short) (this.currentId + ChunkManager.planeBase))) != null
							&& cacheEntry.image != null) {
						int x2 = position.x;
						int w = shape.width;
						int h = shape.height;
						short sx = shape.x;
						short sy = shape.y;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						int realMode = position.type == 1 ? 2 : 0;
						if (mode == 2 || mode == 6) {
							if (realMode == 2) {
								realMode = 0;
							} else {
								realMode = 2;
							}

							// Mirroring: the part's right edge becomes its new left edge. A part
							// at x 10 that is 30 wide is drawn from x - 40, and its transform
							// swaps between 0 and 2.
							x2 = -(x2 + w);
						}

						g.drawRegion(cacheEntry.image, sx, sy, w, h, realMode,
								x + x2, y + position.y, 0);
					}
				}
			} catch (Exception ex) {
				return;
			}
		}
	}

	/**
	 * Does the same as drawTransformed, but for the altParts list of the chosen group.
	 */
	public final void drawTransformedAlt(Painter g, int x, int y, int mode,
			int frame) {
		EffectLoader entry;
		if (this.isReady()
				&& this.kind != 0
				&& (entry = (EffectLoader) ImageCache.cache.lookup(this.currentId
						+ ChunkManager.planeBase + "")) != null
				&& (entry == null || entry.loaded)
				&& frame < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(frame);

			try {
				ObjectList positions = group.altParts;

				for (int i = 0; i < positions.size(); ++i) {
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					CacheEntry cacheEntry;
					if ((cacheEntry = ImageCache
							.getEntry((short) (this.currentId + ChunkManager.planeBase))) != null
							&& cacheEntry.image != null) {
						int x2 = position.x;
						int w = shape.width;
						int h = shape.height;
						short sx = shape.x;
						short sy = shape.y;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						int realMode = position.type == 1 ? 2 : 0;
						if (mode == 2 || mode == 6) {
							if (realMode == 2) {
								realMode = 0;
							} else {
								realMode = 2;
							}

							x2 = -(x2 + w);
						}

						g.drawRegion(cacheEntry.image, sx, sy, w, h, realMode,
								x + x2, y + position.y, 0);
					}
				}
			} catch (Exception ex) {
				(new StringBuilder("loi ne ")).append(this.effectId);
				GameUtils.reserve();
				return;
			}
		}
	}

	/**
	 * Draws the altParts of frame group frameValue at x, y, and only when the visibility argument
	 * is true and kind != 0.
	 */
	public final void drawIfVisible(Painter g, int x, int y, boolean mirrored) {
		EffectLoader entry;
		if (this.isReady()
				&& this.kind != 0
				&& mirrored
				&& (entry = (EffectLoader) ImageCache.cache.lookup(this.currentId
						+ ChunkManager.planeBase + "")) != null
				&& (entry == null || entry.loaded)
				&& this.frameValue < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(this.frameValue);

			try {
				ObjectList positions = group.altParts;

				for (int i = 0; i < positions.size(); ++i) {
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					CacheEntry cacheEntry;
					if ((cacheEntry = ImageCache
							.getEntry((short) (this.currentId + ChunkManager.planeBase))) != null
							&& cacheEntry.image != null) {
						short x2 = position.x;
						int w = shape.width;
						int h = shape.height;
						short sx = shape.x;
						short sy = shape.y;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						g.drawRegion(cacheEntry.image, sx, sy, w, h,
								position.type == 1 ? 2 : 0, x + x2, y
										+ position.y, 0);
					}
				}
			} catch (Exception ex) {
				(new StringBuilder("loi ne ")).append(this.effectId);
				GameUtils.reserve();
				return;
			}
		}
	}

	/**
	 * Draws the altParts of frame group frameValue at x, y with no kind check and no mirroring.
	 */
	public final void drawRaw(Painter g, int x, int y) {
		EffectLoader entry;
		if (this.isReady()
				&& (entry = (EffectLoader) ImageCache.cache.lookup(this.currentId
						+ ChunkManager.planeBase + "")) != null
				&& (entry == null || entry.loaded)
				&& this.frameValue < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(this.frameValue);

			try {
				ObjectList positions = group.altParts;

				for (int i = 0; i < positions.size(); ++i) {
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					CacheEntry cacheEntry;
					if ((cacheEntry = ImageCache
							.getEntry((short) (this.currentId + ChunkManager.planeBase))) != null
							&& cacheEntry.image != null) {
						short sx = shape.x;
						short sy = shape.y;
						int w = shape.width;
						int h = shape.height;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						g.drawRegion(cacheEntry.image, sx, sy, w, h,
								position.type == 1 ? 2 : 0, x + position.x, y
										+ position.y, 0);
					}
				}
			} catch (Exception ex) {
				(new StringBuilder("loi ne ")).append(this.effectId);
				GameUtils.reserve();
				return;
			}
		}
	}

	/**
	 * Draws the current frame at the effect's own baseX, baseY with no kind check, so effects of
	 * kind 0 are drawn here as well.
	 */
	public final void render(Painter g) {
		EffectLoader entry;
		// Effect 394 stays hidden until update has counted its delayCounter below 0. A hidden effect
		// is drawn only while particle flag 2 is set.
		if ((this.currentId != 394 || this.delayCounter < 0)
				&& this.isReady()
				&& (!this.hidden || MainCanvas.particles.soundToggles[2])
				&& (entry = (EffectLoader) ImageCache.cache.lookup(this.currentId
						+ ChunkManager.planeBase + "")) != null
				&& (entry == null || entry.loaded)
				&& this.frameValue < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(this.frameValue);

			try {
				// altParts are queued before parts, so parts are painted over altParts.
				ObjectList allPositions = new ObjectList();
				int j;
				for (j = 0; j < group.altParts.size(); ++j) {
					allPositions.add(group.altParts.get(j));
				}

				for (j = 0; j < group.parts.size(); ++j) {
					allPositions.add(group.parts.get(j));
				}

				for (int i = 0; i < allPositions.size(); ++i) {
					Vector3 position = (Vector3) allPositions.get(i);
					ClipRect shape = entry.shapes[position.z];
					CacheEntry cacheEntry;
					if ((cacheEntry = ImageCache
							.getEntry((short) (this.currentId + ChunkManager.planeBase))) != null
							&& cacheEntry.image != null) {
						short x = position.x;
						int w = shape.width;
						int h = shape.height;
						short sx = shape.x;
						short sy = shape.y;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						// Positions are relative to baseX and baseY, so render takes no position
						// arguments.
						g.drawRegion(
								cacheEntry.image,
								sx,
								sy,
								w,
								h,
								position.type == 1 ? 2 : 0,
								this.baseX + x,
								this.baseY + position.y,
								0);
					}
				}
			} catch (Exception ex) {
				return;
			}
		}
	}

	/**
	 * Draws the parts of an explicit group, mirrored for facing 2 or 6. Every part is placed on
	 * the row offsetY; only its x comes from the frame data.
	 */
	public final void drawSimple(Painter g, int offsetX, int offsetY,
			int facing, int frame) {
		EffectLoader entry;
		if (this.kind != 0
				&& this.isReady()
				&& (entry = ImageCache
						.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
				&& (entry == null || entry.loaded)
				&& frame < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(frame);

			try {
				ObjectList positions = group.parts;

				for (int i = 0; i < positions.size(); ++i) {
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					CacheEntry cacheEntry;
					if ((cacheEntry = ImageCache
							.getEntry((short) (this.currentId + ChunkManager.planeBase))) != null
							&& cacheEntry.image != null) {
						int x = position.x;
						int w = shape.width;
						int h = shape.height;
						short sx = shape.x;
						short sy = shape.y;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						int mode = position.type == 1 ? 2 : 0;
						if (facing == 2 || facing == 6) {
							if (mode == 2) {
								mode = 0;
							} else {
								mode = 2;
							}

							x = -(x + w);
						}

						g.drawRegion(cacheEntry.image, sx, sy, w, h, mode,
								offsetX + x, offsetY, 0);
					}
				}
			} catch (Exception ex) {
				return;
			}
		}
	}

	/**
	 * Draws the altParts of an explicit group on the row offsetY, mirrored for facing 2 or 6. The
	 * image entry is looked up once, before the loop, not once per part.
	 */
	public final void drawBatch(Painter g, int offsetX, int offsetY,
			int facing, int frame) {
		EffectLoader entry;
		if (this.isReady()
				&& this.kind != 0
				&& (entry = ImageCache
						.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
				&& (entry == null || entry.loaded)
				&& frame < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(frame);

			try {
				ObjectList positions = group.altParts;
				CacheEntry cacheEntry = ImageCache
						.getEntry((short) (this.currentId + ChunkManager.planeBase));

				for (int i = 0; i < positions.size(); ++i) {
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					if (cacheEntry != null && cacheEntry.image != null) {
						int x = position.x;
						int w = shape.width;
						int h = shape.height;
						short sx = shape.x;
						short sy = shape.y;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						int mode = position.type == 1 ? 2 : 0;
						if (facing == 2 || facing == 6) {
							if (mode == 2) {
								mode = 0;
							} else {
								mode = 2;
							}

							x = -(x + w);
						}

						g.drawRegion(cacheEntry.image, sx, sy, w, h, mode, offsetX
								+ x, offsetY, 0);
					}
				}
			} catch (Exception ex) {
				(new StringBuilder("loi ne ")).append(this.effectId);
				GameUtils.reserve();
				return;
			}
		}
	}

	/**
	 * Draws the parts of an explicit group at x, y, mirrored for facing 2 or 6, with the frame
	 * data taken from ImageCache.getLoader rather than a direct cache lookup.
	 */
	public final void drawRegion(Painter g, int x, int y, int mode, int frame) {
		EffectLoader entry;
		if (this.kind != 0
				&& this.isReady()
				&& (entry = ImageCache
						.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
				&& (entry == null || entry.loaded)
				&& frame < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(frame);

			try {
				ObjectList positions = group.parts;

				for (int i = 0; i < positions.size(); ++i) {
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					CacheEntry cacheEntry;
					if ((cacheEntry = ImageCache
							.getEntry((short) (this.currentId + ChunkManager.planeBase))) != null
							&& cacheEntry.image != null) {
						int x2 = position.x;
						int w = shape.width;
						int h = shape.height;
						short sx = shape.x;
						short sy = shape.y;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						int realMode = position.type == 1 ? 2 : 0;
						if (mode == 2 || mode == 6) {
							if (realMode == 2) {
								realMode = 0;
							} else {
								realMode = 2;
							}

							x2 = -(x2 + w);
						}

						g.drawRegion(cacheEntry.image, sx, sy, w, h, realMode,
								x + x2, y + position.y, 0);
					}
				}
			} catch (Exception ex) {
				return;
			}
		}
	}

	/**
	 * Does the same as drawRegion, but for the altParts of the group, with the image entry looked
	 * up once before the loop.
	 */
	public final void drawMirroredRegion(Painter g, int x, int y, int mode,
			int frame) {
		EffectLoader entry;
		if (this.isReady()
				&& this.kind != 0
				&& (entry = ImageCache
						.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
				&& (entry == null || entry.loaded)
				&& frame < entry.groups.size()) {
			EffectFrame group = (EffectFrame) entry.groups.get(frame);

			try {
				ObjectList positions = group.altParts;
				CacheEntry cacheEntry = ImageCache
						.getEntry((short) (this.currentId + ChunkManager.planeBase));

				for (int i = 0; i < positions.size(); ++i) {
					Vector3 position = (Vector3) positions.get(i);
					ClipRect shape = entry.shapes[position.z];
					if (cacheEntry != null && cacheEntry.image != null) {
						int x2 = position.x;
						int w = shape.width;
						int h = shape.height;
						short sx = shape.x;
						short sy = shape.y;
						if (sx > cacheEntry.image.getWidth()) {
							sx = 0;
						}

						if (sy > cacheEntry.image.getHeight()) {
							sy = 0;
						}

						if (sx + w > cacheEntry.image.getWidth()) {
							w = cacheEntry.image.getWidth() - sx;
						}

						if (sy + h > cacheEntry.image.getHeight()) {
							h = cacheEntry.image.getHeight() - sy;
						}

						int realMode = position.type == 1 ? 2 : 0;
						if (mode == 2 || mode == 6) {
							if (realMode == 2) {
								realMode = 0;
							} else {
								realMode = 2;
							}

							x2 = -(x2 + w);
						}

						g.drawRegion(cacheEntry.image, sx, sy, w, h, realMode, x
								+ x2, y + position.y, 0);
					}
				}
			} catch (Exception ex) {
				(new StringBuilder("loi ne ")).append(this.effectId);
				GameUtils.reserve();
				return;
			}
		}
	}

	/**
	 * Copies offsets into the damage of the spawned effects that have none yet (damage <= 0).
	 * Kinds 2 and 8 hand the whole array to the single effect at index 0 instead, so effectList
	 * must not be empty for them. Kind 9 sets the missiles' damage directly.
	 */
	public final void updateTargets() {
		int i;
		if (this.kind != 2 && this.kind != 8 && this.kind != 9) {
			// per is the number of effects each target has in effectList. For kind 7, slot 4
			// belongs to target 4 / 3 = 1 and gets offsets[1] / 3.
			int per = this.kind == 7 ? 3 : this.kind == 13 ? 5 : 1;
			for (i = 0; i < this.effectList.size(); ++i) {
				Actor fx;
				if ((fx = (Actor) this.effectList.get(i)) != null
						&& fx.damage <= 0) {
					// Kinds 7 and 13 record 3 and 5 effects per target, sharing that target's
					// damage; other kinds record one. Null slots, which kind 4 records, are skipped.
					fx.setDamage(this.offsets[i / per] / per);
				}
			}
		}

		// The array is handed over, not split, so the task or spawner recorded at slot 0 deals out
		// the damages itself.
		if (this.kind == 2 || this.kind == 8) {
			Actor fx = (Actor) this.effectList.get(0);
			fx.values = this.offsets;
		}

		// Kind 9 records one missile per target, so slot i takes offsets[i].
		if (this.kind == 9) {
			for (i = 0; i < this.effectList.size(); ++i) {
				Missile msl;
				if ((msl = (Missile) this.effectList.get(i)) != null
						&& msl.damage <= 0) {
					msl.damage = this.offsets[i];
				}
			}
		}

	}

	/**
	 * Runs the cast of a skill for one tick: it advances the cast frame, then spawns the follow-up
	 * effects chosen by kind once the caster reaches its release frame. The released flag makes
	 * the spawning happen only once, though the frame keeps advancing on later calls. Any
	 * exception ends the call quietly, so a partly built effect set can be left behind.
	 */
	public final void playAction(BaseSprite sprite) {
		try {
			EffectLoader e = null;
			// Nothing happens, not even a frame step, until the loader for currentId is loaded.
			if ((e = ImageCache
					.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
					&& (e == null || e.loaded)) {
				// For kind 30 the caster's flag goes back to 0 on every call, and release sets it
				// to 1.
				if (this.kind == 30) {
					sprite.setFlag(0);
				}

				// The index runs up to the table length before wrapping. With a table of 4 it goes
				// 1, 2, 3, then 4, where frameValue keeps its last value, then back to 0.
				if (this.kind != 0 && e.lookup != null) {
					this.frameIndex = (byte) (this.frameIndex + 1);
					if (this.frameIndex > e.lookup.length) {
						this.frameIndex = 0;
					}

					if (this.frameIndex < e.lookup.length) {
						this.frameValue = e.lookup[this.frameIndex];
					}
				}

				if (this.released) {
					return;
				}

				Sprite firstTarget;
				// Kind 0 is the melee path. One pursuit effect is aimed at the first target, and
				// only offsets[0] is used as its damage. The sound follows the caster's actionType.
				if (this.kind == 0 && (firstTarget = (Sprite) this.targets.get(0)) != null) {
					// Resets the caster's action, then plays a sound chosen by unitType: 5 for
					// TYPE_C, 2 for TYPE_E or TYPE_F, 3 for TYPE_D and 4 for TYPE_G.
					sprite.actionIndex = 0;
					if (sprite.unitType == BaseSprite.TYPE_C) {
						SoundManager.playSfx(5, SoundManager.musicVolume);
					}

					if (sprite.unitType == BaseSprite.TYPE_F
							|| sprite.unitType == BaseSprite.TYPE_E) {
						SoundManager.playSfx(2, SoundManager.musicVolume);
					}

					if (sprite.unitType == BaseSprite.TYPE_D) {
						SoundManager.playSfx(3, SoundManager.musicVolume);
					}

					if (sprite.unitType == BaseSprite.TYPE_G) {
						SoundManager.playSfx(4, SoundManager.musicVolume);
					}

					PursueBehavior trail = new PursueBehavior(
							sprite, firstTarget);
					// offsets holds one damage per target, matched by index. A shorter array leaves
					// the later targets with no damage, and a null array leaves every target with
					// none.
					if (this.offsets != null && this.offsets.length > 0) {
						trail.setDamage(this.offsets[0]);
					}

					// Only effects cast by BattleScreen.player are recorded, so updateTargets and
					// hasRunningTarget track the local player's casts alone.
					if (sprite.equals(BattleScreen.player)) {
						this.effectList.add(trail);
					}

					Effects.add(trail);
					this.released = true;
				}

				// Beyond the melee path, this effect's own frames must be loaded.
				if (!this.loaded) {
					return;
				}

				short dir;
				// Direction 2 is read as 3 before the frame tables are indexed by it; the caster
				// is expected to be a Player2.
				if ((dir = ((Player2) sprite).direction2) == 2) {
					dir = 3;
				}

				// The condition covers negative kinds and kinds above 21, except 31 and 34 to 37.
				// For those, a non-silent caster effect ends the caster's effect and sets state 0
				// on every call, before the release check.
				if (sprite.effect != null
						&& !sprite.effect.silent
						&& (this.kind > 21 || this.kind < 0)
						&& this.kind != 36 && this.kind != 35
						&& this.kind != 37 && this.kind != 34
						&& this.kind != 31) {
					sprite.onEffectDone();
					sprite.setState(0);
				}

				// Release is timed by the caster's own effect, sprite.effect, not by this one: its
				// table for dir must exist and the caster's frameCounter must have reached the
				// threshold.
				if (sprite.effect.getFrameData()[dir] != null
						&& sprite.frameCounter >= sprite.effect
								.getPixelData()[dir]) {
					this.released = true;
					if (this.kind != 2 && !this.silent) {
						BattleScreen.playAttackEffect(
								((Player2) sprite).direction2,
								sprite.unitType, sprite);
					}

					// If the caster has stopped animating and particle flag 2 is off, the targets
					// are dropped. released is already set, so this cast never spawns anything.
					if (!sprite.isAnimating()
							&& !MainCanvas.particles.soundToggles[2]) {
						this.targets.clear();
						return;
					}

					// With no targets, the cast counts as released but nothing is spawned and the
					// final onEffectDone is not reached.
					if (this.targets != null && this.targets.size() > 0) {
						switch (this.kind) {
						// One line projectile from caster to each target, tied to that target and
						// carrying its damage.
						case 1:
							SoundManager.playSfx(6, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									ProjectileLine line;
									(line = new ProjectileLine(
											((Sprite) sprite).x,
											((Sprite) sprite).y, t1.x,
											t1.y, 65)).setTarget(t1);
									line.setOwner(sprite);
									if (this.offsets != null
											&& i < this.offsets.length) {
										line.setDamage(this.offsets[i]);
									}

									if (sprite.equals(BattleScreen.player)) {
										this.effectList.add(line);
									}

									Effects.add(line);
								}
							}
							break;
						case 2: {
							SoundManager.playSfx(7, SoundManager.musicVolume);
							// With offsets known, one task takes every damage at once and is not
							// recorded. Without them, the task is recorded at slot 0 so that
							// updateTargets can hand it the array later.
							if (this.offsets != null) {
								SkillEffectTask task;
								Effects.add(task = new SkillEffectTask(
										sprite, this.targets,
										(byte) 0, this.offsets));
								break;
							}
							SkillEffectTask task = new SkillEffectTask(
									sprite, this.targets, (byte) 0);
							this.effectList.add(task);
							Effects.add(task);
							break;
						}
						case 3:
							SoundManager.playSfx(8, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									// The projectile starts 30 pixels above the caster and follows
									// the target sprite.
									Projectile fly = new Projectile(
											((Sprite) sprite).x,
											(short) (((Sprite) sprite).y - 30),
											t1, (byte) 2, (byte) -2,
											(byte) 0, (byte) 30);
									if (this.offsets != null
											&& i < this.offsets.length) {
										fly.setDamage(this.offsets[i]);
									}

									if (sprite.equals(BattleScreen.player)) {
										this.effectList.add(fly);
									}

									fly.setOwner(sprite);
									Effects.add(fly);
								}
							}
							break;
						case 4:
							SoundManager.playSfx(9, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									// With offsets, each emitter gets its damage at once, 0 past
									// the end of the array, and is not recorded. Without offsets,
									// a null slot is recorded in its place, and updateTargets and
									// hasRunningTarget skip it.
									if (this.offsets != null
											&& this.offsets.length > 0) {
										Emitter emitter;
										Effects.add(emitter = new Emitter(
												((Sprite) sprite).x,
												(short) (((Sprite) sprite).y - 30),
												t1,
												sprite,
												i < this.offsets.length ? this.offsets[i]
														: 0));
									} else {
										Emitter emitter;
										Effects.add(emitter = new Emitter(
												((Sprite) sprite).x,
												(short) (((Sprite) sprite).y - 30),
												t1, sprite));
										if (sprite.equals(BattleScreen.player)) {
											this.effectList.add((Object) null);
										}
									}
								}
							}
							break;
						case 5:
							SoundManager.playSfx(10, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									// The slash flies to the target's position at cast time, then
									// is tied to the target and given its damage.
									Projectile slash;
									(slash = new Projectile(
											((Sprite) sprite).x,
											(short) (((Sprite) sprite).y - 30),
											t1.x, t1.y, (byte) 6, (byte) -3, (byte) 0, (byte) 30))
											.setOwner(sprite);
									if (sprite.equals(BattleScreen.player)) {
										this.effectList.add(slash);
									}

									if (this.offsets != null
											&& i < this.offsets.length) {
										slash.setDamage(this.offsets[i]);
									}

									slash.setTarget(t1);
									Effects.add(slash);
								}
							}
							break;
						case 6:
							SoundManager.playSfx(11, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									// Sparks go through Effects.addDelayed rather than
									// Effects.add.
									Spark burstSpark = new Spark(
											((Sprite) sprite).x,
											((Sprite) sprite).y, t1);
									if (sprite.equals(BattleScreen.player)) {
										this.effectList.add(burstSpark);
									}

									if (this.offsets != null
											&& i < this.offsets.length) {
										burstSpark.setDamage(this.offsets[i]);
									}

									burstSpark.setOwner(sprite);
									Effects.addDelayed(burstSpark);
								}
							}
							break;
						// Each target gets three homing missiles, with the last constructor
						// argument set to 0, 3 and 6. Each one carries a third of the target's
						// damage, so a damage of 30 gives 10 to all three.
						case 7:
							SoundManager.playSfx(12, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									HomingMissile homing = new HomingMissile(
											((Sprite) sprite).x,
											((Sprite) sprite).y, t1, 0);
									if (sprite.equals(BattleScreen.player)) {
										this.effectList.add(homing);
									}

									if (this.offsets != null
											&& i < this.offsets.length) {
										homing.setDamage(this.offsets[i] / 3);
									}

									homing.setOwner(sprite);
									Effects.addDelayed(homing);
									HomingMissile second;
									(second = new HomingMissile(
											((Sprite) sprite).x,
											((Sprite) sprite).y, t1, 3))
											.setOwner(sprite);
									if (sprite.equals(BattleScreen.player)) {
										this.effectList.add(second);
									}

									if (this.offsets != null
											&& i < this.offsets.length) {
										second.setDamage(this.offsets[i] / 3);
									}

									Effects.addDelayed(second);
									HomingMissile third;
									(third = new HomingMissile(
											((Sprite) sprite).x,
											((Sprite) sprite).y, t1, 6))
											.setOwner(sprite);
									if (sprite.equals(BattleScreen.player)) {
										this.effectList.add(third);
									}

									if (this.offsets != null
											&& i < this.offsets.length) {
										third.setDamage(this.offsets[i] / 3);
									}

									Effects.addDelayed(third);
								}
							}
							break;
						case 8: {
							SoundManager.playSfx(13, SoundManager.musicVolume);
							// Same split as kind 2: with offsets, the spawner gets every damage
							// and is not recorded; without them, it is recorded so that
							// updateTargets can pass the array on.
							if (this.offsets != null) {
								Spawner spawner;
								(spawner = new Spawner(
										((Sprite) sprite).x,
										((Sprite) sprite).y,
										this.targets, this.offsets))
										.setOwner(sprite);
								Effects.addDelayed(spawner);
								break;
							}
							Spawner spawner;
							(spawner = new Spawner(
									((Sprite) sprite).x,
									((Sprite) sprite).y,
									this.targets)).setOwner(sprite);
							Effects.addDelayed(spawner);
							this.effectList.add(spawner);
							break;
						}
						// Missiles go into BattleScreen.effects rather than Effects. The damage is
						// passed to aimAt directly, and missiles are recorded only when no offsets
						// exist yet.
						case 9:
							SoundManager.playSfx(14, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									if (this.offsets != null) {
										Missile missile = new Missile();
										int damage = 0;
										if (i < this.offsets.length) {
											damage = this.offsets[i];
										}

										missile.aimAt(
												((Sprite) sprite).x,
												((Sprite) sprite).y,
												sprite, t1, damage,
												122, 123, 124, 135,
												(byte) 1, (byte) 20);
										BattleScreen.effects.add(missile);
									} else {
										Missile missile;
										(missile = new Missile())
												.aimAt(
														((Sprite) sprite).x,
														((Sprite) sprite).y,
														sprite, t1, 0, 122,
														123, 124, 135,
														(byte) 1, (byte) 20);
										BattleScreen.effects.add(missile);
										this.effectList.add(missile);
									}
								}
							}
							break;
						case 10:
							SoundManager.playSfx(15, SoundManager.musicVolume);
							// Besides a shockwave on each target, the screen shake timer is set to
							// 103.
							BattleScreen.shakeTimer = 103;

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									short casterX = ((Sprite) sprite).x;
									short casterY = ((Sprite) sprite).y;
									Shockwave shield;
									(shield = new Shockwave(t1)).setOwner(sprite);
									if (sprite.equals(BattleScreen.player)) {
										this.effectList.add(shield);
									}

									if (this.offsets != null
											&& i < this.offsets.length) {
										shield.setDamage(this.offsets[i]);
									}

									Effects.add(shield);
								}
							}
							break;
						// No sound for this kind; the emitter starts 80 pixels left of and 40
						// above its target.
						case 11:
							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									SparkEmitter spark = new SparkEmitter(
											(short) (t1.x - 80),
											(short) (t1.y - 40), t1);
									if (this.offsets != null
											&& i < this.offsets.length) {
										spark.setDamage(this.offsets[i]);
									}

									if (sprite.equals(BattleScreen.player)) {
										this.effectList.add(spark);
									}

									Effects.add(spark);
								}
							}
							break;
						// Nothing is spawned to carry the damage: effect 63 plays on the target
						// and the damage is shown at once, pointing -1 when the caster is right of
						// the target and 1 otherwise.
						case 12:
							SoundManager.playSfx(21, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									Effects.play(63, t1.x, t1.y);
									if (this.offsets != null
											&& i < this.offsets.length) {
										showDamage(
												this.offsets[i],
												0,
												t1.x,
												t1.y,
												((Sprite) sprite).x > t1.x ? -1
														: 1);
									}
								}
							}
							break;
						// Five bolts per target, with the fifth constructor argument set to 0, 3,
						// 6, 9 and 12. Each bolt carries a fifth of the target's damage, so a
						// damage of 25 gives 5.
						case 13:
							SoundManager.playSfx(22, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									// Targets are stunned by extraValue before their five bolts
									// are built.
									t1.stun(this.extraValue);
								}

								for (int j = 0; j < 5; ++j) {
									game.effects.Missile zord = new game.effects.Missile(
											((Sprite) sprite).x,
											((Sprite) sprite).y - 25, t1.x, t1.y, j * 3, 13, sprite, t1);
									if (this.offsets != null
											&& i < this.offsets.length) {
										zord.setDamage(this.offsets[i] / 5);
									}

									if (sprite.equals(BattleScreen.player)) {
										this.effectList.add(zord);
									}

									Effects.add(zord);
								}
							}
							break;
						case 14:
							SoundManager.playSfx(24, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1 = (Sprite) this.targets.get(i);
								Impact arc = new Impact(
										((Sprite) sprite).x,
										((Sprite) sprite).y, t1.x, t1.y,
										sprite, t1);
								if (this.offsets != null
										&& i < this.offsets.length) {
									arc.setDamage(this.offsets[i]);
								}

								if (sprite.equals(BattleScreen.player)) {
									this.effectList.add(arc);
								}

								Effects.add(arc);
							}
							break;
						// The homing shot is recorded and added through Effects.addDelayed.
						case 15:
							SoundManager.playSfx(25, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1 = (Sprite) this.targets.get(i);
								HomingShot llaser = new HomingShot(
										((Sprite) sprite).x,
										((Sprite) sprite).y, sprite, t1);
								if (this.offsets != null
										&& i < this.offsets.length) {
									llaser.setDamage(this.offsets[i]);
								}

								if (sprite.equals(BattleScreen.player)) {
									this.effectList.add(llaser);
								}

								Effects.addDelayed(llaser);
							}
							break;
						// The cannon carries a quarter of the target's damage. It is never recorded
						// in effectList.
						case 16:
							SoundManager.playSfx(23, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1 = (Sprite) this.targets.get(i);
								Cannon wave = new Cannon(t1.x, t1.y, sprite);
								if (this.offsets != null
										&& i < this.offsets.length) {
									wave.setDamage(this.offsets[i] / 4);
								}

								Effects.add(wave);
							}
							break;
						// Like kind 12, but with effect 56 and sound 30.
						case 17:
							SoundManager.playSfx(30, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									Effects.play(56, t1.x, t1.y);
									if (this.offsets != null
											&& i < this.offsets.length) {
										showDamage(
												this.offsets[i],
												0,
												t1.x,
												t1.y,
												((Sprite) sprite).x > t1.x ? -1
														: 1);
									}
								}
							}
							break;
						// The Ripple gets the full damage as hitIndex and is never recorded.
						case 18:
							SoundManager.playSfx(31, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1 = (Sprite) this.targets.get(i);
								int hitIndex = 0;
								if (this.offsets != null
										&& i < this.offsets.length) {
									hitIndex = this.offsets[i];
								}

								Ripple hit;
								Effects.add(hit = new Ripple(t1.x, t1.y,
										hitIndex, sprite, t1));
							}
							break;
						// Here the damage is halved and used as hitIndex for the damage shown and
						// for the strike alike, so a damage of 20 gives 10.
						case 19:
							SoundManager.playSfx(32, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1 = (Sprite) this.targets.get(i);
								int hitIndex = 0;
								if (t1 != null) {
									if (this.offsets != null
											&& i < this.offsets.length) {
										hitIndex = this.offsets[i] / 2;
									}

									game.effects.Effects.spawnEffect(t1.x, t1.y, 67);
									game.effects.Effects.spawnEffect(t1.x, t1.y, 14);
									showDamage(
											hitIndex,
											0,
											t1.x,
											t1.y,
											((Sprite) sprite).x > t1.x ? -1
													: 1);
									Effects.play(57, t1.x, t1.y);
									PathEffect strike;
									Effects.add(strike = new PathEffect(sprite, t1,
											hitIndex));
								}
							}
							break;
						// The Burst gets the full damage and is not recorded.
						case 20:
							SoundManager.playSfx(33, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									int hitIndex = 0;
									if (this.offsets != null
											&& i < this.offsets.length) {
										hitIndex = this.offsets[i];
									}

									Burst burst;
									Effects.add(burst = new Burst(
											((Sprite) sprite).x,
											((Sprite) sprite).y, t1,
											sprite, hitIndex));
								}
							}
							break;
						// The damage is halved, so 20 shows as 10, and the same value goes to the
						// linked effect started from the caster's position.
						case 21:
							SoundManager.playSfx(34, SoundManager.musicVolume);

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1;
								if ((t1 = (Sprite) this.targets.get(i)) != null) {
									int hitIndex = 0;
									if (this.offsets != null
											&& i < this.offsets.length) {
										hitIndex = this.offsets[i] / 2;
									}

									showDamage(
											hitIndex,
											0,
											t1.x,
											t1.y,
											((Sprite) sprite).x > t1.x ? -1
													: 1);
									Effects.play(11, t1.x, t1.y);
									BattleScreen screen = MainCanvas.mainMenu;
									BattleScreen.addLinkedEffect(
											18, sprite, t1,
											((Sprite) sprite).x,
											((Sprite) sprite).y, hitIndex,
											16);
								}
							}
							break;
						// Spawns nothing and returns before the final onEffectDone.
						case 22:
							return;
						case 23:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						// Drops the targets before ending the player's effect.
						case 24:
							this.targets.clear();
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 25:
							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1 = (Sprite) this.targets.get(i);
								DirectionalSprite what;
								Effects.add(what = new DirectionalSprite(sprite, t1));
							}

							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						// One homing missile per target, with no damage and no record.
						case 26:
							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite t1 = (Sprite) this.targets.get(i);
								HomingMissile homing2;
								Effects.addDelayed(homing2 = new HomingMissile(
										((Sprite) sprite).x,
										((Sprite) sprite).y, t1, 0));
							}

							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 27: {
							SkillEffectTask task;
							Effects.add(task = new SkillEffectTask(sprite, this.targets, (byte) 11));
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						}
						case 28:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 29:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 30: {
							sprite.setFlag(1);
							SkillEffectTask task;
							Effects.add(task = new SkillEffectTask(sprite, this.targets, (byte) 14));
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						}
						// For any caster, not only the player, it spawns a ring over the targets
						// and an orbit ring, ends the caster's effect, shows each damage and
						// returns before the final onEffectDone. The direction compares the
						// caster's x with this effect's baseX.
						case 31: {
							RingEffect ring;
							Effects.add(ring = new RingEffect(((Sprite) sprite).x, ((Sprite) sprite).y,
									this.targets));
							OrbitRing orbit;
							Effects.add(orbit = new OrbitRing(((Sprite) sprite).x, ((Sprite) sprite).y));
							sprite.onEffectDone();
							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite target;
								if ((target = (Sprite) this.targets.get(i)) != null) {
									int hitIndex = 0;
									if (this.offsets != null && i < this.offsets.length) {
										hitIndex = this.offsets[i];
									}

									showDamage(hitIndex, 0, target.x, target.y, ((Sprite) sprite).x > this.baseX ? -1 : 1);
									// Targets already at 0 hp or below get applyStatus with the
									// caster's id.
									if (target.getHp() <= 0) {
										Player2.applyStatus(target, sprite.objectId);
									}
								}
							}

							return;
						}
						case 32: {
							SkillEffectTask task;
							Effects.add(task = new SkillEffectTask(sprite, this.targets, (byte) 10));
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						}
						case 33: {
							SkillEffectTask task;
							Effects.add(task = new SkillEffectTask(sprite, this.targets, (byte) 17));
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						}
						// Each target shows its damage and gets a Banner whose last argument is i
						// * 3, so with three targets the values are 0, 3 and 6.
						case 34:
							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite target;
								if ((target = (Sprite) this.targets.get(i)) != null) {
									int hitIndex = 0;
									if (this.offsets != null && i < this.offsets.length) {
										hitIndex = this.offsets[i];
									}

									showDamage(hitIndex, 0, target.x, target.y, ((Sprite) sprite).x > this.baseX ? -1 : 1);
									if (target.getHp() <= 0) {
										Player2.applyStatus(target, sprite.objectId);
									}

									Banner fire;
									Effects.add(fire = new Banner(target.x, target.y, target, i * 3));
								}
							}

							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						// One SparkBurst covers every target; damages are shown per target, as in
						// kind 34.
						case 35: {
							SparkBurst blast;
							Effects.add(blast = new SparkBurst(this.targets));
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}

							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite target;
								if ((target = (Sprite) this.targets.get(i)) != null) {
									int hitIndex = 0;
									if (this.offsets != null && i < this.offsets.length) {
										hitIndex = this.offsets[i];
									}

									showDamage(hitIndex, 0, target.x, target.y, ((Sprite) sprite).x > this.baseX ? -1 : 1);
									if (target.getHp() <= 0) {
										Player2.applyStatus(target, sprite.objectId);
									}
								}
							}
							break;
						}
						// Like kind 34, but with a FallingBomb whose last argument is i * 5.
						case 36:
							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite target;
								if ((target = (Sprite) this.targets.get(i)) != null) {
									int hitIndex = 0;
									if (this.offsets != null && i < this.offsets.length) {
										hitIndex = this.offsets[i];
									}

									showDamage(hitIndex, 0, target.x, target.y, ((Sprite) sprite).x > this.baseX ? -1 : 1);
									if (target.getHp() <= 0) {
										Player2.applyStatus(target, sprite.objectId);
									}

									FallingBomb bomb;
									Effects.add(bomb = new FallingBomb(target.x, target.y, i * 5));
								}
							}

							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						// Each target gets one flash at its position and three more at random
						// offsets. Then 5 flashes, or 8 for a lone target, land around the first
						// target, whose last argument is 1 for the first and i * 7 after it.
						case 37: {
							for (int i = 0; i < this.targets.size(); ++i) {
								Sprite target;
								if ((target = (Sprite) this.targets.get(i)) != null) {
									int hitIndex = 0;
									if (this.offsets != null && i < this.offsets.length) {
										hitIndex = this.offsets[i];
									}

									showDamage(hitIndex, 0, target.x, target.y, ((Sprite) sprite).x > this.baseX ? -1 : 1);
									if (target.getHp() <= 0) {
										Player2.applyStatus(target, sprite.objectId);
									}

									FlashEffect blast;
									Effects.add(blast = new FlashEffect(target.x, target.y, i * 5));

									for (int k = 0; k < 3; ++k) {
										FlashEffect extra;
										Effects.add(extra = new FlashEffect(
												target.x + ChunkManager.randomSignedRange(40, 50),
												target.y + ChunkManager.randomSignedRange(20, 50),
												i == 0 ? 1 : i * 7));
									}
								}
							}

							int count = 5;
							if (this.targets.size() == 1) {
								count = 8;
							}

							for (int i = 0; i < count; ++i) {
								Sprite target;
								if ((target = (Sprite) this.targets.get(0)) != null) {
									FlashEffect blast;
									Effects.add(blast = new FlashEffect(
											target.x + ChunkManager.randomSignedRange(40, 50),
											target.y + ChunkManager.randomSignedRange(20, 50),
											i == 0 ? 1 : i * 7));
								}
							}

							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						}
						case 38:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 39:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 40:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 41:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 42:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 43:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 44:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						case 45:
							if (sprite.equals(BattleScreen.player)) {
								sprite.onEffectDone();
							}
							break;
						default:
							break;
						}

						// After any case that breaks out of the switch, the player's effect is
						// ended; for kinds that already did so inside their case, it runs a second
						// time.
						if (sprite.equals(BattleScreen.player)) {
							sprite.onEffectDone();
						}
						return;
					}
				}
			}
		} catch (Exception ex) {
			// Any failure stops the cast quietly; effects already added stay in play.
			return;
		}
	}

	/**
	 * Steps frameIndex cyclically through the lookup table, so every index read is valid: a table
	 * of 4 gives 1, 2, 3, 0. It does nothing until the effect is loaded, and an empty table ends
	 * in the catch.
	 */
	public final void nextFrame() {
		EffectLoader entry;
		if (this.loaded
				&& (entry = ImageCache
						.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
				&& (entry == null || entry.loaded)) {
			try {
				this.frameIndex = (byte) (this.frameIndex + 1);
				if (this.frameIndex > entry.lookup.length - 1) {
					this.frameIndex = 0;
				}

				this.frameValue = entry.lookup[this.frameIndex];
			} catch (Exception ex) {
				return;
			}
		}

	}

	/**
	 * Steps frameIndex and stops at the last entry: a table of 4 gives 1, 2, 3, 3, 3.
	 */
	public final void nextFrameClamped() {
		EffectLoader entry;
		if (this.loaded
				&& (entry = ImageCache
						.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
				&& (entry == null || entry.loaded)) {
			if (this.frameIndex < entry.lookup.length) {
				this.frameIndex = (byte) (this.frameIndex + 1);
			}

			if (this.frameIndex > entry.lookup.length - 1) {
				this.frameIndex = (byte) (entry.lookup.length - 1);
			}

			this.frameValue = entry.lookup[this.frameIndex];
		}

	}

	/**
	 * Returns the loader's lookup table, syncing loaded on the way, or null while the loader is
	 * not loaded.
	 */
	public final byte[] getFrameTimes() {
		EffectLoader entry;
		if ((entry = ImageCache
				.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
				&& (entry == null || entry.loaded)) {
			if (entry != null && !this.loaded) {
				this.loaded = entry.loaded;
			}

			return entry.lookup;
		} else {
			return null;
		}
	}

	/**
	 * Advances the effect one frame according to playMode. Effect 394 first burns its
	 * delayCounter: a delay of 3 skips four ticks (3, 2, 1, 0) and starts playing once the counter
	 * is -1. render hides it during the same window.
	 */
	public final void update() {
		if (this.currentId == 394 && this.delayCounter >= 0) {
			--this.delayCounter;
		} else {
			EffectLoader entry;
			if ((entry = ImageCache
					.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
					&& (entry == null || entry.loaded)) {
				if (entry != null && !this.loaded) {
					this.loaded = entry.loaded;
				}

				// A loader with no frame groups leaves the effect frozen.
				if (entry.groups.size() > 0) {
					try {
						switch (this.playMode) {
						case 0:
							this.frameIndex = (byte) (this.frameIndex + 1);
							// Effect 11 spawns effect 55 twenty pixels below its base at frame 15
							// and shakes the screen for 1 to 5 ticks.
							if (this.currentId == 11 && this.frameIndex == 15) {
								game.effects.Effects.spawnEffect(
										this.baseX, this.baseY + 20, 55);
								BattleScreen.shakeTimer = ChunkManager
										.randomRange(1, 5);
							}

							// Effect 394 adds three fireworks at its base when it reaches frame
							// 10.
							if (this.currentId == 394 && this.frameIndex == 10) {
								for (int i = 0; i < 3; ++i) {
									Firework firework;
									Effects.add(firework = new Firework(this.baseX, this.baseY, 24));
								}
							}

							// Once the index passes the end of the table, the cycle counts as
							// finished and restarts at 0. The owner's effectDone is set only if it
							// was still false.
							if (this.frameIndex > entry.lookup.length) {
								boolean flag = this.wrapped;
								this.finished = true;
								this.frameIndex = 0;
								if (this.currentId == 63) {
									BattleScreen.shakeTimer = ChunkManager.randomRange(1, 5);
								}

								if (this.owner != null
										&& !((BaseSprite) this.owner).effectDone) {
									BaseSprite ownerSprite = (BaseSprite) this.owner;
									ownerSprite.effectDone = true;
								}
							}

							// When frameIndex equals the table length, this read throws and the
							// catch returns, so frameValue keeps its last frame for that tick.
							this.frameValue = entry.lookup[this.frameIndex];
							return;
						// Play-once mode: the finished flag is raised on the first wrap, but the
						// frames keep cycling. Removing the effect is up to whoever reads finished.
						case 1:
							this.frameIndex = (byte) (this.frameIndex + 1);
							if (this.frameIndex > entry.lookup.length) {
								this.frameIndex = 0;
								this.finished = true;
							}

							this.frameValue = entry.lookup[this.frameIndex];
							return;
						case 2:
							// Timed mode: an index past the end either stays on the last entry
							// (loopMode 0), waits until rate seconds have passed since the last
							// restart, or restarts at once.
							this.frameIndex = (byte) (this.frameIndex + 1);
							if (this.frameIndex > entry.lookup.length) {
								if (this.loopMode == 0) {
									this.frameIndex = (byte) (entry.lookup.length - 1);
								} else if (this.rate > 0) {
									if (GameUtils.now() - this.lastSpawnTime > (long) (this.rate * 1000)) {
										this.frameIndex = 0;
										this.lastSpawnTime = GameUtils.now();
									}
								} else {
									this.frameIndex = 0;
								}
							}

							// finished rises once endTime has passed, while the frames keep
							// cycling; with rate 2, a cycle that ends 1.5 seconds after the last
							// restart waits until more than 2 seconds have gone by.
							if (this.endTime - GameUtils.now() < 0L) {
								this.finished = true;
							}

							// While a restart is pending, the index sits past the table and
							// frameValue keeps its last frame.
							if (this.frameIndex < entry.lookup.length) {
								this.frameValue = entry.lookup[this.frameIndex];
								return;
							}
							break;
						case 3:
							// Endless mode replays soundId whenever nextSoundTime has passed, then
							// pushes it soundIntervalSec seconds ahead: for effect 210, every 3
							// seconds.
							if (this.soundId != -1
									&& this.soundId > 0
									&& this.nextSoundTime - GameUtils.now() <= 0L) {
								SoundManager.playSfx(this.soundId,
										SoundManager.musicVolume);
								this.nextSoundTime = GameUtils.now()
										+ (long) (this.soundIntervalSec * 1000);
							}

							// The restart rule matches timed mode, except that no loopMode hold
							// exists and the effect never finishes on its own.
							this.frameIndex = (byte) (this.frameIndex + 1);
							if (this.frameIndex > entry.lookup.length) {
								if (this.rate > 0) {
									if (GameUtils.now() - this.lastSpawnTime > (long) (this.rate * 1000)) {
										this.frameIndex = 0;
										this.lastSpawnTime = GameUtils.now();
									}
								} else {
									this.frameIndex = 0;
								}
							}

							if (this.frameIndex < entry.lookup.length) {
								this.frameValue = entry.lookup[this.frameIndex];
							}
							break;
						default:
							break;
						}
					} catch (Exception ex) {
						return;
					}
				}
			}

		}
	}

	/**
	 * True while any recorded effect or missile is not yet finished; an empty list, or one holding
	 * only null slots, gives false.
	 */
	public final boolean hasRunningTarget() {
		for (int i = 0; i < this.effectList.size(); ++i) {
			// Kind 4 records null slots and kind 9 records app.unit.Missile objects.
			Object fx = this.effectList.get(i);
			if (fx instanceof Actor && !((Actor) fx).finished
					|| fx instanceof Missile && !((Missile) fx).finished) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the loader's baseLevel, or 0 while it is not loaded.
	 */
	public final int getDuration() {
		EffectLoader entry;
		return (entry = (EffectLoader) ImageCache.cache
				.lookup(this.currentId + ChunkManager.planeBase + "")) != null
				&& (entry == null || entry.loaded) ? entry.baseLevel : 0;
	}

	/**
	 * Returns the loader's maxLevel, or 0 while it is not loaded.
	 */
	public final int getRange() {
		EffectLoader entry;
		return (entry = ImageCache
				.getLoader((short) (this.currentId + ChunkManager.planeBase))) != null
				&& (entry == null || entry.loaded) ? entry.maxLevel : 0;
	}

	public final int getBaseX() {
		return this.baseX;
	}

	public final int getBaseY() {
		return this.baseY;
	}

	/**
	 * Counts the loader's frame groups, the upper bound for frameValue and for the frame arguments
	 * of the draw methods; 0 while it is not loaded.
	 */
	public final int getSpriteCount() {
		EffectLoader entry;
		return (entry = (EffectLoader) ImageCache.cache
				.lookup(this.currentId + ChunkManager.planeBase + "")) != null
				&& (entry == null || entry.loaded) ? entry.groups.size()
				: 0;
	}
}

/*
 * Runs one map monster as a per-tick state machine keyed on mapLayer: idle wandering (0), walking
 * to a chosen point (2) or back to spawn (7), closing in before an attack (6), teleporting beside
 * a target (11) or back (12), attack playback (3), recoil (4), dying (5), and waiting to respawn
 * (8, or 1 after kill2). Outside callers such as setTarget, startAttack, setTargets,
 * computeKnockback and onKilledBy mostly set fields and mapLayer; update acts on them on the next
 * frames and ends with the superclass update. Frame data is looked up in
 * MonsterSpawner.monsterCache by monsterId as a string, freshly on each call. Movement tests walls
 * with MapManager.isBlockedAt(…, 2), and isPositionFree keeps wander targets away from units whose
 * objectType is 0.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.chat.Geometry;
import app.chat.MathUtil;
import game.effects.Effects;
import app.game.BattleScreen;
import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.Painter;
import app.map.RandomSource;
import app.packet.PacketSender;
import app.scene.SkillEffect;
import app.ui.Fonts;
import net.Packet;
import com.code.main.MainCanvas;

public class Monster extends Player2 {
	public ObjectList targets = new ObjectList();
	/**
	 * -100 means no wander direction has been chosen yet; the wander step compares a new direction
	 * against this to avoid repeating it.
	 */
	private short lastDir = -100;
	/**
	 * Counts update ticks while drawOffsetY <= 0 and the monster is not flashed; above 15 the
	 * monster is woken (flashed set), except for types 4 and 5 and fullHp -1.
	 */
	private int idleCounter;
	/**
	 * Cycles 0..2, advancing on every second canvas frame; render uses it to pick the 14-pixel row
	 * of the target marker.
	 */
	public int frame;
	/**
	 * Counted down by update while >= 0. While positive, kill returns early and render still draws
	 * a monster in state 8; respawn sets it to -1.
	 */
	public int stunTicks;
	private int velY;
	/**
	 * Pushed 1500 ms ahead by setTarget, but only once the previous deadline has passed.
	 */
	private long cooldownEnd;
	private boolean moving;
	private int moveDelay;
	/**
	 * Limits gameManager.record to at most one call per 15000 ms per monster.
	 */
	private long lastSaveTime = GameUtils.now();
	private int moveTimer;
	private short targetX2;
	private short targetY;
	private short[] angles = { 0, 45, 90, 135, 180, 225, 270 };
	public short fleeX;
	public short fleeY;
	/**
	 * Half-size of the wander box, rolled again between 16 and 32 each time a wander point is
	 * picked.
	 */
	private short offset = 40;
	/**
	 * Position stored by startAttack before a type-1 monster teleports (state 11); state 12 moves
	 * the monster back here.
	 */
	public short savedX;
	public short savedY;
	/**
	 * Added to the drawn y; onKilledBy sets it to the same 3..6 value as hops.
	 */
	int bounce;
	private boolean pending;
	private int knockLimit;
	private int velX;
	/**
	 * When false, state 8 ends by setting active and returning instead of calling respawn.
	 */
	public boolean respawns = true;
	short monsterId;
	/**
	 * Behavior class used across the file: 0 closes in on a point beside the target, 1 teleports
	 * next to it, 2 and 3 launch SkillEffects, 4 and 5 have speed 0, start asleep and are not
	 * knocked back.
	 */
	public byte type;
	public short attackKind;
	/**
	 * -1 means no lock. While it is >= 0, the wander step picks no new point and states 2 and 7
	 * both call pursue.
	 */
	private int targetLock = -1;
	/**
	 * Per-target damage values, read at the same index as targets; index 0 is used when there is a
	 * single target.
	 */
	public int[] damages;
	private byte attackMode;
	private byte rank;
	private short iconIndex = 10;
	public String name2;
	/**
	 * Position saved when knockback starts; once the knockback speed decays to zero, update passes
	 * it to setHome.
	 */
	private short returnX;
	private short returnY;
	private boolean blocked = false;
	/**
	 * In city mode, a monster farther than 160 from this point drops its target and walks back to
	 * spawn (state 7).
	 */
	public short anchorX;
	public short anchorY;
	public byte attackCount;
	/**
	 * Shared by every Monster and seeded once with GameUtils.now() at class load.
	 */
	public static RandomSource rng = new RandomSource(GameUtils.now());
	public short tick;
	public boolean disabled = false;
	private byte stepA;
	private byte stepB;
	private byte randomDir;
	private long lockUntil;
	/**
	 * While >= 0, update calls slideBack and decrements it; the initial 0 means the first update
	 * runs slideBack once.
	 */
	private short slideSteps = 0;
	private int slideX;
	private int slideY;
	private short[] spreadX = { -16, 16, 8, -8, 12, -12, 20, -20 };
	private short[] spreadY = { -16, 16, 8, -8, 12, -12, 20, -20 };
	byte rangeLimit = 25;
	int extraX;
	int extraY;
	private int distanceLimit = 20;

	/**
	 * Returns the behavior type byte, not the rank field.
	 */
	public final int getRank() {
		return type;
	}

	/**
	 * Puts the monster into recoil (state 4) with tick reset, so after six more ticks update
	 * returns it to idle unless its type is 4 or 5.
	 */
	public final void setTarget(Sprite target) {
		target2 = target;
		mapLayer = 4;
		tick = 0;
		idleCounter = 0;
		if (!disabled) {
			if (cooldownEnd - GameUtils.now() < 0L) {
				cooldownEnd = GameUtils.now() + 1500L;
			}
		}
	}

	/**
	 * Only subtracts. Reaching zero is acted on by update only in city mode, through enterDead.
	 */
	public final void takeDamage(int dmg) {
		hp2 -= dmg;
	}

	public final boolean canBeAttacked() {
		return true;
	}

	/**
	 * The value is kept in attackType, which updateAttack uses to index tileData. A
	 * monster teleporting back (state 12) does not start the attack.
	 */
	public void startAttack(int value) {
		attackType = (byte) value;
		needsRedraw = true;
		if (mapLayer == 12) {
			return;
		}
		pathStep = 0;
		// fullHp above zero or -2 chooses by type: type 1 saves its position and teleports (state
		// 11), type 0 picks a point 16 off the target on each axis and approaches it (state 6),
		// and any other type attacks in place (state 3). Type 0 needs target2 to be set here.
		if (fullHp > 0 || fullHp == -2) {
			if (type == 1) {
				savedX = x;
				savedY = y;
				mapLayer = 11;
			} else if (type == 0) {
				mapLayer = 6;
				fleeX = (short) (target2.x + (ChunkManager.randomBelow(10) < 5 ? 16 : -16));
				fleeY = (short) (target2.y + (ChunkManager.randomBelow(10) < 5 ? 16 : -16));
			} else {
				mapLayer = 3;
			}
		}
		// fullHp -1 attacks in place and also keeps the value as attackKind, which updateAttack
		// passes to the SkillEffect.
		if (fullHp == -1) {
			mapLayer = 3;
			attackKind = (short) value;
		}
		// Clears leftover drift and round counters so updateAttack starts from its first round.
		knockY2 = 0;
		knockX2 = 0;
		tick = 0;
		attackCount = 0;
	}

	public final void getArrtibuteEffect(ObjectList vector, final int n) {

	}

	private int knockTicks;
	private byte remainTicks;
	private int hops;
	private short initVx;
	private short initVy;

	/**
	 * State 1 is hidden by isVisible and has no case in update's switch, so the monster stays
	 * inert until setTargets revives it.
	 */
	public final void kill2() {
		hp2 = 0;
		clearEffects();
		mapLayer = 1;
	}

	/**
	 * Monster 88 is removed from the unit list at once. Otherwise, with no attacker the monster
	 * goes straight to state 8 and fullHp becomes the respawn delay in ms. With an attacker it
	 * enters state 5, and attackMode, rolled from 0..2, chooses blinking in place (0) or flying
	 * away (1 or 2) for kill to play out. fullHp -1 and -2 only set active.
	 */
	public final void onKilledBy(Sprite attacker) {
		clearEffects();
		hp2 = 0;
		if (monsterId == 88) {
			BattleScreen.lastFocus = null;
			BattleScreen.showTimer = false;
			MainCanvas.mainMenu.units.remove(this);
			MainCanvas.mainMenu.target = null;
			return;
		}
		if (MainCanvas.mainMenu.target != null && MainCanvas.mainMenu.target.equals(this)) {
			MainCanvas.mainMenu.target = null;
		}
		if (fullHp != -1 && fullHp != -2) {
			if (attacker == null) {
				dead = true;
				Effects.spawnEffect(x, y, 81);// tạo nổ chết
				mapLayer = 8;
				expireAt = GameUtils.now() + fullHp;
			} else {
				attackMode = (byte) ChunkManager.randomBelow(3);
				mapLayer = 5;
				if (attackMode == 0) { // lắc
					remainTicks = 10;
				} else if (attackMode > 0) {// bay
					dead = false;
					knockTicks = 0;
					velX = x - attacker.x << 1; // ngang
					velY = y - attacker.y << 1; // dọc
					velX = (velX << 1) / 3;
					velY = (velY << 1) / 3;
					velY = initVy;
					// The flight direction points from the attacker to the monster. Example: a
					// speed roll of 6 and a cos result of 512 give velX = 3072 >> 10 = 3.
					int angle = MathUtil.angleOf(x - attacker.x, y - attacker.y);
					int speedRand = ChunkManager.randomRange(5, 8);
					velX = (speedRand * MathUtil.cos(angle)) >> 10;
					velY = (speedRand * MathUtil.sin(angle)) >> 10;
					// hops and bounce share one 3..6 roll; bounce also lowers the drawn sprite by
					// that many pixels.
					bounce = hops = ChunkManager.randomRange(3, 6);
					remainTicks = 10;
					// kill moves the monster for this many ticks before the 10-tick blink
					// countdown starts.
					knockLimit = 5;
				}
			}
			if (MainCanvas.mainMenu.target != null && MainCanvas.mainMenu.target.equals(this)) {
				MainCanvas.mainMenu.target = null;
			}
		} else {
			active = true;
		}
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * Only units whose objectType is 0 count. Monsters set their own objectType to 1, so they never
	 * block each other. A point is taken if it lies within 32 of a unit's position offset by -16.
	 */
	private static boolean isPositionFree(int xx, int yy) {
		for (int i = 0; i < MainCanvas.mainMenu.units.size(); i++) {
			Sprite unit = (Sprite) MainCanvas.mainMenu.units.get(i);
			if (unit != null && unit.objectType == 0) {
				// Example: a unit at (100,100) is tested around (84,84), so a target at (90,90)
				// counts as taken.
				if (ChunkManager.isWithinRange(unit.x - 16, unit.y - 16, xx, yy, 32)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Each tick moves against the slide vector and shrinks both parts by one, so slideX 4 moves 4
	 * and then 3. If that spot is blocked, or was blocked earlier in this slide, it moves half the
	 * vector forward instead; update clears blocked once slideSteps runs out. More than 36 from
	 * the target cancels the slide.
	 */
	public final void slideBack() {
		if (!MapManager.isBlockedAt(x - slideX, y - slideY, 2) && !blocked) {
			x -= slideX;
			y -= slideY;
			slideX--;
			slideY--;
		} else {
			x += slideX / 2;
			y += slideY / 2;
			blocked = true;
		}
		if (target2 != null && Geometry.distance(x, y, target2.x, target2.y) > 36) {
			slideX = 0;
			slideY = 0;
			slideSteps = 0;
		}
	}

	/**
	 * Zeroes hp and sets stunTicks. While stunTicks is positive, kill does nothing and render
	 * keeps drawing the monster even in state 8.
	 */
	public final void stun(int duration) {
		hp2 = 0;
		if (fullHp == -1 || fullHp == -2) {
			active = true;
		}
		stunTicks = duration;
	}

	/**
	 * States 1, 5 and 8 are the dead and dying states.
	 */
	public final boolean isVisible() {
		return mapLayer != 1 && mapLayer != 5 && mapLayer != 8;
	}

	public final byte getTeam() {
		return team;
	}

	/**
	 * An asleep monster reports not idle, so pursue, stepTowards, approach, returnHome, setHome
	 * and computeKnockback all do nothing until it is woken.
	 */
	public final boolean isEffectIdle() {
		if (!flashed) {
			return false;
		}
		return super.isEffectIdle();
	}

	/**
	 * Home is overwritten after resetState, so the monster always reappears at the spawn point
	 * (spawnX, spawnY) at full hp.
	 */
	private void respawn() {
		clearEffects();
		active = false;
		dead = false;
		needsRedraw = true;
		// -1 stops update's stun countdown, so render hides the monster in state 8 until the
		// countdown is set again.
		stunTicks = -1;
		direction2 = (short) rng.nextInt(4);
		moveDelay = ChunkManager.randomRange(10, 20);
		mapLayer = 0;
		moveTimer = 0;
		expireAt = 0L;
		knockX2 = 0;
		knockY2 = 0;
		tick = 0;
		hp2 = maxHp;
		bounce = 0;
		hops = 0;
		velY = 0;
		velX = 0;
		knockTicks = 0;
		// resetMotion copies the current x,y into home, so the next two lines must follow it to
		// put both position and home at spawn.
		resetMotion();
		x = homeX = spawnX;
		y = homeY = spawnY;
		target2 = null;
	}

	/**
	 * Velocities go back to initVx and initVy, and both step and dash offsets go back to zero.
	 */
	private void resetMotion() {
		homeX = x;
		homeY = y;
		stepB = 0;
		stepA = 0;
		stepB = 0;
		stepA = 0;
		tick = 0;
		velX = initVx;
		velY = initVy;
		knockTicks = 0;
		dead = false;
		remainTicks = 0;
		needsRedraw = true;
		stepCount = 0;
		dashCount = 0;
	}

	byte dir = 0;
	public short labelOffset = 0;
	byte facing = 0;
	byte animFrame;
	private boolean loaded = false;
	private short slot;
	public short knockX2;
	public short knockY2;

	/**
	 * The result depends on direction2. facing ends up 2 only for direction 3 and 0 otherwise. dir
	 * is 0 or 1 for directions 0 and 1, 2 for sideways directions when moveMode is 3, and
	 * otherwise keeps the above-or-below test against (toX, toY).
	 */
	private void setFacing(int toX, int toY) {
		dir = (byte) (y > toY ? 1 : 0);
		facing = (byte) (x - toX > 0 ? 0 : 2);
		facing = 0;
		if (direction2 == 3) {
			facing = 2;
			if (moveMode == 3) {
				dir = 2;
			}
		} else if (direction2 == 2) {
			if (moveMode == 3) {
				dir = 2;
			}
		} else if (direction2 == 0) {
			dir = 0;
		} else if (direction2 == 1) {
			dir = 1;
		}
	}

	public Sprite target2;
	long expireAt;
	public boolean fixed;
	private byte[] dirs = { -2, -1, 0, 1, 2 };

	public void update() {
		// Living states redraw every tick. States 5, 8 and 1 keep the needsRedraw value set by
		// kill's blinking.
		if (mapLayer != 5 && mapLayer != 8 && mapLayer != 1) {
			if (!needsRedraw) {
				needsRedraw = true;
			}
		}
		if (MainCanvas.frameCounter % 2 == 0) {
			frame++;
			frame %= 3;
		}
		try {
			if (stunTicks >= 0) {
				stunTicks--;
			}
			if (bobOffset >= 0) {
				bobOffset -= 15 / 3;
			}
			if (slideSteps >= 0) {
				slideBack();
				slideSteps--;
			} else {
				blocked = false;
			}
			// idleCounter counts only while the monster is asleep and not lifted; see the wake
			// check below.
			if (drawOffsetY <= 0 && !flashed) {
				idleCounter++;
			}
			if (BattleScreen.cityMode == true) {
				if (Geometry.distance(anchorX, anchorY, x, y) > 160) {
					if (mapLayer != 7 && !disabled) {
						target2 = null;
						mapLayer = 7;
					}
				}
			}
			if (idleCounter > 15 && type != 4 && type != 5 && fullHp != -1) {
				idleCounter = 0;
				flashed = true;
			}
			advanceAnimation();
			// Tracked monsters are recorded with the game manager every 15 s while they are not
			// fixed or hp exceeds maxHp.
			if (!fixed || hp2 > maxHp) {
				if (GameUtils.now() - lastSaveTime > 15000L) {
					lastSaveTime = GameUtils.now();
					MainCanvas.mainMenu.gameManager.record(objectId);
				}
			}
			// Runs once per monster because of loaded: it takes speed from the slot's spawner
			// variant and sets lockUntil 10 s ahead.
			if (ChunkManager.objects != null && ChunkManager.objects[slot] != null) {
				if (loaded == false) {
					short mobId = (slot);
					if (ChunkManager.objects != null && ChunkManager.objects[mobId] == null) {
						ChunkManager.objects[mobId] = new MonsterSpawner();
						PacketSender sender = PacketSender.getInstance();
						short requestId = slot;
						Packet msg = PacketSender.createPacket((byte) 100);
						try {
							msg.out.writeByte(0);
							msg.out.writeShort(requestId);
							sender.connection.send(msg);
							msg.release();
						} catch (Exception e) {
						}
					}
					lockUntil = System.currentTimeMillis() + 10000L;
					loaded = true;
					speed = (short) ChunkManager.objects[slot].variant;
					if (ChunkManager.objects[slot].getImage() == null) {
						short spawnerId = ChunkManager.objects[slot].monsterId;
						ChunkManager.objects[slot].getImage();
					}
				}
			}
			boolean canJumpCopy = canJump;
			// fullHp -1 monsters walk back home on every tick except while attacking.
			if (fullHp == -1 && mapLayer != 3) {
				returnHome();
			}
			switch (mapLayer) {
			case 0: {// đứng
				if (target2 != null && fullHp != -1 && flashed) {
					direction2 = (x > target2.x ? (short) 2 : (short) 3);
					setFacing(target2.x, target2.y);
				}
				if (target2 == null && flashed && Geometry.distance(this, BattleScreen.player) <= 80) {
					setFacing(BattleScreen.player.x, BattleScreen.player.y);
				}
				if (flashed && fullHp != -1) {
					// moveTimer counts ticks up to moveDelay, rolled as 10..20 at spawn and later
					// reset by movement, before a new wander point is chosen.
					randomDir = dirs[rng.nextInt(dirs.length - 1)];
					moveTimer++;
					if (moveTimer > moveDelay) {
						if (targetLock != -1) {
							break;
						}
						// The wander box is 16..32 around the spawn point (spawnX, spawnY), or
						// around the midpoint to the target. Example: x=100, target at 200, offset
						// 20 gives 130..170.
						offset = (short) ChunkManager.randomRange(16, 32);
						short xLeft = (short) (spawnX - offset);
						short xRight = (short) (spawnX + offset);
						short yUp = (short) (spawnY - offset);
						short yDown = (short) (spawnY + offset);
						if (target2 != null) {
							// move in the direction close to the target
							xLeft = (short) ((x + target2.x) / 2 - offset);
							xRight = (short) ((x + target2.x) / 2 + offset);
							yUp = (short) ((y + target2.y) / 2 - offset);
							yDown = (short) ((y + target2.y) / 2 + offset);
						}
						// Directions follow findClearPoint: 0 down, 1 up, 2 left, 3 right. An
						// upward point goes 15 beyond the box edge.
						short newDir = (short) rng.nextInt(4);
						// avoid repeating the last direction
						if (lastDir != -100 && lastDir == newDir) {
							if (newDir == 2) {
								newDir = 3;
							} else if (newDir == 3) {
								newDir = 2;
							} else if (newDir == 1) {
								newDir = 0;
							} else if (newDir == 0) {
								newDir = 1;
							}
						}
						if (newDir == 2) {
							targetX2 = xLeft;
							targetY = y;
						} else if (newDir == 3) {
							targetX2 = xRight;
							targetY = y;
						} else if (newDir == 1) {
							targetX2 = x;
							targetY = (short) (yUp - 15);
						} else if (newDir == 0) {
							targetX2 = x;
							targetY = yDown;
						}
						// Clips the point to the last unblocked step between the monster and the
						// box edge.
						final int[] xy = findClearPoint(targetX2, targetY, newDir, speed);
						targetX2 = (short) xy[0];
						targetY = (short) xy[1];
						// kiểm tra rơi vào nhân vật không
						if (isPositionFree(targetX2, targetY) && !MapManager.isBlockedAt(x, y, 2)) {
							direction2 = newDir;
							mapLayer = 2;
							moveTimer = 0;
							lastDir = newDir;
						}
						if (MapManager.isBlockedAt(x, y, 2)) {// nếu chỗ đứng bị tường
							mapLayer = 7;
						}
					}
				} else {
					stepA = 0;
					stepB = 0;
				}
			}
			break;
			// Waiting to respawn. A selected monster is deselected once the player's mapLayer is
			// 0. Paths that set active return early and skip super.update. Otherwise respawn runs
			// once expireAt has passed.
			case 8: {
				if (MainCanvas.mainMenu.target != null) {
					if (MainCanvas.mainMenu.target == this) {
						if (BattleScreen.player.mapLayer == 0) {
							MainCanvas.mainMenu.target = null;
						}
					}
				}
				if ((fullHp != -1 && fullHp != -2) || MapManager.isBigMap()) {
					if (!respawns) {
						active = true;
						return;
					}
					if (expireAt - GameUtils.now() < 0L) {
						if (respawns) {
							respawn();
						}
					}
				} else {
					active = true;
					return;
				}
			}
			break;
			// State 7 walks to spawn through moveToward, and state 2 walks to targetX2, targetY
			// through pursue. Both do nothing while the monster is asleep.
			case 2:
			case 7: {
				if (flashed == false) {
					stepA = 0;
					stepB = 0;
					break;
				}

				tick++;
				if (tick > 6) {
					tick = 0;
				}
				boolean pendingCopy = pending;
				if (targetLock >= 0) {
					pursue();
				} else if (mapLayer == 7) {
					moveToward((int) spawnX, (int) spawnY);
				} else if (mapLayer == 2) {
					pursue();
				}
			}
			break;
			// Teleports to a diagonal 16 px off the target, with the side alternating on frame
			// parity, then attacks on the next tick.
			case 11: {
				Effects.spawnEffect(x, y, 81);
				int dx = 16;
				int dy = -16;
				if (MainCanvas.frameCounter % 2 == 0) {
					dx = -16;
					dy = 16;
				}
				x = (short) (target2.x + dx);
				y = (short) (target2.y + dy);
				mapLayer = 3;
			}
				break;
			case 12: {
				Effects.spawnEffect(x, y, 81);
				x = savedX;
				y = savedY;
				mapLayer = 0;
			}
				break;
			case 3: {
				updateAttack();
			}
				break;
			// Dying: the drift from knockX2/knockY2 halves each tick, then kill advances the blink
			// or flight.
			case 5: {
				animFrame = 3;
				tick++;
				boolean movingCopy = moving;
				x += knockX2;
				y += knockY2;
				knockX2 >>= 1;
				knockY2 >>= 1;
				kill();
			}
			break;
			// Recoil lasts until tick passes 5, then the monster returns to idle; types 4 and 5
			// stay in this state.
			case 4:
				tick++;
				if (tick > 5) {
					tick = 0;
					if (type != 4 && type != 5) {
						mapLayer = 0;
					}
				}
			break;
			case 6: {
				if (target2 != null) {
					approach(fleeX, fleeY);
				}
			}
			break;
			}
			// Knockback moves by the full speed if the next spot is clear and otherwise stops
			// dead; each axis then decays by one toward zero. Example: a speed of 6 moves
			// 6+5+4+3+2+1 = 21 px. On the tick it reaches zero, setHome is handed the position
			// saved at the start.
			if (mapLayer != 8 && mapLayer != 1 && mapLayer != 5) {
				int nxt_x = (x + knockSpeedX);
				int nxt_y = (y + knockSpeedY);
				int old_knockSpeedX = knockSpeedX;
				int old_knockSpeedY = knockSpeedY;
				if (!MapManager.isBlockedAt(nxt_x, nxt_y, 2)) {
					x += knockSpeedX;
					y += knockSpeedY;
				} else {
					knockSpeedX = 0;
					knockSpeedY = 0;
				}
				if (knockSpeedX > 0) {
					knockSpeedX--;
				}
				if (knockSpeedX < 0) {
					knockSpeedX++;
				}
				if (knockSpeedY > 0) {
					knockSpeedY--;
				}
				if (knockSpeedY < 0) {
					knockSpeedY++;
				}
				if (knockSpeedX == 0 && knockSpeedY == 0) {
					if (old_knockSpeedX != 0 || old_knockSpeedY != 0) {
						// knockback finished, go back
						setHome(returnX, returnY);
					}
				}
			}
			updateObjects();
			// Only in city mode does hp at or below zero put a living monster straight into state
			// 8.
			if (BattleScreen.cityMode == true) {
				if (hp2 <= 0) {
					if (mapLayer != 5 && mapLayer != 1 && mapLayer != 8) {
						enterDead();
					}
				}
			}
		} catch (Exception _ex) {
		}
		super.update();
	}

	/**
	 * Advances dying by one tick. Mode 0 counts remainTicks down from 10 and draws only on even
	 * counts, which makes the sprite blink. Mode 1 or 2 first moves by velX/velY for knockLimit
	 * ticks, then counts down the same way. At zero, state 8 starts with expireAt = now + fullHp.
	 * fullHp -1 never reaches state 8 here.
	 */
	public final void kill() {
		if (stunTicks > 0) {
			return;
		}
		clearEffects();
		if (attackMode == 0) {
			remainTicks--;
			if (remainTicks > 0) {
				needsRedraw = remainTicks % 2 == 0;
			}
			if (remainTicks <= 0 && fullHp != -1 && mapLayer != 8) {
				mapLayer = 8;
				expireAt = System.currentTimeMillis() + fullHp;
				Effects.spawnEffect(x, y, 81);
				dead = true;
				return;
			}
		} else if (attackMode > 0) {
			knockTicks++;
			if (!dead) {
				x += velX;
				y += velY;
				if (knockTicks >= knockLimit) {
					remainTicks--;
					if (remainTicks > 0) {
						needsRedraw = remainTicks % 2 == 0;
					}
					if (remainTicks <= 0 && fullHp != -1 && mapLayer != 8) {
						mapLayer = 8;
						expireAt = System.currentTimeMillis() + fullHp;
						Effects.spawnEffect(x, y, 81);
						dead = true;
					}
				}
			}
		}
	}

	/**
	 * Skips the dying animation and goes straight to the respawn wait, with the delay taken from
	 * fullHp.
	 */
	private void enterDead() {
		dead = false;
		remainTicks = 0;
		stepA = 0;
		stepB = 0;
		tick = 0;
		if (mapLayer != 8) {
			mapLayer = 8;
			expireAt = System.currentTimeMillis() + fullHp;
			dead = true;
		}
	}

	/**
	 * Walks toward the wander point chosen in state 0; asleep monsters and fullHp -1 monsters do
	 * not move here.
	 */
	private void pursue() {
		if (!isEffectIdle()) {
			return;
		}
		if (fullHp == -1) {
			return;
		}
		if (flashed == false) {
			return;
		}
		stepTowards(targetX2, targetY);
	}

	/**
	 * Moves one axis per tick, x before y, by speed. An axis snaps to the goal when within speed
	 * (x with <=, y with <). Example: speed 4 at (10,0) toward (13,10) snaps x to 13, then steps y
	 * to 4. Arrival, or a goal near a unit, returns to idle with a 20..30 tick delay.
	 */
	public final void moveToward(int toX, int toY) {
		byte h = 0;
		byte v = 0;
		int distX = Math.abs(x - toX);
		int distY = Math.abs(y - toY);
		if (distX <= speed) {
			x = (short) toX;
			h = 1;
		}
		if (distY < speed) {
			y = (short) toY;
			v = 1;
		}
		if ((h != 0 && v != 0) || !isPositionFree(toX, toY)) {
			knockX2 = 0;
			knockY2 = 0;
			tick = 0;
			mapLayer = 0;
			moveDelay = ChunkManager.randomRange(20, 30);
			stepB = 0;
			stepA = 0;
		} else if (x < toX) {
			x += speed;
			direction2 = 3;
		} else if (x > toX) {
			x -= speed;
			direction2 = 2;
		} else if (y > toY) {
			y -= speed;
			direction2 = 1;
		} else if (y < toY) {
			direction2 = 0;
			y += speed;
		}
		setFacing(toX, toY);
	}

	/**
	 * A zero coordinate is taken as no point and ends at idle. If the spot after snapping is
	 * blocked and hasPenaltyEffect is false, the monster jumps to a diagonal beside the goal and
	 * counts as arrived. Arrival returns to idle with a 50..70 tick delay and turns toward the
	 * target.
	 */
	private void stepTowards(int toX, int toY) {
		if (!isEffectIdle()) {
			return;
		}
		if (toX == 0 || toY == 0) {
			mapLayer = 0;
			return;
		}
		if (fullHp == -1) {
			return;
		}
		int h = 0, v = 0;
		int dx = Math.abs(x - toX);
		int dy = Math.abs(y - toY);
		if (dx <= speed) {
			x = (short) toX;
			h = 1;
		}
		if (dy < speed) {
			y = (short) toY;
			v = 1;
		}
		// Kiểm tra nếu không phải quái đặc biệt và bị kẹt
		if (MapManager.isBlockedAt(x, y, 2) && !hasPenaltyEffect()) {
			Effects.spawnEffect(x, y, 81);
			int dx2 = 16;
			int dy2 = -16;
			if (MainCanvas.frameCounter % 2 == 0) {
				dx2 = -16;
				dy2 = 16;
			}
			x = (short) (toX + dx2);
			y = (short) (toY + dy2);
			h = 1;
			v = 1;
		}

		if (h != 0 && v != 0) {
			knockX2 = 0;
			knockY2 = 0;
			tick = 0;
			mapLayer = 0;
			stepB = 0;
			stepA = 0;
			if (target2 != null) {
				direction2 = (x > target2.x ? (short) 2 : (short) 3);
			}
			moveDelay = ChunkManager.randomRange(50, 70);
			if (target2 != null) {
				direction2 = MathUtil.directionTo(this, target2);
			}
		} else if (x < toX) {
			x += speed;
			direction2 = 3;
		} else if (x > toX) {
			x -= speed;
			direction2 = 2;
		} else if (y > toY) {
			y -= speed;
			direction2 = 1;
		} else if (y < toY) {
			direction2 = 0;
			y += speed;
		}
		setFacing(toX, toY);
	}

	/**
	 * Snaps within twice the speed; example: speed 3 and dx 5 snaps, since 5 <= 6. Type 0 farther
	 * than 80 on either axis jumps beside the point. Types 2 and 3 stop once either axis is within
	 * 70. Arrival switches to attack (state 3) facing target2, which must be set.
	 */
	private void approach(int toX, int toY) {
		if (!isEffectIdle()) {
			return;
		}
		if (fullHp == -1) {
			return;
		}
		int h = 0, v = 0;
		int dx = Math.abs(x - toX);
		int dy = Math.abs(y - toY);
		if (dx <= (speed << 1)) {
			x = (short) toX;
			h = 1;
		}
		if (dy < (speed << 1)) {
			y = (short) toY;
			v = 1;
		}
		// Kiểm tra nếu không phải quái đặc biệt và bị kẹt
		if (MapManager.isBlockedAt(x, y, 2) && !hasPenaltyEffect() || ((dx >= 80 || dy >= 80) && type == 0)) {
			Effects.spawnEffect(x, y, 81);
			int dx2 = 16;
			int dy2 = -16;
			if (MainCanvas.frameCounter % 2 == 0) {
				dx2 = -16;
				dy2 = 16;
			}
			x = (short) (toX + dx2);
			y = (short) (toY + dy2);
			h = 1;
			v = 1;
		}
		if (type == 2 || type == 3) {
			if (dx <= 70 || dy <= 70) {
				h = 1;
				v = 1;
			}
		}
		if ((dx <= 10 && dy <= 10) || (h != 0 && v != 0)) {
			direction2 = (x > target2.x ? (short) 2 : (short) 3);
			knockY2 = 0;
			knockX2 = 0;
			tick = 0;
			mapLayer = 3;
			animFrame = 0;
			stepB = 0;
			stepA = 0;
			if (target2 != null) {
				direction2 = MathUtil.directionTo(this, target2);
			}
			lastDir = direction2;
		} else if (x < toX) {
			x += speed;
			direction2 = 3;
		} else if (x > toX) {
			x -= speed;
			direction2 = 2;
		} else if (y > toY) {
			y -= speed;
			direction2 = 1;
		} else if (y < toY) {
			direction2 = 0;
			y += speed;
		}
		setFacing(toX, toY);
	}

	/**
	 * Ignored in dead states and during an attack. A point equal to the current home just returns
	 * to idle, and that test runs before the sleep check. Otherwise the point becomes home and the
	 * state becomes 2, where update calls pursue.
	 */
	public final void setHome(short toX, short toY) {
		if (mapLayer != 8 && mapLayer != 1 && mapLayer != 5) {
			if (mapLayer == 3) {
				return;
			}
			if (homeX == toX && homeY == toY) {
				mapLayer = 0;
				return;
			}
			if (!isEffectIdle()) {
				return;
			}
			homeX = toX;
			homeY = toY;
			mapLayer = 2;
		}
	}

	/**
	 * Stops within 25 of home or once both axes have snapped. A blocked spot snaps straight to
	 * home.
	 */
	private void returnHome() {
		if (!isEffectIdle()) {
			return;
		}
		if (homeX == x && homeY == y) {
			mapLayer = 0;
			return;
		}
		int h = 0, v = 0;
		int dx = Math.abs(x - homeX);
		int dy = Math.abs(y - homeY);
		if (dx <= speed) {
			x = homeX;
			h = 1;
		}
		if (dy < speed) {
			y = homeY;
			v = 1;
		}
		if (MapManager.isBlockedAt(x, y, 2)) {
			Effects.spawnEffect(x, y, 81);
			x = homeX;
			y = homeY;
			h = 1;
			v = 1;
			mapLayer = 0;
		}
		int dist = Geometry.distance(x, y, homeX, homeY);
		if ((h != 0 && v != 0) || dist <= 25) {
			knockY2 = 0;
			knockX2 = 0;
			tick = 0;
			mapLayer = 0;
			stepB = 0;
			stepA = 0;
		} else if (x < homeX) {
			x += speed;
			direction2 = 3;
		} else if (x > homeX) {
			x -= speed;
			direction2 = 2;
		} else if (y > homeY) {
			y -= speed;
			direction2 = 1;
		} else if (y < homeY) {
			direction2 = 0;
			y += speed;
		}
		setFacing(homeX, homeY);
	}

	public final int getMapLayer() {
		return mapLayer;
	}

	/**
	 * Also restarts the idle count, so the monster stays awake for at least 16 more asleep ticks.
	 */
	public final void wake(boolean force) {
		flashed = true;
		idleCounter = 0;
	}

	public final String getName() {
		return name;
	}

	/**
	 * A dead monster is revived first, which puts it back at spawn. The first list entry becomes
	 * target2. If that entry is null the previous target2 is kept, and it must be non-null because
	 * it is read next. fullHp above zero then closes in on a point 16 off the target (state 6).
	 */
	public final void setTargets(ObjectList list) {
		if (hp2 <= 0 || mapLayer == 1 || mapLayer == 5 || mapLayer == 8) {
			respawn();
		}
		targets = list;
		Sprite first;
		if ((first = (Sprite) targets.get(0)) != null) {
			target2 = first;
		}
		direction2 = MathUtil.directionTo(this, target2);
		setFacing(target2.x, target2.y);
		if (fullHp > 0) {
			mapLayer = 6;
			fleeX = (short) (target2.x + (ChunkManager.randomBelow(10) < 5 ? 16 : -16));
			fleeY = (short) (target2.y + (ChunkManager.randomBelow(10) < 5 ? 16 : -16));
		}
	}

	public final int getSize() {
		return level;
	}

	public final int getWidth() {
		return width;
	}

	/**
	 * Skipped for disabled monsters, types 4 and 5, asleep monsters, a null attacker, state 6, or
	 * a monster more than 80 from spawn. Speed is three times the offset from the attacker, halved
	 * until each axis is within ±4, then pushed 4 further from zero. Example: offset (10,-2) gives
	 * (30,-6), (15,-3), (7,-2), (3,-1), then (7,-5). In city mode only the player's hits knock
	 * back; outside city mode the player must be within 32.
	 */
	public final void computeKnockback(Sprite attacker) {
		if (disabled) {
			return;
		}
		if (type == 5 || type == 4) {
			return;
		}
		if (!flashed) {
			return;
		}
		if (!isEffectIdle()) {
			return;
		}
		if (attacker == null) {
			return;
		}
		if (mapLayer == 6) {
			return;
		}
		int knockRange = 80;
		if (Geometry.distance(spawnX, spawnY, x, y) > knockRange) {
			return;
		}
		returnX = x;
		returnY = y;
		knockX = -3;
		knockY = -3;
		mapLayer = 4;
		knockSpeedX = (short) ((x - attacker.x) * 3);
		knockSpeedY = (short) ((y - attacker.y) * 3);
		while (knockSpeedX > 4 || knockSpeedY > 4 || knockSpeedX < -4 || knockSpeedY < -4) {
			knockSpeedX >>= 1;
			knockSpeedY >>= 1;
		}
		if (BattleScreen.cityMode == true) {
			if (attacker == BattleScreen.player) {
				if (knockSpeedX > 0) {
					knockSpeedX += 4;
				}
				if (knockSpeedX < 0) {
					knockSpeedX -= 4;
				}
				if (knockSpeedY > 0) {
					knockSpeedY += 4;
				}
				if (knockSpeedY < 0) {
					knockSpeedY -= 4;
				}
				return;
			}
			knockSpeedX = 0;
			knockSpeedY = 0;
			return;
		}
		if (attacker == BattleScreen.player) {
			if (ChunkManager.isWithinDistance(this, BattleScreen.player, 32)) {
				if (knockSpeedX > 0) {
					knockSpeedX += 4;
				}
				if (knockSpeedX < 0) {
					knockSpeedX -= 4;
				}
				if (knockSpeedY > 0) {
					knockSpeedY += 4;
				}
				if (knockSpeedY < 0) {
					knockSpeedY -= 4;
				}
			}
		} else {
			if (knockSpeedX > 0) {
				knockSpeedX += 4;
			}
			if (knockSpeedX < 0) {
				knockSpeedX -= 4;
			}
			if (knockSpeedY > 0) {
				knockSpeedY += 4;
			}
			if (knockSpeedY < 0) {
				knockSpeedY -= 4;
			}
		}
	}

	/**
	 * True when the spawner's first frame has verticalOffset <= -5. Such monsters skip wall
	 * snapping in stepTowards and approach, and are drawn even while onHazard.
	 */
	public final boolean hasPenaltyEffect() {
		ObjectList monsters = new ObjectList();
		MonsterSpawner monsterLoader;
		if ((monsterLoader = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(monsterId + "")) != null) {
			monsters = monsterLoader.getMonsters();
		}
		MonsterFrame mf;
		if ((mf = (MonsterFrame) (monsters.get(0))) != null) {
			if (mf.verticalOffset <= -5) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same rule as hasPenaltyEffect but returns the offset itself, or 0; render passes it
	 * to both object-drawing calls.
	 */
	public final int getSortKey() {
		ObjectList monsters = new ObjectList();
		MonsterSpawner monsterLoader;
		if ((monsterLoader = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(monsterId + "")) != null) {
			monsters = monsterLoader.getMonsters();
		}
		MonsterFrame mf;
		if ((mf = (MonsterFrame) (monsters.get(0))) != null) {
			if (mf.verticalOffset <= -5) {
				return mf.verticalOffset;
			}
		}
		return 0;
	}

	/**
	 * originX and originY are the destination. The walk goes from the current position toward it
	 * in steps of step and stops before the first blocked cell; any overshoot is clamped. Example:
	 * y=100, goal 60, step 7 reaches 58 and returns 60. A wall ahead returns originX with the last
	 * clear ty.
	 */
	private int[] findClearPoint(int originX, int originY, int direction, int step) {
		if (direction == 1) {// up
			int ty = y;
			for (int cursor = y; cursor > originY; cursor -= step) {
				if (MapManager.isBlockedAt(originX, ty - step, 2)) {
					return new int[] { originX, ty };
				}
				ty -= step;
			}
			if (ty < originY) {
				ty = originY;
			}
			return new int[] { (int) x, ty };
		} else if (direction == 0) {// down
			int ty = y;
			for (int cursor = y; cursor < originY; cursor += step) {
				if (MapManager.isBlockedAt(originX, ty + step, 2)) {
					return new int[] { originX, ty };
				}
				ty += step;
			}
			if (ty > originY) {
				ty = originY;
			}
			return new int[] { (int) x, ty };
		} else if (direction == 2) {// left
			int tx = x;
			for (int cursor = x; cursor > originX; cursor -= step) {
				if (MapManager.isBlockedAt(tx - step, originY, 2)) {
					return new int[] { tx, originY };
				}
				tx -= step;
			}
			if (tx < originX) {
				tx = originX;
			}
			return new int[] { tx, (int) y };
		} else if (direction == 3) {// right
			int tx = x;
			for (int cursor = x; cursor < originX; cursor += step) {
				if (MapManager.isBlockedAt(tx + step, originY, 2)) {
					return new int[] { tx, originY };
				}
				tx += step;
			}
			if (tx > originX) {
				tx = originX;
			}
			return new int[] { tx, (int) y };
		}
		return new int[] { originX, originY };
	}

	public short homeX;
	public short homeY;

	/**
	 * Nothing is drawn in state 8 unless the monster is stunned, or on blink ticks when
	 * needsRedraw is false. Size is filled from frame data on first use. Attack frames from
	 * tileData use animFrame directly instead of getFrameIndex. Exceptions are caught so one bad
	 * monster does not stop the rest of the frame.
	 */
	public void render(Painter g) {
		if (mapLayer == 8 && stunTicks <= 0) {
			return;
		}
		if (needsRedraw == false) {
			return;
		}
		ObjectList frames = new ObjectList();
		MonsterSpawner monsterLoader;
		if ((monsterLoader = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(monsterId + "")) != null) {
			frames = monsterLoader.getMonsters();
		}
		if (frames.size() == 0) {
			return;
		}
		try {
			renderLabel(g);
			MonsterFrame frameData;
			if ((frameData = (MonsterFrame) (frames.get(0))) != null) {
				byte imageIdx = frameData.imageIndex;
				// mục tiêu
				if (MainCanvas.mainMenu.target != null && this.equals(MainCanvas.mainMenu.target)) {
					g.drawRegion(BattleScreen.zeroImage, 0, frame * 14, 36, 14, 0, x, y + 7, 3);
				}
				drawObjectsAt(g, getSortKey());
				if ((monsterLoader = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(monsterId + "")) != null) {
					if (width == 0 || height == 0) {
						this.width = frameData.width;
						this.height = frameData.height;
					}
					byte layer = mapLayer;
					if (mapLayer == 9) {
						boolean inRangeCopy = inRange;
					}
					if (imageIdx >= 0) {
						byte[] off2 = frameData.getOffsets(frameData.getFrameIndex(animFrame, layer, dir));
						if (layer == 3 && monsterLoader.tileData != null && monsterLoader.tileData.length >= 1) {
							off2 = frameData.getOffsets(animFrame);
						}
						if (hasPenaltyEffect()) {
							if (BattleScreen.isRectInView(x - width / 2, y - height, width, height)) {
								int renderX = (x + stepCount + off2[0]);
								int renderY = (y - bobOffset + dashCount + bounce + off2[1]);
								g.drawImage(BattleScreen.frames[imageIdx], renderX, renderY, 0);
							}
						} else {
							if (!onHazard && BattleScreen.isRectInView(x - width / 2, y - height, width, height)) {
								int renderX = (x + stepCount + off2[0]);
								int renderY = (y - bobOffset + dashCount + bounce + off2[1]);
								g.drawImage(BattleScreen.frames[imageIdx], renderX, renderY, 0);
							}
						}
					}
					if (BattleScreen.isRectInView(x - width / 2, y - height, width, height)) {
						if (layer == 3 && monsterLoader.tileData != null && monsterLoader.tileData.length >= 1) {
							frameData.drawFrame(g, animFrame, (x + stepCount),
									(y - bobOffset + dashCount - drawOffsetY + bounce), facing, monsterLoader.getImage());
						} else {
							frameData.drawFrame(g, frameData.getFrameIndex(animFrame, layer, dir), (x + stepCount),
									(y - bobOffset + dashCount - drawOffsetY + bounce), facing, monsterLoader.getImage());
						}
					}
				}
			}
			drawObjects(g, getSortKey());
			if (onHazard && !hasPenaltyEffect()) {
				// Non-idle monsters moving sideways use the lower 40 px of the backdrop strip; the
				// 20 px row alternates every two frames.
				int offsetY = (mapLayer == 0 || direction2 == 1 || direction2 == 0) ? 0 : 40;
				g.drawRegion(BattleScreen.backdrop, 0, offsetY + (MainCanvas.frameCounter / 2 % 2) * 20, 44,
						20, 0, x, y, 3);
			}
			super.render(g);
		} catch (Exception e) {
			new StringBuilder(" loi ne monster: ").append(objectId).append(" > ").append(monsterId).append(" >> ")
					.append(e.toString());
			GameUtils.reserve();
		}
	}

	/**
	 * The label is drawn twice, once shifted 1 px right in the primary font and then in the
	 * secondary font, above the sprite's height and lift.
	 */
	public final void renderLabel(Painter painter) {
		if (!label.equals("")) {
			Fonts.primary.drawString(painter, label, x + 1, y + 15 - (height + 15) - drawOffsetY + labelOffset, 2);
			Fonts.secondary.drawString(painter, label, x, y + 15 - (height + 15) - drawOffsetY + labelOffset, 2);
		}
		// The icon row is pkMode*3 plus a frame cycling every 3 ticks. Example: pkMode 2 at
		// frameCounter 7 gives row 8, so y=96.
		if (pkMode >= 0 && pkMode <= 6) {
			painter.drawRegion(BattleScreen.pkImage, 0, 12 * (pkMode * 3 + MainCanvas.frameCounter / 3 % 3), 12, 12, 0, x, y + 30 - (height + 15) - drawOffsetY + labelOffset, 3);
		}
	}

	/**
	 * Without a target this reports the spawn point, not the current position; getX does the same.
	 */
	public final int getY() {
		if (target2 != null) {
			return y;
		}
		return (spawnY);
	}

	public final int getX() {
		if (target2 != null) {
			return x;
		}
		return (spawnX);
	}

	public boolean needsRedraw;// check = true for render
	boolean inRange;
	/**
	 * Index into the tileData script that updateAttack steps through, reset to 0 by startAttack
	 * and at the end of the script.
	 */
	private byte pathStep = 0;

	/**
	 * With tileData, play the script for attackType and dir one step per tick, then go idle.
	 */
	public void updateAttack() {
		MonsterSpawner monsterLoader;
		if ((monsterLoader = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(monsterId + "")) != null
				&& monsterLoader.tileData != null && monsterLoader.tileData.length >= 1) {
			byte[] arr = monsterLoader.tileData[attackType][dir];
			animFrame = arr[pathStep];
			pathStep++;
			if (pathStep > arr.length - 1) {
				pathStep = 0;
				animFrame = 0;
				mapLayer = 0;
			}
			return;
		}
		// normal
		tick++;
		// A fight lasts at most three rounds, then the monster returns to idle.
		if (attackCount > 2) {
			mapLayer = 0;
			return;
		}
		// Negative fullHp other than -2 fires a single SkillEffect for all targets when tick
		// reaches 6 and returns to idle.
		if (fullHp < 0 && fullHp != -2) {
			if (tick >= 6) {
				game.net.handler.Effects.add(new SkillEffect(attackKind, this, targets, damages));
				mapLayer = 0;
			}
			if (tick > 6) {
				tick = 0;
				return;
			}
		} else {
			// Each seven ticks make a round. Types 2 and 3 fire only in round 0: one SkillEffect
			// per non-null target, with damage from damages[i] (200..250 in city mode), and the
			// first target becomes target2. With no targets a single effect goes to target2, and
			// attackKind 21 is put at the front of the effect list.
			if (tick > 6) {
				SkillEffect skillEffect = null;
				if (type == 2 || type == 3) {
					if (attackCount == 0) {
						if (targets.size() > 0) {
							for (int i = 0; i < targets.size(); i++) {
								Sprite target;
								if ((target = (Sprite) targets.get(i)) != null) {
									int damage = BattleScreen.cityMode ? ChunkManager.randomRange(200, 250) : damages[i];
									game.net.handler.Effects.add(skillEffect = new SkillEffect(type, attackKind, this, target, damage));
									if (i == 0) {
										target2 = target;
									}
								}
							}
						} else {
							int damage = BattleScreen.cityMode ? 200 : damages[0];
							skillEffect = new SkillEffect(type, attackKind, this, target2, damage);
							if (attackKind == 21) {
								game.net.handler.Effects.effects.items.insertElementAt(skillEffect, 0);
							} else {
								game.net.handler.Effects.add(skillEffect);
							}
						}
					}
				} else if (type == 1) {
					mapLayer = 0;
				}
				if (fullHp == -1) {
					mapLayer = 0;
				}
				tick = 0;
				attackCount++;
			}
			// Type 1 shows its damage once, at tick 6 of round 0; tick 7 ends the round and the
			// attack.
			if (type == 1 && tick > 5 && attackCount == 0) {
				int damage = BattleScreen.cityMode ? 200 : damages[0];
				MainCanvas.mainMenu.addMessage("-" + damage, 2, target2.x, target2.y - 35, -1, -2);
				if (target2 != null) {
					target2.setFlashed(true);
				}
				Effects.spawnEffect(target2.x, target2.y - 35, 30);
			}
			// Type 0 shows its damage in the first round only and restarts every six ticks.
			// Example: rounds at counts 0, 1 and 2 raise attackCount to 3, and the next tick's
			// check sends it to idle.
			if (type == 0 && tick > 5) {
				int damage = BattleScreen.cityMode ? 200 : damages[0];
				if (attackCount == 0) {
					MainCanvas.mainMenu.addMessage("-" + damage, 2, target2.x, target2.y - 15, -1, -2);
					target2.setFlashed(true);
					Effects.spawnEffect(target2.x, target2.y - 20, 30);
				}
				if (mapLayer != 0 && attackCount > 2) {
					mapLayer = 0;
				}
				tick = 0;
				attackCount++;
			}
		}
	}

	/**
	 * The first frame entry chooses the next animFrame from the current one, the state and dir;
	 * with no frames animFrame is left unchanged.
	 */
	public void advanceAnimation() {
		ObjectList frames = new ObjectList();
		MonsterSpawner monsterLoader;
		if ((monsterLoader = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(monsterId + "")) != null) {
			frames = monsterLoader.getMonsters();
		}
		MonsterFrame frameData;
		if (frames.size() > 0) {
			frameData = (MonsterFrame) frames.get(0);
			byte layer = mapLayer;
			boolean inRangeCopy = inRange;
			animFrame = (byte) frameData.nextFrame(animFrame, layer, dir);
		}
	}

	/**
	 * setFacing only treats the value 3 specially.
	 */
	byte moveMode = 2;

	public Monster() {
	}

	byte attackType = 0;
	String label = "";
	private int[] jitter = { 5, -5, 16, -16 };

	/**
	 * objectType 1 keeps monsters out of isPositionFree, so they never block each other. The
	 * spawner lookup must succeed because its label is read at once. Off the big map, type,
	 * attackKind and rank come from the spawner. On the big map they come from this table by
	 * fileIndex, and unlisted indexes become type 2 with attackKind 26.
	 */
	public Monster(int Player) {
		((Sprite) this).objectType = 1;
		monsterId = (short) Player;
		dead = false;
		direction2 = (short) rng.nextInt(4);
		moveDelay = ChunkManager.randomRange(10, 20);
		mapLayer = 0;
		moveTimer = 0;
		knockY2 = 0;
		knockX2 = 0;
		tick = 0;
		MonsterSpawner monsterLoader = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(Player + "");
		name2 = name = monsterLoader.label;
		hp2 = 100;
		flashed = true;
		needsRedraw = true;
		speed = (short) monsterLoader.variant;
		if (!MapManager.isBigMap()) {
			type = monsterLoader.tier;
			attackKind = monsterLoader.power;
			rank = monsterLoader.grade;
		} else {
			switch (monsterLoader.fileIndex) {
			case 1:
			case 11:
			case 15:
			case 16:
			case 33:
				type = 0;
				break;
			case 2:
			case 4:
			case 5:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 17:
			case 19:
			case 21:
			case 22:
			case 26:
			case 31:
			case 34:
			case 35:
			case 37:
			case 39:
			case 40:
			case 41:
			case 43:
			case 44:
				type = 1;
				break;
			case 45:
				type = 2;
				attackKind = 1;
				break;
			case 0:
				type = 2;
				attackKind = 26;
				break;
			case 27:
				type = 2;
				attackKind = 27;
				break;
			case 20:
				type = 2;
				attackKind = 4;
				break;
			case 24:
				type = 2;
				attackKind = 21;
				break;
			case 29:
				type = 2;
				attackKind = 17;
				break;
			case 32:
			case 3:
				type = 2;
				attackKind = 7;
				break;
			case 38:
				type = 2;
				attackKind = 20;
				break;
			case 30:
				type = 2;
				attackKind = 9;
				break;
			case 18:
				type = 2;
				attackKind = 2;
				break;
			case 25:
				type = 2;
				attackKind = 0;
				break;
			case 7:
			case 23:
				type = 2;
				attackKind = 25;
				break;
			case 36:
				type = 2;
				attackKind = 24;
				break;
			case 28:
				type = 2;
				attackKind = 5;
				break;
			case 42:
				type = 2;
				attackKind = 11;
				break;
			case 72:
				type = 2;
				attackKind = -1;
				break;
			case 77:
				type = 2;
				attackKind = 31;
				break;
			case 6:
				type = 2;
				attackKind = 27;
				break;
			default:
				type = 2;
				attackKind = 26;
			}
			rank = 0;
		}
		// Types 4 and 5 start asleep with speed 0, so the movement helpers never move them.
		if (type == 5 || type == 4) {
			flashed = false;
			speed = 0;
		}
	}
}

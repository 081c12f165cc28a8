/*
 * Runs a monster sprite that either follows a leader sprite or wanders on its own, and draws it
 * from frame data in a MonsterSpawner found in MonsterSpawner.monsterCache under its key. Each
 * update moves it by its velocity, advances the animation frame through advanceFrame, then runs a
 * state machine: 0 idles or wanders, 1 follows a queue of waypoints, 2 fights, 3 runs back to the
 * leader, 4 rests, and 6 steps toward the player. applyListTyped supplies the targets, damages,
 * action type and attack range and switches to state 2. updateCombat then chases the first target,
 * winds up for seven calls, plays the action's effect on every target and drops to state 4. drawAt
 * and render draw the same frame, at a given point or at the actor's own position.
 */
package game.net.handler;

import javax.microedition.lcdui.Image;
import app.map.ObjectList;
import app.map.ObjectMap;
import app.map.Painter;
import app.map.GameUtils;
import app.game.BattleScreen;
import app.chat.ChunkManager;
import app.chat.Geometry;
import app.scene.OrbitEffect;
import app.unit.Spark;
import app.unit.SlashEffect;
import game.effects.Explosion;
import com.code.main.MainCanvas;

public final class MonsterActor extends Player2 {
    /**
     * Values of direction2 read by updateFacing and moveTowardDest; wandering picks direction2
     * with randomBelow(4), which lands on one of these four.
     */
    private static final byte DIR_DOWN = 0;
    private static final byte DIR_LEFT = 2;
    private static final byte DIR_RIGHT = 3;
    private static final byte DIR_UP = 1;
    /**
     * Values of facing, which getFrameIndex receives together with frameIndex and frameSet.
     */
    private static final int FACE_DOWN = 0;
    private static final int FACE_UP = 1;
    private byte colHeight = 80;
    private byte colWidth = 40;
    /**
     * State-machine value switched on in update: 0, 1, 2, 3, 4 and 6 have cases; any other value
     * does nothing there.
     */
    private byte state;
    /**
     * Sub-state of state 0: 0 stands with zero velocity, 1 walks with the velocity picked when
     * phase 0 ended.
     */
    private byte phase;
    private byte lastState;
    /**
     * Leader position at which the last waypoint was queued; state 1 queues a new one once the
     * leader is more than 40 away from it.
     */
    private int lastX;
    private int lastY;
    /**
     * Copy of the leader's position, refreshed on each update that has a leader.
     */
    private int aimX;
    /**
     * Counts combat wind-up calls; the hit lands on the call that takes it past 6, and it is then
     * reset to 0.
     */
    private int idleTicks;
    private int aimY;
    /**
     * stateTicks counts updates since the last state-0 phase change; stateDuration, drawn from
     * ChunkManager.randomRange(200, 250), caps walking, and half of it caps standing.
     */
    private int stateTicks;
    private int stateDuration;
    /**
     * Per-update displacement added in update and tick whenever state is not 2.
     */
    private int velX;
    private int velY;
    /**
     * Home point, moved to the leader on each update; wandering stops before it leaves homeRange
     * of here, and twice homeRange brings on state 3.
     */
    private int homeX;
    private int homeY;
    private int homeRange;
    /**
     * Sideways sway offset that moveTowardDest drives by bobSpeed, reversing near plus or minus
     * 48.
     */
    private int bobOffset2;
    private int bobSpeed = 6;
    /**
     * Step size used when state 0 picks a wandering velocity; states 1 and 3 copy the leader's
     * speed into it.
     */
    private int moveSpeed;
    /**
     * Cache key; each lookup in MonsterSpawner.monsterCache uses its decimal string form.
     */
    private int key;
    /**
     * Distance at which the chase in updateCombat stops and the wind-up starts; 30 until
     * applyListTyped replaces it.
     */
    private short attackRange2;
    /**
     * Added to the y of parts drawn higher than -40 in render. It grows by 1 per chase step up to
     * 40 and by 10 per wind-up call while below 50, so it tops out at 59. update takes 3 off per
     * call outside the wind-up and never goes below 0.
     */
    private short aggro;
    /**
     * Cycles 0, 1, 2, stepping on even values of MainCanvas.frameCounter.
     */
    private byte animPhase;
    /**
     * Animation sequence passed to getFrameIndex: 0 while standing and 2 while moving. Drawing and
     * advanceFrame use 3 instead while state is 2 and retreating is set.
     */
    private byte frameSet;
    /**
     * Selects the branch of the hit switch in updateCombat; values 0 to 6 have effects and others
     * do nothing.
     */
    private byte actionType;
    /**
     * Waypoints (Battler) recorded from the leader's path in state 1; its head is the next
     * destination.
     */
    private ObjectList pathQueue = new ObjectList((byte) 0);
    /**
     * Set by applyListTyped; damages[n] is the number shown for targets.get(n), so damages needs
     * an entry for every target index.
     */
    private ObjectList targets = new ObjectList();
    private int[] damages;
    /**
     * Sprite being followed; null for actors built with only a key, which then wander near where
     * they stand.
     */
    private BaseSprite leader;
    /**
     * True from the moment the chase ends until the hit lands, that is, during the wind-up; it
     * also picks frameSet 3 for drawing.
     */
    private boolean retreating;
    /**
     * facing is the row for getFrameIndex; flip is 0 or 2 and is passed as drawRegion's transform,
     * and 2 also mirrors each part's x offset.
     */
    private byte facing = 0;
    private byte flip = 0;
    private byte frameIndex;
    /**
     * Point moveTowardDest steps toward; update pops the head waypoint once the actor is within 10
     * of it.
     */
    private int destX;
    private int destY;
    /**
     * Counts state-1 updates that find the waypoint queue empty; once it passes 20, state falls
     * back to 0.
     */
    private int waitCount;

    // Initialisation whose results are not kept
    static {
        new ObjectMap();
        byte[] ranges = { 2, 1, 0, 2, 0, 1 };
    }

    /**
     * Places the actor on the leader and makes the leader's position its home and last waypoint.
     * Its speed is one below the leader's, so a leader speed of 1 gives 0 and moveTowardDest
     * cannot step. It shares the leader's objectId, which matchesPlayer compares.
     */
    public MonsterActor(final BaseSprite leader, final int key) {
        this.key = key;
        this.leader = leader;
        this.homeX = leader.x;
        this.homeY = leader.y;
        super.x = leader.x;
        super.y = leader.y;
        this.lastX = leader.x;
        this.lastY = leader.y;
        this.homeRange = 48;
        this.direction2 = 0;
        this.moveSpeed = 4;
        this.speed = (short)(leader.speed - 1);
        this.state = 0;
        this.phase = 0;
        this.frameSet = 0;
        this.attackRange2 = 30;
        this.stateDuration = ChunkManager.randomRange(200, 250);
        super.objectType = 12;
        super.objectId = leader.objectId;
    }

    /**
     * Builds a leaderless actor. Home, position and homeRange keep Java's default of 0, so in
     * state 0 any walking phase ends on the next update, because every distance is at least 0.
     */
    public MonsterActor(final int key) {
        this.key = key;
        this.direction2 = 0;
        this.state = 0;
        this.phase = 0;
        this.frameSet = 0;
        this.attackRange2 = 30;
        this.stateDuration = ChunkManager.randomRange(200, 250);
        super.objectType = 12;
    }

    /**
     * Draws the current frame anchored at the given point instead of at the actor's own position.
     * A missing spawner, or one with no monster data, draws nothing. The base image from
     * BattleScreen.frames goes first, then drawObjectsAt, then each part of the frame cut from the
     * spawner's image, and finally drawObjects. Unlike render, parts are pushed 35 down in y for
     * ground monsters and aggro is ignored.
     */
    public final void drawAt(final Painter painter, final int x, final int y) {
        ObjectList monsters = new ObjectList();
        final MonsterSpawner monsterSpawner;
        if ((monsterSpawner = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(this.key + "")) != null) {
            monsters = monsterSpawner.getMonsters();
        }

        // Covers both a missing spawner, which leaves the empty list made above, and a spawner
        // with no monster data.
        if (monsters.size() == 0) {
            return;
        }
        try {
            final MonsterFrame monsterFrame;
            if ((monsterFrame = (MonsterFrame) monsters.get(0)) != null) {
                byte frameSet = this.frameSet;
                // The wind-up pose uses sequence 3 here, in render and in advanceFrame alike, so
                // the frame index stays in step with what is drawn.
                if (this.state == 2 && this.retreating) {
                    frameSet = 3;
                }
                final byte imageIndex = monsterFrame.imageIndex;
                final byte[] offsets = monsterFrame.getOffsets(monsterFrame.getFrameIndex(this.frameIndex, frameSet, this.facing));
                // Ground monsters draw only the anchor offsets. Others add stepCount and
                // dashCount, subtract bobOffset, and skip the base image while onHazard is set.
                // Both skip it until allEffectsDone.
                if (this.isOnGround()) {
                    if (this.allEffectsDone()) {
                        painter.drawImage(BattleScreen.frames[imageIndex], x + offsets[0], y + offsets[1], 0);
                    }
                }
                else if (!this.onHazard && this.allEffectsDone()) {
                    painter.drawImage(BattleScreen.frames[imageIndex], x + this.stepCount + offsets[0], y - super.bobOffset + this.dashCount + offsets[1], 0);
                }
                this.drawObjectsAt(painter, this.getSortKey());
                final MonsterSpawner monsterSpawner2;
                if ((monsterSpawner2 = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(this.key + "")) != null) {
                    // Width and height are taken from the frame data only while one of them is
                    // still 0, so values set elsewhere are kept.
                    if (this.width == 0 || this.height == 0) {
                        this.width = monsterFrame.width;
                        this.height = monsterFrame.height;
                    }
                    final int frameIndex = monsterFrame.getFrameIndex(this.frameIndex, frameSet, this.facing);
                    final byte flip = this.flip;
                    final Image image = monsterSpawner2.getImage();
                    final boolean onGround = this.isOnGround();
                    if (image != null) {
                        final EffectFrame frameData;
                        // A frame index with no frame, or a frame with no parts, draws no parts;
                        // drawObjects still runs below.
                        if ((frameData = (EffectFrame) monsterFrame.frameList.get(frameIndex)) == null) {
                            new StringBuilder().append(monsterFrame.frameList.size()).append("...NULLL frame ").append(frameIndex);
                        }
                        else if (frameData.parts == null) {
                            GameUtils.reserve();
                        }
                        if (frameData != null && frameData.parts != null) {
                            try {
                                for (int i = 0; i < frameData.parts.size(); ++i) {
                                    final Vector3 vector3 = (Vector3) frameData.parts.get(i);
                                    // Each part names a clip rectangle by z, is placed at (x, y)
                                    // from the anchor, and with type 1 is drawn with the actor's
                                    // flip reversed.
                                    final ClipRect clipRect = monsterFrame.clipRects[vector3.z];
                                    int n = vector3.x;
                                    int y2 = vector3.y;
                                    if (onGround) {
                                        y2 += 35;
                                    }
                                    int n2 = clipRect.width;
                                    final short n3 = clipRect.height;
                                    short x3 = clipRect.x;
                                    short y3 = clipRect.y;
                                    // Source rectangles are kept inside the sheet: a start past
                                    // the edge resets to 0, and a width past the right edge is
                                    // trimmed. For example, a sheet 100 wide with x 90 and width
                                    // 20 draws 10 columns. Height is not trimmed here.
                                    if (x3 > image.getWidth()) {
                                        x3 = 0;
                                    }
                                    if (y3 > image.getHeight()) {
                                        y3 = 0;
                                    }
                                    if (x3 + n2 > image.getWidth()) {
                                        n2 = image.getWidth() - x3;
                                    }
                                    // Mirrors the part about the anchor: offset 5 with width 10
                                    // becomes -15, so it spans -15 to -5 instead of 5 to 15.
                                    if (flip == 2) {
                                        n = -n - n2;
                                    }
                                    if (vector3.type != 1) {
                                        painter.drawRegion(image, x3, y3, n2, n3, flip, x + n, y + y2, 0);
                                    }
                                    else {
                                        painter.drawRegion(image, x3, y3, n2, n3, (flip == 2) ? (byte) 0 : (byte) 2, x + n, y + y2, 0);
                                    }
                                }
                            }
                            catch (Exception ex) {
                                new StringBuilder("loi dataeff: ").append(monsterFrame.title);
                            }
                        }
                    }
                }
            }
            this.drawObjects(painter, this.getSortKey());
        }
        catch (Exception e) {}
    }

    /**
     * Same drawing as drawAt but anchored at the actor's own x and y. Parts above -40 are shifted
     * by aggro, and source heights are trimmed as well as widths. All exceptions are swallowed, so
     * a bad frame just draws partly or not at all.
     */
    public final void render(final Painter painter) {
        ObjectList monsters = new ObjectList();
        final MonsterSpawner monsterSpawner;
        if ((monsterSpawner = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(this.key + "")) != null) {
            monsters = monsterSpawner.getMonsters();
        }

        if (monsters.size() == 0) {
            return;
        }
        try {
            final MonsterFrame monsterFrame;
            if ((monsterFrame = (MonsterFrame) monsters.get(0)) != null) {
                byte frameSet = this.frameSet;
                if (this.state == 2 && this.retreating) {
                    frameSet = 3;
                }
                final byte imageIndex = monsterFrame.imageIndex;
                final byte[] offsets = monsterFrame.getOffsets(monsterFrame.getFrameIndex(this.frameIndex, frameSet, this.facing));
                if (this.isOnGround()) {
                    if (this.allEffectsDone()) {
                        painter.drawImage(BattleScreen.frames[imageIndex], super.x + offsets[0], super.y + offsets[1], 0);
                    }
                }
                else if (!this.onHazard && this.allEffectsDone()) {
                    painter.drawImage(BattleScreen.frames[imageIndex], super.x + this.stepCount + offsets[0], super.y - super.bobOffset + this.dashCount + offsets[1], 0);
                }
                this.drawObjectsAt(painter, this.getSortKey());
                final MonsterSpawner monsterSpawner2;
                if ((monsterSpawner2 = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(this.key + "")) != null) {
                    if (this.width == 0 || this.height == 0) {
                        this.width = monsterFrame.width;
                        this.height = monsterFrame.height;
                    }
                    final int frameIndex = monsterFrame.getFrameIndex(this.frameIndex, frameSet, this.facing);
                    final short x = super.x;
                    final short y = super.y;
                    final byte flip = this.flip;
                    final Image image = monsterSpawner2.getImage();
                    final short n = this.aggro;
                    if (image != null) {
                        final EffectFrame frameData;
                        if ((frameData = (EffectFrame) monsterFrame.frameList.get(frameIndex)) == null) {
                            new StringBuilder().append(monsterFrame.frameList.size()).append("...NULLL frame ").append(frameIndex);
                        }
                        else if (frameData.parts == null) {
                            GameUtils.reserve();
                        }
                        if (frameData != null && frameData.parts != null) {
                            try {
                                for (int i = 0; i < frameData.parts.size(); ++i) {
                                    final Vector3 vector3 = (Vector3) frameData.parts.get(i);
                                    final ClipRect clipRect = monsterFrame.clipRects[vector3.z];
                                    int n2 = vector3.x;
                                    int y2;
                                    // Parts high above the body are shifted by the current aggro
                                    if ((y2 = vector3.y) < -40) {
                                        y2 += n;
                                    }
                                    int n3 = clipRect.width;
                                    int n4 = clipRect.height;
                                    short x2 = clipRect.x;
                                    short y3 = clipRect.y;
                                    if (x2 > image.getWidth()) {
                                        x2 = 0;
                                    }
                                    if (y3 > image.getHeight()) {
                                        y3 = 0;
                                    }
                                    if (x2 + n3 > image.getWidth()) {
                                        n3 = image.getWidth() - x2;
                                    }
                                    // Height trim: a sheet 64 high with y 60 and height 10 draws 4
                                    // rows.
                                    if (y3 + n4 > image.getHeight()) {
                                        n4 = image.getHeight() - y3;
                                    }
                                    if (flip == 2) {
                                        n2 = -n2 - n3;
                                    }
                                    if (vector3.type != 1) {
                                        painter.drawRegion(image, x2, y3, n3, n4, flip, x + n2, y + y2, 0);
                                    }
                                    else {
                                        painter.drawRegion(image, x2, y3, n3, n4, (flip == 2) ? (byte) 0 : (byte) 2, x + n2, y + y2, 0);
                                    }
                                }
                            }
                            catch (Exception ex) {
                                new StringBuilder("loi dataeff: ").append(monsterFrame.title);
                            }
                        }
                    }
                }
            }
            this.drawObjects(painter, this.getSortKey());
        }
        catch (Exception e) {}
    }

    /**
     * True only when the first monster frame exists and its verticalOffset is -5 or less; this
     * decides the drawing mode, the 35-pixel part shift in drawAt and whether combat raises aggro.
     */
    private boolean isOnGround() {
        ObjectList monsters = new ObjectList();
        final MonsterSpawner monsterSpawner;
        if ((monsterSpawner = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(this.key + "")) != null) {
            monsters = monsterSpawner.getMonsters();
        }

        final MonsterFrame monsterFrame;
        if ((monsterFrame = (MonsterFrame) monsters.get(0)) == null || monsterFrame.verticalOffset > -5) {
            return false;
        }
        return true;
    }

    /**
     * Sets facing from the target's y and then lets direction2 decide. RIGHT gives flip 2; LEFT
     * gives flip 0 and keeps the y-based facing; DOWN and UP force facing 0 and 1 with flip 0.
     */
    private void updateFacing(final int n, final int n2) {
        this.facing = (byte)((super.y > n2) ? 1 : 0);
        this.flip = (byte)((super.x - n > 0) ? 0 : 2);
        this.flip = 0;
        if (this.direction2 == DIR_RIGHT) {
            this.flip = (byte) 2;
            return;
        }
        if (this.direction2 != DIR_LEFT) {
            if (this.direction2 == DIR_DOWN) {
                this.facing = (byte) FACE_DOWN;
                return;
            }
            if (this.direction2 == DIR_UP) {
                this.facing = (byte) FACE_UP;
            }
        }
    }

    /**
     * Steps speed pixels along one axis per call, x before y, so paths are L-shaped. An axis
     * within speed of the target snaps onto it, using <= for x and < for y. Example at speed 4
     * from (0,0) to (10,7): x goes 4, 8, then snaps to 10 and y steps to 4 on the same call; the
     * next call snaps y to 7.
     */
    private void moveTowardDest() {
        final int abs = Math.abs(super.x - this.destX);
        final int abs2 = Math.abs(super.y - this.destY);
        if (abs <= this.speed) {
            super.x = (short) this.destX;
        }
        if (abs2 < this.speed) {
            super.y = (short) this.destY;
        }
        if (super.x < this.destX) {
            super.x += this.speed;
            this.direction2 = (short) DIR_RIGHT;
        }
        else if (super.x > this.destX) {
            super.x -= this.speed;
            this.direction2 = (short) DIR_LEFT;
        }
        else if (super.y > this.destY) {
            super.y -= this.speed;
            this.direction2 = (short) DIR_UP;
        }
        else if (super.y < this.destY) {
            this.direction2 = (short) DIR_DOWN;
            super.y += this.speed;
        }
        // Facing and flip are refreshed after the step; the velocity-based values are replaced by
        // the direction2 rules, as in updateFacing.
        this.facing = (byte)((this.velY > 0) ? 1 : 0);
        this.flip = (byte)((this.velX > 0) ? 0 : 2);
        this.flip = 0;
        if (this.direction2 == DIR_RIGHT) {
            this.flip = (byte) 2;
        }
        else if (this.direction2 != DIR_LEFT) {
            if (this.direction2 == DIR_DOWN) {
                this.facing = (byte) FACE_DOWN;
            }
            else if (this.direction2 == DIR_UP) {
                this.facing = (byte) FACE_UP;
            }
        }
        // Sway sideways while the leader is idle or walking
        if (this.state != 3 && this.leader != null && (this.leader.actionState == 1 || this.leader.actionState == 0)) {
            this.bobOffset2 += this.bobSpeed;
            if (this.bobSpeed > 0) {
                this.direction2 = (short) DIR_RIGHT;
            }
            if (this.bobSpeed < 0) {
                this.direction2 = (short) DIR_LEFT;
            }
            if ((this.bobOffset2 + this.bobSpeed >= 48 && this.bobSpeed > 0) || (this.bobOffset2 + this.bobSpeed < -48 && this.bobSpeed < 0)) {
                this.bobSpeed = -this.bobSpeed;
            }
        }
    }

    /**
     * Runs one combat step. With targets, it chases the first one until within attackRange2 and
     * then winds up; on the seventh wind-up call it plays the hit on every target and moves to
     * state 4. With no target list it winds up the same way and ends in state 4 without hitting
     * anything.
     */
    private void updateCombat() {
        if (this.targets != null && this.targets.size() > 0) {
            final Sprite gameObject;
            if ((gameObject = (Sprite) this.targets.get(0)) == null) {
                this.state = 1;
                return;
            }
            // Distance is measured from the position offset by speed on both axes. A target at 0
            // hp or below, or an actor already winding up, skips the chase and goes straight to
            // the wind-up.
            if (Geometry.distance(super.x + this.speed, super.y + this.speed, gameObject.x, gameObject.y) > this.attackRange2 && !this.retreating && gameObject.getHp() > 0) {
                this.destX = gameObject.x;
                this.destY = gameObject.y;
                this.updateFacing(this.destX, this.destY);
                this.moveTowardDest();
                this.frameSet = (byte) 2;
                if (this.aggro < 40 && this.isOnGround()) {
                    ++this.aggro;
                }
            }
            else {
                this.retreating = true;
            }
            // The wind-up runs in the same call that ended the chase, so the count starts at once.
            if (this.retreating) {
                if (this.aggro < 50 && this.isOnGround()) {
                    this.aggro += 10;
                }
                if (++this.idleTicks > 6) {
                    this.idleTicks = 0;
                    this.retreating = false;
                    this.state = 4;
                    // Apply the hit to every target according to the action type
                    for (int n = 0; n < this.targets.size(); ++n) {
                        final Sprite gameObject2;
                        if ((gameObject2 = (Sprite) this.targets.get(n)) != null) {
                            switch (this.actionType) {
                                case 0: {
                                    // The text floats toward the side away from the actor: the
                                    // last argument is 1 when the actor stands at or left of the
                                    // target's x, else -1.
                                    MainCanvas.mainMenu.addMessageWithVelocity("- " + this.damages[n], 2, gameObject2.x, gameObject2.y, 1, -2, (super.x <= gameObject2.x) ? 1 : -1);
                                    Effects.play(135, gameObject2.x, gameObject2.y);
                                    break;
                                }
                                case 1: {
                                    MainCanvas.mainMenu.addMessageWithVelocity("- " + this.damages[n], 2, gameObject2.x, gameObject2.y, 1, -2, (super.x <= gameObject2.x) ? 1 : -1);
                                    Effects.play(135, gameObject2.x, gameObject2.y);
                                    BattleScreen.addActorEventWithType(this, gameObject2, 0);
                                    break;
                                }
                                case 2: {
                                    // No floating number here; the damage value is handed to the
                                    // linked effect instead.
                                    BattleScreen.addLinkedEffect(20, this, gameObject2, super.x, super.y, this.damages[n], -1);
                                    break;
                                }
                                case 3: {
                                    // The orbit effect and its sound are made once per hit, on the
                                    // first target only.
                                    if (n == 0) {
                                        Effects.add(new OrbitEffect(super.x, super.y));
                                        Effects.play(120, super.x, super.y);
                                    }
                                    MainCanvas.mainMenu.addMessageWithVelocity("- " + this.damages[n], 2, gameObject2.x, gameObject2.y, 1, -2, (super.x <= gameObject2.x) ? 1 : -1);
                                    Effects.play(135, gameObject2.x, gameObject2.y);
                                    break;
                                }
                                case 4: {
                                    // The explosion is given the damage value and added directly
                                    // to the Effects list, with no floating number.
                                    final Explosion element = new Explosion(gameObject2, this.damages[n]);
                                    Effects.effects.add((Object) element);
                                    break;
                                }
                                case 5: {
                                    final SlashEffect slashEffect = new SlashEffect(gameObject2, 3);
                                    Effects.effects.add((Object) slashEffect);
                                    MainCanvas.mainMenu.addMessageWithVelocity("- " + this.damages[n], 2, gameObject2.x, gameObject2.y, 1, -2, (super.x <= gameObject2.x) ? 1 : -1);
                                    break;
                                }
                                case 6: {
                                    // The spark ring and the screen quake are made once per hit;
                                    // every target still gets its number.
                                    if (n == 0) {
                                        // Ring of 12 sparks, 30 degrees apart
                                        for (int i = 0; i < 12; ++i) {
                                            final Spark spark = new Spark(i * 30, 10, this, 0, 4, 52, 0, 0);
                                            BattleScreen.effects.add(spark);
                                        }
                                        MainCanvas.mainMenu.quakeTimer = 20;
                                        Effects.play(135, gameObject2.x, gameObject2.y);
                                    }
                                    MainCanvas.mainMenu.addMessageWithVelocity("- " + this.damages[n], 2, gameObject2.x, gameObject2.y, 1, -2, (super.x <= gameObject2.x) ? 1 : -1);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            return;
        }
        // Empty or null targets: the seven-call wind-up still runs and then rests in state 4.
        ++this.idleTicks;
        this.retreating = true;
        if (this.idleTicks > 6) {
            this.idleTicks = 0;
            this.retreating = false;
            this.state = 4;
        }
    }

    /**
     * Missing or empty spawner data leaves frameIndex unchanged.
     */
    private void advanceFrame() {
        ObjectList monsters = new ObjectList();
        final MonsterSpawner monsterSpawner;
        if ((monsterSpawner = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(this.key + "")) != null) {
            monsters = monsterSpawner.getMonsters();
        }

        if (monsters.size() > 0) {
            final MonsterFrame monsterFrame = (MonsterFrame) monsters.get(0);
            byte frameSet = this.frameSet;
            if (this.state == 2 && this.retreating) {
                frameSet = 3;
            }
            // Wraps the frame index to the length of the current sequence; a state the data
            // lacks, or an empty sequence, keeps the frame. Changing frameSet or facing without
            // this wrap can leave the index past the end of the new sequence until the next call.
            this.frameIndex = (byte) monsterFrame.nextFrame(this.frameIndex, frameSet, this.facing);
        }
    }

    /**
     * Lighter per-frame step: no aggro decay and no state machine besides combat. Every 200th
     * frame forces state 2, which then keeps calling updateCombat until it sets state 4, and
     * nothing here leaves 4.
     */
    public final void tick() {
        if (MainCanvas.frameCounter % 2 == 0) {
            this.animPhase = (byte)((this.animPhase + 1) % 3);
        }
        // In combat the position changes only through moveTowardDest, so leftover wander velocity
        // does not slide the actor.
        if (this.state != 2) {
            super.x += this.velX;
            super.y += this.velY;
        }
        this.advanceFrame();
        if (MainCanvas.frameCounter % 200 == 0) {
            this.state = 2;
        }
        if (this.state == 2) {
            this.updateCombat();
        }
    }

    /**
     * Main per-frame step: decays aggro, moves by velocity, advances the animation, follows the
     * leader's position, and runs one state of the machine. Any exception ends the step silently,
     * leaving fields as they were at that point.
     */
    public final void update() {
        try {
            if (!this.retreating && this.aggro > 0) {
                this.aggro -= 3;
                if (this.aggro < 0) {
                    this.aggro = 0;
                }
            }
            if (MainCanvas.frameCounter % 2 == 0) {
                this.animPhase = (byte)((this.animPhase + 1) % 3);
            }
            if (this.state != 2) {
                super.x += this.velX;
                super.y += this.velY;
            }
            this.advanceFrame();
            if (this.leader != null) {
                // destX and destY still hold the previous step's destination, so reaching it pops
                // the waypoint that was being followed.
                if (Geometry.distance(super.x, super.y, this.destX, this.destY) <= 10) {
                    this.pathQueue.removeAt(0);
                }
                this.homeX = this.leader.x;
                this.homeY = this.leader.y;
                this.aimX = this.leader.x;
                this.aimY = this.leader.y;
            }
            ++this.stateTicks;
            switch (this.state) {
                case 0: {
                    this.moveSpeed = 1;
                    if (this.phase == 1) {
                        // A walk ends after stateDuration updates, on a one-in-sixteen chance each
                        // update, or when the next step would reach homeRange of home.
                        if (this.stateTicks > this.stateDuration || ChunkManager.randomBelow(16) == 0 || Geometry.distance(super.x + this.velX, super.y + this.velY, this.homeX, this.homeY) >= this.homeRange) {
                            this.stateTicks = 0;
                            this.phase = 0;
                            this.frameSet = 0;
                            this.velX = 0;
                            this.velY = 0;
                        }
                    }
                    else if (this.phase == 0) {
                        this.velX = 0;
                        this.velY = 0;
                        // Standing ends after half of stateDuration, on a one-in-twelve chance
                        // each update.
                        if (this.stateTicks > this.stateDuration / 2 || ChunkManager.randomBelow(12) == 0) {
                            // Start wandering in a random direction
                            this.stateTicks = 0;
                            this.phase = 1;
                            this.frameSet = 2;
                            this.direction2 = (short) ChunkManager.randomBelow(4);
                            // The step is moveSpeed, which is 1 in this state, or 0 when the
                            // drift's size exceeds 1. For example, direction 0 with drift 2 gives
                            // velY 0 and velX 2, a pure sideways slide.
                            int step = this.moveSpeed;
                            int drift;
                            if (Math.abs(drift = ChunkManager.randomNonZero(3)) > 1) {
                                --step;
                            }
                            switch (this.direction2) {
                                case 0: {
                                    this.velY = step;
                                    this.velX = drift;
                                    break;
                                }
                                case 1: {
                                    this.velY = -step;
                                    this.velX = drift;
                                    break;
                                }
                                case 2: {
                                    this.velY = drift;
                                    this.velX = -step;
                                    break;
                                }
                                case 3: {
                                    this.velY = drift;
                                    this.velX = step;
                                    break;
                                }
                                default:
                                    break;
                            }
                            // A walk with no horizontal component is dropped one time in three,
                            // leaving the actor standing.
                            if (this.velX == 0 && ChunkManager.randomBelow(3) == 0) {
                                this.stateTicks = 0;
                                this.state = 0;
                                this.velX = 0;
                                this.velY = 0;
                                this.frameSet = 0;
                            }
                            // direction2 ends up only LEFT or RIGHT here, so flip is 2 exactly
                            // when velX > 0 and facing is 1 exactly when velY > 0.
                            this.direction2 = (short)((this.velX > 0) ? 3 : 2);
                            this.facing = (byte)((this.velY > 0) ? 1 : 0);
                            this.flip = (byte)((this.velX > 0) ? 0 : 2);
                            this.flip = 0;
                            if (this.direction2 == DIR_RIGHT) {
                                this.flip = (byte) 2;
                            }
                            else if (this.direction2 != DIR_LEFT) {
                                if (this.direction2 == DIR_DOWN) {
                                    this.facing = (byte) FACE_DOWN;
                                }
                                else if (this.direction2 == DIR_UP) {
                                    this.facing = (byte) FACE_UP;
                                }
                            }
                            this.frameSet = 2;
                        }
                    }
                    if (this.leader != null) {
                        // A walking leader more than 40 away starts waypoint following. An idle
                        // leader more than twice homeRange away starts the direct run of state 3,
                        // which is 96 with the default range of 48. The later check wins if both
                        // hold.
                        if (this.leader.actionState == 1 && Geometry.distance(super.x, super.y, this.aimX, this.aimY) > 40) {
                            this.state = 1;
                        }
                        if (this.leader.actionState == 0 && Geometry.distance(super.x, super.y, this.aimX, this.aimY) > this.homeRange << 1) {
                            this.state = 3;
                        }
                        break;
                    }
                    int dist;
                    // Leaderless actors start toward the player with a one-in-six chance per
                    // update while the player is between 40 and 80 away.
                    if ((dist = Geometry.distance(super.x, super.y, BattleScreen.player.x, BattleScreen.player.y)) < 80 && dist > 40 && ChunkManager.randomBelow(6) == 0) {
                        this.state = 6;
                    }
                    break;
                }
                case 1: {
                    this.frameSet = 2;
                    if (this.leader != null) {
                        this.moveSpeed = this.leader.speed;
                    }
                    this.phase = 1;
                    if (this.pathQueue.size() <= 0 && ++this.waitCount > 20) {
                        this.state = 0;
                    }
                    // A waypoint is queued each time the leader has moved more than 40 from the
                    // last one queued. Otherwise, being within 40 of home clears the queue and
                    // rests in state 4.
                    if (Geometry.distance(this.lastX, this.lastY, this.aimX, this.aimY) > 40) {
                        final Battler waypoint = new Battler(this.aimX, this.aimY);
                        this.lastX = this.aimX;
                        this.lastY = this.aimY;
                        this.pathQueue.add(waypoint);
                    }
                    else if (Geometry.distance(super.x, super.y, this.homeX, this.homeY) < 40) {
                        this.pathQueue.items.removeAllElements();
                        this.state = 4;
                    }
                    // The actor always heads for the oldest queued waypoint, retracing the
                    // leader's path instead of cutting straight across.
                    if (this.pathQueue.get(0) != null) {
                        this.destX = ((Battler) this.pathQueue.get(0)).posX;
                        this.destY = ((Battler) this.pathQueue.get(0)).posY;
                        this.updateFacing(this.destX, this.destY);
                        this.moveTowardDest();
                    }
                    break;
                }
                case 2: {
                    this.updateCombat();
                    break;
                }
                case 3: {
                    // Reads the leader without a null check; in this code state 3 is only set in
                    // state 0's branch that has a leader.
                    this.moveSpeed = this.leader.speed;
                    this.destX = this.leader.x;
                    this.destY = this.leader.y;
                    this.updateFacing(this.destX, this.destY);
                    this.moveTowardDest();
                    // Home equals the leader's position on each update with a leader, so this ends
                    // the run within 40 of the leader, unless the leader's actionState is 2.
                    if (Geometry.distance(super.x, super.y, this.homeX, this.homeY) < 40 && this.leader.actionState != 2) {
                        this.state = 0;
                    }
                    this.frameSet = 2;
                    break;
                }
                case 4: {
                    this.frameSet = 0;
                    this.velX = 0;
                    this.velY = 0;
                    this.phase = 1;
                    // Without a leader nothing in this case leaves state 4.
                    if (this.leader != null) {
                        if (this.leader.actionState == 0) {
                            this.pathQueue.items.removeAllElements();
                            this.state = 0;
                            break;
                        }
                        if (this.leader.actionState == 1 && Geometry.distance(super.x, super.y, this.homeX, this.homeY) > 40) {
                            this.pathQueue.items.removeAllElements();
                            this.state = 1;
                        }
                    }
                    break;
                }
                case 6: {
                    this.moveSpeed = 3;
                    // Lasts one update: it takes one step toward the player and hands over to
                    // waypoint following, or to state 0 if already within 40.
                    this.state = 1;
                    this.destX = BattleScreen.player.x;
                    this.destY = BattleScreen.player.y;
                    this.moveTowardDest();
                    if (Geometry.distance(super.x, super.y, this.destX, this.destY) < 40) {
                        this.state = 0;
                    }
                    break;
                }
                default:
                    break;
            }
            if (this.state != this.lastState) {
                this.lastState = this.state;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Always refuses; no actor of this type can be attacked.
     */
    public final boolean canBeAttacked() {
        return false;
    }

    /**
     * Both arguments are ignored, so combat runs on the targets and damages from the last
     * applyListTyped.
     */
    public final void enterChase(final ObjectList list, final int n) {
        this.state = 2;
    }

    /**
     * Changes which spawner's frame data is drawn and animated, since every cache lookup uses this
     * key.
     */
    public final void setCode(final short key) {
        this.key = key;
    }

    /**
     * Stores the list and the array by reference, so later changes to them reach the next combat
     * steps. It resets aggro and enters combat at once.
     */
    public final void applyListTyped(final byte b, final ObjectList list, final int[] array, final short attackRange) {
        this.attackRange2 = attackRange;
        this.actionType = b;
        this.targets = list;
        this.damages = array;
        this.state = 2;
        this.aggro = 0;
    }

    /**
     * Compares only the ids of the leader and the player, and needs a leader.
     */
    public final boolean matchesPlayer() {
        if (this.leader.objectId == BattleScreen.player.objectId) {
            return true;
        }
        return false;
    }

    public final int getKey() {
        return this.key;
    }
}

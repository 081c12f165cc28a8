/*
 * Turns a skill hit into on-screen effects and damage numbers, with behaviour chosen by one of two
 * constructors. The list constructor switches on a mode. Most modes either hand each target to
 * another effect class or spawn impact effects and "-damage" messages at once, then mark the
 * effect finished. Mode 14 instead stays alive, dropping waves of particles onto every target and
 * showing damage only after the last one lands. The single-target constructor picks a state: state
 * 2 walks a precomputed straight path, and state 0 or 1 homes on the moving target by about 12
 * pixels per tick. render and update each switch first on mode and then on state, and update sets
 * finished when the effect is done.
 */
package app.scene;

import app.chat.ChunkManager;
import app.chat.Geometry;
import app.chat.MathUtil;
import app.game.BattleScreen;
import app.map.ObjectList;
import app.map.Painter;
import app.unit.Missile;
import com.code.main.MainCanvas;
import game.effects.AnimatedShot;
import game.effects.BlastEffect;
import game.effects.Effects;
import game.effects.Firework;
import game.effects.Homing;
import game.effects.Launcher;
import game.effects.TargetedProjectile;
import game.net.handler.Actor;
import game.net.handler.Battler;
import game.net.handler.DelaySkill;
import game.net.handler.Monster;
import game.net.handler.Sprite;

import javax.microedition.lcdui.Image;

public final class SkillEffect extends Actor {
    /** Ticks the animated modes have run, and how many they last. */
    private int tick, duration;
    /** Current animation frame. */
    private byte frameIndex;
    private short deltaX;
    private short deltaY;
    private short heading;
    private short targetX;
    private short targetY;
    /**
     * Index of the path point drawn in state 2.
     */
    private short pathIndex;
    private byte frameRow;
    private int imageId;
    /**
     * Pixel spacing of the path points in state 2.
     */
    private byte timer;
    /**
     * Straight-line points from the launch position toward the target for state 2; update pins the
     * last one onto the target.
     */
    private int[] pathX;
    private int[] pathY;
    /** Per-target damage values for the current wave. */
    private int[] damages;
    /** Current phase inside the state machine. */
    private byte state;
    /**
     * Selector from the list constructor; it stays 0 after the single-target constructor, so only
     * case 14 in render and update reacts to it.
     */
    private byte mode;
    private int transform;
    /**
     * First hit target in mode 14; fillPoint re-reads its position into startX and startY on each
     * call.
     */
    private Sprite anchor;
    private int startX;
    private int startY;
    /**
     * Rough pixel length of one particle step in mode 14, picked again for every particle by
     * spawnParticles.
     */
    private int scale;
    private int spawnY;
    private int spawnCount;
    private int pendingCount;
    /**
     * Battler records for mode 14's falling particles, also walked by state 3.
     */
    private ObjectList particles = new ObjectList();
    /**
     * Hit list from the list constructor; damages[z] pairs with targets.get(z) by index.
     */
    private ObjectList targets = new ObjectList();

    public SkillEffect(int a, Monster owner, ObjectList hitList, int[] dmgs) {
        this.mode = (byte) a;
        this.owner = (Sprite) owner;
        this.targets = hitList;
        // Each case except 14, 15 and the default does all its work here and marks the effect
        // finished before returning.
        switch (a) {
            case 0:
                for (int i = 0; i < hitList.size(); i++) {
                    Sprite t;
                    if ((t = (Sprite) hitList.get(i)) != null) {
                        Effects.spawnEffect(t.x, t.y - t.getHeight() / 2, 30);
                        // A damage number is shown as "-" plus the value, 35 pixels above the
                        // target's y; dmgs is indexed in step with hitList.
                        MainCanvas.mainMenu.addMessage(new StringBuilder("-").append(dmgs[i]).toString(), 2, t.x, t.y - 35, -1, -2);
                    }
                }
                this.finished = true;
                return;
            case 5:
                for (int i = 0; i < hitList.size(); i++) {
                    Sprite t;
                    if ((t = (Sprite) hitList.get(i)) != null) {
                        BattleScreen.addActorEventSimple(t, 1);
                        MainCanvas.mainMenu.addMessage(new StringBuilder("-").append(dmgs[i]).toString(), 2, t.x, t.y - 35, -1, -2);
                        Effects.spawnEffect(t.x, t.y - t.getHeight() / 2, 30);
                        Effects.spawnEffect(t.x, t.y, 55);
                    }
                }
                this.finished = true;
                return;
            case 6:
                for (int i = 0; i < hitList.size(); i++) {
                    Sprite t;
                    if ((t = (Sprite) hitList.get(i)) != null) {
                        // Each target gets three linked effects, one from the owner and two from
                        // points offset by ChunkManager.randomRange(32, 60) on both axes. Each
                        // carries a third of the damage, and integer division drops the remainder,
                        // so 100 becomes 33 each.
                        BattleScreen.addLinkedEffect(17, owner, t, ((Sprite) owner).x, ((Sprite) owner).y, dmgs[i] / 3, 157);
                        for (int j = 0; j < 2; j++) {
                            BattleScreen.addLinkedEffect(17, owner, t, ((Sprite) owner).x + ChunkManager.randomRange(32, 60), ((Sprite) owner).y + ChunkManager.randomRange(32, 60), dmgs[i] / 3, 157);
                        }
                    }
                }
                this.finished = true;
                return;
            case 7:
                for (int i = 0; i < hitList.size(); i++) {
                    Sprite t = (Sprite) hitList.get(i);
                    // The i * 5 argument grows by 5 with each target's position in the list.
                    game.net.handler.Effects.add(new BlastEffect(((Sprite) owner).x, ((Sprite) owner).y, t.x, t.y, i * 5, dmgs[i]));
                }
                this.finished = true;
                return;
            case 8:
                // One projectile takes the whole hit list and damage array; owner must be a
                // DelaySkill for the cast to succeed.
                TargetedProjectile e8 = new TargetedProjectile();
                e8.kind = 119;
                ((Actor) e8).values = dmgs;
                e8.targets = hitList;
                e8.holder = (DelaySkill) owner;
                game.net.handler.Effects.add(e8);
                this.finished = true;
                return;
            case 9:
                game.net.handler.Effects.add(new Homing(hitList, (DelaySkill) owner, dmgs));
                this.finished = true;
                return;
            case 10:
                for (int i = 0; i < hitList.size(); i++) {
                    Sprite t = (Sprite) hitList.get(i);
                    // Each shot starts at the owner's x and its y minus its height, and gets
                    // two-thirds of the target's height as its last argument.
                    AnimatedShot s = new AnimatedShot(((Sprite) owner).x, (short) (((Sprite) owner).y - ((Sprite) owner).getHeight()), t, (byte) 96, (byte) 45, (byte) -2, (byte) 30, (t.getHeight() << 1) / 3);
                    s.damage = dmgs[i];
                    s.shotIndex = 221;
                    ((Actor) s).owner = owner;
                    game.net.handler.Effects.add(s);
                }
                this.finished = true;
                return;
            case 11:
                for (int i = 0; i < hitList.size(); i++) {
                    Sprite t = (Sprite) hitList.get(i);
                    Actor de = new Launcher(t, 235);
                    de.damage = dmgs[i];
                    de.owner = owner;
                    game.net.handler.Effects.add(de);
                }
                this.finished = true;
                return;
            case 12:
                this.finished = true;
                return;
            case 13:
                for (int i = 0; i < hitList.size(); i++) {
                    Sprite t = (Sprite) hitList.get(i);
                    Actor d = new Launcher(t, 4);
                    d.damage = dmgs[i];
                    d.owner = owner;
                    game.net.handler.Effects.add(d);
                }
                this.finished = true;
                return;
            case 14:
                // A state of -1 matches no case in render's or update's state switch; a byte field
                // would otherwise start at 0 and select the homing branch.
                this.state = -1;
                this.damages = dmgs;
                // hitList must have at least one element; get(0) becomes the anchor whose position
                // feeds fillPoint.
                this.anchor = (Sprite) hitList.get(0);
                if (this.anchor != null) {
                    this.startX = this.anchor.x;
                    this.startY = this.anchor.y;
                }
                // spawnY is the starting Y of each particle wave, placed 10 to 20 below
                // cameraY.
                this.spawnY = BattleScreen.cameraY - Geometry.randomRange(10, 20);
                this.scale = 18;
                this.duration = 20;
                this.spawnCount = 11;
                // The first wave is spawned while tick is still 0, so spawnParticles does not
                // clear the list.
                spawnParticles();
                this.tick = 0;
                // update spawns another wave on each tick while tick is below duration, so a
                // duration of 10 gives ten waves counting this one.
                this.duration = 10;
                return;
            case 15:
                this.state = -1;
                return;
            default:
                return;
        }
    }

    /**
     * Adds a random 1 to 4 falling particles per non-null target. Each starts about 70 left of the
     * target and at height spawnY, and aims at a jittered point near the target.
     */
    private void spawnParticles() {
        // A tick of -1 clears the previous particles first; mode 14 counts tick up from 0, so its
        // waves pile up in the list.
        if (this.tick == -1) {
            ObjectList list;
            (list = this.particles).items.removeAllElements();
        }
        for (int z = 0; z < this.targets.size(); z++) {
            Sprite u;
            if ((u = (Sprite) this.targets.get(z)) != null && u != null) {
                int count = Geometry.randomRange(1, 4);
                boolean bln = MainCanvas.running2;
                for (int z2 = 0; z2 < count; z2++) {
                    this.scale = Geometry.randomRange(14, 18);
                    // posX is 70 pixels left of the target plus a jitter from
                    // Geometry.randomBelow(15), and posY is the shared wave height spawnY.
                    Battler b;
                    (b = new Battler()).posX = u.x - 70 + Geometry.randomBelow(15);
                    b.posY = this.spawnY;
                    // x and y are the offset from the spawn point to the aim point, jittered
                    // across by randomBelow(30) and pushed 8 plus randomBelow(10) past the
                    // target's y.
                    int x = u.x - b.posX + Geometry.randomBelow(30);
                    int y = u.y - b.posY + 8 + Geometry.randomBelow(10);
                    // Long falls get a longer step so the fall takes about 8 steps: y = 200 with
                    // scale 16 gives 12, which is over 8, so scale becomes 25.
                    if (y / this.scale > 8) {
                        this.scale = y / 8;
                    }
                    // Only the per-step velocity and the step count are taken from the helper; the
                    // particle keeps its own spawn position.
                    Battler b1 = fillPoint(x, y, new Battler());
                    b.velocityX = b1.velocityX;
                    b.velocityY = b1.velocityY;
                    b.cooldown = b1.cooldown;
                    // pivotX counts steps taken; update treats the particle as landed once it
                    // reaches cooldown.
                    b.pivotX = 0;
                    this.particles.add(b);
                }
            }
        }
    }

    /**
     * Splits the offset (x, y) into whole-pixel steps of roughly scale length. For example, x =
     * 30, y = 120 with scale 15 gives a distance of about 123, so 8 steps of (3, 15), and cooldown holds
     * the 8.
     */
    private Battler fillPoint(int x, int y, Battler b) {
        // A zero offset on either axis is raised to 1 before the division.
        if (y == 0) {
            y = 1;
        }
        if (x == 0) {
            x = 1;
        }
        int steps;
        // At least one step, so the divisions below have a nonzero divisor.
        if ((steps = Geometry.distance(0, 0, x, y) / this.scale) == 0) {
            steps = 1;
        }
        int kx = x / steps;
        int ky = y / steps;
        if (Math.abs(kx) > Math.abs(x)) {
            kx = x;
        }
        if (Math.abs(ky) > Math.abs(y)) {
            ky = y;
        }
        // startX and startY track the anchor's middle, so later waves follow an anchor that moves.
        if (this.anchor != null) {
            this.startX = this.anchor.x;
            this.startY = this.anchor.y - this.anchor.getHeight() / 2;
        }
        b.velocityX = kx;
        b.velocityY = ky;
        // tick and delay carry that start point on the returned Battler.
        b.tick = this.startX;
        b.delay = this.startY;
        b.cooldown = steps;
        return b;
    }

    public SkillEffect(int a, int imageId, Monster owner, Sprite target, int damage) {
        this.owner = (Sprite) owner;
        this.target = target;
        this.damage = damage;
        this.x = ((Sprite) owner).x;
        this.y = ((Sprite) owner).y;
        this.targetX = target.x;
        // An a of 2 selects the straight path (state 2) and 3 selects homing (state 0); any other
        // a leaves the default 0, and an imageId of -1 forces state 0.
        if (a == 2) {
            this.state = 2;
        }
        if (a == 3) {
            this.state = 0;
        }
        // The aim point is 40 pixels above the target's y, while homing ticks re-aim at 20 above
        // it.
        this.targetY = (short) (target.y - 40);
        this.imageId = imageId;
        int j = this.imageId;
        int i = this.imageId;
        if (this.imageId == -1) {
            this.state = 0;
        }
        if (this.state == 2) {
            this.timer = 20;
            byte offset = this.timer;
            SkillEffect oa = this;
            oa.deltaX = (short) (oa.targetX - oa.x);
            oa.deltaY = (short) (oa.targetY - oa.y);
            oa.heading = (short) MathUtil.angleOf(oa.deltaX, oa.deltaY);
            int steps;
            // Points sit about timer pixels apart by summed axis distance, with at least 2. An
            // offset of (100, -60) gives 160 / 20 = 8 points at x offsets 0, 12, 25, 37, 50, 62,
            // 75, 87, so the target is not reached until update sets the last point.
            if ((steps = (Math.abs(oa.deltaX) + Math.abs(oa.deltaY)) / offset) < 2) {
                steps = 2;
            }
            oa.pathX = new int[steps];
            oa.pathY = new int[steps];
            for (int z = 0; z < steps; z++) {
                oa.pathX[z] = oa.x + z * oa.deltaX / steps;
                oa.pathY[z] = oa.y + z * oa.deltaY / steps;
            }
            // deltaY is negated for the angle lookup, and the resulting index picks both the frame
            // row and the transform drawn in state 2.
            int angle = Missile.findAngleIndex(MathUtil.angleOf(oa.deltaX, -oa.deltaY));
            oa.frameRow = Missile.directionIndexTable[angle];
            oa.transform = Missile.transformTable[angle];
        }
    }

    @Override
    public final void render(Painter g) {
        if (this.mode != -1) {
            switch (this.mode) {
                // Only falling particles (kind 0) are drawn, as two lines from one start point
                // spanning 6 and 5 pixels across over 8 down; landed ones (kind 1) draw nothing.
                case 14:
                    for (int z = 0; z < this.particles.size(); z++) {
                        Battler o;
                        if ((o = (Battler) this.particles.get(z)) != null) {
                            boolean bln = o.alive;
                            if (o.kind == 0) {
                                g.setColor(10549488);
                                g.drawLine(o.posX, o.posY, o.posX + 6, o.posY + 8);
                                g.drawLine(o.posX, o.posY, o.posX + 5, o.posY + 8);
                            } else if (o.kind == 1) {
                                int z2 = o.pivotX;
                            }
                        }
                    }
                    break;
            }
            switch (this.state) {
                case 3:
                    for (int z = 0; z < this.particles.size(); z++) {
                        Battler o = (Battler) this.particles.get(z);
                        // The drawn span is the frame width / f * (e + 1): the full width until
                        // the last five ticks, then shrinking. With width 60 and duration 10, tick
                        // 6 draws 60, tick 8 draws 36 and tick 10 draws 12.
                        if (this.tick <= this.duration) {
                            int f = 3;
                            if (this.tick < 2) {
                                int e = this.tick;
                            }
                            int e;
                            if (this.tick > this.duration - 5) {
                                e = this.duration - this.tick;
                                f = 5;
                            } else {
                                e = 2;
                            }
                            Image img;
                            if ((img = Effects.getImage(this.imageId)) != null) {
                                g.drawRegion(img, 0, this.frameIndex * Effects.getFrameWidth(this.imageId), Effects.getFrameHeight(this.imageId), Effects.getFrameWidth(this.imageId) / f * (e + 1), 0, o.posX, o.posY, Painter.FLAG_32 | Painter.FLAG_1);
                            }
                        }
                    }
                    return;
                case 2:
                    Image rd;
                    if ((rd = Effects.getImage(this.imageId)) != null) {
                        // Drawn at the current path point, using the frame row and transform fixed
                        // at construction.
                        g.drawRegion(rd, 0, this.frameRow * Effects.getFrameWidth(this.imageId), Effects.getFrameHeight(this.imageId), Effects.getFrameWidth(this.imageId), this.transform, this.pathX[this.pathIndex], this.pathY[this.pathIndex], Painter.FLAG_2 | Painter.FLAG_1);
                        return;
                    }
                    break;
                case 0:
                case 1:
                    Image img;
                    if ((img = Effects.getImage(this.imageId)) != null) {
                        // Homing draws animation frame frameIndex at the moving position.
                        g.drawRegion(img, 0, this.frameIndex * Effects.getFrameWidth(this.imageId), Effects.getFrameHeight(this.imageId), Effects.getFrameWidth(this.imageId), this.transform, this.x, this.y, Painter.FLAG_2 | Painter.FLAG_1);
                        return;
                    }
                    break;
            }
        }
    }

    private void playImpact() {
        Effects.spawnEffect(this.targetX, this.targetY + 10, 30);
    }

    @Override
    public final void update() {
        switch (this.mode) {
            case 14:
                this.tick++;
                for (int z = 0; z < this.particles.size(); z++) {
                    Battler o;
                    if ((o = (Battler) this.particles.get(z)).kind == 0) {
                        // Once pivotX reaches the cooldown count set by fillPoint, the falling
                        // particle has landed and becomes kind 1.
                        o.advance();
                        if (o.pivotX >= o.cooldown) {
                            o.kind = 1;
                            o.pivotX = 0;
                            // A landing spawns a Firework only when Geometry.randomBelow(4)
                            // returns 0.
                            if (Geometry.randomBelow(4) == 0) {
                                game.net.handler.Effects.add(new Firework(o.posX, o.posY, 24));
                            }
                        }
                    } else if (o.kind == 1) {
                        o.pivotX++;
                        // Landed particles stay for 2 ticks and are then removed; z-- keeps the
                        // loop on the element shifted into slot z.
                        if (o.pivotX >= 2) {
                            int pending = this.pendingCount;
                            this.particles.remove(o);
                            z--;
                        }
                    }
                }
                if (this.tick < this.duration) {
                    boolean bln = MainCanvas.running2;
                    this.spawnY = BattleScreen.cameraY - Geometry.randomRange(10, 20);
                    spawnParticles();
                } else if (this.particles.size() == 0) {
                    for (int z = 0; z < this.targets.size(); z++) {
                        Sprite t;
                        if ((t = (Sprite) this.targets.get(z)) != null) {
                            Effects.spawnEffect(t.x, t.y - t.getHeight() / 2, 30);
                            // damages is read with the same index as targets, so it needs at least
                            // as many entries.
                            MainCanvas.mainMenu.addMessage(new StringBuilder("-").append(this.damages[z]).toString(), 2, t.x, t.y - 35, -1, -2);
                        }
                    }
                    this.finished = true;
                }
                break;
        }
        switch (this.state) {
            case 3:
                this.tick++;
                for (int z = 0; z < this.particles.size(); z++) {
                    Battler o = (Battler) this.particles.get(z);
                    // The shake starts on the first tick only, and only if there is a particle,
                    // because it is set inside the particle loop.
                    if (this.tick == 1) {
                        BattleScreen.shakeTimer = 103;
                    }
                    o.pivotX++;
                }
                if (this.tick >= this.duration) {
                    this.finished = true;
                }
                return;
            case 2:
                // The effect advances one path point per tick, and stepping past the end counts as
                // arrival.
                if (this.pathIndex < this.pathX.length) {
                    this.pathIndex++;
                }
                if (this.pathIndex >= this.pathX.length) {
                    this.pathIndex = (short) (this.pathX.length - 1);
                    // The last point is overwritten with the exact target, so the final draw lands
                    // on it rather than one step short.
                    this.pathX[this.pathIndex] = this.targetX;
                    this.pathY[this.pathIndex] = this.targetY;
                    this.finished = true;
                    playImpact();
                    if (this.target != null) {
                        this.target.setFlashed(true);
                    }
                    MainCanvas.mainMenu.addMessage(new StringBuilder("-").append(this.damage).toString(), 2, this.targetX, this.targetY - 15, -1, -2);
                    return;
                }
                return;
            case 0:
            case 1:
                this.frameIndex++;
                if (this.frameIndex > Effects.getFrameCount(this.imageId) - 1) {
                    this.frameIndex = 0;
                }
                // The effect re-aims at the target's current spot every tick; with no target it is
                // marked finished but still moves toward its last aim point this tick.
                if (this.target != null) {
                    this.targetX = this.target.x;
                    this.targetY = (short) (this.target.y - 20);
                } else {
                    this.finished = true;
                }
                this.deltaX = (short) (this.targetX - this.x);
                this.deltaY = (short) (this.targetY - this.y);
                this.heading = (short) MathUtil.angleOf(this.deltaX, this.deltaY);
                // cos and sin are used as fixed point with 10 fraction bits, so >> 10 turns 12
                // times their value into a move of about 12 pixels at most.
                short dx = (short) (12 * MathUtil.cos(this.heading) >> 10);
                short dy = (short) (12 * MathUtil.sin(this.heading) >> 10);
                this.x += dx;
                this.y += dy;
                short tx = (short) Math.abs(this.x - this.targetX);
                short ty = (short) Math.abs(this.y - this.targetY);
                boolean nx = false;
                boolean ny = false;
                int distance = Geometry.distance(this.x, this.y, this.targetX, this.targetY);
                // An axis snaps to the target when the gap left is no larger than this tick's step
                // on it; the hit counts when both axes snapped or the straight distance is under
                // 20.
                if (tx <= dx) {
                    this.x = this.targetX;
                    nx = true;
                }
                if (ty <= dy) {
                    this.y = this.targetY;
                    ny = true;
                }
                if (nx && ny || distance < 20) {
                    this.finished = true;
                    MainCanvas.mainMenu.addMessage(new StringBuilder("-").append(this.damage).toString(), 2, this.targetX, this.targetY - 15, -1, -2);
                    if (this.target != null) {
                        playImpact();
                        if (BattleScreen.random.nextInt(11) < 12) {
                            this.target.setFlashed(true);
                        }
                    }
                }
                // A homing effect with imageId -1 leaves effect 4 three pixels below it on every
                // third frame.
                if (this.imageId == -1 && MainCanvas.frameCounter % 3 == 0) {
                    game.net.handler.Effects.play(4, this.x, this.y + 3);
                }
                // State 1 also spawns its image as a separate effect 20 pixels above its position
                // on each tick.
                if (this.state == 1) {
                    Effects.spawnEffect(this.x, this.y - 20, this.imageId);
                    return;
                }
                return;
        }
    }
}

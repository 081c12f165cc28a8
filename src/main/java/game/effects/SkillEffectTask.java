/*
 * Plays one skill effect from a caster toward a list of target sprites, with the kind of effect
 * picked by a stage number fixed at construction. Each constructor copies the targets into a list
 * of its own and calls enterStage. For most stages enterStage fires its effects on every target
 * and marks the task finished at once; for stages 0, 2, 3, 4, 5 and 10 it sets up fields for an
 * animation. For those stages, update advances one tick through updateStage and render draws the
 * current frame, and both switch on the same stage. The animated stages move an effect position, a
 * lift or the caster itself over several ticks, and set finished when their motion ends.
 */
package game.effects;

import app.chat.ChunkManager;
import app.chat.MathUtil;
import app.chat.Geometry;
import app.game.BattleScreen;
import app.map.ObjectList;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.Battler;
import game.net.handler.Player2;
import game.net.handler.SkillEffect;
import game.net.handler.Sprite;

/**
 * Uses posX, posY, finished, target, values, damage, noDamage and showDamage from Actor; posX and
 * posY are the effect's own position, kept apart from the caster's x and y even when both move
 * together.
 */
public final class SkillEffectTask extends Actor {
    /**
     * Offset from the effect position to the current destination, recomputed each tick in stages
     * 0, 2 and 3. deltaY aims 5 pixels above the destination's y, while arrival is still judged
     * against y itself.
     */
    private int deltaX;
    private int deltaY;
    /**
     * The caster. Stages 0, 2, 4, 5 and 9 move it, lift it through drawOffsetY, turn it or switch
     * its active flag, casting it to Sprite or Player2 for position and facing.
     */
    private BaseSprite owner;
    private int angle;
    /**
     * Pixels per tick for the homing stages 0, 2 and 3. In stage 4 it is the rate the lift rises
     * or falls, and in stage 5 the shrinking increment of the rise.
     */
    private int speed;
    /**
     * Stage 10 vertical velocity added to posY each tick; stage 5 reuses it as the lift given to
     * targets while they drop.
     */
    private int step;
    /**
     * Amount added to step each tick, and itself grown each tick, so the stage 5 drop and the
     * stage 10 fall speed up.
     */
    private int stepBoost;
    /**
     * Stage 5 lift that targets are raised to; it grows by the current speed while it is below 80.
     */
    private int accumulated;
    /**
     * Image row drawn by render. Stage 3 cycles it 0 to 3 and stage 4 cycles it 0 to 1; stage 10
     * never changes it, so it draws row 0.
     */
    private int frameCounter;
    /**
     * Stage 4: ticks spent on the ground after landing before the task ends. Stage 5: ticks to
     * wait after the slashes before the targets start to drop.
     */
    private int countdown;
    /**
     * Working list built by the constructors; stages remove entries as they handle them, and since
     * it is a separate ObjectList the caller's list keeps its entries.
     */
    private ObjectList targets;
    /**
     * Image id that render uses in stages 3, 4 and 10 to look up the effect image and its frame
     * size.
     */
    private short effectId;
    /**
     * Picks the behaviour; enterStage, updateStage and render all switch on it, and it is only
     * assigned in the constructors.
     */
    private byte stage;
    /**
     * Stage 0: how many arrivals still show a damage number, set from the target count before the
     * list is padded.
     */
    private byte remainingHits;
    /**
     * Stage 10 transform passed to drawRegion; it cycles through frameTable while the effect rises
     * and is 0 while it falls.
     */
    private int transform;
    private int transformIndex;
    /**
     * Stage 0 destinations, recorded from each remaining target's position when the stage starts,
     * so the dash goes to these fixed points even if the sprites move later.
     */
    private ObjectList targetPoints = new ObjectList();
    /**
     * Stage 0 current destination; when it is null the next update puts the caster back and ends
     * the stage.
     */
    private Battler targetPoint;
    /**
     * Offsets from the effect position indexed by the caster's direction2, so stage 1 needs
     * direction2 in 0 to 3.
     */
    private static byte[] offsetX = new byte[]{-2, 2, -8, 8};
    private static byte[] offsetY = new byte[]{-10, -30, -10, -10};
    /**
     * Per-part offsets added to the stage 1 positions, indexed by the part number.
     */
    private static byte[] stepX = new byte[]{0, 20, 20, 0, 0, 20, 20, 20, 20};
    private static byte[] stepY = new byte[]{0, 0, 0, 20, 20, 20, 20, 20, 20};
    /**
     * Stage 1 value passed last to addSpriteEffect, with the row picked by direction2 and the
     * column by part; for direction2 1 and part 1 it is 135.
     */
    private static short[][] spriteFrames = new short[][] {
        {90, 315, 225, 270, 315, 225, 90, 315, 225, 315, 225, 225},
        {270, 135, 45, 90, 135, 45, 270, 135, 45, 135, 45, 45},
        {180, 45, 315, 180, 45, 315, 180, 45, 315, 45, 315, 315},
        {0, 135, 225, 0, 135, 225, 0, 135, 225, 135, 225, 225}
    };
    /**
     * Stage 0 animation, advanced once per update and drawn at the effect position.
     */
    private SkillEffect effectPlayer;
    // transforms cycled while the stage 10 effect spins
    private int[] frameTable = new int[]{0, 5, 3, 6};
    /**
     * Stage 0 index into values for the next arrival's damage.
     */
    private int frameIndex;
    /**
     * Shifts applied in turn to a lone target's x while the list is padded; they sum to 0, so the
     * sprite's x ends where it started.
     */
    private int[] retargetOffsets = new int[]{-10, 0, 10, 0};
    /**
     * Destination used by the arrival test. Stage 0 refreshes it from the fixed point each tick;
     * stages 2 and 3 refresh it from the live sprite.
     */
    private int targetX;
    private int targetY;
    /**
     * Stage 2 ticks to wait before the next strike; set to 5 when a new target is taken.
     */
    private int delay;
    /**
     * Stage 0 position the caster is put back to when the dash ends.
     */
    private int originX;
    private int originY;
    /**
     * Stage 0 arrivals so far; the stage also ends once this exceeds maxHits, the number of
     * recorded destination points.
     */
    private int hitCount;
    private int maxHits;
    /**
     * Stage 2 flag: the strikes are done and the caster now dashes to the last target.
     */
    private boolean retargeting;
    /**
     * Stage 4: the caster has passed the top of its rise and is falling. Stage 5: the slashes have
     * been fired and the drop can start.
     */
    private boolean released;
    private int effectValue;
    /**
     * Stage 4 guard so the landing sound plays once, although the caster stays on the ground for
     * several ticks.
     */
    private boolean soundPlayed;

    /**
     * Starts the effect at the caster's position with the given stage, casting each target to
     * Sprite as it is copied. enterStage runs at once, so one-shot stages are already finished
     * when this returns.
     */
    public SkillEffectTask(BaseSprite source, ObjectList targetList, byte type) {
        this.posX = ((Sprite) source).x;
        this.posY = ((Sprite) source).y;
        this.owner = source;
        this.targets = new ObjectList();

        for (int index = 0; index < targetList.size(); ++index) {
            this.targets.add((Sprite) targetList.get(index));
        }

        this.stage = type;
        this.enterStage();
    }

    /**
     * Same set-up for stage 0, with frames kept in values as the damage shown at each arrival,
     * taken in order and wrapping around.
     */
    public SkillEffectTask(BaseSprite source, ObjectList targetList, byte type, int[] frames) {
        this.posX = ((Sprite) source).x;
        this.posY = ((Sprite) source).y;
        this.owner = source;
        this.targets = new ObjectList();

        for (int index = 0; index < targetList.size(); ++index) {
            this.targets.add((Sprite) targetList.get(index));
        }

        this.stage = 0;
        this.values = frames;
        this.enterStage();
    }

    /**
     * Sets up the chosen stage. Stages that act at once end with finished set; 8, 9 and 18 break out
     * to the finished line at the end. Stage 6 and unlisted values leave finished false, and updateStage
     * does nothing for them.
     */
    private void enterStage() {
        int index;
        Sprite sprite;
        switch (this.stage) {
            case 0:
                // With an inactive caster the stage ends before any set-up or movement.
                if (!this.owner.active) {
                    this.finished = true;
                    return;
                }

                this.remainingHits = (byte) this.targets.size();
                this.originX = ((Sprite) this.owner).x;
                this.originY = ((Sprite) this.owner).y;
                this.effectPlayer = new SkillEffect(127);
                this.effectId = 25;
                this.speed = 25;
                // The caster is made inactive for the dash; each ending path of stage 0 in
                // updateStage calls setActive(true) again.
                this.owner.active = false;
                // A lone target is added four more times, giving five entries for the same sprite,
                // so the dash visits it repeatedly; remainingHits is already 1, so only the first
                // arrival shows a number.
                if (this.targets.size() == 1 && (sprite = (Sprite) this.targets.get(0)) != null) {
                    for (index = 0; index < 4; ++index) {
                        sprite.x += this.retargetOffsets[index];
                        this.targets.add(sprite);
                    }
                }

                // With two targets the second is added twice more, so entries a, b become a, b, b,
                // b.
                if (this.targets.size() == 2) {
                    sprite = (Sprite) this.targets.get(0);
                    Sprite second = (Sprite) this.targets.get(1);
                    if (second != null && second != null) {
                        this.targets.add(second);
                        this.targets.add(second);
                    }
                }

                // The first entry becomes the first destination and leaves the list, so targets
                // and targetPoints then hold only the later stops, in matching order while no
                // entry is null.
                if ((sprite = (Sprite) this.targets.get(0)) != null) {
                    this.targetPoint = new Battler(sprite.x, sprite.y);
                    this.targetX = this.targetPoint.posX;
                    this.targetY = this.targetPoint.posY;
                    this.target = sprite;
                    this.targets.remove(sprite);
                }

                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        Battler point = new Battler(sprite.x, sprite.y);
                        this.targetPoints.add(point);
                    }
                }

                // maxHits counts only the later stops, so with the first stop a full run makes
                // maxHits + 1 arrivals.
                this.maxHits = this.targetPoints.size();
                return;
            case 1:
                for (index = 0; index < this.targets.size(); ++index) {
                    sprite = (Sprite) this.targets.get(index);

                    for (int part = 0; part < 4; ++part) {
                        // Each target gets four parts, each placed from the effect position by the
                        // direction offset plus the part's step; for direction2 0 and part 2 the
                        // offset is (-2 + 20, -10 + 0).
                        BattleScreen.addSpriteEffect(15, this.owner, sprite, this.posX + offsetX[((Player2) this.owner).direction2] + stepX[part], this.posY + offsetY[((Player2) this.owner).direction2] + stepY[part], 0, (byte) 0, spriteFrames[((Player2) this.owner).direction2][part]);
                    }
                }

                this.finished = true;
                return;
            case 2:
                // The menu's selected target is preferred when it is in the list; otherwise the
                // first entry is used.
                if (MainCanvas.mainMenu.target != null) {
                    for (index = 0; index < this.targets.size(); ++index) {
                        sprite = (Sprite) this.targets.get(index);
                        if (sprite != null && sprite.equals(MainCanvas.mainMenu.target)) {
                            this.target = sprite;
                            this.targetX = this.target.x;
                            this.targetY = this.target.y;
                            this.targets.remove(sprite);
                            break;
                        }
                    }
                } else if ((sprite = (Sprite) this.targets.get(0)) != null) {
                    this.target = sprite;
                    this.targetX = this.target.x;
                    this.targetY = this.target.y;
                    this.targets.remove(sprite);
                }

                // With a target, the caster moves to its row and 80 pixels to one side, then faces
                // it using the moved x: for caster x 100 and target x 150 it moves to 20 and gets
                // direction2 3. With no target, including a menu target missing from the list, the
                // stage ends.
                if (this.target != null) {
                    ((Sprite) this.owner).y = this.target.y;
                    ((Sprite) this.owner).x += this.target.x > ((Sprite) this.owner).x ? (short) -80 : (short) 80;
                    ((Player2) this.owner).direction2 = this.target.x > ((Sprite) this.owner).x ? (short) 3 : (short) 2;
                    ((Player2) this.owner).drawOffsetY = 60;
                    // The effect position follows the moved caster; speed 20 is used later for the
                    // final dash.
                    this.posX = ((Sprite) this.owner).x;
                    this.posY = ((Sprite) this.owner).y;
                    this.speed = 20;
                    return;
                }
                this.finished = true;
                return;
            case 3:
                // Stage 3 sends a projectile image from the caster to each target in turn.
                this.effectId = 18;
                this.speed = 20;
                // If a menu target is set but not in the list, no target is picked and the
                // effect ends.
                if (MainCanvas.mainMenu.target != null) {
                    for (index = 0; index < this.targets.size(); ++index) {
                        sprite = (Sprite) this.targets.get(index);
                        if (sprite != null && sprite.equals(MainCanvas.mainMenu.target)) {
                            this.target = sprite;
                            this.targetX = this.target.x;
                            this.targetY = this.target.y;
                            this.targets.remove(sprite);
                            return;
                        }
                    }
                    this.finished = true;
                    return;
                }
                if ((sprite = (Sprite) this.targets.get(0)) != null) {
                    this.target = sprite;
                    this.targetX = this.target.x;
                    this.targetY = this.target.y;
                    this.targets.remove(sprite);
                    return;
                }
                return;
            case 4:
                // The caster leaps: it is made inactive here, updateStage raises and drops its
                // lift, and setActive(true) comes after countdown ticks on the ground.
                this.owner.active = false;
                this.countdown = 10;
                this.effectId = 47;
                return;
            case 5:
                // Unlike stages 2 and 3, a menu target found here does not set targetX and
                // targetY; stage 5 never reads them.
                if (MainCanvas.mainMenu.target != null) {
                    for (index = 0; index < this.targets.size(); ++index) {
                        sprite = (Sprite) this.targets.get(index);
                        if (sprite != null && sprite.equals(MainCanvas.mainMenu.target)) {
                            this.target = sprite;
                            this.targets.remove(sprite);
                            break;
                        }
                    }
                } else if ((sprite = (Sprite) this.targets.get(0)) != null) {
                    this.target = sprite;
                    this.targetX = this.target.x;
                    this.targetY = this.target.y;
                    this.targets.remove(sprite);
                }
                // A menu target that is not among the targets leaves none: the effect ends.
                if (this.target == null) {
                    this.finished = true;
                    return;
                }

                ((Player2) this.owner).direction2 = MathUtil.directionTo(this.owner, this.target);
                // The chosen target only sets the caster's facing. It has been removed from the
                // list, so the lift and slashes in updateStage apply to the other entries.
                this.speed = 40;
                this.accumulated = 0;
                this.stepBoost = 10;
                // Counted down only after released is set, so the drop starts on the fourth
                // released tick (3, 2, 1, 0, -1).
                this.countdown = 3;
                return;
            // Stages 7, 8, 9 and 11 to 18 act only here: each non-null target gets its effect at
            // once, and updateStage returns without work for them.
            case 7:
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        BattleScreen.addSlashEffect(((Sprite) this.owner).x, ((Sprite) this.owner).y, sprite.x, sprite.y, this.owner, sprite);
                    }
                }

                this.finished = true;
                return;
            case 8:
                // Each target is registered as an actor event and set to target the caster, then
                // one effect plays at the caster.
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        BattleScreen.addActorEvent(sprite);
                        sprite.setTarget(this.owner);
                    }
                }

                game.net.handler.Effects.play(33, ((Sprite) this.owner).x, ((Sprite) this.owner).y);
                break;
            case 9:
                // Each target gets an effect and is set to target the caster. The caster moves to
                // the last entry's position, or stays put if that entry is null, and is then made
                // inactive.
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        game.net.handler.Effects.playAt(55, sprite.x, sprite.y, this.owner);
                        sprite.setTarget(this.owner);
                        if (index == this.targets.size() - 1) {
                            ((Sprite) this.owner).x = sprite.x;
                            ((Sprite) this.owner).y = sprite.y;
                        }
                    }
                }

                this.owner.setActive(false);
                break;
            case 10:
                // The stage 10 effect starts 38 pixels to one side of the caster: -38 when the
                // random value is even and +38 when it is odd. It then rises and falls in
                // updateStage.
                this.effectId = 34;
                index = 38;
                if (ChunkManager.randomRange(0, 10) % 2 == 0) {
                    index = -38;
                }

                this.posX = ((Sprite) this.owner).x + index;
                this.posY = ((Sprite) this.owner).y;
                // A starting velocity of -15 lifts the effect by 15 + 14 + ... + 1 = 120 pixels
                // before it turns to fall.
                this.step = -15;
                this.stepBoost = 0;
                return;
            case 11:
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        sprite.addSimpleEffect(9, 0, 0);
                    }
                }

                this.finished = true;
                return;
            case 12:
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        BattleScreen.addTimedEffect(((Sprite) this.owner).x, ((Sprite) this.owner).y, this.owner, sprite, 0, 80, 81, 82, 53, 0, 20);
                    }
                }

                this.finished = true;
                return;
            case 13:
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        sprite.addSimpleEffect(76, 0, 0);
                    }
                }

                this.finished = true;
                return;
            case 14:
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        sprite.addSimpleEffect(11, 0, 0);
                    }
                }

                this.finished = true;
                return;
            case 15:
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        sprite.addSimpleEffect(53, 0, 0);
                    }
                }

                this.finished = true;
                return;
            case 16:
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        sprite.addSimpleEffect(13, -96, 0);
                    }
                }

                this.finished = true;
                return;
            case 17:
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        sprite.addSimpleEffect(12, 0, 0);
                    }
                }

                this.finished = true;
                return;
            case 18:
                for (index = 0; index < this.targets.size(); ++index) {
                    if ((sprite = (Sprite) this.targets.get(index)) != null) {
                        // Each target gets an animation that starts 200 pixels to its left, at its
                        // height.
                        MainCanvas.mainMenu.addUnitAnimation(sprite.x - 200, sprite.y, sprite, 0, 20, 0, 73);
                    }
                }
                break;
            default:
                return;
        }

        this.finished = true;
    }

    /**
     * Draws the current frame for stages 0, 3, 4 and 10; other stages draw nothing. Effect images
     * are read as vertical strips: row frameCounter starts at frameCounter times the frame height.
     */
    public final void render(Painter painter) {
        try {
            switch (this.stage) {
                case 0:
                    if (this.effectPlayer != null) {
                        this.effectPlayer.drawNoFlip(painter, this.posX, this.posY);
                    }
                    break;
                case 3:
                    if (Effects.getImage(this.effectId) != null) {
                        painter.drawRegion(Effects.getImage(this.effectId), 0, this.frameCounter * Effects.getFrameHeight(this.effectId), Effects.getFrameWidth(this.effectId), Effects.getFrameHeight(this.effectId), 0, this.posX, this.posY, 3);
                    }
                    break;
                case 4:
                    // Stage 4 draws only while the caster is lifted, raised by the same
                    // drawOffsetY so the image moves with it; control then falls into the shared
                    // break.
                    if (((Player2) this.owner).drawOffsetY > 0 && Effects.getImage(this.effectId) != null) {
                        painter.drawRegion(Effects.getImage(this.effectId), 0, this.frameCounter * Effects.getFrameHeight(this.effectId), Effects.getFrameWidth(this.effectId), Effects.getFrameHeight(this.effectId), 0, this.posX, this.posY - ((Player2) this.owner).drawOffsetY, 3);
                    }
                case 1:
                case 2:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                default:
                    break;
                case 10:
                    // Stage 10 draws row 0 with the current transform, which is how the rising
                    // image turns.
                    if (Effects.getImage(this.effectId) != null) {
                        painter.drawRegion(Effects.getImage(this.effectId), 0, this.frameCounter * Effects.getFrameHeight(this.effectId), Effects.getFrameWidth(this.effectId), Effects.getFrameHeight(this.effectId), this.transform, this.posX, this.posY, 3);
                    }
            }
        } catch (Exception e) {
            // Exceptions from drawing are caught here, so a failing image lookup does not escape
            // render.
            StringBuilder message;
            ((message = new StringBuilder("LOI SKILL new_effect_skill: ")).append(this.stage).append(" >> ")).append(this.effectPlayer != null ? (int) this.effectPlayer.kind : 0);
        }
    }

    /**
     * Advances an animated stage by one tick, and does nothing once finished. Stages 0, 2 and 3
     * share the same homing step: aim 5 pixels above the destination, then move speed pixels along
     * that angle using cos and sin scaled by 1024.
     */
    private void updateStage() {
        if (!this.finished) {
            int index;
            short moveX;
            short moveY;
            short distX;
            short distY;
            int reachedX;
            int reachedY;
            switch (this.stage) {
                case 0:
                    if (this.effectPlayer != null) {
                        this.effectPlayer.nextFrame();
                    }

                    // Without a destination, which happens when the first entry was null, the
                    // caster is put back at its origin and the stage ends.
                    if (this.targetPoint == null) {
                        this.finished = true;
                        ((Sprite) this.owner).x = (short) this.originX;
                        ((Sprite) this.owner).y = (short) this.originY;
                        this.owner.animState = 0;
                        this.owner.setActive(true);
                    }

                    ++this.frameCounter;
                    if (this.frameCounter > 3) {
                        this.frameCounter = 0;
                    }

                    if (this.targetPoint != null) {
                        this.targetX = this.targetPoint.posX;
                        this.targetY = this.targetPoint.posY;
                        this.deltaX = (short) (this.targetX - this.posX);
                        this.deltaY = (short) (this.targetY - 5 - this.posY);
                        this.angle = (short) MathUtil.angleOf(this.deltaX, this.deltaY);
                        // The >>10 divides by 1024, so cos and sin values are read as scaled
                        // by 1024. An arithmetic shift rounds toward negative infinity: 25 * 724
                        // >> 10 = 17, but -25 * 724 >> 10 = -18.
                        moveX = (short) (this.speed * MathUtil.cos(this.angle) >> 10);
                        moveY = (short) (this.speed * MathUtil.sin(this.angle) >> 10);
                        // The effect and the caster move by the same amount, so the caster itself
                        // travels the path while the animation is drawn on it.
                        this.posX += moveX;
                        this.posY += moveY;
                        ((Sprite) this.owner).x += moveX;
                        ((Sprite) this.owner).y += moveY;
                        distX = (short) Math.abs(this.posX - this.targetX);
                        distY = (short) Math.abs(this.posY - this.targetY);
                        reachedX = 0;
                        reachedY = 0;
                        // An axis counts as reached when the distance left on it is no more than
                        // this tick's move on that axis, and the position snaps there; a stop
                        // needs both axes reached in the same tick.
                        if (distX <= moveX) {
                            this.posX = (short) this.targetX;
                            reachedX = 1;
                        }

                        if (distY <= moveY) {
                            this.posY = (short) this.targetY;
                            reachedY = 1;
                        }

                        // Each arrival takes the next damage from values and wraps around;
                        // frames {4, 7} give 4, 7, 4, ...
                        if (reachedX != 0 && reachedY != 0) {
                            ++this.hitCount;
                            this.posX = this.targetX;
                            this.posY = this.targetY;
                            if (this.values != null && this.values.length > 0) {
                                this.damage = this.values[this.frameIndex];
                                ++this.frameIndex;
                                if (this.frameIndex > this.values.length - 1) {
                                    this.frameIndex = 0;
                                }
                            }

                            // An arrival plays effect 59 at the point. A target with no hp left
                            // then gets applyStatus with the caster's id, while a living one gets
                            // setFlag.
                            game.net.handler.Effects.play(59, this.targetX, this.targetY);
                            if (this.target.getHp() <= 0) {
                                Player2.applyStatus(this.target, this.owner.objectId);
                            } else {
                                this.target.setFlag(this.effectValue);
                            }

                            // A damage of 0 also sets noDamage before it is shown.
                            if (this.remainingHits > 0) {
                                if (this.damage == 0) {
                                    this.noDamage = true;
                                }

                                this.showDamage(this.damage, 0, this.targetX, this.targetY - 10, 1);
                                --this.remainingHits;
                            }

                            // When more stops remain, the next sprite and its recorded point are
                            // taken from the front of both lists together.
                            if (this.targets.size() > 0) {
                                this.targetPoint = null;
                                this.target = null;
                                this.target = (Sprite) this.targets.get(0);
                                this.targetPoint = (Battler) this.targetPoints.get(0);
                                if (this.targetPoint != null) {
                                    this.targetX = this.targetPoint.posX;
                                    this.targetY = this.targetPoint.posY;
                                }

                                this.targets.removeAt(0);
                                this.targetPoints.removeAt(0);
                            } else {
                                // When the last stop is reached, the caster returns to its origin
                                // and is reactivated, and the lists and targets are dropped.
                                this.finished = true;
                                ((Sprite) this.owner).x = (short) this.originX;
                                ((Sprite) this.owner).y = (short) this.originY;
                                this.owner.animState = 0;
                                this.target = null;
                                this.targetPoint = null;
                                this.owner.setActive(true);
                                this.targetPoints = null;
                                this.targets = null;
                            }
                        }
                    }

                    // A second end condition, reached after maxHits + 1 arrivals, with the same
                    // restore as the last-stop path.
                    if (this.hitCount > this.maxHits) {
                        this.finished = true;
                        ((Sprite) this.owner).x = (short) this.originX;
                        ((Sprite) this.owner).y = (short) this.originY;
                        this.owner.animState = 0;
                        this.target = null;
                        this.targetPoint = null;
                        this.owner.setActive(true);
                        this.targetPoints = null;
                        this.targets = null;
                    }
                    break;
                case 1:
                case 6:
                default:
                    return;
                case 2:
                    // With no target, the stage clears the caster's lift and ends.
                    if (this.target == null) {
                        ((Player2) this.owner).drawOffsetY = 0;
                        this.finished = true;
                        return;
                    }

                    if (this.delay > 0) {
                        --this.delay;
                    }

                    // Strikes happen only while the caster is lifted, after the delay has run out,
                    // and before the final dash starts.
                    if (this.owner.getDrawOffsetY() > 0 && this.delay <= 0 && !this.retargeting) {
                        // The strike animation starts once, with animState 7 and actionPhase 0.
                        // The attack effect plays on each tick that actionPhase is 0, and the
                        // strike lands when it reads 2.
                        if (this.owner.animState != 7) {
                            this.owner.animState = 7;
                            this.owner.actionPhase = 0;
                        }

                        if (this.owner.actionPhase == 0) {
                            BattleScreen.playAttackEffect(((Player2) this.owner).direction2, this.owner.unitType, this.owner);
                        }

                        if (this.owner.actionPhase == 2) {
                            // The strike sends a static sprite at the current target from 40
                            // pixels plus the lift above the caster's feet, and the phase goes
                            // back to 0 for the next strike.
                            BattleScreen.addStaticSprite(0, this.owner, this.target, ((Sprite) this.owner).x, ((Sprite) this.owner).y - 40 - this.owner.getDrawOffsetY(), 0, (byte) 0, 18);
                            this.owner.actionPhase = 0;
                            // With more than one entry left, the next is taken and a 5-tick delay
                            // set. Both checks run in the same tick: with entries [b, c], b is
                            // taken, leaving [c], and the second check then takes c at once and
                            // starts the dash.
                            if (this.targets.size() > 1) {
                                this.target = null;
                                this.target = (Sprite) this.targets.get(0);
                                this.targetX = this.target.x;
                                this.targetY = this.target.y;
                                this.targets.removeAt(0);
                                this.delay = 5;
                            }

                            if (this.targets.size() <= 1) {
                                this.target = null;
                                this.target = (Sprite) this.targets.get(0);
                                if (this.target != null) {
                                    this.targetX = this.target.x;
                                    this.targetY = this.target.y;
                                    this.targets.removeAt(0);
                                    this.retargeting = true;
                                }
                            }
                        }
                    }

                    // Final dash toward the live position of the last target, bringing the caster
                    // down as it goes.
                    if (this.retargeting && this.target != null) {
                        this.targetX = this.target.x;
                        this.targetY = this.target.y;
                        this.deltaX = (short) (this.targetX - this.posX);
                        this.deltaY = (short) (this.targetY - 5 - this.posY);
                        this.angle = (short) MathUtil.angleOf(this.deltaX, this.deltaY);
                        moveX = (short) (this.speed * MathUtil.cos(this.angle) >> 10);
                        moveY = (short) (this.speed * MathUtil.sin(this.angle) >> 10);
                        ((Sprite) this.owner).x += moveX;
                        ((Sprite) this.owner).y += moveY;
                        this.posX += moveX;
                        this.posY += moveY;
                        // The lift shrinks by the size of the vertical move and is clamped at 0.
                        if (((Player2) this.owner).drawOffsetY > 0) {
                            ((Player2) this.owner).drawOffsetY = (short) (((Player2) this.owner).drawOffsetY - Math.abs(moveY));
                        }

                        if (((Player2) this.owner).drawOffsetY < 0) {
                            ((Player2) this.owner).drawOffsetY = 0;
                        }

                        ((Player2) this.owner).direction2 = MathUtil.directionTo(this.owner, this.target);
                        distX = (short) Math.abs(this.posX - this.targetX);
                        distY = (short) Math.abs(this.posY - this.targetY);
                        reachedX = 0;
                        reachedY = 0;
                        if (distX <= moveX) {
                            this.posX = (short) this.targetX;
                            reachedX = 1;
                        }

                        if (distY <= moveY) {
                            this.posY = (short) this.targetY;
                            reachedY = 1;
                        }

                        // On arrival the caster is snapped onto the target, effect 55 plays half
                        // the target's height above its feet, and the lift is cleared.
                        if (reachedX != 0 && reachedY != 0) {
                            this.posX = this.targetX;
                            this.posY = this.targetY;
                            ((Sprite) this.owner).x = (short) this.targetX;
                            ((Sprite) this.owner).y = (short) this.targetY;
                            game.net.handler.Effects.play(55, this.targetX, this.targetY - this.target.getHeight() / 2);
                            this.finished = true;
                            ((Player2) this.owner).drawOffsetY = 0;
                        }
                        break;
                    }
                    break;
                case 3:
                    // Cycles the image row 0 to 3 for render.
                    ++this.frameCounter;
                    if (this.frameCounter > 3) {
                        this.frameCounter = 0;
                    }

                    // The projectile follows the live target, taking its current position as the
                    // destination each tick.
                    if (this.target != null) {
                        if (this.target != null) {
                            this.targetX = this.target.x;
                            this.targetY = this.target.y;
                        }

                        this.deltaX = (short) (this.targetX - this.posX);
                        this.deltaY = (short) (this.targetY - 5 - this.posY);
                        this.angle = (short) MathUtil.angleOf(this.deltaX, this.deltaY);
                        moveX = (short) (this.speed * MathUtil.cos(this.angle) >> 10);
                        moveY = (short) (this.speed * MathUtil.sin(this.angle) >> 10);
                        this.posX += moveX;
                        this.posY += moveY;
                        distX = (short) Math.abs(this.posX - this.targetX);
                        distY = (short) Math.abs(this.posY - this.targetY);
                        reachedX = 0;
                        reachedY = 0;
                        if (distX <= moveX) {
                            this.posX = (short) this.targetX;
                            reachedX = 1;
                        }

                        if (distY <= moveY) {
                            this.posY = (short) this.targetY;
                            reachedY = 1;
                        }

                        if (reachedX != 0 && reachedY != 0) {
                            this.posX = this.targetX;
                            this.posY = this.targetY;
                            // On arrival effect 54 plays at mid-height. The projectile then
                            // carries on from this point to the next entry, or the stage ends when
                            // none remain.
                            game.net.handler.Effects.play(54, this.targetX, this.targetY - this.target.getHeight() / 2);
                            if (this.targets.size() > 0) {
                                this.target = null;
                                this.target = (Sprite) this.targets.get(0);
                                this.targetX = this.target.x;
                                this.targetY = this.target.y;
                                this.targets.removeAt(0);
                                return;
                            }

                            this.finished = true;
                            return;
                        }
                    }
                    break;
                case 4:
                    ++this.frameCounter;
                    if (this.frameCounter >= 2) {
                        this.frameCounter = 0;
                    }

                    // Starting from a lift of 0, the rise gives 0, 5, 15, 30, 50, 75, 105, 140 as
                    // speed grows by 5. At 140, released is set with speed 5, and the fall in the
                    // same tick gives 135, then 115, 80, 30, then a value below 10 that clamps to
                    // 0.
                    if (((Player2) this.owner).drawOffsetY < 120 && !this.released) {
                        ((Player2) this.owner).drawOffsetY = (short) (((Player2) this.owner).drawOffsetY + this.speed);
                        this.speed += 5;
                    }

                    if (((Player2) this.owner).drawOffsetY >= 120 && !this.released) {
                        this.released = true;
                        this.speed = 5;
                    }

                    if (this.released) {
                        ((Player2) this.owner).drawOffsetY = (short) (((Player2) this.owner).drawOffsetY - this.speed);
                        this.speed += 15;
                        // Each tick at ground level counts down; with countdown 10, the landing
                        // tick and nine more pass before the final burst.
                        if (((Player2) this.owner).drawOffsetY <= 10) {
                            ((Player2) this.owner).drawOffsetY = 0;
                            --this.countdown;
                            if (this.countdown <= 0) {
                                // The landing burst spawns an effect 30 pixels above the caster
                                // and sends a static sprite to every target, since stage 4 removes
                                // none; the caster is then active again.
                                Effects.spawnEffect(((Sprite) this.owner).x, ((Sprite) this.owner).y - 30, 4);
                                this.finished = true;
                                this.owner.actionPhase = 0;
                                this.owner.animState = 2;

                                for (index = 0; index < this.targets.size(); ++index) {
                                    Sprite sprite = (Sprite) this.targets.get(index);
                                    BattleScreen.addStaticSprite(0, this.owner, sprite, ((Sprite) this.owner).x, ((Sprite) this.owner).y - 30, 0, (byte) 0, 48);
                                }

                                this.owner.setActive(true);
                            }

                            if (!this.soundPlayed) {
                                this.soundPlayed = true;
                                game.net.handler.Effects.play(59, ((Sprite) this.owner).x, ((Sprite) this.owner).y);
                            }
                        }
                    }
                    break;
                case 5:
                    // From speed 40, the lift given to targets runs 0, 40, 60, 70, 75, 77 while
                    // speed halves to 20, 10, 5, 2, 1, 0. Integer halving turns 1 into 0, which
                    // ends the rise.
                    if (this.speed > 0) {
                        for (index = 0; index < this.targets.size(); ++index) {
                            Sprite sprite;
                            if ((sprite = (Sprite) this.targets.get(index)) != null && sprite.getDrawOffsetY() < 80) {
                                sprite.setDrawOffsetY(this.accumulated);
                            }
                        }
                    }

                    if (this.accumulated < 80) {
                        this.accumulated += this.speed;
                    }

                    if (this.speed > 0) {
                        this.speed /= 2;
                    }

                    // When the rise stops, each target gets a slash from 40 pixels above the
                    // caster to its lifted position, and step 80 is the height the drop starts
                    // from.
                    if (this.speed <= 0 && !this.released) {
                        for (index = 0; index < this.targets.size(); ++index) {
                            Sprite sprite;
                            if ((sprite = (Sprite) this.targets.get(index)) != null) {
                                BattleScreen.addSlashEffect(((Sprite) this.owner).x, ((Sprite) this.owner).y - 40, sprite.x, sprite.y - sprite.getDrawOffsetY(), this.owner, sprite);
                                // released is set only inside this loop, so it needs at least one
                                // non-null target.
                                this.released = true;
                            }
                        }

                        Effects.spawnEffect(((Sprite) this.owner).x, ((Sprite) this.owner).y - 40, 30);
                        this.speed = 0;
                        this.step = 80;
                    }

                    if (this.released) {
                        if (this.countdown >= 0) {
                            --this.countdown;
                        }

                        // The drop sets every target's lift to step and falls faster each tick:
                        // with stepBoost from 10, the lifts are 80, 70, 55, 35, 10. The next tick
                        // has step -20, which clears them and ends the stage.
                        if (this.countdown < 0) {
                            for (index = 0; index < this.targets.size(); ++index) {
                                Sprite sprite;
                                if ((sprite = (Sprite) this.targets.get(index)) != null) {
                                    sprite.setDrawOffsetY(this.step);
                                    if (this.step <= 0) {
                                        sprite.setDrawOffsetY(0);
                                        this.finished = true;
                                    }
                                }
                            }

                            this.step -= this.stepBoost;
                            this.stepBoost += 5;
                        }
                    }
                    break;
                case 7:
                    return;
                case 8:
                    return;
                case 9:
                    return;
                case 10:
                    // From step -15 the effect rises 120 over 15 ticks and pauses one tick at step
                    // 0. It then falls 1, 2, 4, 7, 11, 16, 22, 29, 37 as stepBoost grows, and step
                    // reaches 46 on that last tick, past 40, so it ends 9 pixels below where it
                    // started.
                    this.posY += this.step;
                    // While rising, the image turns: transform takes the current frameTable entry,
                    // and the index moves on only when the global MainCanvas frame counter is a
                    // multiple of 3.
                    if (this.step <= 0) {
                        ++this.step;
                        this.transform = this.frameTable[this.transformIndex];
                        if (MainCanvas.frameCounter % 3 == 0) {
                            ++this.transformIndex;
                        }

                        if (this.transformIndex > this.frameTable.length - 1) {
                            this.transformIndex = 0;
                        }
                    }

                    if (this.step > 0) {
                        this.step += this.stepBoost;
                        ++this.stepBoost;
                        this.transform = 0;
                    }

                    // At the end two effects are spawned 16 pixels above the final position.
                    if (this.step > 40 && !this.soundPlayed) {
                        this.step = 0;
                        this.finished = true;
                        Effects.spawnEffect(this.posX, this.posY - 16, 27);
                        Effects.spawnEffect(this.posX, this.posY - 16, 43);
                        return;
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    return;
            }

        }
    }

    /**
     * Called once per tick; all stage logic is in updateStage, which ignores a finished task.
     */
    public final void update() {
        this.updateStage();
    }
}

/*
 * Drives a homing projectile effect. launch or onImpact aims a reused Bullet at a target sprite,
 * and update, called once per tick, steers and moves it and spawns trail effects. draw renders
 * either a skill aura or a directional icon frame. Each tick the heading turns by at most 15
 * toward the target's mid-height point while speed ramps up. On arrival within 16 units on each
 * axis, update spawns type-specific impact effects, shows the damage figure and sets the inherited
 * finished flag.
 */
package app.unit;

import app.chat.ChunkManager;
import app.chat.MathUtil;
import app.game.BattleScreen;
import app.map.Painter;
import com.code.main.MainCanvas;
import game.effects.Firework;
import game.effects.Snowflake;
import game.net.handler.Bullet;
import game.net.handler.Player2;
import game.net.handler.SkillEffect;
import game.net.handler.Sprite;

public final class Mob extends Effect {

    /**
     * launch sets level. frame is the type-15 sprite row taken from frameTable, and draw uses it
     * as the source row.
     */
    private byte level, frame;
    /**
     * type selects the trail, impact and icon behaviour. cellX is the column into frameTable for
     * type 15. x and y copy the motion position after each update.
     */
    private int type, cellX, x, y, range, damage;
    /**
     * True only after onImpact; draw then shows the aura instead of an icon.
     */
    private boolean hasAura;
    private Bullet motion;
    private SkillEffect aura;
    private Sprite source;
    /**
     * Maps type to icon index, with -1 meaning no icon. Types 18 and above fall outside the table
     * and draw nothing. For example, type 3 gives icon 4, and type 15 gives icon 16, whose frames
     * come from image 79 instead.
     */
    private static int[] typeToIcon =
    {
        -1, -1, -1, 4, 3, 4, 6, -1, 7, -1, -1, -1, -1, -1, 14, 16, -1, -1
    };
    private byte[][] frameTable;

    public Mob() 
    {

        motion = new Bullet();
        // Rows are indexed by motion.direction, 0 to 2 (another draws row 0). Each row repeats
        // every frame twice, so a cycling animation shows each frame for two ticks.
        frameTable = new byte[][]
        {
            {0, 0, 1, 1},
            {2, 2, 3, 3},
            {4, 4, 5, 5}
        };
    }

    /**
     * Each delta is speed times the cosine or sine value, shifted right by 10 (floor division by
     * 1024); for example, speed 2048 with a cosine value of 512 gives deltaX 1024.
     */
    public final void setAngle(int angle) 
    {

        this.motion.heading = angle;
        this.motion.deltaX = (this.motion.speed * MathUtil.cos(angle)) >> 10;
        this.motion.deltaY = (this.motion.speed * MathUtil.sin(angle)) >> 10;
    }

    public final void launch(int type, int sx, int sy, int damage, byte level, Sprite source, Sprite target) 
    {

        if (source != null) {
            // The source's facing direction becomes the start direction, which also picks the
            // frameTable row and the icon row in draw.
            this.motion.init(type, sx, sy, source.getDirection(), target);
        }
        if (source == null) {
            // With no source the initial direction is a random value below 4.
            this.motion.init(type, sx, sy, ChunkManager.randomBelow(4), target);
        }
        this.type = type;
        this.source = source;
        this.level = level;
        // The damage argument is stored in both range and damage.
        this.range = damage;
        this.damage = damage;
        // Clearing finished puts the effect back in play, and hasAura false sends draw down the
        // icon path.
        super.finished = false;
        this.hasAura = false;
    }

    public final void onImpact(int type, int sx, int sy, int damage, Sprite source, Sprite target, int skill) 
    {

        // With no source, motion keeps its state from the previous launch.
        if (source != null) {
            this.motion.init(type, sx, sy, source.getDirection(), target);
        }
        this.type = type;
        this.source = source;
        this.range = damage;
        this.damage = damage;
        super.finished = false;
        this.hasAura = true;
        // Each call makes a fresh SkillEffect, which update advances every tick and draw renders
        // unflipped at x, y.
        this.aura = new SkillEffect(skill);
    }

    public final void update() 
    {

        // launch does not clear aura, so an aura left from an earlier onImpact keeps advancing
        // even while hasAura is false.
        if (this.aura != null) {
            this.aura.nextFrame();
        }
        if (this.hasAura && this.type == 17) {
            game.net.handler.Effects.play(157, this.x, this.y);
        }
        if (this.type == 20) {
            game.effects.Effects.spawnEffect(this.x, this.y, 90);
        }
        int destX, destY, desiredAngle, pathX, pathY;
        Bullet b;
        // With no target the projectile ends at once, before x and y are refreshed; returning here
        // also guarantees owner is non-null in the impact block below.
        if ((b = this.motion).owner == null) 
        {
            b.finished = true;
            super.finished = true;
            return;
        }
        else
        {
            destX = b.owner.x - b.startX;
            // Aims at the target's vertical middle, for example owner.y 200, height 40 and startY
            // 100 give destY 80.
            destY = b.owner.y - (b.owner.getHeight() >> 1) - b.startY;
            b.tick += 1;
            // Each axis is tested separately, so arrival is a square box from -15 to 15; on the
            // arrival tick heading, speed and position stay unchanged.
            if (Math.abs(destX) < 16 && Math.abs(destY) < 16) 
            {
                b.finished = true;
            } 
            else 
            {
                desiredAngle = MathUtil.angleOf(destX, destY);
                // 4096 is 64 squared, so within 64 units a target 90 or more off the heading
                // leaves the heading untouched for this tick.
                if (Math.abs(desiredAngle - b.heading) >= 90 && destX * destX + destY * destY <= 4096) 
                {
                    // target is close and far off the current heading: keep the heading
                } 
                else if (Math.abs(desiredAngle - b.heading) < 15) 
                {
                    b.heading = desiredAngle;
                } 
                else if (desiredAngle - b.heading >= 0 && desiredAngle - b.heading < 180 || desiredAngle - b.heading < -180) 
                {
                    b.heading = MathUtil.normalizeAngle(b.heading + 15);
                } 
                else 
                {
                    b.heading = MathUtil.normalizeAngle(b.heading - 15);
                }
                boolean atDestination = b.moving;
                // Speed grows by 1024 per tick while below 8192, so from 0 it reaches 8192 after
                // eight ticks; a start that is not a multiple of 1024 can settle up to 9215.
                if (b.speed < 8192) {
                    b.speed += 1024;
                }
                b.deltaX = (b.speed * MathUtil.cos(b.heading)) >> 10;
                b.deltaY = (b.speed * MathUtil.sin(b.heading)) >> 10;
                // The step adds the remaining offset to the velocity, and the sum is shifted right
                // by 10 before moving the position; for example, destX 2048 and deltaX 1024 give
                // pathX 3072, a move of 3.
                pathX = destX + b.deltaX;
                pathY = destY + b.deltaY;
                b.startX += pathX >> 10;
                b.startY += pathY >> 10;
                // The y component is negated before the angle lookup, and the Missile tables turn
                // that angle index into the drawing direction row and transform.
                b.frame = Missile.findAngleIndex(MathUtil.angleOf(pathX >> 10, -(pathY >> 10)));
                b.direction = Missile.directionIndexTable[b.frame];
                b.frameIndex = Missile.transformTable[b.frame];
            }
        }
        // Copied after the move, so draw and the effects below use the new position, or the
        // unchanged one on the arrival tick.
        this.x = this.motion.startX;
        this.y = this.motion.startY;
        if (this.motion.finished) 
        {
            // These are the target's own coordinates without the half-height adjustment; some
            // cases anchor effects here and others at the projectile's x and y.
            short targetX = this.motion.owner.x;
            short targetY = this.motion.owner.y;
            switch (this.type) 
            {
                case 1:
                    game.effects.Effects.spawnEffect(this.x, this.y, 4);
                    if (this.damage > 0) {
                        // The number drifts with direction -1 when the source is to the right of
                        // the effect, else 1.
                        showDamage(this.damage, 0, this.x, this.y, this.source != null && this.source.x > this.x ? -1 : 1);
                    }
                    this.motion.owner.setFlashed(true);
                    break;
                case 2:
                    game.effects.Effects.spawnEffect(targetX, targetY - 10, 5);
                    break;
                case 3:
                    game.effects.BurstEffect burstEffect;
                    game.net.handler.Effects.add(burstEffect = new game.effects.BurstEffect(this.x, this.y, 53, 30));
                    game.effects.Effects.spawnEffect(this.x, this.y, 54);
                    break;
                case 4:
                    game.effects.Effects.spawnEffect(targetX, targetY - 25, 15);
                    game.effects.Effects.spawnEffect(targetX, targetY - 15, 15);
                    game.effects.Effects.spawnEffect(targetX - 10, targetY - 20, 15);
                    game.effects.Effects.spawnEffect(targetX + 10, targetY - 20, 15);
                    break;
                case 5:
                case 7:
                    game.effects.Effects.spawnEffect(targetX, targetY - 10, 30);
                    break;
                case 8:
                    game.effects.Effects.spawnEffect(targetX, targetY - 10, 3);
                    game.effects.Effects.spawnEffect(targetX, targetY - 25, 11);
                    game.effects.Effects.spawnEffect(targetX, targetY - 15, 9);
                    game.effects.Effects.spawnEffect(targetX - 10, targetY - 20, 11);
                    game.effects.Effects.spawnEffect(targetX + 10, targetY - 20, 9);
                    break;
                case 14:
                    for (int effectIndex = 0; effectIndex < 5; ++effectIndex) 
                    {
                        int effectX = this.x;
                        int effectY = this.y;
                        Firework firework;
                        game.net.handler.Effects.add(firework = new Firework(effectX, effectY, 40));
                    }
                    game.effects.Effects.spawnEffect(this.x, this.y, 13);
                    game.effects.Effects.spawnEffect(this.x, this.y, 56);
                    break;
                case 15:
                    game.net.handler.Effects.play(60, this.x, this.y);
                    break;
                case 17:
                    game.effects.Effects.spawnEffect(this.x, this.y, 30);
                    break;
                case 18:
                    if (this.damage > 0) {
                        showDamage(this.damage, 0, this.x, this.y, this.source != null && this.source.x > this.x ? -1 : 1);
                    }
                    this.motion.owner.setFlashed(true);
                    game.net.handler.Effects.play(329, this.x, this.y);
                    // The status is applied only when the target's hp is zero or below and a
                    // source is known, passing the source's objectId.
                    if (this.motion.owner.getHp() <= 0 && this.source != null) {
                        Player2.applyStatus(this.motion.owner, this.source.objectId);
                    }
                    break;
                case 19:
                    if (this.damage > 0) {
                        showDamage(this.damage, 0, this.x, this.y, this.source != null && this.source.x > this.x ? -1 : 1);
                    }
                    this.motion.owner.setFlashed(true);
                    // The HUD effect is placed 10 below the target's y.
                    BattleScreen temp = MainCanvas.mainMenu;
                    temp.addHudEffect(3, this.motion.owner.x, this.motion.owner.y + 10);
                    if (this.motion.owner.getHp() <= 0 && this.source != null) {
                        Player2.applyStatus(this.motion.owner, this.source.objectId);
                    }
                    break;
                case 20:
                    game.effects.Effects.spawnEffect(this.x, this.y, 54);
                    showDamage(this.damage, 0, this.x, this.y, this.source != null && this.source.x > this.x ? -1 : 1);
                    break;
                case 21:
                    game.effects.Effects.spawnEffect(this.x, this.y, 21);
                    break;
            }
            // Types 1, 18 and 19 already showed damage through showDamage, so only the other
            // types, type 20 included, get this floating text 15 above the projectile.
            if ((this.type != 1) && (this.type != 18) && (this.type != 19)) {
                MainCanvas.mainMenu.addMessage("-" + this.damage, 2, this.x, this.y - 15, -1, -2);
            }
            super.finished = true;
        }
        // Trail effects run every tick, including the impact tick, after the impact block.
        switch (this.type) {
            case 0:
                game.effects.Effects.spawnEffect(this.x, this.y, 1);
                break;
            case 1:
                game.effects.Effects.spawnEffect(this.x, this.y, 60);
                break;
            case 2:
                game.effects.Effects.spawnEffect(this.x, this.y, 4);
                break;
            case 3:
                game.effects.Effects.spawnEffect(this.x, this.y, 63);
                break;
            case 4:
                game.effects.Effects.spawnEffect(this.x, this.y, 8);
                break;
            case 5:
            case 7:
                game.effects.Effects.spawnEffect(this.x, this.y, 29);
                break;
            case 14:
                Snowflake snow;
                game.net.handler.Effects.add(snow = new Snowflake(this.x, this.y, 39));
                break;
            case 15:
                // cellX advances every tick and wraps to 0 past the row end, so with four-entry
                // rows it cycles 0, 1, 2, 3.
                ++this.cellX;
                // A direction past the three rows, as a start direction of 3, draws row 0.
                int row = this.motion.direction < this.frameTable.length ? this.motion.direction : 0;
                if (this.cellX > this.frameTable[row].length - 1) {
                    this.cellX = 0;
                }
                this.frame = this.frameTable[row][this.cellX];
                break;
            case 21:
                game.effects.Effects.spawnEffect(this.x, this.y, 127);
                break;
        }
    }

    public final void setDelay(int delay) 
    {
    }

    public final void draw(Painter g) 
    {

        // The aura takes precedence; with hasAura set and no aura, nothing is drawn.
        if (this.hasAura) 
        {
            if (this.aura != null) 
            {
                this.aura.drawNoFlip(g, this.x, this.y);
            }
        }
        else if (this.type < typeToIcon.length && typeToIcon[this.type] != -1) 
        {
            int iconIndex = typeToIcon[this.type];
            if (this.type == 15) 
            {
                if (game.effects.Effects.getImage(79) != null) 
                {
                    // The source row offset is frame times the height in Missile.frameSizes[1],
                    // the width comes from frameSizes[0], and the transform comes from
                    // motion.frameIndex.
                    g.drawRegion(game.effects.Effects.getImage(79), 0, this.frame * Missile.frameSizes[1][iconIndex], Missile.frameSizes[0][iconIndex], Missile.frameSizes[1][iconIndex], this.motion.frameIndex, this.x, this.y, 3);
                }
            } 
            else if (ChunkManager.getIcon(iconIndex) != null) 
            {
                // Other types choose the icon row by motion.direction rather than by frame.
                g.drawRegion(ChunkManager.icons[iconIndex], 0, this.motion.direction * Missile.frameSizes[1][iconIndex], Missile.frameSizes[0][iconIndex], Missile.frameSizes[1][iconIndex], this.motion.frameIndex, this.x, this.y, 3);
            }
        }
    }

    /**
     * Zero and negative amounts show nothing; the direction value is passed through to the message
     * as its drift.
     */
    private static void showDamage(int amount, int type, int x, int y, int direction) 
    {

        if (amount > 0) 
        {
            MainCanvas.mainMenu.addMessageWithVelocity("- " + amount, 0, x, y, 1, -2, direction);
        }
    }
}

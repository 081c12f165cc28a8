/*
 * A projectile that flies in a straight line from a start point to a target sprite and applies the
 * hit when it arrives. One of aimAt, launchAt or launch must run first. Each one divides the
 * Manhattan distance to the target by 20, or by stepLength, to get a segment count, fills pathX
 * and pathY, and uses findAngleIndex to pick a heading slot that sets direction and transform.
 * update then advances step once per call and may emit a trail. On the last step it shows the
 * damage text, plays the impact effect and sets finished. draw renders the current SkillEffect
 * frame at the path point for step.
 */
package app.unit;

import app.chat.ChunkManager;
import app.chat.MathUtil;
import app.game.ImageCache;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.scene.EffectLoader;

import com.code.main.MainCanvas;

import game.net.handler.CacheEntry;
import game.net.handler.ClipRect;
import game.net.handler.Effects;
import game.net.handler.EffectFrame;
import game.net.handler.Player2;
import game.net.handler.SkillEffect;
import game.net.handler.Sprite;
import game.net.handler.Vector3;

public final class Missile extends Effect {
    /**
     * Points along the flight, one per segment; entry i lies i/segments of the way from the start,
     * and step indexes into these arrays.
     */
    private int[] pathY;
    private int[] pathX;
    private short effectId;
    private byte kind;
    /**
     * Source of the hit, passed to applyStatus or computeKnockback on arrival; launchAt never sets
     * it.
     */
    private Sprite owner;
    public int damage;
    private SkillEffect sprite;
    /**
     * Only aimAt stores a value here. On arrival, type 0 spawns a game.effects.Effects object 20
     * px above the impact point, and any other value plays effectId there instead.
     */
    private byte type = -1;

    private int transform;
    /**
     * Advanced once per update and capped at pathX.length; reaching the length is the arrival.
     */
    private int step;
    /**
     * Impact point, used for the damage text and the impact effect.
     */
    private int targetX;
    private int targetY;
    private Sprite target;
    private int direction;
    public static final byte[][] frameSizes = {
            { 16, 24, 36, 24, 24, 36, 17, 28, 28, 73, 32, 14, 21, 28, 31, 16, 32 },
            { 16, 24, 36, 24, 24, 36, 17, 28, 28, 73, 32, 13, 16, 28, 22, 16, 32 } };

    /**
     * Degree bounds of 16 heading slots; the last interval, 345 to 370, wraps to slot 0 in
     * findAngleIndex.
     */
    private static int[] angleBounds = { 0, 15, 37, 52, 75, 105, 127, 142, 165, 195, 217, 232, 255, 285, 307, 322, 345,
            370 };
    /**
     * Indexed by heading slot to give the transform passed to SkillEffect or drawRegion.
     */
    public static final int[] transformTable = { 0, 0, 0, 7, 6, 6, 6, 2, 2, 3, 3, 4, 5, 5, 5, 1 };
    /**
     * Indexed by heading slot to give 0, 1 or 2, repeating 0,1,2,1; findAngleIndex only returns
     * slots 0 to 15.
     */
    public static final byte[] directionIndexTable = { 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1,
            2, 1, 0 };

    /**
     * -1 disables the trail; launchAt sets it, while aimAt and launch leave it as it is.
     */
    private short trailId = -1;

    /**
     * startX and startY are the start point. The missile aims at the vertical middle of
     * the target, and that middle point is also kept for the hit text and the impact effect.
     * trailId stays -1, so no trail is emitted.
     */
    public final void aimAt(int startX, int startY, Sprite owner, Sprite target, int damage,
            int effectDir0, int effectDir1, int effectDir2, int effectId, byte type, byte stepLength) {
        this.target = target;
        this.damage = damage;

        this.owner = owner;

        this.effectId = (short) effectId;

        targetX = target.x;
        targetY = target.y - target.getHeight() / 2;

        int deltaX, deltaY;
        int segments;

        // The segment count is the Manhattan distance divided by stepLength. For example, dx 60
        // and dy -40 with stepLength 20 give 100 / 20 = 5. A stepLength of 0 throws
        // ArithmeticException. deltaY is truncated to 16 bits by the short cast.
        segments = (Math.abs(deltaX = target.x - startX) + Math.abs(deltaY = (short) (targetY - startY)))
                / stepLength;

        // Two segments at least, so a target right next to the start is still reached on the
        // second update.
        if (segments < 2) {
            segments = 2;
        }

        pathX = new int[segments];
        pathY = new int[segments];

        // Integer steps from index 1 on. Example: startX 100, deltaX 60 and 5 segments give 112,
        // 124, 136, 148. The full end point is not stored; arrival uses targetX and targetY
        // instead.
        for (int i = 1; i < segments; i++) {
            pathX[i] = startX + i * deltaX / segments;
            pathY[i] = startY + i * deltaY / segments;
        }

        this.type = type;
        int angleSlot = findAngleIndex(MathUtil.angleOf(deltaX, -deltaY));

        // direction (0 to 2) picks one of the three effect ids, and transform picks the transform
        // for that heading.
        direction = directionIndexTable[angleSlot];
        transform = transformTable[angleSlot];

        // do tao slash
        if (direction == 0) {
            sprite = new SkillEffect(effectDir0, (byte) transform);
            return;
        }

        if (direction == 1) {
            sprite = new SkillEffect(effectDir1, (byte) transform);
            return;
        }

        if (direction == 2) {
            sprite = new SkillEffect(effectDir2, (byte) transform);
        }
    }

    /**
     * Delay is ignored; the missile moves from its first update.
     */
    public final void setDelay(int delay) {
    }

    /**
     * The step length is fixed at 20 px. A trailId other than -1 turns on the trail.
     */
    public final void launchAt(int x, int y, Sprite target, int damage, int spriteEffect, int effectId,
            int trailId) {
        this.target = target;
        this.damage = damage;

        this.effectId = (short) effectId;

        targetX = target.x;
        // launchAt aims at the target's sort-key point rather than the middle of its height.
        targetY = target.y + target.getSortKey();

        int dx, dy;
        int segments;

        segments = (Math.abs(dx = target.x - x) + Math.abs(dy = target.y + target.getSortKey() - y)) / 20;
        if (segments < 2) {
            segments = 2;
        }
        pathX = new int[segments];
        pathY = new int[segments];

        for (int i = 1; i < segments; i++) {
            pathX[i] = x + i * dx / segments;
            pathY[i] = y + i * dy / segments;
        }

        int angleSlot = findAngleIndex(MathUtil.angleOf(dx, -dy));

        direction = directionIndexTable[angleSlot];
        transform = transformTable[angleSlot];

        // do tao slash
        sprite = new SkillEffect(spriteEffect, (byte) transform);
        this.trailId = (short) trailId;
    }

    /**
     * Returns the first slot whose bounds include angle, so a boundary value goes to the lower
     * slot. Example: 90 lies in 75..105, which is slot 4, giving direction 0 and transform 6. 350
     * matches interval 16 and wraps to 0. An angle outside 0..370 also yields 0.
     */
    public static int findAngleIndex(int angle) {
        int segment = 0;

        for (int i = segment; i < angleBounds.length - 1; i++) {
            if (angle >= angleBounds[i] && angle <= angleBounds[i + 1]) {
                if (i >= 16) {
                    i = 0;
                }
                segment = i;
                break;
            }
        }

        return segment;
    }

    /**
     * launch sets no sprite, effectId or type, so draw renders nothing, and arrival plays effectId
     * through Effects.play unless aimAt ran earlier on this object.
     */
    public final void launch(int type, int startX, int startY, int damage, byte kind, Sprite owner,
            Sprite target) {
        this.kind = kind;
        this.target = target;
        this.damage = damage;
        int dy = target.y + target.getSortKey() - startY;
        int dx = target.x - startX;
        // Type 7 aims 10 px right of the target point; type 8 aims 10 px left and 10 px up.
        // Example: target.x 200 with type 8 gives an end x of 190.
        if (type == 7) {
            dx = target.x + 10 - startX;
            dy = target.y + target.getSortKey() - startY;
        } else if (type == 8) {
            dx = target.x - 10 - startX;
            dy = target.y - 10 + target.getSortKey() - startY;
        }
        int segments = (Math.abs(dx) + Math.abs(dy)) / 20;
        if (segments < 2) {
            segments = 2;
        }
        this.pathX = new int[segments];
        this.pathY = new int[segments];

        for (int i = 1; i < segments; i++) {
            this.pathX[i] = startX + i * dx / segments;
            this.pathY[i] = startY + i * dy / segments;
        }

        int angleSlot = findAngleIndex(MathUtil.angleOf(dx, -dy));

        this.direction = directionIndexTable[angleSlot];
        this.transform = transformTable[angleSlot];
        this.owner = owner;
        // The impact point is the possibly shifted end of the path.
        this.targetX = startX + dx;
        this.targetY = startY + dy;
    }

    public final void update() {
        if (sprite != null) {
            sprite.nextFrame();
        }
        step++;
        // Pinning step at the length keeps the arrival test below exact.
        if (step >= pathX.length)
            step = pathX.length;
        // With a path of 10 entries, the trail plays at steps 1, 3 and 6: step 0 is never seen
        // after the increment, and step 9 fails the length minus 1 test.
        if (trailId != -1 && step < pathX.length - 1 && (step % 3 == 0 || step == 1)) {
            Effects.play(20, pathX[step], pathY[step]);
        }
        if (step == pathX.length) {
            // The damage text is shown only for positive damage.
            if (damage > 0)
                MainCanvas.mainMenu.addMessage("- " + damage, 0, this.targetX, this.targetY,
                        -1, 2);

            if (this.type == 0)
                Effects.add(
                        new game.effects.Effects(this.targetX, this.targetY - 20, effectId));
            else
                Effects.play(effectId, this.targetX, this.targetY);

            // A target with hp at or below 0 gets the status from the owner, where there is one
            // (launchAt sets none); otherwise it takes knockback from the owner.
            if (target.getHp() <= 0) {
                if (owner != null)
                    Player2.applyStatus(target, owner.objectId);
            } else
                target.computeKnockback(owner);
            // The caller sees finished and stops using the missile.
            finished = true;
        }
    }

    public final void draw(Painter g) {
        if (sprite != null) {
            SkillEffect skill = sprite;
            int x = pathX[step];
            int y = pathY[step];
            EffectLoader loader;
            // The cache key is the decimal string of currentId + planeBase. Drawing needs a loaded
            // loader and a frameValue inside its frame list.
            if (skill.isReady() && (loader = (EffectLoader) ImageCache.cache.lookup(new StringBuilder()
                    .append(skill.currentId + ChunkManager.planeBase).toString())) != null
                    && (loader == null || loader.loaded) && skill.frameValue < loader.groups.size()) {
                // frameValue selects which frame group of the loader to draw.
                EffectFrame frameData = (EffectFrame) loader.groups.get(skill.frameValue);
                try {
                    ObjectList parts = frameData.parts;
                    // draw every part of the current frame, clipped to the source image bounds
                    for (int i = 0; i < parts.size(); i++) {
                        Vector3 part = (Vector3) parts.get(i);
                        // part.z indexes the shape rectangle that holds this part's source region.
                        ClipRect clip = loader.shapes[part.z];
                        CacheEntry entry;
                        if ((entry = ImageCache.getEntry((short) (skill.currentId + ChunkManager.planeBase))) != null
                                && entry.image != null) {
                            short partX = part.x;
                            int width = clip.width;
                            int height = clip.height;
                            short srcX = clip.x;
                            short srcY = clip.y;
                            // The source rectangle is clamped to the image. Example: an image 64
                            // wide with clip x 50 and width 30 draws width 14. An x beyond 64
                            // restarts at 0.
                            if (srcX > entry.image.getWidth()) {
                                srcX = 0;
                            }
                            if (srcY > entry.image.getHeight()) {
                                srcY = 0;
                            }
                            if (srcX + width > entry.image.getWidth()) {
                                width = entry.image.getWidth() - srcX;
                            }
                            if (srcY + height > entry.image.getHeight()) {
                                height = entry.image.getHeight() - srcY;
                            }
                            // skill.level is passed as the transform, and the part offset is added
                            // to the path point.
                            g.drawRegion(entry.image, srcX, srcY, width, height, skill.level, x + partX,
                                    y + part.y, 0);
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Any exception in the part loop is logged and that frame is skipped.
                    new StringBuilder(" loi tai e  ").append(skill.currentId);
                    GameUtils.logError();
                    return;
                }
            }
        }
    }

    /**
     * Missile ignores onImpact; update applies hits on arrival.
     */
    public final void onImpact(int type, int startX, int startY, int damage, Sprite source, Sprite target, int effectId) {
    }

}

/*
 * A projectile drawn from one image strip that travels from a start point to a target sprite and
 * applies the hit on arrival. launch builds the path in 20 px segments and reuses Missile's
 * heading tables to choose the strip row and transform. update advances step once per call. When
 * step reaches the path length, applyHit either applies the status to a target at 0 hp or less, or
 * knocks the target back, plays effect 133 and shows any positive damage; both cases set finished.
 * draw shows the current path point.
 */
package app.unit;

import app.chat.MathUtil;
import app.map.Painter;

import game.effects.Effects;
import game.net.handler.Player2;
import game.net.handler.Sprite;

import com.code.main.MainCanvas;

public final class SpriteEffect extends Effect {
    private int[] pathY;
    private int[] pathX;
    /**
     * Key for the Effects image and frame-size lookups in draw.
     */
    private int imageId;
    private int step;
    private int frameRow;
    private int transform;
    private int damage;
    private byte kind;

    private byte prevKind = -1;
    private Sprite target;
    private Sprite source;

    public SpriteEffect(int imageId) {
        this.imageId = imageId;
    }

    public final void draw(Painter g) {
        if (Effects.getImage(imageId) == null)
            return;
        // frameRow selects the source row.
        int idx = step < pathX.length ? step : pathX.length - 1;
        // The source y is the row times the frame height. Example: row 2 with 32 px frames starts
        // at y 64.
        g.drawRegion(Effects.getImage(imageId), 0, frameRow * Effects.getFrameHeight(imageId), Effects
                .getFrameWidth(imageId), Effects.getFrameHeight(imageId), transform, pathX[idx], pathY[idx],
                3);
    }

    public final void launch(int mode, int startX, int startY, int damage, byte kind, Sprite source,
            Sprite target) {
        this.kind = kind;
        this.target = target;
        this.damage = damage;
        this.source = source;

        // Aims at the sort-key point raised by the target's draw offset.
        int deltaY = target.y + target.getSortKey() - startY - target.getDrawOffsetY();
        int deltaX = target.x - startX;
        int segments;
        segments = (Math.abs(deltaX) + Math.abs(deltaY)) / 20;
        if (segments < 2)
            segments = 2;

        this.pathX = new int[segments];
        this.pathY = new int[segments];

        for (int i = 1; i < segments; i++) {
            this.pathX[i] = startX + i * deltaX / segments;
            this.pathY[i] = startY + i * deltaY / segments;
        }

        int angleSlot = Missile.findAngleIndex(MathUtil.angleOf(deltaX, -deltaY));
        // frameRow is 0, 1 or 2 and picks the strip row for the heading.
        frameRow = Missile.directionIndexTable[angleSlot];
        transform = (angleSlot = Missile.transformTable[angleSlot]);
    }

    public final void onImpact(int type, int startX, int startY, int damage, Sprite source, Sprite target, int effectId) {
    }

    public final void setDelay(int delay) {
    }

    private void applyHit() {

        // A target at 0 hp or less gets the source's status and ends the effect with no impact
        // effect or damage text.
        if (target != null && target.getHp() <= 0) {
            Player2.applyStatus(target, source.objectId);
            finished = true;
            return;
        }

        if (target != null) {
            target.computeKnockback(this.source);
            // Targets on map layers 8 and 5 skip setTarget and the second knockback call.
            if (target.getMapLayer() != 8 && target.getMapLayer() != 5) {
                target.setTarget(this.source);
                target.computeKnockback(this.source);
            }
            game.net.handler.Effects.play(133, target.x,
                    target.y - target.getHeight() / 2);
            this.finished = true;
            if (this.damage > 0)
                MainCanvas.mainMenu.addMessage("- " + this.damage, 0,
                        this.target.x, this.target.y, -1, 2);
        } else
            game.net.handler.Effects.play(133, pathX[step], pathY[step]);

    }

    public final void update() {
        // A missing target ends the effect at once, and applyHit only plays the impact effect.
        if (this.target == null) {
            this.finished = true;
            applyHit();
        }

        this.step++;

        // Pinning step at the length makes the arrival test below fire on each later update as
        // well.
        if (this.step >= this.pathX.length)
            this.step = this.pathX.length;

        if (this.step == this.pathX.length) {
            applyHit();
        }
    }
}

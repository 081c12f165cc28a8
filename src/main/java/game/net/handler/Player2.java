/*
 * Keeps the per-sprite combat state of a character on the battle map: hit points, facing, a short
 * vertical bob, knockback speed and two lists of skill effects. update is the per-tick step. It
 * moves and expires the tooltip, advances the bob, sets onHazard and hitFlag from
 * MapManager.isSolidAt, and then advances and prunes both effect lists through updateObjects. The
 * drawing methods read that state. drawFrame paints the tooltip box, drawLabel paints the hp bar
 * and name while the stun timer runs, and drawObjects and drawObjectsAt paint effect frames looked
 * up in ImageCache under the effect id plus ChunkManager.planeBase.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.game.FontRenderer;
import app.game.ImageCache;
import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.Painter;
import app.scene.EffectLoader;
import app.ui.Fonts;
import com.code.main.MainCanvas;

public class Player2 extends Sprite {
    public int stepCount;
    public int dashCount;
    public short level;
    private boolean invincible = false;
    private boolean shielded = false;
    public short direction2;
    /**
     * True while the bob animation runs; update clears it once bobOffset falls back to 0 or below.
     */
    private boolean bobbing;
    public short bobOffset = 0;
    public boolean flashed;
    public byte pkMode = -1;
    /**
     * Set to 6 on ticks where the map reports the sprite's position as solid, and to 0 on every
     * other tick.
     */
    public int hitFlag;
    public byte mapLayer;
    public short spawnY;
    public short spawnX;
    public int maxHp;
    public int maxMp;
    private short attackPower;
    public short lastAttackId = -1;
    public boolean dead = false;
    /**
     * Current hit points. drawLabel divides by maxHp to size the bar, so maxHp must be nonzero
     * whenever the bar is shown.
     */
    public int hp2;
    /**
     * Written by computeKnockback: knockX and knockY become -3, and the two speeds hold a
     * direction away from the other sprite, reduced into the range -4 to 4.
     */
    public int knockX;
    public int knockY;
    public int knockSpeedX;
    public int knockSpeedY;
    public boolean onHazard;
    /**
     * Effects here are drawn at their own baseX and baseY; the effects list below is drawn
     * relative to this sprite's position instead.
     */
    private ObjectList normalObjects = new ObjectList();
    private ObjectList effects = new ObjectList();
    public int stateIndex;
    public short speed;
    public boolean bossFlag;
    public byte qualityLevel = -1;
    /**
     * bobVelocity, bobAccel, bobMax and bobAmp drive the bob: initBob sets all four, and update
     * rewrites velocity and acceleration when the offset passes bobMax.
     */
    private short bobVelocity;
    public short width;
    public short height;
    public short targetId = -1;
    private short bobAmp;
    public short iconId;
    private int bobAccel;
    private int bobMax;
    public short hitboxW;
    public byte team;
    private byte skillSlot = -1;
    public short targetX = 0;
    public int skillLevel;
    public boolean canJump;
    /**
     * Returned by getFullHp and kept apart from maxHp, which is the value the hp bar divides by.
     */
    public int fullHp = 1000;
    public boolean canBeAttacked = true;
    public int mp;
    public short attackRange;
    private byte flagByte = -1;
    /**
     * drawLabel shows the bar and name only while GameUtils.now() is before this time; at or after
     * it the label is hidden.
     */
    private long stunEndTime;
    public short drawOffsetY;
    public String name = "";
    public long lastTick;

    public void update() {
        // The tooltip is pinned height pixels above the sprite on each tick and dropped once
        // expired, so drawFrame only paints a live one.
        if (super.tooltip != null) {
            super.tooltip.setPosition(super.x, super.y - this.height);
            if (super.tooltip.isExpired()) {
                super.tooltip = null;
            }
        }

        if (this.bobbing) {
            // Offset grows by velocity and velocity grows by acceleration. Worked case from
            // initBob (offset 0, velocity 10, accel 5, max 10, amp 5): offset 10, then 25, which
            // is clamped to 10 with velocity -5 and accel -3; then 5, then -3, which resets to 0
            // and ends the bob.
            this.bobOffset = (short) (this.bobOffset + this.bobVelocity);
            this.bobVelocity = (short) (this.bobVelocity + (short) this.bobAccel);
            if (this.bobOffset > this.bobMax) {
                this.bobOffset = (short) this.bobMax;
                this.bobVelocity = (short) (-this.bobAmp);
                this.bobAccel = (short) (-1 * (this.bobAmp - 2));
            }

            if (this.bobOffset <= 0) {
                this.bobOffset = 0;
                this.bobbing = false;
            }
        }

        // Re-evaluated on every tick, so onHazard and hitFlag always reflect the current position
        // and fall back to false and 0 as soon as the sprite leaves the solid spot.
        if (MapManager.isSolidAt(super.x, super.y)) {
            this.onHazard = true;
            this.hitFlag = 6;
        } else {
            this.onHazard = false;
            this.hitFlag = 0;
        }

        // Called on every tick, so effects advance and finished ones leave both lists even on
        // frames where nothing is drawn.
        this.updateObjects();
    }

    public final void drawFrame(Painter painterP) {
        if (super.tooltip != null) {
            Tooltip tip = super.tooltip;
            Painter g = painterP;
            Tooltip t = tip;
            // The box is centred on t.x, and its top is at t.y - t.boxHeight - 4, six pixels above
            // where the first line is drawn.
            int x = t.x - t.boxWidth / 2;
            int y = t.y - t.boxHeight - 4;
            int w = t.boxWidth;
            int h = t.boxHeight;
            int borderColor = -16777216;
            int fillColor = -1;
            int height = h;
            int width = w;
            int yOff = y;
            int xOffP = x;
            // Four 8x8 corner tiles come from cursorImage: source rows 0, 8, 24 and 16 go to the
            // top-left, top-right, bottom-left and bottom-right corners.
            g.drawRegion(Tooltip.cursorImage, 0, 0, 8, 8, 0, xOffP, yOff, 0);
            g.drawRegion(Tooltip.cursorImage, 0, 8, 8, 8, 0, xOffP + width - 8, yOff, 0);
            g.drawRegion(Tooltip.cursorImage, 0, 24, 8, 8, 0, xOffP, yOff + height - 8, 0);
            g.drawRegion(Tooltip.cursorImage, 0, 16, 8, 8, 0, xOffP + width - 8, yOff + height - 8, 0);
            // Fill with colour -1 in three rectangles that leave the corners to the images: a top
            // strip, a 7-pixel bottom strip that stops above the outline row, and a full-width
            // middle band.
            g.setColor(-1);
            g.fillRect(xOffP + 8, yOff, width - 16, 8);
            g.fillRect(xOffP + 8, yOff + height - 8, width - 16, 8 - 1);
            g.fillRect(xOffP, yOff + 8, width, height - 16);
            // A one-pixel outline in -16777216 runs along all four edges between the corner tiles.
            g.setColor(-16777216);
            g.fillRect(xOffP + 8, yOff, width - 16, 1);
            g.fillRect(xOffP + 8, yOff + height - 1, width - 16, 1);
            g.fillRect(xOffP, yOff + 8, 1, height - 16);
            g.fillRect(xOffP + width - 1, yOff + 8, 1, height - 16);
            // Lines start 2 pixels below t.y - boxHeight and step down 14 pixels each, so three
            // lines sit at offsets 2, 16 and 30.
            int ty = t.y - t.boxHeight;
            int i = 0;

            for (int iLen = t.lines.length; i < iLen; ++i) {
                FontRenderer.dialogFont.drawText(painterP, t.lines[i], t.x, ty + 2, 2, false);
                ty += 14;
            }
        }
    }

    public final void clearTooltip() {
        super.tooltip = null;
    }

    public void render(Painter painterP) {
        this.drawLabel(painterP);
    }

    public final void setStateIndex(int i) {
        this.stateIndex = i;
    }

    public final void drawLabel(Painter painterP) {
        if (this.stunEndTime - GameUtils.now() > 0L) {
            // The bar takes the larger half of the width: a width of 25 gives 25 - 12 = 13.
            int width2 = this.width - this.width / 2;
            painterP.setColor(0);
            byte offsetX = 0;
            // Facing shifts the bar horizontally: direction 3 by -5, 1 by 2, and 0 or 2 by 3; any
            // other value leaves it unshifted.
            if (this.direction2 == 3) {
                offsetX = -5;
            }

            if (this.direction2 == 1) {
                offsetX = 2;
            }

            if (this.direction2 == 2) {
                offsetX = 3;
            }

            if (this.direction2 == 0) {
                offsetX = 3;
            }

            painterP.fillRect(super.x - width2 / 2 + offsetX, super.y - this.getHeight() + 10 - this.drawOffsetY, width2, 3);

            int color;
            // Fill length is width2 * hp2 / maxHp computed in long, so large hp values cannot
            // overflow int. It is clamped to 1 to width2; for example, width2 13 with hp 500 of
            // 1000 gives 6.
            if ((color = (int) ((long) width2 * (long) this.hp2 / (long) this.maxHp)) <= 0) {
                color = 1;
            } else if (color > width2) {
                color = width2;
            }

            // The fill colour comes from comparing the local player's iconId with this sprite's
            // iconId and objectType.
            painterP.setColor(BattleScreen.getTeamColor(((Player2) BattleScreen.player).iconId, this.iconId, super.objectType));
            painterP.fillRect(super.x - width2 / 2 + 1 + offsetX, super.y - this.height + 10 + 1 - this.drawOffsetY, color - 2, 1);
            // The name is drawn 15 pixels above the bar's top edge, and like the bar it is raised
            // further by drawOffsetY.
            Fonts.instance.drawString(painterP, this.name, super.x, super.y + 10 - (this.height + 15) - this.drawOffsetY, 3);
        }
    }

    public final int getX2() {
        return super.x;
    }

    public final int getAttackPower() {
        return this.attackPower;
    }

    public final void setAttack(int attackPower) {
        this.attackPower = (short) attackPower;
    }

    public int getDirection() {
        return this.direction2;
    }

    public final int getFullHp() {
        return this.fullHp;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public final boolean isDead2() {
        return this.dead;
    }

    public void kill() {
        this.dead = true;
    }

    public int getMapLayer() {
        return this.mapLayer;
    }

    public final void clearLayer(int i) {
        this.mapLayer = 0;
    }

    public final int getHp() {
        return this.hp2;
    }

    public final int getMaxHp() {
        return this.maxHp;
    }

    public final int getIconId() {
        return this.iconId;
    }

    public void setHp(int hpP) {
        this.hp2 = hpP;
    }

    public final void setDrawOffsetY(int drawOffsetYP) {
        this.drawOffsetY = (short) drawOffsetYP;
    }

    public final int getDrawOffsetY() {
        return this.drawOffsetY;
    }

    public void initBob() {
        this.bobbing = true;
        this.bobOffset = 0;
        this.bobVelocity = 10;
        this.bobAccel = 5;
        this.bobMax = 10;
        this.bobAmp = 5;
    }

    public void computeKnockback(Sprite sprite) {
        if (sprite != null) {
            this.knockX = -3;
            this.knockY = -3;
            // The raw speed is the position difference times 20, truncated to a short. For a
            // sprite 3 right and 1 above the other, the speeds are 60 and -20.
            this.knockSpeedX = (short) ((super.x - sprite.x) * 20);
            this.knockSpeedY = (short) ((super.y - sprite.y) * 20);

            // Both speeds are halved together until each is within -4 to 4, which keeps their
            // rough ratio. The example goes 60,-20 to 30,-10 to 15,-5 to 7,-3 to 3,-2; negative
            // values shift toward -1, so the loop always ends.
            while (this.knockSpeedX > 4 || this.knockSpeedY > 4 || this.knockSpeedX < -4 || this.knockSpeedY < -4) {
                this.knockSpeedX >>= 1;
                this.knockSpeedY >>= 1;
            }
        }
    }

    public void setFlashed(boolean flagP) {
        this.flashed = true;
    }

    public final void addEffect(SkillEffect skillEffectP, int i, int j) {
        if (skillEffectP != null) {
            skillEffectP.baseX = (short) i;
            skillEffectP.baseY = (short) j;
            this.effects.add(skillEffectP);
        }

    }

    public final void addSimpleEffect(int i, int j, int k) {
        SkillEffect effect = new SkillEffect(i, '\0');
        this.effects.add(effect);
    }

    public final void addTimedEffect(int i, int j, int k, long l) {
        SkillEffect effect = new SkillEffect(47, j, k, 0L);
        this.effects.add(effect);
    }

    public final void addOrUpdateEffect(int id, int dmgMax, int dmgMin, long timeMS, boolean looping, boolean reversed, boolean mirrored, int animStride, byte damageType) {
        int count;
        // Searches for an effect with the same effectId. A match only gets its endTime refreshed
        // and the method returns, so the other arguments apply only when a new effect is created.
        if ((count = this.effects.size()) > 0) {
            for (int i = 0; i < count; ++i) {
                SkillEffect effect;
                if ((effect = (SkillEffect) this.effects.get(i)) != null && effect.effectId == id) {
                    effect.endTime = timeMS;
                    return;
                }
            }
        }

        // A new effect is built from the id, time and flags, has damageType stored as its rate,
        // and is appended to the effects list.
        SkillEffect effect2 = new SkillEffect(id, timeMS, looping, reversed, mirrored, animStride);
        SkillEffect effect3 = effect2;
        byte rateValue = damageType;
        SkillEffect sameEffect = effect2;
        effect2.rate = rateValue;
        this.effects.add(effect3);
    }

    public int getSortKey() {
        return 0;
    }

    /**
     * The argument i is a vertical offset applied only to the effects list; normalObjects are
     * drawn at their own base coordinates.
     */
    public final void drawObjects(Painter painterP, int i) {
        for (int j = 0; j < this.normalObjects.size(); ++j) {
            SkillEffect skillEffect;
            if ((skillEffect = (SkillEffect) this.normalObjects.get(j)) != null) {
                Painter painter = painterP;
                SkillEffect skillEffectP = skillEffect;
                EffectLoader effectLoader;
                // An effect is drawn only when it is ready, its loader is cached under the numeric
                // sum of currentId and planeBase as text, that loader has finished loading, and
                // the current frame index exists in it.
                if (skillEffect.isReady() && (effectLoader = (EffectLoader) ImageCache.cache.lookup(skillEffectP.currentId + ChunkManager.planeBase + "")) != null && (effectLoader == null || effectLoader.loaded) && skillEffectP.frameValue < effectLoader.groups.size()) {
                    EffectFrame frame = (EffectFrame) effectLoader.groups.get(skillEffectP.frameValue);
                    try {
                        ObjectList parts = frame.parts;

                        for (int p = 0; p < parts.size(); ++p) {
                            Vector3 part = (Vector3) parts.get(p);
                            ClipRect clipRect = effectLoader.shapes[part.z];
                            CacheEntry cacheEntry;
                            if ((cacheEntry = ImageCache.getEntry((short) (skillEffectP.currentId + ChunkManager.planeBase))) != null && cacheEntry.image != null) {
                                short animX = part.x;
                                int clipW = clipRect.width;
                                int clipH = clipRect.height;
                                short clipX = clipRect.x;
                                short clipY = clipRect.y;
                                // Source rectangles are kept inside the image. Origins past an
                                // edge reset to 0, and extents are trimmed: a 64-pixel-wide image
                                // with clipX 60 and clipW 10 draws only 4 columns.
                                if (clipX > cacheEntry.image.getWidth()) {
                                    clipX = 0;
                                }

                                if (clipY > cacheEntry.image.getHeight()) {
                                    clipY = 0;
                                }

                                if (clipX + clipW > cacheEntry.image.getWidth()) {
                                    clipW = cacheEntry.image.getWidth() - clipX;
                                }

                                if (clipY + clipH > cacheEntry.image.getHeight()) {
                                    clipH = cacheEntry.image.getHeight() - clipY;
                                }

                                // Parts of type 1 are drawn with transform 2 and all others with
                                // 0; each part is offset by its own x and y from the effect's base
                                // position.
                                painter.drawRegion(cacheEntry.image, clipX, clipY, clipW, clipH, part.type == 1 ? 2 : 0, skillEffectP.baseX + animX, skillEffectP.baseY + part.y, 0);
                            }
                        }
                    } catch (Exception e) {
                        new StringBuilder(" loi tai e  ").append(skillEffectP.currentId);
                        GameUtils.reserve();
                    }
                }
            }
        }

        for (int i2 = 0; i2 < this.effects.size(); ++i2) {
            SkillEffect skillEffect;
            if ((skillEffect = (SkillEffect) this.effects.get(i2)) != null) {
                // vertical offset taken from the label map entry for this effect
                int labelOffset = 0;
                String label;
                // Label values select the offset: 1 gives 55 - height, 2 gives 27 - height/2, and
                // any other positive n gives 27 - height/2 - n. With a height of 40 these are 15,
                // 7 and, for n = 5, 2. The label must parse as an int, because the parse is
                // outside the try.
                if ((label = (String) BattleScreen.labelMap.lookup(String.valueOf(skillEffect.currentId))) != null) {
                    int parsed;
                    if ((parsed = Integer.parseInt(label)) == 1) {
                        labelOffset = 55 - this.getHeight();
                    } else if (parsed == 2) {
                        labelOffset = 27 - this.getHeight() / 2;
                    } else if (parsed > 0) {
                        labelOffset = 27 - this.getHeight() / 2 - parsed;
                    }
                }

                short baseX = super.x;
                // Effects in this list follow the sprite: they are anchored at its x and at its y
                // plus i and the label offset.
                int baseY = super.y + i + labelOffset;
                Painter painter1 = painterP;
                SkillEffect skillEffectP1 = skillEffect;
                EffectLoader effectLoader;
                if (skillEffect.isReady() && (effectLoader = (EffectLoader) ImageCache.cache.lookup(skillEffectP1.currentId + ChunkManager.planeBase + "")) != null && (effectLoader == null || effectLoader.loaded) && skillEffectP1.frameValue < effectLoader.groups.size()) {
                    EffectFrame frame = (EffectFrame) effectLoader.groups.get(skillEffectP1.frameValue);

                    try {
                        ObjectList parts = frame.parts;

                        for (int p = 0; p < parts.size(); ++p) {
                            Vector3 part = (Vector3) parts.get(p);
                            ClipRect clipRect = effectLoader.shapes[part.z];
                            CacheEntry cacheEntry;
                            if ((cacheEntry = ImageCache.getEntry((short) (skillEffectP1.currentId + ChunkManager.planeBase))) != null && cacheEntry.image != null) {
                                short animX = part.x;
                                int clipW = clipRect.width;
                                int clipH = clipRect.height;
                                short clipX = clipRect.x;
                                short clipY = clipRect.y;
                                if (clipX > cacheEntry.image.getWidth()) {
                                    clipX = 0;
                                }

                                if (clipY > cacheEntry.image.getHeight()) {
                                    clipY = 0;
                                }

                                if (clipX + clipW > cacheEntry.image.getWidth()) {
                                    clipW = cacheEntry.image.getWidth() - clipX;
                                }

                                if (clipY + clipH > cacheEntry.image.getHeight()) {
                                    clipH = cacheEntry.image.getHeight() - clipY;
                                }

                                painter1.drawRegion(cacheEntry.image, clipX, clipY, clipW, clipH, part.type == 1 ? 2 : 0, baseX + animX, baseY + part.y, 0);
                            }
                        }
                    } catch (Exception e) {
                        new StringBuilder(" loi tai e  ").append(skillEffectP1.currentId);
                        GameUtils.reserve();
                    }
                }
            }
        }

    }

    /**
     * Same pass as drawObjects, but normalObjects draw their frame's altParts, shifted down by i,
     * and the effects list is drawn through drawRaw.
     */
    public final void drawObjectsAt(Painter painterP, int i) {
        for (int j = 0; j < this.normalObjects.size(); ++j) {
            SkillEffect skillEffect;
            if ((skillEffect = (SkillEffect) this.normalObjects.get(j)) != null) {
                int k = i;
                Painter painter = painterP;
                SkillEffect skillEffectP = skillEffect;
                EffectLoader effectLoader;
                if (skillEffect.isReady() && (effectLoader = (EffectLoader) ImageCache.cache.lookup(skillEffectP.currentId + ChunkManager.planeBase + "")) != null && (effectLoader == null || effectLoader.loaded) && skillEffectP.frameValue < effectLoader.groups.size()) {
                    EffectFrame frame = (EffectFrame) effectLoader.groups.get(skillEffectP.frameValue);

                    try {
                        ObjectList altParts = frame.altParts;

                        for (int p = 0; p < altParts.size(); ++p) {
                            Vector3 part = (Vector3) altParts.get(p);
                            ClipRect clipRect = effectLoader.shapes[part.z];
                            CacheEntry cacheEntry;
                            if ((cacheEntry = ImageCache.getEntry((short) (skillEffectP.currentId + ChunkManager.planeBase))) != null && cacheEntry.image != null) {
                                short animX = part.x;
                                int clipW = clipRect.width;
                                int clipH = clipRect.height;
                                short clipX = clipRect.x;
                                short clipY = clipRect.y;
                                if (clipX > cacheEntry.image.getWidth()) {
                                    clipX = 0;
                                }

                                if (clipY > cacheEntry.image.getHeight()) {
                                    clipY = 0;
                                }

                                if (clipX + clipW > cacheEntry.image.getWidth()) {
                                    clipW = cacheEntry.image.getWidth() - clipX;
                                }

                                if (clipY + clipH > cacheEntry.image.getHeight()) {
                                    clipH = cacheEntry.image.getHeight() - clipY;
                                }

                                painter.drawRegion(cacheEntry.image, clipX, clipY, clipW, clipH, part.type == 1 ? 2 : 0, skillEffectP.baseX + animX, skillEffectP.baseY + part.y + k, 0);
                            }
                        }
                    } catch (Exception e) {
                        new StringBuilder("loi ne ").append(skillEffectP.effectId);
                        GameUtils.reserve();
                    }
                }
            }
        }

        for (int i2 = 0; i2 < this.effects.size(); ++i2) {
            SkillEffect skillEffect;
            if ((skillEffect = (SkillEffect) this.effects.get(i2)) != null) {
                int j2 = 0;
                String label;
                if ((label = (String) BattleScreen.labelMap.lookup(String.valueOf(skillEffect.currentId))) != null) {
                    int k2;
                    if ((k2 = Integer.parseInt(label)) == 1) {
                        j2 = 55 - this.getHeight();
                    } else if (k2 == 2) {
                        j2 = 27 - this.getHeight() / 2;
                    } else if (k2 > 0) {
                        j2 = 27 - this.getHeight() / 2 - k2;
                    }
                }

                // drawRaw receives the sprite's position with the same label-derived offset that
                // drawObjects uses.
                skillEffect.drawRaw(painterP, super.x, super.y + i + j2);
            }
        }

    }

    /**
     * Each effect is updated once, then removed from its list when the update marks it finished.
     */
    public final void updateObjects() {
        for (int i = 0; i < this.normalObjects.size(); ++i) {
            SkillEffect sprite;
            if ((sprite = (SkillEffect) this.normalObjects.get(i)) != null) {
                sprite.update();
                if (sprite.finished) {
                    this.normalObjects.remove(sprite);
                }
            }
        }

        for (int i = 0; i < this.effects.size(); ++i) {
            SkillEffect sprite;
            if ((sprite = (SkillEffect) this.effects.get(i)) != null) {
                sprite.update();
                if (sprite.finished) {
                    this.effects.remove(sprite);
                }
            }
        }

    }

    public final void setDirection(byte bP) {
        this.direction2 = (short) bP;
    }

    /**
     * The sprite is killed by the character with id i. A monster (objectType 1) also gets hp 0, and
     * the main menu drops it if it is the current target. Any other objectType does nothing.
     */
    public static void applyStatus(Sprite spriteP, int i) {
        Sprite menuItem = MainCanvas.mainMenu.findUnit((short) i, 0);
        if (spriteP.objectType == 1) {
            spriteP.onKilledBy(menuItem);
            spriteP.setHp(0);
            if (MainCanvas.mainMenu.target != null && spriteP.equals(MainCanvas.mainMenu.target)) {
                MainCanvas.mainMenu.target = null;
            }
        } else if (spriteP.objectType == 0) {
            spriteP.onKilledBy(menuItem);
        }

    }

    public boolean canBeAttacked() {
        return this.canBeAttacked;
    }

    public final void setPkMode(byte pkMode) {
        this.pkMode = pkMode;
    }

    public final byte getPkMode() {
        return this.pkMode;
    }

    /**
     * Returns false as soon as any non-null effect has its mirrored flag set; an empty list gives
     * true.
     */
    public boolean isEffectIdle() {
        boolean flag = true;
        int i = 0;

        for (int j = this.effects.size(); i < j; ++i) {
            SkillEffect skillEffect;
            if ((skillEffect = (SkillEffect) this.effects.get(i)) != null && skillEffect.mirrored) {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Returns false when any non-null effect has its reverse flag set; an empty list gives true.
     */
    public final boolean allEffectsDone() {
        boolean flag = true;
        int i = 0;

        for (int j = this.effects.size(); i < j; ++i) {
            SkillEffect skillEffect;
            if ((skillEffect = (SkillEffect) this.effects.get(i)) != null && skillEffect.reverse) {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Returns false when any non-null effect has its looping flag set; an empty list gives true.
     */
    public final boolean noEffectsTimed() {
        boolean flag = true;
        int i = 0;

        for (int j = this.effects.size(); i < j; ++i) {
            SkillEffect skillEffect;
            if ((skillEffect = (SkillEffect) this.effects.get(i)) != null && skillEffect.looping) {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Empties both lists at once, so no effect of this sprite is updated or drawn after the call.
     */
    public final void clearEffects() {
        this.effects.items.removeAllElements();
        this.normalObjects.items.removeAllElements();
    }

    public int getRank() {
        return 0;
    }

    public final boolean isBoss() {
        return this.bossFlag;
    }

    public final void setMaxHp(int i) {
        this.maxHp = i;
    }

    public final void setMaxMp(int i) {
        this.maxMp = i;
    }

    public final int getSpeed2() {
        return this.speed;
    }

    public int getLevel() {
        return 0;
    }
}

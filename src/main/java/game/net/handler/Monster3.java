/*
 * Drives and draws a monster whose attack animation is read from a table. startAttack records the
 * attack type, switches mapLayer to 3 and resets the frameRow/frameCol cursor. Each updateAttack
 * call then runs pursue, which reads the next frame from the MapData2 entry keyed by attackType;
 * after the last row, pursue returns the monster to layer 0 and marks the listener finished. While
 * mapLayer is 3, advanceAnimation leaves animFrame alone, and render draws that frame directly by
 * animFrame instead of through getFrameIndex. Frame art comes from the first MonsterFrame of the
 * spawner cached under monsterId.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import com.code.main.MainCanvas;

public class Monster3 extends Monster {

    private ObjectList animator = new ObjectList();
    /**
     * Marked finished when the attack animation runs out and when a new attack starts.
     */
    public SkillEffect listener;
    public boolean attacking;
    public boolean moving2;
    /**
     * Row and column cursor into the MapData2 frame table that pursue walks.
     */
    int frameRow;
    int frameCol;

    public Monster3(int i) {
        super(i);
    }

    public Monster3() {
    }

    @Override
    public void update() {
        super.update();
    }

    public void pursue() {
        Monster3 m = this;
        MapData2 v = null;
        // The key is the decimal text of attackType. If there is no entry, frameRow and frameCol
        // stay where they are.
        v = (MapData2) BattleScreen.itemTable.lookup(String.valueOf((short) m.attackType));
        if(v==null)
            return;
        byte[][] array = v.layerA;
        // dir 1 reads layerB and any other dir reads layerA. With rows of lengths 2 and 3, calls
        // read [0][0], [0][1], [1][0], [1][1] and then [1][2], and that fifth call ends the cycle,
        // leaving animFrame and mapLayer at 0.
        if (m.dir == 1) {
            array = v.layerB;
        }
        // Walks frameCol across a row, then moves to the next row. After the last row, it resets
        // to frame 0 with mapLayer 0 and asks the listener to stop. startAttack resets both
        // counters to 0.
        byte[] dada = array[m.frameRow];
        m.animFrame = dada[m.frameCol];

        m.frameCol++;

        if (m.frameCol > dada.length - 1) {

            m.frameRow++;
            m.frameCol = 0;

            if (m.frameRow > array.length - 1) {
                m.frameRow = 0;
                m.animFrame = 0;
                m.mapLayer = 0;
                if (m.listener != null) {
                   m.listener.finished = true;
                }
            }
        }

    }

    public void updateAttack() {
        Monster3 m = this;
        // tick counts every call, including those that skip the animation; startAttack zeroes both
        // tick and attackCount.
        m.tick++;
        if (m.attackCount > 2) {
            m.mapLayer = 0;
            return;
        }
        m.pursue();
    }

    public final void render(Painter painter) {
        Monster3 npc = this;
        // startAttack sets needsRedraw; layer 8 is skipped only once stunTicks has run out.
        if ((npc.mapLayer == 8 && npc.stunTicks <= 0) || !npc.needsRedraw) {
            return;
        }

        ObjectList list = new ObjectList();

        MonsterSpawner spawner;
        // Frame data is looked up per monsterId; with no entry or an empty list, the monster is
        // not drawn.
        if ((spawner = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(npc.monsterId + "")) != null) {
            list = spawner.getMonsters();
        }

        if (list.size() == 0) {
            return;
        }
        try {
            npc.drawLabel(painter);

            MonsterFrame monster;
            if ((monster = (MonsterFrame) list.get(0)) != null) {

                byte colorIndex = monster.imageIndex;

                // The selection mark is the 36 by 14 cell in row frame of zeroImage, drawn 7
                // pixels below y.
                if (MainCanvas.mainMenu.target != null && npc.equals(MainCanvas.mainMenu.target)) {
                    painter.drawRegion(BattleScreen.zeroImage, 0, npc.frame * 14, 36, 14, 0, ((Sprite) npc).x, ((Sprite) npc).y + 7, 3);
                }

                npc.drawObjectsAt(painter, npc.getSortKey());

                MonsterSpawner spawner2;
                if ((spawner2 = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(npc.monsterId + "")) != null) {

                    // Filled from the frame data only while either dimension is still 0.
                    if (npc.width == 0 || npc.height == 0) {
                        npc.width = monster.width;
                        npc.height = monster.height;
                    }

                    byte layer = npc.mapLayer;
                    if (npc.mapLayer == 9) {
                        boolean moving = npc.inRange;
                    }

                    // A negative imageIndex means no extra image. With a penalty effect it is
                    // drawn regardless of onHazard, without one only while onHazard is false, and
                    // in both cases only when allEffectsDone.
                    if (colorIndex >= 0) {
                        byte[] offsets = monster.getOffsets(monster.getFrameIndex(npc.animFrame, layer, npc.dir));

                        Painter g;
                        if ((npc).hasPenaltyEffect()) {
                            if (npc.allEffectsDone()) {
                                g = painter;
                                int drawX = npc.x + npc.stepCount + offsets[0];
                                int drawY = npc.y - npc.bobOffset + npc.dashCount + npc.bounce + offsets[1];
                                g.drawImage(BattleScreen.frames[colorIndex], drawX, drawY, 0);

                            }
                        } else {
                            if (!npc.onHazard && npc.allEffectsDone()) {
                                g = painter;
                                int drawX = npc.x + npc.stepCount + offsets[0];
                                int drawY = npc.y - npc.bobOffset + npc.dashCount + npc.bounce + offsets[1];
                                g.drawImage(BattleScreen.frames[colorIndex], drawX, drawY, 0);
                            }
                        }
                    }

                    // Layer 3 uses animFrame as the frame index itself, since pursue fills it from
                    // the MapData2 table; other layers map animFrame, layer and dir through
                    // getFrameIndex.
                    if (npc.allEffectsDone()) {
                        if (layer != 3) {
                            monster.drawFrame(painter, monster.getFrameIndex(npc.animFrame, layer, npc.dir), npc.x + npc.stepCount, npc.y - npc.bobOffset + npc.dashCount - npc.drawOffsetY + npc.bounce, npc.facing, spawner2.getImage());
                        } else {
                            // A failure here is caught, so drawObjects, the hazard overlay and the
                            // label still draw.
                            try {
                                monster.drawFrame(painter, npc.animFrame, npc.x + npc.stepCount, npc.y - npc.bobOffset + npc.dashCount - npc.drawOffsetY + npc.bounce, npc.facing, spawner2.getImage());
                            } catch (Exception ex) {
                                new StringBuilder("LOI NE ").append(npc.animFrame).append(". Trang thai : ").append(layer);
                            }
                        }
                    }
                }
            }
            npc.drawObjects(painter, npc.getSortKey());

            // The cell is 44 by 20: tileId is 40 unless mapLayer is 0 or direction2 is 0 or 1,
            // plus 20 on alternate frame pairs. For example, frameCounter 6 gives 6 / 2 % 2 = 1,
            // so the source y is tileId + 20.
            if (npc.onHazard && !npc.hasPenaltyEffect()) {
                int tileId = 0;
                if (!(npc.mapLayer == 0 || npc.direction2 == 1 || npc.direction2 == 0)) {
                    tileId = 40;
                }
                painter.drawRegion(BattleScreen.backdrop, 0, tileId + MainCanvas.frameCounter / 2 % 2 * 20, 44, 20, 0, npc.x, npc.y, 3);
            }

            npc.renderLabel(painter);


        } catch (Exception ex) {
            new StringBuilder(" loi ne monster: ").append(npc.objectId).append(" > ").append(npc.monsterId).append(" >> ").append(ex.toString());
            GameUtils.reserve();
        }
    }

    public final void advanceAnimation() {
        Monster npc = this;
        // Layer 3 frames come from pursue, so they are not advanced here.
        if (npc.mapLayer == 3) {
            return;
        }
        ObjectList list = new ObjectList();

        MonsterSpawner spawner;
        if ((spawner = (MonsterSpawner) MonsterSpawner.monsterCache.lookup(npc.monsterId + "")) != null) {
            list = spawner.getMonsters();
        }

        if (list.size() <= 0) {
            return;
        }
        MonsterFrame monster = (MonsterFrame) list.get(0);
        byte layer = npc.mapLayer;
        boolean moving = npc.inRange;
        // Keeps animFrame below the frame count of the current layer and dir. A state the data
        // lacks, or a block with no frames, keeps the frame.
        npc.animFrame = (byte) monster.nextFrame(npc.animFrame, layer, npc.dir);
    }

    @Override
    public void startAttack(int type) {
        Monster3 n = this;
        n.attackType = (byte) type;
        n.needsRedraw = true;
        // Layer 12 only records attackType and requests a redraw.
        if (n.mapLayer == 12) {
            return;
        }
        // Taken only when fullHp is above 0 or exactly -2. mapLayer is set to 3 right after, so
        // what stays is savedX/savedY for type 1, or for type 0 a flee point 16 pixels to either
        // side of target2 on each axis, which needs target2 set.
        if (n.fullHp > 0 || n.fullHp == -2) {
            if (n.type == 1) {
                n.savedX = n.x;
                n.savedY = n.y;
                n.mapLayer = 11;
            } else if (n.type == 0) {
                n.mapLayer = 6;
                n.fleeX = (short) (n.target2.x + (ChunkManager.randomBelow(10) < 5
                        ? 16 : -16));
                n.fleeY = (short) (n.target2.y + (ChunkManager.randomBelow(10) < 5
                        ? 16 : -16));
            } else {
                n.mapLayer = 3;
            }
        }

        // Every call outside layer 12 restarts the attack animation at the first cell, ends the
        // listener's effect, and clears knockback, tick and attackCount.
        n.mapLayer = 3;
        n.attackKind = (short) type;
        n.frameRow = 0;
        n.attacking = false;
        n.animFrame = 0;
        n.frameCol = 0;
        n.moving2 = false;
        if (n.listener != null) {
            n.listener.finished = true;
        }
        n.knockY2 = 0;
        n.knockX2 = 0;
        n.tick = 0;
        n.attackCount = 0;
    }
}

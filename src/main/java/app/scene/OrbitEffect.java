/*
 * Moves sixteen particles outward from a center point and spawns effect 23 at each particle's
 * position on every update until a short lifetime ends. Positions are kept multiplied by 1000, and
 * update divides them back to whole coordinates.
 */
package app.scene;

import app.map.ObjectList;

import game.net.handler.Actor;
import game.net.handler.Battler;

import app.chat.MathUtil;

import game.effects.Effects;

public final class OrbitEffect extends Actor
{

    private int scale;
    private ObjectList particles;
    private int lifetime;
    private byte[] order;
    private int centerX;
    private int centerY;

    public OrbitEffect(int i, int j)
    {
        particles = new ObjectList();
        order = (new byte[] {
            12, 11, 10, 9, 8, 7, 6, 5, 4, 3,
            2, 1, 0, 23, 22, 21, 20, 19, 18, 17,
            16, 15, 14, 13
        });
        centerX = i;
        centerY = j;
        lifetime = 7;
        scale = 10;
        int k = 0;
        do
        {
            if(k >= 16)
                break;
            Battler battler = new Battler();
            battler.posX = centerX * 1000;
            battler.posY = centerY * 1000;
            // The angle argument k*225/10 uses integer division, giving 0, 22, 45, 67 and so on up
            // to 337. The x speed is doubled, so the spread is twice as wide as it is tall.
            battler.velocityX = 2 * MathUtil.cos((k * 225) / 10) * scale;
            battler.velocityY = MathUtil.sin((k * 225) / 10) * scale;
            battler.pivotX = 0;
            particles.add(battler);
            k++;
        } while(true);
    }

    public final void update()
    {
        // Starting from 7, lifetime reaches 0 on the seventh call, which sets finished. The
        // particles still move on that call.
        if(lifetime >= 0)
            lifetime--;
        if(lifetime <= 0)
            finished = true;
        for(int i = 0; i < particles.size(); i++)
        {
            Battler battler = (Battler)particles.get(i);
            int j = battler.posX / 1000;
            int k = battler.posY / 1000;
            Effects.spawnEffect(j, k, 23);
            battler.posX += battler.velocityX;
            battler.posY += battler.velocityY;
        }
    }
}

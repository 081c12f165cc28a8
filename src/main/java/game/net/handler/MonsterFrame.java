package game.net.handler;

import app.map.ObjectList;
import app.map.Painter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

/**
 * The decoded art of a monster or NPC: the clip rectangles of its sheet, its frames (EffectFrame,
 * parts only) with the shadow offsets of each frame, and the frame sequences per state and
 * direction. Data layout (big-endian), as the /datamons files, the "monst" records, the monster
 * data packet and the NPC packet carry it:
 * s8 imageIndex, s16 width, s16 height, s16 verticalOffset,
 * s8 clips; clips x {s16 x, s16 y, s16 w, s16 h},
 * s16 frames; frames x {s8 dx, s8 dy, s8 parts; parts x {s16 x, s16 y, s8 clip, s8 type}},
 * s8 states; states x {s8 dirs; dirs x {s8 len; len x s8 frame}}.
 */
public final class MonsterFrame {
    public String title = "";
    public short fileIndex;
    public byte imageIndex = -1;
    public short width;
    public short height;
    public short verticalOffset;
    public ClipRect[] clipRects = new ClipRect[0];
    public ObjectList frameList = new ObjectList();
    private byte[][] offsets = new byte[0][];
    private ByteBlock[][] sequences = new ByteBlock[0][];

    /**
     * Malformed or short data keeps whatever was read so far.
     */
    public MonsterFrame(byte[] data, short fileIndex) {
        this.fileIndex = fileIndex;
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            this.imageIndex = in.readByte();
            this.width = in.readShort();
            this.height = in.readShort();
            this.verticalOffset = in.readShort();
            ClipRect[] clips = new ClipRect[in.readByte()];
            for (int i = 0; i < clips.length; ++i) {
                clips[i] = new ClipRect(i, in.readShort(), in.readShort(), in.readShort(), in.readShort());
            }
            this.clipRects = clips;
            byte[][] offs = new byte[in.readShort()][];
            this.offsets = offs;
            for (int i = 0; i < offs.length; ++i) {
                offs[i] = new byte[]{in.readByte(), in.readByte()};
                ObjectList parts = new ObjectList();
                for (int n = in.readByte(), p = 0; p < n; ++p) {
                    Vector3 part = new Vector3(in.readShort(), in.readShort(), in.readByte());
                    part.type = in.readByte();
                    parts.add(part);
                }
                this.frameList.add(new EffectFrame(parts, new ObjectList()));
            }
            ByteBlock[][] seqs = new ByteBlock[in.readByte()][];
            this.sequences = seqs;
            for (int s = 0; s < seqs.length; ++s) {
                seqs[s] = new ByteBlock[in.readByte()];
                for (int d = 0; d < seqs[s].length; ++d) {
                    byte[] frames = new byte[in.readByte()];
                    in.readFully(frames);
                    seqs[s][d] = new ByteBlock(frames);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The frame indices of a state; a direction the state lacks falls back to its first one, and
     * a state the data lacks gives null.
     */
    public ByteBlock getSequence(int state, int dir) {
        if (state < 0 || state >= this.sequences.length || this.sequences[state] == null || this.sequences[state].length == 0) {
            return null;
        }
        ByteBlock[] dirs = this.sequences[state];
        return dirs[dir >= 0 && dir < dirs.length ? dir : 0];
    }

    /** The frame after frame in the state's sequence for dir; a state the data lacks, or an empty sequence, keeps frame. */
    public int nextFrame(int frame, int state, int dir) {
        ByteBlock seq = this.getSequence(state, dir);
        return seq == null || seq.data.length == 0 ? frame : (frame + 1) % seq.data.length;
    }

    public int getFrameIndex(int anim, int state, int dir) {
        ByteBlock seq = this.getSequence(state, dir);
        if (seq == null || seq.data == null || seq.data.length == 0) {
            return 0;
        }
        byte[] frames = seq.data;
        return frames[(anim & 0x7fffffff) % frames.length];
    }

    /**
     * {dx, dy} of the shadow image under the given frame.
     */
    public byte[] getOffsets(int frame) {
        return this.offsets[frame];
    }

    /**
     * Draws the parts of a frame at (x, y); flip 2 mirrors them around x, and parts of type 1 take
     * the opposite mirror setting to the body.
     */
    public void drawFrame(Painter g, int frame, int x, int y, int flip, Image img) {
        EffectFrame f;
        if (img == null || (f = (EffectFrame) this.frameList.get(frame)) == null) {
            return;
        }
        for (int i = 0; i < f.parts.size(); ++i) {
            Vector3 part = (Vector3) f.parts.get(i);
            ClipRect clip = this.clipRects[part.z];
            int cx = clip.x > img.getWidth() ? 0 : clip.x;
            int cy = clip.y > img.getHeight() ? 0 : clip.y;
            int w = cx + clip.width > img.getWidth() ? img.getWidth() - cx : clip.width;
            int h = cy + clip.height > img.getHeight() ? img.getHeight() - cy : clip.height;
            int px = flip == 2 ? -part.x - w : part.x;
            int transform = part.type != 1 ? flip : (flip == 2 ? 0 : 2);
            g.drawRegion(img, cx, cy, w, h, transform, x + px, y + part.y, 0);
        }
    }
}

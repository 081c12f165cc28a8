/*
 * Decodes a binary effect description into shapes, point groups, a lookup array and byte tables.
 * load fetches the stored bytes for key "eff" plus the id and passes them to parse. It then sets
 * two expiry stamps and registers the instance in ImageCache under the decimal id. parse runs at
 * most once per instance because loaded is set true even for null or malformed input, so later
 * calls do nothing. The stream is read in a fixed order: shapes, groups of points, lookup, one
 * skipped byte, three tables, then three offset bytes.
 */
package app.scene;

import app.game.ImageCache;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.RmsStore;

import com.code.main.MainCanvas;

import game.net.handler.ClipRect;
import game.net.handler.EffectFrame;
import game.net.handler.Vector3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class EffectLoader {

	public long loadExpiry;
	public long refreshExpiry;
	public ObjectList groups;
	private ObjectList pending;
	public ClipRect[] shapes;
	public byte[][] tables;
	public byte[] lookup;
	public int baseLevel;
	public int maxLevel;
	public byte[] offsets;
	public boolean loaded;

	public EffectLoader() {
		this.groups = new ObjectList();
		this.pending = new ObjectList();
		this.tables = new byte[4][];
		this.offsets = new byte[4];
		this.loaded = false;
	}

	public final void parse(final byte[] data) {
		if (!this.loaded) {
			if (data != null) {
				DataInputStream byteArrayInputStream = null;
				try {
					int i = 0;
					this.groups.items.removeAllElements();
					this.shapes = null;
					byteArrayInputStream = new DataInputStream(new ByteArrayInputStream(data));
					// The count is a signed byte, so a value above 127 reads as negative and the
					// array allocation throws, which the catch below absorbs.
					final byte shapeCount = byteArrayInputStream.readByte();
					this.shapes = new ClipRect[shapeCount];
					for (int index = 0; index < shapeCount; ++index) {
						this.shapes[index] = new ClipRect(byteArrayInputStream.readUnsignedByte(), byteArrayInputStream.readUnsignedByte(), byteArrayInputStream.readUnsignedByte(), byteArrayInputStream.readUnsignedByte(), byteArrayInputStream.readUnsignedByte());
					}
					final short groupCount = byteArrayInputStream.readShort();
					for (int j = 0; j < groupCount; ++j) {
						final byte pointCount = byteArrayInputStream.readByte();
						final ObjectList primary = new ObjectList();
						final ObjectList secondary = new ObjectList();
						for (int k = 0; k < pointCount; ++k) {
							// Each point takes seven bytes: two shorts and a byte for the
							// constructor, then the type and subtype bytes.
							final Vector3 vector3 = new Vector3(byteArrayInputStream.readShort(), byteArrayInputStream.readShort(), byteArrayInputStream.readByte());
							vector3.type = byteArrayInputStream.readByte();
							vector3.subtype = byteArrayInputStream.readByte();
							// Subtype 0 goes to the primary list and any other subtype to the
							// secondary list.
							if (vector3.subtype == 0)
								primary.add(vector3);
							else
								secondary.add(vector3);
							// Tracks the largest absolute y over every group, so points with y of
							// -12 and 5 leave i at 12.
							if (i < MainCanvas.abs(vector3.y)) {
								i = MainCanvas.abs(vector3.y);
							}
						}
						this.groups.add(new EffectFrame(primary, secondary));
					}
					// With zero shapes this index throws, and the catch keeps the groups parsed so
					// far.
					this.baseLevel = this.shapes[0].width;
					this.maxLevel = (short) i;
					// The length is an unsigned byte (0 to 255); each entry is read as a short but
					// only its low 8 bits are kept, so 300 is stored as 44.
					this.lookup = new byte[(short) byteArrayInputStream.readUnsignedByte()];
					for (int l = 0; l < this.lookup.length; ++l) {
						this.lookup[l] = (byte) byteArrayInputStream.readShort();
					}
					// One byte is read and discarded before the table lengths.
					byteArrayInputStream.readByte();
					this.tables[0] = new byte[byteArrayInputStream.readByte()];
					for (int n = 0; n < this.tables[0].length; ++n) {
						this.tables[0][n] = byteArrayInputStream.readByte();
					}
					this.tables[1] = new byte[byteArrayInputStream.readByte()];
					for (int index = 0; index < this.tables[1].length; ++index) {
						this.tables[1][index] = byteArrayInputStream.readByte();
					}
					this.tables[3] = new byte[byteArrayInputStream.readByte()];
					for (int index = 0; index < this.tables[3].length; ++index) {
						this.tables[3][index] = byteArrayInputStream.readByte();
					}
					this.loaded = true;
					try {
						this.offsets[0] = (byte) (this.tables[0].length - 7);
						this.offsets[1] = (byte) (this.tables[1].length - 7);
						this.offsets[2] = (byte) (this.tables[3].length - 7);
						this.offsets[3] = (byte) (this.tables[3].length - 7);
					}
					catch (Exception ignored) {}
					// Only three offset bytes are read; the fourth slot copies the third.
					this.offsets[0] = byteArrayInputStream.readByte();
					this.offsets[1] = byteArrayInputStream.readByte();
					this.offsets[2] = byteArrayInputStream.readByte();
					this.offsets[3] = this.offsets[2];
				}
				catch (Exception ex) {
					// malformed data: keep whatever was parsed so far
				}
				finally {
					try {
						byteArrayInputStream.close();
					}
					catch (Exception ignored) {}
				}
			}
			// Setting loaded here covers null data too, so a later call with valid data is
			// ignored.
			this.loaded = true;
		}
	}

	public final boolean load(final int i) {
		try {
			// Returns false when nothing is stored under the key; any exception also yields false.
			final byte[] data = RmsStore.loadData("eff" + i);
			if (data == null) {
				return false;
			}
			final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
			final byte[] array = new byte[(short)stream.available()];
			stream.read(array, 0, array.length);
			this.parse(array);
			// The load stamp is 60000 ahead of GameUtils.now(), and the refresh stamp below is
			// 10000 ahead.
			this.loadExpiry = GameUtils.now() + 60000L;
			// The cache key is the plain decimal id, for example "7".
			ImageCache.cache.put(new StringBuilder().append(i).toString(), this);
			try {
				stream.close();
			}
			catch (Exception ignored) {}
			this.refreshExpiry = GameUtils.now() + 10000L;
			try {
				stream.close();
			}
			catch (Exception ignored) {}
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
}

/*
 * Holds one item's descriptive fields; a new item starts with empty strings, a ten-entry stats
 * array and an empty effects list. registry and itemTable are static, so all instances share them,
 * and Choice reads itemTable entries as ActionState objects.
 */
package game.net.handler;

import app.map.ObjectList;
import app.map.ObjectMap;

// ---------------------------------------------------------------------------
// Item/equipment data model
// ---------------------------------------------------------------------------
public final class ItemData {

	public String name;
	public String description;
	public short type;
	public short tier;
	private short durability;
	private short[] stats;
	public short price;
	private byte slot;
	public static ObjectMap registry = new ObjectMap();
	public static ObjectList itemTable = new ObjectList();
	private ObjectList effects;
	public byte quality;
	public String iconName;

	public ItemData() {
		this.name = "";
		this.description = "";
		this.durability = 0;
		this.stats = new short[10];
		this.slot = 0;
		this.effects = new ObjectList();
	}

}

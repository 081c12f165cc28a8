/*
 * Pairs an index into ItemData.itemTable with two numbers, count and extra, and turns them into
 * display text. Every accessor looks up the entry at itemIndex and casts it to ActionState, so
 * itemIndex must point at such an entry. describe and toDisplayList share one set of formatting
 * rules: the entry's text goes through MathUtil.format with the '#' marker, once for count and,
 * when it applies, once for extra, and the entry's status checks choose the number style. describe
 * returns one or two raw strings; toDisplayList wraps a single chosen line in an OptionList tagged
 * with the entry's kind.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.chat.MathUtil;
import app.game.OptionList;
import app.map.ObjectList;

// ---------------------------------------------------------------------------
// Item entry with two values and helpers that format its description text
// ---------------------------------------------------------------------------
public final class Choice {

	public int count;
	public int extra;
	public short itemIndex;
	public byte flags;

	public Choice() {
		this.flags = 0;
	}

	/**
	 * Returns the kind field of the table entry; the flag argument does not change the result.
	 */
	public final short getPrice(boolean flag) {
		return ((ActionState) ItemData.itemTable.get(itemIndex)).kind;
	}

	public final String getName() {
		return ((ActionState) ItemData.itemTable.get(itemIndex)).text;
	}

	/**
	 * The four type checks compare the entry's state with 1, 2, 3 and 5; an entry in any other
	 * state matches none of them.
	 */
	public final boolean isWeapon() {
		return ((ActionState) ItemData.itemTable.get(itemIndex)).state == 1;
	}

	public final boolean isArmor() {
		return ((ActionState) ItemData.itemTable.get(itemIndex)).state == 2;
	}

	public final boolean isConsumable() {
		return ((ActionState) ItemData.itemTable.get(itemIndex)).state == 3;
	}

	public final boolean isSpecial() {
		return ((ActionState) ItemData.itemTable.get(itemIndex)).state == 5;
	}

	/**
	 * Makes one slot, or two when extra is positive, and fills each with the same kind value; for
	 * example, extra 4 yields {kind, kind}.
	 */
	public final short[] rollPrices() {
		short[] arr = new short[1];
		if (this.extra > 0) {
			arr = new short[2];
		}

		int i = 0;
		while (i < arr.length) {
			arr[i] = this.getPrice(true);
			++i;
		}

		return arr;
	}

	public final String[] describe() {
		String[] arr = new String[1];
		if (this.extra > 0) {
			arr = new String[2];
		}

		ActionState action;
		// This branch handles entries that are not idle, waiting, running or failed, and fills
		// only arr[0] with both numbers, so with a positive extra the second slot stays null.
		if (!(action = ((ActionState) ItemData.itemTable.get(itemIndex))).isIdle() && !action.isWaiting() && !action.isRunning() && !action.isFailed()) {
			// Closed entries format both count and extra with ChunkManager.formatNumber; otherwise
			// count is formatted only when the entry is done, and extra stays a plain decimal.
			if (action.isClosed()) {
				arr[0] = MathUtil.format(action.text, "#", ChunkManager.formatNumber(this.count));
				arr[0] = MathUtil.format(arr[0], "#", ChunkManager.formatNumber(this.extra));
				return arr;
			} else {
				arr[0] = MathUtil.format(action.text, "#", action.isDone() ? ChunkManager.formatNumber(this.count) : String.valueOf(this.count));
				arr[0] = MathUtil.format(arr[0], "#", String.valueOf(this.extra));
				return arr;
			}
		} else {
			// A failed entry always gets a one-slot array, even with a positive extra, because its
			// extra goes into that same line.
			if (action.isFailed()) {
				arr = new String[1];
			}

			String value;
			// Style of count: formatNumber when waiting or done, formatSigned when running,
			// otherwise plain decimal.
			if (!action.isWaiting() && !action.isDone()) {
				if (action.isRunning()) {
					value = MathUtil.formatSigned(this.count);
				} else {
					value = String.valueOf(this.count);
				}
			} else {
				value = ChunkManager.formatNumber(this.count);
			}

			arr[0] = MathUtil.format(action.text, "#", value);
			if (this.extra <= 0) {
				return arr;
			} else {
				value = String.valueOf(this.extra);
				if (action.isWaiting()) {
					value = ChunkManager.formatNumber(this.extra);
				}

				// For failed entries extra is substituted into the first line; for the others the
				// first line keeps only count, and a second line built from count alone is added.
				if (action.isFailed()) {
					arr[0] = MathUtil.format(arr[0], "#", value);
					return arr;
				} else {
					// The second line is the entry text plus ButtonImages.completedSuffix, with count
					// substituted.
					arr[1] = MathUtil.format(action.text + " " + ButtonImages.completedSuffix, "#", action.isWaiting() ? ChunkManager.formatNumber(this.count) : String.valueOf(this.count));
					return arr;
				}
			}
		}
	}

	/**
	 * Follows the same rules as describe but returns one OptionList holding a single line and the
	 * entry's kind; in the two-line case that line is the second one, so the count-only first line
	 * is not listed.
	 */
	public final ObjectList toDisplayList() {
		String[] arr = new String[1];
		ObjectList list = new ObjectList();
		if (this.extra > 0) {
			arr = new String[2];
		}

		ActionState action;
		String value;
		if (!(action = ((ActionState) ItemData.itemTable.get(itemIndex))).isIdle() && !action.isWaiting() && !action.isRunning() && !action.isFailed()) {
			if (action.isClosed()) {
				arr[0] = MathUtil.format(action.text, "#", ChunkManager.formatNumber(this.count));
				arr[0] = MathUtil.format(arr[0], "#", ChunkManager.formatNumber(this.extra));
				list.add(new OptionList(new String[] {arr[0]}, action.kind));
				return list;
			} else {
				arr[0] = MathUtil.format(action.text, "#", action.isDone() ? ChunkManager.formatNumber(this.count) : String.valueOf(this.count));
				arr[0] = MathUtil.format(arr[0], "#", String.valueOf(this.extra));
				list.add(new OptionList(new String[] {arr[0]}, action.kind));
				return list;
			}
		} else {
			if (action.isFailed()) {
				arr = new String[1];
			}

			value = !action.isWaiting() && !action.isDone() ? (action.isRunning() ? MathUtil.formatSigned(this.count) : String.valueOf(this.count)) : ChunkManager.formatNumber(this.count);
			arr[0] = MathUtil.format(action.text, "#", value);
			if (this.extra > 0) {
				value = String.valueOf(this.extra);
				if (action.isWaiting()) {
					value = ChunkManager.formatNumber(this.extra);
				}

				if (action.isFailed()) {
					arr[0] = MathUtil.format(arr[0], "#", value);
					list.add(new OptionList(new String[] {arr[0]}, action.kind));
					return list;
				} else {
					String text = action.text;
					arr[1] = MathUtil.format(text + " " + ButtonImages.completedSuffix, "#", action.isWaiting() ? ChunkManager.formatNumber(this.count) : String.valueOf(this.count));
					list.add(new OptionList(new String[] {arr[1]}, action.kind));
					return list;
				}
			} else {
				list.add(new OptionList(new String[] {arr[0]}, action.kind));
				return list;
			}
		}
	}
}

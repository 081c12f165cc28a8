/*
 * Provides one public static Image slot that other code sets and reads; loading the class also
 * runs a static block that builds only local four-row byte tables.
 */
package game.net.handler;

import javax.microedition.lcdui.Image;

// ---------------------------------------------------------------------------
// Holder for a shared image
// ---------------------------------------------------------------------------
public final class Assets {
	public static Image image;
	static {
		byte[][] table = new byte[][] {new byte[1], new byte[1], new byte[1], new byte[1]};
		table = new byte[][] {new byte[1], new byte[1], new byte[1], new byte[1]};
		table = new byte[][] {new byte[1], new byte[1], new byte[1], new byte[1]};
	}
}

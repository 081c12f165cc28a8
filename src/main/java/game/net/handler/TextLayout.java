/*
 * Measures a chat entry: wraps text with smallFont.wrap(text, 100), sets lineHeight to one and a
 * half font heights, and keeps the widest running width, with a minimum of 30.
 */
package game.net.handler;

import app.game.FontRenderer;
import com.code.main.MainCanvas;

public final class TextLayout {

	public String text;
	public byte kind;
	private int width;
	private int lineHeight;

	public TextLayout(String text, byte kind) {
		this.text = text;
		this.kind = kind;
		String[] parts = FontRenderer.smallFont.wrap(text, 100);
		lineHeight = FontRenderer.smallFont.getHeight() + FontRenderer.smallFont.getHeight() / 2;
		int lineWidth = 0;
		this.width = 30;
		for (int i = 0; i < parts.length; i++) {
			lineWidth += FontRenderer.smallFont.stringWidth(parts[i]);
			// Widths accumulate across parts and are clamped to panelWidth - 5. With panelWidth
			// 200, parts of 120 and 110 sum to 230, which is clamped to 195.
			if (lineWidth > MainCanvas.chatScreen.panelWidth) {
				lineWidth = MainCanvas.chatScreen.panelWidth - 5;
			}
			if (lineWidth > this.width) {
				this.width = lineWidth;
			}
		}
	}
}

/*
 * Shows progress towards an end time as a filling bar with a label above it and a percentage.
 * totalTime is fixed at construction, and only update refreshes percent and sets expired, so draw
 * shows the value from the last update.
 */
package game.net.handler;

import app.game.BattleScreen;
import app.game.FontRenderer;
import app.map.GameUtils;
import app.map.Painter;
import app.ui.Fonts;

// ---------------------------------------------------------------------------
// Countdown timer bar with label and percentage display
// ---------------------------------------------------------------------------
public final class CountdownBar {

	private long endTime;
	private int barWidth;
	private String label = "";
	private int percent;
	private int totalTime;
	public boolean expired;

	public CountdownBar(long endTime, String label) {
		this.label = label;
		this.endTime = endTime;
		barWidth = 60;
		totalTime = (int) (this.endTime - GameUtils.now());
	}

	public final void draw(Painter g, int x, int y) {
		// The filled width grows as time runs out: with totalTime 10000 and 2500 ms left, 60 -
		// 2500*60/10000 = 45 pixels.
		int fillWidth = 60 - (int) (((this.endTime - GameUtils.now()) * this.barWidth) / this.totalTime);
		g.drawRegion(BattleScreen.barImages[2], 0, 9, 62, 9, 0, x, y, 0);
		g.drawRegion(BattleScreen.barImages[1], 0, 7, fillWidth, 7, 0, x, y + 1, 0);
		Fonts.shadowFont.drawString(g, this.label, this.barWidth / 2 + x + 1, (y - 10) + 1 - 3, 2);
		Fonts.mainFont.drawString(g, this.label, this.barWidth / 2 + x, (y - 10) - 3, 2);
		FontRenderer.percentFont.drawText(g, this.percent + "%", this.barWidth / 2 + x, y, 2, false);
	}

	public final void update() {
		// The same ratio as a percentage, 75 in that example; once the end time has passed it goes
		// above 100.
		this.percent = (int) (100 - (100 * (this.endTime - GameUtils.now()) / this.totalTime));
		if ((this.endTime - GameUtils.now()) <= 0)
			this.expired = true;
	}
}

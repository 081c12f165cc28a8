/*
 * Draws a short-lived jagged line with side branches that ends on a target sprite. Each
 * constructor builds the whole shape once through generatePath, storing main points in pathPoints
 * and branch points in branchPoints as Battler objects with fixed-point coordinates. render draws
 * both lists in the colour set chosen by mode and skips some ticks so the line flickers. update
 * counts age and flags the effect finished after lifetime ticks. The shape does not follow the
 * sprite once it is built.
 */
package game.net.handler;

import app.chat.Geometry;
import app.chat.MathUtil;
import app.game.BattleScreen;
import app.map.ObjectList;
import app.map.Painter;

// ---------------------------------------------------------------------------
// Jagged path effect with side branches, drawn between two points
// ---------------------------------------------------------------------------
public final class PathEffect extends Actor {

	/**
	 * The target position is copied once and stays (0, 0) when the sprite is null.
	 */
	private int x;
	private int y;
	private int lifetime;
	private int age;
	private byte speed;
	/**
	 * 0 and 1 pick the colour set in render; any other value draws nothing.
	 */
	private byte mode;
	private ObjectList pathPoints;
	private ObjectList branchPoints;

	public PathEffect(Sprite sprite) {
		this.pathPoints = new ObjectList();
		this.branchPoints = new ObjectList();
		super.target = sprite;
		if (sprite != null) {
			this.x = sprite.x;
			this.y = sprite.y;
		}

		this.lifetime = 5;
		this.speed = 7;
		// Starts at a random horizontal offset from the sprite, at height BattleScreen.cameraY
		// - 5, and ends on the sprite. With a null sprite the end is (0, 0).
		this.generatePath(this.x + Geometry.randomOffset(20), BattleScreen.cameraY - 5, this.x, this.y, true);
		this.mode = 0;
	}

	public PathEffect(Sprite sprite, int mode) {
		this.pathPoints = new ObjectList();
		this.branchPoints = new ObjectList();
		super.target = sprite;
		if (sprite != null) {
			this.x = sprite.x;
			this.y = sprite.y;
		}

		this.lifetime = 5;
		this.speed = 7;
		this.generatePath(this.x + Geometry.randomOffset(20), BattleScreen.cameraY - 5, this.x, this.y, true);
		this.mode = (byte) mode;
	}

	public PathEffect(Sprite source, Sprite target, int mode) {
		this.pathPoints = new ObjectList();
		this.branchPoints = new ObjectList();
		super.target = target;
		if (target != null) {
			this.x = target.x;
			this.y = target.y;
		}

		this.lifetime = 5;
		this.speed = 7;
		// source is read directly, so it must not be null; the target may be null, which puts the
		// end point at (0, 0).
		this.generatePath(source.x, source.y, this.x, this.y, true);
		this.mode = (byte) mode;
	}

	// Points are kept in thousandths of a pixel; a branch point with posX == -1 ends a branch.
	private void generatePath(int startX, int startY, int endX, int endY, boolean flag) {
		int drift = 0;
		// About one segment per 15 pixels plus a small random extra, so 150 pixels gives 10 or
		// more. With 0 the path is empty, and with 1 it holds only the start, so render draws no
		// main line.
		int segments = Geometry.distance(startX, startY, endX, endY) / 15 + Geometry.randomBelow(3);
		// parity decides whether even or odd bends turn one way, for the main line and for its
		// branches.
		int parity = Geometry.randomBelow(2);
		int baseAngle = MathUtil.angleOf(endX - startX, endY - startY);
		for (int i = 0; i < segments; i++) {
			Battler point = new Battler();
			if (i == 0) {
				point.posX = startX * 1000;
				point.posY = startY * 1000;
			} else {
				Battler previous = (Battler) this.pathPoints.get(i - 1);
				int step = 20 + Geometry.randomOffset(10);
				// When the previous point is within 25 pixels of the end, or on the final segment,
				// the end point is appended and generation stops. Any path of two or more points
				// therefore ends exactly on the target.
				if (Geometry.distance(previous.posX / 1000, previous.posY / 1000, endX, endY) < 25 || i == segments - 1) {
					point.posX = endX * 1000;
					point.posY = endY * 1000;
					this.pathPoints.add(point);
					return;
				}

				// Once the zigzag has drifted far enough, turn back towards the straight line.
				int angle = Math.abs(drift) > 50
						? drift > 0 ? baseAngle - Geometry.randomRange(5, 50) : baseAngle + Geometry.randomRange(5, 50)
						: i % 2 == parity ? baseAngle - Geometry.randomRange(5, 50) : baseAngle + Geometry.randomRange(5, 50);
				// drift sums the signed bends: bends of -30 and -25 give drift -55, so the next
				// bend is added to baseAngle to steer back.
				drift += angle - baseAngle;
				int heading = MathUtil.normalizeAngle(angle);
				point.posX = previous.posX + MathUtil.cos(heading) * step;
				point.posY = previous.posY + MathUtil.sin(heading) * step;
				if (Geometry.randomBelow(6) < 5) {
					// The branch root is the same Battler object as the path point, so each branch
					// starts on the main line.
					this.branchPoints.add(point);
					new Battler();
					Battler tip = point;
					int branchLength = Geometry.randomRange(3, 7);
					for (int j = 0; j < branchLength; j++) {
						int branchStep = 5 + Geometry.randomOffset(3);
						int branchHeading = MathUtil.normalizeAngle(j % 2 == parity ? heading - Geometry.randomRange(10, 40) : heading + Geometry.randomRange(10, 40));
						Battler next = new Battler();
						next.posX = tip.posX + MathUtil.cos(branchHeading) * branchStep;
						next.posY = tip.posY + MathUtil.sin(branchHeading) * branchStep;
						this.branchPoints.add(next);
						tip = next;
					}

					// tip is already in the list, so marking it also hides the segment leading to
					// it. Adding it again puts a marked entry before the next branch root, which
					// keeps branches from joining.
					tip.posX = -1;
					this.branchPoints.add(tip);
				}
			}

			this.pathPoints.add(point);
		}

	}

	public final void render(Painter g) {
		switch (this.mode) {
			case 0: {
				// Only age values 0, 1 and 3 draw; at 2 and 4 the line is off, which makes it
				// flicker.
				if (this.age % 5 >= 2 && this.age % 5 != 3) {
					break;
				}

				int i = 1;
				while (i < this.pathPoints.size()) {
					Battler from = (Battler) this.pathPoints.get(i - 1);
					Battler to = (Battler) this.pathPoints.get(i);
					// Each main segment is four parallel lines: the outer colour at offsets -1, +1
					// and +2, then the core colour on the centre line.
					g.setColor(-463122);
					g.drawLine(from.posX / 1000, from.posY / 1000 - 1, to.posX / 1000, to.posY / 1000 - 1);
					g.drawLine(from.posX / 1000, from.posY / 1000 + 1, to.posX / 1000, to.posY / 1000 + 1);
					g.drawLine(from.posX / 1000, from.posY / 1000 + 2, to.posX / 1000, to.posY / 1000 + 2);
					g.setColor(-460760);
					g.drawLine(from.posX / 1000, from.posY / 1000, to.posX / 1000, to.posY / 1000);
					++i;
				}

				i = 1;
				while (i < this.branchPoints.size()) {
					Battler from = (Battler) this.branchPoints.get(i - 1);
					Battler to;
					// Segments touching a marked point are skipped, which separates consecutive
					// branches.
					if ((to = (Battler) this.branchPoints.get(i)).posX != -1 && from.posX != -1) {
						g.setColor(-460760);
						g.drawLine(from.posX / 1000, from.posY / 1000, to.posX / 1000, to.posY / 1000);
						g.drawLine(from.posX / 1000, from.posY / 1000 + 1, to.posX / 1000, to.posY / 1000 + 1);
					}

					++i;
				}

				return;
			}

			// Same drawing as mode 0, with a different core and branch colour.
			case 1: {
				if (this.age % 5 >= 2 && this.age % 5 != 3) {
					break;
				}

				int i = 1;
				while (i < this.pathPoints.size()) {
					Battler from = (Battler) this.pathPoints.get(i - 1);
					Battler to = (Battler) this.pathPoints.get(i);
					g.setColor(-463122);
					g.drawLine(from.posX / 1000, from.posY / 1000 - 1, to.posX / 1000, to.posY / 1000 - 1);
					g.drawLine(from.posX / 1000, from.posY / 1000 + 1, to.posX / 1000, to.posY / 1000 + 1);
					g.drawLine(from.posX / 1000, from.posY / 1000 + 2, to.posX / 1000, to.posY / 1000 + 2);
					g.setColor(-513832);
					g.drawLine(from.posX / 1000, from.posY / 1000, to.posX / 1000, to.posY / 1000);
					++i;
				}

				i = 1;
				while (i < this.branchPoints.size()) {
					Battler from = (Battler) this.branchPoints.get(i - 1);
					Battler to;
					if ((to = (Battler) this.branchPoints.get(i)).posX != -1 && from.posX != -1) {
						g.setColor(-513832);
						g.drawLine(from.posX / 1000, from.posY / 1000, to.posX / 1000, to.posY / 1000);
						g.drawLine(from.posX / 1000, from.posY / 1000 + 1, to.posX / 1000, to.posY / 1000 + 1);
					}

					++i;
				}
				break;
			}

			default:
				break;
		}
	}

	public final void update() {
		++this.age;
		// Finished once update has run lifetime times from age 0, i.e. after 5 ticks.
		if (this.age >= this.lifetime) {
			this.finished = true;
		}
	}
}

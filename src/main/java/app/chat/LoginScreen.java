/*
 * Runs the login menu screen. activate and show build the first two menu labels from a saved nick,
 * a typed name or a stored account, and reset shared state in BattleScreen, MenuScreen and
 * MainCanvas before music starts; show also zeroes the camera. render draws the background, logo,
 * framed box, optional countdown, three menu rows and the version string. Each update can
 * auto-login when the countdown ends, then runs moveFocus, updates the menu sprites, tests for a
 * click on the logo and calls animate. Choices from keys, pointer and dialogs all end in
 * handleCommand, which dispatches on the action id.
 */
package app.chat;

import app.game.BaseScreen;
import app.game.BattleScreen;
import app.game.FontRenderer;
import app.game.ImageCache;
import app.game.LevelMenu;
import app.game.LoadingScene;
import app.command.MenuScreen;
import app.map.ConnectionManager;
import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.Painter;
import app.map.RmsStore;
import app.map.SoundManager;
import app.map.StreamReader;

import app.ui.ChatInput;
import app.ui.Fonts;

import com.code.main.GameMidlet;
import com.code.main.MainCanvas;

import game.net.handler.ButtonImages;
import game.net.handler.CommandListener;
import game.net.handler.Effects;
import game.net.handler.MenuItem;
import game.net.handler.Player2;
import game.net.handler.Sprite;

/**
 * 登录画面：显示登录选单，处理登录、账号与标签选择。
 */
public final class LoginScreen extends BaseScreen implements CommandListener {

	/** 动画计数（超过360后归零）。 */
	private int angle;
	private int offsetX;
	private int offsetY;

	private int angleLimit = 360;

	private int boxWidth = 135;

	private int boxHeight = 91;

	private String[] menuItems = new String[] { "Chơi mới", "Có tài khoản", "Kinh môn" };

	private int spriteWidth;

	private int spriteHeight;

	/** 选单栏的X基准，取自 MainCanvas.screenCenterX。 */
	private int baseX;

	/** 选单栏的Y基准，取自 MainCanvas.scrollOffset。 */
	private int baseY;

	private int menuOffset;

	private boolean drawCursor;

	private boolean drawHighlight;

	private boolean hasSelection;

	/** 登录画面单例。 */
	private static LoginScreen instance;

	/** 目前选单中焦点所在项的索引。 */
	private byte selectedIndex;

	/** 最后一个选项的索引（在 onEnter 中设为2）。 */
	private byte maxIndex;

	private byte stateIdle = 0;

	private byte stateLogin = 0;

	private byte stateRegister = 1;

	private byte stateServer = 2;

	private byte stateExit = 4;

	/** ButtonImages.labels 中当前选中项的索引。 */
	public static int iconIndex = 1;

	/**
	 * Cleared by activate and show each time the screen opens.
	 */
	public static boolean loginPending = false;

	/** offsetX 每帧的步进（1、0或-1）。 */
	private short scrollDir = 1;

	/** offsetY 每帧的步进（1、0或-1）。 */
	private short scrollStep;

	// -- Singleton --
	public static LoginScreen getInstance() {
		// Lazily creates one shared instance on first call and returns that instance afterwards.
		if (instance == null) {
			instance = new LoginScreen();
		}
		return instance;
	}

	// ---- 构造与初始化 ----

	public LoginScreen() {
		// Action id 1 routes to handleCommand's exit case; onEnter rebuilds this label along with
		// the bottom one.
		leftLabel = new MenuItem("Thoát", this, 1);
	}

	/**
	 * Same steps as show without the camera reset at the end.
	 */
	public final void activate(boolean isCh4) {
		super.show();
		if (MapManager.mapId == 7) {
			boolean vibrate = GameUtils.vibrateEnabled;
		} else {
			ImageCache.clear();
			MapManager.loadMap(7, null);
		}

		// 处理登入选项显示逻辑
		String savedNick = RmsStore.readNick();
		// Label priority is saved nick first, then a non-blank typed name, then any stored
		// account; only the first two branches relabel row 1.
		if (!savedNick.equals("")) {
			String nick = savedNick;
			// Long nicks are cut to 8 characters plus an ellipsis, e.g. "abcdefghij" becomes
			// "abcdefgh...", so row 0 reads "Chơi Tiếp: abcdefgh...".
			if (savedNick.length() > 8) {
				nick = savedNick.substring(0, 8) + "...";
			}
			menuItems[0] = "Chơi Tiếp: " + nick;
			menuItems[1] = "Tài khoản khác";
		} else if (!MainCanvas.accountForm.nameInput.text.trim().equals("")) {
			ChatInput ni = MainCanvas.accountForm.nameInput;
			String nick = ni.text;
			if (nick.length() > 8) {
				nick = nick.substring(0, 8) + "...";
			}
			menuItems[0] = "Chơi Tiếp: " + nick;
			menuItems[1] = "Tài khoản khác";
		} else {
			String storedAcc = RmsStore.readString(RmsStore.accountKey);
			if (storedAcc != null && !storedAcc.equals("")) {
				menuItems[0] = "Chơi tiếp";
			} else {
				menuItems[0] = "Chơi mới";
			}
			menuItems[1] = "Có tài khoản";
		}
		// 初始化介面
		this.onEnter();

		// A non-null player has pkMode and fullHp set to -1 before login.
		if (BattleScreen.player != null) {
			((Player2) BattleScreen.player).pkMode = -1;
			BattleScreen.player.fullHp = -1;
		}

		loginPending = false;

		// 重置槽位表
		MainCanvas.particles.boardSlots = new int[4][];
		// Every one of the four fresh slots holds {-1, -1, 0, 0}.
		for (int i = 0; i < MainCanvas.particles.boardSlots.length; i++) {
			int[] slotRect = new int[4];
			slotRect[0] = -1;
			slotRect[1] = -1;
			slotRect[2] = 0;
			slotRect[3] = 0;
			MainCanvas.particles.boardSlots[i] = slotRect;
		}
		// 清空各列表
		BattleScreen.activeSprites.items.removeAllElements();
		MenuScreen.entries.items.removeAllElements();
		MenuScreen.cachedEntries.items.removeAllElements();
		// 播放背景音乐
		SoundManager.playMusic(0, SoundManager.sfxVolume, true);
	}

	/**
	 * Duplicates activate, then also puts the offsets and camera back at the origin.
	 */
	public final void show() {
		super.show();
		if (MapManager.mapId == 7) {
			boolean vibrate = GameUtils.vibrateEnabled;
		} else {
			ImageCache.clear();
			MapManager.loadMap(7, null);
		}

		// 处理登入选项显示逻辑
		String savedNick = RmsStore.readNick();
		if (!savedNick.equals("")) {
			String nick = savedNick;
			if (savedNick.length() > 8) {
				nick = savedNick.substring(0, 8) + "...";
			}
			menuItems[0] = "Chơi Tiếp: " + nick;
			menuItems[1] = "Tài khoản khác";
		} else if (!MainCanvas.accountForm.nameInput.text.trim().equals("")) {
			ChatInput ni = MainCanvas.accountForm.nameInput;
			String nick = ni.text;
			if (nick.length() > 8) {
				nick = nick.substring(0, 8) + "...";
			}
			menuItems[0] = "Chơi Tiếp: " + nick;
			menuItems[1] = "Tài khoản khác";
		} else {
			String storedAcc = RmsStore.readString(RmsStore.accountKey);
			if (storedAcc != null && !storedAcc.equals("")) {
				menuItems[0] = "Chơi tiếp";
			} else {
				menuItems[0] = "Chơi mới";
			}
			menuItems[1] = "Có tài khoản";
		}
		// 初始化介面
		this.onEnter();

		if (BattleScreen.player != null) {
			((Player2) BattleScreen.player).pkMode = -1;
			BattleScreen.player.fullHp = -1;
		}

		loginPending = false;

		// 重置槽位表
		MainCanvas.particles.boardSlots = new int[4][];
		for (int i = 0; i < MainCanvas.particles.boardSlots.length; i++) {
			int[] slotRect = new int[4];
			slotRect[0] = -1;
			slotRect[1] = -1;
			slotRect[2] = 0;
			slotRect[3] = 0;
			MainCanvas.particles.boardSlots[i] = slotRect;
		}
		// 清空各列表
		BattleScreen.activeSprites.items.removeAllElements();
		MenuScreen.entries.items.removeAllElements();
		MenuScreen.cachedEntries.items.removeAllElements();
		// 播放背景音乐
		SoundManager.playMusic(0, SoundManager.sfxVolume, true);

		// 重置背景偏移
		offsetX = 0;
		offsetY = 0;
		// Both the camera and its target are zeroed because animate turns its path by testing
		// cameraX and cameraY; a stale position would skip or misplace the first corner.
		BattleScreen.cameraTargetX = offsetX;
		BattleScreen.cameraTargetY = offsetY;
		BattleScreen.cameraX = offsetX;
		BattleScreen.cameraY = offsetY;
	}

	// ---- 初始化与界面设定 ----

	/**
	 * 初始化选单项尺寸、位置和指令按鈕。若已选择关卡名称，则显示在第三项。
	 */
	public final void onEnter() {
		// Runs on every activate or show, so sizes and anchors follow the current screen and
		// text-field image.
		if (!LevelMenu.selectedName.equals("")) {
			menuItems[2] = LevelMenu.selectedName;
		}
		this.spriteWidth = Painter.imageWidth(BattleScreen.textFieldImage);
		// The text-field image holds two equal frames stacked vertically; the top one is the
		// normal row and the bottom one, read at source y spriteHeight, is the highlight.
		this.spriteHeight = Painter.imageHeight(BattleScreen.textFieldImage) / 2;
		this.baseX = MainCanvas.screenCenterX;
		this.baseY = MainCanvas.scrollOffset;
		this.drawCursor = true;
		this.drawHighlight = true;
		this.menuOffset = 30;
		// Three rows, indices 0 to 2; moveFocus wraps around this bound.
		this.maxIndex = 2;
		// Action id 0 reaches handleCommand's menu switch, which branches on selectedIndex.
		this.bottomLabel = new MenuItem("Chọn", this, 0);
		this.leftLabel = new MenuItem("Thoát", this, 1);

		boolean debug = GameUtils.debugMode;

		MainCanvas.mainMenu.rebuild();
	}

	// ---- 渲染 ----

	/**
	 * 渲染登入画面：背景、标志、选单项和版本号。
	 *
	 * @param g
	 *            绘图目标
	 */
	public final void render(Painter g) {
		// Draw order matters: background, then menu sprites, logo, framed box, countdown, row
		// frames, labels, version, then the base class on top.
		LevelMenu.getInstance();
		LevelMenu.paintBackground(g);
		boolean debug = GameUtils.debugMode;
		for (int ii = 0; ii < MainCanvas.mainMenu.units.size(); ii++) {
			Sprite bi = (Sprite) MainCanvas.mainMenu.units.get(ii);
			if (bi != null) {
				bi.render(g);
			}
		}
		MainCanvas.resetGraphics(g);

		// The logo centre sits 72 pixels above scrollOffset in compact layout and 80 above
		// otherwise; update's click box is built on the same y.
		g.drawImage(MainCanvas.getLogo(), MainCanvas.screenCenterX, MainCanvas.scrollOffset - 82
				+ (MainCanvas.compactLayout ? 10 : 2), 3);

		// Box height is 130 - 8 + 23 = 145 on screens taller than 200 pixels, else 100 - 8 + 23 =
		// 115.
		ChunkManager.drawFramedBox(g, MainCanvas.screenCenterX - 80, MainCanvas.scrollOffset - 70 + 30,
				160,
				(MainCanvas.screenHeight > 200 ? 130 : 100) - 8 + 23,
				60, 60, BattleScreen.backgroundImages[2], true);

		// Remaining milliseconds are cut down to whole seconds, so 2500 ms left shows 2.
		if (BattleScreen.timerActive && BattleScreen.deadline - System.currentTimeMillis() > 0L) {
			long diff = (BattleScreen.deadline - System.currentTimeMillis()) / 1000L;
			int h = Fonts.instance.getHeight();
			Fonts.instance.drawString(
					g,
					"Đăng nhập lại sau: " + diff,
					MainCanvas.screenCenterX,
					MainCanvas.scrollOffset - 70 + 30 - h + 18,
					2);
		}

		// 绘制选单框
		for (int ii = 0; ii < 3; ii++) {
			// Each row is two copies of the frame side by side. Their y simplifies to baseY - 15 +
			// ii * (spriteHeight + 5). With spriteWidth 60 and spriteHeight 20, row 2 is at y
			// baseY + 35, with pieces at x baseX - 62 and baseX - 12.
			g.drawRegion(
					BattleScreen.textFieldImage,
					0,
					0,
					spriteWidth,
					spriteHeight,
					0,
					baseX - spriteWidth / 2 - spriteWidth / 3 - 2,
					baseY - 10 + ii * (spriteHeight + 5) - 20 + 15, 0);
			g.drawRegion(BattleScreen.textFieldImage, 0, 0, spriteWidth, spriteHeight, 0, baseX
					- 10 - 2, baseY - 10 + ii * (spriteHeight + 5) - 20 + 15, 0);
			// Key focus is only highlighted on devices without a pointer; on touch devices
			// hasSelection drives the highlight instead.
			if (selectedIndex == ii && !MainCanvas.hasPointer) {
				g.drawRegion(
						BattleScreen.textFieldImage,
						0,
						spriteHeight,
						spriteWidth,
						spriteHeight,
						0,
						baseX - spriteWidth / 2 - spriteWidth / 3 - 2,
						baseY - 10 + ii * (spriteHeight + 5) - 20 + 15, 0);
				g.drawRegion(BattleScreen.textFieldImage, 0, spriteHeight, spriteWidth,
						spriteHeight, 0, baseX - 10 - 2, baseY - 10 + ii * (spriteHeight + 5) - 20 + 15, 0);
			}
		}
		if (hasSelection) {
			g.drawRegion(BattleScreen.textFieldImage, 0, spriteHeight, spriteWidth, spriteHeight, 0, baseX
					- spriteWidth / 2 - spriteWidth / 3 - 2, baseY - 10 + selectedIndex
					* (spriteHeight + 5) - 20 + 15, 0);
			g.drawRegion(BattleScreen.textFieldImage, 0, spriteHeight, spriteWidth, spriteHeight, 0, baseX
					- 10 - 2, baseY - 10 + selectedIndex * (spriteHeight + 5) - 20 + 15, 0);
		}
		g.setColor(0xffffff);
		for (int ii = 0; ii < menuItems.length; ii++) {
			// Row 2 shows ButtonImages.labels[iconIndex], which handleCommand's case 5 sets from
			// the list menu, rather than menuItems[2].
			if (ii == 2) {
				FontRenderer.fonts[0].drawText(g, ButtonImages.labels[iconIndex],
						MainCanvas.screenCenterX, MainCanvas.scrollOffset + ii
								* (spriteHeight + 5) - spriteHeight / 2 + 3 - 8 + 15,
						2,
						false);
			} else {
				// Label y is scrollOffset + ii * (spriteHeight + 5) - spriteHeight / 2 + 10, which
				// puts the text inside its frame.
				FontRenderer.fonts[0].drawText(g, menuItems[ii], MainCanvas.screenCenterX,
						MainCanvas.scrollOffset + ii * (spriteHeight + 5)
								- spriteHeight / 2 + 3 - 8 + 15,
						2,
						false);
			}
		}

		MainCanvas.resetGraphics(g);

		FontRenderer.defaultFont.drawText(g, BattleScreen.version, MainCanvas.screenCenterX + 65,
				MainCanvas.scrollOffset - 70 + 30 - 10, 0, false);
		super.render(g);
	}

	// ---- 更新 ----

	/**
	 * 更新登入画面：计时结束且有账号密码时自动登录，处理焦点、精灵更新和标志点击。
	 */
	public final void update() {
		// When the countdown has run out, auto-login needs both fields filled; if either is empty,
		// timerActive stays true and the check repeats every frame.
		if (BattleScreen.timerActive && BattleScreen.deadline - System.currentTimeMillis() <= 0L) {

			String name = MainCanvas.accountForm.nameInput.text;
			String pass = MainCanvas.accountForm.passInput.text;
			String host = LevelMenu.hosts[LevelMenu.selectedIndex];
			String port = String.valueOf(LevelMenu.ports[LevelMenu.selectedIndex]);

			if (!name.equals("") && !pass.equals("")) {
				BattleScreen.timerActive = false;
				BattleScreen.isTutorial = false;
				MainCanvas.accountForm.login(name, pass, host, port);
			}

		}

		super.update();

		// Input is read before sprites update and before animate moves the camera target.
		moveFocus();

		boolean debug = GameUtils.debugMode;

		for (int ii = 0; ii < MainCanvas.mainMenu.units.size(); ii++) {
			Sprite bi = (Sprite) MainCanvas.mainMenu.units.get(ii);
			if (bi != null) {
				bi.update();
			}
		}

		if (MainCanvas.pointerClicked[0]) {
			// The click box is 150 by 70 pixels, centred on the logo's draw position. A hit calls
			// GameUtils.onDestroy and consumes the click.
			if (MainCanvas.isPointerIn(
					MainCanvas.screenWidth / 2 - 75,
					MainCanvas.scrollOffset - 82 + (MainCanvas.compactLayout ? 10 : 2) - 35,
					150,
					70, 0)) {
				String url = GameMidlet.linkWeb;
				GameUtils.onDestroy();

				MainCanvas.pointerClicked[0] = false;
			}
		}

		animate();
	}

	// ---- 动画与焦点 ----

	/**
	 * 推进动画计数，并让背景偏移在边界之间往返移动。
	 */
	public final void animate() {
		// Counts 0 through 360, then wraps to 0 on the step past 360.
		angle++;
		if (angle > 360) {
			angle = 0;
		}

		// The four checks move the background offset along a rectangle: right until cameraX
		// reaches maxCameraX, then down until cameraY reaches maxCameraY, then left until
		// cameraX is 0, then up until cameraY is 0. The turns test the BattleScreen
		// fields, not offsetX and offsetY, so those fields must track the offsets for the path to
		// close.
		if (BattleScreen.cameraX == BattleScreen.maxCameraX && this.scrollDir > 0) {
			this.scrollDir = 0;
			this.scrollStep = 1;
		}
		if (BattleScreen.cameraY == BattleScreen.maxCameraY && this.scrollStep > 0) {
			this.scrollDir = -1;
			this.scrollStep = 0;
		}
		if (BattleScreen.cameraX == 0 && this.scrollDir < 0) {
			this.scrollDir = 0;
			this.scrollStep = -1;
		}
		if (BattleScreen.cameraY == 0 && this.scrollStep < 0) {
			this.scrollDir = 1;
			this.scrollStep = 0;
		}
		// Only one of scrollDir and scrollStep is non-zero after the corner checks, so the offset
		// moves one pixel along a single axis per frame.
		offsetX += scrollDir;
		offsetY += scrollStep;

		BattleScreen.cameraTargetX = offsetX;
		BattleScreen.cameraTargetY = offsetY;

		MainCanvas.mainMenu.update();
	}

	/**
	 * 处理登入画面的焦点移动。根据按键和触控输入更新选单焦点，并触发选中项。
	 */
	public final void moveFocus() {
		// Input is ignored while a dialog is open.
		if (MainCanvas.activeDialog == null) {
			super.moveFocus();
			// Key 2 moves up and key 8 moves down, with wrap, e.g. up from 0 goes to 2.
			if (MainCanvas.consumeKey(2)) {
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = maxIndex;
				}
			}
			if (MainCanvas.consumeKey(8)) {
				selectedIndex++;
				if (selectedIndex > maxIndex) {
					selectedIndex = 0;
				}
			}
			// Rows are ignored while the list menu is initialized. The hit box is spriteWidth +
			// spriteWidth / 2 + 15 wide, 105 pixels for spriteWidth 60, from baseX - 62 to baseX +
			// 43.
			for (int ii = 0; ii < 3; ii++) {
				if (!MainCanvas.listMenu.initialized
						&& MainCanvas.isPointerInArea(
								baseX - spriteWidth / 2 - spriteWidth / 3 - 2,
								baseY - 10 + ii * (spriteHeight + 5) - 20 + 15,
								spriteWidth + spriteWidth / 2 + 15, spriteHeight, 0)
						&& MainCanvas.pointerPressed[0]) {
					hasSelection = true;
					selectedIndex = (byte) ii;
				}
			}
			if (MainCanvas.consumeKey(5)) {
				bottomLabel.activate();
			}
			// A drag event inside the selected row fires the bottom label only if a press on a row
			// set hasSelection first.
			if (MainCanvas.pointerDragged[0]) {
				if (MainCanvas.isPointerIn(baseX - spriteWidth / 2 - spriteWidth / 3 - 2,
						baseY - 10 + selectedIndex * (spriteHeight + 5) - 20 + 15,
						spriteWidth + spriteWidth / 2 + 15,
						spriteHeight, 0)) {
					if (!hasSelection) {
						return;
					}
					super.bottomLabel.activate();
					MainCanvas.pointerDragged[0] = false;
				}
				// Any drag outside the selected row clears the touch selection.
				hasSelection = false;
			}
		}
	}

	// ---- 辅助绘制 ----

	public final void drawOverlay(Painter g, int x, int y, int h, Object obj) {
	}

	// ---- 事件处理 ----

	public final void handleCommand(int actionId, Object target) {
		// Ids 0 to 3 come from this screen's labels, 5 from the icon list, and 6 and 7 from
		// dialogs.
		switch (actionId) {
		case 0: {
			switch (selectedIndex) {
			case 0: {
				MainCanvas.mainMenu.units.items.removeAllElements();
				BattleScreen.enemies.items.removeAllElements();
				MainCanvas.mainMenu.cityList.items.removeAllElements();
				Effects.effects.items.removeAllElements();
				Effects.effectPool.items.removeAllElements();
				BattleScreen.effects.items.removeAllElements();
				// The typed name is lowercased and trimmed, but the password is used as typed.
				String name = MainCanvas.accountForm.nameInput.text.toLowerCase().trim();
				String pass = MainCanvas.accountForm.passInput.text;
				String host = LevelMenu.hosts[LevelMenu.selectedIndex];
				String port = String.valueOf(LevelMenu.ports[LevelMenu.selectedIndex]);
				// With no typed name, both the name and the password come from storage, so a typed
				// password is replaced too.
				if (name.equals("")) {
					name = RmsStore.readString(RmsStore.accountKey);
					pass = RmsStore.readString(RmsStore.passwordKey);
				}
				if (name == null) {
					name = "";
				}
				if (pass == null) {
					pass = "";
				}
				// With no name anywhere, battle counters and flags are reset and login uses the
				// fixed "-1" pair; with a name, the form is reset and the loading scene is shown.
				if (name.equals("")) {
					MainCanvas.mainMenu.pressKey(39);

					BattleScreen.neutralScore = 0;
					BattleScreen.kills = 0;
					BattleScreen.blueScore = 0;
					BattleScreen.hasSpawned = false;
					BattleScreen.goldCount = 0;
					BattleScreen.stageDelay = 0;
					BattleScreen.foodCount = 0;
					BattleScreen.extraCount = 0;
					MainCanvas.mainMenu.clearMenu();
					BattleScreen.stoneCount = 0;
					BattleScreen.victory = false;
					BattleScreen.alarm = false;
					BattleScreen.pending.items.removeAllElements();

					MainCanvas.accountForm.login("-1", "-1", host, port);

					BattleScreen.timerActive = false;
					BattleScreen.isTutorial = false;
				} else {
					MainCanvas.accountForm.reset();
					BattleScreen.cityMode = false;
					MainCanvas.accountForm.login(name, pass, host, port);
					LoadingScene.getInstance().show();

					BattleScreen.timerActive = false;
					BattleScreen.isTutorial = false;
				}
				break;
			}
			case 1: {
				if (MainCanvas.accountForm.nameInput != null
						&& !MainCanvas.accountForm.nameInput.text.equals("")) {
					// A typed account opens the form at once; the toggle() calls below would shut it.
					MainCanvas.accountForm.toggle();
					return;
				}
				// Stored data is read as a boolean flag, then a UTF name; a false flag opens
				// nothing.
				byte[] data = RmsStore.loadData(RmsStore.dataKey);
				if (data == null) {
					MainCanvas.accountForm.toggle();
					return;
				}
				StreamReader dis = new StreamReader(data, false);
				try {
					boolean value = dis.input.readBoolean();
					String tempName = "";
					if (value) {
						tempName = dis.input.readUTF();
						String headString = "";
						// Only names longer than 11 characters can match the prefix test, because
						// headString stays empty otherwise.
						if (tempName.length() > 11) {
							headString = tempName.substring(0, 11);
						}
						if (headString.equals("ngulongauto")) {
							if (!RmsStore.readNick().equals("")) {
								String msg = ButtonImages.welcomePrefix + " "
										+ RmsStore.readNick() + ButtonImages.welcomeSuffix;
								// Both welcome messages carry a button with action id 6.
								MainCanvas.showConfirmButton(msg, new MenuItem(
										ButtonImages.actionLabel, this, 6));
							} else {
								String msg = "Tài khoản" + ButtonImages.welcomeSuffix;
								MainCanvas.showConfirmButton(msg, new MenuItem(
										ButtonImages.actionLabel, this, 6));
							}
						} else {
							MainCanvas.accountForm.toggle();
						}
					}
					dis.close();
				} catch (Exception e) {
					// A read failure ends this case with no dialog shown.
					break;
				}
				break;
			}
			case 2: {
				ObjectList vt = new ObjectList();
				// Each icon label becomes a list entry with action id 5, handled below.
				for (int ii = 0; ii < ButtonImages.labels.length; ii++) {
					vt.add(new MenuItem(ButtonImages.labels[ii], this, 5));
				}
				MainCanvas.listMenu.setItems(vt);
				break;
			}
			default:
				break;
			}
			break;
		}
		case 1:
			GameMidlet micro = GameMidlet.instance;
			GameMidlet.exitApp();
			break;
		case 2: {
			// Same name and password lookup as menu case 0, but the empty-name path also clears
			// the stored session and no loading scene is shown.
			MainCanvas.mainMenu.units.items.removeAllElements();
			BattleScreen.enemies.items.removeAllElements();
			MainCanvas.mainMenu.cityList.items.removeAllElements();
			Effects.effects.items.removeAllElements();
			BattleScreen.effects.items.removeAllElements();
			Effects.effectPool.items.removeAllElements();
			String name = MainCanvas.accountForm.nameInput.text.toLowerCase().trim();
			String pass = MainCanvas.accountForm.passInput.text;
			String host = LevelMenu.hosts[LevelMenu.selectedIndex];
			String port = String.valueOf(LevelMenu.ports[LevelMenu.selectedIndex]);
			if (name.equals("")) {
				name = RmsStore.readString(RmsStore.accountKey);
				pass = RmsStore.readString(RmsStore.passwordKey);
			}
			if (name == null) {
				name = "";
			}
			if (pass == null) {
				pass = "";
			}
			if (name.equals("")) {
				MainCanvas.mainMenu.pressKey(39);

				MainCanvas.mainMenu.clearMenu();
				name = "-1";
				pass = "-1";
				RmsStore.clearSession();

				MainCanvas.accountForm.login(name, pass, host, port);

				BattleScreen.timerActive = false;
				BattleScreen.isTutorial = false;
			} else {
				MainCanvas.accountForm.reset();
				BattleScreen.cityMode = false;
				MainCanvas.accountForm.login(name, pass, host, port);

				BattleScreen.timerActive = false;
				BattleScreen.isTutorial = false;
			}
			break;
		}
		case 3:
			MainCanvas.accountForm.toggle();
			break;
		case 5:
			// Saves the chosen list index for row 2's label, then closes the connection and the
			// record store.
			iconIndex = MainCanvas.listMenu.selectedIndex;
			ConnectionManager.getInstance().close();
			RmsStore.closeStore();
			break;
		// Case 6 (the welcome box's "Có") clears that box first, then opens the account form.
		case 6:
			MainCanvas.clearDialog();
			MainCanvas.accountForm.toggle();
			break;
		case 7:
			// Dismisses the dialog with no further action.
			MainCanvas.clearDialog();
			break;
		default:
			break;
		}
	}

}

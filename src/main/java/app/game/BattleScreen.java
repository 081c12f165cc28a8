package app.game;

import app.map.GameUtils;
import app.map.MapManager;
import app.map.ObjectList;
import app.map.ObjectMap;
import app.map.Painter;
import app.map.RandomSource;
import app.map.SoundManager;
import app.packet.PacketSender;
import app.scene.ParticleEffect;
import app.ui.Fonts;
import app.unit.Effect;
import app.unit.Missile;
import app.unit.Mob;
import app.unit.SlashEffect;
import app.unit.SpriteEffect;
import com.code.main.MainCanvas;
import game.net.handler.Actor;
import game.net.handler.BaseSprite;
import game.net.handler.ButtonImages;
import game.net.handler.CommandListener;
import game.net.handler.Coordinate;
import game.net.handler.CountdownBar;
import game.net.handler.EffectGroup;
import game.net.handler.ItemEntry;
import game.net.handler.MenuItem;
import game.net.handler.MessageBox;
import game.net.handler.Monster;
import game.net.handler.MonsterActor;
import game.net.handler.NetworkMessage;
import game.net.handler.PathEffect;
import game.net.handler.Player2;
import game.net.handler.PlayerUnit;
import game.net.handler.QuickSlot;
import game.net.handler.Sprite;
import game.net.handler.Tooltip;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * The game world after a map is entered, and the holder of the world's state. Each frame it
 * follows the player with the camera, updates and draws the map, the units and the effects, and
 * turns taps into walking, talking, targeting and the quick-bar skills. cameraX and
 * cameraY (from BaseScreen) are the camera's left and top in map pixels, cameraTargetX and
 * cameraTargetY the point it moves to, maxCameraX and maxCameraY its largest values.
 */
public class BattleScreen extends BaseScreen implements CommandListener {

   // the interface art, loaded by loadInterfaceImages
   public static Image[] bdImages, commandImages, backgroundImages, icons, arrowImages, kImages, arrowBigImages,
         barImages, bgImages, frames;
   public static Image iconImage, cursorImage2, overlayImage, checkImage, textFieldImage, moneyImage, bannerImage,
         wearingIconImage, barImage, arrowImage, slotImage, iconC, bannerImage2, pkImage, moveImage, bgImage,
         zeroImage, color1Image, buttonImage3, backdrop, barImage2, backItemImage, eventImage, buttonImage2,
         buttonImage, stateIcons;
   /** The prebuilt parts of a big map (MapManager), and the picture the server sends with the player. */
   public static Image[] images;
   public static Image icon;

   public static PlayerUnit player;
   public static String version = "1.0.0";
   public static byte[] buffer;
   public static RandomSource random = new RandomSource();

   // lists and tables the packet handlers fill
   public static ObjectList gameQueue = new ObjectList(), headerQueue = new ObjectList(), buildingList = new ObjectList(),
         enemies = new ObjectList(), effects = new ObjectList(), effectGroups = new ObjectList(),
         activeSprites = new ObjectList(), pending = new ObjectList(), allUnits = new ObjectList(),
         harborList = new ObjectList(), airList = new ObjectList(), cityList = new ObjectList();
   public static ObjectMap valueTable = new ObjectMap(), chatHistory = new ObjectMap(), flagTable = new ObjectMap(),
         textTable = new ObjectMap(), itemTable = new ObjectMap(), settingMap = new ObjectMap(),
         labelMap = new ObjectMap(), stateTable = new ObjectMap();
   public static NetworkMessage settingsScreen, slot1Message, slot2Message;
   public static BattleTarget[] bulletSlots;
   public static CountdownBar banner;
   public static String[] regionNames = new String[0], names = new String[0];
   public static short[] unitCooldowns;
   public static byte[][] pathGrid;
   public static String statusText = "";
   /** The unit whose offer menu is open. */
   public static Sprite menuUnit;
   public static Sprite lastFocus;
   public static Object cameraLag;

   // flags, timers and counters
   public static boolean cityMode, timerActive, isTutorial, worldLoaded, showTimer, isFinished, hasSpawned, victory,
         alarm;
   public static long deadline, nextSyncTime, syncInterval = 500;
   public static short lastMapId = -1;
   public static int bombCount, pendingRequests, pendingCount, shakeTimer, mode, killCount, killCount2, frameCount2,
         airCount, blockWidth, selectedRowNumber, offsetX, offsetY, neutralScore, kills, blueScore, goldCount,
         stageDelay, foodCount, extraCount, stoneCount;

   // the world's own state
   public ObjectList units = new ObjectList(), messageQueue = new ObjectList(), particles = new ObjectList(),
         dataGroups = new ObjectList();
   public Sprite target;
   public final BattleScreen gameManager = this;
   public Coordinate background = new Coordinate();
   /** The map chat prompt; the in-game menu also opens it. */
   public MessageBox chatBox;
   public boolean paused, paused2, isDragging, soundEnabled, smellEnabled, blockedInput, chatOpen, isPathDrawn;
   public int teamId = -1, flagIndex = -1, damageFlash, medalType, weaponSlot, statusTimer, lastCount, cameraMode,
         scrollY, quakeTimer;
   public short itemIcon = -1;
   public short[] ids;
   public String statusLabel;
   /** The visible tile window: columns firstTileColumn to lastTileColumn, rows firstTileRow to lastTileRow (ends exclusive). */
   public int firstTileColumn, lastTileColumn, firstTileRow, lastTileRow;
   private ObjectList floaters = new ObjectList();
   private int lastX, lastY;

   /** A floating text, or a ParticleEffect, at a map position. */
   private static final class Floater {
      String text;
      ParticleEffect fx;
      int x, y, vx, vy, color, life;
   }

   private static final Fonts[] textColors = { Fonts.fontWhite, Fonts.fontBlue, Fonts.fontRed, Fonts.fontYellow,
         Fonts.fontGreen, Fonts.fontBlue, Fonts.fontGreen, Fonts.fontBlue, Fonts.fontTitle5, Fonts.fontTitle4,
         Fonts.fontTitle3, Fonts.fontTitle2 };

   public BattleScreen() {
      if (player == null) {
         player = new PlayerUnit();
      }
      chatBox = new MessageBox();
      chatBox.open("", new MenuItem("OK", this, 71), 0, false);
      chatBox.content.kind = 0; // any text, not only digits
      rebuild();
   }

   /** The world's soft keys: the in-game menu on the left, the map chat on the right. */
   public final void rebuild() {
      leftLabel = new MenuItem("Menu", this, 1);
      bottomLabel = new MenuItem("Chat", this, 2);
   }

   public static void loadInterfaceImages() {
      bdImages = loadAll("bd", 10);
      commandImages = loadAll("command", 7);
      backgroundImages = loadAll("background", 3);
      icons = loadAll("icon", 4);
      arrowImages = loadAll("arrow", 3);
      kImages = loadAll("k", 4);
      arrowBigImages = loadAll("arrowbig", 1);
      barImages = loadAll("bar", 3);
      bgImages = loadAll("bgs", 1);
      frames = loadAll("shadow", 5);
      iconImage = load("iconimage");
      cursorImage2 = load("cursor");
      overlayImage = load("overlay");
      checkImage = load("check");
      textFieldImage = load("textfield");
      moneyImage = load("money");
      bannerImage = load("banner");
      wearingIconImage = load("wearing");
      barImage = load("barimage");
      arrowImage = load("strip");
      slotImage = load("slot");
      iconC = load("iconc");
      bannerImage2 = load("banner2");
      pkImage = load("pk");
      moveImage = load("move");
      bgImage = load("bg");
      zeroImage = load("zero");
      color1Image = load("color1");
      buttonImage3 = load("button3");
      backdrop = load("backdrop");
      barImage2 = load("bar2");
      backItemImage = load("backitem");
      eventImage = load("event");
      buttonImage2 = load("button2");
      buttonImage = load("button");
      stateIcons = load("state");
      Tooltip.cursorImage = load("tooltip");
      QuickSlot.loadIcon();
   }

   private static Image load(String name) {
      return MainCanvas.loadImage("/interface/" + name + ".png");
   }

   private static Image[] loadAll(String name, int count) {
      Image[] all = new Image[count];
      for (int i = 0; i < count; i++) {
         all[i] = load(name + i);
      }
      return all;
   }

   /** The byte the login sends for each server name the login screen offers: its index. */
   public static void fetchServerList() {
      buffer = new byte[ButtonImages.labels.length];
      for (int i = 0; i < buffer.length; i++) {
         buffer[i] = (byte) i;
      }
   }

   private static boolean inWorld() {
      BaseScreen s = MainCanvas.currentScreen;
      return s != null && (s == MainCanvas.mainMenu || s.parent == MainCanvas.mainMenu);
   }

   public static boolean isInCityView() {
      return inWorld();
   }

   public static boolean isRectInView(int x, int y, int w, int h) {
      return x + w >= cameraX && x <= cameraX + MainCanvas.screenWidth && y + h >= cameraY
            && y <= cameraY + MainCanvas.screenHeight;
   }

   /** The camera's limits, once the map's size is known. */
   public final void initViewport() {
      maxCameraX = Math.max(0, (MapManager.mapWidth << 4) - MainCanvas.screenWidth);
      maxCameraY = Math.max(0, (MapManager.mapHeight << 4) - MainCanvas.screenHeight);
   }

   /** Points the camera at the player while the world shows, else at cameraTargetX and cameraTargetY. */
   public final void placeCamera() {
      if (inWorld() && player != null) {
         cameraTargetX = player.x - MainCanvas.screenWidth / 2;
         cameraTargetY = player.y - MainCanvas.screenHeight / 2;
      }
      updateGame();
   }

   /** Moves the camera to cameraTargetX and cameraTargetY, within the map, and works out the visible tiles. */
   public final void updateGame() {
      cameraX = Math.max(0, Math.min(cameraTargetX, maxCameraX));
      cameraY = Math.max(0, Math.min(cameraTargetY, maxCameraY));
      firstTileColumn = cameraX >> 4;
      lastTileColumn = Math.min(MapManager.mapWidth, ((cameraX + MainCanvas.screenWidth) >> 4) + 1);
      firstTileRow = cameraY >> 4;
      lastTileRow = Math.min(MapManager.mapHeight, ((cameraY + MainCanvas.screenHeight) >> 4) + 1);
   }

   public void update() {
      placeCamera();
      if (player != null && (player.x != lastX || player.y != lastY)) {
         // PlayerUnit sends its position once per syncInterval while ready is false.
         player.ready = false;
         lastX = player.x;
         lastY = player.y;
      }
      Vector v = units.items;
      for (int i = v.size() - 1; i >= 0; i--) {
         Sprite u = (Sprite) units.get(i);
         if (u == null) {
            continue;
         }
         try {
            u.update();
         } catch (Exception e) {
            // one unit's fault (missing art, say) must not stop the world
         }
         if (u.active || u instanceof Actor && ((Actor) u).finished) {
            units.remove(u);
            if (u == target) {
               target = null;
            }
         }
      }
      // Drawn from the top of the map down, so nearer units cover farther ones.
      for (int i = 1; i < v.size(); i++) {
         Sprite s = (Sprite) v.elementAt(i);
         int j = i;
         for (; j > 0 && ((Sprite) v.elementAt(j - 1)).y > s.y; j--) {
            v.setElementAt(v.elementAt(j - 1), j);
         }
         v.setElementAt(s, j);
      }
      game.net.handler.Effects.updateAll();
      for (int i = effects.size() - 1; i >= 0; i--) {
         Effect e = (Effect) effects.get(i);
         if (e != null) {
            try {
               e.update();
            } catch (Exception x) {
               e.finished = true; // a broken effect is dropped
            }
            if (e.finished) {
               effects.remove(e);
            }
         }
      }
      EffectGroup.updateShared();
      for (int i = effectGroups.size() - 1; i >= 0; i--) {
         EffectGroup g = (EffectGroup) effectGroups.get(i);
         if (g != null) {
            g.update();
         }
      }
      for (int i = floaters.size() - 1; i >= 0; i--) {
         Floater f = (Floater) floaters.get(i);
         f.x += f.vx;
         f.y += f.vy;
         if (f.fx != null) {
            f.fx.update();
         }
         if (--f.life <= 0 || f.fx != null && f.fx.finished) {
            floaters.remove(f);
         }
      }
      if (banner != null) {
         banner.update();
         if (banner.expired) {
            banner = null;
         }
      }
      if (shakeTimer > 0) {
         shakeTimer--;
      }
      if (quakeTimer > 0) {
         quakeTimer--;
      }
      if (damageFlash > 0) {
         damageFlash--;
      }
      if (statusTimer > 0) {
         statusTimer--;
      }
      if (chatOpen && MainCanvas.activeDialog != chatBox) {
         chatOpen = false;
      }
      blockedInput = MainCanvas.particles.running;
      if (MainCanvas.currentScreen == this && MainCanvas.activeDialog == null && !blockedInput
            && !MainCanvas.listMenu.initialized && !MainCanvas.popup.active && MainCanvas.pointerClicked[0]
            && MainCanvas.isPointerNearStart()) {
         tap(MainCanvas.pointerX[0], MainCanvas.pointerY[0]);
      }
   }

   private static int slotX(int i) {
      return MainCanvas.screenWidth - (5 - i) * 30;
   }

   private static int slotY() {
      return MainCanvas.screenHeight - 72;
   }

   /** A tap on a quick slot, the hero (its messages), another unit or the ground. The soft-key row at the bottom is left to moveFocus. */
   private void tap(int px, int py) {
      for (int i = 0; i < 5 && PlayerUnit.slots != null; i++) {
         if (px >= slotX(i) && px < slotX(i) + 30 && py >= slotY() && py < slotY() + 30) {
            useSlot(PlayerUnit.slots[i]);
            return;
         }
      }
      if (py >= MainCanvas.screenHeight - 40) {
         return;
      }
      int wx = px + cameraX;
      int wy = py + cameraY;
      for (int i = units.size() - 1; i >= 0; i--) {
         Sprite u = (Sprite) units.get(i);
         if (u == null || u instanceof Actor || Math.abs(u.x - wx) > 16 || wy > u.y + 8
               || wy < u.y - Math.max(u.getHeight(), 24)) {
            continue;
         }
         if (u == player) {
            ChatScreen.getInstance().show(); // the hero's messages: the inbox and guild tabs
         } else if (u.objectType == 2) {
            // talking to an NPC; the location list it answers with is offered for it (isFinished)
            target = u;
            isFinished = true;
            PacketSender.getInstance().sendId(u.objectId);
         } else if (u.objectType == 0 && u == target) {
            menuUnit = u;
            ObjectList offers = new ObjectList();
            offers.add(new MenuItem("Giao dịch", this, -77, u));
            offers.add(new MenuItem("Mời vào nhóm", this, 48, u));
            offers.add(new MenuItem("Xem thông tin", this, -22, u));
            MainCanvas.listMenu.show(offers, 0, 0, ((Player2) u).name, -1);
         } else if (u.objectType == 0 || u.objectType == 1) {
            target = u;
            PacketSender.getInstance().sendTarget(u.objectId);
         } else {
            continue;
         }
         return;
      }
      walkTo(wx >> 4, wy >> 4);
   }

   /** A ready skill slot is used on the target, if there is one. */
   private void useSlot(QuickSlot slot) {
      if (slot != null && target != null && slot.isReady()) {
         PacketSender.getInstance().sendSlotAction(slot.skillId, target.objectType);
         slot.startCooldown(0);
      }
   }

   /**
    * Finds the shortest way over open tiles (pathGrid holds the step each tile was reached by) and
    * hands it to the player, whose update walks it from the last entry to the first.
    */
   private void walkTo(int goalX, int goalY) {
      int w = MapManager.mapWidth, h = MapManager.mapHeight;
      int startX = player.x >> 4, startY = player.y >> 4;
      if (pathGrid == null || goalX < 0 || goalY < 0 || goalX >= w || goalY >= h
            || MapManager.isBlockedAt(goalX << 4, goalY << 4, 2) || startX == goalX && startY == goalY) {
         return;
      }
      for (int x = 0; x < w; x++) {
         for (int y = 0; y < h; y++) {
            pathGrid[x][y] = 0;
         }
      }
      int[] queue = new int[w * h];
      int head = 0, tail = 0;
      queue[tail++] = startX * h + startY;
      pathGrid[startX][startY] = 5;
      int[] dx = { 0, 1, 0, -1 }, dy = { -1, 0, 1, 0 };
      while (head < tail && pathGrid[goalX][goalY] == 0) {
         int x = queue[head] / h, y = queue[head++] % h;
         for (int d = 0; d < 4; d++) {
            int nx = x + dx[d], ny = y + dy[d];
            if (nx >= 0 && ny >= 0 && nx < w && ny < h && pathGrid[nx][ny] == 0
                  && !MapManager.isBlockedAt(nx << 4, ny << 4, 2)) {
               pathGrid[nx][ny] = (byte) (d + 1);
               queue[tail++] = nx * h + ny;
            }
         }
      }
      if (pathGrid[goalX][goalY] == 0) {
         return;
      }
      Vector steps = new Vector();
      for (int x = goalX, y = goalY; pathGrid[x][y] != 5;) {
         steps.addElement(new Integer((x - offsetX) << 8 | (y - offsetY)));
         int d = pathGrid[x][y] - 1;
         x -= dx[d];
         y -= dy[d];
      }
      short[] path = new short[steps.size()];
      for (int i = 0; i < path.length; i++) {
         path[i] = (short) ((Integer) steps.elementAt(i)).intValue();
      }
      player.path = path;
      player.pathStep = 0;
      player.actionState = 1;
      player.setWaypoint(player.x, player.y);
   }

   public void render(Painter g) {
      MainCanvas.resetGraphics(g);
      g.setColor(0);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      int shake = shakeTimer > 0 || quakeTimer > 0 ? random.nextInt(5) - 2 : 0;
      g.translate(-cameraX + shake, -cameraY + shake);
      MapManager.render(g);
      for (int i = 0; i < units.size(); i++) {
         Sprite u = (Sprite) units.get(i);
         try {
            if (u != null) {
               u.render(g);
            }
         } catch (Exception e) {
         }
      }
      game.net.handler.Effects.paintAll(g);
      for (int i = 0; i < effects.size(); i++) {
         Effect e = (Effect) effects.get(i);
         if (e != null) {
            e.draw(g);
         }
      }
      MapManager.renderEffects(g);
      for (int i = 0; bulletSlots != null && i < bulletSlots.length; i++) {
         BattleTarget gate = bulletSlots[i];
         if (gate != null && gate.label != null) {
            drawLabel(g, gate.label, gate.left, gate.top, gate.mode, Fonts.fontYellow);
         }
      }
      for (int i = 0; i < units.size(); i++) {
         Sprite u = (Sprite) units.get(i);
         if (u != null && u.isVisible()) { // a dead monster's name goes with it
            u.renderLabel(g);
            u.drawFrame(g);
         }
      }
      for (int i = 0; i < floaters.size(); i++) {
         Floater f = (Floater) floaters.get(i);
         if (f == null) {
            continue;
         }
         if (f.fx != null) {
            f.fx.render(g, f.x, f.y);
         } else {
            textColors[f.color % textColors.length].drawString(g, f.text, f.x, f.y, 2);
         }
      }
      if (isPathDrawn && player.path != null) {
         g.setColor(0xFFFFFF);
         for (int i = 0; i < player.path.length; i++) {
            if (player.path[i] > 0) {
               g.drawRect(((player.path[i] >> 8) + offsetX << 4) + 6, ((player.path[i] & 255) + offsetY << 4) + 6, 3, 3);
            }
         }
      }
      // weather draws itself in map coordinates
      for (int i = 0; i < effectGroups.size(); i++) {
         EffectGroup e = (EffectGroup) effectGroups.get(i);
         if (e != null) {
            e.render(g);
         }
      }
      MainCanvas.resetGraphics(g);
      if (damageFlash > 0) {
         g.setColor(0xFF0000);
         g.drawRect(0, 0, MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 1);
         g.drawRect(1, 1, MainCanvas.screenWidth - 3, MainCanvas.screenHeight - 3);
      }
      if (banner != null) {
         banner.draw(g, MainCanvas.screenCenterX - 30, 30);
      }
      for (int i = 0; i < 5 && PlayerUnit.slots != null; i++) {
         if (PlayerUnit.slots[i] != null) {
            PlayerUnit.slots[i].draw(g, slotX(i), slotY(), 0);
         }
      }
      super.render(g);
      if (bombCount > 0 && leftLabel != null && MainCanvas.currentScreen == this) {
         // unread notices, shown on the menu key
         Fonts.fontYellow.drawString(g, String.valueOf(bombCount), leftLabel.x + 4, leftLabel.y - 14, 0);
      }
   }

   /** The last layer of a frame: the hint a server message leaves for a while. */
   public static void drawTip(Painter g) {
      BattleScreen w = MainCanvas.mainMenu;
      if (w != null && w.statusTimer > 0 && w.statusLabel != null && inWorld()) {
         MainCanvas.resetGraphics(g);
         Fonts.shadowFont.drawString(g, w.statusLabel, MainCanvas.screenCenterX + 1, 51, 2);
         Fonts.fontYellow.drawString(g, w.statusLabel, MainCanvas.screenCenterX, 50, 2);
      }
   }

   /** Shows the area's name in the ticker. */
   public static void showNotice() {
      MainCanvas.addNotice(statusText, (byte) 0);
   }

   /** A speech bubble over the unit for the given number of frames. */
   public static void showMessage(Sprite unit, String text, int frames) {
      unit.tooltip = new Tooltip(frames, text, 0);
   }

   public static void addFloatText(String text, int x, int y, int color, boolean rising) {
      MainCanvas.mainMenu.addMessage(text, color, x, y, 0, rising ? -2 : 0);
   }

   /** A text at a map position that drifts by (vx, vy) a frame for 20 frames. */
   public final void addMessage(String text, int color, int x, int y, int vx, int vy) {
      Floater f = new Floater();
      f.text = text;
      f.color = Math.abs(color);
      f.x = x;
      f.y = y;
      f.vx = vx;
      f.vy = vy;
      f.life = 20;
      floaters.add(f);
   }

   public final void addMessageWithVelocity(String text, int color, int x, int y, int speed, int vy, int direction) {
      addMessage(text, color, x, y, speed * direction, vy);
   }

   /** A short burst of rising sparks at a map position, coloured by kind (0 to 5). */
   public final void addHudEffect(int kind, int x, int y) {
      Floater f = new Floater();
      f.fx = new ParticleEffect(kind, GameUtils.now() + 600);
      f.x = x;
      f.y = y;
      f.life = 40;
      floaters.add(f);
   }

   /** A Mob of the given type that falls from (x, y) onto the unit. */
   public final void addEffectAt(int type, Sprite unit, int x, int y, int value) {
      Mob m = new Mob();
      m.launch(type, x, y, value, (byte) 0, unit, unit);
      effects.add(m);
   }

   public static void addSpriteEffect(int type, Sprite from, Sprite to, int x, int y, int value, byte level, int angle) {
      Mob m = new Mob();
      m.launch(type, x, y, value, level, from, to);
      m.setAngle(angle);
      effects.add(m);
   }

   public static void addLinkedEffect(int type, Sprite from, Sprite to, int x, int y, int value, int skillId) {
      Mob m = new Mob();
      m.onImpact(type, x, y, value, from, to, skillId);
      effects.add(m);
   }

   public static void addStaticSprite(int type, Sprite from, Sprite to, int x, int y, int value, byte kind, int imageId) {
      SpriteEffect e = new SpriteEffect(imageId);
      e.launch(type, x, y, value, kind, from, to);
      effects.add(e);
   }

   public static void addTimedEffect(int x, int y, Sprite from, Sprite to, int value, int frame0, int frame1,
         int frame2, int hitId, int type, int width) {
      Missile m = new Missile();
      m.aimAt(x, y, from, to, value, frame0, frame1, frame2, hitId, (byte) type, (byte) width);
      effects.add(m);
   }

   public final void addUnitAnimation(int x, int y, Sprite to, int value, int skillId, int hitId, int trailId) {
      Missile m = new Missile();
      m.launchAt(x, y, to, value, skillId, hitId, trailId);
      effects.add(m);
   }

   public static void addSlashEffect(int x1, int y1, int x2, int y2, Sprite from, Sprite to) {
      game.net.handler.Effects.add(new SlashEffect(x1, y1, x2, y2, from, to));
   }

   /** Lightning onto the unit. */
   public static void addActorEvent(Sprite unit) {
      game.net.handler.Effects.add(new PathEffect(unit));
   }

   public static void addActorEventSimple(Sprite unit, int mode) {
      game.net.handler.Effects.add(new PathEffect(unit, mode));
   }

   public static void addActorEventWithType(Sprite from, Sprite to, int mode) {
      game.net.handler.Effects.add(new PathEffect(from, to, mode));
   }

   /** The unit turns to the direction and plays its attack. */
   public static void playAttackEffect(int direction, int type, BaseSprite unit) {
      unit.direction2 = (short) direction;
      unit.setState(type);
   }

   public final Sprite findUnit(int id, int type) {
      for (int i = units.size() - 1; i >= 0; i--) {
         Sprite u = (Sprite) units.get(i);
         if (u != null && u.objectId == id && u.objectType == type) {
            return u;
         }
      }
      return null;
   }

   public final BaseSprite findUnitById(int id) {
      return (BaseSprite) findUnit(id, 0);
   }

   public final Monster findBuildingById(int id) {
      return (Monster) findUnit(id, 1);
   }

   /** The pet (type 12) of the given id. */
   public static Sprite findPetById(int id) {
      return MainCanvas.mainMenu.findUnit(id, 12);
   }

   /** A new unit of the given type (NPCs come with their own packet). */
   public static Sprite createUnit(int type, int subType, int id, int x, int y, int dir) {
      Sprite u;
      if (type == 0) {
         u = new BaseSprite();
      } else if (type == 1) {
         u = new Monster(subType);
      } else if (type == 12) {
         u = new MonsterActor(subType);
      } else if (type > 2) {
         u = new ItemEntry();
      } else {
         return null;
      }
      u.objectId = (short) id;
      u.objectType = (byte) type;
      u.x = (short) x;
      u.y = (short) y;
      u.setDirection((byte) dir);
      return u;
   }

   /** Asks the server again for a monster whose state did not arrive. */
   public final void record(short id) {
      PacketSender.getInstance().sendByteShort((byte) 1, id);
   }

   /** A character has died: it stops being the target. */
   public static void forgetTarget(short id) {
      BattleScreen w = MainCanvas.mainMenu;
      if (w.target != null && w.target.objectId == id && w.target.objectType == 0) {
         w.target = null;
      }
   }

   /** An NPC's marker state (0 to 3), or -1 for none. */
   public static int lookupState(int id) {
      Integer state = (Integer) stateTable.lookup(String.valueOf(id));
      return state == null || state.intValue() < 0 || state.intValue() > 3 ? -1 : state.intValue();
   }

   /** The value the server sends for unit (type, id): for an NPC, its marker state. */
   public static void queueEvent(byte type, short id, int value) {
      stateTable.put(String.valueOf(id), new Integer(value));
   }

   public static int getTeamColor(short ownTeam, short team, byte type) {
      return type == 0 && ownTeam == team ? 0x30E030 : 0xFF3030;
   }

   /** Plays the current map's music again (the music switch was turned back on). */
   public static void replayMapMusic() {
      int sheet = MapManager.tileSheetId, id = MapManager.mapId;
      int track = sheet == 5 ? 2 : sheet == 4 ? 3 : sheet == 3 ? 4 : sheet == 6 ? 6 : 1;
      if (sheet == 0 && (id == 56 || id == 34 || id == 58 || id == 35)) {
         track = 5;
      }
      if (!inWorld()) {
         track = 0;
      }
      if (id != 0 || track == 0) {
         SoundManager.playMusic(track, SoundManager.musicVolume, true);
      }
   }

   public static void drawLabel(Painter g, String text, int x, int y, int align, Fonts font) {
      drawLabelWithFlag(g, text, x, y, align, font, true);
   }

   public static void drawLabelWithFlag(Painter g, String text, int x, int y, int align, Fonts font, boolean shadow) {
      if (shadow) {
         Fonts.shadowFont.drawString(g, text, x + 1, y + 1, align);
      }
      font.drawString(g, text, x, y, align);
   }

   /** Leaves the world: its units, effects and selection go. */
   public static void clearAll() {
      BattleScreen w = MainCanvas.mainMenu;
      w.units.clear();
      w.floaters.clear();
      w.target = null;
      effects.clear();
      effectGroups.clear();
      enemies.clear();
      activeSprites.clear();
      banner = null;
      lastFocus = null;
      menuUnit = null;
      worldLoaded = false;
   }

   public static void clearQueues() {
      gameQueue.clear();
      headerQueue.clear();
      MainCanvas.mainMenu.messageQueue.clear();
   }

   /** Closes whatever menu or dialog is open over the world. */
   public final void clearMenu() {
      MainCanvas.closeDialog();
      menuUnit = null;
      target = null;
   }

   /** As if the key were pressed and let go. */
   public final void pressKey(int keyCode) {
      MainCanvas.instance.keyPressed(keyCode);
      MainCanvas.instance.keyReleased(keyCode);
   }

   /**
    * -1 (cancel) and 0 (close) come from items without a listener, 12 from the location list offered
    * for the target; the rest are the world's own keys and menus.
    */
   public void handleCommand(int command, Object data) {
      switch (command) {
         case -1:
            // a cancel; the inbox's own cancel (data = the inbox) also leaves it for the world
            MainCanvas.closeDialog();
            if (data != null) {
               show();
            }
            break;
         case 0:
            MainCanvas.activeDialog = null;
            break;
         case 1:
            MainCanvas.particles.open();
            break;
         case 2:
            chatOpen = true;
            chatBox.register();
            break;
         case 12: {
            MenuEntry m = (MenuEntry) data;
            ObjectList list = m.listKind == 0 ? cityList : m.listKind == 2 ? harborList : airList;
            NetworkMessage place = (NetworkMessage) list.get(m.listIndex);
            if (place != null) {
               MainCanvas.showConfirmButton(place.serverName, new MenuItem("", place, 0));
            }
            break;
         }
         case 71: {
            String text = chatBox.content.text;
            MainCanvas.activeDialog = null;
            if (text != null && text.trim().length() > 0) {
               PacketSender.getInstance().sendChat(text);
            }
            chatBox.content.setText("");
            break;
         }
         case -77:
            PacketSender.getInstance().sendTradeRequest(-1, ((Player2) data).name);
            break;
         case 48:
            PacketSender.getInstance().sendParty((byte) 1, ((Sprite) data).objectId, (short) -1, "");
            break;
         case -22:
            PacketSender.getInstance().sendViewPlayer(((Sprite) data).objectId);
            break;
      }
   }

   /** The world draws nothing over the buttons of other screens. */
   public void drawOverlay(Painter g, int type, int x, int y, Object extra) {
   }
}

/*
 * Shows an item picker over a parent screen: a framed panel with the player's sprite preview, two
 * arrows that cycle through the shared items list, the chosen item's wrapped description in a
 * scroll area, and a confirm button that sends that item's objectId in a packet. attachTo builds
 * itemNames and loads the first entry. After that, moveFocus (keys and arrow taps) and update
 * (close box and buttons) change selectedIndex. Each selection change passes the entry's frames to
 * actor.loadShorts and its built menu to setLines, so the next render and paintList show the new
 * preview and text. Panel geometry is fixed once in the constructor, while the preview anchor and
 * arrow positions are recomputed on every update.
 */
package app.game;

import javax.microedition.lcdui.Image;

import app.chat.ChunkManager;
import app.ui.Fonts;
import net.Packet;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.map.SoundManager;
import app.packet.PacketSender;
import com.code.main.MainCanvas;
import game.net.handler.BaseSprite;
import game.net.handler.ButtonImages;
import game.net.handler.CacheEntry;
import game.net.handler.ChapterInfo;
import game.net.handler.CommandListener;
import game.net.handler.MenuItem;
import game.net.handler.Player2;
import game.net.handler.PlayerUnit;
import game.net.handler.ScrollState;
import game.net.handler.SkillEffect;
import game.net.handler.ItemEntry;

/**
 * Singleton screen that is also the listener for its own three buttons; handleCommand receives
 * their ids.
 */
public final class ItemListScreen extends BaseScreen implements CommandListener{
  private static ItemListScreen instance;
  /**
   * Panel rectangle in screen pixels, set only in the constructor; render, paintList and the
   * close-box hit test all read it.
   */
  private int panelY, panelHeight, panelX, panelWidth;
  /**
   * True while the pointer is over the close box; render then draws the lower half of that button
   * image.
   */
  private boolean hovered;
  /**
   * Unit drawn as the preview, taken from BattleScreen.player at construction; render casts it to
   * Player2.
   */
  private PlayerUnit actor;
  private MenuItem upButton, downButton, confirmButton;
  /**
   * The first six are recomputed each update from the player's size. upCooldown and downCooldown
   * are set to 5 on a step and drop by one per update, and render uses them as a pixel nudge on
   * the matching arrow.
   */
  private int targetX, targetRight, previewY, previewBottom, anchorX, anchorY, rowHeight, upCooldown, downCooldown;
  /**
   * Index into items; every step wraps it within 0 to items.size() - 1.
   */
  private byte selectedIndex;
  private ScrollState scrollView = new ScrollState();
    /**
     * Names parallel to items, rebuilt on each attach; render draws the one at selectedIndex.
     */
    private static String[] itemNames;
    public static ObjectList items = new ObjectList();
    /**
     * Total wrapped rows in lines, summed by setLines; paintList sizes the scroll content from it.
     */
    private byte lineCount = 0;
    private ObjectList lines = new ObjectList();
/**
 * Resets the selection to the first item and rebuilds itemNames from items, so items must be
 * filled before the screen is attached. It then loads the first entry's frames and description and
 * sets the preview's direction2 to 0.
 */
@Override
public void attachTo(BaseScreen gameScreen) {
    super.attachTo(gameScreen);
    selectedIndex = 0;
    itemNames = new String[items.size()];
    for (int i = 0; i < itemNames.length; i++) {
      ItemEntry inputSink;
      if ((inputSink = (ItemEntry) items.get(i)) != null) {
        itemNames[i] = inputSink.name;
      }
    }
    ItemEntry inputSink;
    if ((inputSink = (ItemEntry) items.get(0)) != null) {
      actor.loadShorts(inputSink.frames);
      setLines(inputSink.buildMenu(null, true), null, true, false);
    }
    ((Player2) actor).direction2 = 0;
}
    /**
     * Created on first call, so the constructor reads screen size and BattleScreen images at that
     * moment and not before.
     */
    public static ItemListScreen getInstance() {
            if (instance == null) {
                return instance = new ItemListScreen();
            }
            return instance;
    }
    /**
     * Lays out the panel and the three buttons from the current screen size and the first command
     * image.
     */
    public ItemListScreen() {
        int panelCenterX;
        // Despite its name, this holds the command image width, which is used below to place the
        // down and confirm buttons.
        panelCenterX = Painter.imageWidth(BattleScreen.commandImages[0]);
        int imgHalfH = Painter.imageHeight(BattleScreen.commandImages[0]) / 2;
        // Example: a 40 px button image gives imgHalfH 20, so
        // panelWidth is screenHeight - 40, capped at 200.
        panelHeight = MainCanvas.screenHeight - (imgHalfH << 1);
        // The cap keeps the panel plus the two image halves within 240 px; on shorter screens the
        // panel fills the height minus those halves.
        if (panelHeight > 240 - (imgHalfH << 1)) {
            panelHeight = 240 - (imgHalfH << 1);
        }
        // Centres the panel vertically on scrollOffset.
        panelY = MainCanvas.scrollOffset - panelHeight / 2;
        panelWidth = MainCanvas.screenWidth - 40;
        
        int panelWidthMax = 280;
        // Example: screenWidth 360 gives 320, which is capped to 280; screenWidth 240 gives 200,
        // which is kept.
        if (panelWidth > panelWidthMax) {
            panelWidth = panelWidthMax;
        }
        // Centred on screenCenterX at the capped width.
        panelX = MainCanvas.screenCenterX - panelWidth / 2;
        // The ids passed here (2 up, 1 down, 3 confirm) are the values handleCommand switches on.
        upButton = new MenuItem(ButtonImages.UP, this, 2);
        // The up button sits at the panel's left edge on its bottom line; the down button is
        // placed so that its right side meets the right edge.
        upButton.x = MainCanvas.screenCenterX - panelWidth / 2;
        upButton.y = panelY + panelHeight;

        downButton = new MenuItem(ButtonImages.DOWN, this, 1);
        downButton.x = MainCanvas.screenCenterX + panelWidth / 2 - panelCenterX;
        downButton.y = panelY + panelHeight;

        confirmButton = new MenuItem(ButtonImages.CONFIRM, this, 3);
        // Centred horizontally by subtracting half the command image width, and 2 px lower than
        // the other two.
        confirmButton.x = MainCanvas.screenCenterX - panelCenterX / 2;
        confirmButton.y = panelY + panelHeight + 2;
        actor = BattleScreen.player;

        // Vertical step in px between wrapped rows in paintList.
        rowHeight = 12;
    }
    /**
     * Ids 1 and 2 return without acting; only id 3, confirm, does anything.
     */
    public void handleCommand(int i, Object obj) {
        new StringBuilder("ID Action: ").append(i);
        switch(i) {
            case 1:
                return;
            case 2:
                return;
            case 3:
                // Confirm sends packet -124 carrying the selected item's objectId as a short. Exceptions
                // are swallowed, so a failed send leaves the screen unchanged.
                ItemEntry item;
                // If the selected slot is null, nothing is sent.
                if ((item = (ItemEntry) items.get(selectedIndex)) != null) {
                        PacketSender pkg = PacketSender.getInstance();
                        short idx = item.objectId;
                        Packet packet = PacketSender.createPacket((byte) -124);
                        try {
                                packet.out.writeShort(idx);
                                pkg.connection.send(packet);
                                // Released only after a successful send; on an exception the
                                // packet is not released here.
                                packet.release();
                                return;
                        } catch (Exception e) {
                        }
                }
                return;
        }
    }
    /**
     * Draws nothing; the confirm button is painted in render.
     */
    public void drawOverlay(Painter painter, int x, int y, int anchor, Object source) {
        
    }
    public void update() {
        if (MainCanvas.activeDialog == null) { // a box over the panel takes the taps, as in moveFocus
            scrollView.update();
        }
        // tick runs even while a dialog is open, so scrolling that is already moving keeps
        // animating.
        scrollView.tick();
        if (parent != null) {
            // The parent is updated first so the screen underneath keeps running behind the panel.
            parent.update();
        }

        ItemListScreen menu = this;
        if (MainCanvas.hasPointer) {
            menu.hovered = false;
            int btnHalfH = Painter.imageHeight(BattleScreen.commandImages[4]) / 2;
            int btnW = Painter.imageWidth(BattleScreen.commandImages[4]);
            // The close box is a btnW-square placed 21 px up and left of the panel's top-right
            // corner.
            if (MainCanvas.isPointerIn(menu.panelX + menu.panelWidth - 21, menu.panelY - 21, btnW, btnW, 0) && MainCanvas.isPointerNearStart()) {
                menu.hovered = true;
                // Closing needs both pointer flags. Clearing pointerClicked stops the same tap
                // from also hitting a button or arrow later in this frame.
                if (MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0]) {
                    menu.close();
                    MainCanvas.pointerClicked[0] = false;
                }
            }
        }
        // Counts the arrow nudge down to 0, one pixel per update.
        if(upCooldown > 0){
            upCooldown--;
        }
        if(downCooldown > 0){
            downCooldown--;
        }
        
        if (BattleScreen.player != null) {
            anchorX = MainCanvas.screenCenterX;
            anchorY = MainCanvas.scrollOffset - BattleScreen.player.height;
            // Keeps anchorY minus the player height at 10 or more. Example: scrollOffset 100 and
            // height 60 give 40, which is raised to 70.
            if (anchorY < 10 + BattleScreen.player.height) {
                anchorY = 10 + BattleScreen.player.height;
            }
            // The arrows sit 30 px beyond the player width on each side of the screen centre, 11
            // px below the anchor.
            targetX = MainCanvas.screenCenterX - BattleScreen.player.width - 30;
            targetRight = MainCanvas.screenCenterX + BattleScreen.player.width + 30;
            previewY = anchorY + 11;
            previewBottom = anchorY + 11;
        }
        // The first button whose updateLabel returns true is activated, and the loop stops, so one
        // tap fires at most one button; pointerDragged is cleared before the activation.
        MenuItem[] menuItemList = {upButton, downButton, confirmButton};
        for (int i = 0; i < menuItemList.length; i++) {
            MenuItem menuItem;
            if ((menuItem = menuItemList[i]) != null && updateLabel(menuItem)) {
                MainCanvas.pointerDragged[0] = false;
                menuItem.activate();
                break;
            }
        }

        super.update();
    }
    /* select by arrow key */
    public void moveFocus() {
        // While a dialog is open, no key or arrow tap is handled.
        if(MainCanvas.activeDialog != null){
            return;
        }
        int upX;
        int upY;
        int upW;
        int downX;
        int downY;
        int downW;
        
        // Each key code is checked in turn, so a single call can confirm, close and step in the
        // same frame.
        if(MainCanvas.consumeKey(5)){
            confirmButton.activate();
        }
        if(MainCanvas.consumeKey(13)){
            close();
        }
        if (MainCanvas.consumeKey(6)) {
            downCooldown = 5;
            // Stepping forward wraps to 0. Example: with 3 items, index 2 becomes 3 and then 0.
            selectedIndex++;
            if (selectedIndex > items.size() - 1) {
                    selectedIndex = 0;
            }
            ItemEntry inputSink;
            // The preview and description change only when the entry and its frames exist;
            // otherwise they stay as before, while render already shows the new name.
            if ((inputSink = (ItemEntry) items.get(selectedIndex)) != null && inputSink.frames != null) {
                actor.loadShorts(inputSink.frames);
                setLines(inputSink.buildMenu(null, true), null, true, false);
            }
        }
        if (MainCanvas.consumeKey(4)) {
                upCooldown = 5;
                selectedIndex--;
                // Stepping back wraps to the last item. Example: with 3 items, index 0 becomes -1
                // and then 2.
                if (selectedIndex < 0) {
                    selectedIndex = (byte)(items.size() - 1);
                }
                ItemEntry inputSink;
                if ((inputSink = (ItemEntry) items.get(selectedIndex)) != null && inputSink.frames != null) {
                    actor.loadShorts(inputSink.frames);
                    setLines(inputSink.buildMenu(null, true), null, true, false);
                }
        }
        // Arrow tap zones are 50 px squares starting 20 px left of and above each arrow position.
        // The else branch means a tap in the left zone never also tests the right one.
        if (MainCanvas.isPointerNearStart()) {
            upX = targetX - 20;
            upY = previewY - 20;
            upW = 50;
            if (MainCanvas.isPointerIn(upX, upY, upW, upW, 0)) {
                if (MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0]) {
                    upCooldown = 5;
                    // Clearing the click flag keeps one tap from stepping again on the next frame.
                    MainCanvas.pointerClicked[0] = false;
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = (byte)(items.size() - 1);
                    }
                    ItemEntry inputSink;
                    if ((inputSink = (ItemEntry) items.get(selectedIndex)) != null && inputSink.frames != null) {
                        actor.loadShorts(inputSink.frames);
                        setLines(inputSink.buildMenu(null, true), null, true, false);
                    }
                }
            } else {
                downX = targetRight - 20;
                downY = previewBottom - 20;
                downW = 50;
                if (MainCanvas.isPointerIn(downX, downY, downW, downW, 0)) {
                    if (MainCanvas.pointerDragged[0] && MainCanvas.pointerClicked[0]) {
                        downCooldown = 5;
                        MainCanvas.pointerClicked[0] = false;
                        selectedIndex++;
                        if (selectedIndex > items.size() - 1) {
                                selectedIndex = 0;
                        }
                        ItemEntry inputSink;
                        if ((inputSink = (ItemEntry) items.get(selectedIndex)) != null && inputSink.frames != null) {
                                actor.loadShorts(inputSink.frames);
                                setLines(inputSink.buildMenu(null, true), null, true, false);
                        }
                    }
                }
            }
        }
    }
    /**
     * Plays sound 26 and hands display back to the parent; parent is used here without a null
     * check.
     */
    private void close() {
        SoundManager.playSfx(26, SoundManager.musicVolume);
        parent.show();
    }
    public void render(Painter painter) {
        // The parent is drawn first so that the panel overlays it.
        if (parent != null) {
            parent.render(painter);
        }
        MainCanvas.resetGraphics(painter);
        int screenW = MainCanvas.screenWidth;
        int screenH = MainCanvas.screenHeight;

        Painter painter2 = painter;
        ItemListScreen menu = this;
        if (MainCanvas.hasPointer) {
            // The two halves of panelY - 14, each rounded down, minus 4. Example: panelY 60 gives
            // 46, then 23 + 23 - 4 = 42; panelY 61 gives 47, which also gives 42.
            int drawY = (menu.panelY - 14) / 2 + (menu.panelY - 14) / 2 - 4;
            int drawX = menu.panelX + menu.panelWidth - 42;
            // bonusStat goes into the string named name and iconId into gold; each is drawn next
            // to its own icon.
            String name = ChunkManager.formatNumber(BattleScreen.player.bonusStat);
            String gold = ChunkManager.formatNumber(BattleScreen.player.iconId);
            int offset = 0;
            boolean vibrate = GameUtils.vibrateEnabled;
            // When sound is enabled, both numbers are drawn 1 px higher.
            if (GameUtils.soundEnabled) {
                offset = -1;
            }
            // Two 9x7 icons are taken from moneyImage: rows 7 to 13 go with the first value and
            // rows 0 to 6 go with the second, 11 px lower.
            painter2.drawRegion(BattleScreen.moneyImage, 0, 7, 9, 7, 0, drawX + 5, drawY, 0);
            FontRenderer.defaultFont.drawText(painter2, name, drawX, drawY + offset - 1, 1, false);
            painter2.drawRegion(BattleScreen.moneyImage, 0, 0, 9, 7, 0, drawX + 5, drawY + 11, 0);
            FontRenderer.defaultFont.drawText(painter2, gold, drawX, drawY + 10 + offset, 1, false);
        } else {
            String name = ChunkManager.formatNumber(BattleScreen.player.bonusStat);
            String gold = ChunkManager.formatNumber(BattleScreen.player.iconId);
            int w1 = FontRenderer.defaultFont.stringWidth(name);
            int w2 = FontRenderer.defaultFont.stringWidth(gold);
            int maxW = w1 > w2 ? w1 : w2;
            int drawX = MainCanvas.screenWidth - 50 - maxW;
            if (!MainCanvas.hasPointer) {
                drawX = 10;
            }
            int ox = drawX;
            String name2 = gold;
            String name3 = name;
            int baseY2 = 5;
            int baseX2 = ox;
            int baseY3 = 5;
            int baseX3 = ox; 
            Painter painter6 = painter2;
            // Without a pointer the values go at the top left, with each number 10 px right of its
            // icon and the second pair 9 px lower.
            painter6.drawRegion(BattleScreen.moneyImage, 0, 7, 9, 7, 0, baseX3, baseY3, 0);
            FontRenderer.defaultFont.drawText(painter6, name3, baseX3 + 10, baseY3 - 2, 0, false);
            painter6.drawRegion(BattleScreen.moneyImage, 0, 0, 9, 7, 0, baseX2, baseY2 + 9, 0);
            FontRenderer.defaultFont.drawText(painter6, name2, baseX2 + 10, baseY2 + 9, 0, false);
        }
        // The frame is four nested rectangles, each inset 1 px more on every side, all shifted 2
        // px left of panelX.
        if (BattleScreen.player != null) {
            painter.setColor(-13232632);
            painter.fillRect(menu.panelX - 2, menu.panelY, menu.panelWidth, menu.panelHeight);
            painter.setColor(-1596632);
            painter.fillRect(menu.panelX + 1 - 2, menu.panelY + 1, menu.panelWidth - 2, menu.panelHeight - 2);
            painter.setColor(-13232632);
            painter.fillRect(menu.panelX + 2 - 2, menu.panelY + 2, menu.panelWidth - 4, menu.panelHeight - 4);
            painter.setColor(-16180203);
            painter.fillRect(menu.panelX + 3 - 2, menu.panelY + 3, menu.panelWidth - 6, menu.panelHeight - 6);
            // One 9x9 corner piece is drawn at each of the four corners, with a different
            // transform and anchor for each.
            painter.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 7, menu.panelX + menu.panelWidth - 2, menu.panelY + menu.panelHeight, Painter.FLAG_32 | Painter.FLAG_8);
            painter.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 1, menu.panelX - 2, menu.panelY + menu.panelHeight, Painter.FLAG_32 | Painter.FLAG_4);
            painter.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 0, menu.panelX - 2, menu.panelY, Painter.FLAG_16 | Painter.FLAG_4);
            painter.drawRegion(BattleScreen.bdImages[6], 0, 0, 9, 9, 2, menu.panelX + menu.panelWidth - 2, menu.panelY, Painter.FLAG_16 | Painter.FLAG_8);
            if (MainCanvas.hasPointer) {
                MainCanvas.resetGraphics(painter);
                int hudH = Painter.imageHeight(BattleScreen.commandImages[4]) / 2;
                int imgW = Painter.imageWidth(BattleScreen.commandImages[4]);
                // The source y picks the top half of the image normally and the bottom half when
                // hovered.
                painter.drawRegion(
                    BattleScreen.commandImages[4],
                    0,
                    (menu.hovered ? 1 : 0) * hudH,
                    imgW,
                    hudH,
                    0,
                    menu.panelX + menu.panelWidth - 21,
                    menu.panelY - 21,
                    0
                );
            }
            PlayerUnit target = actor;
            int centerX = anchorX;
            int centerY = anchorY;
            int x = centerX, y=centerY;
            Painter painter4 = painter;
            PlayerUnit p = target;
            {
                Image img2;
                Painter painter0 = painter4;
                PlayerUnit actor0 = p;  
                ObjectList inputSink = new ObjectList();
                int rv = 0;
                // When the unit has active effects, the first three are copied, plus a fourth if
                // more than three exist; these take the place of the team's default slot list.
                if((rv = actor0.activeEffects.size()) > 0){
                    inputSink.add(actor0.activeEffects.get(0));
                    inputSink.add(actor0.activeEffects.get(1));
                    inputSink.add(actor0.activeEffects.get(2));
                    if(rv > 3){
                        inputSink.add(actor0.activeEffects.get(3));
                    }
                }     
                Painter painter1 = painter0;
                PlayerUnit unit = actor0;
                int topX = x;
                // The drawing top is shifted by Player2's drawOffsetY, bobOffset and hitFlag, so
                // the preview unit must be a Player2 or the cast throws.
                int topY = y - ((Player2) unit).drawOffsetY - ((Player2) unit).bobOffset + ((Player2) unit).hitFlag;
                ObjectList effectList = inputSink.size() == 0 ? BaseSprite.defaultSlots[unit.getTeam()] : inputSink;
                short dir = ((Player2) unit).direction2;
                byte spriteType = unit.spriteType;
                
                int offsetX = 0, offsetY = 0;
                Painter painter6 = painter1;
                ObjectList effectsIn = effectList;
                byte state = spriteType;
                int baseX3 = topX;
                SkillEffect effect = BaseSprite.findEffect(unit.actionId);
                // frameOffsets holds x,y pairs per spriteType. Example: spriteType 3 reads indexes
                // 6 and 7.
                offsetX = unit.frameOffsets[spriteType << 1] + offsetX;
                offsetY = unit.frameOffsets[(spriteType << 1) + 1] + offsetY;
                // When direction2 is not 1, the skill effect is drawn mirrored before the parts so
                // that it sits behind them. When direction2 is 1, it is drawn inside the loop at
                // the marker slot instead.
                if (dir != 1 && effect != null) {
                        // Direction 2 uses blend mode 2 with the looked-up skin; the other
                        // directions use mode 0 with the raw skinId.
                        int blendMode = dir == 2 ? 2 : 0;
                        int tint = dir == 2 ? (int) BaseSprite.lookupSkin(unit.skinId) : (int) unit.skinId;
                        effect.drawMirroredRegion(painter6, baseX3 + offsetX, topY - offsetY, blendMode, tint);
                }
                // slotIds[state] gives the draw order of part slots for this sprite type; the
                // entry is fetched by slot id, not by loop position.
                byte[] slots = BaseSprite.slotIds[state];
                int slotIdx = 0;
                do {
                        if (slotIdx >= slots.length)
                                break;
                        if (slotIdx < effectsIn.size()) {
                                if (effect != null && slots[slotIdx] == BaseSprite.markerSlot && ((Player2) unit).direction2 == 1) {
                                        int blendMode = dir == 2 ? 2 : 0;
                                        int tint = dir == 2 ? (int) BaseSprite.lookupSkin(unit.skinId) : (int) unit.skinId;
                                        effect.drawRegion(painter6, baseX3 + offsetX, topY - offsetY, blendMode, tint);
                                }
                                ChapterInfo entry = (ChapterInfo) effectsIn.get(slots[slotIdx]);
                                if (entry == null) {
                                        ++slotIdx;
                                        continue;
                                }
                                ChapterInfo entryx = entry;
                                byte frameOffsetX = 0;
                                byte frameOffsetY = 0;
                                CacheEntry res;
                                // If the part image is not cached or has no data yet, the team's
                                // fallback part for that slot is drawn instead.
                                if ((res = ImageCache.getEntry((short) (entry.count + ChunkManager.partImageBase))) == null || res.data == null) {
                                        entry = BaseSprite.fallbackEntries[unit.getTeam()][slots[slotIdx]];
                                }
                                int ei = 0;
                                // Takes the extra offset from the first sub-entry matching the
                                // state; if none matches, the offset stays 0.
                                do {
                                        if (ei >= entry.entries.length)
                                                break;
                                        if (entry.entries[ei].state == state) {
                                                frameOffsetX = entry.entries[ei].offsetX;
                                                frameOffsetY = entry.entries[ei].offsetY;
                                                break;
                                        }
                                        ++ei;
                                } while (true);
                                short frame = (short) entry.getCells()[state].frame;
                                // The marker-slot part is forced to a fixed frame when the unit is
                                // enabled in menu mode 4, or when its status is 4. Directions 3
                                // and 0 use frame 0, and the others use frame 2.
                                if (slots[slotIdx] == BaseSprite.markerSlot && ((unit.isEnabled() && MainCanvas.mainMenu.mode == 4) || unit.status == 4)) {
                                        if (dir == 3 || dir == 0) {
                                                frame = 0;
                                        } else {
                                                frame = 2;
                                        }
                                }
                                ChapterInfo entry2 = entry;
                                short entryCount = entry.count;
                                byte defaultSlot = (byte) entry.slots[state];
                                ChapterInfo entry3 = entry2;
                                BaseSprite.drawEntry(
                                        painter6,
                                        entry3,
                                        entryCount,
                                        defaultSlot,
                                        baseX3 + entry.getCells()[state].offsetX + frameOffsetX,
                                        topY + entry.getCells()[state].offsetY + frameOffsetY,
                                        frame,
                                        Painter.FLAG_32 | Painter.FLAG_1,
                                        false
                                );
                        }
                        
                        if (effect != null && dir != 1) {
                                int blendMode = dir == 2 ? 2 : 0;
                                int tint = dir == 2 ? (int) BaseSprite.lookupSkin(unit.skinId) : (int) unit.skinId;
                                effect.drawRegion(painter6, baseX3 + offsetX, topY - offsetY, blendMode, tint);
                        }
                        ++slotIdx;
                } while (true);
                // The portrait, if there is one, is drawn last on top of the parts, with anchor 3
                // at the preview centre.
                if ((img2 = unit.getPortrait()) != null) {
                        painter4.drawImage(img2, x, centerY - 2, 3);
                }
            }
            // Each arrow is pushed outward by its cooldown. Example: just after a step the arrow
            // is 5 px out and returns one px per update. The right arrow is the same image with
            // transform 2.
            painter.drawImage(BattleScreen.arrowBigImages[0], targetX - upCooldown, previewY, Painter.FLAG_2 | Painter.FLAG_4);
            int arrowW = Painter.imageWidth(BattleScreen.arrowBigImages[0]);
            int arrowH = Painter.imageHeight(BattleScreen.arrowBigImages[0]);
            painter.drawRegion(BattleScreen.arrowBigImages[0], 0, 0, arrowW, arrowH, 2, targetRight + downCooldown, previewBottom, Painter.FLAG_2 | Painter.FLAG_8);
            painter.setColor(-4760043);
            // A 1 px separator 25 px below the anchor, above the description area.
            painter.fillRect(menu.panelX, anchorY + 25, menu.panelWidth - 4, 1);
            // itemNames is only built in attachTo, so render relies on attachTo having run first.
            Fonts.label.drawString(painter, itemNames[selectedIndex], MainCanvas.screenCenterX, (anchorY + 10) - Fonts.label.getHeight() / 2, 2);
        }
        painter.fillRect(0,0,0,0);
        MainCanvas.resetGraphics(painter);
        // Graphics are reset before and after paintList so that its clip does not cut off the
        // confirm button or the base screen's drawing.
        paintList(painter);
        MainCanvas.resetGraphics(painter);
        if (confirmButton != null) {
            confirmButton.paint(painter);
        }
        // The base screen draws last, on top of the panel.
        super.render(painter);
    }
    private void paintList(Painter g){
        // Scroll content height is two rows more than the wrapped line count, at 16 px per row.
        scrollView.setup(lineCount + 2, 16, panelX + 6, anchorY + 30, panelWidth - 12, panelHeight - 60, true, 1);
        int offY = 0;
        // The clip and outline are 5 px shorter than the scroll area given to setup.
        g.setClipScaled(panelX + 6, anchorY + 30, panelWidth, panelHeight - 65);
        scrollView.drawOutline(g, panelX + 6, anchorY + 30, panelWidth, panelHeight - 65);
        // Rows are drawn at panelX + 10, and offY keeps growing across entries so that each
        // description entry follows the last one.
        for(int i = 0; i < lines.size(); i++){
            OptionList line = null;
            if((line = (OptionList) lines.get(i)) != null && line.items != null){
                Fonts fonts = line.font;
                if(line.items[line.items.length - 1] != null && fonts != null){
                    // A selected value of 3 switches to the small font; any other non-negative
                    // value draws arrowImages[selected] instead.
                    if(line.selected >= 0 && line.selected == 3){
                        fonts = Fonts.small;
                    }
                    int w = fonts.stringWidth(line.items[line.items.length - 1]);
                    for(int k = 0; k < line.items.length; k++){
                        fonts.drawString(g,line.items[k],panelX + 10, anchorY + 30 + 10 + offY,0);
                        offY += rowHeight;
                    }   
                    if(line.selected >= 0 && line.selected != 3){
                        // The arrow follows the last row's text. Example: a 60 px wide last row
                        // puts it at panelX + 71, 2 px below that row's text y.
                        g.drawImage(BattleScreen.arrowImages[line.selected], panelX + 10 + w + 1, anchorY + 30 + 12 + offY - rowHeight, 0);
                    }
                }   
            }
        }
        Painter.initialize();
    }
    /**
     * Replaces the shown description and wraps each entry to panelWidth - 20 px. The first entry
     * uses the title font and housingForIndex; the rest use the body font and styleForIndex.
     */
    private void setLines(ObjectList list, String[] header, boolean underline, boolean doubleSpaced) {
            // A null list leaves the current description in place.
            if (list != null) {
                    lineCount = 0;
                    lines = list;
                    int i = 0;
                    try {
                            for(; i < lines.size(); i++) {
                                    OptionList entry;
                                    if (((entry = (OptionList) lines.get(i)) != null) && entry.items != null) {
                                            // Only the first item of each entry is wrapped; the
                                            // wrapped rows then replace the entry's items.
                                            if (entry.items[0] != null) {
                                                    if (i == 0) {
                                                            entry.setItems(
                                                              Fonts.title.wrap(entry.items[0], panelWidth - 20), ItemEntry.housingForIndex(entry.mode));
                                                    } else { 
                                                            entry.setItems(
                                                              Fonts.body.wrap(entry.items[0], panelWidth - 20), ItemEntry.styleForIndex(entry.mode));
                                                    }
                                            }
                                            // lineCount adds every wrapped row, and a null entry
                                            // counts as one row; the sum is stored as a byte.
                                            lineCount = (byte) (lineCount + entry.items.length);
                                            entry.getMaxWidth();
                                    } else {
                                            lineCount = (byte) (lineCount + 1);
                                    }
                            }
                    } catch (Exception e) {}  
            }
    }
}

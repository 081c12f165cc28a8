/*
 * Holds one object received over the network, fills it from a packet, and presents it as an icon
 * on screen and as a row list for a menu. readFrom reads every field in a fixed order, including a
 * list of Choice rows that buildMenu later formats, sorts and, when given a second entry, compares
 * row by row. The draw methods share one pattern: an optional badge chosen by housing, the icon
 * looked up in ImageCache by spriteId, an animated placeholder while that image is absent, and a
 * banner when marked is 1. update runs each tick, moving the inherited x and y toward the point
 * given to setTargetPos and setting the inherited active flag once the timer set by setTargetPos's
 * sibling setTimer has passed or the target is reached.
 */
package game.net.handler;

import app.chat.ChunkManager;
import app.chat.MathUtil;
import app.ui.Fonts;
import net.Packet;
import app.game.BattleScreen;
import app.game.FontRenderer;
import app.game.GameState;
import app.game.ImageCache;
import app.game.LoadingScene;
import app.game.OptionList;
import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import com.code.main.MainCanvas;
import java.io.IOException;

/**
 * Extends Sprite and relies on its x, y, objectId, objectType and active fields, which readFrom,
 * update and the draw methods read or write directly.
 */
public final class ItemEntry extends Sprite {
    public int spriteId;
    public byte shade;
    public byte housing;


    /**
     * Shared title labels indexed by titleIndex in buildMenu's gain or cost row, so they must be
     * set and longer than titleIndex before buildMenu runs with flagged true or showCost true.
     */
    public static String[] titles;

    public boolean flagged;
    /**
     * Read as an int by readFrom and shown as the number in buildMenu's gain or cost row.
     */
    public int rank;
    /**
     * A value of 1 makes every draw method add bannerImage2 to the left of the icon.
     */
    public byte marked;
    /**
     * Only 0 through 4 produce a relation row in buildMenu, since it indexes relationNames; any
     * other value adds nothing.
     */
    public int relation;
    /**
     * Read as a short, so the range is -32768 to 32767; only a positive price adds a price row.
     */
    public short price;
    /**
     * Choice rows appended by readFrom; readFrom never clears the list, so each call adds to the
     * rows already held.
     */
    public ObjectList items;
    public short frames[];
    public byte titleIndex;
    public byte seaLevel;


    private boolean moving;
    /**
     * Target point for update, in the same units as the inherited x and y.
     */
    private short targetX;
    private short targetY;
    /**
     * Base step per update; setTargetPos resets it to 15 and update adds 0 to 4 based on distance.
     */
    private int speedBase;

    public static byte treeKind = 14;


    public int level;

    public String name;

    public static byte moonKind = 15;


    public boolean isMale;
    public boolean isAdult;


    private SkillEffect target3;



    /**
     * One renderer shared by every entry; draw and drawBody call it with the shade value and a
     * ring size.
     */
    public static OrbitRenderer renderer = new OrbitRenderer();


    /**
     * An absolute time that update compares with GameUtils.now(); once it has passed, every later
     * update sets active again and clears the menu target if it is this entry.
     */
    public final void setTimer(long time) {
        this.timer = time;
    }


    private SkillEffect pendingPath;
    private long timer;
    public byte planeLevel;

    /**
     * level starts at 1 so no level number is drawn until a larger value is read, and items and
     * extras start empty so buildMenu and readFrom can use them without null checks.
     */
    public ItemEntry() {
        this.lastX = 0;

        this.items = new ObjectList();
        this.stageIndex = 2;
        this.weight = 5;
        this.level = 1;

        this.name = "";
        this.flagged = false;
        this.marked = 0;
        this.target3 = null;
        this.pendingPath = null;
        this.extras = new ObjectList();
    }


    private byte weight;
    private byte stageIndex;

    private ObjectList extras;
    private short lastX;

    /**
     * Each call restarts movement from the current position and resets speedBase, so a new target
     * given mid-move takes over at once.
     */
    public final void setTargetPos(short targetX, short targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.speedBase = 15;
        this.moving = true;
    }

    public final void setHousing(byte housing) {
        this.housing = housing;
    }

    /**
     * Builds the menu rows in a fixed order: name, relation, price or type-6 header, the sorted
     * item rows, the gain or cost row, then any rows only other has. When other is given, each
     * item row's selected field records whether other's matching value is higher (0) or lower (1).
     */
    public final ObjectList buildMenu(ItemEntry other, boolean showCost) {
        ObjectList menu;
        (menu = new ObjectList()).add(new OptionList(new String[]{this.name}, this.housing));

        if (this.relation < 5 && this.relation >= 0) {
            String relationName = Strings.relationNames[this.relation];
            // The second OptionList argument is 0 when the relation equals the player's team and 6
            // otherwise.
            int entryIndex = this.relation == BattleScreen.player.team ? 0 : 6;
            menu.add(new OptionList(new String[]{relationName}, entryIndex));
        }

        if (this.price > 0 && super.objectType != 6) {
            String priceLabel = Strings.priceLabel + ": " + this.price;
            // Uses 0 when the player's iconId is at least the price and 6 otherwise; for example,
            // iconId 80 and price 100 give 6.
            int entryIndex = ((Player2) BattleScreen.player).iconId >= this.price ? 0 : 6;
            menu.add(new OptionList(new String[]{priceLabel}, entryIndex));
        }

        ObjectList entryList = new ObjectList();

        // Type 6 replaces the price row with a header of the first name line in capitals and the
        // level; for a name "Gate\nNorth" this starts "GATE: ".
        if (super.objectType == 6) {
            entryList.add(new OptionList(new String[]{this.name.split("\n")[0].toUpperCase() + ": " + MainCanvas.formatNumber(this.level)}, 4));
        }

        int i;
        int j;
        // Each of this entry's choices is paired with the first choice in other that has the same
        // itemIndex; with no match, or with no other, choice2 stays null and selected is left
        // untouched.
        for (i = 0; i < this.items.size(); i++) {
            Choice choice = (Choice) this.items.get(i);
            Choice choice2 = null;
            if (other != null) {
                short itemRef1 = choice.itemIndex;
                ItemEntry otherEntry = other;

                for (j = 0; j < otherEntry.items.size(); j++) {
                    Choice choice4;
                    if ((choice4 = (Choice) otherEntry.items.get(j)).itemIndex == itemRef1) {
                        choice2 = choice4;
                        break;
                    }
                }
            }

            String entryName = choice.getName();
            // The itemTable state chooses the formatting path: state 0, weapons, armor and
            // specials take the branch below, and every other choice takes the general path
            // further down.
            boolean empty = ((ActionState) ItemData.itemTable.get(choice.itemIndex)).state == 0;
            if (empty || choice.isWeapon() || choice.isArmor() || choice.isSpecial()) {
                // Armor, weapon or consumable counts get dot-grouped digits, and anything else is
                // shown as a plain number.
                String entryValue = choice.isArmor() ? ChunkManager.formatNumber(choice.count) : (choice.isWeapon() || choice.isConsumable() ? ChunkManager.formatNumber(choice.count) : String.valueOf(choice.count));
                // The name text is passed with "#" and the count to MathUtil.format; the extra
                // value, when present, goes through a second call of the same kind.
                String entryText = MathUtil.format(entryName, "#", entryValue);


                // An extra of zero or less skips the extra value entirely and ends in the single
                // count row below.
                if (choice.extra > 0) {
                    String extraValue = choice.isWeapon() ? ChunkManager.formatNumber(choice.extra) : String.valueOf(choice.extra);
                    // This overrides the weapon formatting chosen above. A consumable, armor, or
                    // item-table state 4 always shows extra with dot-grouped digits.
                    if (choice.isConsumable() || ((ActionState) ItemData.itemTable.get(choice.itemIndex)).state == 4 || choice.isArmor()) {
                        extraValue = ChunkManager.formatNumber(choice.extra);
                    }

                    // A special choice gets one row holding both count and extra, and its
                    // comparison uses extra rather than count; for example, other's extra 12
                    // against this extra 10 sets selected to 0.
                    if (choice.isSpecial()) {
                        OptionList optionList = new OptionList(new String[]{MathUtil.format(entryText, "#", extraValue)}, choice.getPrice(false));
                        optionList.scroll = choice.itemIndex;
                        if (choice2 != null) {
                            if (choice2.extra > choice.extra) {
                                (optionList).selected = 0;
                            } else if (choice2.extra < choice.extra) {
                                (optionList).selected = 1;
                            }
                        }

                        entryList.add(optionList);
                        continue;
                    }

                    // A non-special choice with extra gets two rows: the count row, compared by
                    // count, and a second row with lockedSuffix that has no scroll value or
                    // comparison set.
                    OptionList optionList = new OptionList(new String[]{entryText}, choice.getPrice(false));
                    optionList.scroll = choice.itemIndex;
                    if (choice2 != null) {
                        if (choice2.count > choice.count) {
                            optionList.selected = 0;
                        } else if (choice2.count < choice.count) {
                            optionList.selected = 1;
                        }
                    }

                    entryList.add(optionList);
                    entryList.add(new OptionList(new String[]{MathUtil.format(entryName + " " + Strings.lockedSuffix, "#", extraValue)}, choice.getPrice(false)));
                    continue;
                }

                OptionList optionList = new OptionList(new String[]{entryText}, choice.getPrice(false));
                optionList.scroll = choice.itemIndex;
                if (choice2 != null) {
                    if (choice2.count > choice.count) {
                        optionList.selected = 0;
                    } else if (choice2.count < choice.count) {
                        optionList.selected = 1;
                    }
                }

                entryList.add(optionList);
                continue;
            }

            // General path: the name is formatted with count and then extra, each dot-grouped only
            // for consumables, in one row compared by count.
            String entryValue = String.valueOf(choice.extra);
            if (choice.isConsumable()) {
                entryValue = ChunkManager.formatNumber(choice.extra);
            }

            // Item-table state 7 shows both count and extra with dot-grouped digits.
            if ((((ActionState) ItemData.itemTable.get(choice.itemIndex)).state == 7)) {
                entryName = MathUtil.format(choice.getName(), "#", ChunkManager.formatNumber(choice.count));
                entryName = MathUtil.format(entryName, "#", ChunkManager.formatNumber(choice.extra));
            } else {
                entryName = MathUtil.format(entryName, "#", choice.isConsumable() ? ChunkManager.formatNumber(choice.count) : String.valueOf(choice.count));
                entryName = MathUtil.format(entryName, "#", entryValue);
            }

            OptionList entryListField = new OptionList(new String[]{entryName}, choice.getPrice(false));
            entryListField.scroll = choice.itemIndex;
            if (choice2 != null) {
                if (choice2.count > choice.count) {
                    entryListField.selected = 0;
                } else if (choice2.count < choice.count) {
                    entryListField.selected = 1;
                }
            }

            entryList.add(entryListField);
        }

        // Only the item rows are sorted; the name, relation, price and header rows already added
        // to menu keep their places at the top.
        entryList = GameState.sortEntries(entryList);

        OptionList optionListField;
        for (i = 0; i < entryList.size(); i++) {
            optionListField = (OptionList) entryList.get(i);
            menu.add(optionListField);
        }

        // flagged takes precedence over showCost, and the gain row formats rank with dot grouping
        // while the cost row shows it as a plain number.
        if (this.flagged) {
            optionListField = new OptionList(new String[]{Strings.gainLabel + ChunkManager.formatNumber((long) this.rank) + " " + titles[this.titleIndex]}, 0);
            menu.add(optionListField);
        } else if (showCost) {
            menu.add(new OptionList(new String[]{Strings.costLabel + this.rank + " " + titles[this.titleIndex]}, 0));
        }

        // entries the other item has but this one lacks are appended after a blank line
        if (other != null) {
            // other's menu is built with no comparison entry and no cost row, so the recursion
            // goes only one level deep.
            ObjectList objectList3 = other.buildMenu((ItemEntry) null, false);
            boolean separatorAdded = false;

            for (i = 0; i < objectList3.size(); i++) {
                OptionList optionList3 = (OptionList) objectList3.get(i);
                boolean found = false;

                for (j = 0; j < menu.size(); j++) {
                    OptionList optionList2 = (OptionList) menu.get(j);
                    // Rows are matched by scroll, which item rows set to their itemIndex.
                    if (optionList3.scroll == optionList2.scroll) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    if (!separatorAdded) {
                        // An OptionList with null text acts as the separator line, added once
                        // before the first row unique to other.
                        menu.add(new OptionList((String[]) null, 0));
                        separatorAdded = true;
                    }

                    // selected 3 marks a row that exists only in other's menu.
                    optionList3.selected = 3;
                    menu.add(optionList3);
                }
            }
        }

        return menu;
    }

    /**
     * housing 1 to 5 picks badge row housing - 1 in buttonImage, 25 pixels per row; for example,
     * housing 3 draws from y 50. Housing 0 or any value above 5 draws no badge.
     */
    public final void draw(Painter g, int x, int y, boolean highlighted) {
        int badgeIndex = -1;
        if (this.housing == 0) {
            badgeIndex = -1;
        } else if (this.housing == 1) {
            badgeIndex = 0;
        } else if (this.housing == 2) {
            badgeIndex = 1;
        } else if (this.housing == 3) {
            badgeIndex = 2;
        } else if (this.housing == 4) {
            badgeIndex = 3;
        } else if (this.housing == 5) {
            badgeIndex = 4;
        }

        if (badgeIndex >= 0) {
            g.drawRegion(BattleScreen.buttonImage, 0, badgeIndex * 25, 25, 25, 0, x - 1, y, 3);
        }

        // The cache key is spriteId plus itemIconBase, cast to short, so a sum above 32767 wraps.
        CacheEntry cacheEntry = ImageCache.getEntry((short) (this.spriteId + ChunkManager.itemIconBase));
        int shadeLevel = this.shade;
        // Without a badge the ring is drawn at size 24, and with one at size 22.
        if (this.housing == 0) {
            renderer.render(x, y + 1, shadeLevel, 24, g, 1);
        } else {
            renderer.render(x, y + 1, shadeLevel, 22, g, 1);
        }

        if (cacheEntry != null && cacheEntry.image != null) {
            g.drawImage(cacheEntry.image, x, y, 3);
            // Level numbers are drawn only above 1, so the default level set by the constructor
            // shows no number.
            if (this.level > 1) {
                FontRenderer.sharedFont.drawText(g, ChunkManager.formatNumber(this.level), x + 13 - 3, y + 13 - FontRenderer.sharedFont.getHeight(), 1, true);
            }
        } else {
            // While the icon is not cached, one of 12 placeholder frames is drawn, chosen by
            // frameCounter % 12; for example, frameCounter 29 gives frame 5, read from y 5 *
            // textHeight.
            g.drawRegion(BattleScreen.overlayImage, 0, MainCanvas.frameCounter % 12 * LoadingScene.textHeight, LoadingScene.textWidth, LoadingScene.textHeight, 0, x, y, 3);
        }

        if (this.marked == 1) {
            g.drawImage(BattleScreen.bannerImage2, x - 13, y + 6, 0);
        }

    }

    /**
     * Draws only the icon, level number and banner, with no badge or ring, placed from a top-left
     * offset of (5, 3).
     */
    public final void drawIcon(Painter g, int x, int y) {
        CacheEntry cacheEntry = ImageCache.getEntry((short) (this.spriteId + ChunkManager.itemIconBase));
        if (cacheEntry != null && cacheEntry.image != null) {
            g.drawImage(cacheEntry.image, x + 5, y + 3, 0);
            if (this.level > 1) {
                FontRenderer.sharedFont.drawText(g, ChunkManager.formatNumber(this.level), x + 23, y + 20 - Fonts.labelFont.getHeight(), 1, false);
            }
        } else {
            g.drawRegion(BattleScreen.overlayImage, 0, MainCanvas.frameCounter % 12 * LoadingScene.textHeight, LoadingScene.textWidth, LoadingScene.textHeight, 0, x + 5, y + 5, 0);
        }

        if (this.marked == 1) {
            g.drawImage(BattleScreen.bannerImage2, x - 13, y + 6, 0);
        }

    }

    /**
     * The same badge mapping as draw, but taken from color1Image in rows of 19 pixels, 20 wide; no
     * level number is drawn.
     */
    public final void drawBadge(Painter g, int x, int y) {
        int badgeIndex = -1;
        if (this.housing == 0) {
            badgeIndex = -1;
        } else if (this.housing == 1) {
            badgeIndex = 0;
        } else if (this.housing == 2) {
            badgeIndex = 1;
        } else if (this.housing == 3) {
            badgeIndex = 2;
        } else if (this.housing == 4) {
            badgeIndex = 3;
        } else if (this.housing == 5) {
            badgeIndex = 4;
        }

        if (badgeIndex >= 0) {
            g.drawRegion(BattleScreen.color1Image, 0, badgeIndex * 19, 20, 19, 0, x + 3, y + 3, 0);
        }

        CacheEntry cacheEntry = ImageCache.getEntry((short) (this.spriteId + ChunkManager.itemIconBase));
        if (cacheEntry != null && cacheEntry.image != null) {
            g.drawImage(cacheEntry.image, x + 5, y + 3, 0);
        } else {
            g.drawRegion(BattleScreen.overlayImage, 0, MainCanvas.frameCounter % 12 * LoadingScene.textHeight, LoadingScene.textWidth, LoadingScene.textHeight, 0, x + 5, y + 5, 0);
        }

        if (this.marked == 1) {
            g.drawImage(BattleScreen.bannerImage2, x - 13, y + 6, 0);
        }

    }

    /**
     * Badge and icon are drawn around (x, y) like draw, and the ring, at size 21, is drawn last so
     * it sits on top of the icon and the banner.
     */
    public final void drawBody(Painter g, int x, int y) {
        int badgeIndex = -1;
        if (this.housing == 0) {
            badgeIndex = -1;
        } else if (this.housing == 1) {
            badgeIndex = 0;
        } else if (this.housing == 2) {
            badgeIndex = 1;
        } else if (this.housing == 3) {
            badgeIndex = 2;
        } else if (this.housing == 4) {
            badgeIndex = 3;
        } else if (this.housing == 5) {
            badgeIndex = 4;
        }

        if (badgeIndex >= 0) {
            g.drawRegion(BattleScreen.color1Image, 0, badgeIndex * 19, 20, 19, 0, x, y, 3);
        }

        CacheEntry cacheEntry = ImageCache.getEntry((short) (this.spriteId + ChunkManager.itemIconBase));
        if (cacheEntry != null && cacheEntry.image != null) {
            g.drawImage(cacheEntry.image, x, y, 3);
        } else {
            g.drawRegion(BattleScreen.overlayImage, 0, MainCanvas.frameCounter % 12 * LoadingScene.textHeight, LoadingScene.textWidth, LoadingScene.textHeight, 0, x, y, 3);
        }

        if (this.marked == 1) {
            g.drawImage(BattleScreen.bannerImage2, x - 13 + 3, y + 6 - 3, 0);
        }

        int shadeLevel = this.shade;
        OrbitRenderer orbitRenderer = renderer;
        boolean isVibrate = GameUtils.vibrateEnabled;
        orbitRenderer.render(x, y, shadeLevel, 21, g, 1);
    }

    /**
     * The name is drawn twice, first in nameFont one pixel down and right, then in the housing
     * font 30 pixels above the object, which gives it a drop shadow.
     */
    public final void drawName(Painter g) {
        Fonts.nameFont.drawString(g, this.name, super.x + 1, super.y - 30 + 1, 2);
        Fonts font = housingForIndex(this.housing);
        font.drawString(g, this.name, super.x, super.y - 30, 2);
        CacheEntry cacheEntry = ImageCache.getEntry((short) (this.spriteId + ChunkManager.itemIconBase));
        if (cacheEntry != null && cacheEntry.image != null) {
            g.drawImage(cacheEntry.image, super.x, super.y, 3);
        } else {
            g.drawRegion(BattleScreen.overlayImage, 0, MainCanvas.frameCounter % 12 * LoadingScene.textHeight, LoadingScene.textWidth, LoadingScene.textHeight, 0, super.x, super.y, 3);
        }

    }

    /**
     * Called once per tick; the timer check and the movement step run independently, so either one
     * can set active.
     */
    public final void update() {
        if (this.timer - GameUtils.now() <= 0L) {
            if (MainCanvas.mainMenu.target != null) {
                if (MainCanvas.mainMenu.target.equals(this)) {
                    MainCanvas.mainMenu.target = null;
                }
            }

            super.active = true;
        }

        if (this.moving) {
            int reachedX = 0;
            int reachedY = 0;
            // The step grows with the larger axis gap: 15 up to 30, 16 up to 50, 17 up to 70, 18
            // up to 100 and 19 beyond. For example, dx 60 and dy 10 give 17.
            int dx = MainCanvas.abs(super.x - this.targetX);
            int dy = MainCanvas.abs(super.y - this.targetY);
            // the step grows with the remaining distance
            int step = this.speedBase;
            if (dx <= 100 && dy <= 100) {
                if (dx <= 70 && dy <= 70) {
                    if (dx <= 50 && dy <= 50) {
                        if (dx > 30 || dy > 30) {
                            step = this.speedBase + 1;
                        }
                    } else {
                        step = this.speedBase + 2;
                    }
                } else {
                    step = this.speedBase + 3;
                }
            } else {
                step = this.speedBase + 4;
            }

            // An axis closer than one step snaps to the target, so the move below leaves that axis
            // alone because it now equals the target.
            if (dx < step) {
                super.x = this.targetX;
                reachedX = 1;
            }

            if (dy < step) {
                super.y = this.targetY;
                reachedY = 1;
            }

            // Reaching the point on both axes clears the main menu target if it is this entry and
            // sets active, just as the timer does.
            if (reachedX != 0 && reachedY != 0) {
                if (MainCanvas.mainMenu.target != null) {
                    if (MainCanvas.mainMenu.target.equals(this)) {
                        MainCanvas.mainMenu.target = null;
                    }
                }

                super.active = true;
            }

            // x and y each move a full step toward the target, so a diagonal move covers up to
            // step pixels on both axes at once.
            if (super.x < this.targetX) {
                super.x += step;
            } else if (super.x > this.targetX) {
                super.x -= step;
            }

            if (super.y > this.targetY) {
                super.y -= step;
            } else if (super.y < this.targetY) {
                super.y += step;
            }

        }
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * objectType 4 marks a merchant. buildMenu treats objectType 6 separately.
     */
    public final boolean isMerchant() {
        if (super.objectType == 4) {
            return true;
        }

        return false;
    }

    public final int getPrice() {
        return this.price;
    }

    /**
     * Maps a housing value to a name font: 0 and any value outside 1 to 7 give fontDefault, and
     * drawName uses this with housing.
     */
    public static Fonts housingForIndex(int index) {
        Fonts font = Fonts.fontDefault;
        if (index == 0) {
            return font;
        } else if (index == 1) {
            return Fonts.fontRed;
        } else if (index == 2) {
            return Fonts.fontGreen;
        } else if (index == 3) {
            return Fonts.fontBlue;
        } else if (index == 4) {
            return Fonts.fontYellow;
        } else if (index == 5) {
            return Fonts.fontWhite;
        } else if (index == 6) {
            return Fonts.fontGray;
        } else if (index == 7) {
            return Fonts.fontDark;
        } else {
            return font;
        }
    }

    /**
     * Maps an index to a title font; 4 and 7 both give fontDark, and 0 or any index outside 1 to 7
     * give fontPlain.
     */
    public static Fonts styleForIndex(int index) {
        Fonts font = Fonts.fontPlain;
        if (index == 0) {
            return font;
        } else if (index == 1) {
            return Fonts.fontTitle1;
        } else if (index == 2) {
            return Fonts.fontTitle2;
        } else if (index == 3) {
            return Fonts.fontTitle3;
        } else if (index == 4) {
            return Fonts.fontDark;
        } else if (index == 5) {
            return Fonts.fontTitle4;
        } else if (index == 6) {
            return Fonts.fontTitle5;
        } else if (index == 7) {
            return Fonts.fontDark;
        } else {
            return font;
        }
    }

    public final int getSeaLevel() {
        return this.seaLevel;
    }

    public final int getUnassigned() {
        return -1;
    }

    public final String getTitle() {
        return this.name;
    }

    /**
     * Fields are read in exactly this order and must match the sender; an IOException partway
     * through leaves the fields read so far already set.
     */
    public final void readFrom(Packet in) throws IOException {
        super.objectId = in.reader.input.readShort();
        super.objectType = in.reader.input.readByte();
        this.price = in.reader.input.readShort();
        this.relation = in.reader.input.readByte();

        this.name = in.reader.input.readUTF();

        this.marked = in.reader.input.readByte();
        this.shade = in.reader.input.readByte();
        this.spriteId = in.reader.input.readShort();
        this.housing = in.reader.input.readByte();
        this.isMale = in.reader.input.readBoolean();
        this.isAdult = in.reader.input.readBoolean();


        this.rank = in.reader.input.readInt();
        this.level = in.reader.input.readInt();

        // The count is a signed byte, so at most 127 choices are read and a negative count reads
        // none.
        byte count = in.reader.input.readByte();

        for (int k = 0; k < count; ++k) {
            Choice choice;
            (choice = new Choice()).itemIndex = in.reader.input.readShort();
            choice.flags = in.reader.input.readByte();
            choice.count = in.reader.input.readInt();
            choice.extra = in.reader.input.readInt();
            this.items.add(choice);
        }
        // seaLevel follows the choice list, so a count that differs from what was sent shifts this
        // read.
        this.seaLevel = in.reader.input.readByte();
    }

}

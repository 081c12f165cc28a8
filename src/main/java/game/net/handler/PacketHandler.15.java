package game.net.handler;

import app.chat.MathUtil;
import com.code.main.MainCanvas;
import game.effects.ParticleEmitter;
import app.game.BattleScreen;
import app.game.GameState;
import game.MenuItem;
import app.game.MenuItem2;
import app.game.TradeScreen;
import java.io.IOException;
import app.map.ObjectList;
import net.Packet;
import app.packet.PacketSender;
import app.unit.SlashEffect;

/**
 * 服务器数据包处理器
 */
public final class PacketHandler implements CommandListener {

    public short code;
    public byte idx;

    public static void handleSpawnBatch(Packet packet) {
        try {
            short attackerId = packet.reader.input.readShort();
            byte skill = packet.reader.input.readByte();
            byte targetCount = packet.reader.input.readByte();
            ObjectList targets = new ObjectList();
            // There is one damage slot per target on the wire, even when the sprite is not found.
            // damages can then be longer than targets, and its indices follow wire order. A
            // negative count throws, and the outer catch drops the packet.
            int[] damages = new int[targetCount];
            int i = 0;
            while (i < targetCount) {
                short targetId = packet.reader.input.readShort();
                byte targetType = packet.reader.input.readByte();
                damages[i] = packet.reader.input.readInt();
                int remainingHp = packet.reader.input.readInt();
                Sprite target = MainCanvas.mainMenu.getSprite(targetId, targetType);
                if (target != null) {
                    target.setRemainingHp(remainingHp);
                    targets.addElement(target);
                }
                ++i;
            }
            short delay = 30;
            // The delay field is read in its own try so that a packet ending here still plays the
            // skill with the default of 30. Other read failures reach the outer catch and drop the
            // whole packet.
            try {
                delay = packet.reader.input.readShort();
            }
            catch (Exception e) {
                // 旧版数据包没有这个字段
                delay = 30;
            }
            // Remaining HP has already been applied to every found target. A missing attacker
            // skips only the skill animation.
            Sprite attacker = BattleScreen.findUnitById2(attackerId);
            if (attacker != null) {
                attacker.useSkill(skill, targets, damages, delay);
                return;
            }
        }
        catch (Exception e) {
        }
    }

    public static void handleGameState(Packet packet) {
        try {
            switch (packet.reader.input.readByte()) {
                case 0: {
                    // Points are zeroed before parsing and set only at the end. If a read fails
                    // partway, points stays 0, listLoaded stays unchanged and a partly filled list
                    // remains.
                    GameState.points = 0;
                    byte category = packet.reader.input.readByte();
                    GameState.getInstance().category = category;
                    GameState.villagerList.items.removeAllElements();
                    // An unsigned read gives a level of 0..255.
                    GameState.getInstance().level = packet.reader.input.readUnsignedByte();
                    byte villagerCount = packet.reader.input.readByte();
                    int i = 0;
                    // The field order must match the server's layout exactly. One misread field
                    // shifts every later read.
                    while (i < villagerCount) {
                        Villager villager = new Villager();
                        villager.hp = packet.reader.input.readShort();
                        ((Sprite) villager).direction = packet.reader.input.readByte();
                        villager.iconId = packet.reader.input.readShort();
                        villager.quality = packet.reader.input.readByte();
                        villager.name = packet.reader.input.readUTF();
                        villager.level = packet.reader.input.readByte();
                        villager.kind = packet.reader.input.readByte();
                        villager.count = packet.reader.input.readShort();
                        villager.slot = packet.reader.input.readByte();
                        villager.tradable = packet.reader.input.readBoolean();
                        villager.bound = packet.reader.input.readBoolean();
                        villager.price = packet.reader.input.readInt();
                        villager.expireTime = packet.reader.input.readInt();
                        byte choiceCount = packet.reader.input.readByte();
                        int j = 0;
                        while (j < choiceCount) {
                            Choice choice = new Choice();
                            choice.id = packet.reader.input.readShort();
                            choice.type = packet.reader.input.readByte();
                            choice.value = packet.reader.input.readInt();
                            choice.extra = packet.reader.input.readInt();
                            villager.properties.addElement(choice);
                            ++j;
                        }
                        villager.state = packet.reader.input.readByte();
                        GameState.villagerList.addElement((Object) villager);
                        ++i;
                    }
                    GameState.points = packet.reader.input.readInt();
                    GameState.listLoaded = true;
                    GameState.getInstance().attachTo(MainCanvas.mainMenu);
                    return;
                }
                case 1: {
                    short targetId = packet.reader.input.readShort();
                    GameState state = GameState.getInstance();
                    GameState.effectFrame = 0;
                    GameState.effectTarget = targetId;
                    state.effectActive = true;
                    int i = 0;
                    // Six slashes start on a ring around (centerX, centerY) at angleOffset, +60, …
                    // +300 and all converge on the center. slashColors needs at least 6 entries. A
                    // shorter array throws after some slashes were added, and the emitter is then
                    // not added.
                    while (i < 6) {
                        SlashEffect slash = new SlashEffect(MathUtil.cos(i * 60 + state.angleOffset) * state.radius / 1024 + state.centerX, MathUtil.sin(i * 60 + state.angleOffset) * state.radius / 1024 + state.centerY, state.centerX, state.centerY, 25, 1, state.slashColors[i]);
                        state.effects.addElement(slash);
                        ++i;
                    }
                    state.effects.addElement(new ParticleEmitter(0, state.centerX, state.centerY));
                    return;
                }
                case 2: {
                    short level = packet.reader.input.readShort();
                    GameState.getInstance().level = level;
                    return;
                }
            }
        }
        catch (Exception e) {
            return;
        }
    }

    public static void handleEntityUpdate(Packet packet) {
        try {
            // Only subtype 0 is handled. Other subtypes are read and ignored.
            switch (packet.reader.input.readByte()) {
                case 0: {
                    short unitId = packet.reader.input.readShort();
                    byte attribute = packet.reader.input.readByte();
                    int value = packet.reader.input.readInt();
                    byte direction = packet.reader.input.readByte();
                    BattleScreen screen = MainCanvas.mainMenu;
                    // Scans from the newest unit backwards, so the highest index wins when several
                    // match. The match is on hp equal to the id read and on direction.
                    int index = screen.units.size() - 1;
                    Sprite found;
                    while (true) {
                        if (index < 0) {
                            found = null;
                            break;
                        }
                        Sprite candidate = (Sprite) screen.units.elementAt(index);
                        if (candidate.hp == unitId && candidate.direction == direction) {
                            found = candidate;
                            break;
                        }
                        --index;
                    }
                    if (found != null) {
                        found.setAttribute(attribute, value);
                    }
                    break;
                }
            }
        }
        catch (Exception e) {
        }
    }

    public static void handleItemList2(Packet packet) {
        try {
            switch (packet.reader.input.readByte()) {
                case 0: {
                    byte idCount = packet.reader.input.readByte();
                    // The id array is replaced with exactly idCount entries. A negative count
                    // throws before the item list is touched.
                    GameState.itemIds = new short[idCount];
                    int i = 0;
                    while (i < idCount) {
                        GameState.itemIds[i] = packet.reader.input.readShort();
                        ++i;
                    }
                    GameState.itemList.items.removeAllElements();
                    // -1 means the count byte is absent. A byte of -1 sent by the server has the
                    // same effect.
                    byte itemCount = -1;
                    try {
                        itemCount = packet.reader.input.readByte();
                    }
                    catch (Exception e) {
                        itemCount = -1;
                    }
                    // 没有物品数量时使用默认列表
                    if (itemCount == -1) {
                        // This assigns the shared defaultItems object itself. Later changes made
                        // through GameState.itemList also change defaultItems. A count of 0 leaves
                        // the cleared list empty.
                        GameState.itemList = BaseSprite.defaultItems;
                    }
                    if (itemCount > 0) {
                        int j = 0;
                        while (j < itemCount) {
                            Villager villager = new Villager();
                            villager.hp = packet.reader.input.readShort();
                            ((Sprite) villager).direction = packet.reader.input.readByte();
                            villager.iconId = packet.reader.input.readShort();
                            villager.quality = packet.reader.input.readByte();
                            villager.name = packet.reader.input.readUTF();
                            villager.level = packet.reader.input.readByte();
                            villager.kind = packet.reader.input.readByte();
                            villager.count = packet.reader.input.readShort();
                            villager.slot = packet.reader.input.readByte();
                            villager.tradable = packet.reader.input.readBoolean();
                            villager.bound = packet.reader.input.readBoolean();
                            villager.price = packet.reader.input.readInt();
                            villager.expireTime = packet.reader.input.readInt();
                            byte choiceCount = packet.reader.input.readByte();
                            int k = 0;
                            while (k < choiceCount) {
                                Choice choice = new Choice();
                                choice.id = packet.reader.input.readShort();
                                choice.type = packet.reader.input.readByte();
                                choice.value = packet.reader.input.readInt();
                                choice.extra = packet.reader.input.readInt();
                                villager.properties.addElement(choice);
                                ++k;
                            }
                            GameState.itemList.addElement((Object) villager);
                            ++j;
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * code and idx must be set before this listener is registered. Command 0 sends flag 1 and
     * command 1 sends flag 0.
     */
    public final void onCommand(int commandId, Object data) {
        switch (commandId) {
            case 0: {
                MainCanvas.clearDialog();
                PacketSender.getInstance().sendItemUse(this.code, this.idx, (byte) 1);
                return;
            }
            case 1: {
                MainCanvas.clearDialog();
                PacketSender.getInstance().sendItemUse(this.code, this.idx, (byte) 0);
                return;
            }
            case 2: {
                MenuItem current = (MenuItem) data;
                MenuItem next = new MenuItem();
                // mode is advanced before display, so each press shows the next entry of
                // BattleScreen.names.
                ++BattleScreen.mode;
                // 最后一页不再带后续命令
                if (BattleScreen.mode >= BattleScreen.names.length - 1) {
                    MainCanvas.showDialogEx(BattleScreen.names[BattleScreen.mode], null, current.hitWidth, true);
                    return;
                }
                next.hitWidth = current.hitWidth;
                DialogCommand command = new DialogCommand(TextRes.continueLabel, this, 2, next);
                MainCanvas.showDialogEx(BattleScreen.names[BattleScreen.mode], command, next.hitWidth, false);
                break;
            }
        }
    }

    public static void handleFlagUpdate(Packet packet) {
        try {
            // If the read fails, isTutorial keeps its previous value.
            BattleScreen.isTutorial = packet.reader.input.readBoolean();
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Unlike the other handlers, read failures here propagate to the caller as IOException.
     */
    public static void handleSceneChange(Packet packet) throws IOException {
        byte action = packet.reader.input.readByte();
        switch (action) {
            case -2: {
                (TradeScreen.getInstance()).close(false);
                return;
            }
            case 0: {
                // All items are read before the capacity and label. This order must match the
                // packet.
                short itemCount = packet.reader.input.readShort();
                ObjectList items = new ObjectList();
                int i = 0;
                while (i < itemCount) {
                    Villager villager = new Villager();
                    villager.read(packet);
                    items.addElement((Object) villager);
                    ++i;
                }
                TradeScreen trade = TradeScreen.getInstance();
                trade.capacity = packet.reader.input.readShort();
                String label = packet.reader.input.readUTF();
                ((MenuItem2) TradeScreen.getInstance().tabs.get(2)).label = label;
                MainCanvas.clearDialog();
                TradeScreen screen = TradeScreen.getInstance();
                int size = items.size();
                // An empty list gets 0 slots, not a padded row.
                if (size > 0) {
                    // 补齐到整行
                    int columns = screen.columns;
                    // Pads the slot count up to whole rows of screen.columns. With 4 columns and 6
                    // items, 6 + (4 - 2) = 8. With 8 items, 8 % 4 is 0, so it gives 8 + 4 = 12, a
                    // full empty row.
                    screen.slotCount = size + (columns - size % columns);
                } else {
                    screen.slotCount = 0;
                }
                screen.items = items;
                TradeScreen.getInstance().attachTo(MainCanvas.mainMenu);
                return;
            }
            case 1: {
                TradeScreen.getInstance().confirmed = true;
                return;
            }
            case 2: {
                int offerValue = packet.reader.input.readInt();
                short offerCount = packet.reader.input.readShort();
                ObjectList offerItems = new ObjectList();
                int i = 0;
                while (i < offerCount) {
                    Villager villager = new Villager();
                    villager.read(packet);
                    offerItems.addElement((Object) villager);
                    ++i;
                }
                TradeScreen screen = TradeScreen.getInstance();
                screen.offerValue = offerValue;
                screen.offerItems = offerItems;
                // The flag is set last, so anything that checks offerReceived sees offerValue and
                // offerItems already filled.
                screen.offerReceived = true;
                break;
            }
            default:
                break;
        }
    }
}

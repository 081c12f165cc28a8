package app.packet;

import app.chat.LoginScreen;
import app.game.BattleScreen;
import app.game.ChatScreen;
import app.net.ConnectionListener;
import com.code.main.MainCanvas;
import game.battle.GiftCodeScreen;
import game.net.handler.MenuItem;
import game.net.handler.PacketHandler;
import net.Packet;

import java.io.IOException;

/**
 * The connection's listener: hands each server message to its handler by type, sends the pending
 * login once connected and takes the player back to the login screen when the link ends.
 * The switch in handle is the one table of incoming type numbers; the stand-in server mirrors it.
 * Type -40 (the key) never arrives here: MessageReader consumes it.
 */
public final class NetEventHandler implements ConnectionListener {

    /** The account GameMenu.login hands over; onConnected sends it. */
    public static String loginName;
    public static String loginPass;

    public void handle(Packet p) throws IOException {
        PacketHandler h = MainCanvas.packetHandler;
        switch (p.type) {
            case 1: PacketHandler.loadGameState(p); break;
            case 2: PacketHandler.showAlert(p); break;
            case 4: PacketHandler.applyEntityUpdate(p); break;
            case 5: PacketHandler.handleCountdown(p); break;
            case 6: h.saveAccount(p); break;
            case 8: PacketHandler.updateStats(p); break;
            case 10: PacketHandler.readGameConfig(p); break;
            case 11: PacketHandler.loadSkills(p); break;
            case 12: PacketHandler.loadWorld(p); break;
            case 14: PacketHandler.loadSpriteData(p); break;
            case 16: PacketHandler.resetWorld(p); break;
            case 17: PacketHandler.addNpcs(p); break;
            case 19: PacketHandler.readEntityState(p); break;
            case 20: PacketHandler.handleEntityUpdate(p); break;
            case 21: PacketHandler.handleEntityAttribute(p); break;
            case 25: PacketHandler.areaAttack(p); break;
            case 26: PacketHandler.singleAttack(p); break;
            case 30: PacketHandler.handleSkillUse(p); break;
            case 32: PacketHandler.companionAttack(p); break;
            case 33: PacketHandler.readEffectData(p); break;
            case 34: PacketHandler.showFloatingText(p); break;
            case 35: PacketHandler.showSkillCast(p); break;
            case 36: PacketHandler.showExpGain(p); break;
            case 37: PacketHandler.applyStatus(p); break;
            case 38: PacketHandler.removeObject(p); break;
            case 39: PacketHandler.handleRemoveUnit(p); break;
            case 40: PacketHandler.handleUnitDeath(p); break;
            case 41: PacketHandler.removeEntity(p); break;
            case 42: PacketHandler.readEvent(p); break;
            case 43: PacketHandler.handleFlagUpdate(p); break;
            case 44: h.handleTimedBuff(p); break;
            case 45: PacketHandler.handleShortArray(p); break;
            case 46: PacketHandler.showMessage(p); break;
            case 47: PacketHandler.receiveSystemMessage(p); break;
            case 48: PacketHandler.handleParty(p); break;
            case 49: PacketHandler.updatePlayerStatus(p); break;
            case 50: PacketHandler.showListPopup(p); break;
            case 51: PacketHandler.handleSelectMenu(p); break;
            case 53: PacketHandler.handleItemList(p); break;
            case 55: PacketHandler.addListEntry(p); break;
            case 56: PacketHandler.readChunkData(p); break;
            case 57: PacketHandler.readWorldState(p); break;
            case 58: PacketHandler.readWorldState2(p); break;
            case 59: PacketHandler.readWorldMessage(p); break;
            case 60: PacketHandler.handleGameState(p); break;
            case 61: PacketHandler.handleItemList2(p); break;
            case 62: PacketHandler.readWorldUpdate(p); break;
            case 63: PacketHandler.handleDetailPanel(p); break;
            case 66: PacketHandler.readPlayerTable(p); break;
            case 71: PacketHandler.handleChatMessage(p); break;
            // Guild chat (U sender, U text): the guild tab shows no local echo, the server's comes here.
            case -18: ChatScreen.getInstance().addMessage(p.reader.input.readUTF() + ": " + p.reader.input.readUTF(), "Bang hội"); break;
            // A line for the message window's tab of that title (U tab, U text, as the tabs send -5); an empty text only opens the tab.
            case -5: String tab = p.reader.input.readUTF(); ChatScreen.getInstance().addMessage(p.reader.input.readUTF(), tab); break;
            case -22: PacketHandler.readUnitInfo(p); break;
            case -30: PacketHandler.openMenu(p); break;
            case -31: PacketHandler.openDialog(p); break;
            case -51: h.handleImageData(p); break;
            case -52: PacketHandler.readMonsterData(p); break;
            case -64: PacketHandler.handleLocationData(p); break;
            case -73: PacketHandler.receiveChatMessage(p); break;
            case -74: PacketHandler.handleBigImage(p); break;
            case -77: PacketHandler.handleTrade(p); break;
            case -78:
                GiftCodeScreen gift = GiftCodeScreen.getInstance();
                gift.handlePacket(p);
                if (MainCanvas.currentScreen != gift) {
                    gift.attachTo(MainCanvas.mainMenu);
                }
                break;
            case -124: PacketHandler.readUnitList(p); break;
        }
    }

    /** The socket is open; the login waits in the queue until the key has arrived. */
    public void onConnected() {
        PacketSender.getInstance().sendLogin(loginName, loginPass, BattleScreen.version);
    }

    public void onDisconnected() {
        LoginScreen.getInstance().show();
        MainCanvas.showOk("Không thể kết nối tới máy chủ.");
    }

    /** Its OK runs MainCanvas command 1: close the link, load map 7, show the login screen. */
    public void handleTimeout() {
        MainCanvas.showOkButton("Mất kết nối với máy chủ.", new MenuItem("", MainCanvas.instance, 1));
    }

    public void handleDisconnect() {
        handleTimeout();
    }
}

/*
 * Drives the running game through GameHost while an OtherPlayer connection acts as a second
 * client, checking chat end to end. It covers map chat (packet 71) as bubbles and log lines,
 * private chat (-73) both ways with an absent player reported, an unread mark for a new sender,
 * and the guild tab (-18) showing only the server's echo. Each test enters the world first; its
 * finally block makes the other players leave and returns to the world so the next test starts
 * from the map. chatHas and tabText read what the chat and guild windows hold, with whitespace
 * collapsed.
 */
package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chat.ChatScreen;
import app.game.BattleScreen;
import app.ui.ChatInput;
import game.net.handler.ChatPanel;
import game.net.handler.Sprite;
import game.net.handler.TextLayout;

import java.io.DataInputStream;

import org.junit.Test;

/** Map chat, private chat in the chat window and the guild tab, with a second player. */
public class ChatTest {

    /** The chat window's conversation of that title, once it holds a line with the text. */
    static boolean chatHas(String title, String text) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < ChatScreen.chats.size(); i++) {
            ChatPanel chat = (ChatPanel) ChatScreen.chats.get(i);
            // The title test sits in the loop condition, so a conversation with another title adds
            // no lines.
            for (int j = 0; chat.text.equals(title) && j < chat.scroller.size(); j++) {
                lines.append(((TextLayout) chat.scroller.get(j)).text).append(' ');
            }
        }
        // Wrapped rows are joined with spaces and whitespace runs collapsed, so "hello" and "map"
        // on two rows still match "hello map".
        return lines.toString().replaceAll("\\s+", " ").contains(text);
    }

    @Test
    public void mapChatComesBackAsABubbleOverTheSpeaker() throws Exception {
        GameHost.enterWorld();
        final OtherPlayer other = new OtherPlayer();
        try {
            final BattleScreen world = MainCanvas.mainMenu;
            // The other player's sprite must exist first; the bubble check below reads it.
            assertTrue("the other player appears", GameHost.await(() -> world.findUnit(other.id, 0) != null, 10000));
            GameHost.tapSoftKey(world, world.bottomLabel); // "Chat": the map chat prompt
            // a tap on the field's right end is within the prompt: it stays open
            ChatInput field = world.chatBox.content;
            GameHost.tapAt(field.posX + field.width - 4, field.posY + field.height / 2);
            GameHost.type("hello map");
            GameHost.tapSoftKey(world.chatBox, world.chatBox.rightLabel); // "OK"
            // Blocks until the other client receives the relayed map line: the speaker's object
            // id, then the text.
            DataInputStream bubble = other.await(71);
            assertEquals(BattleScreen.player.objectId, bubble.readShort());
            assertEquals("hello map", bubble.readUTF());
            assertTrue("a bubble over the hero", GameHost.await(() -> BattleScreen.player.tooltip != null, 5000));

            other.send(71, "hi there");
            final Sprite speaker = world.findUnit(other.id, 0);
            // The bubble sits one hero height above the speaker's y.
            assertTrue("a bubble over the other's head", GameHost.await(() -> speaker.tooltip != null
                    && speaker.tooltip.y == speaker.y - BattleScreen.player.height, 5000));
            // The line may land under either title, so either one passes.
            assertTrue("the line in the chat log", GameHost.await(() -> chatHas(game.net.handler.Strings.chatTitle, other.name + ": hi there")
                    || chatHas(game.net.handler.Strings.whisperTitle, other.name + ": hi there"), 5000));
        } finally {
            other.leave();
            GameHost.backToWorld();
        }
    }

    @Test
    public void privateChatGoesBothWaysAndAnAbsentPlayerIsReported() throws Exception {
        GameHost.enterWorld();
        final OtherPlayer other = new OtherPlayer();
        try {
            // A private line addressed to the hero by name.
            other.send(-73, GameHost.NAME, "psst");
            assertTrue("the line in its conversation", GameHost.await(() -> chatHas(other.name, other.name + ": psst"), 10000));
            PartyTest.openEntry(other.name, (byte) 0); // its inbox entry
            assertTrue("the chat with the sender opens", GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.chatScreen
                    && ChatScreen.currentChat != null && ChatScreen.currentChat.text.equals(other.name), 5000));

            GameHost.type("hello you");
            // The outgoing packet carries the hero's name, then the text.
            GameHost.press(javax.microedition.lcdui.Canvas.FIRE); // send: a touch screen draws no send button
            DataInputStream line = other.await(-73);
            assertEquals(GameHost.NAME, line.readUTF());
            assertEquals("hello you", line.readUTF());

            other.leave();
            // Gives the server time to see the other player gone before the next line is sent.
            Thread.sleep(500);
            GameHost.type("still there");
            GameHost.press(javax.microedition.lcdui.Canvas.FIRE);
            // The server's reply appears in the same conversation.
            assertTrue("the server says so", GameHost.await(() -> chatHas(other.name, "is not online"), 10000));
            GameHost.tap(MainCanvas.chatScreen, "backButton"); // with more conversations, a list menu offers to leave
            // With only one conversation, back returns to the world at once; otherwise the exit
            // entry has to be chosen from a menu.
            if (ChatScreen.chats.size() > 1) {
                GameHost.choose(game.net.handler.Strings.exit);
            }
            assertEquals(MainCanvas.mainMenu, MainCanvas.currentScreen);
        } finally {
            other.leave();
            GameHost.backToWorld();
        }
    }

    /** After a map line, a new sender's first private line marks the world's "Menu" with an unread "1". */
    @Test
    public void aNewSendersFirstPrivateLineAfterAMapLineIsMarkedUnread() throws Exception {
        GameHost.enterWorld();
        final OtherPlayer speaker = new OtherPlayer(), sender = new OtherPlayer();
        try {
            // Opening the messages marks them read. The inbox may not open, so the wait is not
            // asserted.
            GameHost.menuIcon(0); // the messages: read
            if (GameHost.await(() -> MainCanvas.currentScreen == MainCanvas.inbox, 2000)) {
                GameHost.tap(MainCanvas.inbox, "closeButton");
            }
            // bombCount is the unread mark and must start at zero.
            assertEquals(0, BattleScreen.bombCount);
            assertTrue(GameHost.await(() -> MainCanvas.mainMenu.findUnit(speaker.id, 0) != null, 10000));
            speaker.send(71, "hi all");
            assertTrue("the map line", GameHost.await(() -> chatHas(game.net.handler.Strings.whisperTitle, speaker.name + ": hi all"), 5000));
            sender.send(-73, GameHost.NAME, "psst");
            assertTrue("its conversation", GameHost.await(() -> chatHas(sender.name, sender.name + ": psst"), 10000));
            // Only the private line counts; the map line before it leaves the count unchanged.
            assertEquals(1, BattleScreen.bombCount);
        } finally {
            speaker.leave();
            sender.leave();
            GameHost.backToWorld();
        }
    }

    /** The lines of the guild window's tab of that title (its tabs are private: read as the screen draws them). */
    static boolean tabHas(String title, String text) {
        return tabText(title).contains(text);
    }

    /**
     * tabs is private to the app.game.ChatScreen singleton, a different class from the
     * app.chat.ChatScreen used above, so it is read by reflection.
     */
    static String tabText(String title) {
        app.map.ObjectList tabs;
        try {
            java.lang.reflect.Field f = app.game.ChatScreen.class.getDeclaredField("tabs");
            f.setAccessible(true);
            tabs = (app.map.ObjectList) f.get(app.game.ChatScreen.getInstance());
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of returning a wrong string.
            throw new AssertionError(e);
        }
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            game.net.handler.Dialog tab = (game.net.handler.Dialog) tabs.get(i);
            for (int j = 0; tab.title.equals(title) && j < tab.clock.size(); j++) {
                lines.append(tab.clock.get(j)).append(' ');
            }
        }
        return lines.toString().replaceAll("\\s+", " ");
    }

    @Test
    public void theGuildTabSendsToTheGroupAndShowsOnlyWhatComesBack() throws Exception {
        GameHost.enterWorld();
        final OtherPlayer other = PartyTest.arrive();
        final app.game.ChatScreen guild = app.game.ChatScreen.getInstance();
        try {
            final BattleScreen world = MainCanvas.mainMenu;
            PartyTest.join(other);
            // Waits for the group news of the join, so later awaits on -18 get the chat lines.
            other.await(-18); // the guild tab opens with the party's news: it joined

            other.send(-18, "guild hi");
            // The server sends the other player's own line back to it; this is consumed so the
            // next await gets the hero's line.
            other.await(-18); // its own line comes back to it too
            assertTrue("a guild tab with the line", GameHost.await(() -> tabHas("Bang hội", other.name + ": guild hi"), 10000));
            // A tap 8 px above the hero opens the guild window.
            WorldInputTest.tapWorld(BattleScreen.player.x, BattleScreen.player.y - 8); // a tap on the hero
            assertEquals(guild, MainCanvas.currentScreen);
            GameHost.press(javax.microedition.lcdui.Canvas.RIGHT); // the next tab: the guild's
            GameHost.type("we meet");
            ItemsTest.tap(guild.rightLabel); // "Chat"
            // Sending right after the window opens raises a dialog instead of sending. It is
            // cleared, then the send is repeated after a 1.1 s pause.
            assertTrue("too fast right after opening", MainCanvas.activeDialog != null);
            MainCanvas.clearDialog();
            Thread.sleep(1100);
            ItemsTest.tap(guild.rightLabel);
            DataInputStream line = other.await(-18);
            assertEquals(GameHost.NAME, line.readUTF());
            assertEquals("we meet", line.readUTF());
            assertTrue("the server's echo", GameHost.await(() -> tabHas("Bang hội", GameHost.NAME + ": we meet"), 10000));
            // The extra wait lets any local copy of the line appear. Equal first and last indexes
            // mean "we meet" shows once: the echo alone.
            Thread.sleep(500);
            String tab = tabText("Bang hội");
            assertEquals("no line of its own: the echo alone", tab.indexOf("we meet"), tab.lastIndexOf("we meet"));
            ItemsTest.tap(guild.leftLabel); // "Menu"
            // The menu's close entry returns to the world screen.
            GameHost.choose("Đóng");
            assertEquals(world, MainCanvas.currentScreen);
        } finally {
            other.leave();
            GameHost.backToWorld();
        }
    }
}

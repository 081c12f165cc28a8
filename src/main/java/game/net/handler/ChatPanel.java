/*
 * Holds one chat channel: its text lines as TextLayout entries in scroller, the scrollable height
 * and the unread state. append wraps incoming text to the panel width, aligns the player's own
 * messages apart from others and adds the lines. It then calls measure and either scrolls or flags
 * unread, depending on whether this panel is ChatScreen.currentChat. Panels of kind 0 also own a
 * focused ChatInput placed at the panel bottom.
 */
package game.net.handler;

import app.chat.ChatScreen;
import app.chat.ChunkManager;
import app.game.BattleScreen;
import app.map.ObjectList;
import com.code.main.MainCanvas;
import app.ui.ChatInput;
import app.ui.Fonts;

public final class ChatPanel {
    public ObjectList scroller = new ObjectList();
    public byte kind;
    public int height = 0;
    private int top = 0;
    public String text;
    private String label;
    private byte padding;
    public boolean unread = false;
    public ChatInput bubble;
    public byte state = -1;
    
    
    public ChatPanel(String titleOrText, byte type) {
        this.text = titleOrText;
        this.kind = type;
        
        if(kind == 0) {
            bubble = new ChatInput(MainCanvas.chatScreen.panelX,MainCanvas.chatScreen.panelY + MainCanvas.chatScreen.panelHeight - (ChatInput.getLineHeight() + (MainCanvas.hasPointer ? 3 : 10)),MainCanvas.chatScreen.panelWidth,30);
            bubble.setFocused(true);
        }
        else if(kind == 2)
            label = titleOrText;
        
        padding = 0;
    }
    
    public void append(String text, String from) {
        if(text.length() > 0) {
            // wrap
            String[] s = Fonts.wrapper.wrap(text,MainCanvas.chatScreen.panelWidth - (MainCanvas.chatScreen.topOffset << 1) - 8);
            // create layout, keep reference
            int type = 0;
            // A sender equal to the player's own name gives alignment 1; any other sender gives 0.
            if(from.compareTo(((Player2)BattleScreen.player).name) == 0)
                type = 1;
            
            TextLayout[] l = createFragments(s, (byte)type);
            if(l != null) {
                for(int i=0;i<l.length;i++) {
                    scroller.add(l[i]);
                }
            }
            measure();
            
            // Scrolls by the number of wrapped lines, and only when this panel is the one shown
            // and its lines overflow the view.
            if(height > 0 && ChatScreen.currentChat != null && ChatScreen.currentChat == this) {
                MainCanvas.chatScreen.scrollBy(s.length);
            }
            // Unread is set only while another panel is shown, and the system channel is never
            // marked.
            if(ChatScreen.currentChat != null && ChatScreen.currentChat != this && this.text.compareTo(Strings.systemChannel) != 0) {
                unread = true;
                state = (byte)ChunkManager.randomRange(1, 11);
            }
        }
    }
    
    public void measure() {
        int inputHeight = 0;
        if(kind == 0) {
            ChatInput.getLineHeight();
            inputHeight = 30;
        }
        height = (scroller.size() * MainCanvas.dialogOffsetY) - ((MainCanvas.chatScreen.panelHeight - MainCanvas.lineHeight - 10) - inputHeight);
        if(height < 0) height = 0;
    }
    
    public static TextLayout[] createFragments(String[] c, byte align) {
        if(c != null && c.length != 0) {
            TextLayout[] l = new TextLayout[c.length];
            for(int i=0;i<c.length;i++) {
                l[i] = new TextLayout(c[i], align);
            }
            return l;
        }
        return null;
    }
}

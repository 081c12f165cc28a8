package app.game;

/**
 * One row of a server list (PartyPanel mode 2, sub-mode 1): its position, the icon row it shows
 * and the name.
 */
public final class NoticeEntry {
    public byte id;
    public byte iconIndex;
    public String name;

    public NoticeEntry(byte id, byte iconIndex, String name) {
        this.id = id;
        this.iconIndex = iconIndex;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getIconIndex() {
        return iconIndex;
    }
}

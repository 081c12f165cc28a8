package game.net.handler;

/** A row of the party list (PartyPanel mode 3), as the party packet reads it. */
public final class PartyMember {
    public String name = "";
    public String info = "";
    public boolean leader;
    public boolean offline;
    public short level;
    public byte status;
}

package app.map;

/** The server the client is linked to: its address and port (PacketHandler.saveServerAddress stores them). */
public final class ServerInfo {
    public static String host = "";
    public static int port;
}

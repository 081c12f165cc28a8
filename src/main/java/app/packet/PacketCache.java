package app.packet;

import app.map.ObjectMap;

/** Packet data kept for the current map; loadWorld empties it when a new map comes. */
public final class PacketCache {
    public static ObjectMap cache = new ObjectMap();
}

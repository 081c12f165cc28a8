package app.game;

import app.map.GameUtils;
import app.map.ObjectMap;
import app.map.RmsStore;
import app.packet.PacketSender;
import app.scene.EffectLoader;
import com.code.main.GameMidlet;
import com.code.main.MainCanvas;
import game.net.handler.CacheEntry;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * Images by id (CacheEntry in imageMap) and effect data by id (EffectLoader in cache), both keyed
 * by the decimal id. A missing image is read from the record store or the jar, else asked of the
 * server (-51); missing effect data is asked with -52.
 */
public final class ImageCache {
    public static ObjectMap imageMap = new ObjectMap();
    public static ObjectMap cache = new ObjectMap();

    /** The entry of image id; its image stays null until the image is there. */
    public static CacheEntry getEntry(short id) {
        String key = String.valueOf(id);
        CacheEntry entry = (CacheEntry) imageMap.lookup(key);
        if (entry == null) {
            entry = new CacheEntry();
            imageMap.put(key, entry);
            byte[] data = RmsStore.loadData(key);
            try {
                if (data == null) {
                    InputStream in = GameMidlet.openFile(MainCanvas.getResourcePath("/" + id + ".png"));
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    for (int b = in.read(); b != -1; b = in.read()) {
                        bytes.write(b);
                    }
                    in.close();
                    data = bytes.toByteArray();
                }
                entry.image = Image.createImage(data, 0, data.length);
                entry.data = data;
            } catch (Exception e) {
            }
        }
        if (entry.image == null && (!entry.pending || GameUtils.now() - entry.expiresAt >= 0L)) {
            // asked again every 10 s until it arrives
            entry.pending = true;
            entry.expiresAt = GameUtils.now() + 10000L;
            PacketSender.getInstance().sendIfEnabledShort(id);
        }
        return entry;
    }

    /** Holds an image that arrived with a packet. */
    public static void put(short id, byte[] data) {
        CacheEntry entry = new CacheEntry();
        try {
            entry.image = Image.createImage(data, 0, data.length);
            entry.data = data;
        } catch (Exception e) {
        }
        imageMap.put(String.valueOf(id), entry);
    }

    public static void clear() {
        imageMap.clear();
    }

    /** The effect data of id, from the record store or asked of the server; not loaded until it arrives. */
    public static EffectLoader getLoader(short id) {
        String key = String.valueOf(id);
        EffectLoader loader = (EffectLoader) cache.lookup(key);
        if (loader == null) {
            loader = new EffectLoader();
            if (!loader.load(id)) {
                loader.loadExpiry = GameUtils.now() + 60000L;
                cache.put(key, loader);
                PacketSender.getInstance().sendIfEnabledInt(id);
            }
        }
        return loader;
    }
}

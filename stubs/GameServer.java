/*
 * STAND-IN for the game server. The real game server is not rebuilt; this small program only
 * lets the client run on this machine. It keeps everything in memory (accounts, characters,
 * positions, parties, trades, who is connected) and speaks the client's wire format
 * (app.map.ConnectionManager.writePacket / app.map.MessageReader): the client's first frame is
 * the plain type -40, answered by the plain key (type -40, byte n, n bytes); after it every
 * byte in both directions is XOR-ed with the key, each direction keeping its own position.
 * Frames are: type, 2-byte length, body. The message types are those of the client's
 * dispatcher (app.packet.NetEventHandler).
 *
 * Start (plain Java, no dependencies):   java stubs/GameServer.java [port]     (default 19155)
 * It listens on 127.0.0.1 only.
 */

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import javax.imageio.ImageIO;

public class GameServer {

    // Server -> client message types (the client's handler named after each).
    static final int KEY = -40, STATE = 1, ALERT = 2, ENTITY = 4, ACCOUNT = 6, STATS = 8, CONFIG = 10, SKILLS = 11, WORLD = 12, NPCS = 17,
            ENTITY_STATE = 19, REMOVE_UNIT = 39, TICKER = 46, PARTY = 48, STATUS = 49, LIST = 50,
            OFFER = 63, TABLE = 66, ITEMS = 58, BUBBLE = 71, CHAT = -73, GUILD_CHAT = -18, MENU = -30, FORM = -31,
            UNIT_INFO = -22, IMAGE = -51, MONSTER = -52, PLACES = -64, BIG_IMAGE = -74, TRADE = -77, REWARD = -78, UNITS = -124,
            SELECT_MENU = 51, ITEM_LIST = 53, WORLD_MESSAGE = 59, GAME_STATE = 60, WORLD_UPDATE = 62,
            SPAWNERS = 14, MONSTER_STATE = 20, AREA_HIT = 25, PLAYER_HIT = 26, MONSTER_HIT = 30, EFFECT = 33, FLOAT = 34, CAST = 35,
            EXP = 36, STATUS_FX = 37, MONSTER_DOWN = 38, FALL = 40, FORGET = 41, BUFF = 44, COMPANION_HIT = 32;
    static final int COUNTDOWN = 5, RESET = 16, NPC_MARK = 42, NOTICE = 47, MATCH = 55, TAB_CHAT = -5;

    static final Object LOCK = new Object();
    static final Map<String, Account> accounts = new HashMap<String, Account>();
    static final List<Session> sessions = new ArrayList<Session>();
    static final Random random = new Random();
    static int guestCount, nextCharId = 1, nextItemId = 1, nextPartyId = 1, nextOfferId = 1;

    // The stand-in's world data: the items it knows, the services menu, gift codes and rewards.
    static final Item[] CATALOG = {new Item("Health potion", 1, 10, 3), new Item("Mana potion", 2, 15, 0),
            new Item("Wooden sword", 3, 50, 5), new Item("Leather armour", 4, 80, 0), new Item("Jade ring", 5, 120, 0)};
    static final String[] SERVICES = {"Shop", "Daily gift", "Players online", "Player table", "Rewards",
            "Invite to party", "Trade with", "Private message", "Bag", "NPCs here", "Ranking", "Lucky draw", "My character"};
    static final String[] CODES = {"WELCOME", "LOCALHOST"};
    static final int[][] CODE_GIFTS = {{0, 5, 50}, {4, 1, 0}};              // catalog index, count, coins
    static final int[][] LEVEL_REWARDS = {{1, 0, 3}, {2, 1, 2}, {3, 2, 1}}; // level, catalog index, count
    static final String MAP_NAME = "Town";
    /** The body parts every character wears (the client's default chunks, head, body, legs), sent with an item worn over them. */
    static final int[] LOOK = {4, 9, 11};
    static final int NPC_ID = 100, FERRY_ID = 101; // the ferryman's id is a byte in the places list
    static final String[] PLACES_NAMES = {"North pier", "West pier"};
    static final int[][] PLACES_TILES = {{11, 17}, {9, 20}};
    static final String[] ROW_OPTIONS = {"View", "Invite to party", "Trade", "Add friend", "Invite to match", "Message"}; // answered by 50
    static final int LEAVE_SECONDS = 3; // a character taken over from another phone leaves the world in this time
    static int nextMatchId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19155;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() { // the world's clock: monsters strike back and come back, the fallen return
            public void run() {
                worldLoop();
            }
        }).start();
        System.out.println("Stand-in game server listening on 127.0.0.1:" + port);
        while (true) {
            new Thread(new Session(server.accept())).start();
        }
    }

    static final class Item {
        String name;
        short id, sprite, price;
        int count;
        byte stars; // the item's upgrade stars ("shade"), shown as icons in its tooltips

        Item(String name, int sprite, int price, int stars) {
            this.name = name;
            this.sprite = (short) sprite;
            this.price = (short) price;
            this.stars = (byte) stars;
        }

        /** A new item of the same kind (its own id and count). */
        Item(Item kind) {
            this(kind.name, kind.sprite, kind.price, kind.stars);
        }
    }

    static final class Char {
        short id, map = 7;
        String name;
        byte side, pkMode = -1;
        int x, y, level = 1, coins = 100, hp = 100, maxHp = 100, maxMp = 50;
        boolean giftTaken;
        int mp = 50, exp;            // fighting: MP, the experience toward the next level
        boolean dead;
        long returnAt, shieldUntil;
        Party party;
        final List<Item> bag = new ArrayList<Item>();
        final Set<Integer> claimed = new HashSet<Integer>();
        final Set<String> usedCodes = new HashSet<String>();
        final Map<Integer, Item> offers = new HashMap<Integer, Item>();
        final Set<String> friends = new TreeSet<String>(), friendAsks = new HashSet<String>();
        final Map<Integer, String> matchInvites = new HashMap<Integer, String>(); // match id -> the inviter
    }

    static final class Account {
        String user, pass;
        Char ch;
        Session online;
        long freeAt; // a login before then waits (5, N): the character still leaves the world elsewhere
    }

    static final class Party {
        final int id = nextPartyId++;
        final List<Char> members = new ArrayList<Char>(); // the first one leads
    }

    static final class Trade {
        final Session[] side = new Session[2];
        final int[] coins = new int[2];
        final List<List<int[]>> items = new ArrayList<List<int[]>>(); // {item id, count} per side
        final boolean[] locked = new boolean[2], accepted = new boolean[2];
    }

    /** One outgoing message: its type and its body, written as the client's DataInputStream reads it. */
    static final class Msg {
        final byte type;
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(body);

        Msg(int type) {
            this.type = (byte) type;
        }

        Msg b(int v) { try { out.writeByte(v); } catch (IOException e) { } return this; }
        Msg s(int v) { try { out.writeShort(v); } catch (IOException e) { } return this; }
        Msg i(int v) { try { out.writeInt(v); } catch (IOException e) { } return this; }
        Msg l(long v) { try { out.writeLong(v); } catch (IOException e) { } return this; }
        Msg z(boolean v) { try { out.writeBoolean(v); } catch (IOException e) { } return this; }
        Msg u(String v) { try { out.writeUTF(v); } catch (IOException e) { } return this; }
        Msg raw(byte[] v) { try { out.write(v); } catch (IOException e) { } return this; }
    }

    static Item addItem(Char c, Item kind, int count) {
        for (Item it : c.bag) {
            if (it.name.equals(kind.name)) {
                it.count += count;
                return it;
            }
        }
        Item it = new Item(kind);
        it.id = (short) nextItemId++;
        it.count = count;
        c.bag.add(it);
        return it;
    }

    static Item findItem(Char c, int id) {
        for (Item it : c.bag) {
            if (it.id == id) {
                return it;
            }
        }
        return null;
    }

    static Session online(String name) {
        for (Session s : sessions) {
            if (s.ch() != null && s.ch().name.equalsIgnoreCase(name.trim())) {
                return s;
            }
        }
        return null;
    }

    static Session online(int charId) {
        for (Session s : sessions) {
            if (s.ch() != null && s.ch().id == charId) {
                return s;
            }
        }
        return null;
    }

    static final class Session implements Runnable {
        final Socket socket;
        DataInputStream in;
        OutputStream out;
        byte[] key;
        int readPos, writePos;
        Account account;
        boolean inWorld;
        Trade trade;
        final Set<String> invites = new HashSet<String>();
        final List<Char> lastList = new ArrayList<Char>(); // the rows of the last players list or table
        String itemScreen; // the services' item screen last opened, whose option (7) is answered; null: the bag's
        short target = -1;                                 // the unit targeted (29), and when each skill is ready again
        final long[] readyAt = new long[SKILL_SET.length];

        Session(Socket socket) {
            this.socket = socket;
        }

        Char ch() {
            return account == null ? null : account.ch;
        }

        String who() {
            return ch() != null ? ch().name : account != null ? account.user : "?";
        }

        /** The others in the world on this character's map. */
        List<Session> nearby(boolean withSelf) {
            List<Session> list = onMap(ch().map);
            if (!withSelf) {
                list.remove(this);
            }
            return list;
        }

        public void run() {
            synchronized (LOCK) {
                sessions.add(this);
            }
            try {
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = socket.getOutputStream();
                while (true) {
                    int first = in.read();
                    if (first < 0) {
                        break;
                    }
                    byte type = decrypt((byte) first);
                    int length = (decrypt(in.readByte()) & 255) << 8 | decrypt(in.readByte()) & 255;
                    byte[] body = new byte[length];
                    in.readFully(body);
                    for (int i = 0; i < length; i++) {
                        body[i] = decrypt(body[i]);
                    }
                    if (key == null) {
                        if (type == KEY) {
                            sendKey();
                        }
                        continue;
                    }
                    synchronized (LOCK) {
                        try {
                            handle(type, new DataInputStream(new ByteArrayInputStream(body)));
                        } catch (IOException e) {
                            System.out.println(who() + ": message " + type + " cut short");
                        }
                    }
                }
            } catch (IOException e) {
            } finally {
                close();
                synchronized (LOCK) {
                    drop();
                }
            }
        }

        byte decrypt(byte b) {
            if (key == null) {
                return b;
            }
            b ^= key[readPos];
            readPos = (readPos + 1) % key.length;
            return b;
        }

        byte encrypt(byte b) {
            b ^= key[writePos];
            writePos = (writePos + 1) % key.length;
            return b;
        }

        /** The key goes out plain; the client chains it: k[0] = r[0], k[i] = r[i] ^ k[i-1]. */
        synchronized void sendKey() throws IOException {
            byte[] k = new byte[8 + random.nextInt(24)];
            random.nextBytes(k);
            DataOutputStream o = new DataOutputStream(out);
            o.writeByte(KEY);
            o.writeShort(1 + k.length);
            o.writeByte(k.length);
            for (int i = 0; i < k.length; i++) {
                o.writeByte(i == 0 ? k[0] : k[i] ^ k[i - 1]);
            }
            o.flush();
            key = k;
        }

        synchronized void send(Msg m) {
            byte[] body = m.body.toByteArray();
            byte[] frame = new byte[3 + body.length];
            frame[0] = encrypt(m.type);
            frame[1] = encrypt((byte) (body.length >> 8));
            frame[2] = encrypt((byte) body.length);
            for (int i = 0; i < body.length; i++) {
                frame[3 + i] = encrypt(body[i]);
            }
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        void alert(String text) {
            send(new Msg(ALERT).u(text).u(""));
        }

        void ticker(String text) {
            send(new Msg(TICKER).u(text).b(0));
        }

        void handle(byte type, DataInputStream r) throws IOException {
            System.out.println(who() + " -> " + type);
            if (type == 1) {
                login(r);
                return;
            }
            if (account == null) {
                return;
            }
            if (type == 13) {
                create(r.readByte(), r.readUTF());
                return;
            }
            Char c = ch();
            if (c == null) {
                return;
            }
            switch (type) {
                case 12: // the map is loaded: now the others and this one see each other
                    if (!inWorld) {
                        for (Session s : nearby(false)) {
                            appear(s.ch(), this);
                            appear(c, s);
                        }
                        inWorld = true;
                        send(state(c)); // its companion again: the map's load emptied the units
                        send(npcs());
                        send(merchantMark(c));
                        showMonsters();
                    }
                    break;
                case 4: { // own position; the others see the character walk there
                    int x = r.readShort(), y = r.readShort(), dx = x - c.x, dy = y - c.y;
                    c.x = x;
                    c.y = y;
                    int dir = Math.abs(dx) >= Math.abs(dy) ? (dx > 0 ? 3 : 2) : (dy > 0 ? 0 : 1);
                    for (Session s : nearby(false)) {
                        s.send(entity(c, dir));
                    }
                    break;
                }
                case 71: { // map chat: a bubble over the speaker, for everyone on the map
                    String text = r.readUTF();
                    for (Session s : nearby(true)) {
                        s.send(new Msg(BUBBLE).s(c.id).u(text).b(0));
                    }
                    break;
                }
                case -73: { // private chat
                    String to = r.readUTF(), text = r.readUTF();
                    Session s = online(to);
                    if (s != null) {
                        s.send(chat(c.name, text));
                    } else {
                        send(chat(to, to + " is not online."));
                    }
                    break;
                }
                case -18: { // guild-tab chat: the stand-in has no guilds, so the party hears it
                    String text = r.readUTF();
                    for (Session s : sessions) {
                        if (s == this || (c.party != null && s.ch() != null && s.ch().party == c.party)) {
                            s.send(new Msg(GUILD_CHAT).u(c.name).u(text));
                        }
                    }
                    break;
                }
                case 48:
                    party(r.readByte(), r);
                    break;
                case 49: // the mode picker: everyone on the map sees the new mode
                    c.pkMode = r.readByte();
                    for (Session s : nearby(true)) {
                        s.send(new Msg(STATUS).s(c.id).b(0).b(c.pkMode));
                    }
                    break;
                case 23: // an NPC was tapped: the ferryman offers his places, the merchant the services
                    if (r.readShort() == FERRY_ID) {
                        places();
                    } else {
                        services();
                    }
                    break;
                case -64: { // go to a place (b 0, s place, b slot): the map is entered again there
                    r.readByte();
                    int place = r.readShort();
                    if (place >= 0 && place < PLACES_TILES.length) {
                        c.x = PLACES_TILES[place][0] << 4;
                        c.y = PLACES_TILES[place][1] << 4;
                        send(new Msg(RESET).b(0)); // the way into a map: the loading scene, the world cleared, no tile aliases
                        enter();
                    }
                    break;
                }
                case -30: { // a menu choice: menu 39 asks for the services menu, 55 is that menu
                    short menu = r.readShort();
                    r.readByte();
                    byte choice = r.readByte();
                    if (menu == 39) {
                        services();
                    } else if (menu == 55 && choice >= 0 && choice < SERVICES.length) {
                        service(choice);
                    }
                    break;
                }
                case -31: { // a form was sent: 1 invite, 2 trade, 3 message; the first field names a player
                    short code = r.readShort();
                    r.readShort();
                    String[] values = new String[r.readByte()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = r.readUTF();
                    }
                    Session s = values.length > 0 ? online(values[0]) : null;
                    if (s == null || s == this) {
                        alert("No other player named \"" + (values.length > 0 ? values[0] : "") + "\" is online.");
                    } else if (code == 1) {
                        invite(s);
                    } else if (code == 2) {
                        openTrade(s);
                    } else if (code == 3 && values.length > 1 && values[1].length() > 0) {
                        s.send(chat(c.name, values[1]));
                    } else if (code == 3) {
                        alert("The message is empty: nothing was sent.");
                    }
                    break;
                }
                case 50: { // an option on a row of the players list: 0 view, 1 invite, 2 trade, 3 friend, 4 match, 5 message
                    if (r.available() == 3) { // b target type, s skill: a quick-slot skill on the target kept with 29
                        useSkill(r.readByte(), r.readShort());
                        break;
                    }
                    r.readByte();
                    r.readUTF();
                    byte option = r.readByte();
                    short row = r.readShort();
                    Char p = row >= 0 && row < lastList.size() ? lastList.get(row) : null;
                    Session s = p == null ? null : online(p.id);
                    if (p != null && option == 0) {
                        view(p);
                    } else if (s == null || s == this) {
                        alert("That player is not available.");
                    } else if (option == 1) {
                        invite(s);
                    } else if (option == 2) {
                        openTrade(s);
                    } else if (option == 3) {
                        askFriend(s);
                    } else if (option == 4) {
                        inviteToMatch(s);
                    } else if (option == 5) {
                        send(new Msg(TAB_CHAT).u(p.name).u("")); // the message window's tab for it (an empty line only opens it)
                    }
                    break;
                }
                case -22: // view a player
                    view(r.readShort());
                    break;
                case 66: { // the player table: -1 opens it, 14 and 13 pick a tab, 15 views a row
                    byte mode = r.readByte(), value = r.readByte();
                    if (mode == -1 || mode == 14 || mode == 13) {
                        table(mode == -1 ? 0 : value);
                    } else if (mode == 15 && value >= 0 && value < lastList.size()) {
                        view(lastList.get(value));
                    }
                    break;
                }
                case -124: { // buy the chosen shop item
                    short id = r.readShort();
                    if (id < 0 || id >= CATALOG.length) {
                        break;
                    }
                    Item kind = CATALOG[id];
                    if (c.coins < kind.price) {
                        alert("Not enough coins: " + kind.name + " costs " + kind.price + ", you have " + c.coins + ".");
                    } else {
                        c.coins -= kind.price;
                        addItem(c, kind, 1);
                        send(state(c));
                        alert("You bought " + kind.name + ". Coins left: " + c.coins + ".");
                    }
                    break;
                }
                case 63: { // an offered item was accepted
                    Item offer = c.offers.remove(r.readInt());
                    if (offer != null) {
                        c.giftTaken = true; // (a declined offer sends nothing; the gift can be asked again)
                        send(merchantMark(c));
                        addItem(c, offer, offer.count);
                        alert("You received " + offer.count + " x " + offer.name + ".");
                    }
                    break;
                }
                case -77:
                    trade(r.readByte(), r);
                    break;
                case -78:
                    reward(r.readByte(), r);
                    break;
                case 7: { // the bag's option on an item: one of it is sold for its price
                    if (itemScreen != null) { // or the option of another item screen
                        itemOption(r.readShort());
                        break;
                    }
                    Item it = findItem(c, r.readShort());
                    if (it != null) {
                        if (--it.count == 0) {
                            c.bag.remove(it);
                        }
                        c.coins += it.price;
                        send(state(c));
                        bag();
                        alert("You sold " + it.name + " for " + it.price + " coins. Coins: " + c.coins + ".");
                    }
                    break;
                }
                case 70: { // the bag's extra option (mode 1 and the item): what it is
                    Item it = r.readByte() == 1 ? findItem(c, r.readShort()) : null;
                    if (it != null) {
                        alert(it.name + ": " + it.count + " in the bag, sold for " + it.price + " coins each.");
                    }
                    break;
                }
                case -51: { // an image: the stand-in has no art, so a blank one; plain opaque buttons
                    short id = r.readShort(); // for the reward screen's two tabs (400, 401) and its code's send (403, 404)
                    int n = id - 29000;
                    send(new Msg(IMAGE).s(id).raw(n == 400 || n == 401 ? plainPng(53, 20, n == 400 ? 0x806040 : 0x406080)
                            : n == 403 || n == 404 ? plainPng(45, 11, n == 403 ? 0x806040 : 0xA08060) : blankPng(16, 16)));
                    break;
                }
                case -74: { // a part of the big map image
                    byte[] png = blankPng(256, 256);
                    send(new Msg(BIG_IMAGE).b(r.readByte()).i(png.length).raw(png));
                    break;
                }
                case -52: { // monster art (id < 1000) or effect data (23000 + effect): the bundled file, else the id alone
                    int id = r.readUnsignedShort();
                    send(new Msg(MONSTER).s(id).raw(bundled(id < 1000 ? "datamons/" + id : "datahd/effskill/" + (id - 23000))));
                    break;
                }
                case 29: // the target: b 0, s unit id (its type comes with the skill, 50)
                    r.readByte();
                    target = r.readShort();
                    break;
                case 28: { // a monster whose state did not arrive (b 1, s id): its state (20)
                    r.readByte();
                    Monster m = monster(r.readShort());
                    if (m != null && m.map == c.map) {
                        send(monsterState(m));
                    }
                    break;
                }
                case 100: // the monster kinds (b 0, s kind): the spawner table (14)
                    send(spawners());
                    break;
                case 101: // friends: 1 accepts the request of the player named, 4 asks for the friends list
                    friends(r.readByte(), r.readUTF());
                    break;
                case 54: // the answer to a match invitation: 1 OK, 2 sign up; the match id
                    answerMatch(r.readByte(), r.readShort());
                    break;
                case -5: { // a line in the message window's tab of that title: the player it names
                    String tab = r.readUTF(), text = r.readUTF();
                    Session s = online(tab);
                    if (s != null && s != this) {
                        s.send(new Msg(TAB_CHAT).u(c.name).u(c.name + ": " + text));
                    } else {
                        send(new Msg(TAB_CHAT).u(tab).u(tab + " is not online."));
                    }
                    break;
                }
                default: // 3 (quick slots), 31 (ping) and the rest need no answer
                    break;
            }
        }

        void login(DataInputStream r) throws IOException {
            String user = r.readUTF(), pass = r.readUTF();
            byte[] rest = new byte[r.available()]; // version, scale, providers, client, batch, server
            r.readFully(rest);
            System.out.println("login " + user + " to server " + (rest.length > 0 ? rest[rest.length - 1] : -1));
            Account a;
            if (user.equals("-1") && pass.equals("-1")) { // a guest: a new account
                a = new Account();
                do {
                    a.user = "guest" + (++guestCount);
                } while (accounts.containsKey(a.user));
                a.pass = String.valueOf(100000 + random.nextInt(900000));
                accounts.put(a.user, a);
            } else {
                a = accounts.get(user);
                if (a == null) {
                    alert("The account " + user + " does not exist.");
                    return;
                }
                if (!a.pass.equals(pass)) {
                    alert("Wrong password.");
                    return;
                }
            }
            if (!free(a)) {
                return;
            }
            drop();
            account = a;
            a.online = this;
            send(new Msg(ACCOUNT).u(a.user).u(a.pass)); // accepted: the phone keeps this account (6)
            if (a.ch == null) { // no character yet: mode 1 opens character creation
                send(new Msg(STATS).b(0).s(0).s(0).s(0).s(0).b(1));
            } else {
                enter();
            }
        }

        void create(byte side, String name) {
            name = name.trim();
            if (account.ch != null) {
                return;
            }
            if (name.length() < 3 || name.length() > 15) {
                alert("A name has 3 to 15 characters.");
                return;
            }
            for (Account a : accounts.values()) {
                if (a.ch != null && a.ch.name.equalsIgnoreCase(name)) {
                    alert("The name " + name + " is taken.");
                    return;
                }
            }
            Char c = new Char();
            c.id = (short) nextCharId++;
            c.name = name;
            c.side = side;
            toStart(c);
            addItem(c, CATALOG[0], 5);
            addItem(c, CATALOG[2], 1);
            account.ch = c;
            enter();
        }

        /** The player's state, then the map; the client answers 12 once the map is loaded. */
        void enter() {
            Char c = ch();
            inWorld = false;
            send(skills());
            send(config());
            send(spawners());
            send(stats(c));
            send(state(c));
            send(new Msg(WORLD).s(0).b(Math.min(255, c.x >> 4)).b(Math.min(255, c.y >> 4)).s(c.map).u(MAP_NAME)
                    .s(0)        // no inline map: the client loads its bundled /datahd/map/m<id>
                    .b(0)        // gates
                    .z(false)    // not a safe map: players fight where their flags allow (the client's canTarget)
                    .b(0).b(0)   // kill count, images
                    .b(0)        // load state
                    .i(c.party == null ? -1 : c.party.id).z(false));
        }

        /** Leaves the world, the trade and the party; the account goes offline. */
        void drop() {
            Char c = ch();
            if (trade != null) {
                endTrade(trade, who() + " left the trade.");
            }
            if (c != null && c.party != null) {
                leaveParty(c, c.name + " left the party.");
            }
            if (inWorld) {
                for (Session s : nearby(false)) {
                    s.send(new Msg(REMOVE_UNIT).s(-1).s(0).s(c.id));
                    s.send(new Msg(REMOVE_UNIT).s(-1).s(12).s(c.id)); // and its companion
                }
            }
            inWorld = false;
            invites.clear();
            if (account != null && account.online == this) {
                account.online = null;
            }
            account = null;
            if (socket.isClosed()) {
                sessions.remove(this);
            }
        }

        /** The ferryman's places: the harbour list (-64, kind 2), then an empty air list (kind 1), which offers them. */
        void places() {
            Msg m = new Msg(PLACES).b(2).b(PLACES_NAMES.length);
            for (int i = 0; i < PLACES_NAMES.length; i++) { // id, slot, label; status 1, question, owner, level, text
                m.s(i).b(3).u(PLACES_NAMES[i]).b(1).u("Cross to the " + PLACES_NAMES[i] + "?").b(FERRY_ID).b(1).u("");
            }
            send(m.b(0));
            send(new Msg(PLACES).b(1).b(0).b(0));
        }

        void services() {
            Msg m = new Msg(MENU).b(0).s(55).b(0).b(SERVICES.length);
            for (String s : SERVICES) {
                m.u(s).s(0);
            }
            send(m.u("Services").s(0));
        }

        void service(int choice) {
            Char c = ch();
            itemScreen = null; // the item screen's options are the bag's unless one below is opened
            if (openItemScreen(SERVICES[choice])) {
                return;
            }
            switch (choice) {
                case 0: { // the shop: the catalog, bought with -124
                    Msg m = new Msg(UNITS).b(CATALOG.length);
                    for (int i = 0; i < CATALOG.length; i++) {
                        Item it = CATALOG[i];
                        m.s(i).u(it.name).s(it.price).b(1).s(it.sprite).b(0).i(0).b(0)
                                .b(0).b(0);       // no parts; sea level
                        m.b(LOOK.length + 1);     // the frames shown on the player: the look, the item's part over it
                        for (int part : LOOK) {
                            m.s(part);
                        }
                        m.s(it.sprite).b(0);      // no titles
                    }
                    send(m);
                    break;
                }
                case 1: { // the daily gift lands in the messages; it is offered until one is accepted (63)
                    if (c.giftTaken) {
                        alert("You already received today's gift.");
                        break;
                    }
                    Item offer = new Item(CATALOG[random.nextInt(CATALOG.length)]);
                    offer.count = 1 + random.nextInt(3);
                    int id = nextOfferId++;
                    c.offers.put(id, offer);
                    send(item(new Msg(OFFER).i(id).u("Daily gift").u("Accept to put it in your bag.").u("Gift"), offer, id).b(0));
                    alert("A gift waits in your messages.");
                    break;
                }
                case 2: { // the players online, with options (answered by 50)
                    lastList.clear();
                    for (Session s : sessions) {
                        if (s.ch() != null) {
                            lastList.add(s.ch());
                        }
                    }
                    Msg m = new Msg(LIST).b(0).u("Players online").s(lastList.size());
                    for (Char p : lastList) {
                        playerRow(m, p, MAP_NAME);
                    }
                    send(rowOptions(m));
                    break;
                }
                case 3:
                    table(0);
                    break;
                case 4:
                    rewards(0);
                    break;
                case 8:
                    bag();
                    break;
                default: { // 5, 6, 7: a form asking for a player's name (and a message)
                    Msg m = new Msg(FORM).s(choice - 4).b(0).u("OK").b(choice == 7 ? 2 : 1).u("Player name").b(0);
                    if (choice == 7) {
                        m.u("Message").b(0);
                    }
                    send(m.u(SERVICES[choice]).u(""));
                    break;
                }
            }
        }

        /** The bag (58): the player's own items with the option "Sell" and the extra one; answered by 7 and 70. */
        void bag() {
            Msg m = new Msg(ITEMS).s(55).b(0).u("Sell").b(1).b(1).s(ch().bag.size());
            for (Item it : ch().bag) { // id, type, price, name, 3 bytes (the last the stars), sprite, a byte, 2 flags, an int, the count ("level"), title, no options, sea
                m.s(it.id).b(4).s(it.price).u(it.name).b(0).b(0).b(it.stars).s(it.sprite).b(0).z(false).z(false).i(0).i(it.count).b(0).b(0).b(0);
            }
            send(m.u("").u("Bag"));
        }

        /** The player table (66, -1): tab 0 lists everyone online, tab 1 the party. */
        void table(int tab) {
            Char c = ch();
            lastList.clear();
            for (Session s : sessions) {
                if (s.ch() != null && (tab == 0 || (c.party != null && c.party == s.ch().party))) {
                    lastList.add(s.ch());
                }
            }
            Msg m = new Msg(TABLE).b(-1)
                    .b(1).u(MAP_NAME).b(1).u(lastList.size() + (tab == 0 ? " online" : " in the party"))
                    .b(lastList.size());
            for (Char p : lastList) {
                m.u(p.name).b(p.side == 0 ? 4 : 0).u(MAP_NAME).i(p.maxHp).b(0).s(p.level); // the look: its side's body chunk, frame 0
            }
            send(m.b(1).u("View").b(2).u("Online").u("Party"));
        }

        /** The player of that character id, viewed as below. */
        void view(int id) {
            for (Account a : accounts.values()) {
                if (a.ch != null && a.ch.id == id) {
                    view(a.ch);
                }
            }
        }

        /** A player's bag and stats (-22); for another player the client opens its info screen. */
        void view(Char p) {
            int n = Math.min(15, p.bag.size());
            Msg m = new Msg(UNIT_INFO).s(p.id).b(0).b(n);
            for (int i = 0; i < n; i++) {
                Item it = p.bag.get(i);
                m.b(i).b(-1).s(it.price).u(it.name).b(it.stars).s(it.sprite).b(0).b(0).b(0).b(0);
            }
            send(m.u(p.name).i(p.maxHp).i(p.maxMp).i(10 * p.level).i(5).s(p.pkMode));
        }

        // ---- party (48) ----

        void party(byte sub, DataInputStream r) throws IOException {
            Char c = ch();
            switch (sub) {
                case 0: // show the party; one is made if there is none
                    if (c.party == null) {
                        c.party = new Party();
                        c.party.members.add(c);
                    }
                    send(partyInfo(c.party));
                    break;
                case 1: { // invite a player by id
                    Session s = online(r.readShort());
                    if (s == null || s == this) {
                        alert("That player is not online.");
                    } else {
                        invite(s);
                    }
                    break;
                }
                case 2: { // the answer to an invitation: 1 yes, 0 no, and the inviter's name
                    boolean yes = r.readShort() == 1;
                    String from = r.readUTF();
                    Session s = online(from);
                    if (!invites.remove(from) || s == null) {
                        alert("The invitation from " + from + " is no longer open.");
                    } else if (!yes) {
                        s.ticker(c.name + " declined your invitation.");
                    } else {
                        Char leader = s.ch();
                        if (leader.party == null) {
                            leader.party = new Party();
                            leader.party.members.add(leader);
                        }
                        if (leader.party.members.size() >= 5) {
                            alert("The party of " + from + " is full.");
                            break;
                        }
                        if (c.party != null) {
                            leaveParty(c, c.name + " left the party.");
                        }
                        for (Char p : leader.party.members) {
                            online(p.id).ticker(c.name + " joined the party.");
                        }
                        leader.party.members.add(c);
                        c.party = leader.party;
                        for (Char p : c.party.members) { // the party is the stand-in's guild: its tab (-18) opens
                            online(p.id).send(new Msg(GUILD_CHAT).u(c.name).u("joined the party."));
                        }
                        send(partyInfo(c.party));
                    }
                    break;
                }
                case 3: { // the leader removes a member: its row in the party panel (48, 0)
                    short row = r.readShort();
                    if (c.party == null || c.party.members.get(0) != c) {
                        alert("Only the leader can do that.");
                        break;
                    }
                    if (row > 0 && row < c.party.members.size()) {
                        Char p = c.party.members.get(row);
                        online(p.id).ticker("You were removed from the party.");
                        leaveParty(p, p.name + " was removed from the party.");
                    }
                    break;
                }
                case 4: // the leader disbands the party
                    if (c.party == null || c.party.members.get(0) != c) {
                        alert("Only the leader can do that.");
                        break;
                    }
                    for (Char p : c.party.members) {
                        p.party = null;
                        online(p.id).ticker("The party was disbanded.");
                    }
                    break;
                case 5: // leave
                    if (c.party != null) {
                        leaveParty(c, c.name + " left the party.");
                        ticker("You left the party.");
                    }
                    break;
                default:
                    break;
            }
        }

        void invite(Session s) {
            Char c = ch();
            if (c.party != null && c.party == s.ch().party) {
                alert(s.ch().name + " is already in your party.");
                return;
            }
            s.invites.add(c.name);
            s.send(new Msg(PARTY).b(1).u(c.name)); // the client asks its player, and answers 48/2
            ticker("Invitation sent to " + s.ch().name + ".");
        }

        // ---- trade (-77) ----

        void openTrade(Session s) {
            if (trade != null || s.trade != null) {
                alert((trade != null ? "You are" : s.ch().name + " is") + " already trading.");
                return;
            }
            Trade t = new Trade();
            t.side[0] = this;
            t.side[1] = s;
            for (int i = 0; i < 2; i++) { // each side gets its own bag, and the other's name
                t.side[i].trade = t;
                t.items.add(new ArrayList<int[]>());
                Char own = t.side[i].ch();
                Msg m = new Msg(TRADE).b(0).s(own.bag.size());
                for (Item it : own.bag) {
                    item(m, it, it.id);
                }
                t.side[i].send(m.s(10).u(t.side[1 - i].ch().name));
            }
        }

        void trade(byte sub, DataInputStream r) throws IOException {
            Char c = ch();
            if (sub == -1) { // start a trade with a player named
                Session s = online(r.readUTF());
                if (s == null || s == this) {
                    alert("That player is not online.");
                } else {
                    openTrade(s);
                }
                return;
            }
            Trade t = trade;
            if (t == null) {
                return;
            }
            int me = t.side[0] == this ? 0 : 1;
            Session other = t.side[1 - me];
            if (sub == -2) {
                endTrade(t, c.name + " cancelled the trade.");
            } else if (sub == 0 && !t.locked[me]) { // the offer: coins, then item ids and counts; it locks
                int coins = r.readInt();
                List<int[]> items = new ArrayList<int[]>();
                for (int n = r.readShort(), i = 0; i < n; i++) {
                    int id = r.readShort(), count = r.readInt();
                    Item it = findItem(c, id);
                    if (it == null || count > it.count) {
                        alert("You don't have that many.");
                        return;
                    }
                    if (count > 0) {
                        items.add(new int[]{id, count});
                    }
                }
                if (coins < 0 || coins > c.coins) {
                    alert("You have " + c.coins + " coins.");
                    return;
                }
                t.coins[me] = coins;
                t.items.set(me, items);
                t.locked[me] = true;
                send(new Msg(TRADE).b(1));
                Msg m = new Msg(TRADE).b(2).i(coins).s(items.size());
                for (int[] e : items) {
                    Item it = findItem(c, e[0]);
                    Item shown = new Item(it);
                    shown.count = e[1];
                    item(m, shown, it.id);
                }
                other.send(m);
            } else if (sub == 1 && t.locked[0] && t.locked[1]) { // accept; once both have, exchange
                t.accepted[me] = true;
                if (!t.accepted[1 - me]) {
                    other.ticker(c.name + " accepted the trade.");
                    return;
                }
                for (int i = 0; i < 2; i++) {
                    Char from = t.side[i].ch();
                    for (int[] e : t.items.get(i)) {
                        Item it = findItem(from, e[0]);
                        if (it == null || it.count < e[1] || from.coins < t.coins[i]) {
                            endTrade(t, "The trade failed: an offer changed.");
                            return;
                        }
                    }
                }
                for (int i = 0; i < 2; i++) {
                    Char from = t.side[i].ch(), to = t.side[1 - i].ch();
                    for (int[] e : t.items.get(i)) {
                        Item it = findItem(from, e[0]);
                        it.count -= e[1];
                        if (it.count == 0) {
                            from.bag.remove(it);
                        }
                        addItem(to, it, e[1]);
                    }
                    from.coins -= t.coins[i];
                    to.coins += t.coins[i];
                }
                endTrade(t, null);
                for (Session s : t.side) {
                    s.send(state(s.ch()));
                    s.alert("Trade done. Coins: " + s.ch().coins + ".");
                }
            }
        }

        // ---- rewards and gift codes (-78) ----

        void reward(byte sub, DataInputStream r) throws IOException {
            Char c = ch();
            if (sub == 0) { // a tab: 0 the level rewards, 1 the gift code
                rewards(r.readByte());
            } else if (sub == 1) { // claim the reward of a row: table id, level
                r.readShort();
                int level = r.readByte();
                for (int[] row : LEVEL_REWARDS) {
                    if (row[0] == level && c.level >= level && c.claimed.add(level)) {
                        addItem(c, CATALOG[row[1]], row[2]);
                        send(new Msg(REWARD).b(1).s(level).s(301).u("Claimed").z(false));
                        send(new Msg(ITEM_LIST).b(1).u(row[2] + " x " + CATALOG[row[1]].name).s(CATALOG[row[1]].sprite).b(0).i(row[2]));
                    }
                }
            } else if (sub == 2) {
                String code = r.readUTF().trim().toUpperCase();
                int i = Arrays.asList(CODES).indexOf(code);
                if (i < 0) {
                    alert("The gift code " + code + " is not valid.");
                } else if (!c.usedCodes.add(code)) {
                    alert("You have already used this gift code.");
                } else {
                    Item kind = CATALOG[CODE_GIFTS[i][0]];
                    addItem(c, kind, CODE_GIFTS[i][1]);
                    c.coins += CODE_GIFTS[i][2];
                    send(state(c));
                    alert("Gift code accepted: " + CODE_GIFTS[i][1] + " x " + kind.name
                            + (CODE_GIFTS[i][2] > 0 ? " and " + CODE_GIFTS[i][2] + " coins." : "."));
                }
            }
        }

        /** The reward screen (-78, 0); the numbers 100-404 are the ids of its images, asked with -51. */
        void rewards(int tab) {
            Char c = ch();
            Msg m = new Msg(REWARD).b(0).b(2).b(tab).s(400).b(0).s(401).b(1) // two tab buttons: image, value
                    .s(1).s(402);                                              // table id, background
            if (tab == 1) {
                send(m.b(0).s(403).s(404)); // no rows: the gift code mode, with its two images
                return;
            }
            m.b(LEVEL_REWARDS.length);
            for (int[] row : LEVEL_REWARDS) {
                boolean claimed = c.claimed.contains(row[0]);
                Item it = CATALOG[row[1]];
                m.b(row[0]).s(100 + row[0]).s(200).b(1) // level, icon and frame images, one card:
                        .s(row[1]).b(4).s(it.price).b(-1).u(it.name).b(0).b(it.stars).s(it.sprite).b(0).i(row[2]).b(0).b(0)
                        .z(!claimed && c.level >= row[0]).s(claimed ? 301 : 300)
                        .u(claimed ? "Claimed" : c.level >= row[0] ? "Claim" : "From level " + row[0]);
            }
            send(m);
        }

        // ---- taking over an account, friends (101, 47), match invitations (55, 54) ----

        /**
         * Whether account a may log in here now. Online on another phone, that phone goes back to its
         * login screen with a message and keeps its link (5, -1), and this one is told to log in again
         * once the character has left the world (5, N seconds; the phone's loading scene counts them down).
         */
        boolean free(Account a) {
            if (a.online != null && a.online != this) {
                Session old = a.online;
                old.send(new Msg(COUNTDOWN).u("Your account was logged in on another phone.").b(-1));
                old.drop();
                a.freeAt = System.currentTimeMillis() + LEAVE_SECONDS * 1000;
            }
            long wait = a.freeAt - System.currentTimeMillis();
            if (wait > 0) {
                send(new Msg(COUNTDOWN).u("The character is leaving the world on another phone.").b((int) ((wait + 999) / 1000)));
            }
            return wait <= 0;
        }

        /** A friend request (the players list's "Add friend"): it lands in the other's messages (47). */
        void askFriend(Session s) {
            Char c = ch();
            if (c.friends.contains(s.ch().name)) {
                alert(s.ch().name + " is already your friend.");
                return;
            }
            s.ch().friendAsks.add(c.name);
            s.send(new Msg(NOTICE).b(0).u(c.name)); // the client asks its player "<name> muốn kết bạn với bạn." and answers 101/1
            ticker("Friend request sent to " + s.ch().name + ".");
        }

        void friends(byte sub, String name) {
            Char c = ch();
            if (sub == 1) { // yes to the request of the player named
                Char from = character(name);
                if (from == null || !c.friendAsks.remove(from.name)) {
                    alert(name + " has not asked to be your friend.");
                    return;
                }
                c.friends.add(from.name);
                from.friends.add(c.name);
                ticker("You and " + from.name + " are friends now.");
                Session s = online(from.id);
                if (s != null) {
                    s.ticker(c.name + " accepted your friend request.");
                }
            } else if (sub == 4) { // the friends list: the players list's rows and options
                lastList.clear();
                for (String f : c.friends) {
                    lastList.add(character(f));
                }
                Msg m = new Msg(LIST).b(0).u("Friends").s(lastList.size());
                for (Char p : lastList) {
                    playerRow(m, p, online(p.id) != null ? MAP_NAME : "Offline");
                }
                send(rowOptions(m));
            }
        }

        /** A match invitation (the players list's "Invite to match"), at the inviter's level in stars: an entry in the other's messages (55). */
        void inviteToMatch(Session s) {
            Char c = ch();
            int id = nextMatchId++;
            s.ch().matchInvites.put(id, c.name);
            s.send(new Msg(MATCH).s(id).u(c.name).i(c.level));
            ticker("Match invitation sent to " + s.ch().name + ".");
        }

        void answerMatch(byte sub, short id) {
            Char c = ch();
            String from = c.matchInvites.remove((int) id);
            Session s = from == null ? null : online(from);
            if (s == null) {
                alert("The match invitation is no longer open.");
            } else {
                s.ticker(c.name + (sub == 2 ? " signed up for" : " accepted") + " your match invitation.");
                ticker(sub == 2 ? "You signed up for the match of " + from + "." : "You accepted the match of " + from + ".");
            }
        }

        // ---- the item screens (59, 60, 62) and the boxes (51, 53) ----

        /** Opens the services' item screen or card of that name; false if it is none of them. */
        boolean openItemScreen(String name) {
            Char c = ch();
            if (name.equals("My character")) {
                card();
                return true;
            }
            if (!name.equals("NPCs here") && !name.equals("Ranking") && !name.equals("Lucky draw")) {
                return false;
            }
            itemScreen = name;
            send(new Msg(WORLD_MESSAGE).b(6)); // the item screen forgets the last list and its options
            if (name.equals("NPCs here")) { // the map's NPCs (59, 5), how many tiles away; the option tells where one stands
                Msg m = new Msg(WORLD_MESSAGE).b(5).b(NPC_SPOTS.length);
                for (int i = 0; i < NPC_SPOTS.length; i++) {
                    row(m, NPC_SPOTS[i][0], NPC_NAMES[i], Math.abs((c.x >> 4) - NPC_SPOTS[i][1]) + Math.abs((c.y >> 4) - NPC_SPOTS[i][2]), 0);
                }
                send(m);
            } else if (name.equals("Ranking")) {
                ranking();
            } else {
                prizes();
            }
            return true;
        }

        /** The item screen's option (7) on a row: where that NPC stands, that player's info, or a draw. */
        void itemOption(short id) {
            Char c = ch();
            if (itemScreen.equals("NPCs here")) {
                for (int i = 0; i < NPC_SPOTS.length; i++) {
                    int dx = NPC_SPOTS[i][1] - (c.x >> 4), dy = NPC_SPOTS[i][2] - (c.y >> 4);
                    if (NPC_SPOTS[i][0] == id) {
                        alert("The " + NPC_NAMES[i] + " stands " + Math.abs(dx) + " tiles to the " + (dx < 0 ? "left" : "right")
                                + " and " + Math.abs(dy) + (dy < 0 ? " up." : " down."));
                    }
                }
            } else if (itemScreen.equals("Ranking")) {
                view(id);
            } else if (c.coins < DRAW_PRICE) {
                alert("A draw costs " + DRAW_PRICE + " coins; you have " + c.coins + ".");
            } else { // the draw: the wheel spins (62, 1) and stops on the prize, which goes into the bag
                c.coins -= DRAW_PRICE;
                int prize = random.nextInt(CATALOG.length);
                addItem(c, CATALOG[prize], 1);
                send(state(c));
                send(new Msg(WORLD_UPDATE).b(1).b(0).s(prize));
                prizes(); // the spin empties the list: it is sent again
            }
        }

        /**
         * The players by level, then coins (60, 0): under the header the player's own level and
         * coins; the slash (60, 1) marks the player's own row.
         */
        void ranking() {
            Char c = ch();
            List<Char> all = new ArrayList<Char>();
            for (Account a : accounts.values()) {
                if (a.ch != null) {
                    all.add(a.ch);
                }
            }
            all.sort((a, b) -> a.level != b.level ? b.level - a.level : a.coins != b.coins ? b.coins - a.coins : a.name.compareTo(b.name));
            Msg m = new Msg(GAME_STATE).b(0).b(0).b(Math.min(c.level, 255)).b(all.size());
            for (int i = 0; i < all.size(); i++) {
                row(m, all.get(i).id, all.get(i).name, all.get(i).level, i + 1).b(0); // no sea level
            }
            send(m.i(c.coins));
            send(new Msg(GAME_STATE).b(1).s(c.id));
        }

        /** The lucky draw's prizes (62, 0): the catalog; the stage is how many draws the coins pay for. */
        void prizes() {
            Msg m = new Msg(WORLD_UPDATE).b(0).b(Math.min(ch().coins / DRAW_PRICE, 255)).b(CATALOG.length);
            for (int i = 0; i < CATALOG.length; i++) {
                item(m, CATALOG[i], i);
            }
            send(m);
        }

        /** The player's card (51): titled groups of lines (the character, the bag, the party); the level's icon is its badge. */
        void card() {
            Char c = ch();
            Msg m = new Msg(SELECT_MENU).u(c.name).b(3).u("Character").b(3)
                    .u("Level " + c.level).u("HP " + c.hp + "/" + c.maxHp).u("Coins " + c.coins).u("Bag").b(c.bag.size());
            for (Item it : c.bag) {
                m.u(it.count + " x " + it.name);
            }
            m.u("Party").b(c.party == null ? 1 : c.party.members.size());
            if (c.party == null) {
                m.u("None");
            }
            for (int i = 0; c.party != null && i < c.party.members.size(); i++) {
                m.u(c.party.members.get(i).name);
            }
            send(m.s(29100 + c.level)); // the reward screen's level icon (100 + level, which it asks as 29000 + id)
        }

        // ---- fighting (29, 50, 28, 100) ----

        /** The living monsters of this map: each appears (4), then its state (20). */
        void showMonsters() {
            for (Monster m : MONSTERS) {
                if (m.map == ch().map && m.hp > 0) {
                    send(monsterEntity(m));
                    send(monsterState(m));
                }
            }
        }

        /**
         * A quick-slot skill (50) of SKILL_SET, once its cooldown is over and with the MP it takes: a
         * buff on oneself, or a hit on the target kept with 29 (type 1 a monster, 0 a player) within its range.
         */
        void useSkill(byte targetType, short index) {
            Char c = ch();
            long now = System.currentTimeMillis();
            if (!inWorld || c.dead || index < 0 || index >= SKILL_SET.length || now < readyAt[index]) {
                return;
            }
            Skill k = SKILL_SET[index];
            Monster m = targetType == 1 ? monster(target) : null;
            Session s = targetType == 0 ? online(target) : null;
            Char t = s == null || s == this || !s.inWorld ? null : s.ch();
            boolean onMonster = m != null && m.hp > 0 && m.map == c.map;
            if (c.mp < k.mp) {
                ticker("Not enough MP for " + k.name + ".");
                return;
            }
            if (k.type != BUFF_SKILL && onMonster) {
                if (distance(c.x, c.y, m.x, m.y) > k.range + 48) { // it wanders 32 px from its place; the player's comes late
                    ticker("The " + m.kind.name + " is too far for " + k.name + ".");
                    return;
                }
            } else if (k.type != BUFF_SKILL) {
                if (t == null || t.dead || t.map != c.map) {
                    return;
                }
                if (!mayStrike(c, t)) {
                    ticker("You can't strike " + t.name + ": pick a flag other than theirs, or the PK mode.");
                    return;
                }
                if (distance(c.x, c.y, t.x, t.y) > k.range + 16) {
                    ticker(t.name + " is too far for " + k.name + ".");
                    return;
                }
            }
            readyAt[index] = now + k.cooldown - 200; // the client counts the same cooldown
            c.mp -= k.mp;
            if (k.mp > 0) { // the MP spent (34): "-5" over the player
                send(new Msg(FLOAT).s(c.id).i(c.hp).i(c.maxHp).i(-k.mp).i(0).b(0).b(4).u(k.type == BUFF_SKILL ? k.name : ""));
            }
            if (k.type == BUFF_SKILL) {
                shield(k, index, now);
            } else if (onMonster) {
                hitMonster(k, index, m, now);
            } else {
                hitPlayer(k, index, t, now);
            }
        }

        /** The damage of a skill: its own, 2 more for each level past the first. */
        int damage(Skill k) {
            return k.damage + 2 * (ch().level - 1);
        }

        /**
         * The hit (25) in every window: HP, "- N", the player's MP; the others also see the cast (35)
         * and the skill's effect on the monster, the caster gets the effect (33). At 0 HP the monster
         * dies (38), the caster gains its experience (36) and maybe a level; it comes back later.
         */
        void hitMonster(Skill k, int index, Monster m, long now) {
            Char c = ch();
            int damage = damage(k);
            m.hp = Math.max(0, m.hp - damage);
            if (m.target != c) {
                m.target = c;
                m.nextStrike = now + 1500;
            }
            for (Session s : nearby(true)) {
                s.send(new Msg(AREA_HIT).s(c.id).b(index).b(1).s(m.id).i(damage).i(m.hp).i(c.mp).b(index));
                if (s != this) {
                    s.send(new Msg(CAST).s(c.id).b(index));
                }
            }
            send(onUnit(k.effect, m.id, 1, 0));
            if (m.hp > 0) { // the player's companion strikes it too (32): its damage, the HP left; it strikes within 30 px
                m.hp = Math.max(0, m.hp - COMPANION.damage);
                for (Session s : nearby(true)) {
                    s.send(new Msg(COMPANION_HIT).s(c.id).b(0).b(1).s(m.id).b(1).i(COMPANION.damage).i(m.hp).s(30));
                }
            }
            if (m.hp > 0) {
                return;
            }
            m.target = null;
            m.respawnAt = now + RESPAWN_MS;
            c.exp += m.kind.exp;
            int level = c.level;
            while (c.exp >= 50 * c.level) { // 50 exp a level
                c.exp -= 50 * c.level;
                c.level++;
                c.maxHp += 20;
                c.maxMp += 10;
            }
            String line = "+" + m.kind.exp + " exp";
            if (c.level > level) {
                c.hp = c.maxHp;
                c.mp = c.maxMp;
                line += ", level " + c.level + "!";
            }
            for (Session s : nearby(true)) {
                s.send(new Msg(MONSTER_DOWN).s(c.id).s(m.id));
                s.send(new Msg(EXP).s(c.id).s(m.id).i(m.kind.exp).u(line));
            }
            if (c.level > level) {
                send(stats(c));
                send(state(c));
                for (Session s : nearby(false)) {
                    appear(c, s);
                }
            }
        }

        /** A hit on another player (26) in every window, with the caster's HP and MP; the cast (35) and the effect (33) as for monsters. */
        void hitPlayer(Skill k, int index, Char t, long now) {
            Char c = ch();
            int damage = t.shieldUntil > now ? damage(k) / 2 : damage(k);
            t.hp = Math.max(0, t.hp - damage);
            for (Session s : nearby(true)) {
                s.send(new Msg(PLAYER_HIT).s(c.id).b(index).b(1).s(t.id).i(damage).i(t.hp).i(c.hp).i(c.mp).b(index));
                if (s != this) {
                    s.send(new Msg(CAST).s(c.id).b(index));
                }
            }
            send(onUnit(k.effect, t.id, 0, 0));
            if (t.hp == 0) {
                fall(t, c.name + " defeated " + t.name + ".", now);
            }
        }

        /** The buff on oneself: the banner counts its seconds down (44), the status (37) and its effect (33) show in every window. */
        void shield(Skill k, int index, long now) {
            Char c = ch();
            c.shieldUntil = now + k.seconds * 1000L;
            send(new Msg(BUFF).b(1).s(c.id).u(k.name).i(k.seconds).s(index).b(0));
            for (Session s : nearby(true)) {
                s.send(new Msg(STATUS_FX).s(c.id).b(c.side));
                s.send(onUnit(k.effect, c.id, 0, k.seconds * 1000));
            }
        }
    }

    static final int DRAW_PRICE = 20;
    static final int[][] NPC_SPOTS = {{NPC_ID, 8, 17}, {FERRY_ID, 7, 21}}; // id, tile x, y (as npcs() places them)
    static final String[] NPC_NAMES = {"Merchant", "Ferryman"};

    /** A row of the item screen's lists: id, name, the number shown beside it, rank; no count on its icon, no parts. */
    static Msg row(Msg m, int id, String name, int value, int rank) {
        return m.s(id).b(4).s(value).b(-1).u(name).b(0).b(0).s(0).b(0).z(false).z(false).i(rank).i(0).b(0);
    }

    // ---- messages built from the state ----

    /** A row of a players list (50): id, name, the level where the rows draw it, the level again, where the player is. */
    static Msg playerRow(Msg m, Char p, String where) {
        return m.s(p.id).u(p.name).b(p.level).i(p.level).l(0).b(0).u(where).b(0);
    }

    /** The options of a players list's rows (50): ROW_OPTIONS. */
    static Msg rowOptions(Msg m) {
        m.b(ROW_OPTIONS.length);
        for (String option : ROW_OPTIONS) {
            m.u(option);
        }
        return m;
    }

    /** The merchant's mark (42: NPC, its id, the state): 0 while the daily gift waits, -1 none. */
    static Msg merchantMark(Char c) {
        return new Msg(NPC_MARK).b(2).s(NPC_ID).i(c.giftTaken ? -1 : 0);
    }

    static Char character(String name) {
        for (Account a : accounts.values()) {
            if (a.ch != null && a.ch.name.equalsIgnoreCase(name)) {
                return a.ch;
            }
        }
        return null;
    }

    /** The player's own state (1), in the order the client's loadGameState reads it. */
    static Msg state(Char c) {
        return new Msg(STATE).s(c.id).u(c.name).i(c.hp).i(c.maxHp).i(c.mp).i(c.maxMp).b(0)
                .b(0).b(3).b(1).b(1).b(1)        // no entries of the client's item tables; skills 0, 1, 2 owned (level 1)
                .s(Math.min(c.coins, Short.MAX_VALUE)).s(0).b(1).u("coins").b(0) // the currencies: their names (ItemEntry.titles)
                .s(0).s(0).s(0).s(0).s(0).s(0).s(0) // timers, bonuses and cooldown
                .s(0).b(5).b(0)                  // no image; speed; no skills
                .s(0)                            // not -1: the player table (66) is open to this player
                .s(0).b(0).u("")
                .b(2).u("Online").u("Party")      // the player table's tabs
                .b(3).b(0).b(1).b(2)             // quick slots 0, 1, 2 hold skills 0, 1, 2; the client answers 3 here
                .s(-1).z(false)                  // not ready: the client reports its position (4)
                .s(COMPANION.id)                 // the companion that follows the player
                .s(-1).b(0).b(0).s(0).b(0).b(0).s(-1);
    }

    /**
     * The skill table (11), SKILL_SET: one group for each side (a character's kind picks its group),
     * each skill's MP cost and effect; then the details of group 0: name, type, range, help, one level
     * (its data byte the damage, one x,y, a buff's seconds as its stat), no layers, its cooldown in ms.
     */
    static Msg skills() {
        Msg m = new Msg(SKILLS).b(2);
        for (int side = 0; side < 2; side++) {
            m.b(SKILL_SET.length);
            for (int i = 0; i < SKILL_SET.length; i++) {
                m.s(i).s(0).s(0).s(SKILL_SET[i].mp).s(SKILL_SET[i].effect).u("0");
            }
        }
        m.b(0);
        for (int i = 0; i < SKILL_SET.length; i++) {
            Skill k = SKILL_SET[i];
            m.u(k.name).b(k.type).s(i).s(k.range).u(k.help).b(1).b(k.damage).s(0).s(0);
            if (k.type == BUFF_SKILL) {
                m.i(k.seconds);
            }
            m.b(0).i(k.cooldown);
        }
        return m;
    }

    /**
     * The game's tables (10), as the client's readGameConfig reads them: no items, no item names,
     * the regions the settings panel's on/off list names (the town and its piers), five cooldowns,
     * no settings.
     */
    static Msg config() {
        Msg m = new Msg(CONFIG).s(0).s(0).b(1 + PLACES_NAMES.length).u(MAP_NAME);
        for (String place : PLACES_NAMES) {
            m.u(place);
        }
        return m.s(0).s(0).s(0).s(0).s(0).s(0);
    }

    /** The map's NPCs (17), a merchant and a ferryman near the start: a tap on one talks to it (23). */
    static Msg npcs() {
        byte[] art = new Msg(0).b(-1).s(16).s(16).s(0).b(1).s(0).s(0).s(16).s(16) // no shadow; size; one clip
                .s(1).b(0).b(0).b(1).s(-8).s(-16).b(0).b(0)                       // one frame of one part
                .b(3).b(1).b(1).b(0).b(1).b(1).b(0).b(1).b(1).b(0)                // states 0 to 2 show it
                .body.toByteArray();
        return new Msg(NPCS).b(2).u("Merchant").u("Services").u("").s(NPC_ID).s(8 << 4).s(17 << 4)
                .s(0).s(0).b(0).b(0).s(art.length).raw(art).s(NPC_ID).s(1).b(0)
                .u("Ferryman").u("Places").u("").s(FERRY_ID).s(7 << 4).s(21 << 4)
                .s(0).s(0).b(0).b(0).s(art.length).raw(art).s(FERRY_ID).s(1).b(0);
    }

    /** Another character on the map (4): it appears, or walks to x, y. */
    static Msg entity(Char c, int dir) {
        return new Msg(ENTITY).b(0).s(0).s(c.id).s(c.x).s(c.y).b(dir).b(0);
    }

    /** Shows character c to session s: where it is (4), then who it is (19). */
    static void appear(Char c, Session s) {
        s.send(entity(c, 0));
        s.send(new Msg(ENTITY_STATE).s(c.id).u(c.name).i(c.hp).i(c.maxHp).b(c.side).b(0).s(-1).i(0).i(c.maxMp)
                .z(false).b(c.pkMode).s(-1).s(c.level).z(false).b(5).s(0).s(-1).b(0) // no target; the level (the info screen's)
                .u(c.party == null ? "" : "Party " + c.party.id)
                .z(false).s(COMPANION.id).s(-1).b(0).s(0).b(0).b(0).s(-1)); // its companion follows it
    }

    static Msg chat(String from, String text) {
        return new Msg(CHAT).u(from).u(text).b(0).u("");
    }

    /** The item record the client reads with ItemEntry.readFrom; its count goes in "level". */
    static Msg item(Msg m, Item it, int id) {
        return m.s(id).b(4).s(it.price).b(-1).u(it.name).b(0).b(it.stars).s(it.sprite).b(0).z(false).z(false)
                .i(0).i(it.count).b(0).b(0);
    }

    static Msg partyInfo(Party p) {
        Msg m = new Msg(PARTY).b(0).u(p.members.get(0).name).b(p.members.size());
        for (Char c : p.members) {
            m.u(c.name).s(c.level).u(MAP_NAME).b(1);
        }
        return m;
    }

    static void leaveParty(Char c, String notice) {
        Party p = c.party;
        p.members.remove(c);
        c.party = null;
        if (p.members.size() == 1) {
            p.members.get(0).party = null;
            notice += " The party is closed.";
        }
        for (Char other : p.members) {
            Session s = online(other.id);
            if (s != null) {
                s.ticker(notice);
            }
        }
    }

    static void endTrade(Trade t, String notice) {
        for (Session s : t.side) {
            s.trade = null;
            s.send(new Msg(TRADE).b(-2));
            if (notice != null) {
                s.ticker(notice);
            }
        }
    }

    // ---- fighting: the skills, the monsters of the start map, death and return ----

    /** The client's BuildingData types of a skill: aimed at a target, or a buff (its level's stat: the seconds). */
    static final int TARGET_SKILL = 2, BUFF_SKILL = 1;
    /** A monster comes back 10 s after it dies (the client counts the same, 20's fullHp), a fallen player after 5 s. */
    static final int RESPAWN_MS = 10000, RETURN_MS = 5000;
    /** A monster strikes its attacker within 96 px of its place, and gives up beyond 160. */
    static final int STRIKE_RANGE = 96, LEASH = 160;

    static final class Skill {
        final String name, help;
        final int type, effect, damage, range, cooldown, mp, seconds;

        Skill(String name, String help, int type, int effect, int damage, int range, int cooldown, int mp, int seconds) {
            this.name = name;
            this.help = help;
            this.type = type;
            this.effect = effect;
            this.damage = damage;
            this.range = range;
            this.cooldown = cooldown;
            this.mp = mp;
            this.seconds = seconds;
        }
    }

    /** The quick-slot skills (11); effect: the id of its animation, /datahd/effskill/<effect> in the client. */
    static final Skill[] SKILL_SET = {
            new Skill("Attack", "Hits the target for 10.", TARGET_SKILL, 1, 10, 48, 0, 0, 0),
            new Skill("Strike", "A blow at the target for 25.", TARGET_SKILL, 2, 25, 64, 1500, 5, 0),
            new Skill("Shield", "Halves the damage taken for 10 s.", BUFF_SKILL, 3, 0, 0, 15000, 10, 10)};

    static final class MonsterKind {
        final int id, hp, level, exp, damage, strikeMs; // id: also its art's file (/datamons/<id>) and image
        final String name;

        MonsterKind(int id, String name, int hp, int level, int exp, int damage, int strikeMs) {
            this.id = id;
            this.name = name;
            this.hp = hp;
            this.level = level;
            this.exp = exp;
            this.damage = damage;
            this.strikeMs = strikeMs;
        }
    }

    static final MonsterKind[] KINDS = {new MonsterKind(1, "Slime", 30, 1, 25, 6, 3000), new MonsterKind(2, "Wolf", 80, 3, 45, 25, 2500)};
    /** Every character's companion (1, 19): a slime, its art and its damage, that follows it and strikes its prey (32). */
    static final MonsterKind COMPANION = KINDS[0];

    static final class Monster {
        final int id, map = 7, x, y; // its place on the start map; the client lets it wander near it
        final MonsterKind kind;
        int hp;
        Char target;                 // the player it strikes back at
        long nextStrike, respawnAt;

        Monster(int id, MonsterKind kind, int x, int y) {
            this.id = id;
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.hp = kind.hp;
        }
    }

    /** Two slimes and a wolf, away from where the players start (tile row 20) and from the NPCs. */
    static final List<Monster> MONSTERS = new ArrayList<Monster>();

    static {
        int[][] places = {{0, 11, 9}, {0, 19, 11}, {1, 24, 28}}; // kind, tile x, tile y: 8 tiles apart
        for (int[] p : places) {
            MONSTERS.add(new Monster(MONSTERS.size() + 1, KINDS[p[0]], p[1] << 4, p[2] << 4));
        }
    }

    static Monster monster(int id) {
        for (Monster m : MONSTERS) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The sessions in the world on that map. */
    static List<Session> onMap(int map) {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions) {
            if (s.inWorld && s.ch() != null && s.ch().map == map) {
                list.add(s);
            }
        }
        return list;
    }

    /** A character's start: the start row (tile 20), a column of its own. */
    static void toStart(Char c) {
        c.x = (10 + c.id % 10) << 4;
        c.y = 20 << 4;
    }

    static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt((double) (x1 - x2) * (x1 - x2) + (double) (y1 - y2) * (y1 - y2));
    }

    /**
     * Whether a may strike player t, as the client's PlayerUnit.canTarget tells: the PK mode (0, 6)
     * on either side, or two different flags (1-5); no one without a flag or PK mode, nor within a flag.
     */
    static boolean mayStrike(Char a, Char t) {
        if (a.pkMode == 0 || a.pkMode == 6 || t.pkMode == 0 || t.pkMode == 6) {
            return true;
        }
        return a.pkMode > 0 && a.pkMode <= 5 && t.pkMode > 0 && t.pkMode <= 5 && a.pkMode != t.pkMode;
    }

    /** The monster kinds (14), as loadSpriteData reads them: name, id, art file, type 0 (runs at its target), attack, rank, no scripts; no frame tables. */
    static Msg spawners() {
        Msg m = new Msg(SPAWNERS).s(KINDS.length);
        for (MonsterKind k : KINDS) {
            m.u(k.name).s(k.id).s(k.id).b(0).s(0).b(0).b(0);
        }
        return m.b(0);
    }

    /** A monster (4, type 1 of its kind) appears at its place. */
    static Msg monsterEntity(Monster m) {
        return new Msg(ENTITY).b(1).s(m.kind.id).s(m.id).s(m.x).s(m.y).b(0).b(0);
    }

    /** A monster's state (20): place, HP, level, the ms it stays dead, attackable, its label (name and level). */
    static Msg monsterState(Monster m) {
        return new Msg(MONSTER_STATE).s(m.id).s(m.x).s(m.y).s(m.x).s(m.y).i(m.hp).b(0).b(m.kind.level).i(0).i(RESPAWN_MS)
                .z(true).b(0).z(false).b(2).s(0).u(m.kind.name + " Lv" + m.kind.level);
    }

    /** The player's stats (8, mode 0): its level. */
    static Msg stats(Char c) {
        return new Msg(STATS).b(0).s(0).s(c.level).s(-1).s(0).b(0);
    }

    /** An effect (33, mode 1) on unit id of that type: played once, or looping for millis. */
    static Msg onUnit(int effect, int id, int type, int millis) {
        return new Msg(EFFECT).b(1).s(effect).s(id).i(millis).s(0).s(0).b(type).b(0).b(0).b(0).i(0)
                .b(millis > 0 ? 1 : 0).b(0).b(0).b(0);
    }

    /** A data file the client bundles (src/main/resources), read from the project's root; none if it isn't there. */
    static byte[] bundled(String path) {
        try {
            return java.nio.file.Files.readAllBytes(new File("src/main/resources/" + path).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    static void worldLoop() {
        while (true) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (LOCK) {
                worldTick(System.currentTimeMillis());
            }
        }
    }

    /** Dead monsters come back; the others strike back at their attacker while it stays near; the fallen return. */
    static void worldTick(long now) {
        for (Monster m : MONSTERS) {
            if (m.hp == 0) {
                if (now >= m.respawnAt) {
                    m.hp = m.kind.hp;
                    for (Session s : onMap(m.map)) {
                        s.send(monsterEntity(m));
                        s.send(monsterState(m));
                    }
                }
                continue;
            }
            Char t = m.target;
            if (t == null) {
                continue;
            }
            Session own = online(t.id);
            int away = distance(t.x, t.y, m.x, m.y);
            if (own == null || !own.inWorld || t.dead || t.map != m.map || away > LEASH) {
                m.target = null; // it gives up and goes back to its place (30, mode 0)
                for (Session s : onMap(m.map)) {
                    s.send(new Msg(MONSTER_HIT).b(0).s(m.id));
                }
            } else if (now >= m.nextStrike && away <= STRIKE_RANGE) {
                strike(m, t, now);
            }
        }
        for (Account a : accounts.values()) {
            Char c = a.ch;
            if (c != null && c.dead && now >= c.returnAt) { // back at its start, whole; the map is entered again
                c.dead = false;
                c.hp = c.maxHp;
                c.mp = c.maxMp;
                toStart(c);
                if (a.online != null) {
                    a.online.enter();
                }
            }
        }
    }

    /** The monster strikes its target (30, mode 1): the client runs it there and plays the blow; half with a shield. */
    static void strike(Monster m, Char t, long now) {
        int damage = t.shieldUntil > now ? m.kind.damage / 2 : m.kind.damage;
        t.hp = Math.max(0, t.hp - damage);
        m.nextStrike = now + m.kind.strikeMs;
        for (Session s : onMap(m.map)) {
            s.send(new Msg(MONSTER_HIT).b(1).s(m.id).i(0).b(0).b(1).s(t.id).i(damage).i(t.hp).b(0));
        }
        if (t.hp == 0) {
            fall(t, t.name + " was defeated by a " + m.kind.name + ".", now);
        }
    }

    /** A character at 0 HP dies (40) in every window of its map, the monsters at it forget it (41); it returns in RETURN_MS. */
    static void fall(Char c, String notice, long now) {
        c.dead = true;
        c.returnAt = now + RETURN_MS;
        for (Session s : onMap(c.map)) {
            s.send(new Msg(FALL).s(c.id));
            s.send(new Msg(REMOVE_UNIT).s(-1).s(12).s(c.id)); // its companion goes with it; the return's 19 makes a new one
            s.ticker(notice);
        }
        for (Monster m : MONSTERS) {
            if (m.target == c) {
                m.target = null;
                for (Session s : onMap(m.map)) {
                    s.send(new Msg(FORGET).s(m.id).b(1));
                }
            }
        }
        Session own = online(c.id);
        if (own != null) {
            own.ticker("You will be back in " + RETURN_MS / 1000 + " s.");
        }
    }

    static byte[] plainPng(int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < w * h; i++) {
            image.setRGB(i % w, i / w, rgb);
        }
        return png(image);
    }

    static byte[] blankPng(int w, int h) throws IOException {
        return png(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB));
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}

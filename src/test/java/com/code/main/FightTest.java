package com.code.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.BattleScreen;
import game.net.handler.Monster;
import game.net.handler.MonsterActor;
import game.net.handler.Player2;
import game.net.handler.PlayerUnit;
import game.net.handler.SkillEffect;
import game.net.handler.Sprite;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;

/** Fighting against the stand-in: monsters hit with the quick slots and striking back, a player struck, a buff. */
public class FightTest {

    private OtherPlayer friend;

    @After
    public void tearDown() throws Exception {
        if (friend != null) {
            friend.leave();
        }
        GameHost.backToWorld();
    }

    /** The hero walks to slimes, taps each and the attack slot until it dies: its HP falls, the effect plays, then "+25 exp", a level, and it comes back. */
    @Test
    public void slotTapsKillMonstersForExperienceAndALevel() throws Exception {
        GameHost.enterWorld();
        PlayerUnit hero = BattleScreen.player;
        int startX = hero.x, startY = hero.y, level = ((Player2) hero).level;
        try {
            Monster slime = null;
            for (int kills = 0; kills < 6 && ((Player2) hero).level == level; kills++) {
                assertTrue("a slime", GameHost.await(() -> monster("Slime") != null, 15000));
                slime = monster("Slime");
                walkBeside(slime);
                target(slime);
                for (int i = 0; i < 10 && slime.hp2 > 0; i++) {
                    final Monster m = slime;
                    int hp = m.hp2;
                    for (int tries = 0; tries < 3 && m.hp2 == hp; tries++) { // (again, as a player would, if the server had the hero farther)
                        WorldInputTest.tapSlot(0);
                        GameHost.await(() -> m.hp2 < hp, 1500);
                    }
                    assertTrue("its HP falls", m.hp2 < hp);
                    assertTrue("the skill's effect on it", i > 0 || GameHost.await(() -> hasEffect(m, 1), 1000));
                }
                final Monster m = slime;
                assertTrue("it dies", GameHost.await(() -> m.getMapLayer() == 8, 5000));
                assertTrue(MainCanvas.mainMenu.statusLabel.startsWith("+25 exp"));
            }
            assertTrue("a level up", GameHost.await(() -> ((Player2) hero).level == level + 1, 3000));
            final Monster m = slime;
            assertTrue("the slime comes back", GameHost.await(() -> m.getMapLayer() != 8 && m.hp2 == m.maxHp, 15000));
        } finally {
            walkTo(startX, startY);
        }
    }

    /** The hero strikes the wolf once; it strikes back until the hero falls (40: gone from the map), who then returns whole (12). */
    @Test
    public void aMonsterStrikesBackUntilThePlayerDiesAndReturns() throws Exception {
        GameHost.enterWorld();
        PlayerUnit hero = BattleScreen.player;
        int startX = hero.x, startY = hero.y;
        boolean back = false;
        try {
            assertTrue("the wolf", GameHost.await(() -> monster("Wolf") != null, 15000));
            Monster wolf = monster("Wolf");
            walkBeside(wolf);
            target(wolf);
            for (int tries = 0; tries < 3 && wolf.hp2 == wolf.maxHp; tries++) {
                WorldInputTest.tapSlot(0);
                GameHost.await(() -> wolf.hp2 < wolf.maxHp, 1500);
            }
            assertTrue("the wolf strikes back", GameHost.await(() -> hero.hp2 < hero.maxHp, 10000));
            assertTrue("the hero falls", GameHost.await(() -> !MainCanvas.mainMenu.units.items.contains(hero), 60000));
            assertTrue("and returns whole", back = GameHost.await(() -> MainCanvas.mainMenu.units.items.contains(hero)
                    && MainCanvas.currentScreen == MainCanvas.mainMenu && hero.hp2 == hero.maxHp, 20000));
        } finally {
            if (!back) {
                walkTo(startX, startY);
            }
        }
    }

    /**
     * In PK mode ("Đồ sát") the hero targets the other player and taps the strike slot: that player
     * gets the hit (26), its HP lower; struck until he falls, he returns with one companion, his own.
     */
    @Test
    public void aStrikeOnTheOtherPlayerIsSeenByThatPlayer() throws Exception {
        GameHost.enterWorld();
        PlayerUnit hero = BattleScreen.player;
        friend = PartyTest.arrive();
        try {
            GameHost.menuIcon(2);
            assertTrue(GameHost.await(() -> MainCanvas.activeDialog != null, 5000));
            ItemsTest.tap(MainCanvas.activeDialog.leftLabel); // "Có"
            assertTrue("PK mode", GameHost.await(() -> hero.pkMode == 0, 5000));
            Sprite other = MainCanvas.mainMenu.findUnit(friend.id, 0);
            WorldInputTest.tapWorld(other.x, other.y - 8);
            assertEquals(other, MainCanvas.mainMenu.target);
            WorldInputTest.tapSlot(1);
            DataInputStream hit = friend.await(26);
            assertEquals(hero.objectId, hit.readShort());
            assertEquals(1, hit.readByte());
            assertEquals(1, hit.readByte());
            assertEquals(friend.id, hit.readShort());
            int damage = hit.readInt();
            assertEquals(100 - damage, hit.readInt());
            assertTrue("the hero sees it too", GameHost.await(() -> other.getHp() == 100 - damage, 3000));
            for (int i = 0; i < 12 && MainCanvas.mainMenu.findUnit(friend.id, 0) != null; i++) { // struck until he falls (40)
                WorldInputTest.tapSlot(1);
                GameHost.await(() -> MainCanvas.mainMenu.findUnit(friend.id, 0) == null, 1600);
            }
            friend.await(12); // he returns: the map again
            friend.send(12);
            assertTrue("he is back, one companion following him", GameHost.await(() -> {
                Sprite back = MainCanvas.mainMenu.findUnit(friend.id, 0);
                int pets = 0;
                for (int i = 0; i < MainCanvas.mainMenu.units.size(); i++) {
                    Object u = MainCanvas.mainMenu.units.get(i);
                    pets += u instanceof MonsterActor && ((MonsterActor) u).objectId == friend.id ? 1 : 0;
                }
                return back != null && pets == 1 && ItemsTest.get(BattleScreen.findPetById(friend.id), "leader") == back;
            }, 10000));
        } finally {
            GameHost.menuIcon(2); // PK mode off
            assertTrue(GameHost.await(() -> hero.pkMode == -1, 5000));
        }
    }

    /** The buff slot: its banner counts down at the top, its status shows on the hero, in both windows. */
    @Test
    public void aBuffShowsItsStatusAndItsBannerCountsDown() throws Exception {
        GameHost.enterWorld();
        PlayerUnit hero = BattleScreen.player;
        friend = PartyTest.arrive();
        Sprite other = MainCanvas.mainMenu.findUnit(friend.id, 0);
        WorldInputTest.tapWorld(other.x, other.y - 8); // the slots act with a target
        WorldInputTest.tapSlot(2);
        assertTrue("the banner", GameHost.await(() -> BattleScreen.banner != null, 5000));
        int percent = (Integer) ItemsTest.get(BattleScreen.banner, "percent");
        assertTrue("it counts down", GameHost.await(() -> (Integer) ItemsTest.get(BattleScreen.banner, "percent") > percent + 5, 3000));
        assertTrue("the status on the hero", hasEffect(hero, 3));
        assertEquals(hero.objectId, friend.await(37).readShort());
    }

    /**
     * The hero's companion (1) follows him; when his skill strikes a slime, the companion strikes it
     * too (32, in the other window as well): it goes for the slime, whose HP falls by both blows.
     */
    @Test
    public void theCompanionFollowsTheHeroAndStrikesHisTarget() throws Exception {
        GameHost.enterWorld();
        PlayerUnit hero = BattleScreen.player;
        int startX = hero.x, startY = hero.y;
        friend = PartyTest.arrive();
        try {
            assertTrue("the companion", GameHost.await(() -> BattleScreen.findPetById(hero.objectId) instanceof MonsterActor, 5000));
            MonsterActor pet = (MonsterActor) BattleScreen.findPetById(hero.objectId);
            assertTrue("a slime unhurt", GameHost.await(() -> monster("Slime") != null && monster("Slime").hp2 == monster("Slime").maxHp, 15000));
            Monster slime = monster("Slime");
            walkBeside(slime);
            assertTrue("it follows", GameHost.await(() -> Math.hypot(pet.x - hero.x, pet.y - hero.y) < 100, 5000));
            target(slime);
            int hp = slime.hp2;
            for (int tries = 0; tries < 3 && slime.hp2 == hp; tries++) {
                WorldInputTest.tapSlot(0);
                GameHost.await(() -> slime.hp2 < hp, 1500);
            }
            DataInputStream strike = friend.await(32);
            assertEquals(hero.objectId, strike.readShort());
            strike.readByte();
            assertEquals(1, strike.readByte());
            assertEquals(slime.objectId, strike.readShort());
            assertEquals(1, strike.readByte());
            assertTrue(strike.readInt() > 0);
            int left = strike.readInt();
            assertTrue("its HP falls by both blows", GameHost.await(() -> slime.hp2 == left, 3000));
            assertTrue("the companion goes for it", ((app.map.ObjectList) ItemsTest.get(pet, "targets")).contains(slime));
        } finally {
            walkTo(startX, startY);
        }
    }

    /** The nearest living monster of that name. */
    static Monster monster(String name) {
        Monster best = null;
        for (int i = 0; i < MainCanvas.mainMenu.units.size(); i++) {
            Object u = MainCanvas.mainMenu.units.get(i);
            if (u instanceof Monster && name.equals(((Monster) u).name2) && ((Monster) u).hp2 > 0 && ((Monster) u).isVisible()
                    && (best == null || distance((Monster) u) < distance(best))) {
                best = (Monster) u;
            }
        }
        return best;
    }

    static int distance(Sprite u) {
        return Math.abs(u.x - BattleScreen.player.x) + Math.abs(u.y - BattleScreen.player.y);
    }

    /**
     * Walks the hero near there with taps on the ground: back to the start row (tile 20, where no
     * monster stands), along it, then up or down; a step at a time, never a tap on the hero.
     */
    static void walkTo(int x, int y) throws Exception {
        assertTrue("walked", reached(x, y));
    }

    /** Walks the hero near there as walkTo does; whether he stands there after the last step. */
    static boolean reached(int x, int y) throws Exception {
        if (!leg(false, (20 << 4) + 7) || !leg(true, x) || !leg(false, y)) {
            return false;
        }
        PlayerUnit hero = BattleScreen.player;
        return Math.abs(x - hero.x) <= 16 && y - hero.y <= 8 || stepped(x, y); // the last step, unless the place is under the hero
    }

    /** The places the hero strikes a monster from, by its own place: right of it, and below it. */
    static final int[][] BESIDE = {{52, 16}, {16, 52}};

    /** Walks the hero beside the monster's place: right of it, or below it where a tap there fails (the monster, come at him, under it). */
    static void walkBeside(Monster m) throws Exception {
        for (int i = 0; !reached(m.anchorX + BESIDE[i % 2][0], m.anchorY + BESIDE[i % 2][1]); i++) {
            assertTrue("walked beside it", i < 3);
        }
    }

    /** Taps along the hero's row (or column) toward that coordinate until it is within 24 px: on the screen, above the quick bar; whether each step was taken. */
    static boolean leg(boolean row, int to) throws Exception {
        PlayerUnit hero = BattleScreen.player;
        for (int d; Math.abs(d = to - (row ? hero.x : hero.y)) > 24;) {
            int sx = hero.x - MainCanvas.mainMenu.cameraX, sy = hero.y - MainCanvas.mainMenu.cameraY;
            d = row ? Math.max(8 - sx, Math.min(MainCanvas.screenWidth - 8 - sx, d)) : Math.max(8 - sy, Math.min(MainCanvas.screenHeight - 80 - sy, d));
            if (!stepped(hero.x + (row ? d : d < 0 && d > -61 ? 20 : 0), hero.y + (row ? 0 : d))) { // (the hero stands 60 px tall)
                return false;
            }
        }
        return true;
    }

    /** A tap on the ground, and the hero walks to that tile (tapped again, as a player would, where a wandering monster took the tap); whether he is there. */
    static boolean stepped(int x, int y) throws Exception {
        PlayerUnit hero = BattleScreen.player;
        GameHost.Condition there = () -> hero.x >> 4 == x >> 4 && hero.y >> 4 == y >> 4 && hero.actionState == 0;
        for (int tries = 0; tries < 3 && !there.holds(); tries++) {
            WorldInputTest.tapWorld(x, y);
            GameHost.await(there, 5000);
            GameHost.backToWorld();
        }
        return there.holds();
    }

    /**
     * Taps the monster while it stands, on its side away from the hero (a tap on the hero opens its
     * messages), until it is the target. A monster that walked off under the finger leaves the tap to
     * the ground, and the hero walks onto its place: he steps back beside it, to the other place when
     * one fails, as a player would.
     */
    static void target(Monster m) throws Exception {
        for (int i = 0; i < 40 && MainCanvas.mainMenu.target != m; i++) {
            int x = m.x + (m.x < BattleScreen.player.x ? -8 : 8);
            if (m.getMapLayer() == 0 && Math.abs(x - BattleScreen.player.x) > 18) {
                WorldInputTest.tapWorld(x, m.y - 8);
                GameHost.backToWorld();
            } else {
                if (m.getMapLayer() == 0 && distance(m) < 24) {
                    stepped(m.anchorX + BESIDE[i % 2][0], m.anchorY + BESIDE[i % 2][1]);
                }
                Thread.sleep(100);
            }
        }
        assertEquals(m, MainCanvas.mainMenu.target);
    }

    /** Whether an effect of that id plays on the unit (Player2's effects, 33 and 37 put them there). */
    static boolean hasEffect(Sprite u, int id) {
        try {
            java.lang.reflect.Field f = Player2.class.getDeclaredField("effects");
            f.setAccessible(true);
            app.map.ObjectList effects = (app.map.ObjectList) f.get(u);
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i) != null && ((SkillEffect) effects.get(i)).effectId == id) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

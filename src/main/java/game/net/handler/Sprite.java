/*
 * Serves as the base type for map objects, holding a position and identifiers and offering a wide
 * set of hooks with inert defaults. Void methods do nothing, most boolean queries return false,
 * counters return 0, and many identifier or index getters return -1. Any of these methods can be
 * called on any sprite, and subclasses override only what they use. Positions are stored as short
 * and returned as int by getX, getX2, getY and getYCoord.
 */
package game.net.handler;

import app.map.GameUtils;
import app.map.ObjectList;
import app.map.Painter;
import app.map.RandomSource;

public abstract class Sprite {

    /**
     * Optional tooltip; it stays null until something assigns one.
     */
    public Tooltip tooltip = null;
    public boolean active = false;

    /**
     * Map position; short limits each coordinate to -32768..32767, and the getters widen it to
     * int.
     */
    public short x;
    public short y;
    public byte objectType;
    public byte frame;
    public short objectId;
    
    static {
        // Runs once when the class is initialised, constructing a RandomSource seeded with
        // GameUtils.now(); no reference to it is kept here.
        new RandomSource(GameUtils.now());
    }

    /**
     * render, renderLabel, update and tick are empty here, so a sprite that overrides none of them
     * neither draws nor moves.
     */
    public void render(Painter painter) {}

    public void renderLabel(Painter painter) {
    }

    public void update() {}

    public void setKind(byte kind) {
    }

    public void reset() {
    }

    public void setLevel(int level) {
    }

    /** One attribute of the unit set by the server (message 21); the codes are the subclass's. */
    public void setAttribute(byte attribute, int value) {
    }

    /**
     * setDrawOffsetY does nothing at this level, so a subclass that stores the offset must
     * override this getter and that setter together.
     */
    public int getDrawOffsetY() {
        return 0;
    }

    public void interact(Sprite source) {
    }
        

    public void tick() {
    }

    /**
     * Neither setPosition nor moveTo changes x or y at this level; only overrides move the sprite
     * through them.
     */
    public void setPosition(short x, short y) {
    }

    public void drawFrame(Painter painter) {
    }

    public void clear() {                    
    }

    public boolean isReady() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public int getX2() {
        return x;
    }

    /**
     * The applyList methods ignore their list here; each subclass decides what the list means to
     * it.
     */
    public void applyList(ObjectList list, int deadFlag, int killerIndex) {
    }

    public void applyListWithOffsets(ObjectList list, int masterIndex, final int killerIndex, int[] skillVars) {
    }

    public void applyListOnce(ObjectList list, int actionFlag) {
    }

    public int getYCoord() {
        return y;
    }

    public boolean isFlagged() {
        return false;
    }

    public void moveTo(int x, int y) {
    }

    public void setTargetPos(short x, short y) {
    }

    public boolean isHidden() {
        return false;
    }

    public void loadShorts(short[] data) {
    }

    /**
     * changeHp, setHp and takeDamage are all ignored unless overridden, and getHp stays 0.
     */
    public void changeHp(int delta) {
    }

    public void setName(String name) {
    }
    
    public boolean isBusy() {
        return false;
    }

    public String getName() {
        return "";
    }
    
    public int getHeight() {
        return 0;
    }
    
    public int getWidth() {
        return 0;
    }
    
    public int getAttackPower() {
        return 0;
    }
       
    public int getDirection() {
        return 0;
    }

    /**
     * Defaults to -1, unlike getHp and getMaxHp, which return 0.
     */
    public int getFullHp() {
        return -1;
    }

    public boolean isDead2() {
        return false;
    }

    public void kill() {
    }

    public int getMapLayer() {
        return 0;
    }

    public void clearLayer(int layer) {
        
    }

    public int getHp() {
        return 0;
    }

    public int getMaxHp() {
        return 0;
    }
    
    
    
    public int getIconId() {
        return -1;
    }

    public void setHp(int hp) {
    }

    public void setTarget(Sprite source) {
    }

    public void setFlashed(boolean active) {
    }

    public void addSimpleEffect(int effectCode, int direction, int magnitude) {
    }

    public void applyEffect(SkillEffect effect, int flags, int targetId) {
    }

    public void takeDamage(int h) {
        
    }
    /**
     * This is the only numeric default other than 0 and -1: a sprite that does not override it
     * reports 5.
     */
    public int getSeaLevel(){
        return 5;
    }

    public boolean isSpecial() {
        return false;
    }

    public void setVillagers(ItemEntry[] villagers) {
    }

    public void setCount(int count) {
    }

    public long getTimer() {
        return 0;
    }

    public byte getFlags() {
        return 0;
    }

    public void setDirection(byte direction) {
    }

    public void applyListAll(ObjectList list) {
    }

    public void resetState() {
    }

    public void setStateIndex(int value) {
    }

    public String getLabel() {
        return "";
    }

    public String getTooltipText() {
        return "";
    }

    public void clearTooltip() {
    }

    public int getCounter() {
        return 0;
    }

    /**
     * getSid, getTemplateId, getIndex, getSlot, getSize and getRank return -1 by default, like
     * getIconId.
     */
    public short getSid() {
        return -1;
    }

    public int getTemplateId() {
        return -1;
    }

    public void setTimer(long value) {
    }

    public void setRank(int rank) {
    }

    public void setSlot(int i) {
    }

    public void addTimedEffect(int effectCode, int start, int phase, long duration) {
    }

    public void setFlag(int flag) {
    }

    public void setSpeed(int speed) {
    }

    /**
     * isVisible, isEnabled and isTargetable default to true, while every other boolean query here
     * defaults to false.
     */
    public boolean isVisible() {
        return true;
    }

    public boolean isDead() {
        return false;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setMaxHp(int maxHp) {
    }

    public void setMaxMp(int maxMp) {
    }

    public boolean isFlipped() {
        return false;
    }

    public int getIndex() {
        return -1;
    }

    public int getSpeed2() {
        return 0;
    }

    public void setCode(short imgIdx) {
    }

    public void applyListTyped(byte type, ObjectList list, int[] offsets, short origin) {
    }

    public void setBounds(int start, int end) {
    }

    public boolean isSelected() {
        return false;
    }

    public int getSlot() {
        return -1;
    }

    public void loadRecord(int id, int kind, int direction, String name, int progress, byte[] equipment, short spriteCode) {
    }
    
    public int getSize() {
        return -1;
    }

    public int getLevel() {
        return 0;
    }

    public void setAngle(short angle) {
    }

    public void setPkMode(byte pkMode) {
    }

    public byte getPkMode() {
        return 0;
    }

    public void addOrUpdateEffect(int effectCode, int direction, int magnitude, long duration, boolean toggle, boolean overlay, boolean decay, int scaleY, byte target) {
    }

    public byte getSortByte() {
        return 0;
    }

    public int getRank() {
        return -1;
    }

    public boolean isBoss() {
        return false;
    }

    
    

    public void onKilledBy(Sprite source) {
    }
    
    public boolean isPaused(){
        return false;
    }

    public void applyListScaled(ObjectList list, int direction, int baseScaleX, int baseScaleY) {
    }

    public void stun(int duration) {
    }

    public void setInvincible(boolean invincible) {
    }

    public boolean isEnabled() {
        return true;
    }

    public void computeKnockback(Sprite source) {
    }

    public void setDrawOffsetY(int offset) {
    }

    public void addEffect(SkillEffect effect, int x, int y) {
    }

    public void refresh() {
    }

    /** The vertical offset of the aim point (Monster: its art's offset). */
    public int getSortKey() {
        return 0;
    }

    public int getCategory() {
        return 0;
    }

    public int getStatus() {
        return 0;
    }

    public boolean isForcedTarget() {
        return false;
    }

    public boolean isTargetable() {
        return true;
    }

    public boolean isProtected() {
        return false;
    }
}

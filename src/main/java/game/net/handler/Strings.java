/*
 * Holds the display texts of the chat, inbox and item panels as public static fields that any
 * screen reads directly; none is final, so each can be reassigned while the game runs.
 */
package game.net.handler;

/** Texts of the chat, the inbox and the item panels. */
public final class Strings {
    public static String back = "Quay lại";
    public static String clear = "Xóa";
    public static String menu = "Menu";
    public static String exit = "Thoát";
    public static String closeChat = "Đóng tab";
    /**
     * closeLabel and closeText hold the same text but are separate fields, so changing one leaves
     * the other as it is.
     */
    public static String closeLabel = "Đóng";
    public static String closeText = "Đóng";
    public static String chatTitle = "Trò chuyện";
    public static String chatLabel = "Thế giới";
    public static String chatTag = "Kênh chung";
    /**
     * The trailing space lets the other player's name be appended directly.
     */
    public static String chatStarted = "Bắt đầu trò chuyện với ";
    /**
     * ChatTest looks for map-chat lines under this title as well as under chatTitle.
     */
    public static String whisperTitle = "Bạn bè";
    public static String systemChannel = "Hệ thống";
    /** Also the sender name of system messages in the inbox. */
    public static String chatNotice = "Tin nhắn mới";
    public static String systemNotice = "Thông báo hệ thống";
    public static String noticeTitle = "Thông báo";
    public static String entryText = "Lời mời mới";
    /**
     * ChatTest picks this entry from the list menu to leave the chat window when more than one
     * conversation is open.
     */
    public static String partyTitle = "Nhóm";
    public static String partyNotice = "Thông báo nhóm";
    public static String extraOption = "Xem thêm";
    public static String itemPrompt = "Vật phẩm";
    public static String skillUnavailable = "Chưa có kỹ năng này";
    /** The five sides, by ItemEntry.relation. */
    public static String[] relationNames = { "Phe Rồng", "Phe Hổ", "Phe Phượng", "Phe Rùa", "Trung lập" };
    public static String priceLabel = "Giá";
    public static String lockedSuffix = "(khóa)";
    /**
     * gainLabel and costLabel end with a space so that an amount can follow directly.
     */
    public static String gainLabel = "Nhận được ";
    public static String costLabel = "Tốn ";
}

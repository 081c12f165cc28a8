package game.net.handler;

/** Labels of the buttons and menus, and the texts of their dialogs. */
public final class ButtonImages {
    // soft keys and arrows
    public static String BACK_ICON = "Quay lại";
    public static String TIMEOUT_TEXT = "Kết nối quá lâu, hãy thử lại.";
    public static String LEFT_ICON = "Quay lại";
    public static String RIGHT_ICON = "Nhận";
    public static String UP = "Lên";
    public static String DOWN = "Xuống";
    public static String CONFIRM = "Xác nhận";
    public static String upArrow = "Lên";
    public static String downArrow = "Xuống";
    public static String select = "Chọn";
    public static String selectText = "Chọn";
    public static String cancel = "Hủy";
    public static String closeText = "Đóng";
    public static String okLabel = "Đồng ý";
    public static String yes = "Có";
    public static String no = "Không";
    public static String nextLabel = "Tiếp tục";

    // the game menu
    public static String flagLabel = "Chọn cờ";
    public static String pkLabel = "Đồ sát";
    public static String friendsLabel = "Bạn bè";
    public static String settingsLabel = "Cài đặt";
    public static String partyLabel = "Nhóm";
    public static String chatLabel = "Trò chuyện";
    public static String formationLabel = "Đội hình";
    public static String servicesLabel = "Dịch vụ";
    public static String rewardsLabel = "Phần thưởng";
    public static String logoutLabel = "Đăng xuất";
    public static String noEntriesMessage = "Không có tin nhắn nào.";
    public static String[] infoLines = { "Chạm vào bản đồ để di chuyển.", "Chạm vào quái để tấn công.",
            "Dùng ô kỹ năng để tung chiêu.", "Mở menu để xem nhiệm vụ và đội hình." };
    public static String confirmPrompt = "Bật chế độ đồ sát?";
    public static String confirmLabel = "Đồng ý";
    public static String unavailableMessage = "Chức năng này chưa mở.";
    public static String modeSwitchPrompt = "Đổi chế độ? Trò chơi sẽ thoát để áp dụng.";
    public static String modeSwitchLabel = "Đổi";
    public static String noNamesMessage = "Chưa có đội hình nào.";
    /** The four tabs of the settings panel. */
    public static String[] tabLabels = { "Chung", "Âm", "Bảng", "Tốc độ" };
    /** The checkbox rows of the first tab: toggles 0, 1 and 3. */
    public static String[][] optionLabels = { { "Tự động đánh", "Âm lượng hiệu ứng", "Âm lượng nhạc" } };
    /** The four checkbox rows of the last tab (sound flags 0 effects, 1 music); the slider is the fifth row. */
    public static String[] speedPanelLabels = { "Hiệu ứng âm thanh", "Nhạc nền", "Hiện tên", "Hiện thanh máu" };

    // the formation screen
    public static String formationTitle = "Đội hình";
    public static String[] tabNames = { "Tên", "Thông tin", "Chỉ số", "Trạng thái" };
    public static String[] footerLabels = { "Quân" };

    // the trade screen
    public static String submit = "Gửi";
    public static String offer = "Đề nghị";
    public static String unlock = "Mở khóa";

    // the unit info pages
    public static String firstPageLabel = "Trang 1";
    public static String secondPageLabel = "Trang 2";

    // character creation
    public static String createTitle = "Tạo nhân vật";
    public static String createLabel = "Tạo";
    public static String titleText = "Tin nhắn";
    public static String nameLabel = "Tên nhân vật";
    public static String createHint = "Chọn phe và đặt tên cho nhân vật.";
    public static String[][] sectionNames = { { "Sức mạnh", "Phòng thủ", "Tốc độ" },
            { "Phép thuật", "Hồi phục", "Tầm xa" } };
    public static String[][] detailTexts = {
            { "Tấn công cận chiến mạnh.", "Chịu đòn tốt.", "Di chuyển nhanh." },
            { "Phép thuật gây sát thương lớn.", "Hồi máu cho đồng đội.", "Đánh từ xa." } };

    // login
    /** The server names, one per server of LevelMenu. */
    public static String[] labels = { "Máy chủ 1", "Máy chủ 2", "Máy chủ 3", "Máy chủ 4" };
    public static String welcomePrefix = "Nhân vật";
    public static String welcomeSuffix = " chưa được đăng ký. Hãy đăng ký để không bị mất.";
    public static String actionLabel = "Đăng ký";

    // the inbox
    public static String emptyText = "Không có tin nhắn.";
    public static String friendRequestSuffix = " muốn kết bạn với bạn.";
    public static String promptPrefix = "Bạn có muốn vào nhóm của";
    public static String promptSuffix = "không";
    public static String tradeInviteSuffix = " mời bạn giao dịch.";
    public static String secondaryLabel = "Khác";
    public static String mid = " mời bạn vào trận cấp ";
    public static String suffixWord = "sao";
    public static String endSuffix = " muốn xem thông tin của bạn.";
    /** Inbox senders that are not counted, and type-0 senders that are not kept. */
    public static String noneCommand = Strings.chatNotice;
    public static String commandNameA = Strings.chatLabel;
    public static String commandNameB = Strings.chatTitle;

    // the party panel
    public static String dropFlagLabel = "Bỏ cờ";
    public static String kickDeniedMessage = "Chỉ trưởng nhóm được mời thành viên ra khỏi nhóm.";

    // name suffixes of monsters by team (3, 1) and of quest lines
    public static String eliteSuffix = "(Tinh anh)";
    public static String allySuffix = "(Đồng minh)";
    public static String completedSuffix = "hoàn thành";
}

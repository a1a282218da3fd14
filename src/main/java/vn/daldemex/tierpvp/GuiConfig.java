package vn.daldemex.tierpvp;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Đọc cấu hình giao diện bảng xếp hạng từ {@code gui.yml}.
 *
 * <p>Mọi chuỗi văn bản (cả tên lẫn lore) được chuyển mã màu {@code &} thành
 * mã màu của máy chủ trước khi trả về, bằng {@link #colorize(String)}.
 *
 * <p>Bản {@code gui.yml} trong jar được dùng làm giá trị mặc định, nên khóa
 * bị thiếu vẫn đọc được. Tên Material hoặc Sound không hợp lệ được ghi cảnh
 * báo vào log.
 */
public final class GuiConfig {

    private final TierPvP plugin;
    /**
     * Replaced as a whole on every reload(). Most getters read it on each call, so their values
     * change right after a reload; only the slot fields are cached.
     */
    private FileConfiguration config;

    // Các ô điều khiển, đọc lại mỗi lần nạp cấu hình.
    private int sortSlot, pageInfoSlot, searchSlot, clearSearchSlot;
    private int prevPageSlot, nextPageSlot;

    /**
     * Khởi tạo trình xử lý cấu hình GUI.
     *
     * @param plugin Instance chính của TierPvP
     */
    public GuiConfig(TierPvP plugin) {
        this.plugin = plugin;
        // Must run after plugin is assigned, because reload() reads the plugin's data folder and
        // jar resources.
        reload();
    }

    /**
     * Sao chép gui.yml từ jar nếu bị thiếu rồi nạp lại cấu hình, dùng bản
     * trong jar làm giá trị mặc định.
     */
    public final void reload() {
        File configFile = new File(plugin.getDataFolder(), "gui.yml");
        // saveResource is called with replace=false and only when the file is missing, so a server
        // owner's edited gui.yml is never overwritten.
        if (!configFile.exists()) {
            plugin.saveResource("gui.yml", false);
        }
        config = YamlConfiguration.loadConfiguration(configFile);

        // Dùng gui.yml trong jar làm mặc định cho các khóa còn thiếu
        InputStream jarConfig = plugin.getResource("gui.yml");
        // getResource returns null when the jar has no gui.yml; then only the fallbacks written in
        // each getter apply.
        if (jarConfig != null) {
            // Lookups without an explicit fallback, such as getStringList, read through to these
            // jar values, so a list missing from the user's file takes the jar's lines.
            config.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(jarConfig, StandardCharsets.UTF_8)));
        }
        // Must follow the config assignment, otherwise the cached slots would keep values from the
        // previous file.
        loadSlots();
    }

    /** Phân tích các ô kiểm soát từ config sau khi nạp lại. */
    private void loadSlots() {
        // Slots are not range-checked and may collide. The defaults 45 to 53 are the bottom row of
        // a 54-slot inventory, so they only fit when getRows() returns 54.
        sortSlot        = config.getInt("sort-button.slot",    47);
        pageInfoSlot    = config.getInt("page-info.slot",      49);
        searchSlot      = config.getInt("search-button.slot",  51);
        clearSearchSlot = config.getInt("clear-search.slot",   52);
        prevPageSlot    = config.getInt("prev-page.slot",      45);
        nextPageSlot    = config.getInt("next-page.slot",      53);
    }

    // ── Vị trí ô ─────────────────────────────────────────────────────────────

    /** @return Ô kiểm soát sắp xếp */
    public final int getSortSlot()        { return sortSlot; }
    /** @return Ô kiểm soát thông tin trang */
    public final int getPageInfoSlot()    { return pageInfoSlot; }
    /** @return Ô kiểm soát tìm kiếm */
    public final int getSearchSlot()      { return searchSlot; }
    /** @return Ô kiểm soát xóa tìm kiếm */
    public final int getClearSearchSlot() { return clearSearchSlot; }
    /** @return Ô kiểm soát trang trước */
    public final int getPrevPageSlot()    { return prevPageSlot; }
    /** @return Ô kiểm soát trang sau */
    public final int getNextPageSlot()    { return nextPageSlot; }

    // ── Hỗ trợ nội bộ ────────────────────────────────────────────────────

    /**
     * Chuyển đổi mã màu '&' thành mã màu của Minecraft.
     *
     * @param raw Chuỗi thô từ config
     * @return Chuỗi được dịch hoặc rỗng nếu null
     */
    static String colorize(String raw) {
        // Null becomes "" so callers can concatenate or set item names without a null check.
        if (raw == null) return "";
        // Only '&' followed by a valid colour or format code is translated, e.g. "&6&lTop" becomes
        // "§6§lTop".
        return ChatColor.translateAlternateColorCodes('&', raw);
    }

    /**
     * Đọc và dịch chuỗi màu từ config.
     *
     * @param key Khóa đường dẫn
     * @param def Giá trị mặc định
     * @return Chuỗi được dịch
     */
    private String getColoredString(String key, String def) {
        // The explicit def is what a missing key returns.
        return colorize(config.getString(key, def));
    }

    /**
     * Đọc và dịch danh sách chuỗi màu từ config.
     *
     * @param key Khóa đường dẫn
     * @return Danh sách các chuỗi được dịch
     */
    private List<String> getColoredList(String key) {
        // A missing key gives an empty list, so callers get no lore lines rather than null.
        List<String> rawList = config.getStringList(key);
        // A fresh list on every call, so callers may change it without touching the config.
        List<String> result = new ArrayList<>();
        for (String s : rawList) {
            result.add(colorize(s));
        }
        return result;
    }

    /**
     * Đọc giá trị float từ config với giá trị mặc định.
     *
     * @param key Khóa đường dẫn
     * @param def Giá trị mặc định
     * @return Giá trị float
     */
    private float getFloat(String key, float def) {
        // Read as double so that both "1" and "1.5" in YAML work, e.g. "sound-pitch: 2" gives
        // 2.0f. No clamping is applied.
        return (float) config.getDouble(key, def);
    }

    /**
     * Đọc và validate giá trị Material từ config.
     *
     * @param key Khóa đường dẫn
     * @param def Material mặc định
     * @return Material hợp lệ hoặc mặc định nếu không hợp lệ
     */
    private Material getMaterial(String key, Material def) {
        // The "" fallback lets both a missing key and an empty value return def without logging a
        // warning.
        String raw = config.getString(key, "");
        if (raw == null || raw.isEmpty()) return def;
        try {
            // Upper-cased so that lower-case names such as "gray_stained_glass_pane" match the
            // enum constant.
            Material mat = Material.valueOf(raw.toUpperCase());
            if (mat == null) {
                return def;
            }
            return mat;
        } catch (IllegalArgumentException e) {
            // Only a non-empty name that matches no constant is logged, with its key, so a bad
            // entry can be found in gui.yml.
            plugin.getLogger().warning("[GuiManager] Material không hợp lệ tại '" + key + "': " + raw);
            return def;
        }
    }

    /**
     * Đọc và validate giá trị Sound từ config.
     *
     * @param key Khóa đường dẫn
     * @return Sound hợp lệ hoặc null
     */
    public final Sound getSound(String key) {
        // Null means "play nothing"; callers must check for it before playing.
        String raw = config.getString(key, "");
        if (raw == null || raw.isEmpty()) return null;
        try {
            return Sound.valueOf(raw.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("[GuiManager] Sound không hợp lệ tại '" + key + "': " + raw);
            return null;
        }
    }

    /**
     * Thay thế các placeholder trong chuỗi.
     *
     * @param template Chuỗi gốc với placeholder
     * @param pairs Các cặp placeholder và giá trị
     * @return Chuỗi được thay thế
     */
    public static String replacePlaceholders(String template, String... pairs) {
        // A null template yields "", matching colorize().
        if (template == null) return "";
        String result = template;
        // pairs is read as (placeholder, value) pairs, and an odd trailing element is ignored. For
        // example ("Top {rank}", "{rank}", "3") gives "Top 3". Pairs are applied in order, so a
        // value that contains a later placeholder is replaced as well.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            result = result.replace(pairs[i], pairs[i + 1]);
        }
        return result;
    }

    /**
     * Thay thế các placeholder trong danh sách chuỗi.
     *
     * @param list Danh sách chuỗi
     * @param pairs Các cặp placeholder và giá trị
     * @return Danh sách chuỗi được thay thế
     */
    public final List<String> replacePlaceholdersInList(List<String> list, String... pairs) {
        // list must not be null; null elements become "".
        List<String> result = new ArrayList<>();
        for (String s : list) {
            result.add(replacePlaceholders(s, pairs));
        }
        return result;
    }

    // ── Cấu Hình Giao Diện Công Khai ───────────────────────────────────────────────

    /** @return Tiêu đề giao diện */
    public final String getTitle() {
        // Read on every call, so a reload changes the title of inventories opened afterwards.
        return getColoredString("inventory.title", "&6&lBảng Xếp Hạng");
    }

    /** @return Kích thước giao diện tính theo số ô (9-54) */
    public final int getRows() {
        // The result is a slot count, not a row count, clamped to 9..54. For example rows 6 gives
        // 54, rows 0 or below gives 9, and rows 10 gives 54.
        return Math.max(9, Math.min(54, config.getInt("inventory.rows", 6) * 9));
    }

    // ── Cấu Hình Filler ────────────────────────────────────────────────────

    /** @return Vật liệu filler */
    public final Material getFillerMaterial() {
        return getMaterial("filler.material", Material.GRAY_STAINED_GLASS_PANE);
    }

    /** @return Tên filler */
    public final String getFillerName() {
        return getColoredString("filler.name", " ");
    }

    // ── Cấu Hình Đầu Người Chơi ──────────────────────────────────────────────────

    /** @return Tên đầu người chơi */
    public final String getHeadName() {
        // {rank} and {name} are left in place here for replacePlaceholders to fill.
        return getColoredString("player-head.name", "&6Top {rank}: &f{name}");
    }

    /** @return Lore đầu người chơi */
    public final List<String> getHeadLore() {
        return getColoredList("player-head.lore");
    }

    /** @return Văn bản khi không có bậc */
    public final String getHeadNoTierText() {
        return getColoredString("player-head.no-tier-text", "&7Chưa xếp hạng");
    }

    // ── Cấu Hình Nút Sắp Xếp ────────────────────────────────────────────────────

    /** @return Vật liệu nút sắp xếp */
    public final Material getSortMaterial() {
        return getMaterial("sort-button.material", Material.COMPARATOR);
    }

    /** @return Tên nút sắp xếp */
    public final String getSortName() {
        return getColoredString("sort-button.name", "&e⇅ &fSắp xếp &7(Click để đổi)");
    }

    /** @return Có glow khi sắp xếp không */
    public final boolean isSortGlow() {
        return config.getBoolean("sort-button.glow", true);
    }

    /** @return Prefix khi chế độ hoạt động */
    public final String getSortActivePrefix() {
        return getColoredString("sort-button.active-prefix", "&a● &a&l");
    }

    /** @return Prefix khi chế độ không hoạt động */
    public final String getSortInactivePrefix() {
        return getColoredString("sort-button.inactive-prefix", "&7○ &7");
    }

    /** @return Nhãn chế độ điểm cao→thấp */
    public final String getSortLabelHigh() {
        return getColoredString("sort-button.label-points-high", "Điểm Cao → Thấp");
    }

    /** @return Nhãn chế độ điểm thấp→cao */
    public final String getSortLabelLow() {
        return getColoredString("sort-button.label-points-low", "Điểm Thấp → Cao");
    }

    /** @return Nhãn chế độ tên */
    public final String getSortLabelName() {
        return getColoredString("sort-button.label-name", "Tên A → Z");
    }

    /** @return Lore header của nút sắp xếp */
    public final List<String> getSortLoreHeader() {
        return getColoredList("sort-button.lore-header");
    }

    /** @return Lore footer của nút sắp xếp */
    public final List<String> getSortLoreFooter() {
        return getColoredList("sort-button.lore-footer");
    }

    /** @return Âm lượng âm thanh sắp xếp */
    public final float getSortVolume() {
        return getFloat("sort-button.sound-volume", 1.0f);
    }

    /** @return Pitch âm thanh sắp xếp */
    public final float getSortPitch() {
        return getFloat("sort-button.sound-pitch", 1.2f);
    }

    // ── Cấu Hình Thông Tin Trang ───────────────────────────────────────────────

    /** @return Vật liệu thông tin trang */
    public final Material getPageInfoMaterial() {
        return getMaterial("page-info.material", Material.PAPER);
    }

    /** @return Tên thông tin trang */
    public final String getPageInfoName() {
        // {page} and {total} are left unreplaced here.
        return getColoredString("page-info.name", "&7Trang &e{page} &7/ &e{total}");
    }

    /** @return Lore khi đang tìm kiếm */
    public final List<String> getPageInfoLoreSearching() {
        return getColoredList("page-info.lore-searching");
    }

    // ── Cấu Hình Nút Tìm Kiếm ────────────────────────────────────────────────────────

    /** @return Vật liệu nút tìm kiếm */
    public final Material getSearchMaterial() {
        return getMaterial("search-button.material", Material.SPYGLASS);
    }

    /** @return Tên trạng thái rỗi tìm kiếm */
    public final String getSearchNameIdle() {
        return getColoredString("search-button.name-idle", "&b🔍 &fTìm kiếm theo tên");
    }

    /** @return Lore trạng thái rỗi tìm kiếm */
    public final List<String> getSearchLoreIdle() {
        return getColoredList("search-button.lore-idle");
    }

    /** @return Tên trạng thái hoạt động tìm kiếm */
    public final String getSearchNameActive() {
        // {query} is left unreplaced here.
        return getColoredString("search-button.name-active", "&b🔍 &fĐang lọc: &e\"{query}\"");
    }

    /** @return Lore trạng thái hoạt động tìm kiếm */
    public final List<String> getSearchLoreActive() {
        return getColoredList("search-button.lore-active");
    }

    /** @return Âm lượng âm thanh tìm kiếm */
    public final float getSearchVolume() {
        return getFloat("search-button.sound-volume", 0.5f);
    }

    /** @return Pitch âm thanh tìm kiếm */
    public final float getSearchPitch() {
        return getFloat("search-button.sound-pitch", 1.5f);
    }

    // ── Cấu Hình Nút Xóa Tìm Kiếm ─────────────────────────────────────────────────

    /** @return Vật liệu xóa tìm kiếm */
    public final Material getClearSearchMaterial() {
        return getMaterial("clear-search.material", Material.BARRIER);
    }

    /** @return Tên xóa tìm kiếm */
    public final String getClearSearchName() {
        return getColoredString("clear-search.name", "&cXóa tìm kiếm");
    }

    /** @return Lore xóa tìm kiếm */
    public final List<String> getClearSearchLore() {
        return getColoredList("clear-search.lore");
    }

    /** @return Âm lượng xóa tìm kiếm */
    public final float getClearSearchVolume() {
        return getFloat("clear-search.sound-volume", 1.0f);
    }

    /** @return Pitch xóa tìm kiếm */
    public final float getClearSearchPitch() {
        return getFloat("clear-search.sound-pitch", 1.0f);
    }

    // ── Cấu Hình Nút Trang Trước ─────────────────────────────────────────────────

    /** @return Vật liệu trang trước */
    public final Material getPrevPageMaterial() {
        return getMaterial("prev-page.material", Material.ARROW);
    }

    /** @return Tên trang trước */
    public final String getPrevPageName() {
        return getColoredString("prev-page.name", "&a« Trang trước");
    }

    /** @return Lore trang trước */
    public final List<String> getPrevPageLore() {
        return getColoredList("prev-page.lore");
    }

    /** @return Âm lượng trang trước */
    public final float getPrevPageVolume() {
        return getFloat("prev-page.sound-volume", 1.0f);
    }

    /** @return Pitch trang trước */
    public final float getPrevPagePitch() {
        return getFloat("prev-page.sound-pitch", 1.0f);
    }

    // ── Cấu Hình Nút Trang Sau ──────────────────────────────────────────────────

    /** @return Vật liệu trang sau */
    public final Material getNextPageMaterial() {
        return getMaterial("next-page.material", Material.ARROW);
    }

    /** @return Tên trang sau */
    public final String getNextPageName() {
        return getColoredString("next-page.name", "&aTrang sau »");
    }

    /** @return Lore trang sau */
    public final List<String> getNextPageLore() {
        return getColoredList("next-page.lore");
    }

    /** @return Âm lượng trang sau */
    public final float getNextPageVolume() {
        return getFloat("next-page.sound-volume", 1.0f);
    }

    /** @return Pitch trang sau */
    public final float getNextPagePitch() {
        return getFloat("next-page.sound-pitch", 1.0f);
    }

    // ── Cấu Hình Nhắc Nhở Tìm Kiếm ────────────────────────────────────────────────────

    /** @return Header trong nhắc nhở tìm kiếm */
    public final String getSearchHeader() {
        return getColoredString("search-prompt.header", "");
    }

    /** @return Dòng 1 của nhắc nhở tìm kiếm */
    public final String getSearchLine1() {
        return getColoredString("search-prompt.line1", "&b&l[TierPvP] &r&fNhập tên người chơi cần tìm kiếm:");
    }

    /** @return Dòng 2 của nhắc nhở tìm kiếm */
    public final String getSearchLine2() {
        return getColoredString("search-prompt.line2", "&7  → Hỗ trợ tìm kiếm &etương đối &7(không cần đúng hoàn toàn)");
    }

    /** @return Dòng 3 của nhắc nhở tìm kiếm */
    public final String getSearchLine3() {
        return getColoredString("search-prompt.line3", "&7  → Nhập &c\"cancel\" &7để hủy");
    }

    /** @return Footer của nhắc nhở tìm kiếm */
    public final String getSearchFooter() {
        return getColoredString("search-prompt.footer", "");
    }

    /** @return Tin nhắn hủy tìm kiếm */
    public final String getSearchMsgCancel() {
        return getColoredString("search-prompt.msg-cancel", "&c[TierPvP] &fĐã hủy tìm kiếm.");
    }

    /** @return Tin nhắn không tìm thấy tìm kiếm */
    public final String getSearchMsgNotFound() {
        return getColoredString("search-prompt.msg-not-found", "&c[TierPvP] &fKhông tìm thấy người chơi phù hợp với \"&e{query}&f\".");
    }

    /** @return Tin nhắn tìm thấy tìm kiếm */
    public final String getSearchMsgFound() {
        // {results} and {query} are left unreplaced here.
        return getColoredString("search-prompt.msg-found", "&b[TierPvP] &fTìm thấy &e{results} &fngười chơi khớp với \"&e{query}&f\".");
    }

    /** @return Âm lượng âm thanh nhắc nhở tìm kiếm */
    public final float getSearchPromptVolume() {
        return getFloat("search-prompt.sound-volume", 0.5f);
    }

    /** @return Pitch âm thanh nhắc nhở tìm kiếm */
    public final float getSearchPromptPitch() {
        return getFloat("search-prompt.sound-pitch", 1.5f);
    }

}

package vn.daldemex.tierpvp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Quản lý các bậc xếp hạng đọc từ mục {@code tiers} của {@code config.yml}.
 *
 * <p>Các bậc được sắp theo điểm tối thiểu, thấp nhất trước.
 */
public final class RankManager {

    /**
     * Một bậc xếp hạng.
     */
    public static final class RankTier {
        public final String key;
        /** Tên thuần, cho {@code %tierpvp_rank%}. */
        public final String name;
        /** Tên hiển thị, giữ nguyên mã màu {@code &}. */
        public final String displayName;
        public final int minPoints;
        /** Lệnh thưởng chạy từ console, {@code <player>} là tên người chơi. */
        public final List<String> commands;
        /** Tiêu đề và phụ đề đã chuyển mã màu, không bao giờ null. */
        public final String title;
        public final String subtitle;
        /** Tên Sound, có thể rỗng. */
        public final String sound;

        RankTier(String key, String name, String displayName, int minPoints, List<String> commands,
                 String title, String subtitle, String sound) {
            this.key = key;
            this.name = name;
            this.displayName = displayName;
            this.minPoints = minPoints;
            this.commands = commands;
            this.title = title;
            this.subtitle = subtitle;
            this.sound = sound;
        }
    }

    private final TierPvP plugin;
    /** Replaced as a whole by reload(), so readers on other threads see one list or the other. */
    private volatile List<RankTier> tiers = new ArrayList<>();

    public RankManager(TierPvP plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Đọc lại các bậc từ config của plugin. */
    public final void reload() {
        List<RankTier> loaded = new ArrayList<>();
        FileConfiguration config = plugin.getConfig();
        ConfigurationSection section = config.getConfigurationSection("tiers");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                String path = "tiers." + key + ".";
                loaded.add(new RankTier(key,
                        config.getString(path + "name", key),
                        config.getString(path + "display-name", key),
                        config.getInt(path + "min-points", 0),
                        config.getStringList(path + "commands"),
                        GuiConfig.colorize(config.getString(path + "title", "")),
                        GuiConfig.colorize(config.getString(path + "subtitle", "")),
                        config.getString(path + "sound", "")));
            }
        }
        loaded.sort(Comparator.comparingInt(t -> t.minPoints));
        tiers = loaded;
    }

    /**
     * @param points Điểm
     * @return Bậc cao nhất có điểm tối thiểu không vượt quá {@code points}, hoặc null dưới bậc thấp nhất
     */
    public final RankTier getTierForPoints(int points) {
        RankTier found = null;
        for (RankTier tier : tiers) {
            if (tier.minPoints <= points) found = tier;
        }
        return found;
    }

    /**
     * @param points Điểm
     * @return Bậc thấp nhất có điểm tối thiểu lớn hơn {@code points}, hoặc null khi không còn bậc nào
     */
    public final RankTier getNextTier(int points) {
        for (RankTier tier : tiers) {
            if (tier.minPoints > points) return tier;
        }
        return null;
    }
}

package vn.daldemex.tierpvp;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Kho lưu trữ dữ liệu bản ghi người chơi cho điểm, số giết và cấp bậc.
 *
 * <p>
 * Dữ liệu được lưu trữ ở dạng JSON trong {@code players.json}, theo UUID của
 * người chơi.
 * </p>
 */
public final class PlayerDataStore {

    private final TierPvP plugin;
    private final File dataFile;
    private final Gson mapper;
    /**
     * A concurrent map, because save() is scheduled on async threads while event handlers add
     * records on other threads.
     */
    private final Map<UUID, PlayerRecord> records = new ConcurrentHashMap<>();

    /**
     * Bản ghi dữ liệu của một người chơi.
     * <p>
     * UUID không được ghi ra tệp; nó được đặt lại từ khóa khi nạp.
     * </p>
     */
    public static final class PlayerRecord {

        private transient UUID uuid;
        private String name;
        private int points;
        private int kills;
        private int deaths;

        private int dailyKills;
        /**
         * Compared against LocalDate.toString(), which is also yyyy-MM-dd. The initial "" never
         * equals a date, so the first kill or bonus always counts as a new day.
         */
        private String lastKillDate; // Định dạng: yyyy-MM-dd
        private String lastBonusDate; // Định dạng: yyyy-MM-dd
        /**
         * A key is only ever added, never removed, so a tier's reward fires at most once per
         * player, even after resetPoints() and climbing again. Each add replaces the set with a
         * copy, so a save() on another thread never walks a set that is being changed.
         */
        private volatile Set<String> killedPlayers = new HashSet<>(); // Các tier key đã được thưởng khi lên bậc; tên là khóa trong players.json

        public PlayerRecord(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
            this.points = 0;
            this.kills = 0;
            this.deaths = 0;

            this.dailyKills = 0;
            this.lastKillDate = "";
            this.lastBonusDate = "";
        }

        public final UUID getUuid() {
            return uuid;
        }

        public final void setUuid(UUID uuid) {
            this.uuid = uuid;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final int getPoints() {
            return points;
        }

        public final void setPoints(int points) {
            this.points = points;
        }

        public final int getKills() {
            return kills;
        }

        public final void incrementKills() {
            kills++;
        }

        public final int getDeaths() {
            return deaths;
        }

        public final void incrementDeaths() {
            deaths++;
        }

        public final int getDailyKills() {
            return dailyKills;
        }

        public final void setDailyKills(int dailyKills) {
            this.dailyKills = dailyKills;
        }

        public final String getLastKillDate() {
            return lastKillDate;
        }

        public final void setLastKillDate(String lastKillDate) {
            this.lastKillDate = lastKillDate;
        }

        public final String getLastBonusDate() {
            return lastBonusDate;
        }

        public final void setLastBonusDate(String lastBonusDate) {
            this.lastBonusDate = lastBonusDate;
        }

        public final boolean hasRewardedTier(String tierKey) {
            return killedPlayers.contains(tierKey);
        }

        public final void addRewardedTier(String tierKey) {
            Set<String> copy = new HashSet<>(killedPlayers);
            copy.add(tierKey);
            killedPlayers = copy;
        }
    }

    public PlayerDataStore(TierPvP plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "players.json");
        this.mapper = new GsonBuilder().setPrettyPrinting().create();
        // Without a file the store starts empty; the first save() creates players.json.
        if (!dataFile.exists()) {
            plugin.getLogger().info("No player data file found. Starting fresh.");
            return;
        }

        try (FileReader reader = new FileReader(dataFile)) {
            Map<String, PlayerRecord> loaded = mapper.fromJson(reader, new TypeToken<Map<String, PlayerRecord>>() {});
            // A null result, for example from an empty file, leaves the store empty.
            if (loaded != null) {
                records.clear();
                for (Map.Entry<String, PlayerRecord> e : loaded.entrySet()) {
                    UUID uuid = UUID.fromString(e.getKey());
                    PlayerRecord record = e.getValue();
                    record.setUuid(uuid); // UUID không được lưu trong tệp nên đặt lại từ khóa
                    records.put(uuid, record);
                }
                plugin.getLogger().info("Loaded " + records.size() + " player records.");
            }
        } catch (IOException e) {
            // A read failure stops the enable, so no save() can replace the file with an empty
            // store.
            plugin.getLogger().severe("Failed to load player data: " + e.getMessage());
            throw new IllegalStateException("Failed to load player data", e);
        }
    }

    /**
     * Lấy bản ghi người chơi hiện có hoặc tạo mới nếu chưa tồn tại.
     *
     * @param uuid UUID của người chơi
     * @param name Tên người chơi
     * @return Bản ghi người chơi
     */
    public final PlayerRecord getOrCreate(UUID uuid, String name) {
        PlayerRecord record = records.get(uuid);
        // A new record starts at 0 points with empty dates.
        if (record == null) {
            record = new PlayerRecord(uuid, name);
            records.put(uuid, record);
        }
        // Cập nhật tên nếu người chơi đã đổi tên
        if (!record.getName().equals(name)) {
            record.setName(name);
        }
        return record;
    }

    /**
     * Tìm bản ghi người chơi theo tên, không phân biệt chữ hoa chữ thường.
     *
     * @param name Tên người chơi
     * @return Bản ghi người chơi hoặc {@code null} nếu không tìm thấy
     */
    public final PlayerRecord findByName(String name) {
        // Linear scan. If two records share a name ignoring case, which one is returned depends on
        // map iteration order.
        for (PlayerRecord record : records.values()) {
            if (record.getName().equalsIgnoreCase(name)) {
                return record;
            }
        }
        return null;
    }

    public final Collection<PlayerRecord> getAll() {
        // A snapshot list that callers can sort, but the records inside are the live objects.
        return new ArrayList<>(records.values());
    }

    /**
     * Đặt lại điểm của tất cả người chơi về 0.
     *
     * @return Số bản ghi đã xử lý.
     */
    public final int resetPoints() {
        // Counts every record, including those already at 0. Kills, deaths and tier keys are kept,
        // and nothing is written until save() is called.
        int count = 0;
        for (PlayerRecord record : records.values()) {
            record.setPoints(0);

            count++;
        }
        return count;
    }

    /** Lưu toàn bộ dữ liệu người chơi vào tệp. Synchronized, so two saves never write at once. */
    public final synchronized void save() {
        try {
            if (!plugin.getDataFolder().exists()) {
                plugin.getDataFolder().mkdirs();
            }
            // UUID keys become strings, the same shape the constructor parses back with
            // UUID.fromString.
            Map<String, PlayerRecord> data = new HashMap<>();
            for (Map.Entry<UUID, PlayerRecord> e : records.entrySet()) {
                data.put(e.getKey().toString(), e.getValue());
            }
            // The whole map is written each time, replacing the previous file contents.
            try (FileWriter writer = new FileWriter(dataFile)) {
                mapper.toJson(data, writer);
            }
            plugin.logDebug("Saved " + records.size() + " player records.");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save player data: " + e.getMessage());
            e.printStackTrace();
        }
    }
}

/*
 * Builds a paged chest menu of player heads from the data store's records, with a button that
 * cycles three sort orders, a name search read from the player's next chat line, and previous and
 * next page buttons. open creates the inventory with the menu itself as holder and calls render,
 * which recomputes ranks, filtering, sorting and the page count from the menu's page, sortMode and
 * query. MenuListener finds its menus through that holder, changes their state on a click and
 * renders again. A search click parks the menu in a static map by player UUID until onChat takes
 * the line, sets the query and reopens the menu on the player's scheduler.
 */
package vn.daldemex.tierpvp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import vn.daldemex.tierpvp.PlayerDataStore.PlayerRecord;

/**
 * Menu bảng xếp hạng: đầu người chơi theo trang, nút sắp xếp, tìm kiếm theo tên và chuyển trang,
 * bố cục đọc từ {@code gui.yml} qua {@link GuiConfig}.
 *
 * <p>Mỗi lần mở bằng {@code /tier top} là một menu riêng, giữ trang, chế độ sắp xếp và từ khóa
 * tìm kiếm của nó.
 */
public final class LeaderboardMenu implements InventoryHolder {

    /** 0: điểm cao → thấp, 1: điểm thấp → cao, 2: tên A → Z. */
    private static final int SORT_MODES = 3;

    /**
     * Source of the GuiConfig, the data store and the rank manager, all fetched anew on each
     * render, so a reloaded layout applies at the next render.
     */
    private final TierPvP plugin;
    /**
     * Null until open runs, so getInventory returns null and render would fail before the first
     * open.
     */
    private Inventory inventory;
    /**
     * Zero-based page index, shown to players as page + 1; reset to 0 whenever the sort or the
     * search changes.
     */
    private int page;
    /**
     * Page count from the last render; onClick uses it to refuse a next-page click on the last
     * page.
     */
    private int pages = 1;
    /**
     * Index into the three sort orders, 0 to 2, kept in range by the modulo in onClick.
     */
    private int sortMode;
    /** Null while no search is set. */
    private String query;

    /**
     * Nothing is built here; the inventory only exists once open is called.
     */
    public LeaderboardMenu(TierPvP plugin) {
        this.plugin = plugin;
    }

    /**
     * Bukkit calls this on the holder; it is the same inventory that render fills.
     */
    @Override
    public Inventory getInventory() {
        return inventory;
    }

    // ── Mở menu ─────────────────────────────────────────────────────────────

    /**
     * Dựng menu và mở cho người chơi.
     *
     * @param player Người chơi
     */
    public final void open(Player player) {
        // getRows is used as a slot count both here and in render, for example 54 slots giving 45
        // head slots above the bottom row.
        GuiConfig gui = plugin.getGuiManager();
        // The menu is the holder, so MenuListener knows its own inventories.
        inventory = Bukkit.createInventory(this, gui.getRows(), gui.getTitle());
        // Filled before openInventory, so the player never sees an empty menu.
        render();
        player.openInventory(inventory);
    }

    // ── Dữ liệu ─────────────────────────────────────────────────────────────

    /** Every record whose name contains {@code text}, ignoring case; all of them for null. */
    private List<PlayerRecord> matching(String text) {
        // Copied into a new list, so the removeIf here and the sorts in render do not touch the
        // store's own collection.
        List<PlayerRecord> list = new ArrayList<>(plugin.getDataStore().getAll());
        if (text != null) {
            // Both sides are lowercased, so the text "A" keeps Alice, Cat and Dan but not Bob.
            list.removeIf(r -> !r.getName().toLowerCase().contains(text.toLowerCase()));
        }
        return list;
    }

    /**
     * Mode 1 sorts by points ascending, mode 2 by name alone, and any other value, 0 included, by
     * points descending; the points orders break ties by case-insensitive name, so Bob 30, Dan 20,
     * Cat 10, Alice 0 in mode 0.
     */
    private static Comparator<PlayerRecord> comparator(int mode) {
        Comparator<PlayerRecord> byName = Comparator.comparing(PlayerRecord::getName, String.CASE_INSENSITIVE_ORDER);
        Comparator<PlayerRecord> byPoints = Comparator.comparingInt(PlayerRecord::getPoints);
        if (mode == 1) return byPoints.thenComparing(byName);
        if (mode == 2) return byName;
        return byPoints.reversed().thenComparing(byName);
    }

    // ── Dựng nội dung ───────────────────────────────────────────────────────

    /** Fills the page of heads above the bottom row, and the bottom row's filler and buttons. */
    private void render() {
        GuiConfig gui = plugin.getGuiManager();
        int size = gui.getRows();
        // The bottom row is kept for buttons; max(1, …) still leaves one head slot if the menu has
        // only 9 slots.
        int perPage = Math.max(1, size - 9);

        // {rank} is the place by points among all records, whatever the sort or search.
        List<PlayerRecord> all = matching(null);
        // Ranks always come from every record in mode 0 order, so a head keeps its place by points
        // under any sort or search.
        all.sort(comparator(0));
        Map<PlayerRecord, Integer> ranks = new HashMap<>();
        // Ranks are one-based positions, so players tied on points still get distinct ranks, split
        // by name.
        for (int i = 0; i < all.size(); i++) ranks.put(all.get(i), i + 1);

        List<PlayerRecord> entries = matching(query);
        entries.sort(comparator(sortMode));
        // Ceiling division with a floor of one page: 47 entries at 45 per page give (47 + 44) / 45
        // = 2 pages, and no entries still give 1.
        pages = Math.max(1, (entries.size() + perPage - 1) / perPage);

        for (int i = 0; i < perPage; i++) {
            int index = page * perPage + i;
            // Slots past the last entry are set to null, so a shorter page or a narrower search
            // does not leave old heads behind.
            inventory.setItem(i, index < entries.size() ? head(gui, entries.get(index), ranks.get(entries.get(index))) : null);
        }
        ItemStack filler = item(gui.getFillerMaterial(), gui.getFillerName(), new ArrayList<>(), false);
        // Filler covers the whole bottom row first and the buttons overwrite it, so a button that
        // is not placed this time, such as prev on page 0, shows as filler.
        for (int slot = perPage; slot < size; slot++) inventory.setItem(slot, filler);

        List<String> sortLore = gui.getSortLoreHeader();
        String[] labels = {gui.getSortLabelHigh(), gui.getSortLabelLow(), gui.getSortLabelName()};
        for (int mode = 0; mode < SORT_MODES; mode++) {
            // One line per mode after the header, with the active prefix only on the current mode;
            // labels are in the same order as the comparator's modes.
            sortLore.add((mode == sortMode ? gui.getSortActivePrefix() : gui.getSortInactivePrefix()) + labels[mode]);
        }
        sortLore.addAll(gui.getSortLoreFooter());
        inventory.setItem(gui.getSortSlot(), item(gui.getSortMaterial(), gui.getSortName(), sortLore, gui.isSortGlow()));

        // The page number is shown one-based against the total just computed.
        String pageName = GuiConfig.replacePlaceholders(gui.getPageInfoName(),
                "{page}", String.valueOf(page + 1), "{total}", String.valueOf(pages));
        // Searching adds the query and the count of matching records to the page-info lore; with
        // no search the lore is empty.
        List<String> pageLore = query == null ? new ArrayList<>() : gui.replacePlaceholdersInList(
                gui.getPageInfoLoreSearching(), "{query}", query, "{results}", String.valueOf(entries.size()));
        inventory.setItem(gui.getPageInfoSlot(), item(gui.getPageInfoMaterial(), pageName, pageLore, false));

        // The search button shows idle or active text, and the clear button is placed only while a
        // query is set.
        if (query == null) {
            inventory.setItem(gui.getSearchSlot(), item(gui.getSearchMaterial(),
                    gui.getSearchNameIdle(), gui.getSearchLoreIdle(), false));
        } else {
            inventory.setItem(gui.getSearchSlot(), item(gui.getSearchMaterial(),
                    GuiConfig.replacePlaceholders(gui.getSearchNameActive(), "{query}", query),
                    gui.replacePlaceholdersInList(gui.getSearchLoreActive(), "{query}", query), false));
            inventory.setItem(gui.getClearSearchSlot(), item(gui.getClearSearchMaterial(),
                    gui.getClearSearchName(), gui.getClearSearchLore(), false));
        }
        // The previous-page button only appears after the first page, and next only before the
        // last.
        if (page > 0) {
            inventory.setItem(gui.getPrevPageSlot(), item(gui.getPrevPageMaterial(),
                    gui.getPrevPageName(), gui.getPrevPageLore(), false));
        }
        if (page < pages - 1) {
            inventory.setItem(gui.getNextPageSlot(), item(gui.getNextPageMaterial(),
                    gui.getNextPageName(), gui.getNextPageLore(), false));
        }
    }

    /**
     * Fills the head's name and lore from the record; a null tier, meaning points below every tier
     * minimum, shows the configured no-tier text instead.
     */
    private ItemStack head(GuiConfig gui, PlayerRecord record, int rank) {
        RankManager.RankTier tier = plugin.getRankManager().getTierForPoints(record.getPoints());
        String[] pairs = {
                "{rank}", String.valueOf(rank),
                "{name}", record.getName(),
                "{points}", String.valueOf(record.getPoints()),
                "{kills}", String.valueOf(record.getKills()),
                "{deaths}", String.valueOf(record.getDeaths()),
                "{tier}", tier != null
                        ? ChatColor.translateAlternateColorCodes('&', tier.displayName)
                        : gui.getHeadNoTierText()};
        ItemStack head = item(Material.PLAYER_HEAD, GuiConfig.replacePlaceholders(gui.getHeadName(), pairs),
                gui.replacePlaceholdersInList(gui.getHeadLore(), pairs), false);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // The owner is set from the record's UUID so the head shows that player's skin.
        meta.setOwningPlayer(Bukkit.getOfflinePlayer(record.getUuid()));
        head.setItemMeta(meta);
        return head;
    }

    private static ItemStack item(Material material, String name, List<String> lore, boolean glow) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        // Glow uses the enchantment glint override rather than a real enchantment.
        if (glow) meta.setEnchantmentGlintOverride(true);
        item.setItemMeta(meta);
        return item;
    }

    // ── Lắng nghe sự kiện ───────────────────────────────────────────────────

    /**
     * Xử lý click trong menu bảng xếp hạng và dòng chat tìm kiếm.
     */
    public static final class MenuListener implements Listener {

        /** Menus waiting for their player's next chat line as the search text, by player UUID. */
        private static final Map<UUID, LeaderboardMenu> AWAITING_SEARCH = new ConcurrentHashMap<>();

        @EventHandler
        public final void onClick(InventoryClickEvent event) {
            // Any inventory whose holder is not a LeaderboardMenu is left alone.
            if (!(event.getInventory().getHolder() instanceof LeaderboardMenu)) return;
            // Every click in the menu is cancelled, so no item can be taken out.
            event.setCancelled(true);
            LeaderboardMenu menu = (LeaderboardMenu) event.getInventory().getHolder();
            Player player = (Player) event.getWhoClicked();
            GuiConfig gui = menu.plugin.getGuiManager();
            // Raw slots number the menu first, from 0 to size − 1, so a click in the player's own
            // inventory only acts if a button slot is configured that high.
            int slot = event.getRawSlot();

            if (slot == gui.getSortSlot()) {
                // Cycles 0 → 1 → 2 → 0 and returns to page 0.
                menu.sortMode = (menu.sortMode + 1) % SORT_MODES;
                menu.page = 0;
                playSound(player, gui, "sort-button", gui.getSortVolume(), gui.getSortPitch());
            } else if (slot == gui.getPrevPageSlot() && menu.page > 0) {
                menu.page--;
                playSound(player, gui, "prev-page", gui.getPrevPageVolume(), gui.getPrevPagePitch());
            } else if (slot == gui.getNextPageSlot() && menu.page < menu.pages - 1) {
                menu.page++;
                playSound(player, gui, "next-page", gui.getNextPageVolume(), gui.getNextPagePitch());
            } else if (slot == gui.getClearSearchSlot() && menu.query != null) {
                menu.query = null;
                menu.page = 0;
                playSound(player, gui, "clear-search", gui.getClearSearchVolume(), gui.getClearSearchPitch());
            } else if (slot == gui.getSearchSlot()) {
                // The menu is closed so the player can type the search text.
                player.closeInventory();
                for (String line : new String[] {gui.getSearchHeader(), gui.getSearchLine1(),
                        gui.getSearchLine2(), gui.getSearchLine3(), gui.getSearchFooter()}) {
                    if (!line.isEmpty()) player.sendMessage(line);
                }
                playSound(player, gui, "search-button", gui.getSearchVolume(), gui.getSearchPitch());
                // The same menu object is stored, so its sort order survives the search; a second
                // search click before chatting replaces the entry.
                AWAITING_SEARCH.put(player.getUniqueId(), menu);
                // No render here, since the menu is already closed.
                return;
            } else {
                // Heads, filler and every other slot only cancel the click.
                return;
            }
            // Renders into the same inventory, so the open view updates in place.
            menu.render();
        }

        @EventHandler
        public final void onChat(AsyncPlayerChatEvent event) {
            Player player = event.getPlayer();
            // remove makes the search take exactly one chat line; later lines reach chat as usual.
            LeaderboardMenu menu = AWAITING_SEARCH.remove(player.getUniqueId());
            if (menu == null) return;
            // The search text is not shown to other players.
            event.setCancelled(true);
            GuiConfig gui = menu.plugin.getGuiManager();
            String text = event.getMessage().trim();
            // The result count is taken here on the chat thread, before the task is scheduled.
            int results = menu.matching(text).size();

            // The chat event is asynchronous, so the replies and the menu run on the player's thread.
            SchedulerHelper.runOnEntity(menu.plugin, player, () -> {
                // "cancel" in any case keeps the old query, and text with no matches does too;
                // only a match sets the query.
                if (text.equalsIgnoreCase("cancel")) {
                    player.sendMessage(gui.getSearchMsgCancel());
                } else if (results == 0) {
                    player.sendMessage(GuiConfig.replacePlaceholders(gui.getSearchMsgNotFound(), "{query}", text));
                } else {
                    menu.query = text;
                    menu.page = 0;
                    player.sendMessage(GuiConfig.replacePlaceholders(gui.getSearchMsgFound(),
                            "{results}", String.valueOf(results), "{query}", text));
                    playSound(player, gui, "search-prompt", gui.getSearchPromptVolume(), gui.getSearchPromptPitch());
                }
                // Each branch reopens the menu, which creates a fresh inventory and renders it.
                menu.open(player);
            });
        }

        /**
         * Reads the sound at section + ".sound"; when that gives null, no sound plays, while
         * volume and pitch come from the caller.
         */
        private static void playSound(Player player, GuiConfig gui, String section, float volume, float pitch) {
            Sound sound = gui.getSound(section + ".sound");
            if (sound != null) player.playSound(player.getLocation(), sound, volume, pitch);
        }
    }
}

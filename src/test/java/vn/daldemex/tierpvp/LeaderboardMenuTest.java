/*
 * Tests /tier top by sending clicks, chat lines and waits through ServerHarness as a player would,
 * then reading Alice's open menu slot by slot. Each slot is read as one text line with the
 * material, the name and the lore lines joined by " | ", and players sets up the same four players
 * with fixed points for every test.
 */
package vn.daldemex.tierpvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /tier top and its menu, driven by clicks and chat lines as a player would. */
class LeaderboardMenuTest extends ServerHarness {

    /** Alice (admin, 0 points) and Bob, Cat, Dan with 30, 10 and 20 points. */
    private void players() throws Exception {
        // Alice is an operator with 0 points and opens the menu as the last step.
        start(BONUS_ON, BONUS_OFF);
        run("join Alice op", "join Bob", "join Cat", "join Dan", "console tier setpoints Bob 30",
                "console tier setpoints Cat 10", "console tier setpoints Dan 20", "cmd Alice tier top");
    }

    /** What slot {@code slot} of Alice's open menu shows, or "" when it is empty. */
    private String slot(int slot) throws Exception {
        // Picks the inv output line for the slot and strips its prefix, so a test compares only
        // the item text.
        return run("inv Alice").stream().filter(l -> l.startsWith("[Alice inv] " + slot + " "))
                .findFirst().orElse("").replace("[Alice inv] " + slot + " ", "");
    }

    @Test
    void topShowsHeadsInOrderAndRefusesTheConsole() throws Exception {
        players();
        // Bob, with the most points (30), comes first and reaches LT4.
        assertEquals("PLAYER_HEAD Top 1: Bob | Điểm: 30 | Bậc: [LT4] | Giết: 0 | Chết: 0", slot(0));
        // Alice, with 0 points, is fourth and below every tier minimum.
        assertEquals("PLAYER_HEAD Top 4: Alice | Điểm: 0 | Bậc: Chưa xếp hạng | Giết: 0 | Chết: 0", slot(3));
        // Only four records exist, so slot 4 is empty.
        assertEquals("", slot(4));
        assertEquals("GRAY_STAINED_GLASS_PANE  ", slot(46));
        // Slot 49 holds page info, here with no search lore.
        assertEquals("PAPER Trang 1 / 1", slot(49));
        // The console cannot open the menu.
        assertTrue(run("console tier top").contains("[Console] Chỉ dành cho người chơi."));
    }

    @Test
    void pagesWithPreviousAndNextButtons() throws Exception {
        players();
        // 43 more players make 47 records; at 45 per page that is 2 pages.
        for (int i = 1; i <= 43; i++) run("join P" + i);
        run("cmd Alice tier top");
        // On page 1 the previous slot shows filler.
        assertTrue(slot(45).startsWith("GRAY_STAINED_GLASS_PANE"));
        assertTrue(slot(53).startsWith("ARROW Trang sau »"));
        run("click Alice 53");
        assertEquals("PAPER Trang 2 / 2", slot(49));
        // Page 2 starts at rank 46: after Bob, Dan, Cat and Alice, the 0-point players sort by
        // name as P1, P10–P19, P2, P20–P29, P3, P30–P39, P4, P40–P43, P5, P6, P7, P8.
        assertTrue(slot(0).startsWith("PLAYER_HEAD Top 46: P8 "));
        // The last page shows no next button.
        assertFalse(slot(53).startsWith("ARROW"));
        // Slot 45 is now the previous button and plays its sound.
        assertTrue(run("click Alice 45").contains("[Alice sound] ITEM_BOOK_PAGE_TURN 1.0 1.0"));
        assertEquals("PAPER Trang 1 / 2", slot(49));
    }

    @Test
    void sortCyclesThroughTheThreeModes() throws Exception {
        players();
        // The sort button glows and marks mode 0 active at first.
        assertTrue(slot(47).contains("(glow) | Chế độ sắp xếp: | ● Điểm Cao → Thấp | ○ Điểm Thấp → Cao | ○ Tên A → Z"));
        assertTrue(run("click Alice 47").contains("[Alice sound] UI_BUTTON_CLICK 1.0 1.2"));
        // In ascending order Alice comes first, still labelled with her rank of 4 by points.
        assertTrue(slot(0).startsWith("PLAYER_HEAD Top 4: Alice"));
        assertTrue(slot(1).startsWith("PLAYER_HEAD Top 3: Cat"));
        assertTrue(slot(47).contains("○ Điểm Cao → Thấp | ● Điểm Thấp → Cao"));
        run("click Alice 47");
        // Name order puts Bob second and Dan fourth, keeping ranks 1 and 2.
        assertTrue(slot(1).startsWith("PLAYER_HEAD Top 1: Bob"));
        assertTrue(slot(3).startsWith("PLAYER_HEAD Top 2: Dan"));
        run("click Alice 47");
        // A third click returns to points from high to low.
        assertTrue(slot(0).startsWith("PLAYER_HEAD Top 1: Bob"));
    }

    @Test
    void searchFoundNotFoundCancelAndClear() throws Exception {
        players();
        List<String> out = run("click Alice 51");
        // The search click closes the menu and sends the prompt.
        assertTrue(out.containsAll(List.of("[Alice closes]", "[Alice] [TierPvP] Nhập tên người chơi cần tìm kiếm:")));
        out = run("chat Alice zz", "wait 1");
        // A line with no match reports not found, reopens the menu and is kept out of public chat.
        assertTrue(out.contains("[Alice] [TierPvP] Không tìm thấy người chơi phù hợp với \"zz\"."));
        assertTrue(out.contains("[Alice opens] Bảng Xếp Hạng"));
        assertFalse(out.contains("[Alice chat] zz"));
        // "Cancel" counts as a cancel regardless of case.
        out = run("click Alice 51", "chat Alice Cancel", "wait 1");
        assertTrue(out.containsAll(List.of("[Alice] [TierPvP] Đã hủy tìm kiếm.", "[Alice opens] Bảng Xếp Hạng")));
        assertEquals("PAPER Trang 1 / 1", slot(49));

        out = run("click Alice 51", "chat Alice A", "wait 1");
        assertTrue(out.contains("[Alice] [TierPvP] Tìm thấy 3 người chơi khớp với \"A\"."));
        // "A" keeps Dan, Cat and Alice, sorted by points, with Dan still at overall rank 2.
        assertTrue(slot(0).startsWith("PLAYER_HEAD Top 2: Dan"));
        assertEquals("", slot(3));
        // While searching, page info adds the query and the result count.
        assertEquals("PAPER Trang 1 / 1 | Đang lọc: \"A\" | Kết quả: 3", slot(49));
        assertTrue(slot(51).startsWith("SPYGLASS 🔍 Đang lọc: \"A\""));
        // Once a search is done, the next chat line is public again.
        assertTrue(run("chat Alice hi").contains("[Alice chat] hi"));

        run("click Alice 52");
        // Clearing brings back all four players, and slot 52 turns back to filler.
        assertTrue(slot(3).startsWith("PLAYER_HEAD Top 4: Alice"));
        assertTrue(slot(52).startsWith("GRAY_STAINED_GLASS_PANE"));
    }

    @Test
    void clicksTakeNoItem() throws Exception {
        players();
        // Clicks on a head or on filler take nothing, and the menu stays unchanged.
        assertTrue(run("click Alice 0", "click Alice 46").stream().noneMatch(l -> l.contains("takes")));
        assertTrue(slot(0).startsWith("PLAYER_HEAD Top 1: Bob"));
    }
}

/*
 * Tests plugin enable and the /tier admin commands by driving ServerHarness with text lines such
 * as join, cmd, console, tab and papi, then checking the printed output and the files in the data
 * folder. Most tests call start with BONUS_ON and BONUS_OFF, and run returns the lines each step
 * printed.
 */
package vn.daldemex.tierpvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Enable and the /tier admin commands, from console lines. */
class CommandsTest extends ServerHarness {

    @Test
    void enableWritesTheFilesAndRegistersEverything() throws Exception {
        // restart gives an enable from scratch, after which both default files must exist in the
        // data folder.
        restart();
        assertTrue(data("config.yml").isFile());
        assertTrue(data("gui.yml").isFile());
        // The webhook status line is printed at enable.
        assertTrue(server.getOutput().contains("[TierPvP] Discord webhook notifications: DISABLED"));
        // Listeners, command, tab completer and placeholder expansion are in place.
        List<String> out = run("join Alice", "cmd Alice tier", "tab Alice tier t", "papi Alice %tierpvp_points%");
        // A join sets the list name; Alice has 0 points and no tier, so the name is bare.
        assertTrue(out.contains("[Alice list] Alice"));
        assertTrue(out.contains("[Alice] === TierPvP Commands ==="));
        assertTrue(out.contains("[tab] top"));
        // A papi line that comes back unchanged would mean the expansion is not registered.
        assertFalse(out.contains("[papi] %tierpvp_points%"));
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        List<String> player = run("join Bob", "cmd Bob tier");
        List<String> admin = run("join Alice op", "cmd Alice tier");
        // A plain player sees one /tier help line and an operator five.
        assertEquals(1, player.stream().filter(l -> l.startsWith("[Bob] /tier")).count());
        assertEquals(5, admin.stream().filter(l -> l.startsWith("[Alice] /tier")).count());
        // A player without admin rights is refused save.
        assertTrue(run("cmd Bob tier save").contains("[Bob] Bạn không có quyền."));
    }

    @Test
    void setpoints() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        run("join Alice op", "join Bobby");
        // The lowercase partial name "bob" resolves to the online player Bobby.
        assertTrue(run("cmd Alice tier setpoints bob 70").contains("[Alice] ✔ Đã set điểm của Bobby (0 → 70)"));
        assertEquals(List.of("[papi] 70"), run("papi Bobby %tierpvp_points%"));
        // A missing amount prints the usage and a non-number amount is refused.
        assertTrue(run("cmd Alice tier setpoints Bobby").contains("[Alice] Usage: /tier setpoints <player> <amount>"));
        assertTrue(run("cmd Alice tier setpoints Bobby ten").contains("[Alice] Số điểm không hợp lệ."));
        run("quit Bobby");
        // setpoints refuses an offline target, and the stored 70 stays as it was.
        assertTrue(run("cmd Alice tier setpoints Bobby 5").get(0).contains("không online"));
        assertEquals(List.of("[papi] 70"), run("papi Bobby %tierpvp_points%"));
    }

    @Test
    void resetOnlineOfflineAllAndUnknown() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        // Carl quits, so his reset below goes through the stored record.
        run("join Alice op", "join Bob", "join Carl", "console tier setpoints Bob 40",
                "console tier setpoints Carl 30", "console tier setpoints Alice 20", "quit Carl");
        // Resetting an online player also tells that player.
        assertTrue(run("console tier reset Bob").contains("[Bob] [TierPvP] Điểm của bạn đã bị reset về 0."));
        // Unlike setpoints, reset works for an offline player, even by a lowercase name.
        assertTrue(run("console tier reset carl").contains("[Console] ✔ Đã reset điểm của Carl (30 → 0)."));
        assertTrue(run("console tier reset Zed").get(0).contains("Không tìm thấy người chơi \"Zed\""));
        // Resetting others leaves Alice's 20 untouched.
        assertEquals(List.of("[papi] 20"), run("papi Alice %tierpvp_points%"));
        // "all" resets every stored record: Alice, Bob and Carl.
        assertTrue(run("console tier reset all").contains("[Console] ✔ Đã reset điểm của 3 người chơi về 0."));
        assertEquals(List.of("[papi] 0"), run("papi Alice %tierpvp_points%"));
    }

    @Test
    void saveWritesPlayersJson() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        run("join Alice");
        assertTrue(run("console tier save").contains("[Console] Data saved!"));
        // save writes players.json, which holds the name field.
        assertTrue(Files.readString(data("players.json").toPath()).contains("\"name\": \"Alice\""));
    }

    @Test
    void reloadTakesChangedConfigTiersAndGui() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        run("join Alice op", "console tier setpoints Alice 30");
        String config = Files.readString(data("config.yml").toPath());
        // Raises a tier's minimum from 25 to 35 on disk; Alice at 30 is LT4 until reload and LT5
        // after it.
        Files.writeString(data("config.yml").toPath(), config.replace("min-points: 25", "min-points: 35"));
        // gui.yml is reduced to a title alone; after reload the menu opens with that title.
        Files.writeString(data("gui.yml").toPath(), "inventory:\n  title: \"&cTop\"\n");
        assertEquals(List.of("[papi] LT4"), run("papi Alice %tierpvp_rank%"));
        assertTrue(run("cmd Alice tier reload").contains("[Alice] Config & GUI reloaded!"));
        assertEquals(List.of("[papi] LT5"), run("papi Alice %tierpvp_rank%"));
        assertTrue(run("cmd Alice tier top").contains("[Alice opens] Top"));
    }

    @Test
    void debugLinesFollowTheSettingOnEachCall() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        // With debug off, save prints no DEBUG lines.
        assertTrue(run("console tier save").stream().noneMatch(l -> l.contains("[DEBUG]")));
        String config = Files.readString(data("config.yml").toPath());
        Files.writeString(data("config.yml").toPath(), config.replace("debug-mode: false", "debug-mode: true"));
        // The debug setting is read again after reload, so the reload message itself comes out as
        // a DEBUG line.
        assertTrue(run("console tier reload").contains("[TierPvP] [DEBUG] Config reloaded by CONSOLE"));
    }

    @Test
    void tabCompletion() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        run("join Alice op", "join Bob", "join Bea", "quit Bea");
        // Admins get every subcommand that starts with the typed "s".
        assertEquals(List.of("[tab] save, setpoints"), run("tab Alice tier s"));
        // A plain player is only offered top.
        assertEquals(List.of("[tab] top"), run("tab Bob tier "));
        // setpoints only suggests online names, so Bea, who quit, is absent.
        assertEquals(List.of("[tab] Bob"), run("tab Alice tier setpoints b"));
        // reset offers "all" first, then stored names, including the offline Bea.
        assertTrue(run("tab Alice tier reset ").get(0).matches("\\[tab] all, .*Bea.*"));
        // Amount suggestions start with the typed digit.
        assertEquals(List.of("[tab] 100, 1000"), run("tab Alice tier setpoints Bob 1"));
        // A plain player gets no suggestions for reset.
        assertEquals(List.of("[tab] "), run("tab Bob tier reset "));
    }
}

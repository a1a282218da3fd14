package vn.daldemex.tierpvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

/** players.json through Gson, and the Discord webhook's JSON bodies. */
class StorageAndDiscordTest extends ServerHarness {

    @Test
    void recordsSurviveASaveAndARestart() throws Exception {
        start();
        // Alice starts at 15 and gains 10 from one kill, so 25 must survive the save, the disable
        // and the restart; Bob's loss is not checked here.
        run("join Alice", "join Bob", "console tier setpoints Alice 15", "kill Alice Bob", "console tier save");
        // Only the file's text is checked: the word uuid must not appear anywhere in it.
        assertFalse(Files.readString(data("players.json").toPath()).contains("uuid"));
        server.disable();
        restart();
        PlayerDataStore.PlayerRecord alice = TierPvP.getInstance().getDataStore().findByName("alice");
        assertEquals(25, alice.getPoints());
        assertEquals(1, alice.getKills());
        assertEquals(1, TierPvP.getInstance().getDataStore().findByName("Bob").getDeaths());
        assertEquals(LocalDate.now().toString(), alice.getLastKillDate());
        assertEquals(LocalDate.now().toString(), alice.getLastBonusDate());
        assertTrue(alice.hasRewardedTier("lt4"));
        // The reloaded value must also reach PlaceholderAPI, through the expansion that the
        // restarted plug-in registered.
        assertEquals(List.of("[papi] 25"), run("papi Alice %tierpvp_points%"));
        // Alice's last bonus date is already today, so joining again on the same day must print no
        // bonus line.
        assertTrue(run("join Alice", "wait 1").stream().noneMatch(l -> l.contains("DAILY BONUS")));
    }

    @Test
    void aPlayersFileThatCannotBeReadStopsTheEnable() throws Exception {
        // A directory at the file's path cannot be read as a file, so the enable must throw rather
        // than start with empty records.
        data("players.json").mkdirs();
        assertThrows(IllegalStateException.class, () -> start());
    }

    @Test
    void savedByAutoSaveEachChangeAndDisable() throws Exception {
        // The login bonus is turned off so that it does not change the points checked below.
        start(BONUS_ON, BONUS_OFF);
        // The file must not exist 99 ticks after the join and must exist one tick later.
        run("join Alice", "wait 99");
        assertFalse(data("players.json").exists());
        run("wait 1");
        assertTrue(data("players.json").exists());
        // A wait of 0 runs no ticks but still waits for the async tasks, so the save started by
        // setpoints has finished before the file is read.
        run("console tier setpoints Alice 7", "wait 0");
        assertTrue(Files.readString(data("players.json").toPath()).contains("\"points\": 7"));
        run("die Alice");
        server.disable();
        assertTrue(Files.readString(data("players.json").toPath()).contains("\"deaths\": 1"));
        // The server has already been disabled, so clearing it keeps the @AfterEach stop from
        // disabling it a second time.
        server = null;
    }

    @Test
    void killLimitRankUpAndBonusNoticesReachTheWebhook() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, and the start call reads that port back into
        // the webhook URL.
        HttpServer webhook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        webhook.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the 204 status with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        webhook.start();
        try {
            // String.replace changes every match in config.yml, so every "enabled: false" becomes
            // true. The kill limit drops from 30 to 1, which makes Alice's second kill reach the
            // daily limit.
            start("enabled: false", "enabled: true", "max-kills: 30", "max-kills: 1", "webhook-url: \"\"",
                    "webhook-url: \"http://127.0.0.1:" + webhook.getAddress().getPort() + "/hook\"");
            assertTrue(server.getOutput().contains("[TierPvP] Discord webhook notifications: ENABLED"));
            run("join Alice", "join Bob", "wait 1", "console tier setpoints Alice 15", "kill Alice Bob", "kill Alice Bob", "wait 1");
        } finally {
            webhook.stop(0);
        }
        // Five posts must arrive in all; the loop below only requires that each of the four titles
        // appears among them.
        assertEquals(5, bodies.size());
        String titles = "";
        for (String body : bodies) {
            JsonObject embed = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("embeds").get(0).getAsJsonObject();
            assertEquals("TierPvP System", embed.getAsJsonObject("footer").get("text").getAsString());
            titles += embed.get("title").getAsString() + "; ";
            if (embed.get("title").getAsString().contains("Kill Event")) {
                // The kill embed's whole description must match exactly, including the +10 points
                // for the killer and -5 for the victim.
                assertEquals("**Alice** \ud83d\udd25 \u0111\u00e3 h\u1ea1 g\u1ee5c **Bob**\n\n\ud83c\udfc6 **\u0110i\u1ec3m nh\u1eadn:** +10 points\n"
                        + "\ud83d\udc80 **\u0110i\u1ec3m m\u1ea5t:** -5 points", embed.get("description").getAsString());
            }
        }
        for (String title : List.of("Daily Login Bonus!", "PvP Kill Event", "Rank Up Achievement!", "Daily Limit Reached!")) {
            // The joined titles are passed as the failure message, so a failing run shows every
            // title that arrived.
            assertTrue(titles.contains(title), titles);
        }
    }

    @Test
    void enabledWithoutUrlWarnsAndStaysOff() throws Exception {
        // Every "enabled: false" becomes true while the webhook URL stays empty.
        start("enabled: false", "enabled: true");
        assertTrue(server.getOutput().containsAll(List.of("[TierPvP] Discord webhook enabled but URL is empty!",
                "[TierPvP] Discord webhook notifications: DISABLED")));
    }
}

package vn.daldemex.tierpvp;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the plug-in in a temporary folder, as the start command does. */
abstract class ServerHarness {

    /** Replace BONUS_ON by BONUS_OFF in start() for points that no random login bonus changes. */
    static final String BONUS_ON = "daily-bonus:\n  enabled: true";
    static final String BONUS_OFF = "daily-bonus:\n  enabled: false";

    @TempDir
    Path folder;
    Server server;

    /** Writes the jar's config.yml with each {@code from, to} pair replaced, then starts the server. */
    final void start(String... replacements) throws Exception {
        String config;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (int i = 0; i + 1 < replacements.length; i += 2) config = config.replace(replacements[i], replacements[i + 1]);
        data("config.yml").getParentFile().mkdirs();
        Files.writeString(data("config.yml").toPath(), config);
        restart();
    }

    final void restart() throws Exception {
        server = new Server(folder.toFile());
        server.enable();
    }

    @AfterEach
    final void stop() throws Exception {
        if (server != null) server.disable();
    }

    final File data(String name) {
        return folder.resolve("plugins/TierPvP/" + name).toFile();
    }

    /** Runs console lines and returns what they printed. */
    final List<String> run(String... lines) throws Exception {
        int from = server.getOutput().size();
        for (String line : lines) server.line(line);
        return new ArrayList<>(server.getOutput().subList(from, server.getOutput().size()));
    }
}

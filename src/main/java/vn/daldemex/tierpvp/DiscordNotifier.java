/*
 * Posts Discord webhook embeds for three plugin events: a PvP kill, a rank-up and a daily login
 * bonus. Each public send method checks the enabled flag on the caller's thread. It then hands a
 * task to SchedulerHelper.runAsync that builds an embed JsonObject, wraps it with buildPayload
 * under the body's embeds key, and passes the body to postWebhook. The flag and the URL come from
 * the plugin config through reload, which the constructor calls once and which can be called again
 * later. postWebhook reads the URL only when the task runs, so a reload in between changes where a
 * queued post goes.
 */
package vn.daldemex.tierpvp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.logging.Logger;

import vn.daldemex.tierpvp.internal.JsonPayload;
import vn.daldemex.tierpvp.internal.JsonObject;

/**
 * Bộ gửi thông báo Discord qua Webhook.
 */
public final class DiscordNotifier {

    /**
     * Source of the config, the logger and logDebug for every send.
     */
    private final TierPvP plugin;
    private final Logger  logger;

    /**
     * Set only by reload; enabled is never left true with a null or empty URL.
     */
    private String  webhookUrl;
    private boolean enabled;

    public DiscordNotifier(TierPvP plugin) {
        this.plugin = plugin;
        this.logger  = plugin.getLogger();
        reload();
    }

    /**
     * Reads discord.enabled (default false) and discord.webhook-url (default empty). If enabled is
     * true but the URL is null or empty, it logs a warning and turns the flag off, so the send
     * methods stay silent instead of posting to no address. For example, enabled true with an
     * empty URL ends with isEnabled() returning false.
     */
    public final void reload() {
        enabled    = plugin.getConfig().getBoolean("discord.enabled", false);
        webhookUrl = plugin.getConfig().getString("discord.webhook-url", "");

        if (enabled && (webhookUrl == null || webhookUrl.isEmpty())) {
            logger.warning("Discord webhook enabled but URL is empty!");
            enabled = false;
        }
    }

    // =========================================================================
    // Kill Notification
    // =========================================================================

    public final void sendKillNotification(String killer, String victim,
                                           int pointsGained, int pointsLost,
                                           boolean limitReached) {
        // Returning here skips scheduling entirely; the check uses the flag as it is now, on the
        // caller's thread, not inside the task.
        if (!enabled) return;

        // Building and posting both happen inside the scheduled task. Any exception there,
        // including an IOException from postWebhook, is caught below and only logged, so the
        // caller never sees a failure.
        SchedulerHelper.runAsync(plugin, () -> {
            try {
                JsonObject embed = new JsonObject();

                // Màu: xanh lá = kill bình thường, đỏ = đạt giới hạn ngày
                if (limitReached) {
                    // Discord reads an embed color as one RGB integer, so each hex literal packs
                    // the red, green and blue bytes.
                    embed.put("color", 0xFF6B6B);
                } else {
                    embed.put("color", 0x5DDE6C); // xanh lá
                }

                embed.put("title", limitReached
                        ? "\ud83d\udc80 Daily Limit Reached!" : "\u2694\ufe0f PvP Kill Event");

                StringBuilder desc = new StringBuilder();
                desc.append("**").append(killer).append("**")
                    .append(" \ud83d\udd25")
                    .append(" \u0111\u00e3 h\u1ea1 g\u1ee5c ")
                    .append("**").append(victim).append("**")
                    .append("\n\n");
                desc.append("\ud83c\udfc6 **\u0110i\u1ec3m nh\u1eadn:** ");
                // Any value not above zero, including a negative one, prints the fixed zero-points
                // text instead of the number.
                if (pointsGained > 0) {
                    desc.append("+").append(pointsGained).append(" points");
                } else {
                    desc.append("0 points (gi\u1edbi h\u1ea1n ng\u00e0y)");
                }
                desc.append("\n");
                desc.append("\ud83d\udc80 **\u0110i\u1ec3m m\u1ea5t:** ");
                // The lost line is written whatever pointsLost is; for example, 10 prints as -10
                // points.
                desc.append("-").append(pointsLost).append(" points");

                // This extra line appears only with limitReached, matching the red color and the
                // title chosen above.
                if (limitReached) {
                    desc.append("\n\n\u2b50")
                        .append(" *").append(killer)
                        .append(" \u0111\u00e3 \u0111\u1ea1t gi\u1edbi h\u1ea1n kill h\u00f4m nay!*");
                }

                embed.put("description", desc.toString());
                // Instant.toString gives an ISO-8601 UTC string, the form Discord accepts for an
                // embed timestamp.
                embed.put("timestamp", Instant.now().toString());

                JsonObject footer = new JsonObject();
                footer.put("text", "TierPvP System");
                embed.put("footer", footer);

                JsonObject body = new JsonObject();
                // The body carries the embed under the embeds key, wrapped by buildPayload rather
                // than placed directly.
                body.put("embeds", buildPayload(embed));

                postWebhook(body);

            } catch (Exception e) {
                logger.warning("Failed to send Discord kill notification: "
                        + e.getMessage());
            }
        });
    }

    // =========================================================================
    // Rank-up Notification
    // =========================================================================

    public final void sendRankUpNotification(String playerName, String newTier,
                                             int points) {
        if (!enabled) return;

        SchedulerHelper.runAsync(plugin, () -> {
            try {
                JsonObject embed = new JsonObject();
                embed.put("color", 0xFFD700); // vàng gold
                embed.put("title", "\ud83d\udc51 Rank Up Achievement!");

                StringBuilder desc = new StringBuilder();
                desc.append("\u2b50 ")
                    .append("**").append(playerName).append("**")
                    .append(" \u0111\u00e3 th\u0103ng h\u1ea1ng l\u00ean ")
                    .append("**").append(newTier).append("**")
                    .append("!\n\n");
                // Points are appended as the raw integer, with no sign or unit.
                desc.append("\ud83c\udfc6 **\u0110i\u1ec3m hi\u1ec7n t\u1ea1i:** ").append(points);

                embed.put("description", desc.toString());
                embed.put("timestamp", Instant.now().toString());

                JsonObject footer = new JsonObject();
                footer.put("text", "TierPvP System");
                embed.put("footer", footer);

                JsonObject body = new JsonObject();
                body.put("embeds", buildPayload(embed));

                postWebhook(body);

            } catch (Exception e) {
                logger.warning("Failed to send Discord rank-up notification: "
                        + e.getMessage());
            }
        });
    }

    // =========================================================================
    // Login Bonus Notification
    // =========================================================================

    public final void sendLoginBonusNotification(String playerName, int bonus) {
        if (!enabled) return;

        SchedulerHelper.runAsync(plugin, () -> {
            try {
                JsonObject embed = new JsonObject();
                embed.put("color", 0x3498DB); // xanh dương
                embed.put("title", "\u2b50 Daily Login Bonus!");

                StringBuilder desc = new StringBuilder();
                // The bonus always gets a plus sign in front, whatever its value.
                desc.append("**").append(playerName).append("** ")
                    .append("\u0111\u00e3 nh\u1eadn **+").append(bonus).append(" \u0111i\u1ec3m** ")
                    .append("t\u1eeb bonus \u0111\u0103ng nh\u1eadp h\u00e0ng ng\u00e0y!");

                embed.put("description", desc.toString());
                embed.put("timestamp", Instant.now().toString());

                JsonObject footer = new JsonObject();
                footer.put("text", "TierPvP System");
                embed.put("footer", footer);

                JsonObject body = new JsonObject();
                body.put("embeds", buildPayload(embed));

                postWebhook(body);

            } catch (Exception e) {
                logger.warning(
                        "Failed to send Discord login bonus notification: "
                                + e.getMessage());
            }
        });
    }

    // =========================================================================
    // Internal helpers
    // =========================================================================

    /**
     * Helper: tạo JsonPayload từ JsonObject.
     */
    private static JsonPayload buildPayload(JsonObject embed) {
        // Shared by all three send methods; the embed becomes the payload's data, which the caller
        // stores as the body's embeds entry.
        JsonPayload payload = new JsonPayload();
        payload.setData(embed);
        return payload;
    }

    /**
     * Sends the serialized body as a JSON POST to the current webhookUrl. A malformed URL or a
     * network error propagates as an IOException to the task's catch, while a non-2xx status is
     * only logged.
     */
    private void postWebhook(JsonObject body) throws IOException {
        URL url = new URL(webhookUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("User-Agent", "TierPvP-Webhook/1.0");
            conn.setDoOutput(true);

            // The length must be counted in UTF-8 bytes, not characters, because the Vietnamese
            // text and emoji take several bytes each. The fixed-length mode makes the connection
            // expect exactly this many bytes.
            byte[] jsonBytes = body.toString().getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(jsonBytes.length);
            conn.connect();

            // Closing the stream through try-with-resources finishes the request body before the
            // status is read.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(jsonBytes);
            }

            // getResponseCode waits for the reply. For example, 204 falls in the success range and
            // goes to the debug log, while 400 or 429 only produces a warning.
            int responseCode = conn.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                logger.warning(
                        "Discord webhook returned non-success code: "
                                + responseCode);
            } else {
                plugin.logDebug(
                        "Discord webhook sent successfully (code: "
                                + responseCode + ")");
            }

        } finally {
            // Runs on every path, including an exception while writing, so the connection is
            // always released.
            conn.disconnect();
        }
    }

    /**
     * Reflects the flag after the last reload, including the forced false for an empty URL.
     */
    public final boolean isEnabled() { return enabled; }
}

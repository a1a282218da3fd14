/*
 * Tests scoring with the shipped config.yml by driving ServerHarness with join, kill, die, wait
 * and papi lines and reading points through %tierpvp_points%. Covers kill and death points, the
 * daily kill limit, tier-up rewards, the login bonus, list names, placeholders and RankManager's
 * tier boundaries.
 */
package vn.daldemex.tierpvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Kills, the daily limit, tier-ups, the login bonus, list names and placeholders, with the real config.yml. */
class PvpTest extends ServerHarness {

    private String points(String name) throws Exception {
        // Returns the first papi line, "[papi] " followed by the points.
        return run("papi " + name + " %tierpvp_points%").get(0);
    }

    @Test
    void killScoresBothAndPointsNeverGoBelowZero() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        run("join Alice", "join Bob", "console tier setpoints Bob 3");
        // The killer gains 10 and the victim loses 5, but Bob's 3 stops at 0.
        assertTrue(run("kill Alice Bob").contains("[Broadcast] Alice (+10) giết Bob (-5)"));
        assertEquals("[papi] 10", points("Alice"));
        assertEquals("[papi] 0", points("Bob"));
        // A death with no killer costs 5 points (10 → 5) and broadcasts nothing.
        List<String> out = run("die Alice");
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[Broadcast]")));
        assertEquals("[papi] 5", points("Alice"));
    }

    @Test
    void dailyLimitStopsPointsAndTellsOnce() throws Exception {
        // The extra strings turn max-kills: 30 into max-kills: 2, so the third and fourth kills
        // are past the limit.
        start(BONUS_ON, BONUS_OFF, "max-kills: 30", "max-kills: 2");
        List<String> out = run("join Alice", "join Bob", "kill Alice Bob", "kill Alice Bob", "kill Alice Bob", "kill Alice Bob");
        assertEquals(1, out.stream().filter(l -> l.contains("giới hạn 2 kill")).count());
        assertTrue(out.contains("[Broadcast] Alice (+0) giết Bob (-5)"));
        // Only the first two kills score: 2 × 10 = 20.
        assertEquals("[papi] 20", points("Alice"));
    }

    @Test
    void tierUpRewardsOncePerTier() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        // 15 + 10 = 25 reaches LT4; wait 1 lets the scheduled reward, broadcast, title and sound
        // run.
        List<String> out = run("join Alice", "join Bob", "console tier setpoints Alice 15", "kill Alice Bob", "wait 1");
        assertTrue(out.contains("[Dispatch] give Alice iron_ingot 10"));
        assertTrue(out.contains("[Broadcast] [TierPvP] Alice đã thăng hạng lên [LT4]!"));
        assertTrue(out.contains("[Alice title] LT4 | Bạn đã đạt bậc LT4!"));
        assertTrue(out.contains("[Alice sound] ENTITY_PLAYER_LEVELUP 1.0 1.0"));
        // Climbing back to 25 gives no second reward, because each tier rewards a player only
        // once.
        out = run("console tier reset Alice", "console tier setpoints Alice 15", "kill Alice Bob", "wait 1");
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[Dispatch]") || l.contains("thăng hạng")));
    }

    @Test
    void loginBonusOnceADay() throws Exception {
        // start with no arguments leaves the login bonus in place.
        start();
        List<String> out = run("join Alice", "wait 1");
        assertTrue(out.contains("[Alice sound] ENTITY_PLAYER_LEVELUP 1.0 1.5"));
        // substring(7) drops the "[papi] " prefix to leave the number.
        int bonus = Integer.parseInt(points("Alice").substring(7));
        assertTrue(bonus >= 5 && bonus <= 10, "bonus " + bonus);
        assertTrue(out.contains("[Alice] DAILY BONUS » Bạn đã nhận +" + bonus + " điểm từ bonus đăng nhập hôm nay!"));
        // A second join the same day gives no bonus, and the points stay put.
        assertTrue(run("quit Alice", "join Alice", "wait 1").stream().noneMatch(l -> l.contains("DAILY BONUS")));
        assertEquals("[papi] " + bonus, points("Alice"));
    }

    @Test
    void listNameShowsTheTier() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        run("join Alice", "join Bob", "console tier setpoints Bob 12");
        // Bob's 12 points reach LT5, shown when he joins again.
        assertTrue(run("quit Bob", "join Bob").contains("[Bob list] Bob [LT5]"));
        // After the kill Alice has 10 and reaches LT5, while Bob drops to 7 and loses his tier.
        assertTrue(run("kill Alice Bob").containsAll(List.of("[Alice list] Alice [LT5]", "[Bob list] Bob")));
    }

    @Test
    void placeholders() throws Exception {
        start(BONUS_ON, BONUS_OFF);
        run("join Alice", "console tier setpoints Alice 30");
        // At 30 points: tier LT4, 20 points to the next tier, whose minimum is 50; an unknown
        // placeholder is left as it is.
        assertEquals(List.of("[papi] 30 LT4 20 50 %tierpvp_other%"),
                run("papi Alice %tierpvp_points% %tierpvp_rank% %tierpvp_next% %tierpvp_next_tier_min% %tierpvp_other%"));
        run("console tier setpoints Alice 5000");
        // Above the top tier, both next values read MAX.
        assertEquals(List.of("[papi] HT1 MAX MAX"), run("papi Alice %tierpvp_rank% %tierpvp_next% %tierpvp_next_tier_min%"));
    }

    @Test
    void tierBoundaries() throws Exception {
        start();
        RankManager ranks = TierPvP.getInstance().getRankManager();
        // lt5 starts at 10 and lt4 at 25, so 9 has no tier, while 24 and 25 lie on either side of
        // that edge.
        assertNull(ranks.getTierForPoints(9));
        assertEquals("lt5", ranks.getNextTier(9).key);
        assertEquals("lt5", ranks.getTierForPoints(10).key);
        assertEquals("lt5", ranks.getTierForPoints(24).key);
        assertEquals("lt4", ranks.getTierForPoints(25).key);
        assertEquals("lt4", ranks.getNextTier(24).key);
        assertEquals("lt3", ranks.getNextTier(25).key);
        assertEquals("ht1", ranks.getTierForPoints(1201).key);
        // ht1 is the tier for 1201, and no tier's minimum exceeds 1200.
        assertNull(ranks.getNextTier(1200));
    }
}

/*
 * Stand-in for the Bukkit API's Sound, not the real API: the sounds that TierPvP, its config.yml
 * and its gui.yml name.
 */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_DEATH,
    ITEM_BOOK_PAGE_TURN, UI_BUTTON_CLICK, UI_TOAST_CHALLENGE_COMPLETE
}

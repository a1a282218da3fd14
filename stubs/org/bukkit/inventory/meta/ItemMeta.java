/*
 * Stand-in for the Bukkit API's ItemMeta, not the real API.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * Lore is handed out as the live list, empty when unset, whereas Bukkit's getLore gives a copy, or
 * null without lore.
 */
public class ItemMeta {

    private String displayName = "";
    private List<String> lore = new ArrayList<>();
    private Boolean glint;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore);
    }

    public Boolean getEnchantmentGlintOverride() {
        return glint;
    }

    public void setEnchantmentGlintOverride(Boolean override) {
        glint = override;
    }
}

// Stand-in for Bukkit's org.bukkit.Material: air and the few items the console and the tests use.
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    AIR, STONE, DIAMOND, DIAMOND_SWORD, NAME_TAG;

    public boolean isAir() {
        return this == AIR;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}

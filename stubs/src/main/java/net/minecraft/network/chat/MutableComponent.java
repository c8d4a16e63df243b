// Stand-in for Minecraft 1.21.1: a literal or translatable text.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    @Override
    public String getString() {
        return key == null ? text : Language.getInstance().getOrDefault(key);
    }

    @Override
    public String toString() {
        // Gives the plain text, where Minecraft's toString gives a debug form.
        return getString();
    }
}

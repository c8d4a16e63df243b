// Stand-in for Minecraft 1.21.1: a literal or translatable text.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        String template = Language.getInstance().getOrDefault(key);
        Object[] values = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        try {
            return values.length == 0 ? template : String.format(template, values);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}

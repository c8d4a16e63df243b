// Stand-in for AStages: its ore and item restrictions, read from a plain text file of the run's config folder.
package com.alessandro.astages.engine;

import com.alessandro.astages.api.holder.AHolder;
import com.alessandro.astages.engine.server.restriction.AOreRestriction;
import com.alessandro.astages.engine.server.restriction.item.ABaseItemRestriction;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.slf4j.Logger;

public final class ARestrictionManager {
    public static final Ores ORE_INSTANCE = new Ores();
    public static final Items ITEM_INSTANCE = new Items();
    private static final Logger LOGGER = LogUtils.getLogger();

    private ARestrictionManager() {
    }

    /** Players hold no stages here, so any holder gets the restriction of a matching block state or item. */
    public static final class Ores {
        private final List<AOreRestriction> restrictions = new ArrayList<>();

        @Nullable
        public AOreRestriction getRestriction(AHolder holder, BlockState state) {
            return restrictions.stream().filter(r -> r.getOriginal() == state).findFirst().orElse(null);
        }
    }

    public static final class Items {
        private final List<ABaseItemRestriction> restrictions = new ArrayList<>();

        @Nullable
        public ABaseItemRestriction getRestriction(AHolder holder, ItemStack stack) {
            return restrictions.stream().filter(r -> stack.is(r.getItem())).findFirst().orElse(null);
        }
    }

    /**
     * Reads the file (one per line: "ore <stage> <block> <replacement block>" or "item <stage> <item>"); a missing file
     * means no restrictions, and a line naming an unknown id is skipped.
     */
    public static void load(Path file) {
        ORE_INSTANCE.restrictions.clear();
        ITEM_INSTANCE.restrictions.clear();
        try {
            for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
                String[] words = line.strip().split("\\s+");
                boolean ore = words[0].equals("ore") && words.length == 4;
                Block block = ore ? BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(words[2])) : null;
                Block replacement = ore ? BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(words[3])) : null;
                Item item = words[0].equals("item") && words.length == 3
                        ? BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(words[2])) : null;
                if (block != null && replacement != null) {
                    ORE_INSTANCE.restrictions.add(new AOreRestriction(words[1], block.defaultBlockState(), replacement.defaultBlockState()));
                } else if (item != null) {
                    ITEM_INSTANCE.restrictions.add(new ABaseItemRestriction(words[1], item));
                } else if (!words[0].isEmpty() && !words[0].startsWith("#")) {
                    LOGGER.warn("AStages stand-in: skipped restriction line '{}'", line);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LOGGER.info("AStages stand-in: {} ore and {} item restriction(s) from {}",
                ORE_INSTANCE.restrictions.size(), ITEM_INSTANCE.restrictions.size(), file);
    }
}

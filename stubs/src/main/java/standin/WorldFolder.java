// Stand-in host for Minecraft 1.21.1's saves: <world>/level.dat (game time), <world>/playerdata/<uuid>.dat (position,
// inventory with item ids, counts and data components, NeoForge attachments through their codecs) and ops.json.
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.slf4j.Logger;

final class WorldFolder {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Vanilla's inventory slot numbers: main 0-35 (0 is the main hand), armor 100-103, offhand -106. */
    private static final int ARMOR_SLOT = 100;
    private static final int OFFHAND_SLOT = -106;
    final Path dir;
    private final Path opsFile;
    private final JsonArray ops;

    WorldFolder(Path gameDir) throws IOException {
        dir = gameDir.resolve("world");
        opsFile = gameDir.resolve("ops.json");
        ops = Files.exists(opsFile) ? JsonParser.parseString(Files.readString(opsFile)).getAsJsonArray() : new JsonArray();
    }

    long gameTime() throws IOException {
        Path file = dir.resolve("level.dat");
        return Files.exists(file) ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("Data").getLong("Time") : 0L;
    }

    /** Rewrites level.dat with the new game time, keeping what else it holds. */
    void saveGameTime(long time) throws IOException {
        Path file = dir.resolve("level.dat");
        CompoundTag root = Files.exists(file) ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()) : new CompoundTag();
        CompoundTag data = root.getCompound("Data");
        data.putLong("Time", time);
        root.put("Data", data);
        Files.createDirectories(dir);
        NbtIo.writeCompressed(root, file);
    }

    int permissionLevel(UUID player) {
        for (JsonElement op : ops) {
            if (op.getAsJsonObject().get("uuid").getAsString().equals(player.toString())) {
                return op.getAsJsonObject().get("level").getAsInt();
            }
        }
        return 0;
    }

    /**
     * Each added entry holds only uuid, name and level; vanilla also writes bypassesPlayerLimit in
     * every ops.json entry.
     */
    void op(UUID player, String name) throws IOException {
        if (permissionLevel(player) < 4) {
            JsonObject op = new JsonObject();
            op.addProperty("uuid", player.toString());
            op.addProperty("name", name);
            op.addProperty("level", 4);
            ops.add(op);
            Files.writeString(opsFile, new GsonBuilder().setPrettyPrinting().create().toJson(ops));
        }
    }

    void loadPlayer(ServerPlayer player) throws IOException {
        Path file = dir.resolve("playerdata").resolve(player.getUUID() + ".dat");
        if (!Files.exists(file)) {
            return;
        }
        CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            player.setPos(coordinate(pos, 0), coordinate(pos, 1), coordinate(pos, 2));
        }
        ListTag items = tag.getList("Inventory", Tag.TAG_COMPOUND);
        Inventory inventory = player.getInventory();
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            int slot = item.getByte("Slot");
            ItemStack stack = readStack(item);
            if (slot == OFFHAND_SLOT) {
                inventory.offhand.set(0, stack);
            } else if (slot >= ARMOR_SLOT) {
                inventory.armor.set(slot - ARMOR_SLOT, stack);
            } else {
                inventory.items.set(slot, stack);
            }
        }
        CompoundTag attachments = tag.getCompound("neoforge:attachments");
        for (String key : attachments.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.tryParse(key));
            if (type != null) {
                type.codec.parse(NbtOps.INSTANCE, attachments.get(key)).resultOrPartial(LOGGER::error)
                        .ifPresent(value -> player.attachments().put(type, value));
            }
        }
    }

    /**
     * Only the position, inventory and attachments are saved; vanilla player data also holds
     * health, rotation, dimension, game mode and more, none of which is written here or read back
     * by loadPlayer.
     */
    void savePlayer(ServerPlayer player) throws IOException {
        CompoundTag tag = new CompoundTag();
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(player.getX()));
        pos.add(DoubleTag.valueOf(player.getY()));
        pos.add(DoubleTag.valueOf(player.getZ()));
        tag.put("Pos", pos);
        ListTag items = new ListTag();
        Inventory inventory = player.getInventory();
        addSlots(items, inventory.items, 0);
        addSlots(items, inventory.armor, ARMOR_SLOT);
        addSlots(items, inventory.offhand, OFFHAND_SLOT);
        tag.put("Inventory", items);
        CompoundTag attachments = new CompoundTag();
        player.attachments().forEach((type, value) ->
                attachments.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), encode(type, value)));
        tag.put("neoforge:attachments", attachments);
        Path folder = Files.createDirectories(dir.resolve("playerdata"));
        NbtIo.writeCompressed(tag, folder.resolve(player.getUUID() + ".dat"));
    }

    /** As NeoForge does on death: the copyOnDeath attachments go to the new player, through their codecs. */
    static void copyOnDeath(ServerPlayer from, ServerPlayer to) {
        from.attachments().forEach((type, value) -> {
            if (type.copyOnDeath) {
                to.attachments().put(type, type.codec.parse(NbtOps.INSTANCE, encode(type, value)).getOrThrow());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(AttachmentType<T> type, Object value) {
        return type.codec.encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    /** An item stack as saved: id, count and the data components the mod uses. */
    static CompoundTag writeStack(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        tag.putInt("count", stack.getCount());
        CompoundTag components = new CompoundTag();
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            components.put(DataComponents.CUSTOM_DATA.toString(), data.copyTag());
        }
        CustomModelData model = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        if (model != null) {
            components.putInt(DataComponents.CUSTOM_MODEL_DATA.toString(), model.value());
        }
        if (!components.isEmpty()) {
            tag.put("components", components);
        }
        return tag;
    }

    static ItemStack readStack(CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(tag.getString("id")));
        if (item == null) {
            LOGGER.warn("Dropped a saved stack of unknown item {}", tag.getString("id"));
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        CompoundTag components = tag.getCompound("components");
        if (components.contains(DataComponents.CUSTOM_DATA.toString())) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(components.getCompound(DataComponents.CUSTOM_DATA.toString())));
        }
        if (components.contains(DataComponents.CUSTOM_MODEL_DATA.toString())) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(components.getInt(DataComponents.CUSTOM_MODEL_DATA.toString())));
        }
        return stack;
    }

    private static void addSlots(ListTag list, List<ItemStack> stacks, int firstSlot) {
        for (int i = 0; i < stacks.size(); i++) {
            if (!stacks.get(i).isEmpty()) {
                CompoundTag tag = writeStack(stacks.get(i));
                tag.putByte("Slot", (byte) (firstSlot + i));
                list.add(tag);
            }
        }
    }

    private static double coordinate(ListTag pos, int index) {
        return ((NumericTag) pos.get(index)).getAsNumber().doubleValue();
    }
}

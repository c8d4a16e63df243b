// Stand-in for NeoForge 21.1: NeoForge's own registries.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Has only two of NeoForge's many registries.
 */
public final class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = create("attachment_types");
    public static final Registry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS = create("condition_codecs");

    private NeoForgeRegistries() {
    }

    private static <T> Registry<T> create(String name) {
        return new RegistryBuilder<>(ResourceKey.<T>createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", name))).create();
    }
}

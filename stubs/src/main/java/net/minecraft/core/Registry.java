// Stand-in for Minecraft 1.21.1: a registry of values by id (implemented by MappedRegistry).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    ResourceLocation getKey(T value);

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    default Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    default boolean containsKey(ResourceLocation id) {
        return get(id) != null;
    }

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }
}

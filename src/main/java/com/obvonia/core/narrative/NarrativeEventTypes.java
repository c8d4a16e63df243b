package com.obvonia.core.narrative;

import com.obvonia.core.AoaCore;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Accessor for the AoA narrative event type registry.
 *
 * <p>The {@code narrative_event_type} registry is code-registered through a
 * {@link DeferredRegister} and not network-synced.
 */
public final class NarrativeEventTypes {

    /** The {@code narrative_event_type} registry key. */
    public static final ResourceKey<Registry<NarrativeEventType>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(AoaCore.id("narrative_event_type"));

    private static final DeferredRegister<NarrativeEventType> EVENT_TYPES =
            DeferredRegister.create(REGISTRY_KEY, AoaCore.MOD_ID);

    /**
     * sync(false) keeps this registry off the network, so each side holds only what its own code
     * registers.
     */
    public static final Registry<NarrativeEventType> REGISTRY = EVENT_TYPES.makeRegistry(
            builder -> builder.sync(false)
    );

    /**
     * Example event type; needs no investiture and is not pioneer-eligible.
     */
    public static final DeferredHolder<NarrativeEventType, NarrativeEventType> TEST_EVENT =
            EVENT_TYPES.register("test_event", () -> NarrativeEventType.builder(NarrativeEventCategory.TEST)
                    .requiresInvestiture(false)
                    .pioneerEligible(false)
                    .build());

    /** Investiture event type, witnessed within 32 blocks. */
    public static final DeferredHolder<NarrativeEventType, NarrativeEventType> INVESTITURE =
            EVENT_TYPES.register("investiture", () -> NarrativeEventType.builder(NarrativeEventCategory.INVESTITURE)
                    .witnessRadius(32)
                    .build());

    private NarrativeEventTypes() {
    }

    /** Register against the mod event bus during construction. */
    public static void register(IEventBus modEventBus) {
        // The holders and get() resolve only after the mod bus has run registration; before that,
        // lookups find nothing.
        EVENT_TYPES.register(modEventBus);
    }

    public static Optional<NarrativeEventType> get(ResourceLocation id) {
        // Unknown ids give an empty Optional rather than a default; dispatch turns that into a
        // chat message.
        return REGISTRY.getOptional(id);
    }

    public static ResourceLocation idOf(NarrativeEventType type) {
        ResourceLocation id = REGISTRY.getKey(type);
        // A type that is not registered maps to AoaCore.id("unknown") instead of null.
        return id == null ? AoaCore.id("unknown") : id;
    }

    public static Collection<NarrativeEventType> list() {
        // Returns an unmodifiable snapshot; later registrations do not appear in it.
        return REGISTRY.stream().toList();
    }
}

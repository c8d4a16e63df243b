/*
 * Registers a player ledger attachment under the mod's namespace through a deferred register.
 * register must be called with the mod event bus so the entry is created during registration.
 */
package com.obvonia.core.registry;

import com.obvonia.core.AoaCore;
import com.obvonia.core.ledger.PlayerLedger;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class AoaCoreAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, AoaCore.MOD_ID);

    /**
     * New holders start from PlayerLedger.empty, the ledger is saved with its codec, and
     * copyOnDeath carries it over to the respawned player entity.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerLedger>> PLAYER_LEDGER =
            ATTACHMENTS.register("player_ledger", () -> AttachmentType.builder(PlayerLedger::empty)
                    .serialize(PlayerLedger.CODEC)
                    .copyOnDeath()
                    .build());

    private AoaCoreAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }
}

package com.obvonia.core.narrative;

import net.minecraft.network.chat.Component;

/**
 * Debug listener that echoes each posted narrative event to its subject's chat.
 */
public final class NarrativeDebugListener {

    private NarrativeDebugListener() {
    }

    /**
     * Only the subject sees this, not the witnesses; false sends it to chat rather than the action
     * bar.
     */
    public static void onPost(NarrativeEvent.Post event) {
        event.subject().displayClientMessage(Component.literal(
                "NarrativeEvent fired: " + event.name()
                        + " for " + event.subject().getGameProfile().getName()
                        + " at " + event.triggerPos().toShortString()), false);
    }
}

// Stand-in for Citadel: the star brightness event, compile-level (only a mixin handles it).
package com.github.alexthe666.citadel.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public class EventGetStarBrightness extends Event {
    public void setBrightness(float brightness) {
    }

    public void setResult(TriState result) {
    }
}

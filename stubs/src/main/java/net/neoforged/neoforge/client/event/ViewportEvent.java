// Stand-in for NeoForge 21.1: client camera events, compile-level (only a mixin handles one; none is posted).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ViewportEvent extends Event {
    public Camera getCamera() {
        return null;
    }

    public static class RenderFog extends ViewportEvent implements ICancellableEvent {
        public float getFarPlaneDistance() {
            return 0;
        }

        public void setFarPlaneDistance(float distance) {
        }

        public void setNearPlaneDistance(float distance) {
        }
    }
}

// Stand-in for NeoForge 21.1: posts events to every mod bus and keeps the loading issues.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;

public final class ModLoader {
    private static final List<ModLoadingIssue> LOADING_ISSUES = new ArrayList<>();

    private ModLoader() {
    }

    /**
     * Posts even after an error issue is recorded, unlike FML, which then refuses.
     */
    public static <T extends Event> void postEvent(T event) {
        for (ModContainer mod : ModList.get().getSortedMods()) {
            mod.getEventBus().post(event);
        }
    }

    public static synchronized void addLoadingIssue(ModLoadingIssue issue) {
        LOADING_ISSUES.add(issue);
    }

    public static synchronized List<ModLoadingIssue> getLoadingIssues() {
        return List.copyOf(LOADING_ISSUES);
    }
}

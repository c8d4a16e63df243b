// Stand-in for NeoForge 21.1: the mod whose construction is running.
package net.neoforged.fml;

public class ModLoadingContext {
    /**
     * Shared by all threads; FML keeps one per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        return activeContainer;
    }

    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }
}

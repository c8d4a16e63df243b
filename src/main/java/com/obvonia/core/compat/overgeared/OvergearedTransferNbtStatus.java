/*
 * Records whether the TransferNBT change has been applied, and reports it only while the anvil
 * class can be loaded. markApplied sets a volatile flag, so the write is visible to other threads.
 */
package com.obvonia.core.compat.overgeared;

public final class OvergearedTransferNbtStatus {
    private static final String TARGET = "net.stirdrem.overgeared.block.entity.AbstractSmithingAnvilBlockEntity";
    private static volatile boolean applied;

    private OvergearedTransferNbtStatus() {
    }

    public static void markApplied() {
        applied = true;
    }

    public static boolean isApplied() {
        return isApplied(OvergearedTransferNbtStatus.class.getClassLoader());
    }

    /**
     * Class.forName with initialize set to false looks up the class without running its static
     * initializers. If the loader cannot find it, false is returned whatever the flag says.
     */
    static boolean isApplied(ClassLoader targetLoader) {
        try {
            Class.forName(TARGET, false, targetLoader);
        } catch (ClassNotFoundException absent) {
            return false;
        }
        return applied;
    }
}

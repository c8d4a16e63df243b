// Stand-in for NeoForge 21.1: a problem found while loading mods.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.List;
import javax.annotation.Nullable;
import net.neoforged.neoforgespi.language.IModInfo;

public record ModLoadingIssue(Severity severity, String translationKey, List<Object> translationArgs,
        @Nullable Throwable cause, @Nullable Path affectedPath, @Nullable IModInfo affectedMod) {
    public enum Severity {
        WARNING,
        ERROR
    }
}

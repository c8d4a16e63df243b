// Stand-in for NeoForge 21.1: one mod's id and version.
package net.neoforged.fml.loading.moddiscovery;

import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Keeps only id and version, unlike NeoForge's toml-read ModInfo.
 */
public record ModInfo(String modId, ArtifactVersion version) implements IModInfo {
    public ModInfo(String modId, String version) {
        this(modId, new DefaultArtifactVersion(version));
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public ArtifactVersion getVersion() {
        return version;
    }
}

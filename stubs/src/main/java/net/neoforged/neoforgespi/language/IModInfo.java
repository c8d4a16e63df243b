// Stand-in for NeoForge 21.1: a mod's declared id and version (the version as text).
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getVersion();
}

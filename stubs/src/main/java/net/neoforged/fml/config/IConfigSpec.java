// Stand-in for NeoForge 21.1: a config specification.
package net.neoforged.fml.config;

public interface IConfigSpec {
}

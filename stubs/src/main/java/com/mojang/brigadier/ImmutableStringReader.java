// Working replacement of Mojang's brigadier: read-only view of a reader, used to place an error.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();
}

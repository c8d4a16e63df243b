// Working replacement of Mojang's brigadier: a text shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}

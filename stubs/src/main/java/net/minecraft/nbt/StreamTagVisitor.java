// Stand-in for Minecraft 1.21.1: receives what NbtIo.parseCompressed read. The real visitor is fed tag by tag;
// this one gets the whole root tag once, read under the caller's NbtAccounter.
package net.minecraft.nbt;

@FunctionalInterface
public interface StreamTagVisitor {
    void visitRoot(Tag root);
}

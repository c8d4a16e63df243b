// Stand-in for Minecraft 1.21.1: thrown when an NBT read goes over its byte quota or depth limit.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) {
        super(message);
    }
}

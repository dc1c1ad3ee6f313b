// Stand-in for Minecraft's NbtAccounterException (host, not rebuilt): NBT input larger than its accounter allows.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) {
        super(message);
    }
}

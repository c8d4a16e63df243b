/*
 * Builds ASM class nodes shaped like upstream classes, writes them as class files into temporary
 * mod folders listed in LoadingModList, and captures what code logs. Tests build nodes with cls,
 * method, field and call, register them with mod, then ask a plugin through gate, which pairs the
 * decision assert with a check of the captured log. ADDED tracks the registered mod files, so mod
 * can replace an earlier file with the same id and clearMods can unregister every file and delete
 * its folder.
 */
package com.obvonia.core.mixin;

import static com.obvonia.core.compat.tfmg.WindingMachineSpoolAmount.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/** Upstream-shaped class nodes written with ASM, mod files of them in the stand-in's LoadingModList, and log capture. */
public final class TestClasses {
    /**
     * Mod files this class has put into LoadingModList; mod adds to it and drop removes from it,
     * keeping the two lists in step.
     */
    private static final List<ModFileInfo> ADDED = new ArrayList<>();

    public static ClassNode cls(String name) {
        ClassNode node = new ClassNode();
        // A public class for Java 17 that extends Object, with no generic signature and no
        // interfaces.
        node.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", null);
        return node;
    }

    public static MethodNode method(ClassNode owner, String name, String desc, AbstractInsnNode... code) {
        // Every built method is public with no exceptions; the given instructions are added in
        // order and the method is appended to the owner.
        MethodNode method = new MethodNode(Opcodes.ACC_PUBLIC, name, desc, null, null);
        for (AbstractInsnNode insn : code) {
            method.instructions.add(insn);
        }
        owner.methods.add(method);
        return method;
    }

    public static void field(ClassNode owner, String name, String desc) {
        owner.fields.add(new FieldNode(Opcodes.ACC_PUBLIC, name, desc, null, null));
    }

    public static MethodInsnNode call(int opcode, String owner, String name, String desc) {
        return new MethodInsnNode(opcode, owner, name, desc);
    }

    /** An annotation from alternating names and values (lists for arrays, String[] pairs for enums). */
    public static AnnotationNode ann(String desc, Object... values) {
        AnnotationNode node = new AnnotationNode(desc);
        // List.of rejects null elements, so no name or value passed here may be null.
        node.values = new ArrayList<>(List.of(values));
        return node;
    }

    /** Calls of methods with that name in the method. */
    public static long count(MethodNode method, String name) {
        // Matches on the method name only, so calls to any owner or overload with that name are
        // counted.
        return Arrays.stream(method.instructions.toArray()).filter(insn -> insn instanceof MethodInsnNode call && call.name.equals(name)).count();
    }

    /** Adds TFMG's {@code stack.set(SPOOL_AMOUNT, Integer.valueOf(constant))}, with a NOP after the constant if asked. */
    public static void setSpoolAmount(MethodNode method, AbstractInsnNode constant, boolean interrupted) {
        method.instructions.add(new FieldInsnNode(Opcodes.GETSTATIC, TFMG_DATA_COMPONENTS, SPOOL_AMOUNT_FIELD, DATA_COMPONENT_TYPE_DESC));
        // The constant node is added as given, and an ASM instruction node can belong to only one
        // list, so each call needs a fresh node.
        method.instructions.add(constant);
        if (interrupted) {
            method.instructions.add(new InsnNode(Opcodes.NOP));
        }
        method.instructions.add(call(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;"));
        method.instructions.add(call(Opcodes.INVOKEVIRTUAL, ITEM_STACK, SET, SET_DESC));
    }

    /** A mod file in a new folder holding the classes' bytes, in the stand-in's LoadingModList in place of any of that id. */
    public static void mod(String id, String version, ClassNode... classes) {
        try {
            // Iterates over a copy because drop removes from ADDED; each file is matched by the id
            // of its first mod.
            for (ModFileInfo old : List.copyOf(ADDED)) {
                if (old.getMods().get(0).getModId().equals(id)) {
                    drop(old);
                }
            }
            // Each call gets its own temporary folder, so a new registration never writes into the
            // folder of the one it replaces.
            Path dir = Files.createTempDirectory("aoacore-test-mod");
            for (ClassNode node : classes) {
                // With flags 0, ClassWriter computes neither frames nor max values, so each node
                // is written exactly as built, including its maxStack.
                ClassWriter writer = new ClassWriter(0);
                node.accept(writer);
                // The slash-separated internal name becomes a package folder path under dir, which
                // is created before writing.
                Path file = dir.resolve(node.name + ".class");
                Files.createDirectories(file.getParent());
                Files.write(file, writer.toByteArray());
            }
            ModFileInfo info = new ModFileInfo(new ModFile(dir), List.of(new ModInfo(id, version)));
            LoadingModList.get().getModFiles().add(info);
            ADDED.add(info);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void clearMods() throws IOException {
        for (ModFileInfo info : List.copyOf(ADDED)) {
            drop(info);
        }
    }

    private static void drop(ModFileInfo info) throws IOException {
        LoadingModList.get().getModFiles().remove(info);
        ADDED.remove(info);
        // findResource("") gives the mod folder's root. Walking it in reverse sorted order puts
        // every file and subfolder before its parent, so each folder is empty when it is deleted.
        try (var files = Files.walk(info.getFile().findResource(""))) {
            for (Path path : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        }
    }

    /** Asks the plugin once about the mixin: asserts its answer, and that the reason was logged. */
    public static void gate(IMixinConfigPlugin plugin, String mixinClass, boolean apply, String reason) {
        // The expected reason doubles as the assert message, so a wrong decision names its case;
        // the log check then fails with the whole captured log.
        String log = log(() -> assertEquals(apply, plugin.shouldApplyMixin("target", mixinClass), reason));
        assertTrue(log.contains(reason), log);
    }

    /** What the action logs (slf4j-simple writes to the current System.err). */
    public static String log(Runnable action) {
        // The original System.err is restored in finally, so a failing assert inside the action
        // does not leave the stream redirected, and the auto-flushing stream puts every write into
        // the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }
}

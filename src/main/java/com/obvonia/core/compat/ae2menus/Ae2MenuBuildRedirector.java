/*
 * Rewrites bytecode in an ASM ClassNode so that MenuTypeBuilder.build calls become
 * buildUnregistered calls. findBuildCalls scans one method's instruction list for matching
 * INVOKEVIRTUAL nodes. The public methods walk every method of the class and then count the hits,
 * rename them in place, or, for the String variant, also insert code that turns the String
 * argument into a ResourceLocation. Each returns how many call sites it touched, so callers can
 * tell whether the class held any targets.
 */
package com.obvonia.core.compat.ae2menus;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class Ae2MenuBuildRedirector {
    public static final String MENU_TYPE_BUILDER = "appeng/menu/implementations/MenuTypeBuilder";
    public static final String BUILD = "build";
    public static final String BUILD_UNREGISTERED = "buildUnregistered";
    public static final String BUILD_RESOURCE_LOCATION_DESC = "(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/world/inventory/MenuType;";
    public static final String BUILD_STRING_DESC = "(Ljava/lang/String;)Lnet/minecraft/world/inventory/MenuType;";
    private static final String RESOURCE_LOCATION = "net/minecraft/resources/ResourceLocation";
    private static final String FROM_NAMESPACE_AND_PATH = "fromNamespaceAndPath";
    private static final String FROM_NAMESPACE_AND_PATH_DESC = "(Ljava/lang/String;Ljava/lang/String;)Lnet/minecraft/resources/ResourceLocation;";

    private Ae2MenuBuildRedirector() {
    }

    public static int countBuildCalls(ClassNode classNode, String descriptor) {
        int count = 0;
        for (MethodNode method : classNode.methods) {
            count += findBuildCalls(method, descriptor).size();
        }
        return count;
    }

    /**
     * Renames only: the descriptor stays the same, so the stack at the call site needs no change.
     */
    public static int redirectResourceLocationBuilds(ClassNode classNode) {
        int redirected = 0;
        for (MethodNode method : classNode.methods) {
            List<MethodInsnNode> calls = findBuildCalls(method, BUILD_RESOURCE_LOCATION_DESC);
            for (MethodInsnNode call : calls) {
                call.name = BUILD_UNREGISTERED;
                redirected++;
            }
        }
        return redirected;
    }

    public static int redirectStringBuilds(ClassNode classNode, String namespace) {
        int redirected = 0;
        for (MethodNode method : classNode.methods) {
            List<MethodInsnNode> calls = findBuildCalls(method, BUILD_STRING_DESC);
            for (MethodInsnNode call : calls) {
                // Before the call the stack ends with builder, path. The prefix pushes the
                // namespace, SWAP gives builder, namespace, path, and fromNamespaceAndPath
                // consumes both strings, leaving builder, ResourceLocation for the rewritten call.
                InsnList prefix = new InsnList();
                prefix.add(new LdcInsnNode(namespace));
                prefix.add(new InsnNode(Opcodes.SWAP));
                prefix.add(new MethodInsnNode(
                    Opcodes.INVOKESTATIC,
                    RESOURCE_LOCATION,
                    FROM_NAMESPACE_AND_PATH,
                    FROM_NAMESPACE_AND_PATH_DESC,
                    false
                ));
                method.instructions.insertBefore(call, prefix);
                call.name = BUILD_UNREGISTERED;
                // Both name and descriptor must change, since the argument on the stack is now a
                // ResourceLocation; owner and opcode stay as they were.
                call.desc = BUILD_RESOURCE_LOCATION_DESC;
                redirected++;
            }
            // The namespace constant is the only extra value, and one prefix completes before the
            // next starts, so a single added stack slot covers any number of rewritten calls in
            // the method.
            if (!calls.isEmpty()) {
                method.maxStack++;
            }
        }
        return redirected;
    }

    /**
     * Matches are gathered into a list before any caller edits the method, so inserted prefix
     * instructions are never part of the walk.
     */
    private static List<MethodInsnNode> findBuildCalls(MethodNode method, String descriptor) {
        List<MethodInsnNode> calls = new ArrayList<>();
        AbstractInsnNode instruction = method.instructions.getFirst();
        while (instruction != null) {
            if (instruction.getOpcode() == Opcodes.INVOKEVIRTUAL && instruction instanceof MethodInsnNode call
                && MENU_TYPE_BUILDER.equals(call.owner)
                && BUILD.equals(call.name)
                && descriptor.equals(call.desc)) {
                calls.add(call);
            }
            instruction = instruction.getNext();
        }
        return calls;
    }
}

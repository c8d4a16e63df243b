/*
 * Describes the bytecode shape the TransferNBT bridge depends on: the names and JVM descriptors of
 * the anvil block entity, its base class, ForgingRecipe and its ingredient type.
 * hasRequiredDeclarations checks on ASM ClassNodes that every needed field and method is declared.
 * The count methods report how many matching call instructions craftItem contains. supportsVersion
 * limits use to the listed version strings.
 */
package com.obvonia.core.compat.overgeared;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class OvergearedTransferNbtContract {
    /**
     * Internal names use slashes, and $ for nested types, as ASM's ClassNode.name, superName and
     * instruction owners do, so they compare directly with those fields.
     */
    public static final String ANVIL_OWNER = "net/stirdrem/overgeared/block/entity/AbstractSmithingAnvilBlockEntity";
    public static final String BASE_ANVIL_OWNER =
            "net/stirdrem/overgeared/block/entity/BaseSmithingAnvilBlockEntity";
    public static final String RECIPE_OWNER = "net/stirdrem/overgeared/recipe/ForgingRecipe";
    public static final String INGREDIENT_OWNER =
            "net/stirdrem/overgeared/recipe/ForgingRecipe$ForgingIngredient";
    public static final String CRAFT_ITEM = "craftItem";
    public static final String CRAFT_ITEM_DESC = "()V";
    public static final String ITEM_HANDLER_FIELD = "itemHandler";
    /**
     * hasField needs an exact descriptor match, so a field with the same name but a different type
     * does not count.
     */
    public static final String ITEM_HANDLER_DESC = "Lnet/neoforged/neoforge/items/ItemStackHandler;";
    public static final String GET_RESULT_ITEM = "getResultItem";
    public static final String GET_RESULT_ITEM_DESC =
            "(Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/item/ItemStack;";
    public static final String ASSEMBLE = "assemble";
    public static final String ASSEMBLE_DESC =
            "(Lnet/minecraft/world/item/crafting/RecipeInput;Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/item/ItemStack;";
    public static final String GET_FORGING_INGREDIENTS = "getForgingIngredients";
    public static final String GET_FORGING_INGREDIENTS_DESC = "()Lnet/minecraft/core/NonNullList;";
    public static final String MERGE_COMPONENTS = "mergeComponents";
    public static final String MERGE_COMPONENTS_DESC =
            "(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;)V";
    public static final String TRANSFER_NBT = "transferNBT";
    public static final String TRANSFER_NBT_DESC = "()Z";
    public static final String TEST = "test";
    public static final String TEST_DESC = "(Lnet/minecraft/world/item/ItemStack;)Z";

    /**
     * Exact string matches against the three listed versions; anything else, including null,
     * returns false.
     */
    public static boolean supportsVersion(String overgearedVersion) {
        return "1.21.1-1.6.17".equals(overgearedVersion)
                || "1.21.1-1.6.19".equals(overgearedVersion)
                || "1.21.1-1.6.20".equals(overgearedVersion);
    }

    private OvergearedTransferNbtContract() {
    }

    /**
     * All four arguments are ASM class trees. The anvil must extend the base anvil by exact
     * superName, and the base must declare itemHandler and getItemHandler. The checks
     * short-circuit left to right, so a null base fails before any member lookup.
     */
    public static boolean hasRequiredDeclarations(ClassNode anvilBlockEntity,
                                                  ClassNode forgingRecipe,
                                                  ClassNode forgingIngredient,
                                                  ClassNode baseAnvilBlockEntity) {
        return baseAnvilBlockEntity != null
                && BASE_ANVIL_OWNER.equals(anvilBlockEntity.superName)
                && BASE_ANVIL_OWNER.equals(baseAnvilBlockEntity.name)
                && hasField(baseAnvilBlockEntity, ITEM_HANDLER_FIELD, ITEM_HANDLER_DESC)
                && hasMethod(baseAnvilBlockEntity, "getItemHandler",
                "()Lnet/neoforged/neoforge/items/IItemHandlerModifiable;")
                && hasMethod(anvilBlockEntity, CRAFT_ITEM, CRAFT_ITEM_DESC)
                && hasMethod(forgingRecipe, GET_RESULT_ITEM, GET_RESULT_ITEM_DESC)
                && hasMethod(forgingRecipe, GET_FORGING_INGREDIENTS, GET_FORGING_INGREDIENTS_DESC)
                && hasMethod(forgingRecipe, MERGE_COMPONENTS, MERGE_COMPONENTS_DESC)
                && hasMethod(forgingIngredient, TRANSFER_NBT, TRANSFER_NBT_DESC)
                && hasMethod(forgingIngredient, TEST, TEST_DESC);
    }

    /**
     * Counts INVOKEVIRTUAL calls to getResultItem on ForgingRecipe inside craftItem. For example,
     * a craftItem that calls it once in each branch of an if gives 2.
     */
    public static int countGetResultItemCalls(ClassNode anvilBlockEntity) {
        return countCallsInCraftItem(anvilBlockEntity, Opcodes.INVOKEVIRTUAL,
                RECIPE_OWNER, GET_RESULT_ITEM, GET_RESULT_ITEM_DESC);
    }

    /**
     * Same count, but for ForgingRecipe.assemble with the recipe-input-and-registries descriptor.
     */
    public static int countAssembleCalls(ClassNode anvilBlockEntity) {
        return countCallsInCraftItem(anvilBlockEntity, Opcodes.INVOKEVIRTUAL,
                RECIPE_OWNER, ASSEMBLE, ASSEMBLE_DESC);
    }

    /**
     * mergeComponents is static, so its calls are matched with INVOKESTATIC.
     */
    public static int countMergeComponentsCalls(ClassNode anvilBlockEntity) {
        return countCallsInCraftItem(anvilBlockEntity, Opcodes.INVOKESTATIC,
                RECIPE_OWNER, MERGE_COMPONENTS, MERGE_COMPONENTS_DESC);
    }

    /**
     * Returns 0 when craftItem is absent, so callers cannot tell a missing method from one without
     * the call. A call counts only if opcode, owner, name and descriptor all match exactly, so an
     * instruction whose owner names a subclass of ForgingRecipe is not counted.
     */
    private static int countCallsInCraftItem(final ClassNode anvilBlockEntity, final int opcode,
                                             final String owner, final String name, final String descriptor) {
        final MethodNode method = findMethod(anvilBlockEntity, CRAFT_ITEM, CRAFT_ITEM_DESC);
        if (method == null) {
            return 0;
        }
        int count = 0;
        for (AbstractInsnNode instruction : method.instructions) {
            if (instruction instanceof MethodInsnNode call
                    && call.getOpcode() == opcode
                    && owner.equals(call.owner)
                    && name.equals(call.name)
                    && descriptor.equals(call.desc)) {
                count++;
            }
        }
        return count;
    }

    private static boolean hasField(final ClassNode classNode, final String name, final String descriptor) {
        for (FieldNode field : classNode.fields) {
            if (name.equals(field.name) && descriptor.equals(field.desc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first method with this name and descriptor, or null; overloads with other
     * descriptors are ignored.
     */
    private static MethodNode findMethod(final ClassNode classNode, final String name, final String descriptor) {
        for (MethodNode method : classNode.methods) {
            if (name.equals(method.name) && descriptor.equals(method.desc)) {
                return method;
            }
        }
        return null;
    }

    private static boolean hasMethod(final ClassNode classNode, final String name, final String descriptor) {
        return findMethod(classNode, name, descriptor) != null;
    }
}

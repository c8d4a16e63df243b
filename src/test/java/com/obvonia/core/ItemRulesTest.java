/*
 * Calls the pact, team, mineral and view code directly and posts NeoForge events on the main bus.
 * It checks the rules behind the commands: which stacks hold team ids, sigil reading and
 * migration, menu buttons and when a sigil change splits a team, binding and release checks, the
 * soulbound queue, the mineral's branches, the guards, and the view's size limits.
 */
package com.obvonia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvonia.core.item.SoulPactItem;
import com.obvonia.core.ore.RestrictedOreIndex;
import com.obvonia.core.registry.AoaCoreItems;
import com.obvonia.core.team.AoaTeamService;
import com.obvonia.core.team.AoaTeamSign;
import com.obvonia.core.team.SoulPactMenu;
import com.obvonia.core.team.SoulPactView;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

/** The rules behind the items: pacts, the menu, binding, soulbound drops, the mineral, and the guards. */
class ItemRulesTest extends HostTestBase {
    /**
     * Builds a bare pact with string custom-data entries taken as key, value pairs. An odd number
     * of arguments throws on the missing value; no arguments give a pact with no entries.
     */
    static ItemStack pact(String... pairs) {
        ItemStack stack = AoaCoreItems.SOUL_PACT.toStack();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            for (int i = 0; i < pairs.length; i += 2) {
                tag.putString(pairs[i], pairs[i + 1]);
            }
        });
        return stack;
    }

    static <E extends Event> E post(E event) {
        return NeoForge.EVENT_BUS.post(event);
    }

    @Test
    void onlyPactsHaveTeamIds() {
        ItemStack diamond = new ItemStack(Items.DIAMOND);
        // A team id set on a non-pact stack is not stored. The short id is the UUID's first eight
        // hex digits.
        SoulPactItem.setTeamId(diamond, UUID.randomUUID());
        assertEquals(Optional.empty(), SoulPactItem.getTeamId(diamond));
        assertEquals("123e4567", SoulPactItem.shortId(UUID.fromString("123e4567-e89b-12d3-a456-426614174000")));
    }

    @Test
    void legacySigilKeyIsReadThenMigrated() {
        // The old key alone is read, here in upper case. When both keys are present, sigil wins;
        // an unknown value falls back to Weave.
        assertEquals(AoaTeamSign.DUSK, SoulPactItem.getSign(pact("aoa_soul_sign", "DUSK")));
        assertEquals(AoaTeamSign.EMBER, SoulPactItem.getSign(pact("aoa_soul_sign", "dusk", "sigil", "ember")));
        assertEquals(AoaTeamSign.WEAVE, SoulPactItem.getSign(pact("sigil", "nope")));
        // Syncing with button 40 rewrites the old key as sigil, removes the old key, and sets
        // model data 3 for Tide.
        run("join A", "give A aoacore:soul_pact 1 aoa_soul_sign=tide", "use A", "click A 40");
        ItemStack held = player("A").getMainHandItem();
        CompoundTag tag = held.get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals("tide", tag.getString("sigil"));
        assertFalse(tag.contains("aoa_soul_sign"));
        assertEquals(new CustomModelData(3), held.get(DataComponents.CUSTOM_MODEL_DATA));
    }

    @Test
    void menuButtonRangesAndTheSplitRule() {
        run("join A", "join B", "give A aoacore:soul_pact");
        ServerPlayer a = player("A");
        ItemStack held = a.getMainHandItem();
        // A button id counts as acting when applyMenuAction returns a non-empty message. Across -1
        // to 45, only the listed ids do.
        List<Integer> acting = IntStream.rangeClosed(-1, 45).filter(id -> !SoulPactItem.applyMenuAction(a, held, id).isEmpty()).boxed().toList();
        assertEquals(List.of(0, 1, 2, 3, 10, 11, 12, 13, 20, 21, 22, 23, 30, 40), acting);
        assertEquals("Soul Pact is no longer in hand.", SoulPactItem.applyMenuAction(a, new ItemStack(Items.DIAMOND), 0));
        // Binding B gives A an online teammate. Choosing the current sigil keeps the team id,
        // while choosing another one splits A into a new team. After B quits, a sigil change
        // leaves the id as is.
        run("useon A B");
        String id = ItemJobsTest.teamId(held);
        assertEquals("Sigil set to Dusk.", SoulPactItem.applyMenuAction(a, held, 3));
        assertEquals(id, ItemJobsTest.teamId(held), "the same sigil never splits");
        String split = SoulPactItem.applyMenuAction(a, held, 1);
        assertEquals("Changed to Ember; split from " + id + " into " + ItemJobsTest.teamId(held) + ".", split);
        run("quit B");
        String alone = ItemJobsTest.teamId(held);
        assertEquals("Sigil set to Tide.", SoulPactItem.applyMenuAction(a, held, 2));
        assertEquals(alone, ItemJobsTest.teamId(held), "no teammates online, no split");
    }

    @Test
    void menuStaysValidWhileThePactIsInItsHand() {
        // The menu opened from the off hand stays valid while that hand holds a pact. Once the off
        // hand holds a diamond, the menu is invalid and button 40 is refused.
        run("join A", "offhand A aoacore:soul_pact", "use A off");
        ServerPlayer a = player("A");
        SoulPactMenu menu = (SoulPactMenu) a.containerMenu;
        assertTrue(menu.stillValid(a));
        run("give A aoacore:soul_pact");
        assertTrue(menu.stillValid(a), "a pact in the other hand does not count");
        run("offhand A minecraft:diamond");
        assertFalse(menu.stillValid(a) || menu.clickMenuButton(a, 40));
    }

    @Test
    void bindAndReleaseChecks() {
        // A leads Red Fox with the default Weave sign. B holds an Ember pact and leads Embers. D
        // has no team.
        run("join A", "join B", "join C", "join D", "op A", "op B", "as A aoa team create red_fox \"Red Fox\"",
                "offhand B aoacore:soul_pact 1 sigil=ember", "as B aoa team create embers \"Embers\"");
        ServerPlayer a = player("A");
        ServerPlayer c = player("C");
        // Binding is refused when the requested sign differs from the owner's active pact, or when
        // the target is bound under another sign.
        assertEquals("Your active pact uses the Weave sign.", AoaTeamService.bindPlayerToOwnerTeam(a, c, AoaTeamSign.TIDE));
        assertEquals("B is bound to a different necklace sign.", AoaTeamService.bindPlayerToOwnerTeam(a, player("B"), AoaTeamSign.WEAVE));
        assertEquals("Bound C to Red Fox.", AoaTeamService.bindPlayerToOwnerTeam(a, c, AoaTeamSign.WEAVE));
        // Only an admin may release someone else, anyone may release themselves, and releasing a
        // player who has already left fails.
        assertEquals("Only a pact admin can release another member.", AoaTeamService.releaseFromOwnerTeam(c, a));
        assertEquals("Released C from Red Fox.", AoaTeamService.releaseFromOwnerTeam(c, c));
        assertEquals("C is not bound to your AoA pact.", AoaTeamService.releaseFromOwnerTeam(a, c));
        assertEquals("Bound C to D's Pact.", AoaTeamService.bindPlayerToOwnerTeam(player("D"), c, AoaTeamSign.DUSK),
                "an owner without a team gets a solo one");
        // Using A's pact on C rewrites C's off-hand Tide pact to A's team id and the Weave sign.
        run("give A aoacore:soul_pact", "offhand C aoacore:soul_pact 1 sigil=tide", "useon A C");
        ItemStack targetPact = c.getOffhandItem();
        assertEquals(SoulPactItem.getTeamId(a.getMainHandItem()), SoulPactItem.getTeamId(targetPact));
        assertEquals(AoaTeamSign.WEAVE, SoulPactItem.getSign(targetPact));
    }

    @Test
    void soulboundQueueRestoresOnceKeepsTheLastDeathAndDropsWhenFull() {
        run("join A");
        ServerPlayer a = player("A");
        for (String sign : List.of("weave", "tide")) {
            // Two deaths without a respawn between them queue a Weave pact, then a Tide pact. Only
            // the last death's pact is kept, and it is restored once, so the second respawn adds
            // nothing.
            post(new LivingDropsEvent(a, new ArrayList<>(List.of(new ItemEntity(a.level(), 0, 0, 0, pact("sigil", sign))))));
        }
        post(new PlayerEvent.PlayerRespawnEvent(a));
        post(new PlayerEvent.PlayerRespawnEvent(a));
        assertEquals(List.of(AoaTeamSign.TIDE), a.getInventory().items.stream().filter(SoulPactItem::isSoulPact).map(SoulPactItem::getSign).toList());
        // With every main inventory slot holding a diamond, the queued pact cannot go back and is
        // dropped instead.
        post(new LivingDropsEvent(a, new ArrayList<>(List.of(new ItemEntity(a.level(), 0, 0, 0, pact())))));
        a.getInventory().items.replaceAll(stack -> new ItemStack(Items.DIAMOND));
        post(new PlayerEvent.PlayerRespawnEvent(a));
        assertTrue(host.printed().endsWith("A dropped 1 aoacore:soul_pact\n"));
    }

    @Test
    void mineralBranches() {
        run("join A", "give A aoacore:unidentified_mineral 1 aoa_revealed_item=minecraft:raw_iron");
        // Without a required stage, the mineral stays unidentified and its tooltip asks for ore
        // vision.
        assertEquals("[A actionbar] This mineral remains unidentified until stage: a later age\nA used 1 [Unidentified Mineral]: SUCCESS\n",
                run("use A"));
        assertEquals("1 [Unidentified Mineral]\n  Requires AoA ore vision.\n", run("tooltip A"));
        run("join B", "give B aoacore:unidentified_mineral 2 aoa_required_stage=x aoa_revealed_item=aoacore:nothing");
        assertTrue(run("use B").startsWith("[B actionbar] This mineral's true form is not registered in the current pack.\n"));
        assertEquals(2, player("B").getMainHandItem().getCount());
        ItemStack mineral = RestrictedOreIndex.mineralStack("x", new ItemStack(Items.RAW_IRON));
        mineral.setCount(2);
        player("B").getInventory().items.replaceAll(stack -> new ItemStack(Items.DIAMOND));
        player("B").getInventory().items.set(0, mineral);
        // With all other slots full and two minerals in slot 0, the revealed raw iron has no room
        // and is dropped.
        assertTrue(run("use B").startsWith("B dropped 1 minecraft:raw_iron\n[B actionbar] The mineral resolves into Raw Iron.\n"));
        run("join C", "give C aoacore:unidentified_mineral 1 aoa_required_stage=x aoa_revealed_item=minecraft:raw_iron", "use C");
        assertTrue(player("C").getInventory().items.stream().anyMatch(stack -> stack.is(Items.RAW_IRON)), "the last mineral keeps its reveal");
    }

    @Test
    void guardBranchesByBreaker() {
        run("join A");
        BlockPos pos = new BlockPos(0, 64, 0);
        // A break in a level created as client side is not cancelled, even for restricted ore with
        // no player.
        assertFalse(post(new BlockEvent.BreakEvent(new Level(true, Level.OVERWORLD) {
        }, pos, Blocks.IRON_ORE.defaultBlockState(), null)).isCanceled(), "a client world is left alone");
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(player("A").level(), 0, 0, 0, new ItemStack(Items.RAW_IRON))));
        // Raw iron dropping from stone is left alone, and the 2 experience points survive.
        BlockDropsEvent event = post(new BlockDropsEvent(host.server().overworld(), pos, Blocks.STONE.defaultBlockState(), drops, player("A"), 2));
        assertEquals(1, drops.size(), "an item restriction is not an ore restriction, and a player's stage is never read");
        assertFalse(event.isCanceled());
        assertEquals(2, event.getDroppedExperience());
    }

    @Test
    void viewRoundTripsWithinItsLimits() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        // The first text is cut to 29 characters plus three dots, and the sixth to 509 characters
        // plus three dots. The null last field is read back as empty, and the buffer is left fully
        // read.
        new SoulPactView("m".repeat(40), "k", "n", "s", "e", "x".repeat(600), true, null).write(buffer);
        SoulPactView read = SoulPactView.read(buffer);
        assertEquals(new SoulPactView("m".repeat(29) + "...", "k", "n", "s", "e", "x".repeat(509) + "...", true, ""), read);
        assertEquals(0, buffer.readableBytes());
    }
}

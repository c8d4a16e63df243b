// Stand-in host for Minecraft 1.21.1 + NeoForge 21.1: the start shared by the dedicated server and the client
// (net.minecraft.server.Main, net.minecraft.client.main.Main). In-process: Host.start(gameDir, dist), run(line), stop().
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;

public final class Host {
    /** Game time advances by one second (20 ticks) for each console line, before the line runs. */
    private static final int TICKS_PER_LINE = 20;
    /** The client's local player. */
    private static final String LOCAL_PLAYER = "Dev";
    /** The client window's scaled size that screens are laid out in. */
    private static final int SCREEN_WIDTH = 427;
    private static final int SCREEN_HEIGHT = 240;
    /** Standard output and standard error (the log) are copied here as well, so a caller can read them. */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();

    static {
        System.setOut(tee(System.out, OUT));
        System.setErr(tee(System.err, ERR));
    }

    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final WorldFolder world;
    /**
     * Starts empty and gets only what mods add through RegisterCommandsEvent, so no built-in
     * command such as /give exists here; the game's Commands class registers its built-in commands
     * before posting that event.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Set<UUID> dead = new HashSet<>();
    /** The client (null on a dedicated server). */
    @Nullable
    private final Minecraft minecraft;
    private final int outStart;
    private final int errStart;
    private boolean stopped;

    private Host(Path gameDir, Dist dist, int outStart, int errStart) throws IOException {
        this.outStart = outStart;
        this.errStart = errStart;
        world = new WorldFolder(gameDir);
        // Only an overworld is made here, while the game's server creates a level for each
        // dimension, the nether and the end included.
        server = new MinecraftServer(s -> new ServerLevel(s, Level.OVERWORLD, new DimensionDataStorage(world.dir.resolve("data"))));
        level().setGameTime(world.gameTime());
        ServerLifecycleHooks.handleServerAboutToStart(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        LOGGER.info("{} started in {} at game time {}", dist == Dist.CLIENT ? "Integrated server" : "Dedicated server",
                gameDir, level().getGameTime());
        if (dist == Dist.CLIENT) {
            minecraft = new Minecraft();
            minecraft.gameMode = new MultiPlayerGameMode() {
                @Override
                public void handleInventoryButtonClick(int containerId, int buttonId) {
                    click(player(LOCAL_PLAYER), containerId, buttonId);
                }
            };
            minecraft.player = new LocalPlayer(new Level(true, Level.OVERWORLD) {
            }, join(LOCAL_PLAYER).getGameProfile());
        } else {
            minecraft = null;
        }
    }

    /**
     * Loads the mods (once per JVM: classpath and gameDir/mods, leaving out the mod ids in leftOut), then starts a
     * server on gameDir/world. A client start also joins the local player. Can be called again after stop().
     */
    public static Host start(Path gameDir, Dist dist, String... leftOut) {
        int out = OUT.size();
        int err = ERR.size();
        gameDir = gameDir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(gameDir);
            FMLPaths.loadAbsolutePaths(gameDir);
            ModLoading.load(gameDir, dist, Set.of(leftOut));
            return new Host(gameDir, dist, out, err);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads console lines from standard input until "stop" or end of input ("--gameDir <dir>", default "."). */
    public static void main(Dist dist, String[] args) throws IOException {
        int gameDir = Arrays.asList(args).indexOf("--gameDir");
        Host host = start(Path.of(gameDir >= 0 ? args[gameDir + 1] : "."), dist);
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped && (line = in.readLine()) != null; ) {
            if (echo && !line.isBlank()) {
                System.out.println("> " + line);
            }
            host.run(line);
        }
        host.stop();
    }

    public MinecraftServer server() {
        return server;
    }

    /** Everything printed to standard output since this host's start. */
    public String printed() {
        return since(OUT, outStart);
    }

    /** Everything logged (standard error) since this host's start. */
    public String logged() {
        return since(ERR, errStart);
    }

    /** Runs one console line; returns what it printed. Blank lines and lines starting with # are skipped. */
    public String run(String line) {
        int from = OUT.size();
        String input = line.strip();
        if (!input.isEmpty() && !input.startsWith("#")) {
            level().setGameTime(level().getGameTime() + TICKS_PER_LINE);
            try {
                closeInvalidMenus();
                runLine(input);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("ERROR: " + (e instanceof IndexOutOfBoundsException ? "missing argument in: " + input : e.getMessage()));
            } catch (Exception e) {
                LOGGER.error("Console line failed: {}", input, e);
                System.out.println("ERROR: " + e);
            }
        }
        return since(OUT, from);
    }

    /** Saves the world and ends this server (the mods stay loaded in this JVM). */
    public void stop() {
        if (!stopped) {
            try {
                save();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            stopped = true;
            ServerLifecycleHooks.handleServerStopped(server);
            System.out.println("Stopped the server");
        }
    }

    private void runLine(String input) throws Exception {
        if (input.startsWith("/")) {
            command(null, input.substring(1));
            return;
        }
        String[] a = input.split("\\s+");
        switch (a[0]) {
            case "join" -> join(a[1]);
            case "quit" -> quit(player(a[1]));
            case "op" -> {
                world.op(offlineId(a[1]), a[1]);
                System.out.println("Made " + a[1] + " a server operator");
            }
            case "as" -> command(player(a[1]), input.split("\\s+", 3)[2]);
            case "give", "offhand" -> give(player(a[1]), a);
            case "tp" -> {
                player(a[1]).setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                System.out.println("Teleported " + a[1] + " to " + a[2] + ", " + a[3] + ", " + a[4]);
            }
            case "die" -> die(player(a[1]));
            case "respawn" -> respawn(player(a[1]));
            case "tab" -> tab(a[1]);
            case "save" -> save();
            case "stop" -> stop();
            case "crash" -> {
                Thread thread = new Thread(() -> {
                    throw new IllegalStateException("Crash requested from the console");
                }, "Console crash");
                thread.start();
                thread.join();
            }
            case "sneak" -> {
                if (!a[2].matches("on|off")) {
                    throw new IllegalArgumentException("sneak <name> on|off");
                }
                player(a[1]).setShiftKeyDown(a[2].equals("on"));
                System.out.println(a[1] + (a[2].equals("on") ? " is sneaking" : " stopped sneaking"));
            }
            case "use" -> use(player(a[1]), hand(a, 2));
            case "useon" -> useOn(player(a[1]), a[2], hand(a, 3));
            case "craft" -> craft(player(a[1]), item(a[2]));
            case "tooltip" -> tooltip(player(a[1]), hand(a, 2));
            case "inv" -> inventory(player(a[1]));
            case "click" -> click(player(a[1]), -1, Integer.parseInt(a[2]));
            case "break" -> breakBlock(a[1], a[2]);
            case "screen" -> screen();
            case "press" -> press(input.split("\\s+", 2)[1]);
            default -> command(null, input);
        }
    }

    /** Runs a command as the console (player null, level 4) or as a player (level 4 if op, else 0). */
    private void command(@Nullable ServerPlayer player, String input) {
        CommandSource output = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                if (player == null) {
                    System.out.println(message.getString());
                } else {
                    player.sendSystemMessage(message);
                }
            }

            @Override
            public void sendFailure(Component message) {
                sendSystemMessage(Component.literal("FAILED: " + message.getString()));
            }
        };
        CommandSourceStack source = new CommandSourceStack(output, player == null ? 4 : world.permissionLevel(player.getUUID()), server, player);
        int result = 0;
        try {
            result = dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command failed: {}", input, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
        System.out.println("Result: " + result);
    }

    private ServerPlayer join(String name) throws IOException {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        ServerPlayer player = new ServerPlayer(server, level(), new GameProfile(offlineId(name), name));
        // Every joining player is put at 0, 64, 0 before world.loadPlayer runs, where the game
        // places a new player at the level's spawn point.
        player.setPos(0, 64, 0);
        world.loadPlayer(player);
        if (minecraft != null && name.equals(LOCAL_PLAYER)) {
            player.connection = this::openScreen;
        }
        server.getPlayerList().getPlayers().add(player);
        level().players().add(player);
        System.out.println(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private void quit(ServerPlayer player) throws IOException {
        // No PlayerLoggedOutEvent is posted, unlike the game's player list, which posts it when a
        // player leaves.
        world.savePlayer(player);
        server.getPlayerList().getPlayers().remove(player);
        level().players().remove(player);
        dead.remove(player.getUUID());
        System.out.println(player.getGameProfile().getName() + " left the game");
    }

    /** give|offhand <name> <item> [count] [key=value ...]: key=value pairs go into custom data, numbers as ints. */
    private void give(ServerPlayer player, String[] a) {
        Item item = item(a[2]);
        boolean counted = a.length > 3 && a[3].matches("\\d+");
        ItemStack stack = new ItemStack(item, counted ? Integer.parseInt(a[3]) : 1);
        for (String pair : Arrays.copyOfRange(a, counted ? 4 : 3, a.length)) {
            String[] keyValue = pair.split("=", 2);
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                if (keyValue[1].matches("-?\\d+")) {
                    tag.putInt(keyValue[0], Integer.parseInt(keyValue[1]));
                } else {
                    tag.putString(keyValue[0], keyValue[1]);
                }
            });
        }
        String what = describe(stack);
        if (a[0].equals("offhand")) {
            player.getInventory().offhand.set(0, stack);
        } else if (!player.getInventory().add(stack)) {
            throw new IllegalArgumentException("No room for " + what + " in " + a[1] + "'s inventory");
        }
        System.out.println("Gave " + what + " to " + a[1] + (a[0].equals("offhand") ? " (offhand)" : ""));
    }

    /** The inventory becomes drops, LivingDropsEvent may change them; what is left is listed. */
    private void die(ServerPlayer player) {
        // No LivingDeathEvent is posted and the keepInventory rule is not read; in the game a
        // death posts that event first and keeps the inventory when the rule is on.
        if (!dead.add(player.getUUID())) {
            throw new IllegalArgumentException(player.getGameProfile().getName() + " is already dead");
        }
        Inventory inventory = player.getInventory();
        List<ItemEntity> drops = new ArrayList<>();
        for (List<ItemStack> part : List.of(inventory.items, inventory.armor, inventory.offhand)) {
            part.stream().filter(stack -> !stack.isEmpty())
                    .forEach(stack -> drops.add(new ItemEntity(level(), player.getX(), player.getY(), player.getZ(), stack.copy())));
        }
        inventory.clearContent();
        LivingDropsEvent event = new LivingDropsEvent(player, drops);
        // The drops are only listed and never added to the level, whereas the game spawns each
        // remaining drop in the world when the event is not cancelled.
        NeoForge.EVENT_BUS.post(event);
        System.out.println(player.getGameProfile().getName() + " died; drops: " + (event.isCanceled() || drops.isEmpty() ? "none"
                : drops.stream().map(drop -> drop.getItem().toString()).collect(Collectors.joining(", "))));
    }

    /** A new player entity at the spawn, with the copyOnDeath attachments of the dead one. */
    private void respawn(ServerPlayer old) {
        if (!dead.remove(old.getUUID())) {
            throw new IllegalArgumentException(old.getGameProfile().getName() + " is not dead");
        }
        ServerPlayer player = new ServerPlayer(server, level(), old.getGameProfile());
        player.setPos(0, 64, 0);
        // Only copyOnDeath attachments carry over and no PlayerEvent.Clone is posted; the game's
        // respawn posts Clone with the old and new entity before PlayerRespawnEvent.
        WorldFolder.copyOnDeath(old, player);
        player.connection = old.connection;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        players.set(players.indexOf(old), player);
        level().players().set(level().players().indexOf(old), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        System.out.println(old.getGameProfile().getName() + " respawned at 0, 64, 0");
    }

    private void tab(String name) {
        List<ItemStack> entries = ModLoading.TABS.get(name);
        if (entries == null) {
            throw new IllegalArgumentException("Unknown creative tab: " + name + " (tabs: " + String.join(", ", ModLoading.TABS.keySet()) + ")");
        }
        System.out.println("Tab " + name + ": " + (entries.isEmpty() ? "empty" : entries.stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()) + " (" + stack.getHoverName().getString() + ")")
                .collect(Collectors.joining(", "))));
    }

    /** As the server's tick does: an open menu that is no longer valid is closed (on the client too). */
    private void closeInvalidMenus() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
                System.out.println("[" + player.getGameProfile().getName() + " menu] closed #" + player.containerMenu.containerId + ": no longer valid");
                // The menu becomes null and its removed() is not called, whereas the game's player
                // tick closes it through closeContainer and falls back to the inventory menu.
                player.containerMenu = null;
                if (player.connection != null) {
                    minecraft.screen = null;
                    minecraft.player.containerMenu = null;
                }
            }
        }
    }

    /** Right-click with the stack in hand, as the server runs it; the hand gets the resulting stack. */
    private void use(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        String what = describe(stack);
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level(), player, hand);
        if (result.getObject() != stack || stack.isEmpty()) {
            player.setItemInHand(hand, result.getObject().isEmpty() ? ItemStack.EMPTY : result.getObject());
        }
        System.out.println(player.getGameProfile().getName() + " used " + what + ": " + result.getResult());
    }

    /** Right-click on a player, or on "@mob" (a living entity that is not a player). */
    private void useOn(ServerPlayer player, String targetName, InteractionHand hand) {
        LivingEntity target = targetName.equals("@mob") ? new LivingEntity(level()) {
        } : player(targetName);
        ItemStack stack = player.getItemInHand(hand);
        String what = describe(stack);
        InteractionResult result = stack.getItem().interactLivingEntity(stack, player, target, hand);
        System.out.println(player.getGameProfile().getName() + " used " + what + " on " + targetName + ": " + result);
    }

    private void craft(ServerPlayer player, Item item) {
        ItemStack stack = new ItemStack(item);
        // No ItemCraftedEvent is posted here, whereas taking a crafting result in the game posts
        // one along with onCraftedBy.
        item.onCraftedBy(stack, level(), player);
        String what = describe(stack);
        if (!player.getInventory().add(stack)) {
            throw new IllegalArgumentException("No room for " + what + " in " + player.getGameProfile().getName() + "'s inventory");
        }
        System.out.println(player.getGameProfile().getName() + " crafted " + what);
    }

    private void tooltip(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(player.level()), lines, TooltipFlag.NORMAL);
        System.out.println(describe(stack));
        lines.forEach(line -> System.out.println("  " + line.getString()));
    }

    /** Each non-empty slot ("3", "armor 0", "offhand 0") with the stack as saved: id, count and components. */
    private void inventory(ServerPlayer player) {
        System.out.println(player.getGameProfile().getName() + "'s inventory:");
        printSlots("", player.getInventory().items);
        printSlots("armor ", player.getInventory().armor);
        printSlots("offhand ", player.getInventory().offhand);
    }

    private static void printSlots(String part, List<ItemStack> stacks) {
        for (int i = 0; i < stacks.size(); i++) {
            if (!stacks.get(i).isEmpty()) {
                System.out.println("  " + part + i + ": " + WorldFolder.writeStack(stacks.get(i)));
            }
        }
    }

    /**
     * A button of the player's open server menu, as the server's packet handler does: the container id must match
     * (-1 from the console matches any), a menu no longer valid is closed instead.
     */
    private void click(ServerPlayer player, int containerId, int buttonId) {
        AbstractContainerMenu menu = player.containerMenu;
        String name = player.getGameProfile().getName();
        if (menu == null || containerId >= 0 && menu.containerId != containerId) {
            throw new IllegalArgumentException(name + " has no open menu" + (containerId >= 0 ? " #" + containerId : ""));
        }
        if (!menu.stillValid(player)) {
            closeInvalidMenus();
            return;
        }
        boolean handled = menu.clickMenuButton(player, buttonId);
        System.out.println("Button " + buttonId + " of " + name + "'s menu #" + menu.containerId + ": " + (handled ? "handled" : "not handled"));
    }

    /** BreakEvent (for a player or the FakePlayer "@machine"; "@none" is no breaker), then BlockDropsEvent with the block's item. */
    private void breakBlock(String breakerName, String blockId) {
        Block block = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(blockId)).filter(b -> b != Blocks.AIR)
                .orElseThrow(() -> new IllegalArgumentException("Unknown block: " + blockId));
        BlockState state = block.defaultBlockState();
        ServerPlayer breaker = switch (breakerName) {
            case "@none" -> null;
            case "@machine" -> new FakePlayer(level(), new GameProfile(offlineId("[Machine]"), "[Machine]"));
            default -> player(breakerName);
        };
        BlockPos pos = breaker == null ? new BlockPos(0, 64, 0) : breaker.blockPosition();
        String what = blockId + " by " + breakerName;
        if (breaker != null && NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, state, breaker)).isCanceled()) {
            System.out.println("Breaking " + what + ": cancelled");
            return;
        }
        List<ItemEntity> drops = new ArrayList<>();
        // The only drop is one of the block's own item rather than what its loot table gives, and
        // the block in the level is left as it was.
        if (block.asItem() != Items.AIR) {
            drops.add(new ItemEntity(level(), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(block.asItem())));
        }
        BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(level(), pos, state, drops, breaker, 0));
        System.out.println("Broke " + what + (event.isCanceled() ? " (drops cancelled)" : "") + ": drops "
                + (drops.isEmpty() ? "none" : drops.stream().map(drop -> drop.getItem().toString()).collect(Collectors.joining(", ")))
                + ", experience " + event.getDroppedExperience());
    }

    /** (client) As the client does with the open-screen packet: the menu type reads the buffer, the registered factory makes the screen. */
    @SuppressWarnings("unchecked")
    private void openScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf extraData) {
        var factory = (MenuScreens.ScreenConstructor<AbstractContainerMenu, ?>) ModLoading.SCREENS.get(type);
        if (factory == null) {
            LOGGER.warn("No screen is registered for menu type {}", BuiltInRegistries.MENU.getKey(type));
            return;
        }
        AbstractContainerMenu menu = type.create(containerId, minecraft.player.getInventory(), extraData);
        minecraft.player.containerMenu = menu;
        minecraft.screen = factory.create(menu, minecraft.player.getInventory(), title);
        minecraft.screen.init(minecraft, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /** (client) The open screen as drawn: its title, each string it draws, each button's label. */
    private void screen() {
        Screen screen = shownScreen();
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, minecraft.getTimer().getGameTimeDeltaPartialTick(true));
        System.out.println("Screen \"" + screen.getTitle().getString() + "\"");
        graphics.strings.forEach(text -> System.out.println("  " + text));
        System.out.println("  buttons: " + screen.renderables.stream().map(button -> "[" + button.getMessage().getString() + "]")
                .collect(Collectors.joining(" ")));
    }

    /** (client) Presses the open screen's button with that label. */
    private void press(String label) {
        Button button = shownScreen().renderables.stream().filter(b -> b.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("The open screen has no button " + label));
        System.out.println("Pressed [" + label + "]");
        button.onPress();
    }

    private Screen shownScreen() {
        if (minecraft == null) {
            throw new IllegalArgumentException("Screens are the client's (net.minecraft.client.main.Main)");
        }
        if (minecraft.screen == null) {
            throw new IllegalArgumentException("No screen is open");
        }
        return minecraft.screen;
    }

    private static InteractionHand hand(String[] a, int index) {
        return a.length > index && a[index].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).filter(i -> i != Items.AIR)
                .orElseThrow(() -> new IllegalArgumentException("Unknown item: " + id));
    }

    private static String describe(ItemStack stack) {
        return stack.isEmpty() ? "nothing" : stack.getCount() + " [" + stack.getHoverName().getString() + "]";
    }

    private void save() throws IOException {
        level().getDataStorage().save();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            world.savePlayer(player);
        }
        world.saveGameTime(level().getGameTime());
        System.out.println("Saved the game");
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private ServerLevel level() {
        return server.overworld();
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static String since(ByteArrayOutputStream stream, int from) {
        byte[] bytes = stream.toByteArray();
        return new String(bytes, from, bytes.length - from, StandardCharsets.UTF_8);
    }

    private static PrintStream tee(PrintStream original, ByteArrayOutputStream copy) {
        return new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                copy.write(b);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) {
                original.write(bytes, offset, length);
                copy.write(bytes, offset, length);
            }

            @Override
            public void flush() {
                original.flush();
            }
        }, true, StandardCharsets.UTF_8);
    }
}

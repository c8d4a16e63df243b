/*
 * Supplies the static methods called by the bytecode prefix that AStagesSmithingClientFolderGuard
 * inserts into SmithingMenu's createResult handler. shouldSkip decides whether the handler returns
 * early. onClientSkip then reports the skip: an info message once per reset of the shared flag,
 * and a JSON debug line appended to a file for a thinned set of calls.
 */
package com.obvonia.core.compat.astages;

import com.alessandro.astages.api.foldersystem.AFolderPaths;
import com.obvonia.core.AoaCore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class AStagesSmithingClientFolderGuardRuntime {
	private AStagesSmithingClientFolderGuardRuntime() {
	}

	public static boolean shouldSkip(Player player) {
		// A null player gives false, so the original handler still runs.
		return player != null && player.level().isClientSide;
	}

	public static void onClientSkip(Player player, RecipeHolder<?> recipe) {
		if (AStagesSmithingClientFolderGuard.claimSkipReport()) {
			AoaCore.LOGGER.info(
				"[AoA Core] AStages smithing client-folder guard skipped a client preview lookup"
			);
		}
		// Logs the first 8 invocations, then every 32nd.
		int n = AStagesSmithingClientFolderGuard.nextDebugInvocation();
		// Example: n from 1 to 8 is logged, then 32, 64 and 96; n = 9 or 33 is not, since n & 31
		// is zero only for multiples of 32.
		if (n <= 8 || (n & 31) == 0) {
			aoa$debugSmithingLog(n, player, recipe);
		}
	}

	private static void aoa$debugSmithingLog(int n, Player player, RecipeHolder<?> recipe) {
		boolean clientLevel = player != null && player.level().isClientSide;
		boolean skip = shouldSkip(player);
		String folderState = "unqueried";
		// A failing folder lookup is recorded in the line as the exception class instead of
		// propagating into the smithing handler.
		try {
			Path folder = AFolderPaths.getPlayerPermanentFolder();
			folderState = folder == null ? "null" : folder.toString();
		} catch (Throwable t) {
			folderState = "threw:" + t.getClass().getName();
		}
		// A null recipe is written as the text null rather than dereferenced.
		String recipeId = recipe == null ? "null" : String.valueOf(recipe.id());
		String dist = String.valueOf(FMLEnvironment.dist);
		boolean integratedServerPresent = ServerLifecycleHooks.getCurrentServer() != null;
		String json = "{\"sessionId\":\"105bfa\",\"hypothesisId\":\"" + (clientLevel ? "A" : "E") + "\""
			+ ",\"location\":\"AStagesSmithingClientFolderGuardRuntime.onClientSkip\""
			+ ",\"message\":\"smithing createResult gate\""
			+ ",\"data\":{\"n\":" + n + ",\"clientLevel\":" + clientLevel + ",\"skip\":" + skip
			+ ",\"playerNull\":" + (player == null) + ",\"dist\":\"" + aoa$escape(dist) + "\""
			+ ",\"integratedServerPresent\":" + integratedServerPresent
			+ ",\"folderState\":\"" + aoa$escape(folderState) + "\""
			+ ",\"recipeId\":\"" + aoa$escape(recipeId) + "\",\"runId\":\"post-review\"}"
			+ ",\"timestamp\":" + System.currentTimeMillis() + "}\n";
		// Appends one line per call and creates the file if needed; write failures are caught and
		// only noted at debug level.
		try {
			Files.writeString(
				Path.of("F:/curseforge/minecraft/instances/Ascension of Ages (codex and cc)/debug-105bfa.log"),
				json, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (Throwable ignored) {
			AoaCore.LOGGER.debug("[AoA Core] smithing debug log write failed");
		}
	}

	private static String aoa$escape(String value) {
		// Backslashes are escaped before quotes: a"b becomes a\"b, whereas escaping quotes first
		// would yield a\\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}

package com.obvonia.core.diag;

import com.obvonia.core.AoaCore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.neoforged.fml.ModLoader;
import net.neoforged.fml.ModLoadingIssue;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Rescue path for the uncaught exception that can follow a failed mod-loading pipeline.
 *
 * <p>Installed as the JVM default uncaught-exception handler, it keeps the previously
 * installed handler and calls it after the rescue. On an uncaught exception it logs every
 * queued NeoForge loading issue, in queue order, and, when at least one of them is an error,
 * writes a report into the game directory's {@code crash-reports} folder.
 *
 * <p>Labels are deliberately causal. A pending error is evidence, not yet a verdict: the
 * report lists all of them and never accuses the earliest. Warnings are retained only as
 * context and are visually outranked by errors. The report is written at most once per JVM.
 */
public final class LoadingFailureRescue implements Thread.UncaughtExceptionHandler {

    private static final AtomicBoolean INSTALLED = new AtomicBoolean();
    private static final AtomicBoolean REPORT_WRITTEN = new AtomicBoolean();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

    /** Default handler that was installed before this one, called after the rescue. */
    private final Thread.UncaughtExceptionHandler previous;

    private LoadingFailureRescue(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /**
     * A pending issue reduced to the fields the report needs.
     *
     * <p>Holding plain strings rather than {@link ModLoadingIssue} instances keeps the whole
     * formatting pipeline free of NeoForge/Minecraft types, so the report is testable without
     * a live loader.
     */
    record PendingIssue(String line, Throwable cause) {
    }

    /**
     * Pending loading issues partitioned by severity, each list in queue order.
     */
    record PendingIssues(List<PendingIssue> errors, List<PendingIssue> warnings) {
        static PendingIssues none() {
            return new PendingIssues(List.of(), List.of());
        }

        boolean hasErrors() {
            return !errors.isEmpty();
        }
    }

    public static void install() {
        if (!INSTALLED.compareAndSet(false, true)) {
            return;
        }
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new LoadingFailureRescue(previous));
        AoaCore.LOGGER.debug("[AoA Core] loading-failure rescue handler installed");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable fatal) {
        String threadName = safeThreadName(thread);
        try {
            rescue(threadName, fatal);
        } catch (Throwable rescueFailure) {
            safeLog("[AoA Core] loading-failure rescue itself failed", rescueFailure);
        }
        // Never swallow a crash: whatever we could do above, the JVM must still report it.
        try {
            if (previous != null) {
                previous.uncaughtException(thread, fatal);
                return;
            }
        } catch (Throwable ignored) {
            // Fall through to the raw JVM-style report below.
        }
        printJvmFallback(threadName, fatal);
    }

    private static void rescue(String threadName, Throwable fatal) {
        PendingIssues issues = pendingIssues();

        Path written = null;
        if (issues.hasErrors() && claimReportWrite()) {
            written = writeReport(threadName, fatal, issues);
        }

        safeLog("[AoA Core] uncaught exception on " + threadName + " with "
            + issues.errors().size() + " pending mod-loading error(s) and "
            + issues.warnings().size() + " pending warning(s)", fatal);
        for (PendingIssue issue : issues.errors()) {
            safeLog("[AoA Core] pending loading error: " + issue.line(), issue.cause());
        }
        for (PendingIssue issue : issues.warnings()) {
            // Deliberately no attached cause: warnings must not be given causal weight.
            safeLog("[AoA Core] pending loading warning: " + issue.line(), null);
        }
        if (written != null) {
            safeLog("[AoA Core] loading-rescue report written to " + written, null);
        }
    }

    private static Path writeReport(String threadName, Throwable fatal, PendingIssues issues) {
        try {
            String report = formatReport(threadName, fatal, issues);
            Path dir = FMLPaths.GAMEDIR.get().resolve("crash-reports");
            Path file = dir.resolve("aoacore-loading-rescue-" + LocalDateTime.now().format(STAMP) + ".txt");
            Files.createDirectories(dir);
            Files.writeString(file, report, StandardCharsets.UTF_8);
            return file;
        } catch (Throwable writeFailure) {
            safeLog("[AoA Core] could not write the loading-rescue report", writeFailure);
            return null;
        }
    }

    /**
     * Snapshot every pending loading issue from {@link ModLoader}, partitioned by severity
     * in queue order.
     */
    private static PendingIssues pendingIssues() {
        try {
            List<PendingIssue> errors = new ArrayList<>();
            List<PendingIssue> warnings = new ArrayList<>();
            for (ModLoadingIssue issue : ModLoader.getLoadingIssues()) {
                PendingIssue described = new PendingIssue(describe(issue), issue.cause());
                if (issue.severity() == ModLoadingIssue.Severity.ERROR) {
                    errors.add(described);
                } else {
                    warnings.add(described);
                }
            }
            return new PendingIssues(List.copyOf(errors), List.copyOf(warnings));
        } catch (Throwable unavailable) {
            // Loader internals unavailable: the rescue still logs the exception, with no
            // pending context.
            return PendingIssues.none();
        }
    }

    private static String describe(ModLoadingIssue issue) {
        return formatIssueLine(
            String.valueOf(issue.severity()),
            issue.translationKey(),
            issue.translationArgs(),
            issue.affectedMod() == null ? null : issue.affectedMod().getModId(),
            issue.affectedPath());
    }

    /** Pure string assembly of one issue line, kept free of loader types so it is testable. */
    static String formatIssueLine(String severity, String translationKey, List<?> translationArgs,
                                  String affectedModId, Object affectedPath) {
        StringBuilder line = new StringBuilder().append(severity).append(": ").append(translationKey);
        if (translationArgs != null && !translationArgs.isEmpty()) {
            line.append(" [");
            for (int i = 0; i < translationArgs.size(); i++) {
                if (i > 0) {
                    line.append("; ");
                }
                line.append(translationArgs.get(i));
            }
            line.append(']');
        }
        if (affectedModId != null) {
            line.append(" (mod: ").append(affectedModId).append(')');
        }
        if (affectedPath != null) {
            line.append(" (file: ").append(affectedPath).append(')');
        }
        return line.toString();
    }

    static String formatReport(String threadName, Throwable fatal, PendingIssues issues) {
        List<PendingIssue> errors = issues.errors();
        List<PendingIssue> warnings = issues.warnings();

        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);

        writer.println("---- AoA Core loading-failure rescue report ----");
        writer.println();
        writer.println("An uncaught exception killed thread \"" + threadName
            + "\" before a crash report could be written.");
        writer.println();
        if (!errors.isEmpty()) {
            writer.println("Mod loading had already failed. The exception below is a symptom, not the fault.");
            writer.println("The " + errors.size() + " pending mod-loading error(s), in order, are the place to look:");
            writer.println();
            for (PendingIssue issue : errors) {
                writer.println("  " + issue.line());
            }
        } else if (!warnings.isEmpty()) {
            writer.println("Mod loading reported no errors, so the exception below is the fault.");
            writer.println("The " + warnings.size() + " pending warning(s) below are context only and are not accused of anything.");
        } else {
            writer.println("There were no pending mod-loading issues. The exception below is the fault.");
        }
        if (!warnings.isEmpty()) {
            writer.println();
            writer.println("Pending mod-loading warning(s):");
            writer.println();
            for (PendingIssue issue : warnings) {
                writer.println("  " + issue.line());
            }
        }
        writer.println();
        writer.println("Uncaught exception:");
        fatal.printStackTrace(writer);

        // Causes of errors follow, then warning causes, so any read-through meets evidence first.
        for (PendingIssue issue : errors) {
            printIssueCause(writer, issue);
        }
        for (PendingIssue issue : warnings) {
            printIssueCause(writer, issue);
        }

        writer.flush();
        return out.toString();
    }

    private static void printIssueCause(PrintWriter writer, PendingIssue issue) {
        if (issue.cause() == null) {
            return;
        }
        writer.println();
        writer.println("Cause of " + issue.line() + ":");
        issue.cause().printStackTrace(writer);
    }

    /**
     * Log at error level, swallowing any throw.
     */
    private static void safeLog(String message, Throwable detail) {
        try {
            if (detail != null) {
                AoaCore.LOGGER.error(message, detail);
            } else {
                AoaCore.LOGGER.error(message);
            }
        } catch (Throwable ignored) {
            // The logging backend itself is in question; nothing safer to do.
        }
    }

    private static String safeThreadName(Thread thread) {
        try {
            return thread == null ? "unknown thread" : thread.getName();
        } catch (Throwable ignored) {
            return "unknown thread";
        }
    }

    private static void printJvmFallback(String threadName, Throwable fatal) {
        try {
            System.err.print("Exception in thread \"" + threadName + "\" ");
            fatal.printStackTrace(System.err);
        } catch (Throwable ignored) {
            // stderr unwritable; the claimed report and log lines are all that can exist.
        }
    }

    /**
     * Claim the single report latch, so that several dying threads produce only one report.
     */
    static boolean claimReportWrite() {
        return REPORT_WRITTEN.compareAndSet(false, true);
    }

    /** Rewinds the per-JVM report latch. */
    static void resetReportLatch() {
        REPORT_WRITTEN.set(false);
    }
}

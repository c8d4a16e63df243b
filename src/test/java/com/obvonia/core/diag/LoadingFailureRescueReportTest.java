/*
 * Checks the text that LoadingFailureRescue.formatReport builds for a fatal exception on a named
 * thread, given lists of pending mod-loading errors and warnings. The verdict line depends on
 * which lists are non-empty. With errors, the exception is called a symptom and the errors are
 * listed as the place to look. With only warnings, the exception is the fault and the warnings are
 * context. With neither, the report says there were no pending issues.
 */
package com.obvonia.core.diag;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class LoadingFailureRescueReportTest {
    /**
     * One fixed fatal exception and thread name, so each test varies only the lists of pending
     * errors and warnings.
     */
    private static final Throwable FATAL = new IllegalStateException("boom");
    private static final LoadingFailureRescue.PendingIssue ERROR =
            new LoadingFailureRescue.PendingIssue("ERROR: fml.broken [x] (mod: broken)", new RuntimeException("no class"));
    /**
     * The warning has no cause, and the report prints no cause section for it.
     */
    private static final LoadingFailureRescue.PendingIssue WARNING = new LoadingFailureRescue.PendingIssue("WARNING: fml.old (mod: old)", null);

    private static String report(List<LoadingFailureRescue.PendingIssue> errors, List<LoadingFailureRescue.PendingIssue> warnings) {
        return LoadingFailureRescue.formatReport("Render thread", FATAL, new LoadingFailureRescue.PendingIssues(errors, warnings));
    }

    @Test
    void errorsAreThePlaceToLookAndWarningsOnlyContext() {
        String report = report(List.of(ERROR), List.of(WARNING));
        assertTrue(report.startsWith("---- AoA Core loading-failure rescue report ----\n\nAn uncaught exception killed thread \"Render thread\""));
        assertTrue(report.contains("Mod loading had already failed. The exception below is a symptom, not the fault.\n"
                + "The 1 pending mod-loading error(s), in order, are the place to look:\n\n  ERROR: fml.broken [x] (mod: broken)\n"));
        assertTrue(report.contains("Pending mod-loading warning(s):\n\n  WARNING: fml.old (mod: old)\n"));
        // The fatal exception's text must come before the error's cause block.
        assertTrue(report.indexOf("java.lang.IllegalStateException: boom") < report.indexOf("Cause of ERROR: fml.broken [x] (mod: broken):\n"
                + "java.lang.RuntimeException: no class"));
        assertFalse(report.contains("Cause of WARNING"));
    }

    @Test
    void warningsAloneAccuseTheException() {
        String report = report(List.of(), List.of(WARNING));
        assertTrue(report.contains("Mod loading reported no errors, so the exception below is the fault.\n"
                + "The 1 pending warning(s) below are context only and are not accused of anything.\n"));
        assertFalse(report.contains("symptom"));
    }

    @Test
    void noIssues() {
        String report = report(List.of(), List.of());
        // With no issues, the verdict leads straight into the uncaught-exception section, and no
        // warnings heading appears.
        assertTrue(report.contains("There were no pending mod-loading issues. The exception below is the fault.\n\nUncaught exception:\n"));
        assertFalse(report.contains("Pending mod-loading warning(s)"));
    }
}

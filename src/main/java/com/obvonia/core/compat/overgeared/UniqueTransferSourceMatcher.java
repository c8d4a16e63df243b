package com.obvonia.core.compat.overgeared;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Assigns each matcher a distinct source by bipartite matching rather than by
 * source order. A source can satisfy only one matcher.
 */
public final class UniqueTransferSourceMatcher {
    private UniqueTransferSourceMatcher() {}

    /**
     * Augmenting-path bipartite matching. The result is indexed by matcher and holds its source,
     * or -1 when the matcher is unmatched. Example: matcher 0 accepts sources 0 and 1, and matcher
     * 1 accepts only source 0. Source order alone would leave matcher 1 empty, but the augmenting
     * search moves matcher 0 to source 1, giving [1, 0].
     */
    public static <T> int[] match(List<? extends Predicate<? super T>> matchers, List<? extends T> sources) {
        int[] sourceToMatcher = new int[sources.size()];
        Arrays.fill(sourceToMatcher, -1);

        for (int matcher = 0; matcher < matchers.size(); matcher++) {
            // A fresh visited array per matcher keeps each search from revisiting a source, which
            // bounds the recursion.
            assign(matcher, matchers, sources, sourceToMatcher, new boolean[sources.size()]);
        }

        int[] matcherToSource = new int[matchers.size()];
        Arrays.fill(matcherToSource, -1);
        for (int source = 0; source < sourceToMatcher.length; source++) {
            int matcher = sourceToMatcher[source];
            if (matcher >= 0) {
                matcherToSource[matcher] = source;
            }
        }
        return matcherToSource;
    }

    /**
     * Chooses one source per declared matcher. With no declared matchers, or a
     * single declared matcher that cannot be satisfied, falls back to the unique
     * source accepted by the fallback matcher. With two or more declared
     * matchers, any unmatched one yields no sources at all.
     */
    public static <T> int[] select(List<? extends Predicate<? super T>> declaredMatchers, List<? extends T> sources,
            Predicate<? super T> fallbackMatcher) {
        if (declaredMatchers.isEmpty()) {
            return uniqueFallbackSource(sources, fallbackMatcher);
        }

        int[] declaredSources = match(declaredMatchers, sources);
        for (int source : declaredSources) {
            if (source < 0) {
                return declaredMatchers.size() == 1
                    ? uniqueFallbackSource(sources, fallbackMatcher)
                    : new int[0];
            }
        }
        return declaredSources;
    }

    private static <T> int[] uniqueFallbackSource(List<? extends T> sources, Predicate<? super T> fallbackMatcher) {
        int selectedSource = -1;
        for (int source = 0; source < sources.size(); source++) {
            if (!fallbackMatcher.test(sources.get(source))) {
                continue;
            }
            if (selectedSource >= 0) {
                // A second fallback hit makes the source ambiguous, so nothing is selected.
                return new int[0];
            }
            selectedSource = source;
        }
        return selectedSource >= 0 ? new int[]{selectedSource} : new int[0];
    }

    private static <T> boolean assign(int matcher, List<? extends Predicate<? super T>> matchers,
            List<? extends T> sources, int[] sourceToMatcher, boolean[] visitedSources) {
        Predicate<? super T> predicate = matchers.get(matcher);
        for (int source = 0; source < sources.size(); source++) {
            if (visitedSources[source] || !predicate.test(sources.get(source))) {
                continue;
            }
            visitedSources[source] = true;
            int displacedMatcher = sourceToMatcher[source];
            // The source is taken only if it is free or its current matcher can move elsewhere. A
            // failed search leaves earlier assignments unchanged.
            if (displacedMatcher < 0
                || assign(displacedMatcher, matchers, sources, sourceToMatcher, visitedSources)) {
                sourceToMatcher[source] = matcher;
                return true;
            }
        }
        return false;
    }
}

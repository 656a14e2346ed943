/*
 * Scores each item's lower-cased text against the trimmed, lower-cased query, keeps those at or
 * above the threshold, and can order them by score, highest first. performFiltering does the
 * scoring and sorting. publishResults hands the kept list to the listener and closes the run that
 * notifyStarted opened. score accepts an exact substring at once; otherwise it slides a window of
 * words over the text and rates each window with the edit distance from distance.
 */
package app.search;

import app.search.filter.CallbackFilter;
import app.search.filter.FilterResultListener;
import app.search.filter.SearchItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the items whose text holds the query, or comes close to it with few typing errors (see
 * score); items scoring at least the threshold pass, best first when sortByScore is set. An empty
 * query passes all.
 */
public class FuzzyFilter<T extends SearchItem> extends CallbackFilter<T> {

    private final ArrayList<T> items;
    private final FilterResultListener<T> listener;
    private final boolean sortByScore;
    private final float threshold;

    public FuzzyFilter(ArrayList<T> items, FilterResultListener<T> listener, boolean sortByScore, float threshold) {
        this.items = items;
        this.listener = listener;
        this.sortByScore = sortByScore;
        this.threshold = threshold;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        notifyStarted();
        // A null constraint acts like an empty query. The same default-locale lower-casing is
        // applied to each item's text below, so matching ignores case.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        ArrayList<T> passed = new ArrayList<>();
        // Scores are stored only for passed items, so the comparator can read them without scoring
        // again.
        final Map<T, Float> scores = new HashMap<>();
        if (items != null) {
            for (T item : items) {
                // An empty query scores 1 for every item, so every item passes whenever threshold
                // is at most 1. score is never called with an empty query, which keeps its divisor
                // above zero.
                float score = query.isEmpty() ? 1f : score(query, item.getText().toLowerCase(Locale.getDefault()));
                if (score >= threshold) {
                    passed.add(item);
                    scores.put(item, score);
                }
            }
        }
        if (sortByScore) {
            // Comparing b before a gives descending order. Collections.sort is stable, so items
            // with equal scores keep their input order.
            Collections.sort(passed, (a, b) -> Float.compare(scores.get(b), scores.get(a)));
        }
        FilterResults results = new FilterResults();
        results.values = passed;
        results.count = passed.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (listener != null) {
            listener.onFiltered((ArrayList<T>) results.values);
        }
        notifyFinished();
    }

    /**
     * 1 when the text holds the query; else the best similarity, 1 - edits / longer length,
     * between the query and a run of as many words of the text as the query has.
     */
    private static float score(String query, String text) {
        if (text.contains(query)) {
            return 1f;
        }
        String[] words = text.split("\\s+");
        // The window has as many words as the query, capped at the text's word count. A query with
        // more words than the text is compared with the whole text.
        int size = Math.min(words.length, query.split("\\s+").length);
        float best = 0f;
        for (int i = 0; i + size <= words.length; i++) {
            String window = String.join(" ", Arrays.copyOfRange(words, i, i + size));
            // For query "helo wrld" and text "say hello world", size is 2. The window "hello
            // world" needs 2 insertions, giving 1 - 2/11 ≈ 0.82, the better of the two windows.
            best = Math.max(best, 1f - (float) distance(query, window) / Math.max(query.length(), window.length()));
        }
        return best;
    }

    private static int distance(String a, String b) {
        // Levenshtein distance kept in two rows of length b+1: previous holds row i-1 and current
        // holds row i, so memory grows with b only. Row 0 is the cost of building each prefix of b
        // from an empty a.
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                // Takes the cheapest of insertion, deletion, or substitution/match. For example,
                // kitten to sitting gives 3.
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            // After the swap, previous holds the row just finished, which is why the result is
            // read from previous. With an empty a the loop never runs and the result is b's
            // length.
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}

/*
 * Wraps the text in a SpannableString and adds one foreground colour span per case-insensitive
 * match of the query. A null or empty query returns the text uncoloured.
 */
package app.search;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Colours every occurrence of a query inside a text, ignoring case.
 */
public class TextHighlighter {

    public static CharSequence highlight(String text, String query, int color) {
        SpannableString result = new SpannableString(text);
        if (query == null || query.isEmpty()) {
            return result;
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        // Each search starts after the end of the previous match, so matches never overlap: "aa"
        // in "aaaa" gives spans 0-2 and 2-4.
        for (int start = lowerText.indexOf(lowerQuery); start >= 0; start = lowerText.indexOf(lowerQuery, start + lowerQuery.length())) {
            result.setSpan(new ForegroundColorSpan(color), start, start + lowerQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}

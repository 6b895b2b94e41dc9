/*
 * The search field's watcher: each edit stores the trimmed, lowercased text as the activity's
 * searchQuery (the list fields are lowercased the same way), shows the clear button only while
 * there is text, and refilters the list.
 */
package app.store;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.melmetia.appstore.MainActivity;

import java.util.Locale;

public final class SearchWatcher implements TextWatcher {

    public final MainActivity activity;

    public SearchWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        String text = s == null ? "" : s.toString();
        activity.searchQuery = text.trim().toLowerCase(Locale.ROOT);
        activity.btnClearSearch.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        activity.refreshTexts();
    }
}

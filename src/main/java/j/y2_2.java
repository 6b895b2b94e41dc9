/*
 * The search field's watcher (code 2): each edit stores the trimmed, lowercased text as the
 * activity's searchQuery (the list fields are lowercased the same way), shows the clear button
 * only while there is text, and refilters the list.
 */
package j;

import android.text.Editable;
import android.text.TextWatcher;

import com.melmetia.appstore.MainActivity;

import java.util.Locale;

public final class y2_2 implements TextWatcher {

    public final Object target;

    public final int code;

    public y2_2(Object target, int code) {
        this.target = target;
        this.code = code;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        MainActivity mainActivity = (MainActivity) this.target;
        String text = s == null ? "" : s.toString();
        mainActivity.searchQuery = text.trim().toLowerCase(Locale.ROOT);
        mainActivity.btnClearSearch.setVisibility(text.isEmpty() ? 8 : 0);
        mainActivity.refreshTexts();
    }
}

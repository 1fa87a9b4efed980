package com.tellalix.thermometer.callback;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a phone number in groups of 3, 4 and 4 characters while it is typed, for example
 * "138 1234 5678". The spaces are only for display: callers strip them before use.
 */
public class SpacedTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatting;

    public SpacedTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Set while this method rewrites the text; the replace below calls back in here, and
        // skipping that pass stops the recursion.
        if (formatting) {
            return;
        }
        String text = s.toString();
        String plain = text.replace(" ", "");
        StringBuilder spaced = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            // A space goes before the 4th and 8th digit: "13812345678" becomes "138 1234 5678".
            if (i == 3 || i == 7) {
                spaced.append(' ');
            }
            spaced.append(plain.charAt(i));
        }
        // Already spaced as wanted: returning here leaves the cursor where the user put it.
        if (spaced.toString().equals(text)) {
            return;
        }
        // The cursor stays behind the same number of characters, spaces not counted.
        int cursor = Math.max(0, Math.min(editText.getSelectionEnd(), text.length()));
        int before = text.substring(0, cursor).replace(" ", "").length();
        // Adds one for each space before the cursor: 5 digits before it gives position 6.
        int position = before + (before > 3 ? 1 : 0) + (before > 7 ? 1 : 0);
        formatting = true;
        s.replace(0, s.length(), spaced);
        formatting = false;
        editText.setSelection(Math.min(position, s.length()));
    }
}

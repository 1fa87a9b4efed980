/*
 * Adapts TextWatcher to a single abstract method: onTextChanged passes its arguments unchanged to
 * onTextEdited, while beforeTextChanged and afterTextChanged do nothing, so subclasses handle each
 * edit as it happens.
 */
package com.tellalix.thermometer.callback;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that hands each change to onTextEdited and ignores the other callbacks.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextEdited(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public abstract void onTextEdited(CharSequence s, int start, int before, int count);
}

// Stand-in for input-mask-android's MaskedTextChangedListener (com.redmadrobot:input-mask-android,
// which no registry serves). A format such as "([00]) [00000]-[0000]" holds literal characters and,
// in brackets, slots: 0 a required digit, 9 an optional digit, A/a a letter, _ a letter or digit.
// Typed text is reformatted to the mask; the listener gets whether the mask is filled and the
// characters typed into the slots.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Rebuilds the whole text from the mask after every edit, guarded against its own replace, and
 * puts the cursor at the end, where input-mask keeps the caret at the edit.
 */
public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    /** The mask, one entry a character: a slot kind (0, 9, A, a, _) or, when literal, the character. */
    private final StringBuilder kinds = new StringBuilder();
    private final StringBuilder literal = new StringBuilder();
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private boolean deleting;
    private boolean formatting;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field,
                                     TextWatcher listener, ValueListener valueListener) {
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
        boolean inSlot = false;
        for (char c : format.toCharArray()) {
            // Only square brackets are read; curly braces, which input-mask uses for characters
            // that also go into the extracted value, stay plain literals here.
            if (c == '[' || c == ']') {
                inSlot = c == '[';
            } else {
                kinds.append(inSlot ? c : ' ');
                literal.append(inSlot ? '\0' : c);
            }
        }
    }

    /** The mask with each slot shown by a sample character, e.g. "(00) 00000-0000". */
    public String placeholder() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kinds.length(); i++) {
            char kind = kinds.charAt(i);
            sb.append(isSlot(i) ? (kind == '9' ? '0' : kind == '_' ? '-' : kind) : literal.charAt(i));
        }
        return sb.toString();
    }

    private boolean isSlot(int i) {
        return literal.charAt(i) == '\0';
    }

    private static boolean fits(char kind, char c) {
        switch (kind) {
            case '0': case '9': return Character.isDigit(c);
            case 'A': case 'a': return Character.isLetter(c);
            default: return Character.isLetterOrDigit(c);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        deleting = count > after;
        if (listener != null) listener.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) listener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        String text = s.toString();
        StringBuilder out = new StringBuilder();
        StringBuilder extracted = new StringBuilder();
        int pos = 0;
        int m = 0;
        // Literals are written out only while more typed characters follow (or, when completing,
        // up to the next slot), so a deleted literal is not put back.
        while (m < kinds.length()) {
            if (isSlot(m)) {
                while (pos < text.length() && !fits(kinds.charAt(m), text.charAt(pos))) pos++;
                if (pos >= text.length()) break;
                char c = text.charAt(pos++);
                out.append(c);
                extracted.append(c);
            } else {
                if (pos >= text.length() && (deleting || !autocomplete)) break;
                out.append(literal.charAt(m));
                if (pos < text.length() && text.charAt(pos) == literal.charAt(m)) pos++;
            }
            m++;
        }
        boolean filled = true;
        for (int i = m; i < kinds.length(); i++) {
            // Only 9 counts as optional here; input-mask also treats a and - as optional slots,
            // which this check counts as required.
            if (isSlot(i) && kinds.charAt(i) != '9') filled = false;
        }
        if (!out.toString().equals(text)) {
            formatting = true;
            s.replace(0, s.length(), out);
            formatting = false;
            field.setSelection(field.getText().length());
        }
        if (listener != null) listener.afterTextChanged(s);
        if (valueListener != null) valueListener.onTextChanged(filled, extracted.toString());
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // With autocomplete an empty field gets the mask's leading literals once it is focused.
        if (hasFocus && autocomplete && field.getText().length() == 0) {
            deleting = false;
            afterTextChanged(field.getText());
        }
    }
}

/*
 * Stand-in for br.com.jansenfelipe.androidmask.MaskEditTextChangedListener (androidmask, not
 * served): a TextWatcher that formats what is typed into its EditText to a mask. Each '#' in the
 * mask takes the next typed character; any other mask character is put in by the listener, only
 * when more typed characters follow it. Typed characters past the mask are dropped.
 */
package br.com.jansenfelipe.androidmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditTextChangedListener implements TextWatcher {
    private final String mask;
    private final EditText editText;
    private boolean updating;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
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
        if (updating) {
            return;
        }
        String formatted = format(s.toString());
        if (!formatted.contentEquals(s)) {
            updating = true;
            s.replace(0, s.length(), formatted);
            updating = false;
            editText.setSelection(s.length());
        }
    }

    private String format(String text) {
        StringBuilder typed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (mask.indexOf(c) < 0 || c == '#') {
                typed.append(c);
            }
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (char m : mask.toCharArray()) {
            if (next >= typed.length()) {
                break;
            }
            out.append(m == '#' ? typed.charAt(next++) : m);
        }
        return out.toString();
    }
}

/*
 * Attaches a Wiegand input mask to an EditText, choosing the mask from Constants.WIEGAND_TYPE by
 * the unformatted key length. Before adding the new listener, each call removes the listener kept
 * from the previous call. It then strips dashes and spaces from the text so the new mask formats
 * the raw characters again.
 */
package tw.com.quarotor.gvface.utils;

import android.widget.EditText;

import androidx.annotation.NonNull;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import tw.com.quarotor.gvface.common.Constants;

public class WiegandEditTextUtils {
    /**
     * Holds only the most recently installed listener, shared across all EditTexts.
     */
    private static MaskEditTextChangedListener currentMaskEditTextChangedListener;

    public static void setMaskEditTextChangedListener(@NonNull EditText editText,
                                                      int unformattedKeySize) {
        Constants.WIEGAND_TYPE wiegandType = Constants.WIEGAND_TYPE.getEnum(unformattedKeySize);
        String mask = wiegandType.getMask();

        if (currentMaskEditTextChangedListener != null) {
            editText.removeTextChangedListener(currentMaskEditTextChangedListener);
        }

        currentMaskEditTextChangedListener = new MaskEditTextChangedListener(mask, editText);
        editText.addTextChangedListener(currentMaskEditTextChangedListener);
        // setText triggers the newly added listener, so the stripped text is reformatted with the
        // new mask.
        editText.setText(editText.getText().toString().replace("-","").replace(" ", ""));
    }
}

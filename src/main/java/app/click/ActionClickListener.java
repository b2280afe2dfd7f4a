/*
 * One click listener with three roles chosen by the integer mode. Mode 1 empties a clearable
 * input's text, and mode 2 switches a password field between masked and plain text while keeping
 * the cursor. Any other mode passes the click to the practice activity's hint method. After
 * changing a field, each of the first two modes calls the input's refreshState.
 */
package app.click;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsanex.v2.ui.V2PracticeActivity;

import inputs.ClearableInput;
import inputs.PasswordInput;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Its runtime type must fit the mode: ClearableInput for 1, PasswordInput for 2,
     * V2PracticeActivity otherwise, or the cast throws ClassCastException.
     */
    public final Object target;

    public ActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        ClearableInput clearable;
        EditText editText;
        Editable text;
        switch (this.mode) {
            case 1:
                clearable = (ClearableInput) this.target;
                editText = clearable.inputField;
                // With no field attached, it returns without refreshing state.
                if (editText != null) {
                    text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearable.refreshState();
                    return;
                }
                return;
            case 2:
                PasswordInput passwordToggle = (PasswordInput) this.target;
                TextView textView = passwordToggle.passwordField;
                if (textView != null) {
                    // The cursor position is read before the swap so it can be restored
                    // afterwards.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordToggle.passwordField;
                    boolean isPasswordField = textView2 != null
                            && textView2.getTransformationMethod() instanceof PasswordTransformationMethod;
                    // A masked field becomes plain (null method), and a plain one becomes masked.
                    passwordToggle.passwordField.setTransformationMethod(isPasswordField ? null : PasswordTransformationMethod.getInstance());
                    // A value of -1 means there is no selection, so nothing is restored.
                    if (selectionEnd >= 0) {
                        passwordToggle.passwordField.setSelection(selectionEnd);
                    }
                    passwordToggle.refreshState();
                    return;
                }
                return;
        }
        // Only modes other than 1 and 2 reach here, since both cases return.
        V2PracticeActivity.selfTrainHint((V2PracticeActivity) target, v);
    }
}

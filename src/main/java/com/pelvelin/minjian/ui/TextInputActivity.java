/*
 * Lets the user edit one piece of text under the given title and hands it back to the caller.
 * setupViews shows initialText with the cursor at its end. saveInput refuses empty text; otherwise
 * it returns the text as a RESULT_OK result under the "result_value" extra and closes.
 */
package com.pelvelin.minjian.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvelin.minjian.ApiClient;

public class TextInputActivity extends BaseToolbarActivity {
    String title;
    String initialText;

    ApiClient apiClient;
    DialogHelper dialogHelper;

    TextView counterView;
    EditText inputEdit;

    void setupViews() {
        initToolbar(title, true);
        inputEdit.setText(initialText);
        inputEdit.setSelection(TextUtils.isEmpty(initialText) ? 0 : initialText.length());
    }

    void saveInput () {
        String text = inputEdit.getText().toString();
        if (text.isEmpty()) {
            dialogHelper.showToast("请输入内容");
            inputEdit.requestFocus();
        }
        else {
            // The extra is put on the intent that started this activity, which is then passed back
            // as the result data.
            setResult(Activity.RESULT_OK, this.getIntent().putExtra("result_value", text));
            finish();
        }
    }
}

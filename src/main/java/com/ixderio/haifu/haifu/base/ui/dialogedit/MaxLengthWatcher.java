/*
 * Watches an EditText, cuts anything typed or pasted past a limit, and keeps a counter label
 * showing the current length against that limit.
 */
package com.ixderio.haifu.haifu.base.ui.dialogedit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 限制输入框最多 maxLength 个字符，并在计数框显示 "已输入/上限"
 */
public class MaxLengthWatcher implements TextWatcher {

    private int maxLength;
    private EditText editText;
    private TextView twCount;

    public MaxLengthWatcher(int maxLength, EditText editText, TextView twCount) {
        this.maxLength = maxLength;
        this.editText = editText;
        this.twCount = twCount;
        // Shows the count of any text already present, before the first edit.
        showCount(editText.getText().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            // 多出的部分删掉；delete 会再次回调本方法并更新计数
            s.delete(maxLength, s.length());
            // Example with limit 10: pasting to 13 characters deletes positions 10 to 12, then
            // moves the caret to the end.
            editText.setSelection(s.length());
            // The count is not updated here because the delete above triggers this method again.
            return;
        }
        showCount(s.length());
    }

    private void showCount(int length) {
        twCount.setText(length + "/" + maxLength);
    }
}

/*
 * Wraps an EditText and reports the user's edits to a Listener as a name string. newName holds the
 * last text the view knows of, and afterTextChanged reports only text that differs from it.
 * setName needs onFinishInflate to have run first, since it writes to the EditText found there.
 */
package com.snail.clock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrolix.iclock.timemanager.R;

public class EditNameView extends LinearLayout implements TextWatcher {
    private EditText nameEditText;
    private Listener listener;
    private String newName;


    public EditNameView(Context context) {
        super(context);
    }

    public EditNameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditNameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * newName is stored first, a null name as the empty text, so the text change this causes is not
     * reported back as a user edit.
     */
    public void setName(String name) {
        newName = TextUtils.isEmpty(name) ? "" : name;
        if (!TextUtils.isEmpty(name)) {
            nameEditText.setText(name);
        } else {
            nameEditText.setText("");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameEditText = (EditText) findViewById(R.id.edit_name);
        // The view itself is the watcher, so every change, whether from the user or from setName,
        // passes through afterTextChanged.
        nameEditText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String nameStr = s.toString();
        // With no listener set, newName is not updated, so later text is compared with the older
        // value; a reported edit becomes the new baseline, so the same text is not reported twice.
        if (listener != null && !nameStr.equals(newName)) {
            newName = nameStr;
            listener.onNameChanged(TextUtils.isEmpty(nameStr) ? "" : nameStr);
        }
    }

    public interface Listener {
        void onNameChanged(String name);
    }
}

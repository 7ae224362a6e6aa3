/*
 * EditText that reports paste actions. After the normal context-menu handling, a paste passes the
 * field's whole current text to pasteListener if one is set.
 */
package com.example.savefromNew.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MonitoringEditText extends EditText {
    public TextPasteListener pasteListener;
    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass runs first, so getText already contains the pasted content when the
        // listener is called. The superclass's consumed result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                if(pasteListener != null) {
                    pasteListener.onPaste(getText().toString());
                }
                break;
        }
        return consumed;
    }
    public interface TextPasteListener {
        void onPaste(String text);
    }
}

/*
 * ProgressBar subclass that stores a listener through setOnProgressChangedListener. Its
 * setProgress passes the value straight to ProgressBar and keeps the synchronized modifier.
 */
package com.example.savefromNew.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {
    public OnProgressChangedListener mListener;
    public interface OnProgressChangedListener {
    }
    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }
}

/*
 * Shows short toasts through BoxApplication's context, either from text or from a string resource
 * that showRes resolves before calling show.
 */
package com.ixtatec.assistant.widgets;

import android.widget.Toast;

import com.ixtatec.assistant.sdk.BoxApplication;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(BoxApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showRes(int resId) {
        show(BoxApplication.getContext().getString(resId));
    }
}

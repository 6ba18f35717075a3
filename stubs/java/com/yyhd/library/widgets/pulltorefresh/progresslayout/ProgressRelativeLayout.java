// Stand-in for the maker's progress layout (com.yyhd.library ProgressRelativeLayout), which can't
// be had: a RelativeLayout that shows its own children, a loading spinner or an error screen.
package com.yyhd.library.widgets.pulltorefresh.progresslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ProgressRelativeLayout extends RelativeLayout {
    private ProgressBar loadingView;
    private LinearLayout errorView;
    private ImageView errorImage;
    private TextView errorTitle;
    private TextView errorDesc;
    private Button errorButton;

    public ProgressRelativeLayout(Context context) {
        super(context);
    }

    public ProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(loadingView, params);
        }
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showError(int imageRes, String title, String desc, String button, OnClickListener listener) {
        if (errorView == null) {
            errorView = new LinearLayout(getContext());
            errorView.setOrientation(LinearLayout.VERTICAL);
            errorView.setGravity(Gravity.CENTER);
            errorImage = new ImageView(getContext());
            errorTitle = new TextView(getContext());
            errorDesc = new TextView(getContext());
            errorButton = new Button(getContext());
            errorView.addView(errorImage);
            errorView.addView(errorTitle);
            errorView.addView(errorDesc);
            errorView.addView(errorButton);
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        errorImage.setImageResource(imageRes);
        errorTitle.setText(title);
        errorDesc.setText(desc);
        errorButton.setText(button);
        errorButton.setOnClickListener(listener);
        show(errorView);
    }

    /**
     * Shows the given state view alone, or the layout's own children when it is null.
     */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == loadingView || child == errorView;
            boolean visible = state == null ? !isState : child == state;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}

// Stand-in for the maker's smiley refresh header (com.yyhd.library SmileyHeaderView), which can't
// be had: a plain empty view, since XRefreshView's stand-in draws its own spinner.
package com.yyhd.library.widgets.pulltorefresh.smileyloadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SmileyHeaderView extends View {

    public SmileyHeaderView(Context context) {
        super(context);
    }

    public SmileyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

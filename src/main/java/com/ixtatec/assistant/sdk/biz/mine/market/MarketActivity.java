/*
 * Opens a screen that shows only the fixed title 商城. start puts the caller's Bundle into the
 * Intent as extras, which onCreate does not read.
 */
package com.ixtatec.assistant.sdk.biz.mine.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BaseActivity;

/**
 * 商城
 */
public class MarketActivity extends BaseActivity {

    public static void start(Context context, Bundle args) {
        // No new-task flag is added, so the context should be an Activity.
        context.startActivity(new Intent(context, MarketActivity.class).putExtras(args));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setText("商城");
        setContentView(titleView);
    }
}

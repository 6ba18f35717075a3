/*
 * Shows the "title" extra as its only content. launch copies the given Bundle into the Intent and
 * opens it through startFrom from BaseActivity.
 */
package com.ixtatec.assistant.sdk.biz.mine.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BaseActivity;

/**
 * 任务列表，titled by the extra "title".
 */
public class TaskListActivity extends BaseActivity {

    public static void launch(Context context, Bundle args) {
        Intent intent = new Intent(context, TaskListActivity.class).putExtras(args);
        startFrom(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        // A missing extra gives null, which TextView shows as empty text.
        titleView.setText(getIntent().getStringExtra("title"));
        setContentView(titleView);
    }
}

package com.ixtatec.assistant.sandbox.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtatec.assistant.widgets.ToastUtils;

/**
 * Starts a game. The sandbox engine can't be had here, so the game is started by its own launch
 * intent; a game that is not installed only gets a toast.
 */
public class LauncherActivity extends Activity {

    public static void launch(Activity activity, String sandbox, String pkgName, String from) {
        Intent intent = new Intent(activity, LauncherActivity.class);
        intent.putExtra("sandbox", sandbox);
        intent.putExtra("pkgName", pkgName);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getIntent().getStringExtra("pkgName"));
        if (intent == null) {
            ToastUtils.show("请先下载游戏");
        } else {
            startActivity(intent);
        }
        finish();
    }
}

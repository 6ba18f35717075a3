/*
 * Shows an upgrade screen built in code: the new version name, the release notes and a button that
 * opens the download URL through ACTION_VIEW. launch passes the UpgradeInfo as a Serializable
 * extra and onCreate reads it back, so the activity needs that extra to be present.
 */
package com.ixtatec.assistant.sdk.biz.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.biz.common.CommonService;

/**
 * 版本更新：the new version, its notes and a button that opens the download URL.
 */
public class SelfUpgradeActivity extends BaseActivity {

    public static void launch(Context context, CommonService.UpgradeInfo upgradeInfo) {
        Intent intent = new Intent(context, SelfUpgradeActivity.class);
        intent.putExtra("upgradeInfo", upgradeInfo);
        // startFrom adds FLAG_ACTIVITY_NEW_TASK when the context is not an activity, so this works
        // from a service or the application context.
        startFrom(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CommonService.UpgradeInfo upgradeInfo =
                (CommonService.UpgradeInfo) getIntent().getSerializableExtra("upgradeInfo");
        // The screen has no layout file; the views are stacked top to bottom in the order they are
        // added.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView versionView = new TextView(this);
        versionView.setText("发现新版本：" + upgradeInfo.getVersionName());
        layout.addView(versionView);
        TextView notesView = new TextView(this);
        notesView.setText(upgradeInfo.getNotes());
        layout.addView(notesView);
        Button upgradeButton = new Button(this);
        upgradeButton.setText("立即更新");
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the download URL to any app that handles ACTION_VIEW; this screen stays
                // open behind it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeInfo.getDownloadUrl())));
            }
        });
        layout.addView(upgradeButton);
        setContentView(layout);
    }
}

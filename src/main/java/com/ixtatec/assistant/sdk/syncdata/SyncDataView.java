/*
 * Inflates the sync layout into itself and adds one text row per file name. Button taps go to a
 * single callback: cancel calls onCancel, and the sync button calls onSync with the typed code
 * under the key "auth". Taps do nothing until setActionCallback has been called.
 */
package com.ixtatec.assistant.sdk.syncdata;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.R;

import java.io.File;
import java.util.List;

/**
 * The sync dialog's content: the files to bring over, a field for the sync code, cancel and sync.
 */
public class SyncDataView extends LinearLayout implements View.OnClickListener {
    private EditText codeEdit;
    private SyncActionCallback callback;

    public SyncDataView(Context context, List<File> files) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.sync_data_view, this);
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.ll_sync_files);
        // files must not be null. SyncDataHelper.getSyncDataList returns null when the game left
        // nothing, so callers must check before building this view.
        for (File file : files) {
            TextView nameView = new TextView(context);
            nameView.setText(file.getName());
            listLayout.addView(nameView);
        }
        codeEdit = (EditText) findViewById(R.id.et_sync_code);
        findViewById(R.id.tv_sync_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sync_ok).setOnClickListener(this);
    }

    public void setActionCallback(SyncActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.tv_sync_cancel) {
            callback.onCancel();
        } else {
            Bundle args = new Bundle();
            args.putString("auth", codeEdit.getText().toString());
            callback.onSync(args);
        }
    }

    public interface SyncActionCallback {
        void onCancel();

        void onSync(Bundle args);
    }
}

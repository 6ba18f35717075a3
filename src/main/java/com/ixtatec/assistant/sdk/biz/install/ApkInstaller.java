package com.ixtatec.assistant.sdk.biz.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixtatec.assistant.sdk.biz.ad.AdDownloadStatusHelper;

import java.io.File;

/**
 * 安装下载的广告游戏
 */
public class ApkInstaller {

    /**
     * Remembers the install so that the package-added broadcast reports it, then opens the system
     * installer. A file URI is allowed at the app's target SDK 22.
     */
    public static void install(Context context, String apkPath, String pkgName) {
        AdDownloadStatusHelper.addPendingInstall(new AdDownloadStatusHelper.PendingInstall(2, apkPath, pkgName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

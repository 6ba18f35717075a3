/*
 * Tracks ad app downloads and installs for the sandbox and reports their state to weakly held UI
 * listeners. Download updates arrive as JSON in local broadcasts: ordinary ones go into the
 * ordered pendingDownloads list, and trial ones go into per-group maps that refreshTrialGroups
 * condenses into one entry per group in groupLatest. System package broadcasts then report
 * installs, drop installed trial groups and re-evaluate the pending state. The install methods
 * find an apk in apkDir by reading each archive's package name. registerReceivers must run before
 * any of this state changes, and unregisterReceivers detaches both receivers again.
 */
package com.ixtatec.assistant.sdk.biz.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixtatec.assistant.GameInstallUtils;
import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.PageTracker;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.install.ApkInstaller;
import com.ixtatec.assistant.sdk.sandbox.SandboxPaths;
import com.ixtatec.assistant.widgets.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdDownloadStatusHelper {

    /**
     * Order matters here: notifyPendingState reports the first matching item, and an update for a
     * known package is put back at the index of the entry it replaces.
     */
    public static List<AdResourceInfo> pendingDownloads = new ArrayList<>();//待下载或正在下载的列表
    /**
     * Maps a trial group id to a map from package name to the latest info received for that
     * package in the group.
     */
    public static Map<String, Map<String,AdResourceInfo>> trialGroups = new HashMap<>();
    public static Map<String,AdResourceInfo> groupLatest = new HashMap<>();
    /**
     * Keyed by package name, so a second install for the same package replaces the first; an entry
     * is consumed once that package is added or replaced.
     */
    public static Map<String, PendingInstall> pendingInstalls = new HashMap<>();
    /**
     * Resolved once when the class loads, so the application instance and its sandbox must already
     * exist by then.
     */
    public static File apkDir = new File(SandboxPaths.getRootDir(BoxApplication.getInstance().getSandbox()), "GDTDOWNLOAD/apk");

    /**
     * Handles both broadcast actions registered in registerReceivers; a missing or malformed
     * status extra throws inside the try and the update is dropped without changing any state.
     */
    private static BroadcastReceiver downloadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (TextUtils.equals("action_ad_notify_status", intent.getAction())) {
                String adDownloadStatus = intent.getStringExtra("ad_download_status");
                try {
                    AdResourceInfo pending = JsonParser.fromJson(new JSONObject(adDownloadStatus).toString(), AdResourceInfo.class);

                    // Status 8 is the value logged as a completed download here and chosen first
                    // by the selection logic further down.
                    if(pending.status == 8){
                        PageTracker.onEvent("ad_game_download_complete", null, pending.adPkgName);
                    }

                    // removePendingByPkg deletes the last entry for the package and returns its
                    // index, so the new info takes the same slot; e.g. [A,B,C] with an update for
                    // B becomes [A,C], then [A,B',C]. The start event is logged only the first
                    // time a package appears.
                    if(hasPendingPkg(pending.adPkgName)){
                        pendingDownloads.add(removePendingByPkg(pending.adPkgName),pending);//移除旧的任务
                    } else{
                        pendingDownloads.add(pending);
                        PageTracker.onEvent("ad_game_download_start", null, pending.adPkgName);
                    }

                    notifyPendingState();
                } catch (Exception e) {
                }
            }else if(TextUtils.equals("action_trial_ad_notify_status", intent.getAction())){
                String adDownloadStatus = intent.getStringExtra("ad_download_status");
                try {
                    AdResourceInfo pending = JsonParser.fromJson(new JSONObject(adDownloadStatus).toString(), AdResourceInfo.class);
                    if(pending.status == 8){
                        PageTracker.onEvent("ad_trial_game_download_complete", null, pending.adPkgName);
                    }
                    // A group key mapped to null is treated like a new group, with a fresh map
                    // created and stored.
                    if(trialGroups.containsKey(pending.groupId)){
                        Map<String,AdResourceInfo> pendingMap = trialGroups.get(pending.groupId);
                        if(pendingMap == null) {
                            pendingMap = new HashMap<>();
                        }
                        if(!pendingMap.containsKey(pending.adPkgName)){
                            PageTracker.onEvent("ad_trial_game_download_start", null, pending.adPkgName);
                        }
                        // Replaces any earlier entry for the same package, so each package appears
                        // at most once per group.
                        pendingMap.put(pending.adPkgName,pending);//移除旧的任务
                        trialGroups.put(pending.groupId,pendingMap);
                    } else{
                        PageTracker.onEvent("ad_trial_game_download_start", null, pending.adPkgName);
                        Map<String,AdResourceInfo> pendingMap = new HashMap<>();
                        pendingMap.put(pending.adPkgName,pending);
                        trialGroups.put(pending.groupId,pendingMap);
                    }

                    // Rebuilds groupLatest from every group, not only the changed one, and then
                    // notifies trial listeners.
                    refreshTrialGroups();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Listeners are held weakly and the lists are never pruned; cleared references stay in the
     * list and are skipped during notification.
     */
    private static List<WeakReference<StatusListener>> statusListeners = new ArrayList<>();
    private static List<WeakReference<TrialListener>> trialListeners = new ArrayList<>();

    private static void notifyDownloadClear(AdResourceInfo pending){
        for(WeakReference<StatusListener> listener:statusListeners){
            StatusListener statusListener = listener.get();
            if(statusListener != null){
                statusListener.onDownloadClear();
            }
        }
    }

    private static void notifyReceiveReward(AdResourceInfo pending){
        for(WeakReference<StatusListener> listener:statusListeners){
            StatusListener statusListener = listener.get();
            if(statusListener != null){
                statusListener.onReceiveReward(pending.desc);
            }
        }
    }

    private static void notifyProgress(AdResourceInfo pending){
        for(WeakReference<StatusListener> listener:statusListeners){
            StatusListener statusListener = listener.get();
            if(statusListener != null){
                statusListener.onProgressChanged(pending.progress,pending.desc);
            }
        }
    }

    private static void notifyCompleted(AdResourceInfo pending){
        for(WeakReference<StatusListener> listener:statusListeners){
            StatusListener statusListener = listener.get();
            if(statusListener != null){
                statusListener.onCompleted(pending.adPkgName,pending.desc);
            }
        }
    }

    private static void notifyTrialListeners(){
        for(WeakReference<TrialListener> listener:trialListeners){
            if(listener.get() != null){
                listener.get().onTrialChanged();
            }
        }
    }

    /**
     * No duplicate check is made, so registering the same listener twice gets it called twice per
     * event.
     */
    public static void addStatusListener(StatusListener listener){
        WeakReference<StatusListener> listenerWeakReference = new WeakReference<>(listener);
        statusListeners.add(listenerWeakReference);
    }

    public static void addPendingInstall(PendingInstall install){
        pendingInstalls.put(install.pkgName,install);
    }

    public static void addTrialListener(TrialListener listener){
        WeakReference<TrialListener> listenerWeakReference = new WeakReference<>(listener);
        trialListeners.add(listenerWeakReference);
    }

    /**
     * For each group, picks the status-8 entry if there is one, otherwise the status-4 entry with
     * the highest progress. If neither exists, it uses a blank placeholder with progress 0 and
     * null fields. Example: {a: status 4 at 30, b: status 4 at 70} gives b. Adding c with status 8
     * gives c, because the loop stops at the first status-8 entry it meets, in the map's iteration
     * order.
     */
    private static void refreshTrialGroups(){
        groupLatest.clear();
        for(Map.Entry<String,Map<String,AdResourceInfo>> entry:trialGroups.entrySet()){
            Map<String, AdResourceInfo> pending = entry.getValue();
            AdResourceInfo latest = new AdResourceInfo();
            for(Map.Entry<String,AdResourceInfo> packageEntry:pending.entrySet()){
                if(8 == packageEntry.getValue().status){
                    latest = packageEntry.getValue();
                    break;
                } else if(4 == packageEntry.getValue().status){
                    // The comparison is strict and the placeholder starts at 0, so a status-4
                    // entry at progress 0 is never chosen over the placeholder.
                    if(packageEntry.getValue().progress > latest.progress){
                        latest = packageEntry.getValue();
                    }
                }
            }

            groupLatest.put(entry.getKey(),latest);
        }

        notifyTrialListeners();
    }

    private static boolean hasPendingPkg(String pkg){
        for(AdResourceInfo item:pendingDownloads){
            if(TextUtils.equals(item.adPkgName,pkg)){
                return true;
            }
        }

        return false;
    }

    /**
     * Returns -1 when the package is absent; the receiver only calls this after hasPendingPkg has
     * returned true.
     */
    private static int removePendingByPkg(String pkg){
        for(int i=pendingDownloads.size()-1;i>=0;i--){
            if(TextUtils.equals(pendingDownloads.get(i).adPkgName,pkg)){
                pendingDownloads.remove(i);
                return i;
            }
        }
        return -1;
    }


    /**
     * The package argument is not used; this just re-evaluates the whole list.
     */
    public static void refreshAfterInstall(String pkg){
        notifyPendingState();
    }

    public static void removeInstalledPending(){
        // Walks backwards so that removing an item does not shift the indices still to be visited.
        for(int i=pendingDownloads.size()-1;i>=0;i--){
            if(GameInstallUtils.isInstalled(pendingDownloads.get(i).adPkgName)){
                pendingDownloads.remove(i);
            }
        }

        notifyPendingState();
    }

    /**
     * The filter also admits package removal, but only added and replaced actions are acted on
     * here; any exception, including intent data without a package, is swallowed.
     */
    private static final BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)||TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)){
                    String pkg = intent.getData().getSchemeSpecificPart();
                    // Reports the install once with the type and path stored earlier, then forgets
                    // the entry so a later replace of the same package reports nothing.
                    if(pendingInstalls.containsKey(pkg)){
                        PendingInstall install = pendingInstalls.get(pkg);
                        AdManager.getInstance().report(install.type,install.path,AdManager.INSTALLED);
                        pendingInstalls.remove(pkg);
                    }
                    boolean hasItem = false;
                    for(AdResourceInfo item:pendingDownloads){
                        if(TextUtils.equals(item.adPkgName,pkg)){
                            hasItem = true;
                            break;
                        }
                    }
                    if(hasItem){
                        refreshAfterInstall(pkg);
                        PageTracker.onEvent("ad_game_install_success", null, pkg);
                    }


                    // Scans every trial group; the break only leaves the inner loop, so when
                    // several groups hold the package, the last one visited wins.
                    AdResourceInfo trialPending = null;
                    for(Map.Entry<String,Map<String,AdResourceInfo>> entry:trialGroups.entrySet()){
                        Map<String, AdResourceInfo> pendingMap = entry.getValue();
                        if(pendingMap != null){
                            for(Map.Entry<String,AdResourceInfo>  ei:pendingMap.entrySet()){
                                if(TextUtils.equals(ei.getKey(),intent.getData().getSchemeSpecificPart())){
                                    trialPending = ei.getValue();
                                    PageTracker.onEvent("ad_trial_game_install_success", null, pkg);
                                    break;
                                }
                            }
                        }
                    }
                    if(trialPending != null){
                        // The whole group is dropped, not just the installed package, and
                        // groupLatest is rebuilt so listeners stop showing it.
                        if(trialGroups.containsKey(trialPending.groupId)){
                            //已经转为install信息不在显示，直接清空
                            Map<String,AdResourceInfo> pendingMap = trialGroups.get(trialPending.groupId);
                            if(pendingMap != null && pendingMap.containsKey(trialPending.adPkgName)){
                                trialGroups.remove(trialPending.groupId);
                                refreshTrialGroups();
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    public static void registerReceivers(Context context) {
        IntentFilter broadCastFilter = new IntentFilter();
        broadCastFilter.addAction("action_ad_notify_status");
        broadCastFilter.addAction("action_trial_ad_notify_status");

        // Download updates come through the in-process LocalBroadcastManager, while package
        // changes need a system receiver.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(
                downloadStatusReceiver, broadCastFilter);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter matches them only with this data
        // scheme.
        iFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, iFilter);
    }

    /**
     * Installs the downloaded apk of a trial game; drops the group when no apk for the package is found.
     * @param groupId
     * @param pkgName
     */
    public static void installTrialApk(String groupId, String pkgName){
        // If the directory is missing or empty, nothing happens and no message is shown. Every apk
        // whose package name matches is handed to the installer, not only the first one.
        if (apkDir.exists()) {
            File[] apkFiles = apkDir.listFiles();
            if (apkFiles != null && apkFiles.length > 0) {
                boolean hasItem = false;
                PackageManager pm = BoxApplication.getInstance().getPackageManager();
                for (File apkFile : apkFiles) {
                    PackageInfo pinfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                    if(pinfo != null && TextUtils.equals(pinfo.packageName,pkgName)){
                        ApkInstaller.install(BoxApplication.getInstance(), apkFile.getAbsolutePath(), pkgName);
                        hasItem = true;
                    }
                }

                if(!hasItem){
                    ToastUtils.show("安装文件不存在");
                    if(trialGroups.containsKey(groupId)){
                        trialGroups.remove(groupId);
                        refreshTrialGroups();
                    }
                }
            }
        }
    }

    /**
     * Installs the downloaded apk; drops the package from the pending list when no apk for it is found.
     * @param pkgName
     */
    public static void installApk(String pkgName){
        // The start event is logged before any file is found, so it is recorded even when the
        // install never begins.
        PageTracker.onEvent("ad_game_install_start", null, pkgName);

        if (apkDir.exists()) {
            File[] apkFiles = apkDir.listFiles();
            if (apkFiles != null && apkFiles.length > 0) {
                boolean hasItem = false;
                PackageManager pm = BoxApplication.getInstance().getPackageManager();
                for (File apkFile : apkFiles) {
                    PackageInfo pinfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                    if(pinfo != null && TextUtils.equals(pinfo.packageName,pkgName)){
                        ApkInstaller.install(BoxApplication.getInstance(), apkFile.getAbsolutePath(), pkgName);
                        hasItem = true;
                    }
                }

                if(!hasItem){
                    ToastUtils.show("安装文件不存在");
                    // Removes every entry for the package, walking backwards so removals do not
                    // skip indices.
                    for(int i=pendingDownloads.size()-1;i>=0;i--){
                        if(TextUtils.equals(pendingDownloads.get(i).adPkgName,pkgName)){
                            pendingDownloads.remove(i);
                        }
                    }
                    notifyPendingState();
                }
            }
        }
    }

    public static void unregisterReceivers(Context context) {
        // Both calls share one try, so if the first throws, the local receiver is not
        // unregistered.
        try {
            context.unregisterReceiver(packageReceiver);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(downloadStatusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies exactly one state, by priority. An empty list means cleared. Otherwise the first
     * item whose package is installed gives the reward; failing that, the first status-8 item
     * means completed, and failing that, the first status-4 item reports progress. If none match,
     * no listener is called.
     */
    private static void notifyPendingState(){
        if(pendingDownloads.isEmpty()){
            notifyDownloadClear(null);
        } else{
            for(AdResourceInfo item:pendingDownloads){
                if(GameInstallUtils.isInstalled(item.adPkgName)){
                    notifyReceiveReward(item);
                    return;
                }
            }

            for(AdResourceInfo item:pendingDownloads){
                if(8 == item.status){
                    notifyCompleted(item);
                    return;
                }
            }

            for(AdResourceInfo item:pendingDownloads){
                if(4 == item.status){
                    // The stored item is changed, so a status-4 item at 100 is both shown and kept
                    // as 99 until a later update replaces it.
                    if(item.progress == 100){
                        item.progress = 99;
                    }
                    notifyProgress(item);
                    return;
                }
            }
        }
    }

    /**
     * Holds the values passed back to AdManager.report when the package shows up in a package
     * broadcast.
     */
    public static class PendingInstall{
        public int type;
        public String path;
        public String pkgName;

        public PendingInstall(int type,String path,String pkgName){
            this.type = type;
            this.path = path;
            this.pkgName = pkgName;
        }
    }

    /**
     * Filled by JsonParser from the status JSON carried in the download broadcasts; groupId is
     * used only for trial downloads.
     */
    public static class AdResourceInfo implements Serializable {
        public String adPkgName;
        public int status;
        public String icon;
        public String title;
        public String desc;

        public int progress;

        public String groupId;
    }

    /**
     * Each notifyPendingState call invokes at most one of these methods on each live listener.
     */
    public interface StatusListener{
        void onDownloadClear();

        void onReceiveReward(String desc);

        void onProgressChanged(int progress,String desc);

        void onCompleted(String pkg,String desc);
    }

    public interface TrialListener{
        void onTrialChanged();
    }
}

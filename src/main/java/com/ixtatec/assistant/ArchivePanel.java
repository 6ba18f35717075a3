/*
 * Shows a collapsible panel of save archives for the current game and lets the user create,
 * restore and delete them. Archives are entries under sandbox/<game package> on external storage.
 * archiveFile builds those paths, and the listing code in saveArchive and refresh reads the same
 * directory. setup must run with show true before refresh(true), because only that path creates
 * the label, list and adapter the other methods use. The archives list is shared: refresh and
 * saveArchive reload it, DeleteArchiveListener removes from it, and ArchiveAdapter draws from it.
 * Saving runs on a plain worker thread, and restoring runs as an AsyncTask behind a confirmation
 * dialog.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.boxx.pz.help.k9.R;
import com.ixtatec.assistant.widgets.DialogUtils;
import com.ixtatec.assistant.widgets.DisScrollListView;
import com.ixtatec.assistant.widgets.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance whose fields carry panel state from setup to later refresh calls and row
 * clicks.
 */
public class ArchivePanel {
    private static ArchivePanel instance;

    /**
     * Frame the panel is added to. Its context inflates dialogs and rows, and it is stored even
     * when setup skips building the panel.
     */
    private FrameLayout container;
    private TextView archiveLabel;

    /**
     * Whether the archive list is shown. The header click toggles it and refresh resets it to
     * false.
     */
    private boolean expanded = false;
    private DisScrollListView archiveList;
    private ArchiveAdapter adapter;
    /**
     * Archive entries the adapter draws, in the order listArchives returns them. It is cleared and
     * refilled rather than reassigned because the adapter reads this same list object.
     */
    private List<File> archives = new ArrayList<>();
    /**
     * Loading dialog shared by restore tasks: set in onPreExecute and dismissed in
     * onRestoreResult.
     */
    private Dialog progressDialog;
    /**
     * Package of the game whose archives are shown. It is read when the instance is built and read
     * again by refresh(true).
     */
    private String gamePkgName = AgreementPrefs.getGamePkgName();

    private ArchivePanel() {

    }

    /**
     * Creates the instance on the first call. The second null check inside the lock stops a thread
     * that waited on the lock from building another instance.
     */
    public static ArchivePanel getInstance() {
        if (instance == null) {
            synchronized (ArchivePanel.class) {
                if (instance == null) {
                    instance = new ArchivePanel();
                }
            }
        }
        return instance;
    }

    /**
     * Builds <external storage>/sandbox/<pkgName>/<name>. Both directories are created if they are
     * missing, but the file itself is not. Callers check exists() to detect a name that is already
     * taken.
     */
    public static File archiveFile(String pkgName, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "sandbox");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dstDir = new File(dir, pkgName);
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }
        return new File(dstDir, name);
    }

    /**
     * Saves into archive on a new thread while a loading dialog is shown, then on the UI thread it
     * toasts the outcome, dismisses the dialog and reloads the list from sandbox/packageName.
     * context must be an Activity because it is cast to post back to the UI thread.
     */
    private void saveArchive(final Context context, final File archive, final String packageName) {
        final Dialog dialog = DialogUtils.showLoading(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    // The archive's parent directory name is the game's package, as laid out by
                    // archiveFile().
                    result = ArchiveUtils.saveArchive(context, archive, archive.getParentFile().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                // Any exception counts as a failure. The archive path is then deleted, so a retry
                // with the same name is not refused as taken.
                if (!result) {
                    FileUtils.delete(archive);
                }
                // A final copy so the UI-thread runnable can read the result.
                final boolean saved = result;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A toast needs a looper thread, so it is shown here rather than on the worker.
                        ToastUtils.show(context.getString(saved ? R.string.i7 : R.string.i4));
                        DialogUtils.dismiss(dialog);
                        // adapter is null when setup ran with show false, and then no list is
                        // reloaded.
                        if (adapter != null) {
                            // 重新读取存档列表
                            List<File> contents = ArchiveUtils.listArchives(Environment.getExternalStorageDirectory() + File.separator + "sandbox" + File.separator + packageName);
                            archives.clear();
                            // listArchives may return null, and the list is then left empty.
                            if (contents != null) {
                                archives.addAll(contents);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Stores the host frame and inflates the panel only when show is true. The header click
     * toggles the list, the label shows the selected archive name or a placeholder, and an empty
     * adapter is attached. Archives are not listed here, so the list stays empty until
     * refresh(true) or a save reloads it.
     */
    public void setup(FrameLayout frame, boolean show) {
        container = frame;
        if (!show) {
            return;
        }
        View v = LayoutInflater.from(frame.getContext()).inflate(R.layout.aa, null);
        archiveLabel = (TextView) v.findViewById(R.id.dh);
        archiveList = (DisScrollListView) v.findViewById(R.id.dj);
        v.findViewById(R.id.dg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                archiveList.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        });
        String name = AgreementPrefs.getSelectedArchive(gamePkgName);
        archiveLabel.setText(TextUtils.isEmpty(name) ? "无" : name);
        archiveList.setVisibility(expanded ? View.VISIBLE : View.GONE);
        adapter = new ArchiveAdapter();
        archiveList.setAdapter(adapter);
        frame.addView(v);
    }


    /**
     * Re-reads the game package and the selected archive, collapses the list and reloads archives
     * from that game's sandbox directory. When update is false nothing changes. It needs the views
     * that setup builds with show true.
     */
    public void refresh(boolean update) {
        if (!update) {
            return;
        }
        expanded = false;
        archiveList.setVisibility(View.GONE);
        // The package is re-read first so that the label and the listing below both follow a game
        // switch.
        gamePkgName = AgreementPrefs.getGamePkgName();
        String name = AgreementPrefs.getSelectedArchive(gamePkgName);
        archiveLabel.setText(TextUtils.isEmpty(name) ? "无" : name);

        List<File> contents = ArchiveUtils.listArchives(Environment.getExternalStorageDirectory() + File.separator + "sandbox" + File.separator + gamePkgName);

        archives.clear();
        if (contents != null) {
            archives.addAll(contents);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Click handler for a create row. It checks that the game is installed and that its archives
     * are not locked, then asks for a name in a dialog and saves under that name.
     */
    private class CreateArchiveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!GameInstallUtils.isInstalled(gamePkgName)) {
                ToastUtils.show("请先下载游戏");
                return;
            }

            if (AgreementPrefs.isArchiveLocked(gamePkgName)) {
                ToastUtils.showRes(R.string.cp);
                return;
            }
            // The dialog's buttons are views in the inflated layout, not AlertDialog buttons, so
            // each one dismisses the dialog itself.
            View inputView = LayoutInflater.from(container.getContext()).inflate(R.layout.b2, null);
            final AlertDialog dialog = new AlertDialog.Builder(container.getContext())
                    .setView(inputView)
                    .create();
            dialog.show();
            final EditText text = (EditText) inputView.findViewById(R.id.eu);

            inputView.findViewById(R.id.ev).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            inputView.findViewById(R.id.ew).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is trimmed and must be 1 to 16 characters, with no path separator.
                    // On an error the dialog stays open so the name can be edited.
                    String name = text.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showRes(R.string.i2);
                    } else if (name.length() < 1 || name.length() > 16 || name.contains(File.separator)) {
                        ToastUtils.showRes(R.string.i3);
                    } else {
                        // archiveFile creates the game's directory even when the name is then
                        // refused as taken.
                        File archive = archiveFile(gamePkgName, name);
                        // A taken name keeps the dialog open. Only a save that has started closes
                        // it.
                        if (archive.exists()) {
                            ToastUtils.show(container.getContext().getString(R.string.i_));
                        } else {
                            saveArchive(container.getContext(), archive, gamePkgName);
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * One object per archive row plays three roles: the row's click listener, the confirmation
     * dialog's button listener, and, as a fresh copy made on confirm, the AsyncTask that runs the
     * restore.
     */
    private class RestoreArchiveTask extends AsyncTask<String, Void, Boolean> implements DialogInterface.OnClickListener, View.OnClickListener {

        private File file;

        public RestoreArchiveTask(File file) {
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The parameters are not used.
            return restoreInBackground(params);
        }

        /**
         * Runs off the UI thread. It stops the game first, then restores the archive for
         * gamePkgName.
         */
        protected Boolean restoreInBackground(String... params) {
            GameInstallUtils.stopGame(container.getContext(), gamePkgName);
            return ArchiveUtils.restoreArchive(container.getContext(), file.getAbsolutePath(), gamePkgName, null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onRestoreResult(result);
        }

        /**
         * Runs on the UI thread. A successful restore records this archive as selected and shows
         * its full file name in the label. In every case a toast reports the outcome and the
         * shared loading dialog is dismissed.
         */
        protected void onRestoreResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                AgreementPrefs.setSelectedArchive(gamePkgName, file.getName());
                archiveLabel.setText(file.getName());
            }
            ToastUtils.show(container.getContext().getString(result ? R.string.id : R.string.ic));
            DialogUtils.dismiss(progressDialog);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    // A new task is built because an AsyncTask instance can execute only once, and
                    // this instance is also the row listener, which may be clicked again.
                    new RestoreArchiveTask(file).execute(new String[0]);
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            if (!GameInstallUtils.isInstalled(gamePkgName)) {
                ToastUtils.show("请先下载游戏");
                return;
            }
            // listFiles is non-null only for a readable directory, so only a directory with at
            // least one entry offers a restore. Anything else gets an error toast.
            if (file.exists() && file.listFiles() != null && file.listFiles().length != 0) {
                // The title uses the whole name for a directory and otherwise the name up to its
                // last dot, so "slot1.bak" gives "slot1".
                new AlertDialog.Builder(container.getContext())
                        .setTitle(container.getContext().getString(R.string.ib, file.isDirectory() ? file.getName() : file.getName().substring(0, file.getName().lastIndexOf("."))))
                        .setPositiveButton(R.string.bn, this)
                        .setNegativeButton(R.string.bj, this)
                        .create()
                        .show();
            } else {
                ToastUtils.showRes(R.string.eb);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the panel field so that onRestoreResult of the same task can dismiss it.
            progressDialog = DialogUtils.showLoading(container.getContext());
        }
    }

    /**
     * Delete listener for one archive row. A click on the icon asks for confirmation, and the
     * positive button deletes the archive.
     */
    private class DeleteArchiveListener implements DialogInterface.OnClickListener, View.OnClickListener {

        private File file;

        public DeleteArchiveListener(File file) {
            this.file = file;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // After a restore the label holds the selected archive's full file name, so a
                    // match means the selected archive is being deleted and the stored selection
                    // is cleared as well.
                    if (TextUtils.equals(file.getName(), archiveLabel.getText())) {
                        archiveLabel.setText("无");
                        AgreementPrefs.setSelectedArchive(gamePkgName, null);
                    }
                    // The entry is removed from the list before the files are deleted, so the
                    // redraw below no longer shows it.
                    archives.remove(file);
                    FileUtils.delete(file);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(v.getContext())
                    .setTitle("确定删除此存档？")
                    .setNegativeButton(android.R.string.cancel, this)
                    .setPositiveButton(android.R.string.ok, this)
                    .create()
                    .show();
        }
    }

    /**
     * Adapter over the shared archives list with a fixed count of three rows. Positions below
     * archives.size() draw an archive, and every other position draws a create row. With one
     * archive, row 0 is that archive and rows 1 and 2 are create rows. Archives past index 2 get
     * no row.
     */
    private class ArchiveAdapter extends BaseAdapter {


        public File getFile(int position) {
            return archives.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is an archive row and type 0 a create row. getView switches on this value.
            return position < archives.size() ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArchiveViewHolder holder;
            // Rows are recycled with their holder kept as the view tag, so each bind resets the
            // visibility and listeners for the role of its position.
            if (convertView == null) {
                convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.b5, null);
                holder = new ArchiveViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ArchiveViewHolder) convertView.getTag();
            }
            switch (getItemViewType(position)) {
                case 0:
                    holder.addRow.setVisibility(View.VISIBLE);
                    holder.archiveRow.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new CreateArchiveListener());
                    break;
                case 1:
                    holder.addRow.setVisibility(View.GONE);
                    holder.archiveRow.setVisibility(View.VISIBLE);
                    File file = archives.get(position);
                    // Size counts only regular files directly inside the archive and skips
                    // subdirectories. A plain file has no listing and shows a size of 0.
                    long size = 0;
                    File[] contents = file.listFiles();
                    if (contents != null) {
                        for (File content : contents) {
                            if (content.isFile()) {
                                size += content.length();
                            }
                        }
                    }
                    holder.size.setText(container.getContext().getString(R.string.e_, Formatter.formatFileSize(container.getContext(), size)));
                    if (file.isFile()) {
                        // A plain file shows its name up to the last dot, and a directory shows
                        // its full name.
                        holder.title.setText(file.getName().substring(0, file.getName().lastIndexOf(".")));
                    } else {
                        holder.title.setText(file.getName());
                    }
                    // SimpleDateFormat formats the last-modified time in the device's default
                    // locale and time zone.
                    holder.date.setText(container.getContext().getString(R.string.i5, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(file.lastModified())));
                    // New listeners bound to this file replace the ones from the row's earlier
                    // position.
                    holder.icon.setOnClickListener(new DeleteArchiveListener(file));
                    holder.itemView.setOnClickListener(new RestoreArchiveTask(file));
                    break;
            }
            return convertView;
        }
    }
}

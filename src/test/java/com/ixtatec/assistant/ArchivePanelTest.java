/*
 * Robolectric tests of the archive panel, where each archive is a named folder copied from a
 * game's data folder, listed as rows with create, restore and delete. The helpers install, write,
 * read, start, waitFor, ext and PKG are imported from StarterFragmentTest. Each test first lays
 * out files and preferences, then starts the screen and drives it through list rows, dialogs and
 * the latest toast.
 */
package com.ixtatec.assistant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.*;

import com.boxx.pz.help.k9.R;
import com.ixtatec.assistant.sdk.BoxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;

import static com.ixtatec.assistant.sdk.biz.basemainstart.StarterFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchivePanelTest {
    /**
     * data is the game folder that archives copy from and restore into; archives holds one
     * subfolder per archive, named after it.
     */
    private final File data = ext("sandbox/data/" + PKG);
    private final File archives = ext("sandbox/" + PKG);
    private FragmentActivity activity;

    private ListView list() {
        return (ListView) activity.findViewById(R.id.dj);
    }

    /**
     * Builds a fresh row through the adapter with no convertView, so clicks reach the listeners
     * bound on that new view.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.dh)).getText().toString();
    }

    private static void toast(String text) throws Exception {
        // Polls because the toast appears only once the panel's work has finished.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types a name into the create dialog and confirms it. */
    private static AlertDialog name(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.eu)).setText(name);
        dialog.findViewById(R.id.ew).performClick();
        // Returned so a caller can check whether the dialog stayed open after a refusal.
        return dialog;
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the assertions read files or labels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createCopiesTheGameDataIntoANewArchive() throws Exception {
        install(PKG, 1);
        write(new File(data, "save.dat"), "lv3");
        activity = start();
        row(0).performClick();
        name("第一关");
        toast("存档成功");
        assertEquals("lv3", read(new File(archives, "第一关/save.dat")));
        // The new archive takes row 0 with view type 1; the create row, type 0, follows the
        // archive rows.
        assertEquals(1, list().getAdapter().getItemViewType(0));
    }

    @Test
    public void createRefusesUntilInstalledUnlockedNamedAndWithData() throws Exception {
        new File(archives, "旧档").mkdirs();
        activity = start();
        row(2).performClick();
        toast("请先下载游戏");
        install(PKG, 1);
        // The lock is a boolean named archive_locked_ plus the package, in the agreement
        // preferences; it refuses before any name dialog opens.
        BoxApplication.getContext().getSharedPreferences("agreement", 0).edit().putBoolean("archive_locked_" + PKG, true).commit();
        row(2).performClick();
        toast("存档已锁定");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        BoxApplication.getContext().getSharedPreferences("agreement", 0).edit().putBoolean("archive_locked_" + PKG, false).commit();
        row(2).performClick();
        // A single space counts as no name.
        name(" ");
        toast("请输入存档名称");
        // Seventeen characters, one over the sixteen allowed.
        name("12345678901234567");
        toast("存档名称为1到16个字");
        // A duplicate name is refused while the dialog stays open for another try.
        AlertDialog dialog = name("旧档");
        toast("存档名称已存在");
        assertTrue(dialog.isShowing());
        // No save file was written, so there is nothing to copy: creation fails and leaves no
        // folder behind.
        name("空档");
        toast("存档失败");
        assertFalse(new File(archives, "空档").exists());
    }

    @Test
    public void restoreCopiesTheArchiveBackAndLabelsIt() throws Exception {
        install(PKG, 1);
        write(new File(archives, "a1/save.dat"), "old");
        write(new File(data, "save.dat"), "new");
        write(new File(data, "later.dat"), "written after saving");
        activity = start();
        row(0).performClick();
        // The confirm dialog's title quotes the archive name.
        assertEquals("确定读取存档“a1”？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        toast("读档成功");
        assertEquals("old", read(new File(data, "save.dat")));
        // later.dat is gone, so restoring replaces the data folder with the archive's contents
        // instead of merging them.
        assertFalse(new File(data, "later.dat").exists());
        assertEquals("a1", label());
        // Restoring records the archive as selected, which the label shows.
        assertEquals("a1", AgreementPrefs.getSelectedArchive(PKG));
    }

    @Test
    public void restoreOfAnEmptyArchiveSaysNoData() throws Exception {
        install(PKG, 1);
        new File(archives, "empty").mkdirs();
        activity = start();
        row(0).performClick();
        toast("存档没有数据");
        // An archive with no files is refused before any confirm dialog opens.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deleteRemovesTheArchiveAndClearsItsLabel() throws Exception {
        write(new File(archives, "a1/save.dat"), "old");
        AgreementPrefs.setSelectedArchive(PKG, "a1");
        activity = start();
        assertEquals("a1", label());
        row(0).findViewById(R.id.f_).performClick();
        confirm();
        assertFalse(new File(archives, "a1").exists());
        // Deleting the selected archive resets the label to 无 and clears the stored selection.
        assertEquals("无", label());
        assertNull(AgreementPrefs.getSelectedArchive(PKG));
        assertEquals(0, list().getAdapter().getItemViewType(0));
    }

    @Test
    public void rowsShowArchivesNewestFirstWithTheirTopLevelSize() throws Exception {
        write(new File(archives, "old/a"), "0123456789");
        // sub/b sits one level down, so it is left out of the size, which counts only files
        // directly in the archive folder.
        write(new File(archives, "old/sub/b"), "not counted");
        write(new File(archives, "new/a"), "01234");
        // An older modification time puts old below new; rows are two archives plus the create
        // row, giving count 3.
        new File(archives, "old").setLastModified(1000000000000L);
        activity = start();
        assertEquals(3, list().getAdapter().getCount());
        assertEquals(1, list().getAdapter().getItemViewType(1));
        assertEquals(0, list().getAdapter().getItemViewType(2));
        View row = row(1);
        assertEquals("old", ((TextView) row.findViewById(R.id.f8)).getText().toString());
        // Size is the 10 bytes of old/a, formatted by Formatter.formatFileSize after the 大小：
        // prefix.
        assertEquals("大小：" + Formatter.formatFileSize(activity, 10), ((TextView) row.findViewById(R.id.fa)).getText().toString());
        assertEquals("new", ((TextView) row(0).findViewById(R.id.f8)).getText().toString());
    }
}

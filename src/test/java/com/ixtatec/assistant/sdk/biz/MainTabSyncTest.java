/*
 * Checks the sync dialog that MainTabActivity shows when the "sync_data_done" flag is cleared. The
 * dialog lists the files staged in the game's external sync folder. It copies them into the
 * sandbox only when the entered code matches the staged auth file. Each test gets its own
 * StubServer, whose URL is saved before the activity runs.
 */
package com.ixtatec.assistant.sdk.biz;

import android.app.AlertDialog;
import android.widget.*;

import com.ixtatec.assistant.AgreementPrefs;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.server.StubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;

import static com.ixtatec.assistant.sdk.biz.basemainstart.StarterFragmentTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainTabSyncTest {
    /**
     * Started in setUp and stopped in tearDown, so each test talks to a fresh server.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        AgreementPrefs.saveServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the main tab afresh, as on a first start, and answers its sync dialog with code. */
    private static AlertDialog sync(String code) {
        // commit() writes synchronously, so the cleared flag is in place before the activity below
        // reads it and decides to show the dialog.
        BoxApplication.getContext().getSharedPreferences("agreement", 0).edit().putBoolean("sync_data_done", false).commit();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Relies on the setup above having shown an AlertDialog; the latest one Robolectric
        // recorded is taken as the sync dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_sync_code)).setText(code);
        // A null code presses cancel; any text, right or wrong, presses OK.
        dialog.findViewById(code == null ? R.id.tv_sync_cancel : R.id.tv_sync_ok).performClick();
        return dialog;
    }

    @Test
    public void syncDialogListsFilesAndCopiesThemOnTheRightCodeOnce() throws Exception {
        install(PKG, 3);
        write(ext("Android/data/" + PKG + "/files/sync/3/save.dat"), "synced");
        // The auth file holds the right code: "0000" below is refused, "1234" accepted.
        write(ext("Android/data/" + PKG + "/files/sync/3/auth"), "1234");
        File target = ext("sandbox/data/" + PKG + "/save.dat");

        AlertDialog dialog = sync(null);
        LinearLayout files = (LinearLayout) dialog.findViewById(R.id.ll_sync_files);
        // Two files are staged but only one row appears: save.dat is listed, the auth file is not.
        assertEquals(1, files.getChildCount());
        assertEquals("save.dat", ((TextView) files.getChildAt(0)).getText().toString());
        assertFalse(dialog.isShowing());
        // A second start without clearing the flag must show no new dialog, so the latest recorded
        // dialog stays the same object.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        sync("0000");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(target.exists());
        sync("1234");
        // The copy finishes off the calling thread, so poll until the target file appears.
        waitFor(target::exists);
        assertEquals("synced", read(target));
    }
}

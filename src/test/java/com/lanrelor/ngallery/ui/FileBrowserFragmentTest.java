/*
 * Drives the file browser fragment inside a GalleryHost over a DCIM folder that holds a.jpg, b.jpg
 * and a Camera folder containing c.jpg. Every action is followed by settle, which waits out the
 * fragment's background listing before any rows are read. The tests check row order, the selection
 * counter and confirm button, what reaches the host through onExchange, folder navigation and
 * scroll position, and how a pause, a recreation or removed storage change the listing.
 */
package com.lanrelor.ngallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrelor.ngallery.R;
import com.seltatra.lib.pfs.file.exchange.ExchangeFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserFragmentTest {

    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    private ActivityController<GalleryHost> controller;
    private GalleryHost host;
    private FileBrowserFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted first so that DCIM can be written; mkdirs also creates DCIM
        // itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(new File(dcim, "Camera").mkdirs());
        // b.jpg is created before a.jpg, yet the rows expect a.jpg first, so creation order does
        // not decide the listing.
        for (File file : new File[]{new File(dcim, "b.jpg"), new File(dcim, "a.jpg"), new File(dcim, "Camera/c.jpg")}) {
            assertTrue(file.createNewFile());
        }
    }

    private void open() throws InterruptedException {
        // setup runs the activity from create through resume. Each call makes a new host and
        // fragment, so a second open in one test works on a fresh pair.
        controller = Robolectric.buildActivity(GalleryHost.class).setup();
        host = controller.get();
        fragment = FileBrowserFragment.newInstance(host);
        host.show(fragment);
        settle();
    }

    /** Lets the listing task finish and the UI catch up. */
    private void settle() throws InterruptedException {
        // Gives the task at most 500 rounds of 10 ms, about five seconds, idling the main looper
        // each round so that its posted result is delivered. With no task yet, the loop is
        // skipped.
        for (int i = 0; i < 500 && fragment.listTask != null && fragment.listTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever the finished task posted last.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return fragment.getView().findViewById(R.id.rv_files);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            // Reads bound rows only, so every position must be laid out, as the few rows here are.
            names.add(((TextView) list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private void tap(int id) throws InterruptedException {
        fragment.getView().findViewById(id).performClick();
        settle();
    }

    private void tapRow(int position) throws InterruptedException {
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private void assertSelection(int count, String label, int colour) {
        Button confirm = fragment.getView().findViewById(R.id.btn_confirm);
        assertEquals(String.valueOf(count), ((TextView) fragment.getView().findViewById(R.id.tv_selected_count)).getText().toString());
        assertEquals(label, confirm.getText().toString());
        assertEquals(host.getColor(colour), ((GradientDrawable) confirm.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void picksFilesAndHandsThemToTheHostInOrder() throws Exception {
        open();
        assertEquals(List.of("..", "Camera/", "a.jpg", "b.jpg"), rows());
        // Row indices are 0 "..", 1 "Camera/", 2 a.jpg and 3 b.jpg, so b.jpg is picked first.
        tapRow(3);
        tapRow(2);
        assertSelection(2, "Confirm (2)", R.color.confirm_enabled);
        // The keep-source box starts unchecked, since a single tap leads to keepSource being true.
        tap(R.id.cb_keep_source);
        tap(R.id.btn_confirm);

        assertTrue(host.keepSource);
        List<String> names = new ArrayList<>();
        for (ExchangeFile file : host.files) {
            names.add(file.getName());
        }
        // Files reach the host in the order they were tapped, not in listing order, and confirming
        // removes the fragment.
        assertEquals(List.of("b.jpg", "a.jpg"), names);
        assertFalse(fragment.isAdded());
    }

    @Test
    public void togglesFilesAndSelectAllSkipsFolders() throws Exception {
        open();
        tapRow(2);
        assertSelection(1, "Confirm (1)", R.color.confirm_enabled);
        tapRow(2);
        assertSelection(0, "Confirm", R.color.confirm_disabled);
        // Select all counts only the two files, leaving out ".." and Camera/; a second tap clears
        // the selection.
        tap(R.id.tv_select_all);
        assertSelection(2, "Confirm (2)", R.color.confirm_enabled);
        tap(R.id.tv_select_all);
        assertSelection(0, "Confirm", R.color.confirm_disabled);
    }

    @Test
    public void opensFoldersAndComesBackUpAtTheSameScroll() throws Exception {
        open();
        int scroll = ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition();
        tapRow(1);
        assertEquals(List.of("..", "c.jpg"), rows());
        // Row 0, "..", climbs back to DCIM.
        tapRow(0);
        assertEquals(List.of("..", "Camera/", "a.jpg", "b.jpg"), rows());
        assertEquals(scroll, ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition());
        tapRow(1);
        // Inside Camera, back climbs one level instead of leaving, which brings back the four DCIM
        // rows.
        fragment.onBackPressed();
        settle();
        assertEquals(4, rows().size());
    }

    @Test
    public void aListingDroppedByPauseRunsAgainOnResume() throws Exception {
        open();
        // Clicks without settle, so the pause arrives while the Camera listing may still be
        // running.
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        controller.pause();
        controller.resume();
        settle();
        assertEquals(List.of("..", "c.jpg"), rows());
    }

    @Test
    public void theHostsRecreationRecreatesTheFragmentAtTheRoot() throws Exception {
        open();
        tapRow(1);
        host = controller.recreate().get();
        // The recreated host holds a new fragment instance, found by its container id, and it
        // starts at DCIM rather than Camera.
        fragment = (FileBrowserFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        settle();
        assertEquals(List.of("..", "Camera/", "a.jpg", "b.jpg"), rows());
    }

    @Test
    public void cancelAndBackAtTheRootLeaveWithoutHandingOver() throws Exception {
        open();
        tapRow(2);
        tap(R.id.tv_cancel);
        assertFalse(fragment.isAdded());
        // A new host and fragment; host.files below belongs to this second host.
        open();
        fragment.onBackPressed();
        settle();
        assertFalse(fragment.isAdded());
        // Null means onExchange was never called.
        assertNull(host.files);
    }

    @Test
    public void unreadableDcimShowsTheFailureAndListsNothing() throws Exception {
        // Storage reads as removed before the fragment opens, though the files created in setUp
        // stay on disk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open();
        assertEquals(host.getString(R.string.mount_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getAdapter().getItemCount());
    }
}

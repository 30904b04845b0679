/*
 * Runs the media album fragment in a GalleryHost over three small PNG files. It checks the grid,
 * the tap-to-check cells, the select and deselect controls, the counter and confirm button, and
 * the hand-over to the host. Each click is followed by idling the main looper so that the
 * fragment's updates are applied before asserting.
 */
package com.lanrelor.ngallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.model.MediaFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaAlbumFragmentTest {

    private GalleryHost host;
    private MediaAlbumFragment fragment;
    /**
     * Kept so that expected results can be compared with the same MediaFile objects given to the
     * fragment.
     */
    private final ArrayList<MediaFile> media = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(GalleryHost.class).setup().get();
        for (String name : new String[]{"one.png", "two.png", "three.png"}) {
            File image = new File(host.getCacheDir(), name);
            // Real 64 by 64 images are written with ImageIO so that the thumbnail view receives a
            // drawable.
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", image);
            media.add(new MediaFile(image.getPath()));
        }
        fragment = MediaAlbumFragment.newInstance("Album", media);
        host.show(fragment);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private View cell(int position) {
        return ((RecyclerView) view(R.id.rv_media)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * cells gives the expected checkbox state from position 0 upward; with none given, only the
     * counter and button are checked. The button is enabled and labelled "Confirm (n)" only when n
     * is above 0.
     */
    private void assertChecked(int count, boolean... cells) {
        assertEquals(String.valueOf(count), ((TextView) view(R.id.tv_selected_count)).getText().toString());
        Button confirm = (Button) view(R.id.btn_confirm);
        assertEquals(count > 0, confirm.isEnabled());
        assertEquals(count > 0 ? "Confirm (" + count + ")" : "Confirm", confirm.getText().toString());
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i], ((CheckBox) cell(i).findViewById(R.id.cb_checked)).isChecked());
        }
    }

    @Test
    public void checkedMediaGoToTheHostWithoutKeepingSource() {
        RecyclerView grid = (RecyclerView) view(R.id.rv_media);
        // Four columns over three items puts every cell in one row, and each cell is square.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(cell(0).getWidth(), cell(0).getHeight());
        assertNotNull(((ImageView) cell(0).findViewById(R.id.iv_thumbnail)).getDrawable());
        assertChecked(0);

        click(cell(1));
        assertChecked(1, false, true, false);
        // Keep source starts checked here, the opposite of the file browser, and one click turns
        // it off.
        assertTrue(((CheckBox) view(R.id.cb_keep_source)).isChecked());
        click(view(R.id.cb_keep_source));
        click(view(R.id.btn_confirm));

        assertFalse(host.keepSource);
        // The host receives a list equal to one holding only the second media file, and confirming
        // removes the fragment.
        assertEquals(List.of(media.get(1)), host.files);
        assertFalse(fragment.isAdded());
    }

    @Test
    public void tapTogglesAndSelectAllSwapsWithDeselectAll() {
        click(cell(0));
        assertChecked(1, true, false, false);
        click(cell(0));
        assertChecked(0, false, false, false);

        click(view(R.id.tv_select_all));
        assertChecked(3, true, true, true);
        // While everything is checked, select all is hidden and deselect all takes its place.
        assertEquals(View.GONE, view(R.id.tv_select_all).getVisibility());
        click(view(R.id.tv_deselect_all));
        assertChecked(0, false, false, false);
        assertEquals(View.VISIBLE, view(R.id.tv_select_all).getVisibility());
    }

    @Test
    public void theSelectionStaysWhenTheViewComesBackFromTheBackStack() {
        click(cell(1));
        // Replacing the album with an empty fragment on the back stack tears down its view;
        // popping the stack brings the view back.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        host.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        // The checked cell survives, so the selection is kept outside the view.
        assertChecked(1, false, true, false);
    }

    @Test
    public void cancelLeaves() {
        // Cancel on its own removes the fragment.
        click(view(R.id.tv_cancel));
        assertFalse(fragment.isAdded());
    }
}

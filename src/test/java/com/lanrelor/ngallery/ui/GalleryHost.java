/*
 * Acts as the listener the fragments report to, keeping the last keepSource and files so that
 * tests can read them.
 */
package com.lanrelor.ngallery.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.seltatra.lib.pfs.file.exchange.ExchangeFile;
import com.seltatra.lib.pfs.file.exchange.ExchangeListener;

import java.util.List;

/** A host of the gallery's fragments, as the README shows: it takes what they hand over. */
public class GalleryHost extends AppCompatActivity implements ExchangeListener {

    /**
     * A boxed Boolean stays null until onExchange runs, so tests can tell "no hand-over" apart
     * from false; files works the same way.
     */
    Boolean keepSource;
    List<? extends ExchangeFile> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate because AppCompat views need an AppCompat theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
    }

    void show(Fragment fragment) {
        // The fragment is added to the back stack, so popping the stack removes it. The commit
        // runs later, which is why the tests idle the main looper.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onExchange(boolean keepSource, List<? extends ExchangeFile> files) {
        this.keepSource = keepSource;
        this.files = files;
    }
}

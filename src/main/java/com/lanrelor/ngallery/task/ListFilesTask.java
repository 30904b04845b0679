/*
 * Runs as an AsyncTask: execute(dir) reads only its first argument, the work runs in
 * doInBackground off the UI thread, and the callback runs from onPostExecute. A failed listing
 * becomes an empty, modifiable list, so the callback never has to handle an error.
 */
package com.lanrelor.ngallery.task;

import android.os.AsyncTask;

import com.seltatra.lib.pfs.exception.PfsIOException;
import com.seltatra.lib.pfs.file.PrivateFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists a folder off the UI thread, folders first, then by name, and hands the list to its callback
 * on the UI thread unless cancelled. A folder that cannot be listed gives an empty list.
 */
public class ListFilesTask extends AsyncTask<PrivateFile, Void, List<PrivateFile>> {

    public interface Callback {
        void onListed(List<PrivateFile> files);
    }

    private final Callback callback;

    public ListFilesTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected List<PrivateFile> doInBackground(PrivateFile... dirs) {
        List<PrivateFile> files;
        try {
            // Only dirs[0] is read, so execute must be given at least one folder.
            files = dirs[0].listFiles();
        } catch (PfsIOException e) {
            return new ArrayList<>();
        }
        // Example: b.jpg, Photos and a.png sort to Photos, a.png, b.jpg; two folders or two files
        // compare by name, ignoring case.
        Collections.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        return files;
    }

    @Override
    protected void onPostExecute(List<PrivateFile> files) {
        // Android skips onPostExecute once the task is cancelled, so a cancelled task never
        // reaches the callback.
        callback.onListed(files);
    }
}

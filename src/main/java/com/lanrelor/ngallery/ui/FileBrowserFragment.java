/*
 * Lets the user browse a private file system rooted at the external DCIM location, pick files, and
 * hand them to the host activity as an exchange request. The listing starts only after the mount
 * begun in onCreateView succeeds. Then loadDirectory runs a ListFilesTask on the shared executor,
 * and onDirectoryLoaded passes the result to PrivateFileAdapter. In that adapter row 0 is the up
 * entry and each later row maps to currentFiles shifted by one. Opening a folder pushes the
 * current scroll position onto scrollStack, and going back pops it into pendingScroll, which is
 * applied once the parent's listing arrives. The selection set is kept across folders, and
 * confirming sends it with the keep-source flag to the host's ExchangeListener before the fragment
 * is popped.
 */
package com.lanrelor.ngallery.ui;

import logging.AppLog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import backpress.OnBackPressedListener;
import decoration.LinearDividerDecoration;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.task.ListFilesTask;
import com.lanrelor.ngallery.ui.adapter.PrivateFileAdapter;
import com.seltatra.commons.async.ExecutorProvider;
import com.seltatra.commons.utils.FormattedLog;
import com.seltatra.commons.utils.ToastUtils;
import com.seltatra.lib.pfs.MountPathCallback;
import com.seltatra.lib.pfs.PrivateFileSystem;
import com.seltatra.lib.pfs.compat.PfsCompatType;
import com.seltatra.lib.pfs.exception.PfsIOException;
import com.seltatra.lib.pfs.file.PrivateFile;
import com.seltatra.lib.pfs.file.exchange.ExchangeListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Stack;

public class FileBrowserFragment extends Fragment implements OnBackPressedListener {

    private static final String TAG = AppLog.tag(FileBrowserFragment.class);
    private RecyclerView recyclerView;
    /**
     * Set only when mounting succeeds; while it is null, back leaves the browser instead of moving
     * up a folder.
     */
    private PrivateFile rootDir;
    private PrivateFile currentDir;
    /**
     * Listing the adapter shows; list index i is adapter position i + 1 because position 0 is the
     * up row.
     */
    private List<PrivateFile> currentFiles;
    /**
     * Insertion-ordered, so the list sent on confirm keeps the order in which files were picked;
     * created in onCreateView and kept while the user moves between folders.
     */
    private LinkedHashSet<PrivateFile> selectedFiles;
    private ExchangeListener exchangeListener;
    private TextView selectedCountView;
    private TextView clearView;
    private CheckBox keepSourceCheckBox;
    private Button confirmButton;
    /**
     * Starts false and follows the checkbox; it is sent with the selection on confirm.
     */
    private boolean keepSource;
    /**
     * Listing in flight; onPause sets it to null so onResume knows a new listing is needed.
     */
    ListFilesTask listTask;
    private TextView selectAllView;
    private PrivateFileAdapter adapter;
    private final PrivateFileSystem fileSystem;
    /**
     * Given by the constructor and replaced with the attached context in onAttach; the mount
     * prompts use it.
     */
    private AppCompatActivity activity;

    /** Used by Android when it recreates the fragment; the host is taken in onAttach. */
    public FileBrowserFragment() {
        this(null);
    }

    public FileBrowserFragment(AppCompatActivity activity) {
        this.activity = activity;
        // The file system is fixed for the fragment's life, but its root is known only after
        // changeMountPath reports success.
        fileSystem = PrivateFileSystem.getExternalDCIM();
    }

    public static FileBrowserFragment newInstance(AppCompatActivity activity) {
        FileBrowserFragment fragment = new FileBrowserFragment(activity);
        Bundle args = new Bundle();
        // The bundle stays empty because the activity travels through the constructor, not through
        // arguments.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Walks the listing and toggles each non-directory entry, turning list index i into adapter
     * position i + 1 as toggleSelection expects. Nothing happens before the first listing arrives
     * or for an empty folder.
     */
    private void selectAll() {
        if (currentFiles == null) {
            return;
        }

        if (currentFiles.size() == 0) {
            return;
        }

        for (int i = 0; i < currentFiles.size(); i++) {
            if (!currentFiles.get(i).isDirectory()) {
                toggleSelection(i + 1);
            }
        }
    }

    /**
     * Puts a filled shape with 9-pixel rounded corners and a 1-pixel white border behind the view,
     * replacing its current background.
     */
    private void setRoundedBackground(View view, int bgColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(9f);
        shape.setStroke(1, Color.parseColor("#ffffff"));
        shape.setColor(bgColor);
        view.setBackgroundDrawable(shape);
    }

    /**
     * Takes an adapter position, not a list index: position 3 reads currentFiles.get(2), because
     * row 0 is the up entry. Only that row is redrawn, and it asks isSelected for its state; then
     * the count and confirm button are refreshed.
     */
    private void toggleSelection(int position) {
        PrivateFile pf = currentFiles.get(position - 1);
        if (selectedFiles.contains(pf)) {
            selectedFiles.remove(pf);
        } else {
            selectedFiles.add(pf);
        }

        adapter.notifyItemChanged(position);

        updateSelectionUi();
    }

    /**
     * The background colour and label reflect the count: with 3 files selected the label is
     * confirm_with_count formatted with 3, and with none it shows the plain confirm text.
     */
    private void updateSelectionUi() {
        selectedCountView.setText(String.valueOf(selectedFiles.size()));
        if (selectedFiles.size() > 0) {
            setRoundedBackground(confirmButton,getResources().getColor(R.color.confirm_enabled));
            String result = String.format(getString(R.string.confirm_with_count), selectedFiles.size());
            confirmButton.setText(result);
        } else {
            setRoundedBackground(confirmButton,getResources().getColor(R.color.confirm_disabled));
            confirmButton.setText(R.string.confirm);
        }
    }
    /**
     * Saves where the current folder is scrolled so back can restore it, as the first visible row
     * and that row's top edge in pixels, for example row 12 with -40 when partly scrolled off.
     * Clearing pendingScroll keeps the child folder's listing from reusing a restore meant for a
     * parent.
     */
    private void openDirectory(PrivateFile dir) {
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();
        pendingScroll = null;
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
// To get the top offset, first get the first visible item's view
        View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPosition);
        int offset = 0;
        if (firstVisibleView != null) {
            offset = firstVisibleView.getTop();
        }
        scrollStack.push(new ScrollPosition(firstVisibleItemPosition, offset));
        loadDirectory(dir);
    }

    /**
     * Runs when ListFilesTask delivers. It replaces the list that toggleSelection indexes into,
     * then, when coming back from a child folder, scrolls to the position popped in onBackPressed.
     */
    private void onDirectoryLoaded(PrivateFile parentPf, List<PrivateFile> files) {
        currentFiles = files;
        FormattedLog.log(TAG, "list dir[%s] gets %d results", parentPf, files.size());
        adapter.setFiles(currentFiles, parentPf);

        if (pendingScroll != null) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(pendingScroll.position, pendingScroll.offset);
        }
    }

    /**
     * Drops the selection and leaves without calling the exchange listener.
     */
    private void clearSelection(View v) {
        selectedFiles.clear();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void onKeepSourceChanged(CompoundButton buttonView, boolean isChecked) {
        keepSource = isChecked;
    }

    /**
     * Copies the set into a new list in pick order and hands it, with the keep-source flag, to the
     * host before closing the browser.
     */
    private void onConfirm(View v) {
        exchangeListener.onExchange(keepSource, new ArrayList<>(selectedFiles));
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void onSelectAllClick(View v) {
        selectAll();
    }

    /**
     * Cancels any listing still in flight before starting a new one. currentDir changes now,
     * before the result arrives, so back navigation already treats dir as current.
     */
    public void loadDirectory(PrivateFile dir) {
        if (listTask != null && !listTask.isCancelled()) {
            listTask.cancel(true);
        }
        this.currentDir = dir;
        // The callback captures dir, so the directory logged and passed to the adapter is always
        // the one requested.
        listTask = new ListFilesTask(files -> onDirectoryLoaded(dir, files));

        listTask.executeOnExecutor(ExecutorProvider.getInstance().getExecutor(), dir);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // At the root, or before mounting has set a root, back closes the browser and drops the
        // selection.
        if (rootDir == null || rootDir.equals(currentDir)) {
            selectedFiles.clear();
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        // 返回上级目录
        pendingScroll = scrollStack.pop();
        try {
            PrivateFile parent = currentDir.getParent();
            loadDirectory(parent);
        } catch (PfsIOException e) {
            selectedFiles.clear();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Scroll state of one folder: the adapter position of its first visible row and that row's top
     * edge in pixels.
     */
    private static class ScrollPosition {
        public int position, offset;

        ScrollPosition(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }
    }
    private ScrollPosition pendingScroll = null;
    /**
     * Holds one entry per folder level entered, pushed by openDirectory and popped by
     * onBackPressed, so its depth follows the navigation depth.
     */
    private final Stack<ScrollPosition> scrollStack = new Stack<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the activity from the constructor, so a fragment rebuilt through the
        // no-argument constructor still has one for mount prompts.
        activity = (AppCompatActivity) context;
        // The host must implement ExchangeListener; any other context fails at attach time.
        if (context instanceof ExchangeListener) {
            exchangeListener = (ExchangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ExchangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_file_browser, container, false);
        recyclerView = view.findViewById(R.id.rv_files);
        // openDirectory and onDirectoryLoaded cast this manager to LinearLayoutManager, so it must
        // stay a linear layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new LinearDividerDecoration(getContext(), 0,
                getResources().getDimensionPixelSize(R.dimen.divider_height),
                getResources().getColor(R.color.divider)));

        selectedCountView = view.findViewById(R.id.tv_selected_count);
        clearView = view.findViewById(R.id.tv_cancel);
        keepSourceCheckBox = view.findViewById(R.id.cb_keep_source);
        confirmButton = view.findViewById(R.id.btn_confirm);
        clearView.setClickable(true);
        confirmButton.setClickable(true);
        clearView.setOnClickListener(v -> clearSelection(v));
        keepSourceCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            keepSource = isChecked;
        });

        this.adapter = new PrivateFileAdapter(getContext(), new PrivateFileAdapter.Callback() {
            @Override
            public boolean onItemClick(PrivateFile pf, int position) {
                // Row 0 is the up entry and acts like the back key. A null entry, a file, or a
                // folder that no longer exists is toggled, while an existing folder is opened.
                if (position == 0) {
                    FileBrowserFragment.this.onBackPressed();
                } else {
                    if (pf == null || !pf.exists() || !pf.isDirectory()) {
                        FileBrowserFragment.this.toggleSelection(position);
                    } else {
                        FileBrowserFragment.this.openDirectory(pf);
                    }
                }
                return true;
            }

            @Override
            public boolean isSelected(PrivateFile pf) {
                return FileBrowserFragment.this.selectedFiles.contains(pf);
            }
        });
        recyclerView.setAdapter(adapter);

        // The adapter's isSelected reads this set, and updateSelectionUi just below needs it to
        // exist already.
        selectedFiles = new LinkedHashSet<>();
        updateSelectionUi();

        confirmButton.setOnClickListener(v -> onConfirm(v));

        selectAllView = view.findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(v -> onSelectAllClick(v));

        // Listing waits for the mount: onSuccess sets rootDir and loads the root, while onFailure
        // only shows a toast and leaves the list empty.
        fileSystem.changeMountPath(activity, new MountPathCallback(fileSystem, activity) {
            @Override
            protected String getMountHint(PfsCompatType currentLayerType, String suggest) {
                // The SAF layer gets the app's own hint text; other layer types keep the default
                // hint.
                if (currentLayerType == PfsCompatType.SAF) {
                    return activity.getString(R.string.saf_mount_hint);
                }
                return super.getMountHint(currentLayerType, suggest);
            }

            @Override
            public void onFailure() {
                ToastUtils.show(getActivity(), activity.getString(R.string.mount_failed), Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess() {
                rootDir = fileSystem.root();
                loadDirectory(rootDir);
            }
        });
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the host.
        exchangeListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A listing dropped by onPause starts again for the directory that is current.
        if (listTask == null && currentDir != null) {
            loadDirectory(currentDir);
        }
    }

    @Override
    public void onPause() {
        // Dropped here so a result cannot arrive while paused; onResume starts it again.
        if (listTask != null && !listTask.isCancelled()) {
            listTask.cancel(true);
            listTask = null;
        }
        super.onPause();
    }
}

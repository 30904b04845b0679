/*
 * Shows one album's media in a four-column grid and lets the user pick items to hand to the host
 * activity as an exchange request. The album name and item list arrive as arguments from
 * newInstance and are read back in onCreate. Each MediaFile carries its own checked flag, and
 * selectedFiles mirrors the checked items. Single taps, select-all and deselect-all update both,
 * then updateSelectionUi refreshes the count and confirm button. Confirming sends the selection
 * and the keep-source flag to the host's ExchangeListener and pops the fragment, while clearing
 * pops it without sending anything.
 */
package com.lanrelor.ngallery.ui;

import logging.AppLog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import itemclick.OnItemClickListener;
import spacing.GridSpacingDecoration;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.model.MediaFile;
import com.lanrelor.ngallery.ui.adapter.MediaAdapter;
import com.seltatra.commons.utils.ScreenUtils;
import com.seltatra.lib.pfs.file.exchange.ExchangeFile;
import com.seltatra.lib.pfs.file.exchange.ExchangeListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class MediaAlbumFragment extends Fragment {

    private static final String ALBUM_NAME_KEY = "ARG_ALBUM_NAME";
    private static final String MEDIA_FILES_KEY = "ARG_MEDIA_FILES";
    /**
     * Column count of the grid, also used to split the screen width into the item width.
     */
    private static final int SPAN_COUNT = 4;
    private String albumName;
    private ArrayList<MediaFile> mediaFiles;

    private MediaAdapter adapter;
    private ExchangeListener listener;
    private TextView selectedCountView;
    private TextView clearView;
    private TextView selectAllView;
    private TextView deselectAllView;
    private CheckBox keepSourceCheckBox;
    private Button confirmButton;
    /**
     * Starts true until the checkbox reports a change, and is sent with the selection on confirm.
     */
    private boolean keepSource = true;
    /**
     * Insertion-ordered mirror of the checked items. Its element type is ExchangeFile, so the list
     * sent on confirm needs no conversion and every MediaFile added to it is an ExchangeFile.
     */
    private LinkedHashSet<ExchangeFile> selectedFiles;
    private static final String TAG = AppLog.tag(MediaAlbumFragment.class);

    /**
     * Drops the selection and leaves without calling the listener; the items' own checked flags
     * stay as they were.
     */
    private void onClearClick(View v) {
        selectedFiles.clear();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Marks every item checked and rebuilds the set from the whole list, then swaps the select-all
     * link for deselect-all.
     */
    private void onSelectAllClick(View v) {
        for (MediaFile mf : mediaFiles) {
            mf.setChecked(true);
        }
        selectedFiles.clear();
        selectedFiles.addAll(mediaFiles);
        adapter.notifyDataSetChanged();
        selectAllView.setVisibility(View.GONE);
        deselectAllView.setVisibility(View.VISIBLE);
        updateSelectionUi();
    }

    /**
     * Unchecks every item and empties the set, then brings the select-all link back.
     */
    private void onDeselectAllClick(View v) {
        for (MediaFile mf : mediaFiles) {
            mf.setChecked(false);
        }
        selectedFiles.clear();
        adapter.notifyDataSetChanged();
        selectAllView.setVisibility(View.VISIBLE);
        deselectAllView.setVisibility(View.GONE);
        updateSelectionUi();
    }

    private void onKeepSourceChanged(CompoundButton buttonView, boolean isChecked) {
        keepSource = isChecked;
    }

    /**
     * The set is copied into a new list in pick order before the host receives it.
     */
    private void onConfirm(View v) {
        listener.onExchange(keepSource, new ArrayList<>(selectedFiles));
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public MediaAlbumFragment() {
        // Required empty public constructor
    }

    /**
     * The items travel as a parcelable list, so MediaFile must be Parcelable; onCreate reads both
     * values back under the same keys.
     */
    public static MediaAlbumFragment newInstance(String albumName, ArrayList<MediaFile> mediaFiles) {
        MediaAlbumFragment fragment = new MediaAlbumFragment();
        Bundle args = new Bundle();
        args.putString(ALBUM_NAME_KEY, albumName);
        args.putParcelableArrayList(MEDIA_FILES_KEY, mediaFiles);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Position indexes mediaFiles directly, because the grid has no header row. The item's own
     * flag decides whether it is added or removed, and the set follows it so both stay in step.
     */
    private void onItemClick(View v, int position) {
        MediaFile mediaFile = mediaFiles.get(position);
        Log.d(TAG, "onSubItemClick name:" + mediaFile.getName());
        if (mediaFile.isChecked()) {
            mediaFile.setChecked(false);
            selectedFiles.remove(mediaFile);
        } else {
            mediaFile.setChecked(true);
            selectedFiles.add(mediaFile);
        }

        adapter.notifyItemChanged(position);
        updateSelectionUi();
        AppLog.log(TAG, "set visible: pos = " + position);
    }

    private void setRoundedBackground(View view, int bgColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(9f);
        shape.setStroke(1, Color.parseColor("#ffffff"));
        shape.setColor(bgColor);
        view.setBackgroundDrawable(shape);
    }

    /**
     * The button is disabled when nothing is selected, so onConfirm cannot be reached with an
     * empty set.
     */
    private void updateSelectionUi() {
        selectedCountView.setText(String.valueOf(selectedFiles.size()));
        if (selectedFiles.size() > 0) {
            confirmButton.setEnabled(true);
            String result = String.format(getString(R.string.confirm_with_count), selectedFiles.size());
            confirmButton.setText(result);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setText(R.string.confirm);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ExchangeListener) {
            listener = (ExchangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ExchangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when built through newInstance, and onCreateView reads mediaFiles
        // without a null check, so that path is required.
        if (getArguments() != null) {
            albumName = getArguments().getString(ALBUM_NAME_KEY);
            mediaFiles = getArguments().getParcelableArrayList(MEDIA_FILES_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_album, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_media);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);
        GridSpacingDecoration itemDecoration = GridSpacingDecoration.create(getActivity(), -1);
        recyclerView.addItemDecoration(itemDecoration);

        selectedCountView = view.findViewById(R.id.tv_selected_count);
        clearView = view.findViewById(R.id.tv_cancel);
        selectAllView = view.findViewById(R.id.tv_select_all);
        keepSourceCheckBox = view.findViewById(R.id.cb_keep_source);
        confirmButton = view.findViewById(R.id.btn_confirm);
        deselectAllView = view.findViewById(R.id.tv_deselect_all);
        selectAllView.setClickable(true);
        clearView.setClickable(true);
        confirmButton.setClickable(true);
        deselectAllView.setClickable(true);
        // Deselect-all starts hidden and appears only after select-all has run.
        deselectAllView.setVisibility(View.GONE);
        clearView.setOnClickListener(v -> onClearClick(v));
        selectAllView.setOnClickListener(v -> onSelectAllClick(v));
        deselectAllView.setOnClickListener(v -> onDeselectAllClick(v));
        keepSourceCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            keepSource = isChecked;
        });

        // Item width is the screen width minus the gaps between columns, split evenly with integer
        // division: a 1080-pixel screen with 8-pixel spacing gives (1080 - 8 * 3) / 4 = 264.
        int spanWidth = (ScreenUtils.getScreenWidth(getActivity()) - itemDecoration.getSpacing() * (SPAN_COUNT - 1)) / SPAN_COUNT;
        adapter = new MediaAdapter(getContext(), spanWidth, new OnItemClickListener<View>() {
            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                MediaAlbumFragment.this.onItemClick(view,position);
            }
        });
        recyclerView.setAdapter(adapter);
        Log.d(TAG, "onCreateView files: " + mediaFiles.size());
        adapter.setItems(mediaFiles);

        // The selection lives as long as the fragment; a restored fragment takes the items still
        // checked, so a view created again shows the same selection as the set.
        if (selectedFiles == null) {
            selectedFiles = new LinkedHashSet<>();
            for (MediaFile mf : mediaFiles) {
                if (mf.isChecked()) {
                    selectedFiles.add(mf);
                }
            }
        }
        updateSelectionUi();

        confirmButton.setOnClickListener(v -> onConfirm(v));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the host.
        listener = null;
    }



    /**
     * Closes the album by popping the back stack; the uri is not read.
     */
    public void onUriSelected(Uri uri) {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}

/*
 * Binds a folder listing to rows, with an extra first row that stands for the listed folder itself
 * and is labelled as the way up. Selection lives with the callback: each bind asks isSelected for
 * file rows. A click on any row hands onItemClick that row's file, or the folder for row 0.
 */
package com.lanrelor.ngallery.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrelor.ngallery.R;
import com.seltatra.lib.pfs.file.PrivateFile;

import java.util.Collections;
import java.util.List;

/**
 * Rows of a folder's listing: row 0 is the "up" entry, then the files; a folder's name ends in "/"
 * and has no check box, a file's check box shows whether it is selected.
 */
public class PrivateFileAdapter extends RecyclerView.Adapter<PrivateFileAdapter.Holder> {

    public interface Callback {
        /** pf is the listed folder for row 0, else the row's file. */
        boolean onItemClick(PrivateFile pf, int position);

        boolean isSelected(PrivateFile pf);
    }

    private final LayoutInflater inflater;
    private final Callback callback;
    private List<PrivateFile> files = Collections.emptyList();
    /**
     * Null until the first setFiles, which keeps the list fully empty, without even the up row.
     */
    private PrivateFile folder;

    public PrivateFileAdapter(Context context, Callback callback) {
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    /** Shows the listing of folder; nothing is shown before the first one. */
    public void setFiles(List<PrivateFile> files, PrivateFile folder) {
        this.files = files;
        this.folder = folder;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: a folder with 3 entries gives 4 rows, with row 0 as the up entry.
        return folder == null ? 0 : files.size() + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_private_file, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Row n shows files.get(n - 1) because the folder takes row 0.
        PrivateFile pf = position == 0 ? folder : files.get(position - 1);
        if (position == 0) {
            holder.name.setText(R.string.up);
        } else {
            holder.name.setText(pf.isDirectory() ? pf.getName() + "/" : pf.getName());
        }
        // Folders and the up row never show a check box, so isSelected is asked only about files.
        boolean isFile = position > 0 && !pf.isDirectory();
        holder.selected.setVisibility(isFile ? View.VISIBLE : View.GONE);
        // Set even when the box is hidden, so a recycled row never keeps a previous row's tick.
        holder.selected.setChecked(isFile && callback.isSelected(pf));
        // pf is captured at bind time while the position is read at click time; the callback's
        // boolean result is ignored here.
        holder.itemView.setOnClickListener(v -> callback.onItemClick(pf, holder.getBindingAdapterPosition()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox selected;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            selected = itemView.findViewById(R.id.cb_selected);
        }
    }
}

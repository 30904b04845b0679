/*
 * Shows media files as a grid of square cells, each with a thumbnail decoded from the file and a
 * check box that mirrors MediaFile.isChecked. Clicks and long clicks go to one listener with the
 * cell and its current position. The adapter never changes the checked state itself, so the caller
 * updates the files and calls setItems again to show the change.
 */
package com.lanrelor.ngallery.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.model.MediaFile;

import java.util.Collections;
import java.util.List;

import itemclick.OnItemClickListener;

/** Square cells of the given width, each a media file's thumbnail with its check box. */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {

    private final LayoutInflater inflater;
    private final int cellWidth;
    private final OnItemClickListener<View> listener;
    /**
     * Empty until setItems is called, so the grid shows no cells before the first list.
     */
    private List<MediaFile> items = Collections.emptyList();

    public MediaAdapter(Context context, int cellWidth, OnItemClickListener<View> listener) {
        this.inflater = LayoutInflater.from(context);
        this.cellWidth = cellWidth;
        this.listener = listener;
    }

    public void setItems(List<MediaFile> items) {
        this.items = items;
        // Rebinds every cell from the list it was given; later changes to that list show only
        // after another notify.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = inflater.inflate(R.layout.item_media, parent, false);
        // Both sides take cellWidth, which makes the cell square whatever sizes the layout file
        // sets.
        cell.getLayoutParams().width = cellWidth;
        cell.getLayoutParams().height = cellWidth;
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaFile file = items.get(position);
        holder.thumbnail.setImageBitmap(decodeThumbnail(file.getPath()));
        holder.checked.setChecked(file.isChecked());
        // Reads the position at click time, not bind time, so a cell that has moved reports where
        // it is now; this can be NO_POSITION (-1) while a change is still pending.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getBindingAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(v, holder.getBindingAdapterPosition());
            // Returning true consumes the long click, so no plain click follows it.
            return true;
        });
    }

    /** The file's image, scaled down by a power of two to about the cell's width. */
    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while half the sampled width is still at least cellWidth.
        // Example: a 4000-pixel image in a 300-pixel cell tries 2000, 1000, 500 and stops at 250,
        // giving inSampleSize 8 and a bitmap 500 pixels wide.
        while (options.outWidth / (options.inSampleSize * 2) >= cellWidth) {
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels at the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final CheckBox checked;

        Holder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            checked = itemView.findViewById(R.id.cb_checked);
        }
    }
}

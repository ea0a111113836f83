/*
 * Shows player media options as rows, each with a name and a checkmark on the selected option, and
 * reports row clicks. Each ViewHolder looks up its two views once and registers itself as the
 * row's click handler. A click is passed on, with the row's current adapter position, to the
 * listener given to the adapter. Selection state is only read from the options here, never
 * changed.
 */
package com.brasalix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasalix.R;
import com.solretra.gogovisionsdk.player.GGVMediaOption;

import java.util.List;

public class MediaOptionsAdapter extends RecyclerView.Adapter<MediaOptionsAdapter.ViewHolder>
{
    private OnItemClickListener itemClickListener;
    private final List<? extends GGVMediaOption> mediaOptions;

    public interface OnItemClickListener
    {
        void onItemClick(View itemView, int position);
    }

    public MediaOptionsAdapter(List<? extends GGVMediaOption> mediaOptions, OnItemClickListener listener)
    {
        this.mediaOptions = mediaOptions;
        this.itemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View resultView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_media_option, viewGroup, false);
        return new ViewHolder(resultView, itemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i)
    {
        GGVMediaOption option = mediaOptions.get(i);
        // A null entry returns early, leaving the holder's views as they were last set.
        if(option == null)
        {
            return;
        }
        viewHolder.titleTextView.setText(option.getName());
        boolean selected = option.isSelected();
        // INVISIBLE rather than GONE keeps the checkmark's space in the layout, so unselected rows
        // keep the same shape.
        viewHolder.checkmarkImageView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so nothing is shown.
        if(mediaOptions == null)
        {
            return 0;
        }
        return mediaOptions.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView titleTextView;
        private ImageView checkmarkImageView;
        private OnItemClickListener itemClickListener;

        public ViewHolder(View itemView, OnItemClickListener listener)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            titleTextView = (TextView)itemView.findViewById(R.id.media_option_title);
            checkmarkImageView = (ImageView)itemView.findViewById(R.id.media_option_enabled_check);
            itemClickListener = listener;
        }

        @Override
        public void onClick(View v)
        {
            if(itemClickListener != null)
            {
                // The position is read at click time, so it follows rows that have moved since
                // binding; the view passed on is the clicked row's root.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}

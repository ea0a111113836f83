/*
 * Shows two selectable lists, audio tracks and subtitle choices, plus a close button, and passes
 * every tap to a single listener. The subtitle list always begins with a built-in "None" entry at
 * row 0, so subtitle rows reported to the listener are shifted back by one, while audio rows pass
 * through unchanged. setAudioTracks and setSubtitles clear and refill the same list objects the
 * adapters were built with, then refresh them. After each tap the listener runs first and the
 * tapped list is redrawn afterwards.
 */
package com.brasalix.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brasalix.R;
import com.brasalix.adapter.MediaOptionsAdapter;
import com.solretra.gogovisionsdk.player.audio.GGVAudioTrack;
import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;

import java.util.ArrayList;
import java.util.List;

public class MediaOptionsView extends LinearLayout {
    private RecyclerView mAudioRecyclerView;
    private RecyclerView mSubtitlesRecyclerView;
    /**
     * These lists are only changed in place with clear and addAll and are never reassigned,
     * because the adapters were constructed with these exact objects.
     */
    private List<GGVAudioTrack> mAudioTracks = new ArrayList<>();
    private List<GGVSubtitleOption> mSubtitles = new ArrayList<>();
    private OnMediaOptionSelectedListener onMediaOptionSelectedListener;

    public MediaOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final View viewRoot = inflate(context, R.layout.view_media_options, this);
        final Button closeBtn;

        // Seeding the selected "None" row means the subtitle list is never empty and shows "no
        // subtitles" chosen before setSubtitles is first called.
        mSubtitles.add(createEmptySubtitleOption(true));

        mAudioRecyclerView = (RecyclerView) viewRoot.findViewById(R.id.recycler_view_audio);
        mAudioRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAudioRecyclerView.setAdapter(new MediaOptionsAdapter(mAudioTracks, new MediaOptionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (onMediaOptionSelectedListener != null) {
                    onMediaOptionSelectedListener.onAudioTrackSelected(position);
                }
                // The redraw happens after the listener returns, so whatever selection state the
                // tracks report by then is what gets shown.
                mAudioRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }));

        mSubtitlesRecyclerView = (RecyclerView) viewRoot.findViewById(R.id.recycler_view_subtitles);
        mSubtitlesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSubtitlesRecyclerView.setAdapter(new MediaOptionsAdapter(mSubtitles, new MediaOptionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (onMediaOptionSelectedListener != null) {
                    // Row 0 is the built-in "None" entry; e.g. tapping row 3 reports index 2 of
                    // the list last passed to setSubtitles.
                    if (position == 0) {
                        onMediaOptionSelectedListener.onEmptySubtitleOptionSelected();
                    } else {
                        onMediaOptionSelectedListener.onSubtitleSelected(position - 1);
                    }
                }
                mSubtitlesRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }));

        closeBtn = (Button) viewRoot.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMediaOptionSelectedListener != null) {
                    onMediaOptionSelectedListener.onClose();
                }
            }
        });
    }

    /**
     * Copies the given tracks into the adapter's list; the caller's list object is not kept, and a
     * null list throws from addAll.
     */
    public void setAudioTracks(List<GGVAudioTrack> tracks) {
        mAudioTracks.clear();
        mAudioTracks.addAll(tracks);
        mAudioRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setSubtitles(List<GGVSubtitleOption> subtitles) {
        mSubtitles.clear();

        // "None" is marked selected only when no supplied option reports isSelected; e.g. [en
        // unselected, fr selected] leaves "None" unselected, and an empty list gives a single
        // selected "None" row.
        boolean emptySubtitleIsSelected = true;
        for (GGVSubtitleOption subtitle : subtitles) {
            if (subtitle.isSelected()) {
                emptySubtitleIsSelected = false;
                break;
            }
        }
        mSubtitles.add(createEmptySubtitleOption(emptySubtitleIsSelected));
        mSubtitles.addAll(subtitles);

        mSubtitlesRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * A null listener is allowed; taps then only redraw the list and the close button does
     * nothing.
     */
    public void setOnMediaOptionSelectedListener(OnMediaOptionSelectedListener onMediaOptionSelectedListener) {
        this.onMediaOptionSelectedListener = onMediaOptionSelectedListener;
    }

    /**
     * onAudioTrackSelected receives an index into the list given to setAudioTracks,
     * onSubtitleSelected an index into the list given to setSubtitles.
     */
    public interface OnMediaOptionSelectedListener {
        void onClose();

        void onAudioTrackSelected(int position);

        /**
         * Callback to call when the empty subtitle option is selected
         */
        void onEmptySubtitleOptionSelected();

        void onSubtitleSelected(int position);
    }

    /**
     * Creates a subtitle option that represents the absence of subtitles
     */
    private GGVSubtitleOption createEmptySubtitleOption(final boolean isSelected) {
        // The selection flag is captured when the option is created, so setSubtitles builds a new
        // "None" entry each time instead of updating the old one.
        return new GGVSubtitleOption() {

            @Override
            public boolean isSelected() {
                return isSelected;
            }

            @Override
            public boolean isDefault() {
                return false;
            }

            @Override
            public String getOptionId() {
                return "EMPTY";
            }

            @Override
            public String getName() {
                return "None";
            }

            @Override
            public String getLanguage() {
                // Code that reads languages from the subtitle list gets null for the "None" row.
                return null;
            }
        };
    }
}

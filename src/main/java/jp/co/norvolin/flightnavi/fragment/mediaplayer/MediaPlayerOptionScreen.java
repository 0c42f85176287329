/*
 * Overlay that lists audio tracks and subtitle options in two RecyclerViews and reports the user's
 * choices to one OnMediaOptionSelectedListener. The two lists are fields handed by reference to
 * the adapters. The setters therefore clear and refill them in place and then notify, and each
 * adapter reads isSelected from the items whenever a row is bound. The subtitle list starts with a
 * synthetic "Off" entry, so subtitle positions reach the listener shifted by one. The screen only
 * reports taps: selection state lives in the option objects, and showing or hiding is left to
 * callers through show and hide, which animate visibility.
 */
package jp.co.norvolin.flightnavi.fragment.mediaplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solretra.gogovisionsdk.player.GGVMediaOption;
import com.solretra.gogovisionsdk.player.audio.GGVAudioTrack;
import com.solretra.gogovisionsdk.player.captions.GGVSubtitleOption;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.util.ViewUtil;

public class MediaPlayerOptionScreen extends RelativeLayout {

    /**
     * Positions passed here index the lists last given to setAudioTracks and setSubtitles.
     */
    public interface OnMediaOptionSelectedListener {
        void onSubtitleSelected(int position);
        void onEmptySubtitleOptionSelected();
        void onAudioTrackSelected(int position);
        void onClose();
    }

    /**
     * Both lists are also held by their adapters. They must be changed in place: assigning a new
     * list would leave the adapter showing the old one.
     */
    private List<GGVAudioTrack> mAudioTracks = new ArrayList<GGVAudioTrack>();
    private List<GGVSubtitleOption> mSubtitles = new ArrayList<GGVSubtitleOption>();
    private RecyclerView mSubtitlesRecyclerView;
    private RecyclerView mAudioRecyclerView;
    /**
     * Receives padding for the system bars in setupPadding. It must be found before that first
     * call at the end of init.
     */
    private View mPaddingLayout;

    private OnMediaOptionSelectedListener onMediaOptionSelectedListener;

    public MediaPlayerOptionScreen(Context context) {
        super(context);
        init(context);
    }

    public MediaPlayerOptionScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaPlayerOptionScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflate
        final View rootView = inflate(context, R.layout.widget_media_player_option_screen, this);

        // Find padding view
        this.mPaddingLayout = rootView.findViewById(R.id.padding_layout);

        // Prefill subtitles with an "off" cell
        this.mSubtitles.add(this.createEmptySubtitleOption(true));

        // Find and initialize audio recycler view
        this.mAudioRecyclerView = rootView.findViewById(R.id.recycler_view_audio);
        // The "Off" entry is already in mSubtitles before the adapters exist, so the first layout
        // shows it.
        this.mAudioRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.mAudioRecyclerView.setAdapter(new MediaOptionsAdapter(this.mAudioTracks, new MediaOptionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener runs before the reload, so a caller that marks the chosen track
                // selected in its own objects sees the checkmark move once the rows rebind.
                if (onMediaOptionSelectedListener != null) {
                    onMediaOptionSelectedListener.onAudioTrackSelected(position);
                }

                // Reload them to show which ones are selected
                mAudioRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }));

        // Find and initialize subtitle recycler view
        this.mSubtitlesRecyclerView = rootView.findViewById(R.id.recycler_view_subtitles);
        this.mSubtitlesRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // Same adapter class as the audio list, but positions are translated before they are
        // reported.
        this.mSubtitlesRecyclerView.setAdapter(new MediaOptionsAdapter(this.mSubtitles, new MediaOptionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (onMediaOptionSelectedListener != null) {
                    // Position 0 is the "off" option, so subtitle indexes are shifted by one
                    if (position == 0) {
                        onMediaOptionSelectedListener.onEmptySubtitleOptionSelected();
                    } else {
                        // Row 3 reports subtitle index 2, the third item of the list passed to
                        // setSubtitles.
                        onMediaOptionSelectedListener.onSubtitleSelected(position -1);
                    }
                }

                // Reload them to show which ones are selected
                mSubtitlesRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }));

        // Find and add close button listener
        Button close_btn = rootView.findViewById(R.id.close_btn);
        // Only notifies the listener. The screen does not hide itself; the caller decides.
        close_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMediaOptionSelectedListener != null) {
                    onMediaOptionSelectedListener.onClose();
                }
            }
        });

        // Intercept click events (so they don't pass through)
        this.setClickable(true);

        // Set up initial padding
        this.setupPadding();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resources are read again under the new configuration, so the bar sizes and thus the
        // padding can change, for example on rotation.
        this.setupPadding();
    }

    private void setupPadding() {
        Resources resources = this.getResources();

        // Keep the content clear of the status bar and navigation bar
        int topPadding = ViewUtil.getStatusBarHeight(resources);

        // Padding is applied on the top, right and bottom only; the left edge always gets 0.
        int rightPadding = ViewUtil.getNavigationBarWidth(resources);

        int bottomPadding = ViewUtil.getNavigationBarHeight(resources);
        this.mPaddingLayout.setPadding(0, topPadding, rightPadding, bottomPadding);
    }

    /**
     * Null clears the list, leaving the audio section empty.
     */
    public void setAudioTracks(@Nullable List<GGVAudioTrack> audioTracks) {
        this.mAudioTracks.clear();

        if(audioTracks != null) {
            this.mAudioTracks.addAll(audioTracks);
        }

        this.mAudioRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Null leaves the subtitle list completely empty, without even the "Off" row. A non-null list,
     * even an empty one, gets "Off" first. For example, three subtitles with the second selected
     * give four rows with "Off" unchecked, and three with none selected give "Off" checked.
     */
    public void setSubtitles(@Nullable List<GGVSubtitleOption> subtitles) {
        this.mSubtitles.clear();

        if(subtitles != null) {
            boolean hasSelection = false;

            // Check for selected subtitles
            for(GGVSubtitleOption subtitleOption : subtitles) {
                if(subtitleOption.isSelected()) {
                    hasSelection = true;
                    // One selected subtitle is enough to leave "Off" unchecked, so the scan stops
                    // at the first.
                    break;
                }
            }

            // Add blank option, selected if no subtitle is selected yet
            this.mSubtitles.add(this.createEmptySubtitleOption(!hasSelection));

            // Add all subtitles
            this.mSubtitles.addAll(subtitles);
        }

        this.mSubtitlesRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setOnMediaOptionSelectedListener(OnMediaOptionSelectedListener onMediaOptionSelectedListener) {
        this.onMediaOptionSelectedListener = onMediaOptionSelectedListener;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The selected state is captured when the option is created and never changes. Its checkmark
     * therefore only moves when setSubtitles builds a new "Off" entry.
     */
    private GGVSubtitleOption createEmptySubtitleOption(final boolean selected) {
        return new GGVSubtitleOption() {
            @Override
            public boolean isSelected() {
                return selected;
            }

            @Override
            public String getLanguage() {
                return null;
            }

            @Override
            public String getName() {
                return "Off";
            }

            @Override
            public String getOptionId() {
                return "EMPTY";
            }

            @Override
            public boolean isDefault() {
                return false;
            }
        };
    }

    public void show() {
        // A null listener just means no animation callbacks.
        this.show(null);
    }

    public void show(Animation.AnimationListener animationListener) {
        // The view is made visible first so the show animation is drawn from its first frame.
        this.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.media_player_option_screen_show);
        animation.setAnimationListener(animationListener);
        this.startAnimation(animation);
    }

    public void hide() {
        this.hide(null);
    }

    public void hide(Animation.AnimationListener animationListener) {
        this.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.media_player_option_screen_hide);
        animation.setAnimationListener(animationListener);
        this.startAnimation(animation);
    }

    /**
     * Holds the given list by reference and reads it on every bind. Rows reflect the list's
     * current contents after each notifyDataSetChanged.
     */
    private static class MediaOptionsAdapter extends RecyclerView.Adapter<MediaOptionsAdapter.ViewHolder> {
        private final List<? extends GGVMediaOption> mediaOptions;
        private OnItemClickListener itemClickListener;

        public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView titleTextView;
            private ImageView checkmarkImageView;

            /**
             * The adapter's listener, passed into each holder so a row can report taps without a
             * reference back to the adapter.
             */
            private OnItemClickListener itemClickListener;

            public ViewHolder(View itemView, OnItemClickListener itemClickListener) {
                super(itemView);

                itemView.setOnClickListener(this);
                this.titleTextView = itemView.findViewById(R.id.media_option_title);
                this.checkmarkImageView = itemView.findViewById(R.id.media_option_enabled_check);
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                if(this.itemClickListener != null) {
                    // The position is looked up at tap time rather than captured at bind time, so
                    // a recycled holder reports the row it currently shows.
                    itemClickListener.onItemClick(view, getAdapterPosition());
                }
            }
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public MediaOptionsAdapter(List<? extends GGVMediaOption> mediaOptions, OnItemClickListener itemClickListener) {
            this.mediaOptions = mediaOptions;
            this.itemClickListener = itemClickListener;
        }


        // ----- RecyclerView.Adapter ----- //
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.template_media_player_options_cell, parent, false);
            return new ViewHolder(view, this.itemClickListener);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GGVMediaOption mediaOption = this.mediaOptions.get(position);

            // A null entry is skipped, so the cell keeps whatever text and checkmark it had
            // before.
            if(mediaOption == null) {
                return;
            }

            holder.titleTextView.setText(mediaOption.getName());
            // INVISIBLE keeps the checkmark's space, so cells lay out the same whether or not they
            // are selected.
            holder.checkmarkImageView.setVisibility(mediaOption.isSelected() ? VISIBLE : INVISIBLE);
        }

        @Override
        public int getItemCount() {
            // Both constructions in this file pass non-null lists, but a null list is still
            // counted as zero rows.
            if(this.mediaOptions == null) { return 0; }
            return this.mediaOptions.size();
        }
    }
}

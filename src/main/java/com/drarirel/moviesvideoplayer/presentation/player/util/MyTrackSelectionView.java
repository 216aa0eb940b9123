/*
 * Builds a vertical list of single-choice rows for one renderer, a "None" row followed by one row
 * per track of each track group, and returns it inside an AlertDialog. The view starts from the
 * selector's current parameters, that is the renderer-disabled flag and any selection override.
 * Clicks change only its own isDisabled and override fields, which updateViews redraws. Nothing
 * reaches the DefaultTrackSelector until OK calls applySelection, so Cancel leaves playback as it
 * was. The constructor reads the mapped track info at once, so tracks must already be mapped.
 */
package com.drarirel.moviesvideoplayer.presentation.player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.Arrays;
import java.util.Locale;

/**
 * Lists the tracks of one renderer for the quality dialog. The dialog's OK applies the choice to
 * the track selector: a selection override, automatic selection, or the renderer disabled.
 */
public class MyTrackSelectionView extends LinearLayout {

    private final DefaultTrackSelector trackSelector;
    private final int rendererIndex;
    private final MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    private final TrackGroupArray trackGroups;
    private final CheckedTextView disableView;
    /**
     * Indexed [groupIndex][trackIndex] in the same order as trackGroups, so updateViews can match
     * each row against the override.
     */
    private final CheckedTextView[][] trackViews;
    /**
     * False by default, so each click replaces the override with a single track until
     * setAllowAdaptiveSelections(true).
     */
    private boolean allowAdaptiveSelections;
    private boolean isDisabled;
    /**
     * Null means automatic selection unless isDisabled is set; otherwise it holds one group index
     * and one or more track indexes.
     */
    private SelectionOverride override;

    /**
     * The track playing at currentBitrate is shown as chosen when no override is set yet and that
     * bitrate is known.
     */
    public static Pair<AlertDialog, MyTrackSelectionView> getDialog(Activity activity, DefaultTrackSelector trackSelector,
                                                                   int rendererIndex, int currentBitrate) {
        MyTrackSelectionView view = new MyTrackSelectionView(activity, trackSelector, rendererIndex, currentBitrate);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Quality")
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) -> view.applySelection())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The view is returned too, so the caller can set the disable option and adaptive mode
        // before showing the dialog.
        return Pair.create(dialog, view);
    }

    private MyTrackSelectionView(Activity activity, DefaultTrackSelector trackSelector, int rendererIndex, int currentBitrate) {
        super(activity);
        setOrientation(VERTICAL);
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        // Read once, so the dialog shows the tracks as they are mapped at this moment.
        mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        isDisabled = parameters.getRendererDisabled(rendererIndex);
        // An override that already exists takes precedence over the bitrate match in the loop
        // below.
        override = parameters.getSelectionOverride(rendererIndex, trackGroups);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The null tag is how onChoiceClicked tells the None row from a track row.
        disableView = addChoice(inflater, "None", null);
        trackViews = new CheckedTextView[trackGroups.length][];
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            trackViews[groupIndex] = new CheckedTextView[group.length];
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                Format format = group.getFormat(trackIndex);
                trackViews[groupIndex][trackIndex] = addChoice(inflater, label(format, trackIndex), new int[]{groupIndex, trackIndex});
                // Example: with no override and the renderer enabled, a currentBitrate of 2500000
                // marks the first track whose bitrate is exactly 2500000; later equal tracks are
                // skipped because override is then set. An unknown bitrate never matches, even
                // when currentBitrate is NO_VALUE.
                if (override == null && !isDisabled && format.bitrate != Format.NO_VALUE && format.bitrate == currentBitrate) {
                    override = new SelectionOverride(groupIndex, trackIndex);
                }
            }
        }
        updateViews();
    }

    private CheckedTextView addChoice(LayoutInflater inflater, String text, int[] tag) {
        // Inflated without attaching, so that addView places it. The platform's single-choice row
        // supplies the check mark.
        CheckedTextView view = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, this, false);
        view.setText(text);
        view.setTag(tag);
        view.setOnClickListener(this::onChoiceClicked);
        addView(view);
        return view;
    }

    private static String label(Format format, int trackIndex) {
        // Example: 1280 × 720 at 2500000 bps in "en" gives "1280 × 720 2.50 Mbps en". When width,
        // height, bitrate and language are all unknown, index 2 gives "Track 3".
        StringBuilder label = new StringBuilder();
        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
            label.append(format.width).append(" × ").append(format.height).append(' ');
        }
        if (format.bitrate != Format.NO_VALUE) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            label.append(String.format(Locale.US, "%.2f Mbps ", format.bitrate / 1000000f));
        }
        if (format.language != null) {
            label.append(format.language);
        }
        return label.length() > 0 ? label.toString().trim() : "Track " + (trackIndex + 1);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        // Hiding the row does not clear isDisabled, so a renderer that is already disabled stays
        // disabled on OK unless a track is picked.
        disableView.setVisibility(showDisableOption ? VISIBLE : GONE);
    }

    /**
     * Allows several tracks of one group to be chosen, when the renderer can switch between them.
     */
    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        this.allowAdaptiveSelections = allowAdaptiveSelections;
    }

    private void onChoiceClicked(View view) {
        int[] tag = (int[]) view.getTag();
        if (tag == null) {
            isDisabled = true;
            override = null;
        } else {
            isDisabled = false;
            int groupIndex = tag[0];
            int trackIndex = tag[1];
            // A click is adaptive only when that mode is allowed, the group has more than one
            // track, and the renderer reports some adaptive support for the group. The false
            // argument counts only tracks within the renderer's capabilities.
            boolean adaptive = allowAdaptiveSelections && trackGroups.get(groupIndex).length > 1
                    && mappedTrackInfo.getAdaptiveSupport(rendererIndex, groupIndex, false)
                    != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
            // A click in the group already overridden toggles that track. A click in another
            // group, or any click when not adaptive, starts a fresh one-track override.
            if (adaptive && override != null && override.groupIndex == groupIndex) {
                override = toggle(override, trackIndex);
            } else {
                override = new SelectionOverride(groupIndex, trackIndex);
            }
        }
        updateViews();
    }

    /**
     * Adds the track to the override, or takes it out; taking out the last one leaves no override.
     */
    private static SelectionOverride toggle(SelectionOverride override, int trackIndex) {
        // Example: with tracks {0, 2}, toggling 2 gives {0} and toggling 1 gives {0, 2, 1};
        // toggling 0 on {0} gives null, which applySelection turns into automatic selection.
        int[] tracks;
        if (override.containsTrack(trackIndex)) {
            tracks = Arrays.stream(override.tracks).filter(track -> track != trackIndex).toArray();
        } else {
            tracks = Arrays.copyOf(override.tracks, override.length + 1);
            tracks[override.length] = trackIndex;
        }
        return tracks.length == 0 ? null : new SelectionOverride(override.groupIndex, tracks);
    }

    private void updateViews() {
        disableView.setChecked(isDisabled);
        for (int groupIndex = 0; groupIndex < trackViews.length; groupIndex++) {
            for (int trackIndex = 0; trackIndex < trackViews[groupIndex].length; trackIndex++) {
                // A row is checked only when it is in the override's group and its index is among
                // the override's tracks.
                trackViews[groupIndex][trackIndex].setChecked(override != null
                        && override.groupIndex == groupIndex && override.containsTrack(trackIndex));
            }
        }
    }

    private void applySelection() {
        // Built on the current parameters, so the settings of other renderers are kept.
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters()
                .setRendererDisabled(rendererIndex, isDisabled);
        if (override != null) {
            builder.setSelectionOverride(rendererIndex, trackGroups, override);
        } else {
            // With no override, any override this renderer had is cleared and the selector chooses
            // its tracks itself.
            builder.clearSelectionOverrides(rendererIndex);
        }
        trackSelector.setParameters(builder);
    }
}

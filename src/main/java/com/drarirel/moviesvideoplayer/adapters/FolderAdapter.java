/*
 * Binds folder names to RecyclerView rows that show either a grid layout or a list layout, chosen
 * on each bind from the "ListviewType" shared preference. Two lists are kept: allFolders, the full
 * list, and folders, the list on screen, which the nested filter replaces with a subset and
 * resetData restores. Video counts sit in a list aligned with allFolders, so a row finds its count
 * through the folder's index there. The filter also stores the search text, which binding uses to
 * bold the matched part of each name. Tapping a row opens AllVideosActivity for that folder.
 */
package com.drarirel.moviesvideoplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarirel.moviesvideoplayer.R;
import com.drarirel.moviesvideoplayer.activities.AllVideosActivity;
import com.drarirel.moviesvideoplayer.utils.AppConstant;
import com.drarirel.moviesvideoplayer.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> implements Filterable {

    /**
     * Last non-empty search, lower-cased. The filter writes it, resetData clears it, and binding
     * reads it to highlight matches.
     */
    String searchText = "";
    private List<String> folders;
    private Context context;
    private ArrayList<String> allFolders;
    private Filter folderFilter;
    private int videoType = 0;
    /**
     * Video count per folder, aligned by index with allFolders rather than with the filtered
     * folders list.
     */
    private ArrayList<Integer> folders_count;


    /**
     * folders must be an ArrayList because of the cast. The same reference becomes allFolders, so
     * until a filter runs, both fields point to one list.
     */
    public FolderAdapter(List<String> folders, ArrayList<Integer> folders_count,Context context, int vt) {
        this.folders = folders;
        this.context = context;
        this.folders_count = folders_count;
        this.allFolders = (ArrayList<String>) folders;
        this.videoType = vt;
    }

    @Override
    public FolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
        return new FolderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // position indexes the list on screen, which after filtering can be shorter than
        // allFolders.
        final String folderName = folders.get(position);
        // Counts follow the full list, so a filtered row looks its folder up there.
        int folder_video_count = folders_count.get(allFolders.indexOf(folderName));


        // Both containers are hidden first so that only the one for the current layout is made
        // visible.
        holder.llFolderItemList.setVisibility(View.GONE);
        holder.llFolderItemGrid.setVisibility(View.GONE);

        SharedPreferences sharedPreferences = context.getSharedPreferences(AppConstant.SharedPreference, Context.MODE_PRIVATE);
        String SelectedTheme = sharedPreferences.getString("currentSelectedTheme", "#1C2939");
        // 0 selects the grid layout; any other value selects the list layout.
        int ListViewType = sharedPreferences.getInt("ListviewType", 0);

        Log.e("eeeeeffffff", "" + ListViewType);

        if (ListViewType == 0) {
            holder.llFolderItemGrid.setVisibility(View.VISIBLE);
            if (searchText != null && !searchText.isEmpty()) {

                // Both sides are lower-cased with a fixed locale so case is ignored. For folder
                // "Movies" and search "vie", startPos is 2 and endPos is 5, so "vie" is drawn bold
                // in the accent colour.
                int startPos = folderName.toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));
                int endPos = startPos + searchText.length();

                // -1 means the search text does not occur in this name, so the plain name is
                // shown.
                if (startPos != -1) {
                    Spannable spannable = new SpannableString(folderName);
                    // One empty state set makes the accent colour apply in every view state.
                    ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{context.getResources().getColor(R.color.colorAccent)});
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                    spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.txtVideoTitle1.setText(spannable);
                } else {
                    holder.txtVideoTitle1.setText(folderName);
                }
            } else {
                holder.txtVideoTitle1.setText(folderName);
            }

            if (SelectedTheme.equals("#ffffff")) {
                holder.txtVideoTitle1.setTextColor(Color.parseColor("#000000"));
            } else {
                holder.txtVideoTitle1.setTextColor(Color.parseColor("#000000"));
            }

            // The count comes from folders_count through the allFolders lookup above.
            holder.txtVideoTitle2.setText("Videos " + folder_video_count);
            holder.txtVideoTitle1.setGravity(Gravity.CENTER);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The folder name travels as the "folderName" extra.
                    Intent i = new Intent(context, AllVideosActivity.class);
                    i.putExtra("folderName", folderName);
                    context.startActivity(i);
                }
            });
        } else {
            // List layout: the same highlight logic as the grid, applied to the list text views.
            holder.llFolderItemList.setVisibility(View.VISIBLE);
            holder.llFolderItemGrid.setVisibility(View.GONE);

            if (searchText != null && !searchText.isEmpty()) {

                int startPos = folderName.toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));
                int endPos = startPos + searchText.length();

                if (startPos != -1) {
                    Spannable spannable = new SpannableString(folderName);
                    ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{context.getResources().getColor(R.color.colorAccent)});
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                    spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.txtVideoTitle1List.setText(spannable);
                } else {
                    holder.txtVideoTitle1List.setText(folderName);
                }
            } else {
                holder.txtVideoTitle1List.setText(folderName);
            }

            if (SelectedTheme.equals("#ffffff")) {
                holder.txtVideoTitle1List.setTextColor(Color.parseColor("#000000"));
                holder.txtVideoTitle2List.setTextColor(Color.parseColor("#000000"));
            } else {
                holder.txtVideoTitle1List.setTextColor(Color.parseColor("#000000"));
                holder.txtVideoTitle2List.setTextColor(Color.parseColor("#000000"));
            }

        holder.txtVideoTitle2List.setText("Videos " + folder_video_count);

        holder.txtVideoTitle1List.setGravity(Gravity.CENTER);

        // The path joins the external storage root and the folder name, so the name is taken as
        // relative to that root. The text shown is whatever Utils.getFileDate returns for mode 1,
        // turned into a string.
        holder.txtVideoTitle2ListSize.setText(Utils.getFileDate(Environment.getExternalStorageDirectory() + File.separator + folderName, 1)+"");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, AllVideosActivity.class);
                    i.putExtra("folderName", folderName);
                    context.startActivity(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        try {
            // If folders is null, size() throws; the error is printed and 0 is returned.
            return folders.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Points the shown list back at allFolders and clears the highlight text. It does not notify
     * the adapter, so the caller must refresh the view.
     */
    public void resetData() {
        folders = allFolders;
        searchText = "";
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first use and reused afterwards.
        if (folderFilter == null) {
            folderFilter = new FolderFilter();
        }
        return folderFilter;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type.
        return position;
    }

    private class FolderFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Empty input returns allFolders itself, not a copy, so publishing it makes folders
            // the full list again.
            if (constraint == null || constraint.length() == 0) {
                //no constraint given, just return all the data. (no search)
                filterResults.values = allFolders;
                filterResults.count = allFolders.size();
            } else {//do the search
                ArrayList<String> filteredValues = new ArrayList<>();
                String searchStr = constraint.toString().toLowerCase();
                // Stored before the results are published so the next bind can highlight the same
                // text.
                searchText = searchStr;
                for (String folder : allFolders) {
                    //and compare with the constraint. using "uppercase" to do case-insensitive search
                    if (folder.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // Matches keep the order they have in allFolders.
                        filteredValues.add(folder);
                    }
                }
                filterResults.values = filteredValues;
                filterResults.count = filteredValues.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes the filtered one; allFolders and folders_count stay
            // unchanged.
            folders = (ArrayList<String>) results.values;//refreshing the screen with the filtered data.
            notifyDataSetChanged();
        }
    }

    /**
     * Holds views for both layouts, because folder_item contains both the grid and the list
     * container and binding shows one of them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtVideoTitle1, txtVideoTitle1List, txtVideoTitle2, txtVideoTitle2List, txtVideoTitle2ListSize;

        private static final int MENU_ITEM_VIEW_TYPE = 0;
        private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;

        ImageView ivThumbnail, ivThumbnailList;

        LinearLayout llFolderItemList,llFolderItemGrid;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtVideoTitle1 = itemView.findViewById(R.id.txtVideoTitle1);

            txtVideoTitle1List = itemView.findViewById(R.id.txtVideoTitle1List);
            txtVideoTitle2 = itemView.findViewById(R.id.txtVideoTitle2);

            txtVideoTitle2List = itemView.findViewById(R.id.txtVideoTitle2List);

            txtVideoTitle2ListSize = itemView.findViewById(R.id.txtVideoTitle2ListSize);

            ivThumbnail = itemView.findViewById(R.id.ivThumbnailf);

            ivThumbnailList = itemView.findViewById(R.id.ivThumbnailfList);

            llFolderItemList = itemView.findViewById(R.id.llFolderItemList);
            llFolderItemGrid = itemView.findViewById(R.id.llFolderItemGrid);
        }
    }
}

/*
 * Binds video file paths to RecyclerView rows that show the file name, a Glide thumbnail and a
 * menu for delete, details and rename. It keeps allFiles as the full list and files as the list on
 * screen; the nested filter replaces files with the paths matching a search, and resetData
 * restores it. The search text is also kept so names can be shown with the match in bold. Tapping
 * a thumbnail starts NewVideoActivity with the path, the name, the list on screen and the
 * position. A delete is reported to the owner through OnVideoClick, while a rename updates both
 * lists in place.
 */
package com.drarirel.moviesvideoplayer.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarirel.moviesvideoplayer.R;
import com.drarirel.moviesvideoplayer.activities.NewVideoActivity;
import com.drarirel.moviesvideoplayer.utils.AppConstant;
import com.drarirel.moviesvideoplayer.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> implements Filterable {

    /**
     * Last non-empty search, lower-cased. The filter sets it and resetData clears it.
     */
    String searchText = "";
    private List<String> files;
    private Context context;
    /**
     * Told after a delete so the owner can reload; may be null.
     */
    private OnVideoClick onVideoClick;
    private ArrayList<String> allFiles;
    private Filter videoFilter;

    /**
     * files must be an ArrayList because of the cast. The same reference is kept as allFiles,
     * the unfiltered list.
     */
    public VideoAdapter(List<String> files, OnVideoClick onVideoClick, Context context) {
        this.files = files;
        this.onVideoClick = onVideoClick;
        this.context = context;
        this.allFiles = (ArrayList<String>) files;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(AppConstant.SharedPreference, Context.MODE_PRIVATE);
        String SelectedTheme = sharedPreferences.getString("currentSelectedTheme", "#1C2939");

        // position indexes the list on screen, which may be filtered.
        final String mPath = files.get(position);

        // The name is the text after the last "/": for "/sdcard/Movies/clip.mp4" it is "clip.mp4".
        final String currentName = mPath.substring(mPath.lastIndexOf("/") + 1);

        if (searchText != null && !searchText.isEmpty()) {

            // Matched on the lower-cased name with a fixed locale. For "clip.mp4" and search "ip",
            // startPos is 2 and endPos is 4. The filter tests the whole path, so a search that
            // only hits a directory gives -1 here and the name is shown plain.
            int startPos = currentName.toLowerCase(Locale.US).indexOf(searchText.toLowerCase(Locale.US));
            int endPos = startPos + searchText.length();

            if (startPos != -1) {
                Spannable spannable = new SpannableString(currentName.trim());
                // One empty state set makes the accent colour apply in every view state.
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{context.getResources().getColor(R.color.colorAccent)});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                spannable.setSpan(highlightSpan, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.txtVideoTitle.setText(spannable);
            } else {
                holder.txtVideoTitle.setTextColor(context.getResources().getColor(R.color.black));
                holder.txtVideoTitle.setText(currentName.trim());
            }
        } else {
            holder.txtVideoTitle.setTextColor(context.getResources().getColor(R.color.black));
            holder.txtVideoTitle.setText(currentName.trim());
        }

        // Glide loads the file at the path as a bitmap into the thumbnail view.
        Glide.with(context)
                .asBitmap()
                .load(files.get(position))
                .into(holder.ivThumbnail);

        holder.ivThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "set" extra is the list on screen as an array, so after filtering the player
                // gets only the matching paths, and "position" indexes that array.
                Intent i = new Intent(holder.itemView.getContext(), NewVideoActivity.class);
                i.putExtra("url", mPath);
                i.putExtra("video_title", currentName);
                i.putExtra("set", files.toArray(new String[files.size()]));
                i.putExtra("position", position);
                holder.itemView.getContext().startActivity(i);
            }
        });

        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is anchored to the whole row, not to the icon that was tapped.
                PopupMenu popup = new PopupMenu(holder.itemView.getContext(), holder.itemView);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_delete:
                                openDeleteAlertDialog(holder.itemView.getContext(), mPath);
                                break;
                            case R.id.action_details:
                                openDetailsDialog(holder.itemView.getContext(), mPath);
                                break;
                            case R.id.action_rename:

                                // For "clip.final.mp4", ext below becomes ".mp4".
                                String nameOnly = mPath.substring(mPath.lastIndexOf("/") + 1);
                                // ext includes the dot, for example ".mp4". A name with no "."
                                // has none.
                                String ext = nameOnly.lastIndexOf(".") >= 0 ? nameOnly.substring(nameOnly.lastIndexOf(".")) : "";


                                final EditText edittext = new EditText(holder.itemView.getContext());
                                // The edit box starts with the name minus its last extension,
                                // "clip.final" in the example. A name whose first "." is at index
                                // 0 is shown whole.
                                edittext.setText(nameOnly.indexOf(".") > 0 ? nameOnly.substring(0, nameOnly.lastIndexOf(".")) : nameOnly);
                                edittext.setHint("Enter name to change");
                                ColorStateList list = ColorStateList.valueOf(holder.itemView.getContext().getResources().getColor(R.color.black));
                                // setBackgroundTintList exists only from API 21, hence the version
                                // check.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    edittext.setBackgroundTintList(list);
                                }
                                AlertDialog mDialog = new AlertDialog.Builder(holder.itemView.getContext())
                                        .setTitle("Rename")
                                        .setView(edittext)
                                        .setPositiveButton("Change", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                String name = String.valueOf(edittext.getText());

                                                // An empty entry only shows a toast; nothing is
                                                // renamed.
                                                if (!name.isEmpty()) {
                                                    boolean ischanged = false;
                                                    // The old extension is added back, so typing "trip"
                                                    // gives "trip.mp4".
                                                    name += ext;

                                                    File f = new File(mPath);
                                                    // The new file stays in the same parent directory as
                                                    // the original.
                                                    File f1 = new File(f.getParent(), name);
                                                    f.setWritable(true);
                                                    // The outcome is reported by a toast. On success
                                                    // the row takes the new path.
                                                    ischanged =  Utils.rename(f, f1);
                                                    if (ischanged) {
                                                        // When no filter is active, both fields are one list
                                                        // and the same slot is written twice. When filtered,
                                                        // allFiles gets the new path at the old path's
                                                        // index, and files gets it at the row's position.
                                                        allFiles.set(allFiles.indexOf(mPath), f1.getPath());
                                                        files.set(position, f1.getPath());
                                                        // Only this row is rebound, showing the new name.
                                                        notifyItemChanged(position);
                                                        Toast.makeText(holder.itemView.getContext(), "File Name Chnaged", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(holder.itemView.getContext(), "Something went Wrong!", Toast.LENGTH_SHORT).show();
                                                    }
                                                    dialog.dismiss();
                                                }else {
                                                    Toast.makeText(holder.itemView.getContext(), "Please Enter Name", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", null)
                                        .create();
                                // getButton returns the buttons only after the dialog is shown, so
                                // their colours are set afterwards.
                                mDialog.show();
                                Button b1 = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                b1.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent));
                                Button b2 = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                b2.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent));


                                break;

                        }
                        // Returning true marks every menu click as handled.
                        return true;
                    }
                });
                popup.show();

            }
        });

    }

    /**
     * Asks for confirmation, then deletes the file through Utils.deleteFile.
     */
    private void openDeleteAlertDialog(final Context context, final String videoPath) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle("Delete")
                .setMessage("Are you sure to Delete This Video ?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Neither files nor allFiles changes here; refreshing the list is left to
                        // the onDelete callback.
                        Utils.deleteFile(videoPath, context);

                        if (onVideoClick != null) {
                            onVideoClick.onDelete();
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Builds a text block of the file's name, path, date and size and shows it in an info dialog.
     */
    private void openDetailsDialog(final Context context, String videoPath) {

        String currentName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        String details = "File Name: " + currentName;
        details += "\nPath: " + videoPath;
        // Mode 0 of Utils.getFileDate is used here, while the folder list uses mode 1.
        details += "\nDate: " + Utils.getFileDate(videoPath, 0);
        details += "\nSize: " + Utils.getFileSize(videoPath);

        AlertDialog alert_dialog = new AlertDialog.Builder(context)
                .setTitle("Details")
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();

        // The button colour is set after show() because the button exists only from then on.
        alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).
                setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    @Override
    public int getItemCount() {
        try {
            // A null files list is caught and counted as 0.
            return files.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Restores the full list and clears the highlight. It does not notify the adapter, so the
     * caller must refresh the view.
     */
    public void resetData() {
        files = allFiles;
        searchText = "";
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first use and reused afterwards.
        if (videoFilter == null) {
            videoFilter = new VideoFilter();
        }
        return videoFilter;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type.
        return position;
    }

    private class VideoFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Empty input hands back allFiles itself, so publishing it restores the full list.
            if (constraint == null || constraint.length() == 0) {
                //no constraint given, just return all the data. (no search)
                filterResults.values = allFiles;
                filterResults.count = allFiles.size();
            } else {//do the search
                ArrayList<String> filteredValues = new ArrayList<>();
                String searchStr = constraint.toString().toLowerCase();
                // Stored here so binding can highlight the same text.
                searchText = searchStr;
                for (String path : allFiles) {
                    //and compare with the constraint. using "uppercase" to do case-insensitive search
                    if (path.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // The whole path is tested, so a match in a folder name also keeps the
                        // file.
                        filteredValues.add(path);
                    }
                }
                filterResults.values = filteredValues;
                filterResults.count = filteredValues.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // files becomes the filtered list; allFiles stays whole, and a rename still writes
            // into it.
            files = (ArrayList<String>) results.values;//refreshing the screen with the filtered data.
            notifyDataSetChanged();
        }
    }

    /**
     * Callback for the owner of the adapter; only deletes are reported.
     */
    public interface OnVideoClick {
        void onDelete();
    }

    /**
     * Holds the title, thumbnail and menu icon of one video_item row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtVideoTitle;
        ImageView ivThumbnail, ivMore;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtVideoTitle = itemView.findViewById(R.id.txtVideoTitle);
            ivThumbnail = itemView.findViewById(R.id.ivThumbnail);
            ivMore = itemView.findViewById(R.id.ivMore);
        }
    }

}

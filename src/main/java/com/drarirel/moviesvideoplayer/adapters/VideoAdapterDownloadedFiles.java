/*
 * Shows each file path from a list as a grid item with its name and a Glide thumbnail, and opens
 * NewVideoActivity with the path when the thumbnail is tapped. The more icon opens a popup menu
 * whose three actions show a details dialog, delete the file after confirmation, or rename it in
 * its folder. Rename and delete act on the disk first and then change the shared list in place,
 * and the adapter's notify calls keep the grid matching the folder.
 */
package com.drarirel.moviesvideoplayer.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import java.util.List;

public class VideoAdapterDownloadedFiles extends RecyclerView.Adapter<VideoAdapterDownloadedFiles.ViewHolder> {

    /**
     * The caller's own list, held by reference; rename replaces entries and delete removes them,
     * so the owner sees these changes too.
     */
    private List<String> files;
    /**
     * Used for preferences and Glide; dialogs and the player start from each item view's own
     * context instead.
     */
    private Context context;

    public VideoAdapterDownloadedFiles(List<String> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @Override
    public VideoAdapterDownloadedFiles.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new VideoAdapterDownloadedFiles.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoAdapterDownloadedFiles.ViewHolder holder, int position) {
        final String filePath = files.get(position);
        // The text after the last slash is the display name, e.g.
        // "/storage/emulated/0/Download/MVPLAYER/clip.mp4" gives "clip.mp4"; a path with no slash
        // gives lastIndexOf -1, so the whole string.
        final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        final SharedPreferences preferences = context.getSharedPreferences(AppConstant.SharedPreference, Context.MODE_PRIVATE);
        String currentThemeSelected = preferences.getString("currentSelectedTheme", "#1C2939");
        holder.txtVideoTitle.setText(fileName);
        holder.txtVideoTitle.setTextColor(Color.parseColor("#000000"));

        Glide.with(context).asBitmap()
                .load(files.get(position)).into(holder.ivThumbnail);
        // filePath and fileName are captured per bind, so a re-bind after a rename gives this
        // listener the new path.
        holder.ivThumbnail.setOnClickListener(v -> {
            Intent i = new Intent(holder.itemView.getContext(), NewVideoActivity.class);
            i.putExtra("url", filePath);
            i.putExtra("video_title", fileName);
            holder.itemView.getContext().startActivity(i);
        });

        holder.ivMore.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(holder.itemView.getContext(), holder.itemView);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_details:
                        openDetailsDialog(holder.itemView.getContext(), filePath);
                        break;
                    case R.id.action_delete:
                        openDeleteAlertDialog(holder.itemView.getContext(), filePath);
                        break;
                    case R.id.action_rename:
                        final String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                        // files without an extension keep none after renaming
                        final String extension = name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".")) : "";
                        final EditText nameInput = new EditText(holder.itemView.getContext());
                        // The edit box starts with the name minus its last extension, e.g.
                        // "clip.mp4" shows "clip" while extension holds ".mp4"; typing "holiday"
                        // then gives "holiday.mp4".
                        nameInput.setText(name.indexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name);
                        nameInput.setHint("Enter name to change");

                        ColorStateList colorStateList = ColorStateList
                                .valueOf(holder.itemView.getContext().getResources().getColor(R.color.primary_light));
                        // Background tint lists need API 21, so older devices keep the default
                        // underline colour.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            nameInput.setBackgroundTintList(colorStateList);
                        }
                        AlertDialog dialog = new AlertDialog.Builder(holder.itemView.getContext())
                                .setTitle("Rename")

                                .setView(nameInput)
                                .setPositiveButton("Change", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        String reNameFile = String.valueOf(nameInput.getText());
                                        // An empty entry only shows a toast and renames nothing.
                                        if (!reNameFile.isEmpty()) {
                                            //append the extension with file name and change file name.
                                            String finalReNameFile = reNameFile + extension;
                                            File fileOld = new File(filePath);
                                            // The new file stays in the old file's folder; only
                                            // the name changes.
                                            File fileNew = new File(fileOld.getParent(), finalReNameFile);

                                            fileOld.setWritable(true);
                                            // Rename file (or directory)
                                            boolean success = Utils.rename(fileOld, fileNew);
                                            // Only on success is the list entry replaced with the
                                            // new path; notifyItemChanged re-binds that row, so
                                            // its title, thumbnail and listeners all take the new
                                            // path.
                                            if (success) {
                                                files.set(position, fileNew.getPath());
                                                notifyItemChanged(position);
                                                Toast.makeText(holder.itemView.getContext(), "File Name Chnaged", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(holder.itemView.getContext(), "Something went Wrong!", Toast.LENGTH_SHORT).show();
                                            }
                                            dialog.dismiss();
                                        } else
                                            Toast.makeText(holder.itemView.getContext(), "Please Enter Name", Toast.LENGTH_SHORT).show();

                                    }
                                })
                                .setNegativeButton("Cancel", null).create();
                        // show() has to come before getButton, because an AlertDialog creates its
                        // buttons only when first shown and getButton returns null before that.
                        dialog.show();
                        //dialog modification

                        dialog
                                .getButton(DialogInterface.BUTTON_POSITIVE) // this is Button
                                .setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                                        R.color.primary_light));
                        dialog
                                .getButton(DialogInterface.BUTTON_NEGATIVE) // this is Button
                                .setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                                        R.color.primary_light));
                        break;
                    default:
                        break;
                }
                return true;
            });
            popup.show();
        });
    }

    /**
     * After Utils.deleteFile the code checks the disk rather than the call, and drops the path
     * from the list only when the file is really gone, so a failed delete leaves the grid
     * unchanged.
     */
    private void openDeleteAlertDialog(Context context, final String filePath) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme).setTitle("Delete").setMessage("Are you sure to Delete This Video ?").setPositiveButton(android.R.string.yes, (dialog12, whichButton) -> {
            dialog12.dismiss();
            Utils.deleteFile(filePath, context);
            if (!new File(filePath).exists()) {
                // remove(Object) drops the first entry equal to this path; notifyDataSetChanged
                // redraws every row because the positions after it all shift.
                files.remove(filePath);
                notifyDataSetChanged();
            }

        }).setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton(android.R.string.cancel, (dialog1, b) ->

                dialog1.dismiss()).show();
    }

    /**
     * Builds a four-line message from the name, the full path, and the date and size strings Utils
     * derives from the path, then recolours the OK button once the dialog is shown.
     */
    private void openDetailsDialog(Context context, String filePath) {
        String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
        String filedate = Utils.getFileDate(filePath, 0);
        String filesize = Utils.getFileSize(filePath);
        String fullDetails = "File Name: " + filename + "\n" + "Path: " + filePath + "\n" + "Date: " + filedate + "\n" + "Size: " + filesize;
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Details").setMessage(fullDetails).setPositiveButton(android.R.string.ok, (dialog12, whichButton) -> dialog12.dismiss()).setIcon(android.R.drawable.ic_dialog_info).show();
        dialog
                .getButton(DialogInterface.BUTTON_POSITIVE) // this is Button
                .setTextColor(ContextCompat.getColor(context,
                        R.color.colorPrimary));
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw; the exception is printed and the count falls back to 0,
        // so the grid shows nothing.
        try {
            return files.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, so RecyclerView only
        // reuses a holder for the same position.
        return position;
    }

    /**
     * Looks up the three child views once per item view, so binding does not search the layout
     * again.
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

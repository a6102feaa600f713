/*
 * Shows the clipboard history as cards and keeps the stored favorites in step with it. Each bind
 * reloads the favorites from InternalStorageUtils, sets the card's text, age and star, and wires
 * its listeners. A tap copies the text after setting the Singleton flag, so the clipboard service
 * does not record it again. The star toggles favorite status, and a long press offers edit or
 * delete. Toggling and editing change the favorites entry matched by text and timestamp through
 * DataUtils, save both lists and then call MainActivity to refresh. Delete changes only the
 * history.
 */
package io.github.talnevik.klip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CopyHistoryAdapter extends RecyclerView.Adapter<CopyHistoryAdapter.ViewHolder> {

    // CopyHistoryAdapter is used to load cards to RecyclerViews.

    public Context context;

    protected InternalStorageUtils internalStorageUtils;
    /**
     * Reloaded on every bind and shared by all cards' listeners; null marks stored favorites that
     * could not be read.
     */
    private ArrayList<CopyItem> copyFavorites;
    /**
     * The list passed in, used by reference; the star, edit and delete actions mutate it in place
     * and save it as the history.
     */
    private ArrayList<CopyItem> copyHistory;
    private DataUtils dataUtils;
    private PorterDuffColorFilter filter;

    public CopyHistoryAdapter(Context context, ArrayList<CopyItem> objects) {

        this.context = context;
        copyHistory = objects;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.copy_items_recycler_view, parent, false);
        ViewHolder vh = new ViewHolder(context, v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Bind copied/pasted text, time stamp, and favorite (star) button image to their views

        // Display: Get saved data from Internal Storage
        internalStorageUtils = new InternalStorageUtils(context);
        dataUtils = new DataUtils();

        try {
            // A missing favorites file counts as no favorites yet rather than as a read failure.
            copyFavorites = internalStorageUtils.getFavorites();
        } catch (FileNotFoundException e) {
            copyFavorites = new ArrayList<CopyItem>();
        } catch (IOException e) {
            // Stored favorites that can't be read stay null, so the star and edit below save
            // nothing over them.
            copyFavorites = null;
        }

        holder.copyHistoryTextView.setText(copyHistory.get(position).getCopiedText());
        holder.copyHistoryRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before setPrimaryClip so that the clipboard service's listener skips this
                // change and clears the flag.
                Singleton.getInstance().setIsFromCopyPasteHistory(true);
                ClipData clip = ClipData.newPlainText("simple text", holder.copyHistoryTextView.getText());
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(context, "Text copied!", Toast.LENGTH_SHORT).show();
            }
        });

        holder.copyHistoryTimestampTextView.setText(copyHistory.get(position).getTimeElapsed());

        if (copyHistory.get(position).isFavorited()) {

            setFavoritedButton(holder.favoritedButton, true);

        } else {

            setFavoritedButton(holder.favoritedButton, false);
        }

        holder.favoritedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modify copy history and favorites on favorites button click
                if (copyFavorites == null) {
                    return;
                }

                // This is the adapter's own object, so the favorited flag set below is carried
                // into the history saved afterward.
                CopyItem item = copyHistory.get(position);

                if (item.isFavorited()) {

                    setFavoritedButton(holder.favoritedButton, false);
                    item.setFavorited(false);

                    // Favorites loaded from storage are different objects, so the entry is found
                    // by equal text and timestamp; a -1 result leaves the favorites unchanged
                    // while the history entry is still unflagged.
                    int copyFavoritesItemIndex = dataUtils.getCorrespondingItemIndex(copyFavorites, item);

                    if (copyFavoritesItemIndex != -1) {
                        copyFavorites.remove(copyFavoritesItemIndex);
                    }

                } else {
                    setFavoritedButton(holder.favoritedButton, true);
                    item.setFavorited(true);
                    // The same object is appended, so the new favorite goes to the end of the
                    // favorites with the same text and timestamp, which lets later lookups match
                    // it.
                    copyFavorites.add(item);
                    Toast.makeText(context, "Favorited!", Toast.LENGTH_SHORT).show();
                }

                try {
                    // Both lists are saved so the favorited flag in the history and the membership
                    // in the favorites agree in storage.
                    internalStorageUtils.saveHistory(copyHistory);
                    internalStorageUtils.saveFavorites(copyFavorites);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ((MainActivity) context).notifyDataSetChanged();
            }
        });

        holder.copyHistoryRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The dialog reads and changes items by this bound position, not by the item's
                // current index.
                showLongPressDialog(position);

                // Consumed, so the click listener does not also run and copy the text.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return copyHistory.size();
    }

    public void setFavoritedButton(ImageView button, boolean setFavorited) {
        // Set Favorited Button

        if (setFavorited) {

            button.setImageResource(R.drawable.ic_star_black_36dp);
            filter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.amber), PorterDuff.Mode.SRC_ATOP);
            button.setColorFilter(filter);

        } else {

            button.setImageResource(R.drawable.ic_star_border_black_36dp);
            filter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.gray), PorterDuff.Mode.SRC_ATOP);
            button.setColorFilter(filter);
        }

    }

    /**
     * Offers three choices: Edit opens the edit dialog, Delete removes the entry, Cancel does
     * nothing.
     */
    public void showLongPressDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.action_edit_delete_item)
                .setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Edit

                        dialog.dismiss();
                        // The first dialog is closed before the edit dialog opens, so only one is
                        // on screen.
                        showEditDialog(position);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel
                    }
                })
                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Delete

                        copyHistory.remove(position);

                        try {
                            internalStorageUtils.saveHistory(copyHistory);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(context, "Item removed.", Toast.LENGTH_SHORT).show();

                        ((MainActivity) context).notifyDataSetChanged();
                    }
                });
        // Create and show the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Edits the history text at the bound position and copies the new text to the matching
     * favorite, if there is one.
     */
    public void showEditDialog(final int position) {

        View editTextLayout = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);

        final EditText editText = (EditText) editTextLayout.findViewById(R.id.edit_text_view);

        editText.setText(copyHistory.get(position).getCopiedText().isEmpty() ? "" : copyHistory.get(position).getCopiedText());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(editTextLayout)
                .setTitle(R.string.edit_item)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // if the user has edited the copy/paste item
                        if (copyFavorites == null) {
                            return;
                        }

                        Editable edittedText = editText.getText();

                        // Modifying history list will also modify favorites list
                        CopyItem copyItem = copyHistory.get(position);

                        // Must run before the history item's text changes below, since the match
                        // compares text; with the steps swapped the favorite would keep its old
                        // text.
                        int copyFavoritesItemIndex = dataUtils.getCorrespondingItemIndex(copyFavorites, copyItem);

                        if (copyFavoritesItemIndex != -1) {
                            copyFavorites.get(copyFavoritesItemIndex).setCopiedText(edittedText.toString());
                        }

                        copyItem.setCopiedText(edittedText.toString());

                        saveCopyLists();

                        ((MainActivity) context).notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Saves history first, then favorites; if the history save throws, the favorites are not
     * saved, and failures are only printed.
     */
    private void saveCopyLists() {
        try {
            internalStorageUtils.saveHistory(copyHistory);
            internalStorageUtils.saveFavorites(copyFavorites);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the card's views once per holder; the ids are shared with the favorites adapter's
     * holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // assign view variables

        public View v;
        public RelativeLayout copyHistoryRelativeLayout;
        public TextView copyHistoryTextView;
        public TextView copyHistoryTimestampTextView;
        public ImageView favoritedButton;

        public ViewHolder(Context context, View v) {
            super(v);

            this.v = v;
            copyHistoryRelativeLayout = (RelativeLayout) v.findViewById(R.id.copy_paste_history_relative_layout);
            copyHistoryTextView = (TextView) v.findViewById(R.id.copy_paste_history_text_view);
            copyHistoryTimestampTextView = (TextView) v.findViewById(R.id.copy_paste_history_timestamp_text_view);
            favoritedButton = (ImageView) v.findViewById(R.id.favorited_button);

        }
    }
}

/*
 * Binds a mutable list of Bookmark objects to drawer rows and edits that same list in place.
 * Adding appends and notifies the new last position. The remove button and long-press drags act
 * through the ViewHolder's current adapter position, and taps hand the title and URL to the
 * onBookmarkSelected listener. getListBookmarks returns the field itself, so a caller reading it
 * sees every edit made here. notifyDatasetUpdated swaps in another list object, and all later
 * edits go to that new list.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.Bookmark;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of the bookmarks drawer. A tap opens the bookmark through the listener, the remove button
 * deletes the row, and a long press drags it to a new place. Changes are made to the list itself;
 * the activities store getListBookmarks() in onPause.
 */
public class AdapterBookmarks extends RecyclerView.Adapter<AdapterBookmarks.ViewHolder> {

    /**
     * Implemented by the host to open a tapped bookmark; it receives the stored title and URL
     * unchanged.
     */
    public interface onBookmarkSelected {
        void loadBookmark(String title, String url);
    }

    private final Context context;
    /**
     * Not final because notifyDatasetUpdated replaces it; every position the adapter uses indexes
     * into whichever list is current.
     */
    private ArrayList<Bookmark> listBookmarks;
    private final onBookmarkSelected listener;

    public AdapterBookmarks(Context context, ArrayList<Bookmark> listBookmarks, onBookmarkSelected listener) {
        this.context = context;
        this.listBookmarks = listBookmarks;
        this.listener = listener;
    }

    /**
     * Replaces the shown list, e.g. with the one just read back from the preferences.
     */
    public void notifyDatasetUpdated(ArrayList<Bookmark> listBookmarks) {
        this.listBookmarks = listBookmarks;
        notifyDataSetChanged();
    }

    public ArrayList<Bookmark> getListBookmarks() {
        return listBookmarks;
    }

    public void addItem(Bookmark bookmark) {
        listBookmarks.add(bookmark);
        // The new row is the last index: a third bookmark makes the size 3 and is announced at
        // position 2.
        notifyItemInserted(listBookmarks.size() - 1);
    }

    private void removeItem(int position) {
        // The list is changed before notifyItemRemoved, so the RecyclerView's position bookkeeping
        // matches the data it then reads.
        listBookmarks.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.bookmark_item, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(listBookmarks.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return listBookmarks.size();
    }

    /**
     * Long-press drag (up or down) reorders the rows.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Drags go up and down only; the swipe directions are 0, so onSwiped is never reached and
        // rows can only be removed through the button.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The data is swapped before notifyItemMoved so the list keeps the order on
                // screen; returning true accepts the move.
                Collections.swap(listBookmarks, from.getAdapterPosition(), to.getAdapterPosition());
                notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;

        ViewHolder(View row) {
            super(row);
            title = row.findViewById(R.id.bookmark_title);
            ImageView remove = row.findViewById(R.id.bookmark_remove);

            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION while the row is being removed.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The position is read when tapped, not when bound, so it is still right after
                    // earlier rows were moved or removed.
                    Bookmark bookmark = listBookmarks.get(getAdapterPosition());
                    listener.loadBookmark(bookmark.getTitle(), bookmark.getUrl());
                }
            });

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        removeItem(getAdapterPosition());
                    }
                }
            });
        }
    }
}

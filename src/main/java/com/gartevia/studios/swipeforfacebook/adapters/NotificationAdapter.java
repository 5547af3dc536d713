package com.gartevia.studios.swipeforfacebook.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gartevia.studios.swipeforfacebook.parser.Post;
import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.theme.ThemeHelper;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.main.MainActivity;

import java.util.ArrayList;

/**
 * Rows of the notifications list: the sender's picture, the text and the time; unread rows are
 * highlighted (ThemeHelper.applyItemColors). A tap marks the row read and opens its link. The
 * parser adds a last Post that carries only the "more" label in its time field; that row opens
 * the full notifications page.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private final MainActivity activity;
    private ArrayList<Post> notifications;

    public NotificationAdapter(MainActivity activity, ArrayList<Post> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    public ArrayList<Post> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<Post> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    /** Every row shows as read, here and in the stored list. */
    public void markAllAsRead() {
        for (Post post : notifications) {
            post.setVisible(true);
        }
        AppSettings.saveNotifications(activity, notifications);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Post post = notifications.get(position);
        final boolean isMore = post.getTime() != null && !post.getTime().isEmpty();

        if (isMore) {
            holder.text.setText(post.getTime());
            holder.time.setText("");
            holder.picture.setVisibility(View.GONE);
            post.setVisible(true);
        } else {
            holder.text.setText(post.getText());
            holder.time.setText(post.getImage());
            holder.picture.setVisibility(View.VISIBLE);
            Glide.with(activity).load(post.getAuthor()).into(holder.picture);
            if (post.isVisible() == null) {
                post.setVisible(true);
            }
        }
        ThemeHelper.applyItemColors(activity, post, holder.card, holder.text, holder.time);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMore) {
                    activity.openLink("https://m.facebook.com/notifications", "");
                } else {
                    post.setVisible(true);
                    AppSettings.saveNotifications(activity, notifications);
                    notifyDataSetChanged();
                    activity.openLink(post.getLink(), "");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final ImageView picture;
        final TextView text;
        final TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.notification_card);
            picture = itemView.findViewById(R.id.notification_picture);
            text = itemView.findViewById(R.id.notification_text);
            time = itemView.findViewById(R.id.notification_time);
        }
    }
}

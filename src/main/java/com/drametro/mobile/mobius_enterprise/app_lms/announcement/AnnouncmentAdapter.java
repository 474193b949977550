/*
 * Binds announcement models to list rows that show the title, a plain-text message and the
 * announcer, and reports row taps to a callback by position. The adapter holds the list by
 * reference. Replacing it through setAnnouncmentModels does not refresh the rows, so the caller
 * must notify the adapter afterwards.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.DetectHtml;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;

import java.util.List;

public class AnnouncmentAdapter extends RecyclerView.Adapter<AnnouncmentAdapter.AnnouncmentViewHolder> {

    private List<AnnouncmentModel> mAnnouncmentModels;
    private AnnouncementAdapterCallback mAnnouncementAdapterCallback;
    /**
     * Only swaps the reference. The rows stay stale until the owner calls a notify method.
     */
    public void setAnnouncmentModels(List<AnnouncmentModel> mAnnouncmentModels) {
        this.mAnnouncmentModels = mAnnouncmentModels;
    }

    /**
     * Must be set before any row can be tapped, because the click listener calls it without
     * checking.
     */
    public void setCallback(AnnouncementAdapterCallback callback) {
        mAnnouncementAdapterCallback = callback;
    }

    @Override
    public AnnouncmentAdapter.AnnouncmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_announcment, parent, false);

        return new AnnouncmentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AnnouncmentViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // Logs on every call, and RecyclerView calls this often. The list must be non-null here.
        Log.d("LMSAPP", "announcment list size = " + mAnnouncmentModels.size());
        return mAnnouncmentModels.size();
    }

    public AnnouncmentAdapter(List<AnnouncmentModel> announcmentModels) {
        mAnnouncmentModels = announcmentModels;
    }


    /**
     * A non-static inner class, so each holder reads the adapter's current list and callback at
     * bind and click time.
     */
    class AnnouncmentViewHolder extends RecyclerView.ViewHolder {

        private RobotoTextView mTitleTextView;
        private RobotoTextView mMessageTextView;
        private RobotoTextView mAnnouncerTextView;
        private RobotoTextView mAnnouncerCharTextView;
        private LinearLayout mLinearLayout;

        AnnouncmentViewHolder(View view) {
            super(view);
            mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
            mTitleTextView = (RobotoTextView) view.findViewById(R.id.title);
            mMessageTextView = (RobotoTextView) view.findViewById(R.id.message);
            mAnnouncerTextView = (RobotoTextView) view.findViewById(R.id.announcer);
            mAnnouncerCharTextView = (RobotoTextView) view.findViewById(R.id.announcerchar);

        }

        /**
         * The position is captured when the row is bound, and a tap on this row reports that
         * captured value.
         */
        public void setData(final int position) {
            AnnouncmentModel announcmentModel = mAnnouncmentModels.get(position);
            mTitleTextView.setText(announcmentModel.getTitle());
            // fromHtml drops tags and decodes entities, and newlines are turned into spaces. For
            // example, an escaped "&lt;b&gt;Hi&lt;/b&gt;" first becomes "<b>Hi</b>", and the
            // second pass below turns that into "Hi".
            String message = Html.fromHtml(announcmentModel.getMessage()).toString().replaceAll("\n", " ");

            /*
            Parsing the HTML once can leave further HTML tags in the text,
            hence it is parsed a second time when any remain
             */
            if(DetectHtml.isHtml(message)) { //message detected containing further HTML tags
                message = Html.fromHtml(message).toString().replaceAll("\n", " ");
            }

            Log.d("LMSAPP", "message: " + message);
            mMessageTextView.setText(message);
            mAnnouncerTextView.setText(announcmentModel.getAnnouncer());
            // The same full announcer string is set on both announcer views.
            mAnnouncerCharTextView.setText(announcmentModel.getAnnouncer());

            mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAnnouncementAdapterCallback.openAnnouncement(position);
                }
            });
        }
    }

    /**
     * Implemented by the fragment, which maps the position back to its own copy of the list.
     */
    public interface AnnouncementAdapterCallback {
        void openAnnouncement(int position);
    }
}

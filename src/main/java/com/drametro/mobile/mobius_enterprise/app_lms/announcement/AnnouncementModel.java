/*
 * Loads a user's announcements from locally stored Announcement records on a background thread and
 * turns them into display models. The results, or an error message, are then handed to the
 * presenter on the main thread. The presenter and context must both be set before getAnnouncements
 * is called, because onPostExecute uses both.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import android.content.Context;
import android.os.AsyncTask;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementModel implements IAnnouncementModel {

    private IAnnouncementPresenter mAnnouncementPresenter;
    private Context mContext;

    @Override
    public void getAnnouncements(int userid) {
        // Every call starts a new, independent task. Earlier tasks are not cancelled, so each one
        // still reports to the presenter.
        new AsyncAnnouncements().execute(userid);
    }

    @Override
    public void setAnnouncementPresenter(IAnnouncementPresenter presenter) {
        mAnnouncementPresenter = presenter;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * A non-static inner class, so the task reads the enclosing model's presenter and context when
     * it finishes.
     */
    public class AsyncAnnouncements extends AsyncTask<Integer, Void, List<AnnouncmentModel>> {

        @Override
        protected List<AnnouncmentModel> doInBackground(Integer... params) {
            List<AnnouncmentModel> announcmentModelList
                    = new ArrayList<>();
            // Ids are 1-based positions in this result, not stored record ids. For example, three
            // matching rows get ids 1, 2 and 3.
            int id = 1;


            // The user id is bound to the "?" placeholder as its decimal string; for example, user
            // 42 becomes "42".
            List<Announcement> announcements = Announcement.find(Announcement.class,
                    "user_id=?",
                    String.valueOf(params[0]));


            // An empty result becomes null, which onPostExecute reports as an error. Because of
            // this, the view never receives an empty list.
            if(announcements.size() == 0)
                return null;

            for(Announcement aannoucnemnt : announcements) {
                AnnouncmentModel announcmentModel = new AnnouncmentModel();
                announcmentModel.setId(id);
                announcmentModel.setTitle(aannoucnemnt.title);
                announcmentModel.setMessage(aannoucnemnt.message);
                announcmentModel.setAnnouncer(aannoucnemnt.announcer);
                announcmentModelList.add(announcmentModel);
                id++;
            }

            return announcmentModelList;
        }

        @Override
        protected void onPostExecute(List<AnnouncmentModel> announcmentModels) {
            super.onPostExecute(announcmentModels);
            // AsyncTask runs onPostExecute on the main thread, so the presenter and the view are
            // called back there.
            if(announcmentModels == null) {
                mAnnouncementPresenter.onError(mContext
                        .getString(R.string.NoAnnouncement));
            } else {
                mAnnouncementPresenter.onSuccess(announcmentModels);
            }
        }
    }

}

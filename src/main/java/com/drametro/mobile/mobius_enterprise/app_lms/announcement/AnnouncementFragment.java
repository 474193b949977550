/*
 * Shows the signed-in user's announcements as a vertical list and opens a tapped one in a detail
 * screen. In onCreate the fragment builds a presenter and a model and points each at the other,
 * with the presenter also pointing back at this fragment. onViewCreated attaches an empty adapter
 * and asks the presenter for the user's announcements. The result comes back through onSuccess, or
 * through onError with a message. If no user id is stored, the user is sent to the login screen
 * instead of fetching.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;
import com.drametro.mobile.mobius_enterprise.app_lms.notification.NotificationActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;

public class AnnouncementFragment extends BaseFragment
        implements IAnnouncementView, AnnouncmentAdapter.AnnouncementAdapterCallback {
    @BindView(R.id.recycler_view_announcments)
    RecyclerView recyclerViewAnnouncments;
    @Inject
    protected IAnnouncementPresenter mAnnouncementPresenter;
    @Inject
    protected IAnnouncementModel mAnnouncementModel;
    private AnnouncmentAdapter mAnnouncmentAdapter;
    private List<AnnouncmentModel> mAnnouncmentModelList;

    public static Fragment newInstance() {
        return new AnnouncementFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @Inject fields are assigned directly here. The model's background task reports
        // through the presenter, so setAnnouncementPresenter must run before any fetch starts in
        // onViewCreated.
        mAnnouncementPresenter = new AnnouncementPresenter();
        mAnnouncementPresenter.setView(this);

        mAnnouncementModel = new AnnouncementModel();
        // The hosting activity is the model's context, which it uses to read the "no
        // announcements" string.
        mAnnouncementModel.setContext(getActivity());
        mAnnouncementModel.setAnnouncementPresenter(mAnnouncementPresenter);
        mAnnouncementPresenter.setAnnouncementModel(mAnnouncementModel);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_announcment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The title is looked up again on every resume. If the label lookup throws
            // JSONException, the trace is printed and the title already shown stays.
            getActivity().setTitle(LMP
                    .getInstance().getPreferenceLabel("ANNOUNCEMENTS"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts on an empty list, so the view shows no rows until onSuccess supplies
        // data.
        mAnnouncmentModelList = new ArrayList<>();
        mAnnouncmentAdapter = new AnnouncmentAdapter(mAnnouncmentModelList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewAnnouncments.setLayoutManager(layoutManager);
        recyclerViewAnnouncments.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAnnouncments.setAdapter(mAnnouncmentAdapter);
        // Without this callback, row taps in the adapter would have nothing to call.
        mAnnouncmentAdapter.setCallback(this);

        fetchAnnoucnments();

    }

    private void fetchAnnoucnments() {
        SharedPreferenceManager ssh = new SharedPreferenceManager(getActivity());
        int user_id = ssh.getUserID();

        // A stored id of -1 means no signed-in user. The user is shown a toast and sent to login,
        // the activity is finished, and the early return skips the fetch.
        if(user_id == -1) {
            Toast.makeText(getActivity(), "Something went wrong. Please login again", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(), LogInPageActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
            return;
        }
        mAnnouncementPresenter.getAnnouncements(user_id);
    }

    @Override
    public void openAnnouncement(int position) {
        // The position comes from the adapter. It stays valid here because onSuccess gives the
        // fragment and the adapter the same list reference.
        AnnouncmentModel announcmentModel = mAnnouncmentModelList.get(position);
        Intent i = NotificationActivity.newInstance(getActivity(),
                announcmentModel.getTitle(),
                announcmentModel.getMessage());
        getActivity().startActivity(i);
    }

    @Override
    public void onSuccess(List<AnnouncmentModel> mAnnouncmentModelList) {
        // The whole list reference is swapped rather than merged. The adapter must receive that
        // same reference, and notifyDataSetChanged is needed because the adapter does not notify
        // itself.
        this.mAnnouncmentModelList = mAnnouncmentModelList;
        mAnnouncmentAdapter.setAnnouncmentModels(this.mAnnouncmentModelList);
        mAnnouncmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String message) {

        // The model also routes the "no announcements" case here. The list already shown is left
        // as it is.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Reads the stored expert-query replies for one user from the local Sugar ORM table and turns them
 * into display models. Both methods run the same user_id query: getRepliesSize returns only its
 * count, and getResponseList copies each row's query id, subject and resolve status into a new
 * list. The fragment, through the presenter, calls the count first and asks for the list only when
 * the count is nonzero.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert;

import android.content.Context;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertListener;
import com.drametro.mobile.mobius_enterprise.app_lms.models.ResponsesModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;

import java.util.ArrayList;
import java.util.List;

public class AskExpertModel {

    ArrayList<ResponsesModel> mResponsesModelList;
    int mUserID;
    private IAskExpertListener mListener;
    private Context mContext;

    /**
     * The presenter passes itself here, along with its fragment's context.
     */
    AskExpertModel(AskExpertPresenter askExpertListener, Context context) {
        mListener = askExpertListener;
        mContext = context;
    }

    public ArrayList<ResponsesModel> getResponseList(int userID) {
        mUserID = userID;
        // A fresh list on each call, so a list handed out earlier is not changed.
        mResponsesModelList = new ArrayList<>();
        // No ordering is given, so the list keeps whatever order the query returns; the fragment
        // reverses that order for display.
        List<UserQueryReply> queryReplies = UserQueryReply.find(UserQueryReply.class,
                "user_id = ?", String.valueOf(mUserID));
        for (UserQueryReply queryReply :
                queryReplies) {
            ResponsesModel responsesModel = new ResponsesModel();
            responsesModel.setID(queryReply.getQueryId());
            responsesModel.setQuerySubject(queryReply.getQuerySubject());
            responsesModel.setStatus(queryReply.getResolveStatus());
            mResponsesModelList.add(responsesModel);
        }
        Log.d("LMSAPP", "responsesModelList: " + mResponsesModelList);
        return mResponsesModelList;
    }

    public int getRepliesSize(int userID) {
        mUserID = userID;

        // Zero when the user has no rows, which makes the fragment show its prompt instead of a
        // list.
        return UserQueryReply.find(UserQueryReply.class, "user_id = ?", String.valueOf(
                mUserID)).size();
    }
}

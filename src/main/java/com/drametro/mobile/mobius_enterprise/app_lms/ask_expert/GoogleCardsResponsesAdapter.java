/*
 * Renders each query as a card with a shortened subject, its numeric status and an open or closed
 * label, reusing views through a holder stored in the view's tag. Tapping a card opens the
 * response screen, passing the item's id from getItemId as the query_id extra.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response.AskExpertResponse;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.ResponsesModel;

import java.util.ArrayList;

/**
 * Adapter displaying the user's expert queries as cards with their status
 */
public class GoogleCardsResponsesAdapter extends ArrayAdapter<ResponsesModel> {
    private Context mContext;
    private LayoutInflater mInflater;

    public GoogleCardsResponsesAdapter(Context context, ArrayList<ResponsesModel> objects) {
        // Resource id 0 because getView inflates its own layout and never uses the default view.
        super(context, 0, objects);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // Returns the model's query id as the row id, which the click handler sends as query_id.
        return getItem(position).getID();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        Log.d("LMSAPP", "position: " + position);

        final ViewHolder holder;
        // Only a new row is inflated and has its three text views looked up; a recycled row reuses
        // the holder from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_google_cards_responses, parent, false);

            holder = new ViewHolder();
            holder.subject_query = (RobotoTextView) convertView.findViewById(R.id.subject_query);
            holder.status = (RobotoTextView) convertView.findViewById(R.id.status);
            holder.statusString = (RobotoTextView) convertView.findViewById(R.id.statusString);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every call, so a recycled row's listener is replaced and captures the current
        // position and holder.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("LMSAPP", "position: " + position);
                Log.d("LMSAPP", "ID : "+ getItemId(position));
                Log.d("LMSAPP", "STATUSSTRING = "+ holder.statusString.getText());
                // Reads back the number written into the status view below.
                Log.d("LMSAPP", "Status = " + Integer.parseInt(holder.status.getText().toString()));
                Intent intent = new Intent(mContext, AskExpertResponse.class);
                // Sent as a String, so the receiving screen must read the extra as a string.
                intent.putExtra("query_id", String.valueOf(getItemId(position)));
                mContext.startActivity(intent);
            }
        });

        final ResponsesModel responsesModel = getItem(position);

        if (responsesModel != null) {

            // Subjects of up to 24 characters show whole. A 30-character subject becomes its first
            // 23 characters plus "...", 26 in all. Newlines become spaces after the cut, so the
            // length does not change.
            if (responsesModel.getQuerySubject().length() <= 10+14) {
                holder.subject_query.setText(responsesModel.getQuerySubject().replaceAll("\n", " "));  // remove newline and replace by space in TextView
            } else {
                String shortQuery = responsesModel.getQuerySubject().substring(0, 10+13) + "...";
                holder.subject_query.setText(shortQuery.replaceAll("\n", " "));
            }

            // The number is kept in the status view so the click handler can read it back. Any
            // nonzero status gets the closed label.
            holder.status.setText(String.valueOf(responsesModel.getStatus()));
            // status 0 means the query is still open
            if (responsesModel.getStatus() == 0)
            holder.statusString.setText(R.string.open);
            else
            holder.statusString.setText(R.string.closed);

        }

        return convertView;
    }

    /**
     * Caches the three text views of a card so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        RobotoTextView subject_query;
        RobotoTextView status;
        RobotoTextView statusString;
    }
}

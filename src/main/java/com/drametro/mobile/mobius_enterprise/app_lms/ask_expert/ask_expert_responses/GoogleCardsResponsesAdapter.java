/*
 * Renders each ResponsesModel as a card showing a shortened subject, the raw status number and an
 * open or closed label. Tapping a card starts the single-reply activity with the item's id. Rows
 * are recycled through a ViewHolder stored in the view's tag. getItemId supplies the query id that
 * the click handler puts in the intent.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_responses;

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

public class GoogleCardsResponsesAdapter extends ArrayAdapter<ResponsesModel> {

    private LayoutInflater mInflater;

    private Context mContext;
    
    public GoogleCardsResponsesAdapter(Context context, ArrayList<ResponsesModel> feedlist) {

		// Resource id 0 is passed because getView inflates its own layout instead of using
		// ArrayAdapter's default item view.
		super(context, 0, feedlist);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public long getItemId(int position) {
        ResponsesModel responsesModel = getItem(position);
        // The item's query id doubles as its row id, and the click handler sends it as the
        // "query_id" extra.
        return responsesModel.getID();
    }

    @NonNull
	@Override
	public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

		View oldView = convertView;
		Log.d("LMSAPP", "position: " + position);

		final ViewHolder viewHolder;

		// A null convertView means there is no recycled row, so a new card is inflated and its
		// views are looked up once and stored as the tag. Recycled rows reuse that holder.
		if (oldView == null) {
			convertView = mInflater.inflate(R.layout.list_item_google_cards_responses, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.subject_query = (RobotoTextView) convertView.findViewById(R.id.subject_query);

			viewHolder.status = (RobotoTextView) convertView.findViewById(R.id.status);

			viewHolder.statusString = (RobotoTextView) convertView.findViewById(R.id.statusString);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder = viewHolder;
		// A new listener is set on every call, so a recycled card opens the item now at this
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("LMSAPP", "position: " + position);
				Log.d("LMSAPP", "ID : " + getItemId(position));
				Log.d("LMSAPP", "STATUSSTRING = " + holder.statusString.getText());
				// parseInt succeeds here because the status view holds String.valueOf of the int
				// set below.
				Log.d("LMSAPP", "Status = " + Integer.parseInt(holder.status.getText().toString()));
				Intent ResponseIntent = new Intent(mContext, AskExpertResponse.class);
				// The id is sent as a string; the reply screen reads it with getStringExtra and
				// queries by it.
				ResponseIntent.putExtra("query_id",String.valueOf(getItemId(position)));
				mContext.startActivity(ResponseIntent);
			}
		});
		ResponsesModel item = getItem(position);

		if (item != null) {
			// Subjects longer than 24 characters are shortened for display
			if (item.getQuerySubject().length() <= 24) {
				viewHolder.subject_query.setText(item.getQuerySubject().replaceAll("\n", " "));

			} else {
				String shortSubject = item.getQuerySubject().substring(0, 23) + "...";
				viewHolder.subject_query.setText(shortSubject.replaceAll("\n", " "));
			}
			viewHolder.status.setText(String.valueOf(item.getStatus()));
			// Status 0 is shown as open; every other value, including negatives, is shown as
			// closed.
			if (item.getStatus() == 0) {
				viewHolder.statusString.setText(R.string.open);
			} else {
				viewHolder.statusString.setText(R.string.closed);
			}
		}
		return convertView;

	}

    private static class ViewHolder {

    	RobotoTextView subject_query;
    	RobotoTextView status;
    	RobotoTextView statusString;
	}
}

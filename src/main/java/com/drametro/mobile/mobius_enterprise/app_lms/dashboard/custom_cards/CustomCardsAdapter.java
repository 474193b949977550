/*
 * Shows a list of CustomCard items in a RecyclerView, using one of two layouts chosen by each
 * card's type. getItemViewType returns the card's type, onCreateViewHolder inflates the matching
 * layout and holder for it, and onBindViewHolder casts the holder back and fills it from the card
 * at that position. Clicks on button cards go to the callback given through setCallback. Content
 * cards need the public context field set before they are bound, because their height is converted
 * from dp with its display metrics.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard.custom_cards;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

import java.util.List;

public class CustomCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as passed to the constructor, with no copy; item count and every bind read this list
     * directly.
     */
    private List<CustomCard> mCustomCards;

    public void setCallback(CustomCardsAdapterCallback customCardsAdapterCallback) {
        this.customCardsAdapterCallback = customCardsAdapterCallback;
    }

    private CustomCardsAdapterCallback customCardsAdapterCallback;
    /**
     * Receives the adapter position of a tapped button card.
     */
    public interface CustomCardsAdapterCallback{
        void openCustomCardScreen(int position);
    }

    public Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The view type is the card's own type from getItemViewType, so 1 gives the button layout
        // and holder and 2 the content layout and holder; these are the only types handled here.
        switch (viewType){

            case 1 : v = inflater.inflate(R.layout.dashboard_custom_card_button_based, parent, false);
                     vh = new CustomButtonCardHolder(v);
                    Log.d("onCreateViewHolder", "type1");
                     break;


            case 2 : v = inflater.inflate(R.layout.dashboard_custom_card_content_based, parent, false);
                     vh = new CustomContentCardHolder(v);
                    break;

        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder was created for this same view type, which makes each cast match the holder
        // class built in onCreateViewHolder.
        switch (holder.getItemViewType()){

            case 1  : Log.d("onBindViewHolder", "type1");
                      configureButtonCards((CustomButtonCardHolder) holder, position);
                      break;

            case 2  : configureContentCards((CustomContentCardHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The card's type goes straight to RecyclerView as the view type, so cards of the same
        // type share recycled holders.
        return mCustomCards.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mCustomCards.size();
    }

    public void configureButtonCards(final CustomButtonCardHolder holder, final int position){

        Log.d("configureButtonCards", "m inside");
        CustomCard currentCard = mCustomCards.get(position);
        Log.d("configureButtonCards:text", currentCard.getHeaderText());
        Log.d("configureButtonCards:color", currentCard.getHeaderColor());

        holder.cardTitle.setText(currentCard.getHeaderText());
        // The header colour must be a string that Color.parseColor accepts, such as "#FF5722"; any
        // other string throws IllegalArgumentException during binding.
        holder.card.setCardBackgroundColor(Color.parseColor(currentCard.getHeaderColor()));

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when this holder was bound, and the listener is
                // replaced on every rebind, so a recycled card reports its current position.
                customCardsAdapterCallback.openCustomCardScreen(position);
            }
        });

    }

    public void configureContentCards(CustomContentCardHolder holder, int position){

        Log.d("configureContentCards", "m inside");
        CustomCard currentCard = mCustomCards.get(position);
        Log.d("configureButtonCards:text", currentCard.getHeaderText());
        Log.d("configureButtonCards:color", currentCard.getHeaderColor());


        // Converts the card's height from dp to pixels; for example, a height of 200 at a density
        // of 2.0 gives 400 px, and any fractional result is truncated by the cast.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, currentCard.getContentHeight(), context.getResources().getDisplayMetrics());
        holder.webScrollView.getLayoutParams().height = px;
        // Changing the layout params alone does not resize the view; requestLayout makes the new
        // height take effect.
        holder.webScrollView.requestLayout();

        holder.contentCardTitle.setText(currentCard.getHeaderText());
        holder.contentCardTitle.setBackgroundColor(Color.parseColor(currentCard.getHeaderColor()));
        // The HTML is rendered as-is; a null content string leaves whatever loadDataWithBaseURL
        // shows for null.
        holder.cardContent.loadDataWithBaseURL(null, currentCard.getCardContent(), "text/html", "UTF-8", null);


    }

    public CustomCardsAdapter (List<CustomCard> mCustomCards){

        this.mCustomCards = mCustomCards;

    }
}

/*
 * Caches the card and title views of a button-style dashboard card once per holder, so
 * CustomCardsAdapter can set the title, background colour and click listener without looking the
 * views up again.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard.custom_cards;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class CustomButtonCardHolder extends RecyclerView.ViewHolder {

    public CardView card;
    public TextView cardTitle;

    public CustomButtonCardHolder(View itemView) {
        super(itemView);


        card = (CardView) itemView.findViewById(R.id.customCard);
        cardTitle = (TextView) itemView.findViewById(R.id.customCardTitle);

    }
}

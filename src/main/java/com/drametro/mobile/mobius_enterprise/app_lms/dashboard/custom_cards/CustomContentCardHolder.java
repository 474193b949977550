/*
 * Caches the views of a content-style dashboard card: a title, a WebView for the card's HTML body,
 * and a ScrollView whose height CustomCardsAdapter sets from the card's content height. The views
 * are looked up once, when the adapter creates the holder, and are then reused across every bind.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard.custom_cards;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

public class CustomContentCardHolder extends RecyclerView.ViewHolder {

    public CardView contentCardView;
    public TextView contentCardTitle;
    public WebView cardContent;
    public ScrollView webScrollView;

    public CustomContentCardHolder(View itemView) {
        super(itemView);

        contentCardView = (CardView) itemView.findViewById(R.id.customContentCard);
        contentCardTitle = (TextView) itemView.findViewById(R.id.customContentCardTitle);
        cardContent = (WebView) itemView.findViewById(R.id.customContentCardBody);
        webScrollView = (ScrollView) itemView.findViewById(R.id.webScrollView);

    }
}

/*
 * Describes one dashboard card with public fields and no accessors: a title, a drawable resource
 * id, a color kept as a string, and a card id.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

public class DashboardCardsModel {

    public String cardTitle;
    public int imageResourceId;
    public String cardColor;
    public int cardId;

    public DashboardCardsModel(String cardTitle, int imageResourceId, String cardColor, int cardId) {
        this.cardTitle = cardTitle;
        this.imageResourceId = imageResourceId;
        this.cardColor = cardColor;
        this.cardId = cardId;
    }
}

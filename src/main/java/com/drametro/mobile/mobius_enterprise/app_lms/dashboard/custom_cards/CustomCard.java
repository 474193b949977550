/*
 * Holds one dashboard card. The constructor fixes id, type, header text, header colour and mapped
 * URL, while card content and content height are filled in later through setters and start as null
 * and 0.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard.custom_cards;

public class CustomCard {

    String id, headerText, headerColor, mappedURL, cardContent;
    /**
     * type picks the layout in CustomCardsAdapter, 1 for a button card and 2 for a content card;
     * contentHeight is read there as a dp value.
     */
    int type, contentHeight;

    public CustomCard(String id, int type, String headerText, String headerColor, String mappedURL) {
        this.id = id;
        this.type = type;
        this.headerText = headerText;
        this.headerColor = headerColor;
        this.mappedURL = mappedURL;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getHeaderColor() {
        return headerColor;
    }

    public String getMappedURL() {
        return mappedURL;
    }

    public String getCardContent() {
        return cardContent;
    }

    public void setCardContent(String cardContent) {
        this.cardContent = cardContent;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }
}

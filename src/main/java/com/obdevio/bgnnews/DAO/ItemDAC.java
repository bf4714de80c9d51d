/*
 * Holds the seven text fields of a headline item, set all at once by the constructor and readable
 * either directly or through matching getters and setters.
 */
package com.obdevio.bgnnews.DAO;

public class ItemDAC
{
    /**
     * The fields are public, so code can change them without the setters, and the accessors add no
     * validation.
     */
    public String Id;
    public String ItemId;
    public String DisplayOrder;
    public String ItemType;
    public String Title;
    public String Spot;
    public String HeadlinePhotoMansetUrl;

    /**
     * Each argument is stored as given with no checks, so null or empty values pass through
     * unchanged.
     */
    public ItemDAC(String id, String itemId, String displayOrder, String itemType, String title, String spot, String headlinePhotoMansetUrl) {
        Id = id;
        ItemId = itemId;
        DisplayOrder = displayOrder;
        ItemType = itemType;
        Title = title;
        Spot = spot;
        HeadlinePhotoMansetUrl = headlinePhotoMansetUrl;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String itemId) {
        ItemId = itemId;
    }

    public String getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        DisplayOrder = displayOrder;
    }

    public String getItemType() {
        return ItemType;
    }

    public void setItemType(String itemType) {
        ItemType = itemType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSpot() {
        return Spot;
    }

    public void setSpot(String spot) {
        Spot = spot;
    }

    public String getHeadlinePhotoMansetUrl() {
        return HeadlinePhotoMansetUrl;
    }

    public void setHeadlinePhotoMansetUrl(String headlinePhotoMansetUrl) {
        HeadlinePhotoMansetUrl = headlinePhotoMansetUrl;
    }
}

/*
 * A plain holder for one list row's fields, filled through setters; any field never set stays null
 * or 0.
 */
package edu.normerix.aits.uidining.adapter;

/**
 * One row of the app's lists: a title and description with the ids the row stands for.
 * toString gives the title, since several screens show RowItems in an ArrayAdapter.
 */
public class RowItem {
    private String title;
    private String description;
    /**
     * FoodTraitsListAdapter treats -1 as no icon, while CustomBaseAdapter passes the value
     * straight to setImageResource.
     */
    private int imageId;
    private int diningOptionId;
    private int scheduleId;
    private long eventDate;
    private int itemId;
    private int scheduleCount;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public int getImageId() { return imageId; }
    public void setImageId(int imageId) { this.imageId = imageId; }

    public int getDiningOptionId() { return diningOptionId; }
    public void setDiningOptionId(int diningOptionId) { this.diningOptionId = diningOptionId; }

    public int getScheduleId() { return scheduleId; }
    public void setScheduleId(int scheduleId) { this.scheduleId = scheduleId; }

    public long getEventDate() { return eventDate; }
    public void setEventDate(long eventDate) { this.eventDate = eventDate; }

    public int getItemId() { return itemId; }
    public void setItemId(int itemId) { this.itemId = itemId; }

    public int getScheduleCount() { return scheduleCount; }
    public void setScheduleCount(int scheduleCount) { this.scheduleCount = scheduleCount; }

    @Override
    public String toString() {
        // Returns null if setTitle was never called.
        return title;
    }
}

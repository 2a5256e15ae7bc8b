/*
 * Gson fills this from the JSON keys Affiche_title, Affiche_content and created, which land in
 * message, content and time; id and url keep their own names.
 */
package com.evterel.component.entity;

import com.google.gson.annotations.SerializedName;

public class Announcement {

    public long id;

    @SerializedName("Affiche_title")
    public String message;

    @SerializedName("Affiche_content")
    public String content;

    @SerializedName("created")
    public long time;

    public String url;
}

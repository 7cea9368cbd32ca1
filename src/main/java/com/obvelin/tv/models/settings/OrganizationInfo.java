/*
 * Gson fills each field from the capitalised JSON key in its annotation; a key missing from the
 * JSON leaves that field null.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;

/**
 * The organisation's social links from the config.
 */
@SuppressWarnings("unused")
public class OrganizationInfo {
    @SerializedName(value = "Facebook")
    public String facebook;
    @SerializedName(value = "Twitter")
    public String twitter;
    @SerializedName(value = "Youtube")
    public String youtube;
}

/*
 * Holds a post type's code, which Gson reads from the "Code" key.
 */
package com.obvelin.tv.models.post;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostType implements Serializable {

    @SerializedName("Code")
    public String Code;
}

/*
 * Serializable holder of four string fields describing a tag, with no behaviour.
 */
package com.obvelin.tv.models;

import java.io.Serializable;

public class TagType implements Serializable {
    public String Title;
    public String Label;
    public String Url;
    public String Style;

}

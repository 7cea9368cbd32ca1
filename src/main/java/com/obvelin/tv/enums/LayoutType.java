/*
 * Enumerates the ways a collection of items can be laid out.
 */
package com.obvelin.tv.enums;

public enum LayoutType {
    VerticalList,
    HorizontalList,
    HorizontalGrid,
    VerticalGrid,
    Staggered
}

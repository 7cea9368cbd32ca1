/*
 * Two named color kinds, Dark and Light, with no fields or behaviour of their own.
 */
package com.obvelin.tv.enums;

public enum ColorType {
    Dark,
    Light
}

/*
 * Enumerates the actions that can follow selecting an item.
 */
package com.obvelin.tv.enums;

public enum ActionType {
    PLAYLIST,
    PLAYSERIES,
    DETAILS,
    DETAILS_TABS,
    PLAYPEERS,
    IMAGEVIEWER,
    NO_ACTION

}

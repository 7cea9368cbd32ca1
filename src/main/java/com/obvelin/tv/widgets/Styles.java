package com.obvelin.tv.widgets;

//this class include the valid style type supported by the APP
//you may add new styles here and need to handle managing the view inside the widget view
public class Styles {
    /**
     * Values are matched against the widget style. WidgetViewOld lowercases that style first and
     * falls back to LIST when it does not exist.
     */
    public static final String LIST = "list";
    public static final String LIST_TINY = "listtiny";
    public static final String GRID = "grid";
    public static final String SLIDER_BIG = "sliderbig";
    public static final String META_GRID = "metagrid";
    public static final String ROW = "row";
    public static final String ROW_TIGHT = "rowtight";
    public static final String LIST_IMAGE = "listimage";
    public static final String Menu = "menu";
    public static final String LIST_BIG = "listbig";
    public static final String LIST_FEATURE = "listfeature";
    public static final String List_Author = "listauthor";
    public static final String DETAILS = "details";
    public static final String SCHEDULE = "schedule";
    public static final String GOOGLE_AD = "googlead";
}

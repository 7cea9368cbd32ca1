/*
 * Text view that loads its typeface from bundled asset font files chosen by a fontSource
 * attribute, and applies a style chosen by a fontTextStyle attribute. The constructors read both
 * attributes once in init. setFontType can be called later with another source, but it reuses the
 * style read at construction.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;

public class TextViewWithFont extends AppCompatTextView {
    public static final int TYPE_NORMAL = 0;
    public static final int NORMAL = 1;
    public static final int BOLD = 2;
    public static final int FONT_AWESOME = 3;
    public static final int IttihadHead = 4;
    public static final int IttihadSubHead = 5;

    /**
     * Raw fontTextStyle value, read only in init; setFontType compares it against the Typeface
     * style constants.
     */
    private int fontType;

    public TextViewWithFont(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.TextViewWithFont, defStyleAttr, 0);
        setIncludeFontPadding(false);

        // The defaults are NORMAL for the source, which loads normal.ttf, and TYPE_NORMAL (0) for
        // the style.
        final int fontSource = a.getInt(R.styleable.TextViewWithFont_fontSource, NORMAL);
        fontType = a.getInt(R.styleable.TextViewWithFont_fontTextStyle, TYPE_NORMAL);

        a.recycle();

        // Any exception from loading the font, such as a missing asset, is discarded, and the view
        // keeps its existing typeface.
        try {
            setFontType(fontSource);
        } catch (Exception ignored) {
        }
    }

    /**
     * Source values other than 2 to 5, including 0 and 1, fall through to normal.ttf. Each call
     * creates a new Typeface from the assets.
     */
    private Typeface initializeFont(int fontSource) {
        if (fontSource == IttihadHead)
            return Typeface.createFromAsset(MyApp.getSharedContext().getAssets(), "ittihadhead.otf");
        else if (fontSource == IttihadSubHead)
            return Typeface.createFromAsset(MyApp.getSharedContext().getAssets(), "ittihadsubhead.otf");
        else if (fontSource == BOLD)
            return Typeface.createFromAsset(MyApp.getSharedContext().getAssets(), "bold.ttf");
        else if (fontSource == FONT_AWESOME)
            return Typeface.createFromAsset(MyApp.getSharedContext().getAssets(), "fontawesome-webfont.ttf");
        else
            return Typeface.createFromAsset(MyApp.getSharedContext().getAssets(), "normal.ttf");
    }

    /**
     * A fontType of 3, or any value outside 0 to 2, falls to the last branch, which sets the font
     * without a style argument.
     */
    public void setFontType(int fontSource) {
        Typeface font = initializeFont(fontSource);

        // the style attribute value maps directly onto the Typeface style constants
        if (fontType == TYPE_NORMAL)
            setTypeface(font, Typeface.NORMAL);
        else if (fontType == Typeface.BOLD)
            setTypeface(font, Typeface.BOLD);
        else if (fontType == Typeface.ITALIC)
            setTypeface(font, Typeface.ITALIC);
        else
            setTypeface(font);
    }

}

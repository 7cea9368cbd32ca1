/*
 * A section header for a widget, with a title, a "more" link and a separator, inflated from a
 * fancy or a default layout chosen by the widget's view options. setupHeader inflates into this
 * view. manageHeader then shows or hides the parts and wires the more link to MyApp.loadPage.
 * Finally, an optional title colour is applied to all three parts.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;

public class HeaderWidget extends LinearLayout {
  private ViewGroup header;
  private TextViewWithFont title;
  private TextViewWithFont titleMore;
  private View separator;

  public HeaderWidget(Context context) {
    super(context);
  }

  public HeaderWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HeaderWidget(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public HeaderWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * The constructors inflate nothing, so the child views exist only after this call; each call
   * inflates another layout into this view.
   */
  public void setupHeader(final Widget data) {
    if(data.ViewOptions != null && "fancy".equalsIgnoreCase(data.ViewOptions.titlestyle)) {
        inflate(getContext(), R.layout.fancy_header_widget_layout, this);
    } else {
        inflate(getContext(), R.layout.default_header_widget_layout, this);
    }

    header = findViewById(R.id.header);
    title = findViewById(R.id.title);
    titleMore = findViewById(R.id.title_more);
    separator = findViewById(R.id.separator);

    // hide or show the header
    manageHeader(data);

    if(data.ViewOptions != null && Utils.exists(data.ViewOptions.titlecolor)) {
      setTextsColor(Utils.getColor(data.ViewOptions.titlecolor));
    }
  }

  private void manageHeader(Widget data) {
    // The whole header is hidden when the title is missing or when there are neither posts nor
    // terms.
    if(!Utils.exists(data.getTitle()) || (!Utils.exists(data.Posts) && !Utils.exists(data.Terms))) {
      if(header != null) {
        header.setVisibility(GONE);
      }
      return;
    }
    if(header != null) {
      header.setVisibility(VISIBLE);
    }
    if(Utils.exists(data.getTitle())) {
      if(title != null) {
        title.setVisibility(VISIBLE);
        title.setText(data.getTitle());
        // The title takes the item background colour only when the
        // widget_title_bg_follows_bg_color resource is true.
        if(data.ViewOptions != null && Utils.exists(data.ViewOptions.itemBackground) && MyApp.getSharedContext().getResources().getBoolean(R.bool.widget_title_bg_follows_bg_color)) {
          title.setBackgroundColor(Utils.getColor(data.ViewOptions.itemBackground));
        }
      }
    }

    if(titleMore != null) {
      if(Utils.exists(data.MoreLink)) {
        titleMore.setVisibility(VISIBLE);
        titleMore.setOnClickListener(view -> {
          String url = "";
          // "posts/" is prefixed unless MoreLink already starts with "posts/" or "/posts/".
          if(!data.MoreLink.matches("^(posts/|/posts/).*")) {
            url += "posts/";
          }
          // For example, a MoreLink of news becomes posts/news, while /posts/news passes through
          // unchanged.
          url += data.MoreLink;
          // Playlist actions pass the raw MoreLink rather than the prefixed url, along with the
          // title as it is.
          if(data.ViewOptions != null && data.ViewOptions.getActionType() != null && data.ViewOptions.getActionType() == ActionType.PLAYLIST) {
            MyApp.loadPage(data.Title, data.MoreLink, data.ViewOptions.titlecolor, "playlist");
          } else {
            MyApp.loadPage(Utils.exists(data.Title) ? data.Title : "" , url, data.ViewOptions != null ? data.ViewOptions.titlecolor : null);
          }
        });
      } else {
        titleMore.setVisibility(GONE);
      }
    }
  }

  /**
   * The separator takes the colour as its background rather than as a text colour.
   */
  public void setTextsColor(int color) {
    if(title != null) {
      title.setTextColor(color);
    }
    if(titleMore != null) {
      titleMore.setTextColor(color);
    }
    if(separator != null) {
      separator.setBackgroundColor(color);
    }
  }
}

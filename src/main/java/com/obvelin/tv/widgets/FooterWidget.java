/*
 * A compound footer that inflates a date view, a type view holding a tag title, and a separator
 * between them, then fills them from a post or a tag. Each setup method sets text, colour and
 * visibility for its own screen. setupFooter(Post), showTypeOnly and showDetailsFooter store the
 * post, which the type view's default click listener reads when tapped. setupFooter(TagType,
 * String) leaves the stored post alone and swaps in its own listener, so later post-based calls
 * keep that listener and a tap goes to this tag.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.models.TagType;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;

public class FooterWidget extends LinearLayout {
  public TextViewWithFont postDate;
  public TextViewWithFont post_type;
  private View vertical_seperator;

  /**
   * Read at click time by the listener set in prepareLayout, so the last stored post decides what
   * a tap opens.
   */
  Post post;

  public FooterWidget(Context context) {
    super(context);
    prepareLayout();
  }

  public FooterWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    prepareLayout();
  }

  public FooterWidget(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    prepareLayout();
  }

  public FooterWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    prepareLayout();
  }

  /**
   * Every constructor runs this, so the views exist right after construction; each use still
   * null-checks the find results.
   */
  private void prepareLayout() {
    inflate(getContext(), R.layout.footer_widget_layout, this);
    postDate = findViewById(R.id.post_date);
    post_type = findViewById(R.id.post_type);
    post_type.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap opens the tag's page only when a stored post has a tag whose URL passes
        // Utils.exists; otherwise the tap does nothing.
        if(post != null && post.Tag != null && Utils.exists(post.Tag.Url)) {
          MyApp.loadPage(post.Tag.Title, post.Tag.Url, post.Tag.Style);
        }
      }
    });
    vertical_seperator = findViewById(R.id.vertical_seperator);
  }

  /**
   * post must not be null, because its date and tag are read without a check.
   */
  public void setupFooter(Post post) {
    this.post = post;
    if(postDate != null) {
      postDate.setVisibility(VISIBLE);
      postDate.setText(post.getDisplayDate());
    }
    if(post.Tag != null) {
      if(post_type != null) {
        post_type.setText(post.Tag.Title);
        // A tag style that resolves to white is swapped for the grey #676767; any other colour is
        // used as given.
        int textColor = Utils.getColor(post.Tag.Style);
        if(textColor == Color.WHITE)
          textColor = Utils.getColor("#676767");
        post_type.setTextColor(textColor);
        // A tag with an empty title hides the type view even though the tag exists.
        post_type.setVisibility(TextUtils.isEmpty(post.Tag.Title) ? GONE : VISIBLE);
      }
      // show the separator only when there is a tag title
      if(vertical_seperator != null) {
        vertical_seperator.setVisibility(TextUtils.isEmpty(post.Tag.Title) ? GONE : VISIBLE);
      }
    } else {
      if(post_type != null) {
        post_type.setVisibility(GONE);
      }
      if(vertical_seperator != null) {
        vertical_seperator.setVisibility(GONE);
      }
    }
  }

  /**
   * An empty date leaves the date view's current text and visibility unchanged rather than hiding
   * it.
   */
  public void setupFooter(TagType postTag, String displayDate) {
    if(postDate != null && !TextUtils.isEmpty(displayDate)) {
      postDate.setVisibility(VISIBLE);
      postDate.setText(displayDate);
    }
    if(postTag != null && !TextUtils.isEmpty(postTag.Title)) {
      if(post_type != null) {
        post_type.setText(postTag.Title);
        int textColor = Utils.getColor(postTag.Style);
        if(textColor == Color.WHITE)
          textColor = Utils.getColor("#676767");
        post_type.setTextColor(textColor);
        // Always VISIBLE here, since the outer check already requires a non-empty title.
        post_type.setVisibility(TextUtils.isEmpty(postTag.Title) ? GONE : VISIBLE);
        post_type.setOnClickListener(view -> {
          if (Utils.exists(postTag.Url)) {
            // Outside MainActivity the current activity is finished through a Handler post, so the
            // finish runs after this click handler, including loadPage, returns.
            if (!(MyApp.ACTIVITY instanceof MainActivity)) {
              new Handler().post(() -> {
                MyApp.ACTIVITY.finish();
              });
            }
            MyApp.loadPage(postTag.Title, postTag.Url, postTag.Style);
          }
        });
      }
      // show the separator only when there is a tag title
      if(vertical_seperator != null) {
        vertical_seperator.setVisibility(TextUtils.isEmpty(postTag.Title) ? GONE : VISIBLE);
      }
    } else {
      if(post_type != null) {
        post_type.setVisibility(GONE);
        // Clearing the text lets updateSeparatorVisibility see an empty type and hide the
        // separator.
        post_type.setText("");
      }
    }
    // show the separator only when both the type and the date have text
    updateSeparatorVisibility();
  }

  /**
   * Hides the date and the separator and shows only the tag title, coloured as in setupFooter; a
   * null tag hides the type view as well.
   */
  public void showTypeOnly(Post post) {
    this.post = post;
    if(postDate != null) {
      postDate.setVisibility(GONE);
    }
    if(vertical_seperator != null) {
      vertical_seperator.setVisibility(GONE);
    }
    if (post_type != null) {
      if(post.Tag != null) {
        post_type.setText(post.Tag.Title);
        int textColor = Utils.getColor(post.Tag.Style);
        if(textColor == Color.WHITE)
          textColor = Utils.getColor("#676767");
        post_type.setTextColor(textColor);
        post_type.setVisibility(TextUtils.isEmpty(post.Tag.Title) ? GONE : VISIBLE);
      } else {
        post_type.setVisibility(GONE);
      }
    }
  }

  /**
   * hideDate hides the type view. Otherwise the type view shows the post's display date. The date
   * view and the separator are always made visible.
   */
  public void showDetailsFooter(Post post, boolean hideDate) {
    this.post = post;
    if (hideDate) {
      if (post_type != null) {
        post_type.setVisibility(GONE);
      }
    } else {
      if (post_type != null) {
        post_type.setVisibility(VISIBLE);
        post_type.setText(post.getDisplayDate());
      }
    }
    if(postDate != null) {
      postDate.setVisibility(VISIBLE);
    }
    if(vertical_seperator != null) {
      vertical_seperator.setVisibility(VISIBLE);
    }
  }

  public void updateSeparatorVisibility() {
    // Visible only when both texts are non-empty, judged from whatever text earlier setup calls
    // left behind.
    if (vertical_seperator != null && !TextUtils.isEmpty(post_type.getText().toString()) && !TextUtils.isEmpty(postDate.getText().toString())) {
      vertical_seperator.setVisibility(View.VISIBLE);
    } else if (vertical_seperator != null) {
      vertical_seperator.setVisibility(View.GONE);
    }
  }

}

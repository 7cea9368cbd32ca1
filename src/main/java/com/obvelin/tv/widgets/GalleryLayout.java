/*
 * Adds a grid of media thumbnails to this layout and opens an image viewer at the tapped position.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.MediaAdapter;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.utils.Utils;

import java.util.List;

public class GalleryLayout extends LinearLayout {

  Context context;

  public GalleryLayout(Context context) {
    super(context);
    this.context = context;
  }

  public GalleryLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public GalleryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  public void loadGallery(final List<Media> images) {
    // Returns without adding a view when Utils.exists rejects the list. Each accepted call appends
    // another grid, so repeated calls stack grids.
    if(!Utils.exists(images)) return;

    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    RecyclerView gallery = (RecyclerView) inflater.inflate(R.layout.gallery_images, null);
    gallery.setAdapter(new MediaAdapter(images));
    // The column count equals the image count up to four, then stays at four: 3 images give one
    // row of 3, and 7 give rows of 4 and 3.
    gallery.setLayoutManager(new GridLayoutManager(MyApp.getSharedContext(), Utils.exists(images) && images.size() < 5 ? images.size() : 4));
    gallery.getAdapter().notifyDataSetChanged();
    // The item position indexes into images, so the viewer opens on the tapped picture.
    gallery.addOnItemTouchListener(new CustomTouchListener(MyApp.getSharedContext(), (view, position) -> {
      MediaHelper.startImageViewerGallery(images, position);
    }));
    gallery.setOnClickListener(v -> {});
    addView(gallery);
  }
}

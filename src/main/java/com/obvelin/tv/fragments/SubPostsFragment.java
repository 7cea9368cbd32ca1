/*
 * Displays the sub posts passed in the arguments under "subposts" in a vertical RecyclerView that
 * is the fragment's whole view.
 */
package com.obvelin.tv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.R;
import com.obvelin.tv.adapters.SubPostAdapter;
import com.obvelin.tv.models.post.Post;

import java.util.ArrayList;
import java.util.List;

public class SubPostsFragment extends Fragment
{
    RecyclerView subPostsRecycler;
    /**
     * Stays an empty list when no arguments were given; otherwise it is replaced by the list read
     * from the arguments.
     */
    public List<Post> subPosts = new ArrayList<>();
    protected SubPostAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        subPostsRecycler = (RecyclerView) inflater.inflate(R.layout.fragment_subposts, container, false);
        setupRecycler();
        return subPostsRecycler;
    }

    public void setupRecycler()
    {
        Bundle args = getArguments();
        // Without arguments the recycler is returned with no adapter or layout manager, so it
        // shows nothing.
        if(args == null)
            return;

        subPosts = (List<Post>) args.getSerializable("subposts");
        adapter = new SubPostAdapter(subPosts, R.layout.sub_post_item, getActivity(), false);

        subPostsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A boolean resource decides whether this list scrolls nested inside its parent.
        subPostsRecycler.setNestedScrollingEnabled(getContext().getResources().getBoolean(R.bool.enable_subpost_nested_scrolling));
        subPostsRecycler.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }
}

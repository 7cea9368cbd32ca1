/*
 * Binds a term (a category or tag) to a row and opens that term's screen when the title, the icon
 * or the card is tapped. Each view is optional in the layout, and setValues must run before any
 * tap because onClick reads the stored term.
 */
package com.obvelin.tv.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.utils.Utils;

public class TermViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView icon, title;
    ImageView image;
    View termCard;
    Term term;
    String postType;

    public TermViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        icon = itemView.findViewById(R.id.icon);
        termCard = itemView.findViewById(R.id.term_card);
    }

    public void setValues(Term term, String type) {
        this.term = term;
        this.postType = type;

        if (title != null) {
            title.setText(term.name);
            title.setOnClickListener(this);
        }

        if (icon != null) {
            // Only non-tag terms with a name get their first character as the icon text. For any
            // other term the icon keeps whatever text it already had.
            if (!term.isTag() && Utils.exists(term.name)) icon.setText(term.name.substring(0, 1));
            icon.setOnClickListener(this);
        }

        if (termCard != null) {
            termCard.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Starts the intent that the term builds for itself, using the app-wide current activity
        // rather than the view's context.
        MyApp.ACTIVITY.startActivity(term.getTermClickIntent());
    }
}

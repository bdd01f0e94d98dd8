package com.fendefen.technology.bimsightnote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendefen.technology.bimsightnote.generated.Comment;

import java.util.List;

/**
 * Shows each comment of the note on screen with its author and date. The list is held, not
 * copied, so a comment added to it shows after notifyDataSetChanged.
 */
public class CommentsAdapter extends BaseAdapter {

	List<Comment> comments;
	Context c;

	public CommentsAdapter(List<Comment> comments, Context c) {
		this.comments = comments;
		this.c = c;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.comments_row_view, null);
		}
		Comment comment = comments.get(position);
		((TextView) v.findViewById(R.id.author)).setText(comment.getAuthor());
		((TextView) v.findViewById(R.id.date)).setText(comment.getDate());
		((TextView) v.findViewById(R.id.comment)).setText(comment.getComment());
		return v;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}

/*
 * Turns a list of QueryHit search results into two-line list rows. As the list's click listener,
 * it also copies a chosen hit into the owning xcd activity's detail text views and flips that
 * activity's flipper forward. getView reuses a recycled row when the list passes one, or else
 * builds one with createView, and bindView then fills it. onItemClick reads the same words list by
 * position, so the list must stay unchanged while the adapter is attached.
 */
package com.beldelix;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.beldelix.util.QueryHit;

import java.util.List;

public class DefinitionAdapter extends BaseAdapter implements OnItemClickListener {
	private final List<QueryHit> words;
	private final LayoutInflater inflater;
	private xcd activity = null;

	/**
	 * Keeps the activity as well as the list because onItemClick needs its views, flipper and
	 * animations.
	 */
	public DefinitionAdapter(xcd ctx, List<QueryHit> words) {
		this.words = words;
		this.activity = ctx;
		this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return words.size();
	}

	/**
	 * Both return the position, so getView and onItemClick look the entry up with words.get.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TwoLineListItem view;
		
		// A recycled row is reused as is. Every row this adapter creates is a TwoLineListItem,
		// which the cast relies on.
		if (convertView != null) {
			view = (TwoLineListItem)convertView;
		} else {
			view = createView(parent);
		}

		bindView(view, words.get(position));
		return view;
	}

	private TwoLineListItem createView(ViewGroup parent) {
		// The second line is held to one line ending in an ellipsis, so long English text does not
		// wrap.
		TwoLineListItem view = (TwoLineListItem)inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		view.getText2().setSingleLine();
		view.getText2().setEllipsize(TextUtils.TruncateAt.END);
		return view;
	}

	private void bindView(TwoLineListItem view, QueryHit word) {
		// A hit offset of OFFSET_NO_HIT marks a placeholder row, such as the "no items" row added
		// by doSearch. It shows only hit_term and leaves the second line empty.
		if (word.getHitOffset() != QueryHit.OFFSET_NO_HIT) {
			view.getText1().setText( word.getSimplifed() + " - " + word.getPinyin() );
			view.getText2().setText( word.getEnglish() );
		} else {
			view.getText1().setText( word.hit_term );
			view.getText2().setText( "" );
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		QueryHit word = words.get(index);
		// Placeholder rows are ignored, so tapping the "no items" row neither fills the detail
		// views nor flips. From the search child, showNext moves to the detail child.
		if (word.getHitOffset() != QueryHit.OFFSET_NO_HIT) {
			TextView txtSimplified = (TextView)activity.findViewById(R.id.txtSimplified);
			TextView txtTraditional = (TextView)activity.findViewById(R.id.txtTraditional);
			TextView txtPinyin = (TextView)activity.findViewById(R.id.txtPinyin);
			TextView txtEnglish = (TextView)activity.findViewById(R.id.txtEnglish);
			txtSimplified.setText(word.getSimplifed());
			txtTraditional.setText(word.getTraditional());
			txtPinyin.setText(word.getPinyin());
			txtEnglish.setText(word.getEnglish());
			activity.flipper.setInAnimation(activity.inFromRightAnimation());
			activity.flipper.setOutAnimation(activity.outToLeftAnimation());
			activity.flipper.showNext();
		}
	}
}

/*
 * Shows a summary list of a game's words, one TextView per WordBean. getView first uses the word's
 * type to set alignment, and for START and CENTER words a gray colour. It then applies the state:
 * REPEATED and WRONG make the text italic and brown or red. Because the state switch runs second,
 * its colour replaces the gray, so a repeated CENTER word ends up brown. clear, addAll and getItem
 * work on the list passed to the constructor.
 */
package es.lantemex.es.apps.drcuaicap.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.bean.WordBean;

import java.util.ArrayList;
import java.util.List;

public class WordsAdapter extends ArrayAdapter<WordBean> {
	Context context;
	List<WordBean> list;
	LayoutInflater vi;
	View v;

	public final String TAG = "WordsAdapter - ";

	public WordsAdapter(Context context, int textViewResourceId,
			List<WordBean> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.list = objects;
		this.vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Appends to the shared list; no notifyDataSetChanged call is made here.
	 */
	public void addAll(ArrayList<WordBean> objects) {

		list.addAll(objects);
	}

	public WordBean getItem(int position) {

		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		// A fresh row is inflated on every call, without reusing convertView.
		v = vi.inflate(R.layout.list_words_row_summary, null);

		holder.word = (TextView) v.findViewById(R.id.tv_word);

		WordBean wb = getItem(position);

		holder.word.setText(wb.getWord());

		// Switching on an enum throws NullPointerException if getType returns null.
		switch (wb.getType()) {
		case START:
			holder.word.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.word.setTextColor(context.getResources().getColor(
					R.color.gray_text));
			break;
		case LEFT:
			holder.word.setGravity(Gravity.LEFT);
			break;
		case RIGHT:
			holder.word.setGravity(Gravity.RIGHT);
			break;
		case CENTER:
			holder.word.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.word.setTextColor(context.getResources().getColor(
					R.color.gray_text));
			break;
		}

		// Any state other than REPEATED or WRONG leaves the style from the type switch untouched.
		switch (wb.getState()) {
		case REPEATED:
			holder.word.setTypeface(null, Typeface.ITALIC);
			holder.word.setTextColor(context.getResources().getColor(
					R.color.brown_text));
			break;

		case WRONG:
			holder.word.setTypeface(null, Typeface.ITALIC);
			holder.word.setTextColor(context.getResources().getColor(
					R.color.red_text));
			break;
		}

		v.setTag(holder);

		return v;
	}

	public static class ViewHolder {
		public TextView word;

	}

}

/*
 * Feeds an adapter view the five drawables in BADGES: the count, the item and the image all index
 * that array, and the item id is the position. getView reuses a recycled view only when it is an
 * ImageView and otherwise builds one. It shows the drawable for the position with adjusted view
 * bounds, so the image keeps its aspect ratio.
 */
package es.lantemex.es.apps.drcuaicap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import es.lantemex.es.apps.drcuaicap.R;

/**
 * The badges grid of the profile menus: one image per badge.
 */
public class BadgeAdapter extends BaseAdapter {

	private static final int[] BADGES = { R.drawable.bdg_bronze_pelota, R.drawable.bdg_bronze_quijote,
			R.drawable.bdg_gold_batman, R.drawable.bdg_gold_genaro, R.drawable.bdg_gold_murcielago };

	private final Context context;

	public BadgeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return BADGES.length;
	}

	@Override
	public Object getItem(int position) {
		return BADGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setImageResource(BADGES[position]);
		return imageView;
	}
}

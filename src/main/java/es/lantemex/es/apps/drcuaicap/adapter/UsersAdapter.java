/*
 * Shows a list of public player profiles, one row per PerfilPublicoBean, with avatar, nick and
 * game level. The adapter keeps its own reference to the list passed to the constructor, which is
 * the same list ArrayAdapter was built on, so clear, addAll and getItem work on that shared list
 * directly. All rows load their avatars through one ImageLoader created in the constructor with a
 * default placeholder.
 */
package es.lantemex.es.apps.drcuaicap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;

import java.util.ArrayList;
import java.util.List;

public class UsersAdapter extends ArrayAdapter<PerfilPublicoBean> {
	Context context;
	List<PerfilPublicoBean> list;
	LayoutInflater vi;
	View v;
	PerfilPublicoBean user;
	ImageLoader imageLoader;
	
	public final String TAG = "UsersAdapter - ";
	
	public UsersAdapter(Context context,
			int textViewResourceId, List<PerfilPublicoBean> objects) {

		super(context, textViewResourceId, objects);
		this.context = context;
		this.list = objects;
		this.vi =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		imageLoader = new ImageLoader(context,R.drawable.avatar_default);
	}

	/**
	 * Empties the shared list without calling notifyDataSetChanged, whereas addAll below does
	 * notify.
	 */
	public void clear() {
		list.clear();
	}

	/**
	 * Appends to the shared list and then notifies, so attached list views redraw with the new
	 * profiles.
	 */
	public void addAll(ArrayList<PerfilPublicoBean> objects) {

		list.addAll(objects);
		notifyDataSetChanged();
	}

	public PerfilPublicoBean getItem(int position) {

		return list.get(position);
	}


	/**
	 * Each call inflates a new row rather than reusing convertView, then fills it from the profile
	 * at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		
		v=convertView;
		
		// list.get throws IndexOutOfBoundsException for a position outside the list.
		user = list.get(position);
		
		ViewHolder holder = new ViewHolder();
		
		
		v = vi.inflate(R.layout.list_users_row, null);
		
		
		holder.subtitle = (TextView)v.findViewById(R.id.tv_subtitle);
		holder.avatar = (ImageView) v.findViewById(R.id.iv_avatar);
		holder.title = (TextView)v.findViewById(R.id.tv_title);
		
		v.setTag(holder);
		

		imageLoader.DisplayImage(user.getAvatar(),
				holder.avatar);
	
		
		holder.title.setText(user.getNick());
		holder.subtitle.setText(user.getNivelJuego());
		
		return v;
	}

	public static class ViewHolder {
		public TextView title; 
		public TextView subtitle;
		public ImageView avatar;

	}

}

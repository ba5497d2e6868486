/*
 * Builds each row of a list that mixes game requests and games, both handled as Listable items.
 * For each position, getView inflates a fresh row and looks up the profile to show through
 * ClientDB and MyProfileSingleton. It then picks an icon, a status phrase from FrasesCuaicap and a
 * click action, depending on whether the item is a SolicitudBean, a finished game, or a game whose
 * next turn is the user's or the other player's. Requests the user sent open a RequestDialog,
 * requests the user received open DecideRequestActivity, and games open GameCoolActivity with the
 * item id.
 */
package es.lantemex.es.apps.drcuaicap.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.DecideRequestActivity;
import es.lantemex.es.apps.drcuaicap.GameCoolActivity;
import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.bean.Listable;
import es.lantemex.es.apps.drcuaicap.bean.PartidaBean;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.bean.SolicitudBean;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.MyProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.FrasesCuaicap;
import es.lantemex.es.apps.drcuaicap.view.RequestDialog;

import java.util.List;
import java.util.Random;

public class MainAdapter extends ArrayAdapter<Listable> {

	/**
	 * Placeholder drawables for avatars; each getView call picks one at random as the loading
	 * image, so the placeholder colour can differ each time a row is built.
	 */
	public static int[] avatars = new int[] { R.drawable.img_default_blue, R.drawable.img_default_green, R.drawable.img_default_orange, R.drawable.img_default_pink, R.drawable.img_default_yellow };
	
	
	/**
	 * Held as FragmentActivity because sent-request rows show a dialog through its support
	 * fragment manager; the constructor cast throws ClassCastException for any other Activity.
	 */
	private FragmentActivity context;
	/**
	 * Overwritten on every getView call; it only describes the row currently being built.
	 */
	private PerfilPublicoBean opponent;
	
	private ImageLoader imageLoader;

	public final String TAG = "MainAdapter - ";

	public MainAdapter(Activity context, int textViewResourceId, List<Listable> objects, Handler h, String nick) {
		super(context, textViewResourceId, objects);

		this.context = (FragmentActivity) context;

	}

	public void clear() {
		super.clear();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new loader is created per row; Random.nextInt(avatars.length) yields an index from 0
		// to 4 into the five placeholders.
		imageLoader = new ImageLoader(context, avatars[new Random().nextInt(avatars.length)]);
		
		ViewHolder holder = new ViewHolder();

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so each call inflates and wires up a completely new row.
		View v = vi.inflate(R.layout.list_main_row, null);

		holder.secondLine = (TextView) v.findViewById(R.id.tv_second_line);
		holder.avatar = (ImageView) v.findViewById(R.id.iv_avatar);
		holder.username = (TextView) v.findViewById(R.id.tv_username);
		holder.type = (ImageView) v.findViewById(R.id.iv_type);

		v.setTag(holder);

		// The contrincante profile is tried first; a null result triggers the fallback to the
		// solicitante below.
		opponent = ClientDB.getPerfilPublico(context, "MainAdapter",
				getItem(position).getContrincante());

		// If the opponent is unknown or is the user itself, show the requester instead
		if (opponent == null || opponent.getNick().compareToIgnoreCase(
				new MyProfileSingleton(context, TAG, false).getInstance()
						.getNick()) == 0) {
			opponent = ClientDB.getPerfilPublico(context, "MainAdapter",
					getItem(position).getSolicitante());
		}

		// When neither lookup finds a profile, the avatar and nick keep their layout defaults.
		if (opponent != null) {
			imageLoader.DisplayImage(opponent.getAvatar(),holder.avatar);

		}

		if (opponent != null) {
			holder.username.setText(opponent.getNick());
		}

		// Requests are split by sender: comparing the solicitante with the user's own nick,
		// ignoring case, decides whether the user is waiting for a reply or must answer.
		if (getItem(position) instanceof SolicitudBean) {
			if (getItem(position).getSolicitante()
					.compareToIgnoreCase(
							ClientDB.getMyPerfilPrivadoBean(context, TAG)
									.getNick()) == 0) {
				// Request sent by the user: ask bubble and waiting phrase, and a tap shows the
				// request in a RequestDialog.
				holder.type.setImageResource(R.drawable.ic_bubble_ask);
				holder.secondLine.setText(FrasesCuaicap
						.getUserWaitingReplyGame(getContext()));
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The item is read again at click time, so if the list changed after
						// binding, the item now at this position is the one shown.
						SolicitudBean sb = (SolicitudBean) getItem(position);
						RequestDialog rd = new RequestDialog();
						rd.setRequest(sb);
						rd.show(context.getSupportFragmentManager(), "dialog");
						
						
						
					}
				});
			} else {
				
				
				// Received request: the solicitante nick and the avatar carried in the
				// SolicitudBean replace the values set from the profile lookup above.
				holder.type.setImageResource(R.drawable.ic_bubble_warning);
				holder.secondLine.setText(FrasesCuaicap
						.getSomeoneChallengeYou(getContext()));
				holder.username.setText(getItem(position).getSolicitante());
				imageLoader.DisplayImage(
						((SolicitudBean)getItem(position)).getSolicitanteAvatar(),
						holder.avatar);
				
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Listable l = getItem(position);
						Intent intent = new Intent(context,
								DecideRequestActivity.class);
						// DecideRequestActivity receives only the request id, under the key
						// idRequest.
						intent.putExtra("idRequest", l.getId());
						context.startActivity(intent);

					}
				});
			}

		} else {
			// Every non-request item is cast to PartidaBean. A null from any getter used here
			// throws NullPointerException, which the catch logs, leaving the row with whatever was
			// already set and no click listener.
			try {
				// A non-empty winner means the game is over; won or lost is decided by comparing
				// the winner with the user's nick, ignoring case.
				if (((PartidaBean) getItem(position)).getGanador() != null
						&& ((PartidaBean) getItem(position)).getGanador()
								.length() > 0) {
					
					if (((PartidaBean) getItem(position)).getGanador()
							.compareToIgnoreCase(
									new MyProfileSingleton(context, TAG, false)
											.getInstance().getNick()) == 0) {
						holder.type.setImageResource(R.drawable.ic_bubble_won);
						// Games against the opponent named cuaicap get their own won and lost
						// phrases.
						if (getItem(position).getContrincante()
								.compareToIgnoreCase("cuaicap") == 0) {
							holder.secondLine.setText(FrasesCuaicap
									.getUserWonCuaicap(getContext()));
						} else {
							holder.secondLine.setText(FrasesCuaicap
									.getUserWon(getContext()));
						}

					} else {
						holder.type.setImageResource(R.drawable.ic_bubble_lost);
						if (getItem(position).getContrincante()
								.compareToIgnoreCase("cuaicap") == 0) {
							holder.secondLine.setText(FrasesCuaicap
									.getUserLostCuaicap(getContext()));
						} else {
							holder.secondLine.setText(FrasesCuaicap
									.getUserLost(getContext()));
						}
					}
				} else if (((PartidaBean) getItem(position)).getSiguienteTurno()
						.compareToIgnoreCase(
								ClientDB.getMyPerfilPrivadoBean(context, TAG)
										.getNick()) == 0) {
					// Unfinished game whose next turn is the user's: play bubble, with the phrase
					// chosen by whether the opponent is cuaicap.
					holder.type.setImageResource(R.drawable.ic_bubble_play);
					if (getItem(position).getContrincante().compareToIgnoreCase(
							"cuaicap") == 0) {
						holder.secondLine.setText(FrasesCuaicap
								.getCuaicapWaiting(getContext()));
					} else {
						holder.secondLine.setText(FrasesCuaicap
								.getOpponentWaiting(getContext()));
					}
				} else {
					// Unfinished game whose next turn belongs to the other player, so the user is
					// shown as waiting.
					holder.type.setImageResource(R.drawable.ic_bubble_clock);
					holder.secondLine.setText(FrasesCuaicap
							.getUserWaiting(getContext()));
				}

				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(context,
								GameCoolActivity.class);
						// GameCoolActivity receives the game id under the key idgame.
						mIntent.putExtra("idgame", getItem(position).getId());
						context.startActivity(mIntent);

					}
				});
			} catch (NullPointerException e) {
				Log.e(TAG,"We don't have nothing to do here!!! Keep moving");
			}
		}

		return v;
	}

	/**
	 * getView fills avatar, type, username and secondLine and stores the holder as the row's tag.
	 */
	public static class ViewHolder {
		public ImageView avatar;
		public ImageView type;
		public TextView username;
		public TextView secondLine;
		public TextView thirdLine;
		public int position;
	}

}

/*
 * Shows another player's public profile and lets the viewer challenge that player at level one or
 * two. onCreateView binds the views and fills them from the PublicProfileSingleton bean when there
 * is one. It then calls updateUserInfo, whose worker thread fetches the profile for the activity's
 * "nick" extra, stores it through ClientDB and signals handlerSync to refill the views on the main
 * thread. The field ppb is written by that worker and read both on the UI thread and by the
 * challenge workers in request. Challenge failures reach the screen through showRequestError; an
 * unauthorized reply logs out and opens LoginActivity three seconds later.
 */
package es.lantemex.es.apps.drcuaicap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.adapter.BadgeAdapter;
import es.lantemex.es.apps.drcuaicap.bean.PerfilPublicoBean;
import es.lantemex.es.apps.drcuaicap.exceptions.TooManyGamesOpenedException;
import es.lantemex.es.apps.drcuaicap.exceptions.UnauthorizedException;
import es.lantemex.es.apps.drcuaicap.persistence.ClientDB;
import es.lantemex.es.apps.drcuaicap.persistence.PublicProfileSingleton;
import es.lantemex.es.apps.drcuaicap.utils.CuaicapUtils;
import es.lantemex.es.apps.drcuaicap.view.ErrorDialog;
import es.lantemex.es.apps.drcuaicap.webservice.Client;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

/**
 * Fragment that shows the information about the user (public information)
 *
 */
@SuppressLint("HandlerLeak")
public class MenuPublicFragment extends Fragment  {
	/**
	 * Bound once in onCreateView; fillData and showProgress read them, so neither may run before
	 * the views are inflated.
	 */
	private TextView tvWon, tvLost, tvGaveUp, tvWonWithMe,tvLostWithMe, tvGaveUpWithMe, tvPu, tvPux,tvPoc, tvLevelOne, tvLevelTwo, tvToChallenge,
	tvUsername, tvLevel, tvPoints;
	/**
	 * One animation serves two purposes: it spins ivSync during a profile refresh and while a
	 * challenge request is running.
	 */
	Animation animRefreshing;
	ImageView ivSync;
	/**
	 * Replaced by the worker in updateUserInfo and read by fillData and request, so it can change
	 * between two reads on different threads.
	 */
	private PerfilPublicoBean ppb;
	private ImageView ivAvatar;
	private ImageLoader imageLoader;
	private View scroller;
	private GridView gvBadges;



	/**
	 * Handler that fills all the view with the data retrieved by the bean
	 */
	private Handler handlerSync = new Handler() {
		// The handler uses the no-argument constructor, so it delivers on the looper of the thread
		// that creates the fragment; the message content is ignored.
		public void handleMessage(Message msg) {
			// the user may have left the screen before the worker ended
			if (isAdded()) {
				// Stops the spin that updateUserInfo started, just before the fresh data are
				// shown.
				ivSync.clearAnimation();
				fillData();
			}
		}
	};

	/**
	 * Order matters here: every view is bound before fillData or updateUserInfo can touch them,
	 * and the first fill happens only when the singleton returned a bean.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		scroller = inflater.inflate(R.layout.menu_profile_public, container, false);
		animRefreshing = AnimationUtils.loadAnimation(scroller.getContext(),
                R.anim.sync);




		imageLoader = new ImageLoader(scroller.getContext(), R.drawable.avatar_default);


		gvBadges = scroller.findViewById(R.id.gv_badges);

		// The challenge toggle is bound to the view with id tv_save_password.
		tvToChallenge = scroller.findViewById(R.id.tv_save_password);
		tvPu=scroller.findViewById(R.id.tv_pu);
		tvPux=scroller.findViewById(R.id.tv_pux);
		tvPoc=scroller.findViewById(R.id.tv_poc);
		tvLevelOne = scroller.findViewById(R.id.tv_one_letter);
		tvLevelTwo = scroller.findViewById(R.id.tv_two_letter);
		tvUsername = scroller.findViewById(R.id.tv_username);
		tvLevel = scroller.findViewById(R.id.tv_level);
		tvPoints = scroller.findViewById(R.id.tv_points);
		tvWon= scroller.findViewById(R.id.tv_won);
		tvLost= scroller.findViewById(R.id.tv_lost);
		tvGaveUp= scroller.findViewById(R.id.tv_gavup);
		tvWonWithMe= scroller.findViewById(R.id.tvWonWithMe);
		tvLostWithMe= scroller.findViewById(R.id.tvLostWithMe);
		tvGaveUpWithMe= scroller.findViewById(R.id.tvGaveUpWithMe);
		ivAvatar = scroller.findViewById(R.id.iv_avatar);
		ivSync = scroller.findViewById(R.id.iv_sync);

		// create the singleton
		ppb = new PublicProfileSingleton(null, getTag(), null, false).getInstance();

		// A manual refresh; each tap starts another worker thread and restarts the spin.
		ivSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});

		// When no bean is available, the views keep their layout contents until the first fetch
		// succeeds.
		if (ppb!=null){
			fillData();;

		}
		// retrieves data from the web service and updates the view
		updateUserInfo();

		return scroller;


	}


	/**
	 * Starts a thread to call the web service.
	 */
	private void updateUserInfo(){
		// Spins until handlerSync clears it after a successful fetch.
		ivSync.startAnimation(animRefreshing);
		// kept here: getActivity() is null once the user has left the screen
		final Activity activity = getActivity();
		Thread t;
		t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// The profile shown is the one whose nick the hosting activity received in its
					// launch intent.
					String nick = activity.getIntent().getStringExtra("nick");
					// ppb is reassigned here on the worker thread; handlerSync reads it afterwards
					// on the main thread.
					ppb = Client.fetchUser(activity,nick);
					//saves the new PerfilPublicoBean
					ClientDB.create(activity, "updateUserInfo", ppb);
					// sends a signal to the handlerSync to fill all the data
					handlerSync.sendEmptyMessage(0);

				} catch (ClientProtocolException e) {
					// These four failures are only logged under the fragment tag; no message is
					// sent, so the screen keeps its previous data.
					Log.e(getTag(),"ProtocolException!!! You should know it... Knives and spoons to the right of the central plate, and forks to the left");
				} catch (IOException e) {
					Log.e(getTag(), "Input Output exception... Maybe you try to enter in a wrong way street!!!, be careful"); 
				} catch (HttpException e) {
					Log.e(getTag(), "You don't know the basics of internet... You can't do it... You should be very embarrasing... If I were you I'd be pretty much");
				} catch (IllegalStateException e){
					Log.e(getTag(), "You don't know the basics of internet... You can't do it... You should be very embarrasing... If I were you I'd be pretty much"); 
				} catch (UnauthorizedException e) {
					// The session is dropped at once, but the login screen opens only after the
					// three-second delay below.
					CuaicapUtils.logout(activity);

					// this thread has no looper, so post on the main one
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

						@Override
						public void run() {
							// Clears the stored private profile before the login activity is
							// started with the "logout" flag set.
							ClientDB.deletePerfilPrivadoBean(activity,"");
							// Down to the login, mate
							activity.startActivity(new Intent(activity,LoginActivity.class)
							.putExtra("logout", true));

						}
					}, 3000);

				}

			}

		});
		// The network call runs off the UI thread; the method returns immediately.
		t.start();

	}
	@Override
	public void onResume() {
		super.onResume();

	}
	/**
	 * Fills the information about the user 
	 */
	private void fillData(){
		// ppb must be non-null here; fillData is called only after the null check in onCreateView
		// or from handlerSync after a fetch.
		tvPu.setText(ppb.getPu());
		tvPux.setText(ppb.getPux());	
		// A new adapter is built on every fill, so repeated refreshes replace the grid contents
		// rather than adding to them.
		gvBadges.setAdapter( new BadgeAdapter(getActivity().getApplicationContext()));


		// Level one challenge: showProgress hides the buttons at once, and the blocking request
		// runs on its own thread.
		tvLevelOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {				
						// request returns true only when Client.request threw nothing, so
						// MainActivity opens only after a successful challenge.
						if (request(1)){
							startActivity(new Intent(getActivity(), MainActivity.class));
						}
					}
				});
				t.start();
			}
		});
		tvLevelTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {				
						if (request(2)){
							startActivity(new Intent(getActivity(), MainActivity.class));
						}
					}
				});
				t.start();
			}
		});

		// The toggle flips the text between to_challenge and cancel, then picks the background
		// from the new text: starting from to_challenge with both level buttons GONE, one tap
		// gives cancel on grey with both levels VISIBLE, and a second tap restores orange and
		// hides them.
		tvToChallenge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvToChallenge.setText(tvToChallenge.getText().toString().compareTo(getString(R.string.to_challenge))==0?getString(R.string.cancel):
					getString(R.string.to_challenge));
				tvToChallenge.setBackgroundResource(tvToChallenge.getText().toString().compareTo(getString(R.string.to_challenge))==0?R.color.orange:
					R.color.gray_key_deactivated);
				tvLevelOne.setVisibility(tvLevelOne.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
				tvLevelTwo.setVisibility(tvLevelTwo.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
			}
		});
		tvPoc.setText(ppb.getPoc());
		tvUsername.setText(ppb.getNick());
		tvLevel.setText(ppb.getNivelJuego());
		tvPoints.setText(String.valueOf(ppb.getPuntuacionJuego()));
		tvWon.setText(String.valueOf(ppb.getPartidasGanadas()));
		// Losses are not stored, so they are derived as total minus abandoned minus won; for
		// example, 20 total, 3 abandoned and 9 won show 8 lost.
		tvLost.setText(String.valueOf(ppb.getPartidasTotal()-ppb.getPartidasAbandonadas()-ppb.getPartidasGanadas()));
		tvGaveUp.setText(String.valueOf(ppb.getPartidasAbandonadas()));
		tvWonWithMe.setText(String.valueOf(ppb.getPartidasGanadasConContrincante()));
		// The same derivation, restricted to games against the viewer.
		tvLostWithMe.setText(String.valueOf(ppb.getPartidasTotalConContrincante()-ppb.getPartidasAbandonadasConContrincante()-ppb.getPartidasGanadasConContrincante()));
		tvGaveUpWithMe.setText(String.valueOf(ppb.getPartidasAbandonadasConContrincante()));




		// Loads the avatar through the ImageLoader built in onCreateView with avatar_default.
		if (ppb.getAvatar()!=null){
			imageLoader.DisplayImage(ppb.getAvatar(), ivAvatar);

		}
		// The avatar opens full size only when its value is non-empty; setOnClickListener replaces
		// any listener set by an earlier fill.
		if (ppb.getAvatar()!=null && ppb.getAvatar().length()>0)
			ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent mIntent = new Intent(getActivity(), AvatarActivity.class);
					mIntent.putExtra("nick", ppb.getNick());
					startActivity( mIntent);

				}
			});

	}
	/**
	 * Shows visual feedback in the requesting system.
	 */
	public void showProgress(){
		// Hiding all three buttons stops a second challenge while one is pending; on failure
		// showRequestError makes only the challenge button visible again.
		tvToChallenge.setVisibility(View.INVISIBLE);
		tvLevelOne.setVisibility(View.GONE);
		tvLevelTwo.setVisibility(View.GONE);
		ivSync.startAnimation(animRefreshing);
	}
	/**
	 * Request a game with the user in certain level of difficulty
	 */
	private boolean request(int level){
		try {
			// level is 1 or 2, as passed by the two level listeners.
			Client.request(getActivity(),ppb.getNick(),level);
			return true;
		} catch (ClientProtocolException e) {
			// Protocol, I/O and HTTP failures share one message; having too many open games gets
			// its own.
			showRequestError(R.string.error_lost_connection_servidor);
		} catch (IOException e) {
			showRequestError(R.string.error_lost_connection_servidor);
		} catch (HttpException e) {
			showRequestError(R.string.error_lost_connection_servidor);
		} catch (TooManyGamesOpenedException e){
			showRequestError(R.string.too_many_games);
		} catch (UnauthorizedException e) {
			// Same logout path as in updateUserInfo, but resolved through getActivity when the
			// delayed task runs.
			CuaicapUtils.logout(getActivity());

			// called from a worker thread without looper, so post on the main one
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					ClientDB.deletePerfilPrivadoBean(getActivity(), "");
					// Down to the login, mate
					startActivity(new Intent(getActivity(),LoginActivity.class)
					.putExtra("logout", true));
					
				}
			}, 3000);

		}
		// Reached after any caught exception, so the caller does not navigate.
		return false;
	}

	/**
	 * request runs on a worker thread, so the error, the stopped animation and the challenge
	 * button shown again are posted to the UI thread.
	 */
	private void showRequestError(final int text) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ivSync.clearAnimation();
				tvToChallenge.setVisibility(View.VISIBLE);
				ErrorDialog ed = new ErrorDialog();
				ed.setText(getString(text));
				ed.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		});
	}

}

/*
 * Renders a game's word exchange as chat bubbles, one inflated row per WordBean. Each row is
 * styled in three steps. The word's type picks the bubble and its placement relative to the two
 * player images, ivMe and ivOpponent. The word's state may then make it italic and brown or red.
 * Finally, the points box is hidden for negative points; otherwise it is filled in, and the row
 * slides in from the right when the item asks for animation.
 */
package es.lantemex.es.apps.drcuaicap.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.R;
import es.lantemex.es.apps.drcuaicap.bean.WordBean;
import es.lantemex.es.apps.drcuaicap.view.AutoResizeTextView;

import java.util.ArrayList;

public class WordsGameAdapter extends ArrayAdapter<WordBean> {
	ArrayList<WordBean> list;
	LayoutInflater vi;
	View v;

	public final String TAG = "WordsGameAdapter - ";

	public WordsGameAdapter(Context context,
			ArrayList<WordBean> objects) {
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default row view.
		super(context, 0, objects);
		this.list = objects;
		this.vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		// Inflated fresh on every call, so layout changes made for one word never carry over into
		// another row.
		View view = vi.inflate(R.layout.list_words_row, null);

		holder.word = (AutoResizeTextView) view.findViewById(R.id.tvWord);
		holder.points = (TextView) view.findViewById(R.id.tvPointsWord);
		holder.stars = (ImageView) view.findViewById(R.id.ivStars);
		holder.rlPoints = (RelativeLayout) view.findViewById(R.id.rlPoints);

		holder.word.setText(getItem(position).getWord());

		if (getItem(position).getPoitns() >= 0) {

		}

		switch (getItem(position).getType()) {
		case START:
			// START and CENTER modify the LayoutParams tvWord already has from the layout, keeping
			// its existing rules and centring it between the two player images; START also adds a
			// 30 px bottom margin.
			holder.word.setBackgroundResource(R.drawable.bubble_cuaicap_start);
			RelativeLayout.LayoutParams rlpStart = (RelativeLayout.LayoutParams) holder.word
					.getLayoutParams();
			rlpStart.addRule(RelativeLayout.LEFT_OF, R.id.ivOpponent);
			rlpStart.addRule(RelativeLayout.RIGHT_OF, R.id.ivMe);
			rlpStart.addRule(RelativeLayout.CENTER_VERTICAL);
			rlpStart.setMargins(0, 0, 0, 30);
			holder.word.setLayoutParams(rlpStart);
			break;
		case LEFT:
			
			// LEFT and RIGHT build new LayoutParams, so whatever rules tvWord had in the layout
			// are replaced by only the ones added here.
			RelativeLayout.LayoutParams pLeft = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pLeft.addRule(RelativeLayout.LEFT_OF, R.id.ivOpponent);
			pLeft.addRule(RelativeLayout.ALIGN_LEFT, R.id.ivMe);

			holder.word.setLayoutParams(pLeft);

			holder.word.setBackgroundResource(R.drawable.bubble_left);
			// Black text and the default typeface are set explicitly here, but the state switch
			// below can still override both.
			holder.word.setTextColor(getContext().getResources().getColor(
					R.color.black));

			holder.word.setGravity(Gravity.LEFT);
			holder.word.setTypeface(Typeface.DEFAULT);


			RelativeLayout.LayoutParams pLeftRlPoints = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Align Right position of rlPoints to right position of tvWord in
			// this case
			pLeftRlPoints.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tvWord);
			holder.rlPoints.setLayoutParams(pLeftRlPoints);
			
			
			// Anchors the stars image to the right edge of the points text, 7 px in from that edge
			// and 12 px down, centred vertically.
			RelativeLayout.LayoutParams pLeftStars = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			pLeftStars.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tvPointsWord);
			pLeftStars.rightMargin = 7;
			pLeftStars.topMargin = 12;
			pLeftStars.addRule(RelativeLayout.CENTER_VERTICAL);
			pLeftStars.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tvPointsWord);
			holder.stars.setLayoutParams(pLeftStars);
			

			RelativeLayout.LayoutParams pLeftOver = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			pLeftOver.addRule(RelativeLayout.ALIGN_LEFT, R.id.ivStars);
			
			holder.points.setBackgroundResource(R.drawable.bubble_left_over);
			
			break;
			
		case RIGHT:

			// Mirror of LEFT: the word starts right of the user's image and its right edge aligns
			// with the opponent's image. The points box keeps the placement it has in the layout.
			RelativeLayout.LayoutParams pRight = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pRight.addRule(RelativeLayout.RIGHT_OF, R.id.ivMe);
			pRight.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ivOpponent);

			holder.word.setLayoutParams(pRight);

			holder.word.setBackgroundResource(R.drawable.bubble_right);
			holder.word.setTextColor(getContext().getResources().getColor(
					R.color.black));

			holder.word.setGravity(Gravity.RIGHT);
			holder.word.setTypeface(Typeface.DEFAULT);

			break;
		case CENTER:
			holder.word.setBackgroundResource(R.drawable.bubble_cuaicap);
			

			RelativeLayout.LayoutParams rlpCenter = (RelativeLayout.LayoutParams) holder.word
					.getLayoutParams();
			// CENTER words get 30 px of space above and 15 px below. Their points box is hidden,
			// and the points check at the end never makes it visible again.
			rlpCenter.setMargins(0, 30, 0, 15);
			rlpCenter.addRule(RelativeLayout.LEFT_OF, R.id.ivOpponent);
			rlpCenter.addRule(RelativeLayout.RIGHT_OF, R.id.ivMe);
			rlpCenter.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.word.setLayoutParams(rlpCenter);

			holder.rlPoints.setVisibility(View.GONE);
			break;
		}

		// Runs after the type switch, so REPEATED and WRONG replace the black colour and default
		// typeface set for LEFT and RIGHT words with italic brown or red.
		switch (getItem(position).getState()) {

		case REPEATED:
			holder.word.setTypeface(null, Typeface.ITALIC);
			holder.word.setTextColor(getContext().getResources().getColor(
					R.color.brown_text));

			break;

		case WRONG:
			holder.word.setTypeface(null, Typeface.ITALIC);
			holder.word.setTextColor(getContext().getResources().getColor(
					R.color.red_text));

			break;
		}

		
		// Negative points hide the points box; zero or more is shown as the number, so 5 is
		// displayed as "5".
		if(getItem(position).getPoitns()<0) {
			holder.rlPoints.setVisibility(View.GONE);
		}
		else {
			
			holder.points.setText(String.valueOf(getItem(position)
					.getPoitns()));
			
			
			
			// The animation is loaded for every row with points but started only when the item's
			// animate flag is set.
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
			
	
				if(getItem(position).isAnimate()) {
					view.startAnimation(anim);

				}
			
			
		
			
		}
		

		
		
		return view;
	}

	public static class ViewHolder {
		public AutoResizeTextView word;
		public TextView points;
		public ImageView stars;
		public RelativeLayout rlPoints;

	}

}

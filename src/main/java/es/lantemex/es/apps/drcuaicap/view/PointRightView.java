/*
 * PointView variant that inflates the right-hand score layout into itself and writes the score
 * into its tvPoint text.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.R;

public class PointRightView extends PointView {

	TextView points;

	public PointRightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PointRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PointRightView(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_point_right, this, true);
		points = findViewById(R.id.tvPoint);
	}

	@Override
	public void setPoints(int new_points) {
		// The int becomes decimal text through concatenation, so 7 shows as "7" and -2 shows as
		// "-2".
		points.setText(new_points + "");
	}

}

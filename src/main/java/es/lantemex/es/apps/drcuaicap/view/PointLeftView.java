/*
 * PointView variant that inflates the left-hand score layout into itself and shows the score in
 * its tvPoint text.
 */
package es.lantemex.es.apps.drcuaicap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import es.lantemex.es.apps.drcuaicap.R;

public class PointLeftView extends PointView {

	TextView points;

	public PointLeftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PointLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PointLeftView(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fragment_point_left, this, true);
		points = findViewById(R.id.tvPoint);
	}

	@Override
	public void setPoints(int new_points) {
		// String concatenation turns the int into decimal text, e.g. 42 becomes "42" and -3
		// becomes "-3".
		points.setText(new_points + "");
	}

}

package es.lantemex.es.apps.drcuaicap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A score box; each side inflates its own layout in its constructors.
 */
public abstract class PointView extends RelativeLayout {

	public PointView(Context context) {
		super(context);
	}

	public PointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void setPoints(int points);

}

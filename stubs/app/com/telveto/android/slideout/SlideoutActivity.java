// Stand-in for the slide-out menu library com.telveto.android.slideout (a UI library): a small
// working replacement. prepare() keeps a snapshot of the calling screen; the next activity (a
// subclass) shows its content in slideout_placeholder, with the snapshot slid aside so that only
// the given width of it stays in view; tapping the snapshot closes.
package com.telveto.android.slideout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

public class SlideoutActivity extends FragmentActivity {
	private static Bitmap cover;
	private static int coverWidth;

	public static void prepare(Activity activity, int id, int width) {
		View view = activity.findViewById(id);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		cover = bitmap;
		coverWidth = width;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideout);
		ImageView ivCover = (ImageView) findViewById(R.id.slidedout_cover);
		ivCover.setImageBitmap(cover);
		ivCover.setTranslationX(getResources().getDisplayMetrics().widthPixels - coverWidth);
		ivCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

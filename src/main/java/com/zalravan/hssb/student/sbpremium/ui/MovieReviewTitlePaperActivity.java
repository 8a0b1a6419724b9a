/*
 * Shows the title screen that precedes the movie review. onCreate sets the layout and calls
 * initTitlePaper with the movie review type. On each window focus gain a posted job mirrors the
 * speech bubble's background horizontally. It also places the bubble to the right of the info
 * layout, sizes its text for the screen size and sets its text.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ui.base.TitlePaperBaseActivity;

public class MovieReviewTitlePaperActivity extends TitlePaperBaseActivity {
	private Bitmap mBubbleBitmap = null;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus) {
			// Posting runs the job after this focus callback returns, when view positions and
			// widths can be read.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					TextView textView = findViewById(R.id.movie_review_befly_bubble);

					// mirror the bubble background horizontally, from the unmirrored one on every focus gain
					if (mBubbleBitmap == null) {
						mBubbleBitmap = ((BitmapDrawable)textView.getBackground()).getBitmap();
					}
					Bitmap bitmap = mBubbleBitmap;
					Matrix matrix = new Matrix();
					matrix.setScale(-1, 1);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					textView.setBackground(new BitmapDrawable(getResources(), bitmap));

					int[] location  = new int[2];
					LinearLayout infoLayout = (LinearLayout) findViewById(R.id.movie_review_befly);
					infoLayout.getLocationOnScreen(location);

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
					// Left margin is the info layout's screen x plus its width; for example x 40
					// and width 200 give 240.
					layoutParams.leftMargin = location[0] + infoLayout.getWidth();
					layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimen_108);
					textView.setLayoutParams(layoutParams);

					boolean isLarge =  ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
					// Large and extra-large screens get 20, all others 12; setTextSize with a
					// float uses sp units.
					textView.setTextSize( isLarge ? 20 : 12 );

					textView.setText("베플노트의\n동영상 Review\n페이지를 펴세요.");
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_movie_review_title_paper);

		initTitlePaper(TP_TYPE_MOVIE_REVIEW);
	}
}

/*
 * Runs the title-paper screen that comes before each study stage, then sends the learner on to
 * that stage. initTitlePaper is given one of the TP_TYPE_ values and reads the shared StudyData
 * singleton. It hides stages that have no content, draws earlier stages as complete and later ones
 * as pending, and records the first and last points shown; once the window gains focus, a delayed
 * task measures those points to size the progress bars and the speech bubble. The OK button, or
 * releasing a media play/pause key, calls goActivity, which starts the stage (for exam preparing,
 * the next title paper with content) and finishes this screen; sentence, vanishing and movie
 * review first need a network and otherwise show a notice dialog. The back button, once confirmed
 * in dialog 100, opens the nearest earlier stage found by getPreviousTitle, and onCreate hides the
 * navigation bar, starts a database upload sync through mSyncHandler and checks that customer and
 * product numbers are set.
 */
package com.zalravan.hssb.student.sbpremium.ui.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseSync;
import com.zalravan.hssb.student.sbpremium.ui.DictationActivity;
import com.zalravan.hssb.student.sbpremium.ui.DictationTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.MovieReviewActivity;
import com.zalravan.hssb.student.sbpremium.ui.MovieReviewTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.NewSettingActivity;
import com.zalravan.hssb.student.sbpremium.ui.SentenceExamActivity;
import com.zalravan.hssb.student.sbpremium.ui.SentenceTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.SmartStudyActivity;
import com.zalravan.hssb.student.sbpremium.ui.SmartStudyTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.StudyOutcomeActivity;
import com.zalravan.hssb.student.sbpremium.ui.WordExamActivity;
import com.zalravan.hssb.student.sbpremium.ui.WordTitlePaperActivity;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingExamActivity;
import com.zalravan.hssb.student.sbpremium.vanishing.VanishingTitlePaperActivity;

/**
 * Clicks on OK and back arrive at onClick. Dismissals of both the back-confirmation box and the
 * network notice arrive at onDialogDismiss.
 */
public class TitlePaperBaseActivity extends BaseActivity implements View.OnClickListener,
		BaseDialog.OnDialogDismissListener {
	private static final String TAG = "[TitlePaperBaseActivity]";

	/**
	 * These values fix the stage order: initTitlePaper compares mTpType with them using <, so a
	 * stage whose constant is greater than the current type counts as still ahead, and the others
	 * as already passed.
	 */
	protected final int TP_TYPE_SMART_STUDY = 0;
	protected final int TP_TYPE_EXAM_PREPARING = 1;
	protected final int TP_TYPE_WORD = 2;
	protected final int TP_TYPE_SENTENCE = 3;
	protected final int TP_TYPE_VANISHING = 4;
	protected final int TP_TYPE_DICTATION = 5;
	protected final int TP_TYPE_MOVIE_REVIEW = 6;
	/**
	 * Current stage, set by initTitlePaper; it selects the title, guide sound, next activity and
	 * network rule.
	 */
	protected int mTpType = 0;
	/**
	 * View id of the last pending stage point, which is the right end of the white line; -1 until
	 * set, then replaced by befly_moving if no point qualifies.
	 */
	private int mLastId = -1;
	/**
	 * View id of the first point shown, the left end of both bars: the restudy point when present,
	 * otherwise the earliest completed stage, with befly_moving as fallback.
	 */
	private int mFirstId = -1;
	/**
	 * Number of stage points left visible; when it stays 0, both progress bars are hidden.
	 */
	private int mStateCnt = 0;
	/**
	 * Set once OK has launched the next step, so repeated taps are ignored; cleared again when the
	 * user goes to Wi-Fi settings from the network notice.
	 */
	private boolean mOKButtonComplete = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only regaining focus matters: the navigation flags are reapplied and the layout measured
		// again each time focus returns.
		if (!hasFocus) {
			return;
		}
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		// Positions from getLocationInWindow are only meaningful after layout, so the measuring
		// runs 100 ms later on mHandler instead of inline.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int[] point = new int[2];

				final View studyLength = findViewById(R.id.study_length);
				final View first = mFirstId >= 0 ? findViewById(mFirstId) : null;
				final View last = mLastId >= 0 ? findViewById(mLastId) : null;
				final View mark = findViewById(R.id.current_here);
				final View whiteLine = findViewById(R.id.white_line);
				final View befly_talk = findViewById(R.id.befly_talk);
				final View befly_bubble = findViewById(R.id.befly_bubble);
				final View befly_moving = findViewById(R.id.befly_moving);

				// Any missing anchor view stops the whole adjustment, leaving the sizes from the
				// layout file in place.
				if (studyLength == null || first == null || last == null || mark == null || whiteLine == null ||
						befly_moving == null) {
					return;
				}

				RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) studyLength.getLayoutParams();

				first.getLocationInWindow(point);

				// The befly fallback starts the bar at its left edge, a real point at its centre.
				// Example: a point at x=100 and 40 px wide gives leftMargin 120.
				if (mFirstId == R.id.befly_moving) {
					clp.leftMargin = point[0];
				} else {
					clp.leftMargin = point[0] + (first.getWidth() / 2);
				}

				mark.getLocationInWindow(point);
				// The bar runs to the current-position mark plus half the first view's width: with
				// leftMargin 120, the mark at x=400 and a 40 px first view, the width is
				// 280+20=300.
				clp.width = (point[0] - clp.leftMargin) + (first.getWidth() / 2);

				android.util.Log.d("point : ", point[0] + "");

				studyLength.setLayoutParams(clp);

				// The white line always starts at the first view's centre, even for the befly
				// fallback. With the first view at x=100 and the last at x=600, both 40 px wide,
				// leftMargin is 120 and the width is 500.
				first.getLocationInWindow(point);
				RelativeLayout.LayoutParams wlp = (RelativeLayout.LayoutParams) whiteLine.getLayoutParams();
				wlp.leftMargin = point[0] + (first.getWidth() / 2);

				last.getLocationInWindow(point);
				wlp.width = (point[0] - wlp.leftMargin) + (last.getWidth() / 2);
				wlp.rightMargin = 0;
				whiteLine.setLayoutParams(wlp);

				// Set Befly Talk Point
				if (befly_talk != null && befly_moving != null) {
					befly_moving.getLocationInWindow(point);
					RelativeLayout.LayoutParams blp = (RelativeLayout.LayoutParams) befly_talk.getLayoutParams();
					RelativeLayout.LayoutParams blp_bubble = (RelativeLayout.LayoutParams) befly_bubble
							.getLayoutParams();

					// Large and extra-large screen layouts get a talk area 1.2 times the dimen_172
					// size.
					int size = getResources().getConfiguration().screenLayout
							& Configuration.SCREENLAYOUT_SIZE_MASK;
					if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
						blp.width = (int) (getResources().getDimensionPixelSize(R.dimen.dimen_172) * 1.2f);
					} else {
						blp.width = getResources().getDimensionPixelSize(R.dimen.dimen_172);
					}

					// The bubble is 1.2 times the talk width and ends at befly's left edge; the
					// talk area starts 40 px further right inside it. Example: if dimen_172 is 200
					// px on a large screen, the talk width is 240 and the bubble 288, and with
					// befly at x=1000 the bubble leftMargin is 712 and the talk leftMargin 752.
					blp_bubble.width = (int) (blp.width * 1.2f);

					blp.leftMargin = point[0] - blp_bubble.width + 40;
					blp_bubble.leftMargin = point[0] - blp_bubble.width;
					befly_talk.setLayoutParams(blp);
					befly_bubble.setLayoutParams(blp_bubble);
				}
			}
		}, 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE: {
			// Pressing play/pause only shows the OK button as pressed, and the action waits for
			// key up. Returning false reports the event as not handled.
			findViewById(R.id.btn_ok).setPressed(true);
			break;
		}
		default: {
			return super.onKeyDown(keyCode, event);
		}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE: {
			findViewById(R.id.btn_ok).setPressed(false);
			// Releasing the key goes straight to goActivity, without the mOKButtonComplete and
			// singleProcessChecker checks that onClick makes.
			goActivity();
			break;
		}
		default: {
			return super.onKeyUp(keyCode, event);
		}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Drops the click if OK has already fired or singleProcessChecker reports true.
		if (mOKButtonComplete || singleProcessChecker()) {
			return;
		}

		final int id = v.getId();
		StudyData studyData = StudyData.getInstance();

		switch (id) {
		case R.id.btn_ok: {
			// mIsPrevious lives on the shared StudyData, so a back press on a later title paper
			// sets it. Re-entering a stage that way first clears that stage's earlier results and
			// wrong-question lists so it restarts; for smart study it asks for fast rewind and
			// resets the audio time to 0.
			if (studyData.mIsPrevious) {
				switch (getTitlePaperTitle()) {
				case R.string.string_common_smart_study: {
					studyData.mIsFastRewind = true;
					studyData.mAudioStudyTime = 0;
					break;
				}
				case R.string.string_common_wp_study: {
					studyData.mWordResult.clear();
					studyData.mWrongWordQuestion.clear();
					break;
				}
				case R.string.string_common_sp_study: {
					studyData.mSentenceResult.clear();
					studyData.mWrongSentenceQuestion.clear();
					break;
				}
				case R.string.string_common_vanishing_exam: {
					studyData.mVanishingResult.clear();
					break;
				}
				}

				// The flag is used up here, so later title papers start normally.
				studyData.mIsPrevious = false;
				mOKButtonComplete = true;
				goActivity();
			} else {
				// If goActivity stops at the network notice, mOKButtonComplete still becomes true
				// in either branch, so OK stays blocked until the dialog's cancel path resets it.
				goActivity();
				mOKButtonComplete = true;
			}
			break;
		}
		case R.id.title_back_btn: {
			// The flag is set before the user answers, so it stays true even if the dialog is
			// cancelled.
			studyData.mIsPrevious = true;
			mMsgBox = new MessageBox(this, 0, R.string.string_msg_previous_btn_press);
			mMsgBox.setConfirmText(R.string.string_common_move);
			mMsgBox.setCancelText(R.string.string_common_cancel);
			// Id 100 routes the dismissal to the back-navigation branch of onDialogDismiss.
			mMsgBox.setId(100);
			mMsgBox.setOnDialogDismissListener(this);
			mMsgBox.show();
			break;
		}
		}
	}

	/**
	 * Ignores a null name or a layout without book_name.
	 */
	private void setProductName(String productName) {
		TextView tv = (TextView) findViewById(R.id.book_name);
		if (tv != null && productName != null) {
			tv.setText(productName);
		}
	}

	protected void initTitlePaper(int type) {
		mTpType = type;

		final StudyData studyData = StudyData.getInstance();
		if (studyData != null) {
			// Exam preparing without audio is skipped outright: goActivity starts the next title
			// paper and finishes this one, and none of the view setup below runs.
			if (!studyData.mIsAudioExist && type == TP_TYPE_EXAM_PREPARING) {
				goActivity();
				return;
			} else if (studyData.mProductName != null) {
				setProductName(studyData.mProductName);
			}
		}

		// ServiceCommon.IS_REVIEW replaces the today_study label with fixed text.
		if (ServiceCommon.IS_REVIEW) {
			((TextView) findViewById(R.id.today_study)).setText("복습(Review)");
		}

		// Only the word, sentence, dictation and vanishing screens listen to the back button; the
		// other types never get a listener.
		if (getTitlePaperTitle() == R.string.string_common_wp_study
				|| getTitlePaperTitle() == R.string.string_common_sp_study
				|| getTitlePaperTitle() == R.string.string_common_dictation
				|| getTitlePaperTitle() == R.string.string_common_vanishing_exam) {
			findViewById(R.id.title_back_btn).setOnClickListener(this);
		}

		findViewById(R.id.btn_ok).setOnClickListener(this);

		mStateCnt = 0;

		// The back button is shown only when getPreviousTitle finds an earlier stage with content.
		if (findViewById(R.id.title_back_btn) != null) {
			if (getPreviousTitle() == 0) {
				findViewById(R.id.title_back_btn).setVisibility(View.GONE);
			} else {
				findViewById(R.id.title_back_btn).setVisibility(View.VISIBLE);

			}
		}
		// Each stage point follows one pattern. If its content exists, it is counted in mStateCnt
		// and drawn either complete (already passed) or normal (still ahead, becoming mLastId, so
		// the last such point processed wins); if not, the row two parents up is hidden. When
		// review exists, the restudy point always takes mFirstId.
		if (findViewById(R.id.iv_restudy_point) != null) {
			if (studyData.mIsReviewExist) {
				mFirstId = R.id.iv_restudy_point;
				++mStateCnt;
				((ImageView) findViewById(R.id.iv_restudy_point))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.img_cover_chapter_complete));
			} else {
				((LinearLayout) findViewById(R.id.iv_restudy_point).getParent()
						.getParent()).setVisibility(View.GONE);
			}
		}
		if (findViewById(R.id.iv_smart_point) != null) {
			if (mTpType < TP_TYPE_SMART_STUDY) { // 가장 마지막의 TP
				if (studyData.mIsAudioExist) {
					mLastId = R.id.iv_smart_point;
					++mStateCnt;
					((ImageView) findViewById(R.id.iv_smart_point))
							.setImageDrawable(getResources().getDrawable(
									R.drawable.img_cover_chapter_normal));
				} else {
					((LinearLayout) findViewById(R.id.iv_smart_point)
							.getParent().getParent())
							.setVisibility(View.GONE);
				}
			} else { // 가장 마지막의 TP가 아닌 경우
				// A passed stage claims mFirstId only if nothing earlier has, so the leftmost
				// point shown anchors the bars.
				if (studyData.mIsAudioExist) {
					++mStateCnt;
					if (mFirstId == -1) {
						mFirstId = R.id.iv_smart_point;
					}
					((ImageView) findViewById(R.id.iv_smart_point))
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.img_cover_chapter_complete));
				} else {
					((LinearLayout) findViewById(R.id.iv_smart_point)
							.getParent().getParent())
							.setVisibility(View.GONE);
				}
			}
		}

		// For mIsYooniversity the ready, word, sentence and vanishing rows are hidden whatever the
		// data holds, leaving smart study and dictation.
		if (studyData.mIsYooniversity) {
			if (findViewById(R.id.iv_ready_point) != null) {
				((LinearLayout) findViewById(R.id.iv_ready_point).getParent()
						.getParent()).setVisibility(View.GONE);
			}
			if (findViewById(R.id.iv_wp_point) != null) {
				((LinearLayout) findViewById(R.id.iv_wp_point).getParent()
						.getParent()).setVisibility(View.GONE);
			}
			if (findViewById(R.id.iv_sp_point) != null) {
				((LinearLayout) findViewById(R.id.iv_sp_point).getParent()
						.getParent()).setVisibility(View.GONE);
			}
			if (findViewById(R.id.iv_vip_point) != null) {
				((LinearLayout) findViewById(R.id.iv_vip_point).getParent()
						.getParent()).setVisibility(View.GONE);
			}

			if (findViewById(R.id.iv_dict_point) != null) {
				// Dictation has no passed branch: on the dictation type or later, its point is
				// left as laid out and is not counted.
				if (mTpType < TP_TYPE_DICTATION) { // 가장 마지막의 TP
					if (studyData.mIsDictation
							&& studyData.mDictation.size() > 0) {
						mLastId = R.id.iv_dict_point;
						++mStateCnt;
						((ImageView) findViewById(R.id.iv_dict_point))
								.setImageDrawable(getResources().getDrawable(
										R.drawable.img_cover_chapter_normal));
					} else {
						((LinearLayout) findViewById(R.id.iv_dict_point)
								.getParent().getParent())
								.setVisibility(View.GONE);
					}
				}
			}
		} else {
			if (findViewById(R.id.iv_ready_point) != null) {
				if (mTpType < TP_TYPE_EXAM_PREPARING) { // 가장 마지막의 TP
					// The ready point counts only when audio exists and at least one later stage
					// (words, sentences, paragraph vanishing or dictation) has questions.
					if (studyData.mIsAudioExist
							&& (studyData.mWordQuestion.size() > 0
									|| studyData.mSentenceQuestion.size() > 0
									|| (studyData.mIsParagraph && studyData.mVanishingQuestion
											.size() > 0) || (studyData.mIsDictation && studyData.mDictation
										.size() > 0))) {
						mLastId = R.id.iv_ready_point;
						++mStateCnt;
						((ImageView) findViewById(R.id.iv_ready_point))
								.setImageDrawable(getResources().getDrawable(
										R.drawable.img_cover_chapter_normal));
					} else {
						((LinearLayout) findViewById(R.id.iv_ready_point)
								.getParent().getParent())
								.setVisibility(View.GONE);
					}
				} else { // 가장 마지막의 TP가 아닌 경우
					if (studyData.mIsAudioExist
							&& (studyData.mWordQuestion.size() > 0
									|| studyData.mSentenceQuestion.size() > 0
									|| (studyData.mIsParagraph && studyData.mVanishingQuestion
											.size() > 0) || (studyData.mIsDictation && studyData.mDictation
										.size() > 0))) {
						++mStateCnt;
						if (mFirstId == -1) {
							mFirstId = R.id.iv_ready_point;
						}
						((ImageView) findViewById(R.id.iv_ready_point))
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.img_cover_chapter_complete));
					} else {
						((LinearLayout) findViewById(R.id.iv_ready_point)
								.getParent().getParent())
								.setVisibility(View.GONE);
					}
				}
			}

			// WP
			if (findViewById(R.id.iv_wp_point) != null) {
				if (mTpType < TP_TYPE_WORD) { // 가장 마지막의 TP
					if (studyData.mWordQuestion.size() > 0) {
						mLastId = R.id.iv_wp_point;
						++mStateCnt;
						((ImageView) findViewById(R.id.iv_wp_point))
								.setImageDrawable(getResources().getDrawable(
										R.drawable.img_cover_chapter_normal));
					} else {
						((LinearLayout) findViewById(R.id.iv_wp_point)
								.getParent().getParent())
								.setVisibility(View.GONE);
					}
				} else { // 가장 마지막의 TP가 아닌 경우
					if (studyData.mWordQuestion.size() > 0) {
						++mStateCnt;
						if (mFirstId == -1) {
							mFirstId = R.id.iv_wp_point;
						}
						((ImageView) findViewById(R.id.iv_wp_point))
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.img_cover_chapter_complete));
					} else {
						((LinearLayout) findViewById(R.id.iv_wp_point)
								.getParent().getParent())
								.setVisibility(View.GONE);
					}
				}
			}

			// SP
			if (findViewById(R.id.iv_sp_point) != null) {
				if (mTpType < TP_TYPE_SENTENCE) { // 가장 마지막의 TP
					if (studyData.mSentenceQuestion.size() > 0) {
						mLastId = R.id.iv_sp_point;
						++mStateCnt;
						((ImageView) findViewById(R.id.iv_sp_point))
								.setImageDrawable(getResources().getDrawable(
										R.drawable.img_cover_chapter_normal));
					} else {
						((LinearLayout) findViewById(R.id.iv_sp_point)
								.getParent().getParent())
								.setVisibility(View.GONE);
					}
				} else { // 가장 마지막의 TP가 아닌 경우
					if (studyData.mSentenceQuestion.size() > 0) {
						++mStateCnt;
						if (mFirstId == -1) {
							mFirstId = R.id.iv_sp_point;
						}
						((ImageView) findViewById(R.id.iv_sp_point))
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.img_cover_chapter_complete));
					} else {
						((LinearLayout) findViewById(R.id.iv_sp_point)
								.getParent().getParent())
								.setVisibility(View.GONE);
					}
				}
			}

			// VIP(문단)
			if (findViewById(R.id.iv_vip_point) != null) {
				if (mTpType < TP_TYPE_VANISHING) { // 가장 마지막의 TP
					if (studyData.mIsParagraph
							&& studyData.mVanishingQuestion.size() > 0) {
						mLastId = R.id.iv_vip_point;
						++mStateCnt;
						((ImageView) findViewById(R.id.iv_vip_point))
								.setImageDrawable(getResources().getDrawable(
										R.drawable.img_cover_chapter_normal));
					} else {
						((LinearLayout) findViewById(R.id.iv_vip_point)
								.getParent().getParent())
								.setVisibility(View.GONE);
					}
				} else { // 가장 마지막의 TP가 아닌 경우
					if (studyData.mIsParagraph
							&& studyData.mVanishingQuestion.size() > 0) {
						++mStateCnt;
						if (mFirstId == -1) {
							mFirstId = R.id.iv_vip_point;
						}
						((ImageView) findViewById(R.id.iv_vip_point))
								.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.img_cover_chapter_complete));
					} else {
						((LinearLayout) findViewById(R.id.iv_vip_point)
								.getParent().getParent())
								.setVisibility(View.GONE);
					}
				}
			}

			if (findViewById(R.id.iv_dict_point) != null) {
				if (mTpType < TP_TYPE_DICTATION) { // 가장 마지막의 TP
					if (studyData.mIsDictation
							&& studyData.mDictation.size() > 0) {
						mLastId = R.id.iv_dict_point;
						++mStateCnt;
						((ImageView) findViewById(R.id.iv_dict_point))
								.setImageDrawable(getResources().getDrawable(
										R.drawable.img_cover_chapter_normal));
					} else {
						((LinearLayout) findViewById(R.id.iv_dict_point)
								.getParent().getParent())
								.setVisibility(View.GONE);
					}
				}
			}
		}

		// Without a marked point, the moving befly serves as start and end
		if (mFirstId == -1) {
			mFirstId = R.id.befly_moving;
		}
		if (mLastId == -1) {
			mLastId = R.id.befly_moving;
		}

		// With no counted points the bars have nothing to span, so both are hidden.
		if (mStateCnt == 0) {
			if (findViewById(R.id.study_length) != null) {
				findViewById(R.id.study_length).setVisibility(View.GONE);
			}
			if (findViewById(R.id.white_line) != null) {
				findViewById(R.id.white_line).setVisibility(View.GONE);
			}
		}

		// The caller can suppress the guide sound with the MuteGuideMessage extra.
		if (!getIntent().getBooleanExtra("MuteGuideMessage", false)) {
			playGuideMessage();
		}
	}

	/**
	 * Finds the nearest earlier stage with content by checking backwards from the current stage in
	 * the order vanishing, sentence, word, smart study. 0 means none, which is also the result for
	 * smart study, exam preparing and movie review. Example: on dictation with no vanishing or
	 * sentence questions but some word questions, the result is the word study title.
	 */
	private int getPreviousTitle() {
		StudyData studyData = StudyData.getInstance();

		switch (getTitlePaperTitle()) {
		case R.string.string_common_dictation: {
			// For mIsYooniversity, only smart study can come before dictation.
			if (studyData.mIsYooniversity) {
				if (studyData.mIsAudioExist) {
					return R.string.string_common_smart_study;
				}
			} else {
				if (studyData.mIsParagraph && studyData.mVanishingQuestion.size() > 0) {
					return R.string.string_common_vanishing_exam;
				} else if (studyData.mSentenceQuestion.size() > 0) {
					return R.string.string_common_sp_study;
				} else if (studyData.mWordQuestion.size() > 0) {
					return R.string.string_common_wp_study;
				} else if (studyData.mIsAudioExist) {
					return R.string.string_common_smart_study;
				}
			}
			break;
		}
		case R.string.string_common_smart_study: {
			break;
		}
		case R.string.string_common_vanishing_exam: {
			if (studyData.mSentenceQuestion.size() > 0) {
				return R.string.string_common_sp_study;
			} else if (studyData.mWordQuestion.size() > 0) {
				return R.string.string_common_wp_study;
			} else if (studyData.mIsAudioExist) {
				return R.string.string_common_smart_study;
			}
			break;
		}
		case R.string.string_common_wp_study: {
			if (studyData.mIsAudioExist) {
				return R.string.string_common_smart_study;
			}
			break;
		}
		case R.string.string_common_sp_study: {
			if (studyData.mWordQuestion.size() > 0) {
				return R.string.string_common_wp_study;
			} else if (studyData.mIsAudioExist) {
				return R.string.string_common_smart_study;
			}
			break;
		}
		}

		return 0;
	}

	/**
	 * Maps mTpType to its title string id; the result drives the switches in onClick,
	 * initTitlePaper and getPreviousTitle, and unknown values fall back to smart study.
	 */
	private int getTitlePaperTitle() {
		switch (mTpType) {
		case TP_TYPE_SMART_STUDY:
			return R.string.string_common_smart_study;
		case TP_TYPE_EXAM_PREPARING:
			return R.string.string_common_exam_preparing;
		case TP_TYPE_WORD:
			return R.string.string_common_wp_study;
		case TP_TYPE_SENTENCE:
			return R.string.string_common_sp_study;
		case TP_TYPE_VANISHING:
			return R.string.string_common_vanishing_exam;
		case TP_TYPE_DICTATION:
			return R.string.string_common_dictation;
		case TP_TYPE_MOVIE_REVIEW:
			return R.string.string_common_movie_review;
		default:
			return R.string.string_common_smart_study;
		}
	}

	// 기기별 가이드 메세지 타입
	private int getDeviceOnlyGuideText() {
		// -1 marks types without a device-specific guide text.
		switch (mTpType) {
		case TP_TYPE_SMART_STUDY: {
			return R.string.string_device_only_smart_restudy_message;
		}
		case TP_TYPE_WORD: {
			return R.string.string_device_only_word_message;
		}
		case TP_TYPE_DICTATION: {
			return R.string.string_device_only_dictation_message;
		}
		default: {
			return -1;
		}
		}
	}

	protected void setTitlePaper() {
		// Vanishing shows an image heading instead of a text title; both hooks are empty here, for
		// overriding.
		if (mTpType == TP_TYPE_VANISHING) {
			setTitlePaperImage();
		} else {
			setTitlePaperTitle();
		}

		// 기기별 가이드 메세지 타입 추가
		if (CommonUtil.isSMT330Device()) {
			// The extra guide text appears only where CommonUtil.isSMT330Device is true and the
			// type has such a text.
			int resId = getDeviceOnlyGuideText();
			if (resId != -1) {
				TextView tv = (TextView) findViewById(R.id.text_guide);
				tv.setText(resId);
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Default id 0; an override supplies the icon view's id, and setTitlePaperIcon shows the icon
	 * only if findViewById returns a view.
	 */
	protected int getGanjiIconId() {
		return 0;
	}

	protected void setTitlePaperTitle() {
	}

	protected void setTitlePaperIcon() {
		ImageView iv = (ImageView) findViewById(getGanjiIconId());
		if (iv == null) {
			return;
		}
		iv.setVisibility(View.VISIBLE);
	}

	protected void setTitlePaperImage() {

	}

	/**
	 * Plays the guide sound for the current type through setGuideMsg; movie review has no case and
	 * stays silent.
	 */
	protected void playGuideMessage() {
		switch (mTpType) {
		case TP_TYPE_SMART_STUDY: {
			setGuideMsg(R.raw.b_23);
			break;
		}
		case TP_TYPE_EXAM_PREPARING: {
			setGuideMsg(R.raw.b_24);
			break;
		}
		case TP_TYPE_WORD: {
			setGuideMsg(R.raw.b_25);
			break;
		}
		case TP_TYPE_SENTENCE: {
			setGuideMsg(R.raw.b_26);
			break;
		}
		case TP_TYPE_VANISHING: {
			setGuideMsg(R.raw.b_32);
			break;
		}
		case TP_TYPE_DICTATION: {
			setGuideMsg(R.raw.b_27);
			break;
		}
		}
	}

	protected void showNetworkNotiDialog() {
		// Sentence and vanishing get the general network notice, with offline study as confirm and
		// network settings as cancel. Other types get the movie review notice with only a confirm
		// button.
		mMsgBox = new MessageBox(this, 0, (mTpType == TP_TYPE_SENTENCE || mTpType == TP_TYPE_VANISHING) ? R.string.string_msg_please_using_network_noti : R.string.string_msg_movie_review_title_paper_network_noti);
		if (mTpType == TP_TYPE_SENTENCE || mTpType == TP_TYPE_VANISHING) {
			mMsgBox.setConfirmText(R.string.string_offline_study);
			mMsgBox.setCancelText(R.string.string_network_setting);
		} else {
			mMsgBox.setConfirmText(R.string.string_common_confirm);
		}

		mMsgBox.setOnDialogDismissListener(this);
		mMsgBox.show();
	}

	@Override
	public void onDialogDismiss(int dialogResult, int dialogId) {
		if (dialogId == 100) {
			// Only confirm moves back. The target is worked out again from the current StudyData,
			// and finish runs on any confirm. Vanishing goes to VanishingExamActivity rather than
			// to a title paper.
			if (dialogResult == BaseDialog.DIALOG_CONFIRM) {
				switch (getPreviousTitle()) {
				case R.string.string_common_dictation:
					startActivity(new Intent(this, DictationTitlePaperActivity.class));
					break;
				case R.string.string_common_smart_study:
					startActivity(new Intent(this, SmartStudyTitlePaperActivity.class));
					break;
				case R.string.string_common_vanishing_exam:
					startActivity(new Intent(this, VanishingExamActivity.class));
					break;
				case R.string.string_common_wp_study:
					startActivity(new Intent(this, WordTitlePaperActivity.class));
					break;
				case R.string.string_common_sp_study:
					startActivity(new Intent(this, SentenceTitlePaperActivity.class));
					break;
				}
				finish();
			}
		} else {
			// Any other dialog id, such as the network notice's, arrives here.
			if (dialogResult == BaseDialog.DIALOG_CANCEL) {
				// Cancel on the sentence or vanishing notice opens Wi-Fi settings after clearing
				// mExitInBackground. The extras ask the settings screen for a button bar whose
				// back button shows the close string and whose next text is empty.
				mExitInBackground = false;
				mOKButtonComplete = false; // back from the settings, OK starts the stage
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				intent.putExtra("extra_prefs_show_button_bar", true);
				intent.putExtra("extra_prefs_set_next_text", "");
				intent.putExtra("extra_prefs_set_back_text", getString(R.string.string_common_close));
				startActivity(intent);
			} else {
				// Confirm continues without a network: sentence and vanishing start their exam as
				// offline study, while the movie review notice leads to the study outcome screen.
				if (mTpType == TP_TYPE_SENTENCE) {
					goActivity(new Intent(this, SentenceExamActivity.class));
				} else if (mTpType == TP_TYPE_VANISHING) {
					goActivity(new Intent(this, VanishingExamActivity.class));
				} else {
					goActivity(new Intent(this, StudyOutcomeActivity.class));
				}
			}
		}
	}

	/**
	 * Starts the activity for the current stage and finishes this one. Exam preparing opens the
	 * first title paper with content, in the order word, sentence, paragraph vanishing, dictation,
	 * movie review, and falls back to the outcome screen.
	 */
	protected void goActivity() {
		StudyData studyData = StudyData.getInstance();
		switch (mTpType) {
		case TP_TYPE_SMART_STUDY:
			startActivity(new Intent(this, SmartStudyActivity.class));
			break;
		case TP_TYPE_EXAM_PREPARING:
			if (studyData.mWordQuestion.size() > 0) {
				startActivity(new Intent(this, WordTitlePaperActivity.class));
			} else if (studyData.mSentenceQuestion.size() > 0) {
				startActivity(new Intent(this, SentenceTitlePaperActivity.class));
			} else if (studyData.mIsParagraph
					&& studyData.mVanishingQuestion.size() > 0) {
				startActivity(new Intent(this, VanishingTitlePaperActivity.class));
			} else if (studyData.mIsDictation
					&& studyData.mDictation.size() > 0) {
				startActivity(new Intent(this, DictationTitlePaperActivity.class));
			} else if (studyData.mIsMovieExist) {
				startActivity(new Intent(this, MovieReviewTitlePaperActivity.class));
			} else {
				startActivity(new Intent(this, StudyOutcomeActivity.class));
			}
			break;
		case TP_TYPE_WORD:
			startActivity(new Intent(this, WordExamActivity.class));
			break;
		case TP_TYPE_SENTENCE:
			// Without a network, the notice dialog opens and this returns before finish, so the
			// screen stays alive for the user's choice.
			if (!CommonUtil.isAvailableNetwork(this, false)) {
				showNetworkNotiDialog();
				return;
			}
			startActivity(new Intent(this, SentenceExamActivity.class));
			break;
		case TP_TYPE_VANISHING:
			if (!CommonUtil.isAvailableNetwork(this, false)) {
				showNetworkNotiDialog();
				return;
			}
			startActivity(new Intent(this, VanishingExamActivity.class));
			break;
		case TP_TYPE_DICTATION:
			startActivity(new Intent(this, DictationActivity.class));
			break;
		case TP_TYPE_MOVIE_REVIEW:
			if (!CommonUtil.isAvailableNetwork(this, false)) {
				showNetworkNotiDialog();
				return;
			}
			startActivity(new Intent(this, MovieReviewActivity.class));
			break;
		// An unknown type starts nothing but still finishes.
		default:
			break;
		}
		finish();
	}

	/**
	 * Used after the network notice to go to a chosen screen, finishing this one the same way.
	 */
	protected void goActivity(Intent intent) {
		startActivity(intent);
		finish();
	}

	private void checkValidStatus() {
		StudyData studyData = StudyData.getInstance();
		// A missing StudyData, or a customer or product number of 0, counts as invalid.
		if (studyData == null || studyData.mCustomerNo == 0
				|| studyData.mProductNo == 0) {
			showInvaliddDialog();
		}
	}

	protected void showInvaliddDialog() {
		mMsgBox = new MessageBox(this, 0,
				getString(R.string.string_msg_invalid_close_app));
		mMsgBox.setConfirmText(R.string.string_common_confirm);
		// The dialog cannot be cancelled, and any dismissal calls sendLogOutEvent2 whatever the
		// result.
		mMsgBox.setCancelable(false);
		mMsgBox.setOnDialogDismissListener(new BaseDialog.OnDialogDismissListener() {

			@Override
			public void onDialogDismiss(int dialogResult, int dialogId) {
				sendLogOutEvent2();
			}
		});
		mMsgBox.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View decorView = getWindow().getDecorView();
		// Hide the navigation bar in sticky immersive mode.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		// Reapplies the flags whenever the system bars change visibility, so bars revealed by a
		// swipe are hidden again.
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int flags) {
				decorView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});

		// The GoSetting extra opens NewSettingActivity on top of this screen without finishing it.
		if (getIntent().getBooleanExtra("GoSetting", false)) {
			startActivity(new Intent(this, NewSettingActivity.class));
		}

		// The message is queued, so mSyncHandler calls syncUploadDatabaseTable after onCreate has
		// returned.
		mSyncHandler.sendEmptyMessage(222);
		checkValidStatus();
	}

	/**
	 * A Handler built without arguments binds to the looper of the thread that creates the
	 * activity. Code 222 starts an upload, while 220 and 221 only log success and failure;
	 * super.handleMessage runs for every code.
	 */
	public Handler mSyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 221: {
				Log.e(TAG, "MSG_DATABASE_UPLOAD_SYNC_FAIL");
				break;
			}
			case 220: {
				Log.e(TAG, "MSG_DATABASE_UPLOAD_SYNC_SUCCESS");
				break;
			}
			case 222: {
				syncUploadDatabaseTable();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs only when a network is available; otherwise no upload is attempted. mSyncHandler is
	 * handed to the sync, and its 220 and 221 cases log the outcome.
	 */
	public void syncUploadDatabaseTable() {
		if (CommonUtil.isAvailableNetwork(mContext, false)) {
			DatabaseSync mDatabaseSync = new DatabaseSync(this);
			mDatabaseSync.uploadSyncStart(mSyncHandler, true, false);
		}
	}
}

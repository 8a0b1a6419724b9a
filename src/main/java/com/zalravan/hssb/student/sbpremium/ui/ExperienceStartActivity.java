/*
 * Runs a trial-mode study picker. On create it sets the shared trial flags, then a background
 * thread fetches a JSON version string and posts message 100 or 101 to mHandler on the main
 * thread. On 100, if the stored version differs or the local DB file is absent, it shows a loading
 * dialog and downloads the DB on a second thread, which answers with 9999 or 9998. Otherwise, or
 * after a successful download, initStudy opens the database and fills a horizontal list.
 * mExpDBVersion is written by the version thread and read by the handler and the download thread.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.ui.adapter.ExpStudyListAdapter;
import com.zalravan.hssb.student.sbpremium.ui.adapter.ExpStudyStartAdapter;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.data.ExpStudyListItem;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class ExperienceStartActivity extends BaseActivity implements ExpStudyStartAdapter.ItemClickListener {

  private static final String TAG = "[ExperienceActivity]";
  /**
   * Empty until initStudy reads it from the database, so the request button's intent does nothing
   * useful before then.
   */
  private String mTrialUrl = "";
  /**
   * Null until initStudy runs; onItemClick indexes it by adapter position.
   */
  private ArrayList<ExpStudyListItem> mList = null;
  private ExpStudyListAdapter expAdapter = null;
  private DatabaseUtil mDatabaseUtil = null;
  /**
   * Set around the launch in onItemClick; a call arriving while it is true returns without
   * launching.
   */
  private boolean isStart = false;
  private RecyclerView recyclerView;
  private LoadingDialog mProgressDialog = null;
  /**
   * Server version string, empty until the version thread sets it; it is compared by string
   * equality, not ordering, against the stored one.
   */
  private String mExpDBVersion = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.new_exprerience);

    setCancelable(false);
    // Shared trial state; closeExperience resets IS_EXP and EXP_PROGRAM_INDEX when leaving.
    ServiceCommon.IS_EXP = true;
    ServiceCommon.CUSTOMER_NAME = "체험회원";
    initLayout();

    // Back goes through closeExperience, so leaving clears trial state and opens the login screen
    // instead of only finishing.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        closeExperience();
      }
    });

    // The list is not built here; it is filled only after the handler receives 100 and either
    // skips or completes the download.
    getExpDBVersion();
  }
  
  public void initLayout() {
    findViewById(R.id.tv_experience_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        closeExperience();
      }
    });

    findViewById(R.id.btn_request_book).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Uri uri = Uri.parse(mTrialUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the browser only if some app can handle the URI, which avoids
        // ActivityNotFoundException; mTrialUrl stays empty until initStudy runs.
        if (intent.resolveActivity(getPackageManager()) != null) {
          startActivity(intent);
        }
      }
    });

  }
  
  /**
   * Releases the shared database and clears the trial globals before the login screen starts and
   * this activity finishes.
   */
  private void closeExperience() {
    DatabaseUtil.closeInstance();

    ServiceCommon.IS_EXP = false;
    ServiceCommon.EXP_PROGRAM_INDEX = -1;
    startActivity(new Intent(this, LoginActivity.class));
    finish();
  }
  
  /**
   * Touches views, so it must run on the main thread; it is reached from handler cases 100 and
   * 9999, and the shared database is closed and requested again each time.
   */
  public void initStudy() {
    DatabaseUtil.closeInstance();
    mDatabaseUtil = DatabaseUtil.getInstance(this);

    recyclerView = findViewById(R.id.exp_list_recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

    mList = mDatabaseUtil.selectExpPackageInfo();

    expAdapter = new ExpStudyListAdapter(this, mList);
    expAdapter.setItemClickListener(this);
    recyclerView.setAdapter(expAdapter);

    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)recyclerView.getLayoutParams();
    // Lists of more than two cards are only centered horizontally; two or fewer are fully centered
    // and get OffsetItemDecoration to pad the ends.
    if (mList.size() > 2) {
      layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    } else {
      layoutParams.gravity = Gravity.CENTER;

      recyclerView.addItemDecoration(new OffsetItemDecoration(mContext, mList));
      Log.e("TAG", "CENTER");

    }
    // Reapplies the modified params so the gravity change takes effect.
    findViewById(R.id.exp_list_recyclerview).setLayoutParams(layoutParams);

    mTrialUrl = mDatabaseUtil.selectTrialURL();
  }

  /**
   * Pads the first item's left and the last item's right with the same computed gap; the ctx and
   * list fields are stored but the offset math uses the activity's mContext.
   */
  public class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    private Context ctx;
    private ArrayList<ExpStudyListItem> list;

    private int mLeftX        = 0;
    private boolean mHasCutout = false;


    public OffsetItemDecoration(Context ctx, ArrayList<ExpStudyListItem> list) {
      super();
      this.ctx = ctx;
      this.list = list;
    }
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);

      // Reads the declared width of the first card found in the list, so the math expects a fixed
      // pixel width rather than MATCH_PARENT or WRAP_CONTENT.
      View cardView = parent.findViewById(R.id.exp_package_card);

      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
      int cardWidth = layoutParams.width;

      // Half the usable width minus one card and a small margin; for a 1080 px width and a 300 px
      // card: 540 - 300 - 16 = 224.
      int offset = (int) (getScreenWidth() / 2.0F) - cardWidth - cardWidth / 18;
      // getScreenWidth runs just above and sets mHasCutout, so soft-key padding is added only when
      // no cutout was seen; the flag is never reset to false.
      if (CommonUtil.hasSoftKeys(mContext) && !mHasCutout) {
        offset += (CommonUtil.getSoftKeyWidth(mContext) / 2);
      }
      mLeftX = offset;

      // With a single item only the first branch runs, so it gets the left offset alone; middle
      // items keep default offsets.
      int pos = parent.getChildLayoutPosition(view);
      Log.i("","offset pos => " + pos);
      if (pos == 0) {
        // The margin is zeroed so the edge gap comes from the offset alone.
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams2.leftMargin = 0;

        setupOutRect(outRect, offset, true);
      } else if (pos == state.getItemCount() - 1) {
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams2.rightMargin = 0;

        setupOutRect(outRect, offset, false);
      }
    }
    // 첫번째(왼쪽), 마지막(오른쪽) position 일 때, 전달받은 공백 당겨주기
    private void setupOutRect(Rect outRect, int dataOffsetSize, boolean isLeft) {
      if(isLeft)
        outRect.left = dataOffsetSize;
      else
        outRect.right = dataOffsetSize;
    }

    /**
     * Returns the width minus cutout safe insets where available, and sets mHasCutout as a side
     * effect when a cutout exists.
     */
    private int getScreenWidth() {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
        WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
        DisplayCutout cutout = metrics.getWindowInsets().getDisplayCutout();
        int width = metrics.getBounds().width();
        if (cutout != null) {
          width -= (cutout.getSafeInsetLeft() + cutout.getSafeInsetRight());
          mHasCutout = true;
        }
        return width;
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // For >= Android 9, determines screen dimension and safe insets using DisplayCutout
        WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null before the decor view is attached, so the raw display width is used
        // then.
        if (windowInsets != null) {
          DisplayCutout cutout = windowInsets.getDisplayCutout();
          int width = getResources().getDisplayMetrics().widthPixels;
          if (cutout != null) {
            width -= (cutout.getSafeInsetLeft() + cutout.getSafeInsetRight());
            mHasCutout = true;
          }
          return width;
        } else {
          return getResources().getDisplayMetrics().widthPixels;
        }
      } else {
        return getResources().getDisplayMetrics().widthPixels;
      }
    }

  }


  @Override
  public void onItemClick(View view, int position) {
    if(view.getId() == R.id.exp_package_card){
      if (singleProcessChecker()) {
        return;
      }

      if (isStart) {
        Log.e("TAG", "start");
        return;
      }
      isStart = true;
      // Stores the tapped package's program index in the shared field before the home screen
      // opens; this activity is not finished.
      ServiceCommon.EXP_PROGRAM_INDEX = mList.get(position).getProgram_index();
      startActivity(new Intent(this, NewHomeActivity.class));
      isStart = false;
    }else{
      Log.e("exp another","false!");
    }
  }

  /**
   * DB 업데이트
   */
  private void updateExpDB() {
    // Downloads the trial DB to study_exp.db in EXP_DB_DIR_PATH. The file is opened only after an
    // HTTP 200, so other status codes leave any existing file untouched. The version is saved only
    // after the full copy, so an interrupted copy keeps the old version and a later launch
    // downloads again.
    Thread thdDBUpdate = new Thread("DBUpdate") {
      @Override
      public void run() {

        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection httpCon = null;

        try {

          URL url = new URL(ServiceCommon.EXP_DB_SERVER_PATH);

          httpCon = (HttpURLConnection) url.openConnection();
          httpCon.setDoOutput(false);
          httpCon.connect();

          File path = new File(ServiceCommon.EXP_DB_DIR_PATH);
          if (!path.exists()) {
            path.mkdirs();
          }
          File file = new File(path, "study_exp.db");

          int statusCode = httpCon.getResponseCode();
          Log.e("[ExperienceActivity]", "DBUpdateThread responseCode => " + statusCode);
          if (HttpURLConnection.HTTP_OK == statusCode) {

            fos = new FileOutputStream(file);
            is = httpCon.getInputStream();

            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = is.read(buffer)) != -1) {
              fos.write(buffer, 0, read);
            }
            /* DB 버전 업데이트 */
            Preferences.setExpDBVersion(mContext, mExpDBVersion);

            // Posts to the main-thread handler, which hides the dialog and then builds the list.
            mHandler.sendEmptyMessage(9999);
            Log.e("[ExperienceActivity]", "DB Update SUCCESS!!");
          } else {
            mHandler.sendEmptyMessage(9998);
            Log.e("[ExperienceActivity]", "DB Update FAIL");
          }
        } catch (Exception e) {
          mHandler.sendEmptyMessage(9998);
          Log.e("[ExperienceActivity]", "DB Update Exception !");
          e.printStackTrace();
        } finally {
          try {
            if(fos != null) {
              fos.close();
            }

            if(is != null) {
              is.close();
            }

          } catch (IOException e) {
            e.printStackTrace();
          }

          // Runs on success and failure alike, after the streams are closed.
          if (httpCon != null) {
            httpCon.disconnect();
          }
        }
      }
    };

    thdDBUpdate.start();
  }

  /**
   * 체험용 DB 업데이트 프로그레스 다이얼로그 보여주기.
   */
  private void showLoading() {
    mProgressDialog = LoadingDialog.show(this, R.string.string_common_loading, R.string.string_updating);
  }

  /**
   * 체험용 DB 업데이트 프로그레스 다이얼로그 숨기기
   */
  private void hideLoading() {
    // The null check lets this run when the dialog was never shown; clearing the field allows a
    // later showLoading.
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
      mProgressDialog = null;
    }
  }

  /**
   * Created during activity construction, so it handles messages on the main thread. Codes: 100
   * version fetched, 101 fetch failed, 9999 download succeeded, 9998 download failed.
   */
  private Handler mHandler = new Handler(){

    @Override
    public void handleMessage(@NonNull Message msg) {
      // mContext is checked here because the worker threads post messages independently of the
      // activity's state.
      if (mContext == null) {
        return;
      }

      Log.e(TAG, "handleMessage what : "+ msg.what);
      switch (msg.what) {
        case 100:
          /* 로컬(체험학습) DB 버전과 서버에 있는 DB 버전이 다르거나 DB 파일이 없는 경우 스토리지 업데이트 */
          if (!Preferences.getExpDBVersion(mContext).equals(mExpDBVersion) || !(new File(ServiceCommon.EXP_DB_PATH).exists())) {
            showLoading();
            updateExpDB();
          } else {
            initStudy();
          }
          break;
        // A failed version fetch does nothing, so no list is built and only close or back remain
        // useful.
        case 101:
          break;
        /* 업데이트 성공 시 프로그래스바 숨기기 */
        case 9999:
          hideLoading();
          initStudy();
          break;
        // initStudy is not called on failure, so the list stays empty and the trial URL stays
        // empty.
        case 9998:
          /* 업데이트 실패 시 프로그래스바 숨기기 */
          hideLoading();
          break;
        default:
          super.handleMessage(msg);
          break;
      }// switch
    }
  };

  /**
   * Joins all response lines without separators and parses them as one JSON object. A missing
   * exp_db_version key throws and leads to 101.
   */
  private void getExpDBVersion() {
    Thread versionThread = new Thread("expDBVersion") {

      @Override
      public void run() {
        String url = ServiceCommon.EXP_DB_VERSION_PATH;
        try {
          InputStream ins = new URL(url).openStream();
          BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));

          StringBuffer json = new StringBuffer();
          String line = null;
          while ((line = reader.readLine()) != null) {
            json.append(line);
          }

          JSONObject jsonObj = new JSONObject(json.toString());
          mExpDBVersion = jsonObj.getString("exp_db_version");

          // Posts with a 10 ms delay rather than calling the handler directly from this worker
          // thread.
          mHandler.sendEmptyMessageDelayed(100, 10);

        } catch (Exception e) {
          e.printStackTrace();
          mHandler.sendEmptyMessageDelayed(101, 10);
        }
      }
    };

    versionThread.start();
  }
}

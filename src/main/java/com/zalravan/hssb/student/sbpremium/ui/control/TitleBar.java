/*
 * A compound title bar that attaches the title bar layout to itself and shows a title, a left area
 * holding either a category label or a home button, optional setting and close buttons, and status
 * icons for Bluetooth, battery and network. Status tracking starts only when reflectChangeStatus
 * is called: it reads Bluetooth now, starts a one-second polling loop in mBluetoothHandler, and
 * registers a battery receiver once. onDetachedFromWindow unregisters that receiver and sets
 * mIsDetached, which ends the polling loop on its next tick. setSensitiveIcon picks the visible
 * network icon and reads and writes the static ServiceCommon.IS_LTE_USED flag, which other code
 * can also see.
 */
package com.zalravan.hssb.student.sbpremium.ui.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.ui.NewHomeActivity;
import com.zalravan.hssb.student.sbpremium.ui.NewSettingActivity;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;

public class TitleBar extends LinearLayout implements View.OnClickListener {
    
    private TextView mTitle = null;
    private TextView mCategory = null;
    private TextView mUserName = null;
    
    private ImageView mBtnHome = null;
    
    private ImageView mBluetoothIcon = null;
    private ImageView mSensitiveIcon = null;
    private ImageView mBatteryIcon = null;
    private ImageView mOfflineImage = null;
    
    private ImageView mLanIcon = null;
    private ImageView mOffLineIcon = null;
    private ImageView mLteIcon = null;
    
    private LinearLayout mBtnClose = null;
    private LinearLayout mBtnSetting = null;
    private LinearLayout mLayoutLeft = null;
    private LinearLayout mLayoutCategory = null;
    private LinearLayout mLayoutBtnHome = null;
    private LinearLayout mBatteryIconLayout = null;
    private LinearLayout mOfflineLinear;

    private LinearLayout mBatteryProgressLayout = null;
    private ProgressBar mBatteryProgress = null;
    
    /**
     * Set on detach and cleared by reflectChangeStatus; the Bluetooth handler checks it on every
     * tick and stops rescheduling once it is true.
     */
    private boolean mIsDetached = false;
    private boolean mIsVisit = true;
    
    /**
     * Non-null while registered, so reflectChangeStatus can use it as a guard against registering
     * twice, and onDetachedFromWindow nulls it after unregistering.
     */
    private BroadcastReceiver mBatteryChangeReceiver = null;
    
    /**
     * Public so callers can tell the home and setting buttons apart, for example in their own
     * click listener; onClick switches on these same ids.
     */
    public static final int ID_HOME_BUTTON = R.id.titlebar_btn_home;
    public static final int ID_SETTING_BUTTON = R.id.titlebar_btn_setting;

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Attaches the inflated layout to this view and caches each child, so all later methods use
     * these references instead of looking the views up again.
     */
    private void init() {
              View.inflate(getContext() , R.layout.layout_titlebar, this);

        mLayoutLeft = (LinearLayout) findViewById(R.id.titlebar_left_layout);
        mLayoutCategory = (LinearLayout) findViewById(R.id.titlebar_category_layout);
        mLayoutBtnHome = (LinearLayout) findViewById(R.id.titlebar_home_btn_layout);
        
        mTitle = (TextView) findViewById(R.id.titlebar_text);
        mCategory = (TextView) findViewById(R.id.titlebar_category);
        mUserName = (TextView) findViewById(R.id.titlebar_user_name);

        mBluetoothIcon = (ImageView)findViewById(R.id.titlebar_bluetooth_icon);
        mSensitiveIcon = (ImageView)findViewById(R.id.titlebar_sensitive_icon);
        mBatteryIconLayout = (LinearLayout)findViewById(R.id.titlebar_battery_icon_layout);
        mBatteryIcon = (ImageView)findViewById(R.id.titlebar_battery_icon);
        
        mBatteryProgressLayout = (LinearLayout)findViewById(R.id.titlebar_battery_progress_layout);
        mBatteryProgress = (ProgressBar)findViewById(R.id.titlebar_battery_progress);
        
        mLanIcon = (ImageView)findViewById(R.id.titlebar_lan_icon);
        mOffLineIcon = (ImageView) findViewById(R.id.titlebar_offline_icon);
        mLteIcon = (ImageView) findViewById(R.id.titlebar_lte_icon);
        mBtnHome = (ImageView)findViewById(R.id.titlebar_btn_home);
        mBtnSetting = (LinearLayout)findViewById(R.id.titlebar_btn_setting);
        mBtnClose = (LinearLayout)findViewById(R.id.titlebar_btn_close);

        mOfflineLinear = (LinearLayout) findViewById(R.id.offline_linear);
    }

    public void reflectChangeStatus() {
        // A title bar attached again polls again.
        mIsDetached = false;
        setBluetoothIcon(CommonUtil.isBluetoothEnabled(getContext()));
        // Starts the loop that mBluetoothHandler keeps going by posting itself again every second.
        mBluetoothHandler.sendEmptyMessageDelayed(0, 1000);

        // 배터리 잔량 표시
        if (mBatteryChangeReceiver != null) return;

        mBatteryChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    setBatteryStatus(intent);
                }
            }
        };


        // The battery area is shown only once battery tracking starts.
        mBatteryIconLayout.setVisibility(View.VISIBLE);

        // From API 34 the receiver is registered with the not-exported flag; older versions use
        // the two-argument overload.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            getContext().registerReceiver(mBatteryChangeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_NOT_EXPORTED);
        }else{
            getContext().registerReceiver(mBatteryChangeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

    }

    /**
     * Maps a battery intent to one of three looks. The level is scaled to a percentage with
     * integer division, e.g. level 57 of scale 200 gives 5700 / 200 = 28. A missing level counts
     * as 0 and a missing scale as 100.
     */
    public void setBatteryStatus(Intent intent){
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int percentage = (level * 100) / scale;

        // Charging wins over the level, so a charging battery at 5 percent shows the charge icon
        // and no progress bar.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            mBatteryIcon.setImageResource(R.drawable.topbar_battery_charge);
            mBatteryProgressLayout.setVisibility(View.GONE);
        } else if (percentage < 20) {
            mBatteryIcon.setImageResource(R.drawable.topbar_battery_low);
            mBatteryProgressLayout.setVisibility(View.GONE);
        }else{
            mBatteryIcon.setImageResource(R.drawable.topbar_battery);
            mBatteryProgress.setProgress(percentage);
            mBatteryProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes reflectChangeStatus. Nulling the receiver lets a later reflectChangeStatus register a
     * fresh one.
     */
    @Override
    protected void onDetachedFromWindow() {
        // 배터리 정보 리시버 해제
        if (mBatteryChangeReceiver != null) {
            getContext().unregisterReceiver(mBatteryChangeReceiver);
            mBatteryChangeReceiver = null;
        }

        // The handler sees this on its next tick and stops posting.
        mIsDetached = true;
        super.onDetachedFromWindow();
    }
    
    /**
     * A null title leaves the current text in place.
     */
    public void setTitle(String title) {
        if (mTitle != null && title != null) {
            mTitle.setText(title);
        }
    }
    
    /**
     * Resource id 0 is ignored, leaving the current text in place.
     */
    public void setTitle(int resid) {
        if (mTitle != null && resid != 0) {
            mTitle.setText(resid);
        }
    }
    
    /**
     * The left area shows either the category label or the home button, never both. Hiding uses
     * INVISIBLE, so the area keeps its space and the title does not shift.
     */
    public void showCategory(boolean isShow, String userName) {
        if (mLayoutLeft != null) {
            if (!isShow) {
                mLayoutLeft.setVisibility(View.INVISIBLE);
            } else {
                mLayoutLeft.setVisibility(View.VISIBLE);
                mLayoutBtnHome.setVisibility(View.GONE);
                mLayoutCategory.setVisibility(View.VISIBLE);
                if (mCategory != null) {
                    mCategory.setText(userName);
                }
            }
        }
    }

    
    /**
     * Hiding leaves any earlier listener on the button. Without a listener the button falls back
     * to this view's onClick, which opens NewHomeActivity.
     */
    public void showHomeButton(boolean isShow, OnClickListener listener) {
        if (mLayoutLeft == null) return;
        
        if (!isShow) {
            mLayoutLeft.setVisibility(View.INVISIBLE);
        } else {
            mLayoutLeft.setVisibility(View.VISIBLE);
            mLayoutCategory.setVisibility(View.GONE);
            mLayoutBtnHome.setVisibility(View.VISIBLE);

            if (listener != null) {
                mBtnHome.setOnClickListener(listener);
            } else {
                mBtnHome.setOnClickListener(this);
            }
        }
    }
    
    /**
     * Unlike the left area, this button uses GONE when hidden, so it gives up its space. Without a
     * listener, clicks go to this view's onClick, which opens NewSettingActivity.
     */
    public void showSettingButton(boolean isShow, OnClickListener listener) {
        if (mBtnSetting == null) return;
        
        if (!isShow) {
            mBtnSetting.setVisibility(View.GONE);
        } else {
            mBtnSetting.setVisibility(View.VISIBLE);
            if (listener != null) {
                mBtnSetting.setOnClickListener(listener);
            } else {
                mBtnSetting.setOnClickListener(this);
            }
        }
    }
    
    /**
     * Without a listener, clicks go to this view's onClick.
     */
    public void showCloseButton(boolean isShow, OnClickListener listener) {
        if (mBtnClose == null) return;

        if (!isShow) {
            mBtnClose.setVisibility(View.GONE);
        } else {
            mBtnClose.setVisibility(View.VISIBLE);
            if (listener != null) {
                mBtnClose.setOnClickListener(listener);
            } else {
                mBtnClose.setOnClickListener(this);
            }
        }
    }
    
    /**
     * With use true and strength 1 to 4, the sensitivity icon is shown. Any other non-negative
     * strength falls back to a connection check, in the order Ethernet, then LTE, then offline.
     * For example, use true, strength 0, no Ethernet and LTE connected shows the LTE icon and
     * sends the LTE broadcast.
     */
    public void setSensitiveIcon(boolean use, int strength) {
        if (mSensitiveIcon == null) return;

        if(use && strength >= 0){
            // strengths 1 to 4 show the sensitivity icon, any other value shows the network state
            if (strength == 1 || strength == 2 || strength == 3 || strength == 4) {
                    // Acts only when the icon is not yet visible, so repeated calls at strengths 1
                    // to 4 change nothing.
                    if(mSensitiveIcon.getVisibility() != View.VISIBLE){
                        mSensitiveIcon.setVisibility(View.VISIBLE);
                        mLteIcon.setVisibility(View.GONE);
                        mLanIcon.setVisibility(View.GONE);
                        mOffLineIcon.setVisibility(View.GONE);
                        ServiceCommon.IS_LTE_USED = false;
                    }
            } else {
                    if(CommonUtil.isEthernetConnected(getContext())){
                        mLanIcon.setVisibility(View.VISIBLE);
                        mSensitiveIcon.setVisibility(View.GONE);
                        mLteIcon.setVisibility(View.GONE);
                        mOffLineIcon.setVisibility(View.GONE);
                        ServiceCommon.IS_LTE_USED = false;
                    }else if(CommonUtil.isLTEConnected(getContext())){
                        mLteIcon.setVisibility(View.VISIBLE);
                        mLanIcon.setVisibility(View.GONE);
                        mSensitiveIcon.setVisibility(View.GONE);
                        mOffLineIcon.setVisibility(View.GONE);
                        // IS_LTE_USED stays true until another branch clears it, so the toast
                        // appears only when switching into LTE, not on every call.
                        if (!ServiceCommon.IS_LTE_USED) {
                            Toast.makeText(getContext(), getContext().getString(R.string.string_lte_toast_message), Toast.LENGTH_SHORT).show();
                        }
                        ServiceCommon.IS_LTE_USED = true;
                        // The broadcast is sent on every call that finds LTE, not only on the
                        // switch.
                        sendLTEIntent(getContext());
                    }else{
                        ServiceCommon.IS_LTE_USED = false;
                        mOffLineIcon.setVisibility(View.VISIBLE);
                        mLteIcon.setVisibility(View.GONE);
                        mLanIcon.setVisibility(View.GONE);
                        mSensitiveIcon.setVisibility(View.GONE);
                    }
            }
        }else{
            // With use false or a negative strength, only a live LTE connection changes the icons;
            // otherwise the icons and IS_LTE_USED stay as they were.
            if (CommonUtil.isLTEConnected(getContext())) {
                mLteIcon.setVisibility(View.VISIBLE);
                mSensitiveIcon.setVisibility(View.GONE);
                mLanIcon.setVisibility(View.GONE);
                mOffLineIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends event code 136 to the service agent action. From API 34 the intent is limited to this
     * app's package.
     */
    private void sendLTEIntent(Context context) {
        Intent intent = new Intent("com.zalravan.hssb.student.sbpremium.service.ACTION_SERVICE_AGENT");
        intent.putExtra("event_type", 136);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
            intent.setPackage(context.getPackageName());
        }

        context.sendBroadcast(intent);
    }

    public void setBluetoothIcon(boolean isOn) {
        if (isOn) {
            mBluetoothIcon.setImageResource(R.drawable.topbar_bluetooth_on);
        } else {
            mBluetoothIcon.setImageResource(R.drawable.topbar_bluetooth_off);
        }
    }
    
    /**
     * 현재는 setting과 홈으로 가는 버튼만 이벤트를 처리하므로 본 클래스의 내부
     * 핸들러로 등록한다. 
     */
    @Override
    public void onClick(View v) {
        // Only the home and setting ids are handled; a click on any other view that uses this
        // listener does nothing.
        switch(v.getId()) {
            case R.id.titlebar_btn_home :
                getContext().startActivity(new Intent(getContext(), NewHomeActivity.class));
            break;
            case R.id.titlebar_btn_setting :
                getContext().startActivity(new Intent(getContext(), NewSettingActivity.class));
            break;
            
        }
    }

    /**
     * Each message refreshes the icon and posts the next one a second later. The no-argument
     * Handler constructor binds to the looper of the thread that creates this view.
     */
    private Handler mBluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mIsDetached) {
                setBluetoothIcon(CommonUtil.isBluetoothEnabled(getContext()));
                mBluetoothHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };


}

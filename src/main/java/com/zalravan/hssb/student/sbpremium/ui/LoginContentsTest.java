/*
 * Logs a student in, either automatically with the first stored customer or through an ID and
 * password form. login() shows a progress dialog and starts a network check that answers on
 * mNetworkCheckHandler. When the network is available it sends the login request, whose reply
 * arrives on mHandler; a result of 1 or -6 saves or updates the customer in the database and opens
 * ReviewBookSelectActivity, and every other outcome shows an error box. mId and mPassword are
 * shared state and must be set before login() runs, from the form in onClick or from the stored
 * list in setLoginIdPassword.
 */
package com.zalravan.hssb.student.sbpremium.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalravan.hssb.student.sbpremium.R;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;
import com.zalravan.hssb.student.sbpremium.network.HttpJSONRequest;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;
import com.zalravan.hssb.student.sbpremium.ui.base.BaseDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.LoadingDialog;
import com.zalravan.hssb.student.sbpremium.ui.popup.MessageBox;
import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.EncryptUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginContentsTest extends BaseActivity
		implements View.OnClickListener, BaseDialog.OnDialogDismissListener {
	private static final String TAG = "[LoginActivity]";

	private LinearLayout mBaseLoginLayout = null;
	private LinearLayout mBaseLoginGuideLayout = null;
	private EditText mIdEditText = null;
	private EditText mPasswordEditText = null;
	private ImageView mIdCancel = null;
	private ImageView mPasswordCancel = null;
	private Button mLoginButton = null;
	/**
	 * Read when the network check answers and again when the customer is saved, so both must stay
	 * unchanged until the reply arrives.
	 */
	private String mId = "";
	/**
	 * Holds the SHA-256 hash when it comes from the form; a stored password is used exactly as
	 * loaded.
	 */
	private String mPassword = "";
	private LoadingDialog mProgressDialog = null;

	private DatabaseUtil mDatabaseUtil = null;
	/**
	 * Loaded once in onCreate and not refreshed after an insert; its size is the index given to a
	 * newly inserted customer.
	 */
	private ArrayList<DatabaseData.LoginCustomer> mCustomerList = null;

	private static final int REQUEST_ID_LOGIN = 100;
	private static final int REQUEST_ID_REGI = 101;

	/**
	 * Receives the answer to the check started in login(); arg1 carries the request id that
	 * login() passed, so only REQUEST_ID_LOGIN reaches a branch.
	 */
	public Handler mNetworkCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int request_id = msg.arg1;

			switch (msg.what) {
				// network available
				case 260:
					switch (request_id) {
						case REQUEST_ID_LOGIN:
							// Passes mHandler and REQUEST_ID_LOGIN so the reply can be matched on
							// arg1 there.
							new HttpJSONRequest(mContext).requestContentsLogin(mHandler, mId, mPassword, "2010-06-10", REQUEST_ID_LOGIN);
							break;
					}
					break;

				// network unavailable
				case 261:
					switch (request_id) {
						case REQUEST_ID_LOGIN:
							// Closes the dialog opened by login() before showing the error, so the
							// two are not on screen together.
							showProgressDialog(false);
							showErrorMessageBox(999);
							break;
					}
					break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "handleMessage what : " + msg.what);
			int request_id = msg.arg1;

			switch (msg.what) {
				// request succeeded
				case HttpJSONRequest.RESULT_OK:
					Log.k("wusi12", msg.obj.toString());

					switch (request_id) {
						case REQUEST_ID_LOGIN:
							try {
								JSONObject jsonObject = (JSONObject) msg.obj;
								// getInt throws JSONException when the key is missing or not a
								// number; the catch below reports that as 998.
								int result = jsonObject.getInt("out2");

								switch (result) {
									case 1:
									case -6:
										showProgressDialog(false);
										// With stored IDs [a, b] and mId "b", the index is 1 and
										// row 1 is updated; for "c" it is -1 and a new row is
										// inserted at index 2, the list size.
										int selectedId = getSelectedCustomerIndex(mId);
										if (selectedId == -1) {
											mDatabaseUtil.insertCustomer(mCustomerList.size(), mId, mPassword, mId);
										} else {
											mDatabaseUtil.updateCustomer(selectedId, mId, mPassword, mId);
										}

										// The progress dialog was hidden just above, so
										// mProgressDialog is null here and the next screen is
										// started.
										startBookDownloadActivity();
										break;

									default:
										showProgressDialog(false);
										showErrorMessageBox(result);
										break;
								}

							} catch (JSONException e) {
								CommonUtil.sendLog(mContext, mLogger, e.fillInStackTrace().toString());
								e.printStackTrace();

								showProgressDialog(false);
								showErrorMessageBox(998);
							}
							break;
					}
					break;

				// request failed
				case HttpJSONRequest.RESULT_FAIL:
					showProgressDialog(false);
					showErrorMessageBox(998);
					break;

				default:
					// Any other what value goes to Handler's default handling.
					super.handleMessage(msg);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		// The list decides below which layout to show and whether login starts at once.
		mCustomerList = mDatabaseUtil.selectLoginCustomer();

		super.onCreate(savedInstanceState);

		// With a stored customer, initLayout() runs only once a failed login's box is dismissed,
		// so until then the form fields stay null and onClick and the text watcher are not wired.
		if (mCustomerList.size() > 0) {
			// Stored credentials are sent straight away, so the form is not built on this path.
			setContentView(R.layout.intro);
			setLoginData();
		} else {
			setContentView(R.layout.login_contents_test);

			initLayout();
			guidePlay (R.raw.b_01);
		}
	}

	/**
	 * Must run before onClick or the text watcher can fire, since both dereference the fields
	 * bound here.
	 */
	private void initLayout() {
		setTitlebarText(getString(R.string.string_common_login));
		showTitlebarSettingMenu(this);

		mBaseLoginLayout = (LinearLayout) findViewById(R.id.base_login_layout);
		mBaseLoginGuideLayout = (LinearLayout) findViewById(R.id.base_login_guide_layout);
		mLoginButton = (Button) findViewById(R.id.login_btn);
		mIdEditText = (EditText) findViewById(R.id.id_edittext);
		mPasswordEditText = (EditText) findViewById(R.id.password_edittext);

		mIdCancel = (ImageView) findViewById(R.id.id_cancel_imageview);
		mPasswordCancel = (ImageView) findViewById(R.id.password_cancel_imageview);

		// One watcher serves both fields, because it recomputes all three states from both fields
		// whichever one changed.
		mIdEditText.addTextChangedListener(mTextWatcher);
		mPasswordEditText.addTextChangedListener(mTextWatcher);

		mIdCancel.setOnClickListener(this);
		mPasswordCancel.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
	}

	public void setLoginData() {
		setLoginIdPassword();
		login();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.id_cancel_imageview) {
			mIdEditText.setText("");
		} else if (id == R.id.login_btn) {
			mId = mIdEditText.getText().toString();
			// The typed password is hashed before the input check, so mPassword never holds plain
			// text.
			mPassword = EncryptUtil.getSHA256(mPasswordEditText.getText().toString());

			if (loginInputCheck()) {
				login();
			}
		} else if (id == R.id.password_cancel_imageview) {
			mPasswordEditText.setText("");
		}
	}

	@Override
	public void onDialogDismiss(int dialogResult, int dialogId) {
		// A failed automatic login leaves the intro screen: the form lets the user try again.
		if (mLoginButton == null) {
			setContentView(R.layout.login_contents_test);
			initLayout();
		}
	}

	/**
	 * The ID is checked first, so when both are empty the code is 888; 888 and 889 map to the same
	 * message.
	 */
	private boolean loginInputCheck() {
		if (mId.length() == 0) {
			showErrorMessageBox(888);
			return false;
		} else if (mPassword.length() == 0) {
		    showErrorMessageBox(889);
			return false;
		}
		return true;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mIdCancel.setVisibility((mIdEditText.getText().length() == 0) ? View.INVISIBLE : View.VISIBLE);
			mPasswordCancel.setVisibility((mPasswordEditText.getText().length() == 0) ? View.INVISIBLE : View.VISIBLE);
			// Enabled only when both fields are non-empty; for example "abc" with an empty
			// password disables the button.
			mLoginButton.setEnabled((mIdEditText.getText().length() == 0 || mPasswordEditText.getText().length() == 0) ? false : true);
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Takes the first stored customer; the stored password is not hashed again.
	 */
	private void setLoginIdPassword() {
		if (mCustomerList.size() <= 0) {
			Log.e(TAG, "Error Customer list");
		}

		DatabaseData.LoginCustomer customer = mCustomerList.get(0);
		mId = customer.mUserId;
		mPassword = customer.mUserPassword;
	}

	private void login() {
		// The dialog opens before the check; every outcome in both handlers closes it.
		showProgressDialog(true);
		CommonUtil.isAvailableNetwork(this, false, mNetworkCheckHandler, REQUEST_ID_LOGIN);
	}

	public void showProgressDialog(boolean show) {
		if (show) {
			mProgressDialog = LoadingDialog.show(this, R.string.string_common_loading, R.string.string_logging);
		} else {
			// Closes only a dialog that is still showing, then clears the field, which
			// startBookDownloadActivity reads.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Maps a code to a message; server results from "out2" and local codes (888 and 889 for input,
	 * 998 and 999 for request or network failure) share this switch, and 0, -1, 998 and 999 also
	 * call guidePlay.
	 */
	public void showErrorMessageBox(int error) {
		// Every case below overwrites this default.
		int messageId = R.string.string_msg_already_registered_other_device;

		switch (error) {
			case 0:
			case -1:
				guidePlay(R.raw.b_02);

				messageId = R.string.string_msg_does_not_match;
				break;

			case -5:
			case 777:
				messageId = R.string.string_msg_already_registered_other_device;
				break;

			case 888:
			case 889:
				messageId = R.string.string_msg_id_password_is_empty;
				break;

			case 999:
			case 998:
				guidePlay(R.raw.b_03);

				messageId = R.string.string_msg_id_not_registerd;
				break;

			case -6:
				messageId = R.string.string_msg_already_not_registered_device;
				break;

			case 990:
				messageId = R.string.string_settings_user_addition_msg;
				break;

			case 991:
				messageId = R.string.string_msg_homesbadmin_auth_error;
				break;

			default:
				Log.e(TAG, "unknown error : " + error);
				messageId = R.string.string_msg_unknown_error;
				break;
		}

		mMsgBox = new MessageBox(this, 0, messageId);
		mMsgBox.setConfirmText(R.string.string_common_confirm);
		// The error code becomes the dialog id; onDialogDismiss reads neither value.
		mMsgBox.setId(error);
		mMsgBox.setOnDialogDismissListener(this);
		mMsgBox.show();
	}

	private void startBookDownloadActivity() {
		// The next screen opens when no progress dialog is held or its mIsStop is false; finish()
		// runs in both cases.
		if (mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.mIsStop)) {
			startActivity(new Intent(this, ReviewBookSelectActivity.class));
		}
		finish();
	}

	/**
	 * Linear scan using equals; returns the first match or -1. Each stored mUserId must be
	 * non-null.
	 */
	public int getSelectedCustomerIndex(String userId) {
		for (int i = 0; i < mCustomerList.size(); i++) {
			if (mCustomerList.get(i).mUserId.equals(userId)) {
				return i;
			}
		}

		return -1;
	}
}

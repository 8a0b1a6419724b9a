/*
 * Holds app-wide miscellaneous state in a lazily created singleton: a list of related apps,
 * connection and page flags, and a product list. The product list is filled from the "out1" array
 * of a JSON response. When that response came from the network, the whole response is also written
 * to a local file, and getUniversityProduct reloads from that file when the list in memory is
 * empty. clear() drops the singleton, so the next getInstance starts again with empty lists.
 */
package com.zalravan.hssb.student.sbpremium.data;

import android.content.Context;

import com.zalravan.hssb.student.sbpremium.util.CommonUtil;
import com.zalravan.hssb.student.sbpremium.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EtcData {

	private final static String TAG = "[EtcData]";
	private static final String YP_CACHE_FILENAME = "yp.json";

	private static EtcData mEtcData;

	public static class FamilyApp {
		public String mPackageName = "";
		public String mAppName = "";
		public String mAppUrl = "";
		public boolean mInstall = false;

		public FamilyApp() {
		}
	}

	public static class YoonivercityProduct {
		public int mSeriesNo = 0;
		public int mProductNo = 0;
		public String mProductName = "";

		public YoonivercityProduct(){

		}
	}
	public ArrayList<FamilyApp> mFamilyApp = new ArrayList<FamilyApp>();
	private ArrayList<YoonivercityProduct> mYoonivercityProduct = new ArrayList<YoonivercityProduct>();

	public boolean mIsLTE = false;
	public boolean mIsOffline = false;
	public boolean mIsSettingPage = false;

	public static EtcData getInstance() {
		if (mEtcData == null) {
			mEtcData = new EtcData();
		}

		return mEtcData;
	}

	public static void clear() {
		mEtcData = null;
	}

	public void setUniversityProduct(Context context,JSONObject result) {
		setUniversityProduct(context, result, false);
	}

	/**
	 * isFromCache is true when the JSON was just read from the cache file, which stops the same
	 * content from being written back to that file.
	 */
	public void setUniversityProduct(Context context, JSONObject result, boolean isFromCache) {

		if (context == null || result == null) {
			return;
		}

		try {
			JSONArray jArrOut1 = result.getJSONArray("out1");

			// An empty "out1" array leaves the previous list untouched and saves nothing; a
			// missing "out1" key throws and is caught below.
			if (jArrOut1.length() > 0) {
				// The list is cleared before parsing. If an element lacks a field, the exception
				// leaves the list holding only the entries parsed before it, and the file save is
				// skipped.
				mYoonivercityProduct.clear();

				for (int i = 0; i < jArrOut1.length(); i++) {

					JSONObject jObject = jArrOut1.getJSONObject(i);
					YoonivercityProduct uvp = new YoonivercityProduct();

					uvp.mSeriesNo = jObject.getInt("series_no");
					uvp.mProductNo = jObject.getInt("product_no");
					uvp.mProductName = jObject.getString("product_name");

					mYoonivercityProduct.add(uvp);

				}

				if(!isFromCache) {
					if(CommonUtil.saveJsonToFile(context, YP_CACHE_FILENAME, result)) {
						Log.i(TAG, YP_CACHE_FILENAME + " saved successfully!");
					}
				}
			}else{
				Log.e(TAG,"yoonivercity_list result error");
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	/**
	 * Returns the singleton's own list, so a caller that changes it changes the shared state. If
	 * the list is empty and the cache file yields null, the empty list is returned.
	 */
	public ArrayList<YoonivercityProduct> getUniversityProduct(Context context) {

		if(mYoonivercityProduct.isEmpty()) {
			JSONObject jsonObjectCache = CommonUtil.loadJsonFromFile(context, YP_CACHE_FILENAME);
			if(jsonObjectCache != null) {
				setUniversityProduct(context, jsonObjectCache, true);
			}
		}
		return mYoonivercityProduct;
	}
}

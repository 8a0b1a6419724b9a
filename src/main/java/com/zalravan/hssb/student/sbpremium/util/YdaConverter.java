package com.zalravan.hssb.student.sbpremium.util;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns downloaded .yda audio into the .ogg that the players read (ContentsUtil.extYdaToOgg names
 * it). A .yda holds the Ogg stream itself, so the file is checked for the Ogg mark and copied.
 * When done it sends what=2 with arg1 = the share of files converted, 100 when every one was.
 */
public class YdaConverter extends Thread {

	private static final String TAG = "[YdaConverter]";

	private final Handler mHandler;
	private final String[] mYdaPaths;

	public YdaConverter(Handler handler, String[] ydaPaths) {
		super("YdaConverter");
		mHandler = handler;
		mYdaPaths = ydaPaths;
	}

	@Override
	public void run() {
		int converted = 0;
		for (String path : mYdaPaths) {
			if (convert(path)) converted++;
			else Log.e(TAG, "not converted: " + path);
		}
		int percent = mYdaPaths.length == 0 ? 100 : converted * 100 / mYdaPaths.length;
		if (mHandler != null) mHandler.obtainMessage(2, percent, 0).sendToTarget();
	}

	private static boolean convert(String ydaPath) {
		File out = new File(ContentsUtil.extYdaToOgg(ydaPath));
		File tmp = new File(out.getPath() + ".tmp");
		try (InputStream in = new FileInputStream(ydaPath)) {
			byte[] mark = new byte[4];
			if (in.read(mark) != 4 || !"OggS".equals(new String(mark, "ISO-8859-1"))) return false;
			try (OutputStream os = new FileOutputStream(tmp)) {
				os.write(mark);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) os.write(buf, 0, n);
			}
			return tmp.renameTo(out);
		} catch (Exception e) {
			Log.e(TAG, ydaPath + " " + e);
			tmp.delete();
			return false;
		}
	}
}

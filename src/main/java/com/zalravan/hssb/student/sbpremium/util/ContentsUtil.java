package com.zalravan.hssb.student.sbpremium.util;

import android.content.Context;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.data.StudyData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseData;
import com.zalravan.hssb.student.sbpremium.db.DatabaseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where a unit's content lives: on the server under CONTENTS_URL + "study/series/book/", on the
 * device under STUDY_CONTENT_PATH + "series/book/unit/", each file named series_book_unit plus
 * its part. Audio comes as .yda (served as ".yda.txt") and YdaConverter writes the .ogg beside it.
 */
public class ContentsUtil {

	/**
	 * Local path of a unit's files without their part: String.format with series, book, unit,
	 * series, book, unit. ServiceCommon.setPaths sets it.
	 */
	public static String CONTENT_LOCAL_FILE_PREFIX = ServiceCommon.STUDY_CONTENT_PATH + "%d/%d/%d/%d_%d_%d";

	private static String unitDir(int series, int book, int unit) {
		return ServiceCommon.STUDY_CONTENT_PATH + series + "/" + book + "/" + unit + "/";
	}

	private static String name(int series, int book, int unit) {
		return series + "_" + book + "_" + unit;
	}

	private static String prefix(int series, int book, int unit) {
		return unitDir(series, book, unit) + name(series, book, unit);
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static String extYdaToOgg(String ydaPath) {
		return ydaPath.endsWith(".yda") ? ydaPath.substring(0, ydaPath.length() - 4) + ".ogg" : ydaPath + ".ogg";
	}

	public static String getTagFilePath(int series, int book, int unit) {
		return prefix(series, book, unit) + ".tag";
	}

	public static String getAudioFilePath(int series, int book, int unit) {
		return prefix(series, book, unit) + ".ogg";
	}

	public static String getBodyFilePath(int series, int book, int unit) {
		return prefix(series, book, unit) + "_b.ogg";
	}

	public static String getBodyVideoFilePath(int series, int book, int unit) {
		return prefix(series, book, unit) + "_b.mp4";
	}

	public static String getVideoFilePath(int series, int book, int unit, int tagNo) {
		return prefix(series, book, unit) + "_v" + tagNo + ".mp4";
	}

	/** The number of video tag files on the device (numbered from 1). */
	public static int getVTag(int series, int book, int unit) {
		int n = 0;
		while (isFileExist(getVideoFilePath(series, book, unit, n + 1))) n++;
		return n;
	}

	public static String getPopupContentsPath(int series, int book, int unit) {
		return unitDir(series, book, unit) + "popup/";
	}

	/** The popup study archive without ".zip". */
	public static String getPopupContentsFilePath(int series, int book, int unit) {
		return prefix(series, book, unit) + "_p";
	}

	public static String getWordFilePath(int series, int book, int unit, String word) {
		return unitDir(series, book, unit) + "word/" + word + ".ogg";
	}

	public static String getSentenceFilePath(int series, int book, int unit, int no) {
		return prefix(series, book, unit) + "_s" + no + ".ogg";
	}

	public static String getVanishingFilePath(int series, int book, int unit, int no) {
		return prefix(series, book, unit) + "_pa" + no + ".ogg";
	}

	public static String getDictationFilePath(int series, int book, int unit, int no) {
		return prefix(series, book, unit) + "_d" + no + ".ogg";
	}

	public static String getAniTalkFilePath(int series, int book, int unit, int no) {
		return prefix(series, book, unit) + "_t" + no + ".mp4";
	}

	public static String getMovieFilePath(int series, int book, int unit) {
		return prefix(series, book, unit) + "_m.mp4";
	}

	/** Adds one file of the unit: remote URL (a .yda is served as ".yda.txt") to local path. */
	private static void put(Map<String, String> map, int series, int book, int unit, String part) {
		String file = part.startsWith("word/") ? part : name(series, book, unit) + part;
		map.put(ServiceCommon.CONTENTS_URL + "study/" + series + "/" + book + "/" + file + (file.endsWith(".yda") ? ".txt" : ""),
				unitDir(series, book, unit) + file);
	}

	/** The files a unit needs to start learning, remote URL to local path. */
	public static Map<String, String> getDownloadContentList(DatabaseData.DownloadStudyUnit u) {
		Map<String, String> map = new LinkedHashMap<>();
		int s = u.mSeriesNo, b = u.mBookNo, n = u.mStudyUnitNo;
		if (u.mIsCdnAudio) {
			put(map, s, b, n, ".tag");
			put(map, s, b, n, ".yda");
		}
		if (u.mIsCdnBFile) put(map, s, b, n, "_b.yda");
		if (u.mIsCdnZip) put(map, s, b, n, "_p.zip");
		for (String word : u.mWordQuestionList) put(map, s, b, n, "word/" + word + ".ogg");
		for (int i = 1; i <= u.mSentenceQuestionCnt; i++) put(map, s, b, n, "_s" + i + ".yda");
		for (int i = 1; i <= u.mVanishingQuestionCnt; i++) put(map, s, b, n, "_pa" + i + ".yda");
		for (int i = 1; i <= u.mDictationCnt; i++) put(map, s, b, n, "_d" + i + ".yda");
		return map;
	}

	/** The unit's videos (body video, movie, ani-talk) that are not on the device yet. */
	public static Map<String, String> getExtraDownloadContentList(DatabaseData.DownloadStudyUnit u) {
		Map<String, String> map = new LinkedHashMap<>();
		int s = u.mSeriesNo, b = u.mBookNo, n = u.mStudyUnitNo;
		if (u.mIsCdnVideoFile) put(map, s, b, n, "_b.mp4");
		if (u.mIsMovie) put(map, s, b, n, "_m.mp4");
		for (int i = 1; i <= u.mAniTalkCnt; i++) put(map, s, b, n, "_t" + i + ".mp4");
		map.values().removeIf(ContentsUtil::isFileExist);
		return map;
	}

	/** The smart study files of a review unit: tag, main audio and popup archive. */
	public static Map<String, String> getDownloadSmartStudyContentList(DatabaseData.ReviewStudyAudio book,
			DatabaseData.ReviewStudyAudioUnit unit) {
		Map<String, String> map = new LinkedHashMap<>();
		put(map, book.mSeriesNo, book.mBookNo, unit.mStudyUnitNo, ".tag");
		put(map, book.mSeriesNo, book.mBookNo, unit.mStudyUnitNo, ".yda");
		if (unit.mIsCdnZip) put(map, book.mSeriesNo, book.mBookNo, unit.mStudyUnitNo, "_p.zip");
		return map;
	}

	/** The book page images of the unit (from sbm_page) that are not on the device yet. */
	public static Map<String, String> getDownloadPageList(Context context, DatabaseData.DownloadStudyUnit u, int realBookNo) {
		Map<String, String> map = new LinkedHashMap<>();
		for (StudyData.PageInfo page : DatabaseUtil.getInstance(context).selectPageInfo(u.mSeriesNo, realBookNo, u.mStudyUnitNo)) {
			String file = u.mSeriesNo + "/p" + realBookNo + "/" + page.mPageNo + ".png";
			if (!isFileExist(ServiceCommon.STUDY_CONTENT_PATH + file)) {
				map.put(ServiceCommon.CONTENTS_URL + "study/" + file, ServiceCommon.STUDY_CONTENT_PATH + file);
			}
		}
		return map;
	}

	/** Share of the files present, 0-100; an unpacked popup archive counts as present. */
	private static int percent(Collection<String> paths) {
		if (paths.isEmpty()) return 100;
		int present = 0;
		for (String path : paths) {
			if (isFileExist(path) || (path.endsWith("_p.zip") && isFileExist(path.substring(0, path.lastIndexOf('/') + 1) + "popup"))) {
				present++;
			}
		}
		return present * 100 / paths.size();
	}

	public static int getUnitSmartStudyContentDownlaodPercent(Context context, int productNo, int series, int book, int realBookNo,
			int unit, String unitCode) {
		DatabaseData.ReviewStudyAudio reviewBook = new DatabaseData.ReviewStudyAudio();
		reviewBook.mSeriesNo = series;
		reviewBook.mBookNo = book;
		DatabaseData.ReviewStudyAudioUnit reviewUnit = new DatabaseData.ReviewStudyAudioUnit();
		reviewUnit.mStudyUnitNo = unit;
		reviewUnit.mIsCdnZip = DatabaseUtil.getInstance(context).isExistZip(productNo, unitCode);
		return percent(getDownloadSmartStudyContentList(reviewBook, reviewUnit).values());
	}

	/** Share (0-100) of the unit's download list on the device. The last argument is not read. */
	public static int getUnitContentDownlaodPercent(Context context, int productNo, int series, int book, int realBookNo, int unit,
			String unitCode, Object unused) {
		DatabaseUtil db = DatabaseUtil.getInstance(context);
		DatabaseData.DownloadStudyUnit u = new DatabaseData.DownloadStudyUnit();
		u.mSeriesNo = series;
		u.mBookNo = book;
		u.mStudyUnitNo = unit;
		u.mIsCdnAudio = db.isExistAudio(productNo, unitCode);
		u.mIsCdnBFile = db.isExistBody(productNo, unitCode);
		u.mIsCdnZip = db.isExistZip(productNo, unitCode);
		u.mWordQuestionList = db.selectWordQuestionWordList(productNo, unitCode);
		u.mSentenceQuestionCnt = db.selectSentenceQuestionCount(productNo, unitCode);
		u.mVanishingQuestionCnt = db.selectVanishingQuestionCount(productNo, unitCode);
		u.mDictationCnt = db.selectDictationCount(productNo, unitCode);
		return percent(getDownloadContentList(u).values());
	}

	/** The unit's .yda files to convert: main audio (when it has one), sentences, vanishing and dictation. The two flags are not read. */
	public static Collection<String> getUnitContentListYda(int series, int book, int unit, int sentenceCnt, int vanishingCnt,
			int dictationCnt, boolean flag1, boolean flag2, boolean isAudioExist) {
		ArrayList<String> list = new ArrayList<>();
		String p = prefix(series, book, unit);
		if (isAudioExist) list.add(p + ".yda");
		for (int i = 1; i <= sentenceCnt; i++) list.add(p + "_s" + i + ".yda");
		for (int i = 1; i <= vanishingCnt; i++) list.add(p + "_pa" + i + ".yda");
		for (int i = 1; i <= dictationCnt; i++) list.add(p + "_d" + i + ".yda");
		return list;
	}

	/** The unit's body audio .yda. */
	public static Collection<String> getUnitContentListYda(int series, int book, int unit) {
		ArrayList<String> list = new ArrayList<>();
		list.add(prefix(series, book, unit) + "_b.yda");
		return list;
	}

	/** Deletes the unit's converted .ogg files (the .yda stay). */
	public static void deleteOggFile(int series, int book, int unit) {
		File[] files = new File(unitDir(series, book, unit)).listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.getName().endsWith(".ogg")) file.delete();
		}
	}
}

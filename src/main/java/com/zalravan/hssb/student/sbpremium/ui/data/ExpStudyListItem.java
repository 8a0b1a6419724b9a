package com.zalravan.hssb.student.sbpremium.ui.data;

/** One trial package, a row of the trial database's sbm_exp_package. */
public class ExpStudyListItem {

	private int mProgramIndex = 0;
	private String mPackageName = "";

	public ExpStudyListItem(int programIndex, String packageName) {
		mProgramIndex = programIndex;
		mPackageName = packageName;
	}

	public int getProgram_index() {
		return mProgramIndex;
	}

	public String getPackage_name() {
		return mPackageName;
	}
}

package com.zalravan.hssb.student.sbpremium.ui;

import com.zalravan.hssb.student.sbpremium.ui.base.BaseStudyActivity;

public class WordReStudyActivity extends BaseStudyActivity {
}

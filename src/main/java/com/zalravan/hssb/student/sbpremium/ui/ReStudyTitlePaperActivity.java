package com.zalravan.hssb.student.sbpremium.ui;

import com.zalravan.hssb.student.sbpremium.ui.base.TitlePaperBaseActivity;

public class ReStudyTitlePaperActivity extends TitlePaperBaseActivity {
}

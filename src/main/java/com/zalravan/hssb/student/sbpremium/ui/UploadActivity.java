package com.zalravan.hssb.student.sbpremium.ui;

import com.zalravan.hssb.student.sbpremium.ui.base.BaseActivity;

public class UploadActivity extends BaseActivity {
}

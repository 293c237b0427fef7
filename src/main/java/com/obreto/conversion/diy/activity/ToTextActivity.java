/*
 * Shows OCR text for a picked picture. It reads the file named by the "MODEL" extra,
 * Base64-encodes its bytes and hands them to OcrHelper, then puts the callback's text into the
 * result TextView. A tip dialog covers the wait, and both callbacks dismiss it before writing the
 * result.
 */
package com.obreto.conversion.diy.activity;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.doris.media.picker.model.MediaModel;
import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.base.BaseActivity;
import com.obreto.conversion.diy.util.FileUtils;
import com.obreto.conversion.diy.util.OcrHelper;
import com.obreto.conversion.diy.util.StringCallback;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import format.conversion.diy.R;

/**
 * Sends the picture of the "MODEL" extra to the OCR service and shows the recognised text, or the
 * error message when recognition fails.
 */
public final class ToTextActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_to_text;
    }

    @Override
    protected void initData() {
        QMUITopBarLayout topBar = findViewById(ResourceIds.topBarId);
        topBar.setTitle("识别结果");
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                ToTextActivity.this.onBackPressed();
            }
        });

        TextView resultText = findViewById(R.id.toTextResult);
        // A missing extra and an unreadable file both end in the same read-failure text, and no
        // OCR request is made.
        MediaModel model = getIntent().getParcelableExtra("MODEL");
        byte[] bytes = model == null ? null : FileUtils.readFileBytes(model.getPath());
        if (bytes == null) {
            resultText.setText("图片读取失败");
            return;
        }
        showTipDialog("识别中...");
        // NO_WRAP keeps the Base64 string on one line, with no line breaks inserted.
        OcrHelper.recognize(this, Base64.encodeToString(bytes, Base64.NO_WRAP), new StringCallback() {
            @Override
            public void onSuccess(String resultString) {
                dismissTipDialog();
                // An empty success result is replaced by a no-text message, so the field still
                // shows something.
                resultText.setText(resultString.isEmpty() ? "未识别到文字" : resultString);
            }

            @Override
            public void onError(String message) {
                dismissTipDialog();
                resultText.setText(message);
            }
        });
    }
}

/*
 * Reuses the MainActivity birth form to enter the chart of a practice question: openChart opens a
 * preview for a result instead of the normal chart, and a confirmed preview is passed back to the
 * caller. Because getClass() is not MainActivity, onCreate skips login, notice and update steps.
 */
package com.example.mls.mdspaipan.Us;

import android.content.Intent;

import com.example.mls.mdspaipan.MainActivity;

/*
    出题时输入出生时间：与主页面同一表单，写入AppConfig后打开BzPPShow预览排盘，
    确认后把八字（bz_str）以结果码3返回PracticeInput
 */
public class BzTimeInput extends MainActivity {
    /**
     * Tags the preview request so onActivityResult can tell its answer apart.
     */
    final int requestCode = 98;

    //排盘：预览后返回八字
    @Override
    protected void openChart() {
        writeForm();
        startActivityForResult(new Intent(this, BzPPShow.class), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the preview counts as confirmation; any other result leaves this
        // form open for another try.
        if (requestCode == this.requestCode && resultCode == 2) {
            Intent result = new Intent();
            result.putExtra("bz_str", data.getStringExtra("bz_str"));
            setResult(3, result);
            finish();
        }
    }
}

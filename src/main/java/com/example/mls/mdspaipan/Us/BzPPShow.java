/*
 * Places a chart view built by BaziChartPanel into the page's layout and can return the chart's
 * pillar summary to the caller. The back icon closes without setting a result. The confirm icon
 * closes after setting one.
 */
package com.example.mls.mdspaipan.Us;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.mls.mdspaipan.R;

/**
 * 排盘显示页面
 */
public class BzPPShow extends Activity {
    BaziChartPanel ppView = null;

    private void onBack(){
        finish();
    }



    private void onConfirm(){
        //将信息封装返回.
        if(ppView != null) {
            String pp_str = ppView.buildPillarSummary();
            //将值封装返回
            Intent resultIntent = new Intent();
            resultIntent.putExtra("bz_str", pp_str);
            // Result code 2, not RESULT_OK, carries the summary under "bz_str"; the launching
            // activity has to test for 2.
            this.setResult(2, resultIntent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bz_ppshow);
        LinearLayout panelll = (LinearLayout)this.findViewById(R.id.bz_pp_show_pp_view_ll);
        ImageView backIv = (ImageView)this.findViewById(R.id.bz_pp_show_title_back_iv);
        ImageView okIv = (ImageView)this.findViewById(R.id.bz_pp_show_title_ok_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        ppView = new BaziChartPanel(this);
        View view = ppView.createChartView();
        // If createChartView returns null the panel stays empty, yet confirm still returns a
        // summary from ppView.
        if(view != null){
            panelll.addView(view);
        }
        okIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });
    }


}

/*
 * Displays the current chart's four pillars and a score breakdown computed by ChartCalculator from
 * the pillars stored in AppConfig. onCreate builds the calculator and looks up both text views
 * before calling showSummary and showStrength, because both methods read those fields.
 */
package com.example.mls.mdspaipan.bazi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.Us.AppConfig;

public class ShowWuXingActivity
        extends Activity
{
    ChartCalculator analysis = null;
    TextView summaryView = null;
    TextView strengthView = null;

    /**
     * The first line holds the four stem names and the second the four branch ganZhi values, in
     * year, month, day, hour order.
     */
    private void showSummary()
    {
        String str = "";
        str = str + "  " + analysis.yearStem.name + "    " + analysis.monthStem.name + "    " + analysis.dayStem.name + "    " + analysis.hourStem.name;
        str = str + "\n";
        str = str + "  " + analysis.yearBranch.ganZhi + "    " + analysis.monthBranch.ganZhi + "    " + analysis.dayBranch.ganZhi + "    " + analysis.hourBranch.ganZhi;

        str = str + "\n";

        summaryView.setText(str);
    }

    /**
     * Shows each effect's startPos score and its rounded share of the total; e.g. scores 30, 50
     * and 20 give 30%, 50% and 20%, while 1, 1 and 1 give 33% each, so the shares may not add up
     * to 100. A total of 0 or less leaves the view untouched and avoids dividing by zero.
     */
    private void showStrength(){
        int total = 0;
        for(int i = 0; i < analysis.effects.size(); i++){
            total += analysis.effects.get(i).startPos;
        }
        if(total > 0) {
            String str = "\n";
            for (int i = 0; i < analysis.effects.size(); i++) {
                TextSpan effect = analysis.effects.get(i);
                int percent = (int) Math.round(effect.startPos * 100.0 / total);
                str += "   " + effect.text + " : " + effect.startPos + "分,  约占" + percent + "%\n\n";
            }
            strengthView.setText(str);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_wu_xing);
        ((ImageView) findViewById(R.id.about_title_back_iv)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        // The four pillars must already be in AppConfig when this activity starts.
        analysis = new ChartCalculator(AppConfig.yearPillar, AppConfig.monthPillar, AppConfig.dayPillar, AppConfig.hourPillar);
        summaryView = (TextView)findViewById(R.id.show_bz_fx_bz_tv);
        strengthView = (TextView)findViewById(R.id.show_bz_fx_wx_strength_tv);
        showSummary();
        showStrength();
    }
}

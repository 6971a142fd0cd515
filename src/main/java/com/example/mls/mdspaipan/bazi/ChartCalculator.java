/*
 * Splits four two-character pillar strings (year, month, day, hour) into a stem and a branch each,
 * looks every character up in the fixed stem and branch tables, and stores a new object per
 * position built from the matching entry. An unmatched character falls back to the first table
 * entry and clears isComplete. Only the month branch is boosted and locked before all eight
 * objects are passed to a ScoreCalculator. The boost reads monthBranch, so it has to run after
 * that field is assigned. Calculated effects are stored only when every lookup matched.
 */
package com.example.mls.mdspaipan.bazi;

import java.util.ArrayList;

public class ChartCalculator  //藏干，地支，天干，年月日时
{
    /**
     * Ten stems, all with the value 36; findStem loops over exactly 10 indices, so this array must
     * keep at least ten entries.
     */
    Pillar2[] stems={new Pillar2("甲",36),
                      new Pillar2("乙",36),
                      new Pillar2("丙",36),
                      new Pillar2("丁",36),
                      new Pillar2("戊",36),
                      new Pillar2("己",36),
                      new Pillar2("庚",36),
                      new Pillar2("辛",36),
                      new Pillar2("壬",36),
                      new Pillar2("癸",36) };


    /**
     * Twelve branches; in each row the three hidden-stem scores add up to 100 (100/0/0, 70/30/0 or
     * 60/30/10), and the second argument equals the count of non-empty hidden stems. findPillar
     * loops over exactly 12 indices.
     */
    Pillar[] pillars={  new Pillar("子",1,"癸","","",100,0,0),
            new Pillar("丑",3,"己","癸","辛",60,30,10),
            new Pillar("寅",3,"甲","丙","戊",60,30,10),
            new Pillar("卯",1,"乙","","",100,0,0),
            new Pillar("辰",3,"戊","乙","癸",60,30,10),
            new Pillar("巳",3,"丙","戊","庚",60,30,10),
            new Pillar("午",2,"丁","己","",70,30,0),
            new Pillar("未",3,"己","丁","乙",60,30,10),
            new Pillar("申",3,"庚","壬","戊",60,30,10),
            new Pillar("酉",1,"辛","","",100,0,0),
            new Pillar("戌",3,"戊","辛","丁",60,30,10),
            new Pillar("亥",2,"壬","甲","",70,30,0) };

    String  yearPillar="";
    String  monthPillar="";
    String  dayPillar="";
    String  hourPillar="";
    Pillar2 yearStem=null;
    Pillar2 monthStem=null;
    Pillar2 dayStem=null;
    Pillar2 hourStem=null;
    Pillar  yearBranch=null;
    Pillar  monthBranch=null;
    Pillar  dayBranch=null;
    Pillar  hourBranch=null;

    /**
     * Fallback values, equal to the first entry of each table, copied in whenever a lookup returns
     * null.
     */
    Pillar2 defaultStem=new Pillar2("甲",36);
    Pillar defaultPillar=new Pillar("子",1,"癸","","",100,0,0);

    /**
     * Stays true only if all eight lookups succeed; any fallback sets it false, and effects is
     * then left empty.
     */
    boolean isComplete=true;

    TextSpan  scratch=new TextSpan();
    /**
     * Filled from calculator.calculate() only for a complete chart, so callers see an empty list
     * when any character was unknown.
     */
    ArrayList<TextSpan> effects=new ArrayList<TextSpan>();
    ScoreCalculator calculator =null;

    public ChartCalculator(String year,String month,String day,String hour)
    {
        yearPillar=year;
        monthPillar=month;
        dayPillar=day;
        hourPillar=hour;

        //string has two chars
        String yearStemName,yearBranchName;
        String monthStemName,monthBranchName;
        String dayStemName,dayBranchName;
        String hourStemName,hourBranchName;

        // Each argument must be at least two characters long, or substring throws; the first
        // character is the stem and the second the branch, e.g. "甲子" gives "甲" and "子".
        yearStemName=yearPillar.substring(0,1);
        yearBranchName=yearPillar.substring(1,2);
        monthStemName=monthPillar.substring(0,1);
        monthBranchName=monthPillar.substring(1,2);
        dayStemName=dayPillar.substring(0,1);
        dayBranchName=dayPillar.substring(1,2);
        hourStemName=hourPillar.substring(0,1);
        hourBranchName=hourPillar.substring(1,2);


        Pillar2 stemObj=findStem(yearStemName);
        if(stemObj==null)
        {
            yearStem=new Pillar2(defaultStem);
            isComplete=false;
        }
        else
            yearStem=new Pillar2(stemObj);

        stemObj=findStem(monthStemName);
        if(stemObj==null)
        {
            monthStem=new Pillar2(defaultStem);
            isComplete=false;
        }
        else
            monthStem=new Pillar2(stemObj);

        stemObj=findStem(dayStemName);
        if(stemObj==null)
        {
            dayStem=new Pillar2(defaultStem);
            isComplete=false;
        }
        else
            dayStem=new Pillar2(stemObj);

        stemObj=findStem(hourStemName);
        if(stemObj==null)
        {
            hourStem=new Pillar2(defaultStem);
            isComplete=false;
        }
        else
            hourStem=new Pillar2(stemObj);

        Pillar pillarObj=findPillar(yearBranchName);
        if(pillarObj==null)
        {
            // Branches are copied through Pillar's copy constructor, so later score changes on
            // these fields leave the shared table rows as they were.
            yearBranch=new Pillar(defaultPillar);
            isComplete=false;
        }
        else
            yearBranch=new Pillar(pillarObj);

        pillarObj=findPillar(monthBranchName);
        if(pillarObj==null)
        {
            monthBranch=new Pillar(defaultPillar);
            isComplete=false;
        }else
        {
            monthBranch=new Pillar(pillarObj);
            // Runs only for a matched month branch, and only after monthBranch is set, because
            // boostLuck edits that field; a 60/30/10 row becomes 78/39/13, and a 100/0/0 row
            // becomes 130/0/0.
            boostLuck(0.3);
            monthBranch.isLocked=true;
        }

        pillarObj=findPillar(dayBranchName);
        if(pillarObj==null)
        {
            dayBranch=new Pillar(defaultPillar);
            isComplete=false;
        }else
            dayBranch=new Pillar(pillarObj);

        pillarObj=findPillar(hourBranchName);
        if(pillarObj==null)
        {
            hourBranch=new Pillar(defaultPillar);
            isComplete=false;
        }else
            hourBranch=new Pillar(pillarObj);

        // Built even for an incomplete chart, using the fallback placeholders for any unmatched
        // positions.
        calculator =new ScoreCalculator(yearStem,monthStem,dayStem,hourStem,yearBranch,monthBranch,dayBranch,hourBranch);

        if(isComplete)
        {
            effects.clear();
            effects.addAll(calculator.calculate());
        }
    }
    /**
     * Adds score*percent, so 0.3 raises each score by 30 %, e.g. 60 becomes 60+18=78.
     */
    private void boostLuck(double percent)
    {
        // Each tier is rounded and added on its own, so a zero tier stays zero.
        monthBranch.mainScore+=(int)Math.round(monthBranch.mainScore*percent);
        monthBranch.middleScore+=(int)Math.round(monthBranch.middleScore*percent);
        monthBranch.residualScore+=(int)Math.round(monthBranch.residualScore*percent);
    }

    /**
     * Returns the table entry itself, not a copy, or null when no name matches; the first match
     * ends the scan.
     */
    public Pillar2 findStem(String ganStemName)
    {
        Pillar2 stemObj=null;
        for(int i=0;i<10;i++)
        {
            if(stems[i].name.equals(ganStemName))
            {
                stemObj=stems[i];
                break;
            }
        }
        return stemObj;
    }
    /**
     * Matches on the ganZhi field and returns the shared table row or null, which the constructor
     * then copies.
     */
    public Pillar findPillar(String zhiName)
    {
        Pillar stemObj=null;
        for(int i=0;i<12;i++)
        {
            if(pillars[i].ganZhi.equals(zhiName))
            {
                stemObj=pillars[i];
                break;
            }
        }
        return stemObj;
    }
}

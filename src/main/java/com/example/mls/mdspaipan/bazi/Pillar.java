/*
 * One earthly branch with up to three hidden stems, each carrying a score and a five-element god
 * taken from BaziCalculator.getStemElement. adjustStrength rescales mainScore first by star checks
 * against a given stem, then by relations with the neighbouring branches gathered into tempScore
 * and totalAdjustment. effectFor and isStrongerThan answer which tier, if any, holds a given god.
 */
package com.example.mls.mdspaipan.bazi;

public class Pillar //一个地支
{
    public String ganZhi="";//地支
    public String mainGod="";//五行中的哪一行
    public String middleGod="";
    public String residualGod="";
    public int  element=0;                //地支属性
    public String hiddenStem1="";//藏干
    public String hiddenStem2="";
    public String hiddenStem3="";
    public int   mainScore=0;             //各行对应藏干的得分
    public int   middleScore=0;
    public int   residualScore=0;
    /**
     * Both working totals are zeroed at the start of each adjustStrength call and built up by
     * applyRelation.
     */
    public int   tempScore=0;             //临时分
    public int   totalAdjustment=0;            //应用所有规则后进行总结调整得分
    public boolean isLocked=false;              //锁定

    public Pillar(String ganZhi,int element,String hiddenStem1,String hiddenStem2,String hiddenStem3,int mainScore,int middleScore,int residualScore)
    {
        this.ganZhi=ganZhi;
        this.element=element;
        this.hiddenStem1=hiddenStem1;
        this.hiddenStem2=hiddenStem2;
        this.hiddenStem3=hiddenStem3;
        this.mainScore=mainScore;
        this.middleScore=middleScore;
        this.residualScore=residualScore;

        this.isLocked=false;

        computeGods();
    }
    /**
     * Copies the name, element, stems and scores, then recomputes the gods; tempScore,
     * totalAdjustment and isLocked keep their field defaults.
     */
    public Pillar(Pillar pillar)
    {
       this.ganZhi=pillar.ganZhi;
       this.element=pillar.element;
       this.hiddenStem1=pillar.hiddenStem1;
       this.hiddenStem2=pillar.hiddenStem2;
       this.hiddenStem3=pillar.hiddenStem3;
       this.mainScore=pillar.mainScore;
       this.middleScore=pillar.middleScore;
       this.residualScore=pillar.residualScore;

       computeGods();
    }
    /**
     * A null element is turned into "", so the equals calls in effectFor and isStrongerThan never
     * run on null.
     */
    private void computeGods()
    {
        mainGod=BaziCalculator.getStemElement(hiddenStem1);
        middleGod=BaziCalculator.getStemElement(hiddenStem2);
        residualGod=BaziCalculator.getStemElement(hiddenStem3);

        if(mainGod==null)  mainGod="";
        if(middleGod==null) middleGod="";
        if(residualGod==null) residualGod="";
    }
    /**
     * Tiers are tested in order main, middle, residual, and the first match wins; length records
     * the tier (1, 2 or 3) and startPos the tier score times (1-weight). For example, mainScore 60
     * with weight 0.3 gives length 1 and startPos 42. With no match, both stay 0.
     */
    TextSpan effectFor(String god,int covered,double weight)
    {
        TextSpan span=new TextSpan();
        span.length=0;
        span.startPos=0;

        if(mainGod.equals(god))
        {
            span.length=1;
            span.startPos=(int)Math.round(mainScore*(1-weight));
        }
        else if (middleGod.equals(god))
        {
            span.length=2;
            span.startPos=(int)Math.round(middleScore*(1-weight));
        }
        else if(residualGod.equals(god))
        {
            span.length=3;
            span.startPos=(int)Math.round(residualScore*(1-weight));
        }
        return span;
    }
    /**
     * A null neighbour adds nothing. The BaziCalculator predicates take ordered arguments, so each
     * relation is tested both ways. A forward triad adds 50/30 with a conflict or 25/15 without,
     * and a reverse triad adds 30/20 or 15/10, the larger figure in each pair applying when
     * sameBranchPolarity holds.
     */
    private void  applyRelation(Pillar pillar)
    {
        if(pillar!=null)
        {
            String branch=pillar.ganZhi;
            //半会

            if(BaziCalculator.isTriadPair(ganZhi,branch))
            {
                if(BaziCalculator.isPunishPair(ganZhi,branch)|| BaziCalculator.isSixClash(ganZhi,branch) || BaziCalculator.isDestruction(ganZhi,branch) ||BaziCalculator.isSixHarm(ganZhi,branch)||BaziCalculator.isDestruction(ganZhi,branch) )
                {
                    //  半会合刑冲克害破
                    if(BaziCalculator.sameBranchPolarity(ganZhi,branch))  //同阴同阳 提升
                        totalAdjustment+=50;
                    else
                        totalAdjustment+=30;
                }
                else
                {
                    //半会不刑冲克害破
                    if(BaziCalculator.sameBranchPolarity(ganZhi,branch))
                        totalAdjustment+=25;
                    else
                        totalAdjustment+=15;

                }
            }
            if(BaziCalculator.isTriadPair(branch,ganZhi))
            {
                if(BaziCalculator.isPunishPair(branch,ganZhi) || BaziCalculator.isSixClash(branch,ganZhi) || BaziCalculator.isDestruction(branch,ganZhi) ||BaziCalculator.isSixHarm(branch,ganZhi)||BaziCalculator.isDestruction(branch,ganZhi))
                {
                    if(BaziCalculator.sameBranchPolarity(branch,ganZhi))  //同阴同阳 提升
                        totalAdjustment+=30;
                    else
                        totalAdjustment+=20;
                }
                else
                {
                    if(BaziCalculator.sameBranchPolarity(ganZhi,branch))
                        totalAdjustment+=15;
                    else
                        totalAdjustment+=10;
                }
            }

            //半合

            if (BaziCalculator.isBranchGeneratedBy(ganZhi,branch))
            {
                // In generation with a conflict, tempScore grows by 20 for the same polarity or 30
                // otherwise; with no conflict, tempScore is set rather than added to, discarding
                // any earlier value.
                if(BaziCalculator.isPunishPair(ganZhi,branch)|| BaziCalculator.isSixClash(ganZhi,branch) || BaziCalculator.isDestruction(ganZhi,branch) ||BaziCalculator.isSixHarm(ganZhi,branch)||BaziCalculator.isDestruction(branch,ganZhi) )
                {
                    if(BaziCalculator.sameBranchPolarity(ganZhi,branch))  //同阴同阳
                        tempScore+=20;
                    else
                        tempScore+=30;
                }
                else
                {
                    //以当前调整分为基数
                    if(BaziCalculator.sameBranchPolarity(ganZhi,branch))  //同阴同阳
                        tempScore=totalAdjustment+10;
                    else
                        tempScore=totalAdjustment+15;
                }
            }

            // Reverse generation feeds totalAdjustment, not tempScore, so it lowers the final
            // factor.
            if (BaziCalculator.isBranchGeneratedBy(branch,ganZhi))
            {
                if(BaziCalculator.isPunishPair(branch,ganZhi)|| BaziCalculator.isSixClash(branch,ganZhi) || BaziCalculator.isDestruction(branch,ganZhi) ||BaziCalculator.isSixHarm(branch,ganZhi)|| BaziCalculator.isDestruction(branch,ganZhi))
                {
                    if(BaziCalculator.sameBranchPolarity(branch,ganZhi))  //同阴同阳
                        totalAdjustment+=20;
                    else
                        totalAdjustment+=30;
                }
                else
                {
                    if(BaziCalculator.sameBranchPolarity(ganZhi,branch))  //同阴同阳
                        totalAdjustment+=10;
                    else
                        totalAdjustment+=15;
                }
            }

        }
    }
    /**
     * Only mainScore changes, and the star factors compound: 60 becomes 42 after a 0.7 check, then
     * 55 if WenChang also holds (42*1.3=54.6, rounded).
     */
    public void adjustStrength(Pillar2 stem,Pillar pillarBefore,Pillar pillarAfter)
    {
        String stemName=stem.name;

        //天乙贵人
        if(new BaziCalculator().isTianYiGuiRen(stemName,ganZhi))
        {
            mainScore=(int)Math.round(mainScore*0.7);
        }
        //文昌贵人
        if(new BaziCalculator().isWenChangStar(stemName,ganZhi))
        {
            mainScore=(int)Math.round(mainScore*1.3);
        }
        //金舆贵人
        if(new BaziCalculator().isJinYuCarriage(stemName,ganZhi))
        {
            mainScore=(int)Math.round(mainScore*0.7);
        }

        if(new BaziCalculator().isYiMa(stemName,ganZhi))
        {
            mainScore=(int)Math.round(mainScore*0.7);
        }

        // Reset before the neighbours are read, so repeated calls don't pile up adjustments.
        tempScore=0;
        totalAdjustment=0;
        applyRelation(pillarBefore);
        applyRelation(pillarAfter);

        //归纳应用所有刑冲合等关系后的增益得分
        int controlError=tempScore-totalAdjustment;

        // The lower clamp keeps the factor at 0 or above; there is no upper clamp. For example,
        // tempScore 15 and totalAdjustment 50 give -35 and a factor of 0.65, so mainScore 60
        // becomes 39; a value of -100 or below sets mainScore to 0.
        controlError=controlError>=-100?controlError:-100;
        float levelCoeff=(float)(controlError/100.0);
        mainScore=Math.round((levelCoeff+1.0f)*mainScore);
    }
    /**
     * True if any tier whose god equals the argument has a score strictly above the given value;
     * equal scores return false.
     */
    boolean isStrongerThan(String god,int score)
    {
        return (mainGod.equals(god)&&mainScore>score)||(middleGod.equals(god)&&middleScore>score) ||(residualGod.equals(god)&&(residualScore>score));
    }
}

/*
 * Scores candidate element strings for a chart of four Pillar2 pillars and four Pillar branch
 * entries (the *Stem fields) and returns them as TextSpan items. Each item holds the element in
 * text and its score in startPos. calculate first rescales all eight objects through linkPillars,
 * then adds an entry for each pillar's element from same-element pillar weights plus discounted
 * god scores of the branch entries. Next it adds an entry for every non-empty god of each branch
 * entry, built from effectFor contributions of the other three entries. Entries are deduplicated
 * by text, so the call order in calculate decides which score an element keeps.
 */
package com.example.mls.mdspaipan.bazi;

import java.util.ArrayList;

public class ScoreCalculator {

    /**
     * calculate changes these pillars' weights in place.
     */
    Pillar2 yearPillar = null;
    Pillar2 monthPillar = null;
    Pillar2 dayPillar = null;
    Pillar2 hourPillar = null;
    /**
     * Branch entries paired with the pillar of the same position; they supply the main, middle and
     * residual gods and their scores.
     */
    Pillar yearStem = null;
    Pillar monthStem = null;
    Pillar dayStem = null;
    Pillar hourStem = null;

    /**
     * Captured once in the constructor from name and ganZhi, so later changes to the objects are
     * not reflected here.
     */
    String yearPillarName = "";
    String yearStemName = "";
    String monthPillarName = "";
    String monthStemName = "";
    String dayPillarName = "";
    String dayStemName = "";
    String hourPillarName = "";
    String hourStemName = "";

    /**
     * Never cleared, so a second calculate call returns the same list with only new elements
     * appended.
     */
    ArrayList<TextSpan> results = new ArrayList<TextSpan>();



    /**
     * Every argument is dereferenced here, so none may be null.
     */
    public ScoreCalculator(Pillar2 yearPillar, Pillar2 monthPillar, Pillar2 dayPillar, Pillar2 hourPillar, Pillar yearStem, Pillar monthStem, Pillar dayStem, Pillar hourStem){

        this.yearPillar = yearPillar;
        this.monthPillar = monthPillar;
        this.dayPillar = dayPillar;
        this.hourPillar = hourPillar;
        this.yearStem = yearStem;
        this.monthStem = monthStem;
        this.dayStem = dayStem;
        this.hourStem = hourStem;

        yearPillarName = yearPillar.name;
        yearStemName = yearStem.ganZhi;
        monthPillarName = monthPillar.name;
        monthStemName  = monthStem.ganZhi;
        dayPillarName = dayPillar.name;
        dayStemName = dayStem.ganZhi;
        hourPillarName = hourPillar.name;
        hourStemName = hourStem.ganZhi;
    }

    /**
     * Scores one god of the year branch entry. It skips null or empty names and elements already
     * present, and drops the element if another branch entry is stronger for it. Otherwise it
     * records the god's score plus the effects from the month, day and hour entries.
     */
    private void addCandidate(String wx, int score){
        if(wx == null || wx.length() < 1){
            return;
        }

        TextSpan item = new TextSpan();
        item.text = wx;
        item.startPos = 0;

        if(hasResult(item)){
            return;
        }

        if(monthStem.isStrongerThan(wx, score)
                || dayStem.isStrongerThan(wx, score)
                || hourStem.isStrongerThan(wx, score)){
            return;
        }

        TextSpan s1 = monthStem.effectFor(wx, score, 0.0);
        double ratio1 = 0.1;
        // The discount passed on depends on the previous effect's length. For example, s1.length 0
        // gives the day entry 0.1; if s2.length is then 2, the hour entry reuses 0.1, otherwise it
        // gets 0.2.
        if(s1.length == 1 || s1.length == 2){
            ratio1 = 0.0;
        }

        TextSpan s2 = dayStem.effectFor(wx, score, ratio1);
        double ratio2 = 0.2;
        if(s2.length == 1 || s2.length == 2){
            ratio2 = ratio1;
        }

        TextSpan s3 = hourStem.effectFor(wx, score, ratio2);

        item.startPos = s1.startPos + score + s2.startPos + s3.startPos;
        addResult(item);
    }

    /**
     * Adds the year pillar's element unless it is already present or the month or hour pillar
     * shares it with a larger weight.
     */
    private void addYearCandidate(){
        TextSpan item = new TextSpan();
        item.text = yearPillar.element;
        item.startPos = 0;

        if(hasResult(item)){
            return;
        }

        // The day pillar is not compared here because calculate adds the day element first, so a
        // shared element is already filtered by hasResult.
        if(yearPillar.isSameElementStronger(monthPillar) || yearPillar.isSameElementStronger(hourPillar)){
            return;
        }

        item.startPos = yearPillar.weight + yearScore() + monthScore();
        addResult(item);
    }

    /**
     * Same flow as addCandidate for the month entry's gods, compared against the year, day and
     * hour entries. The year and day effects are undiscounted, and the hour effect gets 0.1 unless
     * the day effect's length is 1 or 2.
     */
    private void addMonthCandidate(String wx, int score){
        if(wx == null || wx.length() < 1){
            return;
        }

        TextSpan item = new TextSpan();
        item.text = wx;
        item.startPos = 0;

        if(hasResult(item)){
            return;
        }

        if(yearStem.isStrongerThan(wx, score)
                || dayStem.isStrongerThan(wx, score)
                || hourStem.isStrongerThan(wx, score)){
            return;
        }

        TextSpan s1 = yearStem.effectFor(wx, score, 0.0);
        TextSpan s2 = dayStem.effectFor(wx, score, 0.0);
        TextSpan s3 = hourStem.effectFor(wx, score, (s2.length == 1 || s2.length == 2) ? 0.0 : 0.1);

        item.startPos = s1.startPos + score + s2.startPos + s3.startPos;
        addResult(item);
    }

    /**
     * Sums the weights of month and hour pillars that share the year element. A matching month
     * counts fully and keeps the hour discount at 0.1, otherwise the discount is 0.2. Month 40 and
     * hour 50 both matching give 40 + round(0.9 × 50) = 85; hour 50 alone gives 40.
     */
    private int yearScore(){
        int s = 0;
        double ratio = 0.1;
        if(monthPillar.element.equals(yearPillar.element)){
            s += monthPillar.weight;
        }else{
            ratio = 0.2;
        }

        if(hourPillar.element.equals(yearPillar.element)){
            s += Math.round((1 - ratio) * hourPillar.weight);
        }

        return s;
    }

    /**
     * Same flow for the day entry's gods, compared against the year, month and hour entries. The
     * month and hour effects are undiscounted, and the year effect gets 0.1 unless the month
     * effect's length is 1 or 2.
     */
    private void addDayCandidate(String wx, int score){
        if(wx == null || wx.length() < 1){
            return;
        }

        TextSpan item = new TextSpan();
        item.text = wx;
        item.startPos = 0;

        if(hasResult(item)){
            return;
        }

        if(yearStem.isStrongerThan(wx, score)
                || monthStem.isStrongerThan(wx, score)
                || hourStem.isStrongerThan(wx, score)){
            return;
        }

        TextSpan s1 = monthStem.effectFor(wx, score, 0.0);
        double ratio1 = 0.1;
        if(s1.length == 1 || s1.length == 2){
            ratio1 = 0.0;
        }

        TextSpan s2 = yearStem.effectFor(wx, score, ratio1);
        TextSpan s3 = hourStem.effectFor(wx, score, 0.0);

        item.startPos = s1.startPos + score + s2.startPos + s3.startPos;
        addResult(item);
    }

    /**
     * Sums branch-entry scores for the year pillar's element across the year, month, day and hour
     * entries, in that order. The year entry counts in full, and each later entry is scaled by 1
     * minus hiddenWeight of the misses so far. If the year, month and day entries all miss, the
     * month entry is scaled by 0.9, the day entry by 0.8 and the hour entry by 0.6.
     */
    private int monthScore(){
        int s = 0;

        // counts the stems that did not match by main or middle god
        int accumulateMonth = 0;
        // Residual is checked only when the main god differs, so a main match skips both middle
        // and residual.
        if(yearStem.mainGod.equals(yearPillar.element)){
            s += yearStem.mainScore;
        }else{
            if(yearStem.middleGod.equals(yearPillar.element)){
                s += yearStem.middleScore;
            }else{
                accumulateMonth++;
            }

            if(yearStem.residualGod.equals(yearPillar.element)){
                s += yearStem.residualScore;
            }
        }

        double ratio = hiddenWeight(accumulateMonth);

        if(monthStem.mainGod.equals(yearPillar.element)){
            s += Math.round((1 - ratio) * monthStem.mainScore);
        }else{
            if(monthStem.middleGod.equals(yearPillar.element)){
                s += Math.round(monthStem.middleScore * (1 - ratio));
            }else{
                accumulateMonth++;
            }

            if(monthStem.residualGod.equals(yearPillar.element)){
                s += Math.round((1 - ratio) * monthStem.residualScore);
            }
        }

        ratio = hiddenWeight(accumulateMonth);

        if(dayStem.mainGod.equals(yearPillar.element)){
            s += Math.round((1 - ratio) * dayStem.mainScore);
        }else{
            if(dayStem.middleGod.equals(yearPillar.element)){
                s += Math.round(dayStem.middleScore * (1 - ratio));
            }else{
                accumulateMonth++;
            }

            if(dayStem.residualGod.equals(yearPillar.element)){
                s += Math.round((1 - ratio) * dayStem.residualScore);
            }
        }

        ratio = hiddenWeight(accumulateMonth);

        if(hourStem.mainGod.equals(yearPillar.element)){
            s += Math.round((1 - ratio) * hourStem.mainScore);
        }else{
            if(hourStem.middleGod.equals(yearPillar.element)){
                s += Math.round(hourStem.middleScore * (1 - ratio));
            }else{
                accumulateMonth++;
            }

            if(hourStem.residualGod.equals(yearPillar.element)){
                s += Math.round((1 - ratio) * hourStem.residualScore);
            }
        }

        return s;
    }

    /**
     * Same flow for the hour entry's gods, compared against the year, month and day entries. The
     * month effect gets ratio1, and the year effect gets ratio1 again when the month effect's
     * length is 1 or 2, else 0.2.
     */
    private void addHourCandidate(String wx, int score){
        if(wx == null || wx.length() < 1){
            return;
        }

        TextSpan item = new TextSpan();
        item.text = wx;
        item.startPos = 0;

        if(hasResult(item)){
            return;
        }

        if(yearStem.isStrongerThan(wx, score)
                || monthStem.isStrongerThan(wx, score)
                || dayStem.isStrongerThan(wx, score)){
            return;
        }

        TextSpan s1 = dayStem.effectFor(wx, score, 0.0);
        double ratio1 = 0.1;
        if(s1.length == 1 || s1.length == 2){
            ratio1 = 0.0;
        }

        TextSpan s2 = monthStem.effectFor(wx, score, ratio1);
        TextSpan s3 = yearStem.effectFor(wx, score, (s2.length == 1 || s2.length  ==2) ? ratio1 : 0.2);

        item.startPos = s1.startPos + score + s2.startPos + s3.startPos;
        addResult(item);
    }

    /**
     * Adds the month pillar's element unless it is already present or the year or hour pillar
     * shares it with a larger weight.
     */
    private void addMonthStemCandidate(){
        TextSpan item = new TextSpan();
        item.text = monthPillar.element;
        item.startPos = 0;

        if(hasResult(item)){
            return;
        }

        if(monthPillar.isSameElementStronger(yearPillar) || monthPillar.isSameElementStronger(hourPillar)){
            return;
        }

        item.startPos = monthPillar.weight + monthStemScore() + dayBranchScore();
        addResult(item);
    }

    /**
     * A matching year pillar adds its full weight and a matching hour pillar adds 0.9 of its
     * weight, so hour weight 50 adds 45.
     */
    private int monthStemScore(){
        int s = 0;

        if(yearPillar.element.equals(monthPillar.element)){
            s += yearPillar.weight;
        }

        if(hourPillar.element.equals(monthPillar.element)){
            s += Math.round((1 - 0.1) * hourPillar.weight);
        }

        return s;
    }

    /**
     * Scores the month pillar's element across the month, year, day and hour entries, with the
     * month entry in full and the rest discounted as in monthScore.
     */
    private int dayBranchScore(){
        int s = 0;

        int accumulateMonth = 0;
        if(monthStem.mainGod.equals(monthPillar.element)){
            s += monthStem.mainScore;
        }else{
            if(monthStem.middleGod.equals(monthPillar.element)){
                s += monthStem.middleScore;
            }else{
                accumulateMonth++;
            }

            if(monthStem.residualGod.equals(monthPillar.element)){
                s += monthStem.residualScore;
            }
        }

        double ratio = hiddenWeight(accumulateMonth);

        // A miss here does not advance the counter, so the day entry gets the same discount as
        // this year entry.
        if(yearStem.mainGod.equals(monthPillar.element)){
            s += Math.round((1 - ratio) * yearStem.mainScore);
        }else{
            if(yearStem.middleGod.equals(monthPillar.element)){
                s += Math.round(yearStem.middleScore * (1 - ratio));
            }

            if(yearStem.residualGod.equals(monthPillar.element)){
                s += Math.round((1 - ratio) * yearStem.residualScore);
            }
        }

        ratio = hiddenWeight(accumulateMonth);

        if(dayStem.mainGod.equals(monthPillar.element)){
            s += Math.round((1 - ratio) * dayStem.mainScore);
        }else{
            if(dayStem.middleGod.equals(monthPillar.element)){
                s += Math.round(dayStem.middleScore * (1 - ratio));
            }else{
                accumulateMonth++;
            }

            if(dayStem.residualGod.equals(monthPillar.element)){
                s += Math.round((1 - ratio) * dayStem.residualScore);
            }
        }

        ratio = hiddenWeight(accumulateMonth);

        if(hourStem.mainGod.equals(monthPillar.element)){
            s += Math.round((1 - ratio) * hourStem.mainScore);
        }else{
            if(hourStem.middleGod.equals(monthPillar.element)){
                s += Math.round(hourStem.middleScore * (1 - ratio));
            }

            if(hourStem.residualGod.equals(monthPillar.element)){
                s += Math.round((1 - ratio) * hourStem.residualScore);
            }
        }

        return s;
    }

    /**
     * Adds the hour pillar's element unless it is already present or the year or month pillar
     * shares it with a larger weight.
     */
    private void addHourStemCandidate(){
        TextSpan item = new TextSpan();
        item.text = hourPillar.element;
        item.startPos = 0;

        if(hasResult(item)){
            return;
        }

        if(hourPillar.isSameElementStronger(yearPillar) || hourPillar.isSameElementStronger(monthPillar)){
            return;
        }

        item.startPos = hourPillar.weight + hourStemScore() + hourBranchScore();
        addResult(item);
    }

    /**
     * Matching year and month pillars add 0.8 and 0.9 of their weights, so weights 50 and 40 give
     * 40 + 36 = 76.
     */
    private int hourStemScore(){
        int s = 0;

        if(yearPillar.element.equals(hourPillar.element)){
            s += Math.round(yearPillar.weight * 0.8);
        }

        if(monthPillar.element.equals(hourPillar.element)){
            s += Math.round(monthPillar.weight * 0.9);
        }

        return s;
    }

    /**
     * Entries are taken in the order hour, day, month, year, with the hour entry in full. Only day
     * and month misses advance the counter.
     */
    private int hourBranchScore(){
        int s = 0;

        int accumulateMonth = 0;
        if(hourStem.mainGod.equals(hourPillar.element)){
            s += hourStem.mainScore;
        }else{
            if(hourStem.middleGod.equals(hourPillar.element)){
                s += hourStem.middleScore;
            }else{
                accumulateMonth++;
            }

            if(hourStem.residualGod.equals(hourPillar.element)){
                s += hourStem.residualScore;
            }
        }

        double ratio = hiddenWeight(accumulateMonth);

        if(dayStem.mainGod.equals(hourPillar.element)){
            s += Math.round((1 - ratio) * dayStem.mainScore);
        }else{
            if(dayStem.middleGod.equals(hourPillar.element)){
                s += Math.round(dayStem.middleScore * (1 - ratio));
            }else{
                accumulateMonth++;
            }

            if(dayStem.residualGod.equals(hourPillar.element)){
                s += Math.round((1 - ratio) * dayStem.residualScore);
            }
        }

        ratio = hiddenWeight(accumulateMonth);

        if(monthStem.mainGod.equals(hourPillar.element)){
            s += Math.round((1 - ratio) * monthStem.mainScore);
        }else{
            if(monthStem.middleGod.equals(hourPillar.element)){
                s += Math.round(monthStem.middleScore * (1 - ratio));
            }else{
                accumulateMonth++;
            }

            if(monthStem.residualGod.equals(hourPillar.element)){
                s += Math.round((1 - ratio) * monthStem.residualScore);
            }
        }

        ratio = hiddenWeight(accumulateMonth);

        if(yearStem.mainGod.equals(hourPillar.element)){
            s += Math.round((1 - ratio) * yearStem.mainScore);
        }else{
            if(yearStem.middleGod.equals(hourPillar.element)){
                s += Math.round(yearStem.middleScore * (1 - ratio));
            }

            if(yearStem.residualGod.equals(hourPillar.element)){
                s += Math.round((1 - ratio) * yearStem.residualScore);
            }
        }

        return s;
    }

    /**
     * Added before any other candidate and without a strength check, so in a fresh list the day
     * pillar's element always comes first with this score.
     */
    private void addDayPillarCandidate(){
        TextSpan item = new TextSpan();
        item.text = dayPillar.element;
        item.startPos = dayPillar.weight + dayStemScore() + dayBranchPillarScore();
        addResult(item);
    }

    /**
     * A month match adds its full weight, and a year match then adds its full weight too. Without
     * a month match, a year match adds 0.9 of its weight. Year 50 and hour 30 matching without
     * month gives 45 + 30 = 75.
     */
    private int dayStemScore(){
        int s = 0;

        if(monthPillar.element.equals(dayPillar.element)){
            s += monthPillar.weight;
            if(yearPillar.element.equals(dayPillar.element)){
                s += yearPillar.weight;
            }
        }else if(yearPillar.element.equals(dayPillar.element)){
            s += Math.round(yearPillar.weight * 0.9);
        }

        if(hourPillar.element.equals(dayPillar.element)){
            s += hourPillar.weight;
        }

        return s;
    }

    /**
     * The day entry counts in full. The hour and month entries share the discount from the day
     * entry's miss, and the year entry takes the discount after the month entry's miss; hour
     * misses are not counted.
     */
    private int dayBranchPillarScore(){
        int s = 0;

        int accumulateMonth = 0;
        if(dayStem.mainGod.equals(dayPillar.element)){
            s += dayStem.mainScore;
        }else{
            if(dayStem.middleGod.equals(dayPillar.element)){
                s += dayStem.middleScore;
            }else{
                accumulateMonth++;
            }

            if(dayStem.residualGod.equals(dayPillar.element)){
                s += Math.round((1 - 0.0) * dayStem.residualScore);
            }
        }

        double ratio = hiddenWeight(accumulateMonth);

        if(hourStem.mainGod.equals(dayPillar.element)){
            s += Math.round(hourStem.mainScore * (1 - ratio));
        }else{
            if(hourStem.middleGod.equals(dayPillar.element)){
                s += Math.round(hourStem.middleScore * (1 - ratio));
            }

            if(hourStem.residualGod.equals(dayPillar.element)){
                s += Math.round(hourStem.residualScore * (1 - ratio));
            }
        }

        if(monthStem.mainGod.equals(dayPillar.element)){
            s += Math.round((1 - ratio) * monthStem.mainScore);
        }else{
            if(monthStem.middleGod.equals(dayPillar.element)){
                s += Math.round(monthStem.middleScore * (1 - ratio));
            }else{
                accumulateMonth++;
            }

            if(monthStem.residualGod.equals(dayPillar.element)){
                s += Math.round((1 - ratio) * monthStem.residualScore);
            }
        }

        ratio = hiddenWeight(accumulateMonth);

        if(yearStem.mainGod.equals(dayPillar.element)){
            s += Math.round((1 - ratio) * yearStem.mainScore);
        }else{
            if(yearStem.middleGod.equals(dayPillar.element)){
                s += Math.round(yearStem.middleScore * (1 - ratio));
            }

            if(yearStem.residualGod.equals(dayPillar.element)){
                s += Math.round((1 - ratio) * yearStem.residualScore);
            }
        }

        return s;
    }

    /**
     * Each relation step feeds main, middle and then residual god, so a god repeated within one
     * entry keeps the main score.
     */
    private void applyYearRelations(){
        addCandidate(yearStem.mainGod, yearStem.mainScore);
        addCandidate(yearStem.middleGod, yearStem.middleScore);
        addCandidate(yearStem.residualGod, yearStem.residualScore);
    }

    private void applyMonthRelations(){
        addMonthCandidate(monthStem.mainGod, monthStem.mainScore);
        addMonthCandidate(monthStem.middleGod, monthStem.middleScore);
        addMonthCandidate(monthStem.residualGod, monthStem.residualScore);
    }

    private void applyDayRelations(){
        addDayCandidate(dayStem.mainGod, dayStem.mainScore);
        addDayCandidate(dayStem.middleGod, dayStem.middleScore);
        addDayCandidate(dayStem.residualGod, dayStem.residualScore);
    }

    private void applyHourRelations(){
        addHourCandidate(hourStem.mainGod, hourStem.mainScore);
        addHourCandidate(hourStem.middleGod, hourStem.middleScore);
        addHourCandidate(hourStem.residualGod, hourStem.residualScore);
    }

    /**
     * Pillars are rescaled first, each against its previous and next pillar, with null at the year
     * and hour ends. Since adjustByBranch reads only neighbours' names, this order does not change
     * the relation scores.
     */
    private void linkPillars(){
        yearPillar.adjustByBranch(yearStem, null, monthPillar);
        monthPillar.adjustByBranch(monthStem, yearPillar, dayPillar);
        dayPillar.adjustByBranch(dayStem, monthPillar, hourPillar);
        hourPillar.adjustByBranch(hourStem, dayPillar, null);

        // Branch entries are adjusted afterwards, each given its already rescaled pillar and its
        // neighbouring entries in year-to-hour order.
        yearStem.adjustStrength(yearPillar, null, monthStem);
        monthStem.adjustStrength(monthPillar, yearStem, dayStem);
        dayStem.adjustStrength(dayPillar, monthStem, hourStem);
        hourStem.adjustStrength(hourPillar, dayStem, null);
    }

    // discount applied to later stems, growing with the number of unmatched stems
    double hiddenWeight(int monthCount){
        // Counts 0, 1, 2 and 3 map to 0.0, 0.1, 0.2 and 0.4; any other count gives 0.0.
        double ratio = 0.0;

        if(monthCount == 3){
            ratio = 0.4;
        }else if(monthCount == 2){
            ratio = 0.2;
        }else if(monthCount == 1){
            ratio = 0.1;
        }

        return ratio;
    }

    /**
     * linkPillars must run before scoring so the candidates see rescaled weights. Calling this
     * again rescales the pillars a second time and only appends elements not yet present.
     */
    public ArrayList<TextSpan> calculate(){
        linkPillars();

        addDayPillarCandidate();
        addYearCandidate();
        addMonthStemCandidate();
        addHourStemCandidate();

        applyYearRelations();
        applyMonthRelations();
        applyDayRelations();
        applyHourRelations();

        return results;
    }

    /**
     * A duplicate text is dropped, so the first score recorded for an element is kept.
     */
    public void addResult(TextSpan item){
        if(hasResult(item)){
            return;
        }

        results.add(item);
    }

    /**
     * Linear scan comparing text only; startPos is ignored.
     */
    boolean hasResult(TextSpan item){
        boolean found = false;

        for (int i = 0; i < results.size(); i++ ){
            if(results.get(i).text.equals(item.text)){
                found = true;
                break;
            }
        }

        return found;
    }
}

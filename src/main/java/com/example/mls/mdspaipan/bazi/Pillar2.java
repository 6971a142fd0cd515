/*
 * Holds one pillar's name, element and integer weight, and rescales that weight from its branch
 * and its neighbours. adjustByBranch first multiplies the weight by fixed factors when
 * BaziCalculator tests of the name against the branch's ganZhi hold. It then resets the positive
 * and negative scores, sums relation scores against the previous and next pillars' names, and
 * scales the weight by the net result. isSameElementStronger lets callers compare pillars that
 * share an element.
 */
package com.example.mls.mdspaipan.bazi;

public class Pillar2 {

    public String name = "";
    public String element = "";
    public int weight = 0;
    public int positiveScore = 0;
    public int negativeScore = 0;

    /**
     * Copies only name and weight. The element is derived again from the name, with a fixed
     * element string used when BaziCalculator returns null, and both scores start at zero.
     */
    public Pillar2(Pillar2 p){
        name = p.name;
        weight = p.weight;
        element = BaziCalculator.getStemElement(name);
        if(element == null){
            element = "木";
        }
    }

    /**
     * Leaves element empty, so isSameElementStronger only matches another pillar whose element is
     * also empty.
     */
    public Pillar2(String item, int score){
        name = item;
        weight = score;
    }

    /**
     * The four checks are independent, so one neighbour can add to both totals. For example, being
     * controlled by a neighbour of the same yin-yang adds 50 negative.
     */
    private void addRelationScores(Pillar2 other){
        if (other == null){
            return;
        }

        String otherName = other.name;

        if(BaziCalculator.isStemControlledBy(name, otherName)){
            if(BaziCalculator.sameYinYang(name, otherName)){
                negativeScore += 50;
            }else{
                negativeScore += 30;
            }
        }

        if(BaziCalculator.isStemControlledBy(otherName, name)){
            if(BaziCalculator.sameYinYang(otherName, name)){
                negativeScore += 30;
            }else{
                negativeScore += 20;
            }
        }

        if(BaziCalculator.isStemGeneratedBy(name, otherName)){
            if(BaziCalculator.sameYinYang(name, otherName)){
                positiveScore += 20;
            }else{
                positiveScore += 30;
            }
        }

        if(BaziCalculator.isStemGeneratedBy(otherName, name)){
            if(BaziCalculator.sameYinYang(otherName, name)){
                negativeScore += 20;
            }else{
                negativeScore += 30;
            }
        }
    }

    public void adjustByBranch(Pillar branch, Pillar2 lastZhu, Pillar2 nextZhu){

        String gzItem = branch.ganZhi;
        if(BaziCalculator.isBranchControlledBy(name, gzItem)){
            weight = (int)Math.round(weight * 1.3);
        }

        if(new BaziCalculator().isTianYiGuiRen(name, gzItem)){
            weight = (int)Math.round(weight * 0.7);
        }

        if(new BaziCalculator().isWenChangStar(name, gzItem)){
            weight = (int)Math.round(weight * 0.7);
        }

        if(new BaziCalculator().isJinYuCarriage(name, gzItem)){
            weight = (int)Math.round(weight * 0.5);
        }

        if(new BaziCalculator().isYiMa(name, gzItem)){
            weight = (int)Math.round(weight * 1.3);
        }

        // Reset here so repeated calls don't pile up scores, though the weight itself compounds
        // across calls.
        positiveScore = 0;
        negativeScore = 0;

        addRelationScores(lastZhu);
        addRelationScores(nextZhu);

        // Only the lower side is clamped. Weight 100 with positive 30 and negative 50 gives diff
        // -20, multiplier 0.8 and weight 80. A diff at or below -100 drives the weight to 0, and a
        // large positive diff has no cap.
        int diff = positiveScore - negativeScore;
        diff = Math.max(-100, diff);
        float factor = (float)(diff / 100.0);

        float multi = factor + 1.0F;
        weight = Math.round(multi * weight);
    }


    /**
     * True only for the same element with a strictly greater weight, so equal weights return
     * false.
     */
    boolean isSameElementStronger(Pillar2 other){
        if(other.element.equals(element)
                && other.weight > weight){
            return true;
        }
        return false;
    }

}

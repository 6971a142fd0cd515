/*
 * Supplies lookup tables and rule checks for stems, branches and sixty-cycle pillars, all held as
 * Chinese strings and compared with equals. Index helpers turn a stem or branch into a position,
 * and the table readers shift that position by one, because row 0 and column 0 of each
 * two-dimensional table hold labels. Dozens of predicates each encode one fixed relation as a list
 * of accepted pairs. The four star methods run many of these predicates against the year, month,
 * day or hour branch and join the matched labels with spaces. Those star methods read their
 * pillars from static AppConfig fields, so those fields must hold strings of at least two
 * characters before any star method is called. Predicates return false for strings outside their
 * tables, while lookups return -1, an empty string, null or a fallback index, depending on the
 * method.
 */
package com.example.mls.mdspaipan.bazi;

import com.example.mls.mdspaipan.Us.AppConfig;

/**
 * No instance fields are declared, so an instance method's result depends only on its arguments,
 * the static tables and, for the star methods, the AppConfig fields; any instance gives the same
 * answers.
 */
public class BaziCalculator {
    /**
     * Sixty pillars in cycle order. Entry i pairs tiangan[i % 10] with dizhi[i % 12]; for example,
     * i = 12 gives tiangan[2] and dizhi[0], which is 丙子. indexOfJiazi returns positions in this
     * array, and the groups in getVoidBranches and getNaYin follow the same order.
     */
    public final static String jiazi[] = {"甲子", "乙丑", "丙寅", "丁卯", "戊辰", "己巳", "庚午", "辛未", "壬申", "癸酉",
            "甲戌", "乙亥", "丙子", "丁丑", "戊寅", "己卯", "庚辰", "辛巳", "壬午", "癸未",
            "甲申", "乙酉", "丙戌", "丁亥", "戊子", "己丑", "庚寅", "辛卯", "壬辰", "癸巳",
            "甲午", "乙未", "丙申", "丁酉", "戊戌", "己亥", "庚子", "辛丑", "壬寅", "癸卯",
            "甲辰", "乙巳", "丙午", "丁未", "戊申", "己酉", "庚戌", "辛亥", "壬子", "癸丑",
            "甲寅", "乙卯", "丙辰", "丁巳", "戊午", "己未", "庚申", "辛酉", "壬戌", "癸亥"};
    /**
     * Ten stems in cycle order. getStemIndex returns positions 0 to 9 in this array, and getTenGod
     * adds one to them to skip the label row and column of tenGodTable.
     */
    public final static String tiangan[] = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    /**
     * Twelve branches starting at 子. indexOfBranch returns 0 to 11 here, while
     * getBranchIndexFromZi returns the same position plus one for the label-headed tables.
     */
    public final static String dizhi[] = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    /**
     * The same twelve branches rotated to start at 寅, so zhiFromYin[i] equals dizhi[(i + 2) % 12].
     * This is the column order of stemLifeTable after its label column, and the order counted by
     * getBranchOrder.
     */
    public final static String zhiFromYin[] = {"寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥", "子", "丑"};
    public final static String jieqi[] = {"立春", "惊蛰", "清明", "立夏", "芒种", "小暑", "立秋", "白露", "寒露", "立冬", "大雪", "小寒"};
    /**
     * Each pillarsFrom array is twelve consecutive entries of jiazi, so the stem and the branch
     * both step forward by one per index. The five arrays ending in Yin start at a 寅 pillar and
     * are returned by getMonthPillars; the five ending in Zi start at a 子 pillar and are returned
     * by getZiHourPillars. Those methods hand back these shared arrays themselves, so a caller
     * that writes into a returned array changes it for every later caller.
     */
    public final static String pillarsFromBingYin[] = {"丙寅", "丁卯", "戊辰", "己巳", "庚午", "辛未", "壬申", "癸酉", "甲戌", "乙亥", "丙子", "丁丑"};
    public final static String pillarsFromWuYin[] = {"戊寅", "己卯", "庚辰", "辛巳", "壬午", "癸未", "甲申", "乙酉", "丙戌", "丁亥", "戊子", "己丑"};
    public final static String pillarsFromGengYin[] = {"庚寅", "辛卯", "壬辰", "癸巳", "甲午", "乙未", "丙申", "丁酉", "戊戌", "己亥", "庚子", "辛丑"};
    public final static String pillarsFromRenYin[] = {"壬寅", "癸卯", "甲辰", "乙巳", "丙午", "丁未", "戊申", "己酉", "庚戌", "辛亥", "壬子", "癸丑"};
    public final static String pillarsFromJiaYin[] = {"甲寅", "乙卯", "丙辰", "丁巳", "戊午", "己未", "庚申", "辛酉", "壬戌", "癸亥", "甲子", "乙丑"};
    /**
     * Identical to the first twelve entries of jiazi. Across the five Zi arrays the starting stem
     * moves two places per group: 甲, 丙, 戊, 庚, 壬.
     */
    public final static String pillarsFromJiaZi[] = {"甲子", "乙丑", "丙寅", "丁卯", "戊辰", "己巳", "庚午", "辛未", "壬申", "癸酉", "甲戌", "乙亥"};
    public final static String pillarsFromBingZi[] = {"丙子", "丁丑", "戊寅", "己卯", "庚辰", "辛巳", "壬午", "癸未", "甲申", "乙酉", "丙戌", "丁亥"};
    public final static String pillarsFromWuZi[] = {"戊子", "己丑", "庚寅", "辛卯", "壬辰", "癸巳", "甲午", "乙未", "丙申", "丁酉", "戊戌", "己亥"};
    public final static String pillarsFromGengZi[] = {"庚子", "辛丑", "壬寅", "癸卯", "甲辰", "乙巳", "丙午", "丁未", "戊申", "己酉", "庚戌", "辛亥"};
    public final static String pillarsFromRenZi[] = {"壬子", "癸丑", "甲寅", "乙卯", "丙辰", "丁巳", "戊午", "己未", "庚申", "辛酉", "壬戌", "癸亥"};

    /**
     * Linear search over tiangan. A null or unmatched argument, including a string longer than one
     * character, gives -1.
     */
    public static int getStemIndex(String stem) {
        for (int i = 0; i < 10; i++) {
            if (tiangan[i].equals(stem)) return i;
        }
        return -1;
    }

    /**
     * Returns 0 to 11 counting from 子 (for example, 寅 gives 2), or -1 when nothing matches.
     * getBranchOrder and getBranchIndexFromYin count from 寅 instead, starting at 1.
     */
    public static int indexOfBranch(String branch) {
        for (int i = 0; i < 12; i++) {
            if (dizhi[i].equals(branch)) return i;
        }
        return -1;
    }

    // 干进一位，支进三位
    public String getNextPillar(String pillar) {
        // Only the first two characters are read, so the pillar must have at least two, or
        // substring throws.
        String stem = pillar.substring(0, 1);
        String branch = pillar.substring(1, 2);
        int stemIndex = getStemIndex(stem);
        int branchIndex = indexOfBranch(branch);
        // An index of -1 from an unknown stem or branch is not rejected: (-1 + 1) % 10 is 0 and
        // (-1 + 3) % 12 is 2, so it becomes 甲 or 寅. Known inputs wrap: 甲子 gives 乙卯, and 癸亥 gives
        // stem (9 + 1) % 10 = 0 and branch (11 + 3) % 12 = 2, which is 甲寅.
        int newStemIndex = (stemIndex + 1) % 10;
        int newBranchIndex = (branchIndex + 3) % 12;
        return tiangan[newStemIndex] + dizhi[newBranchIndex];
    }

    /**
     * Every listed pair also appears with its arguments swapped, so argument order does not change
     * the result. A branch paired with itself counts only for 辰, 午, 酉 and 亥; for example, 子 with 子
     * returns false. A null first argument throws NullPointerException from equals.
     */
    public static boolean isPunishPair(String branch1, String branch2) {
        boolean punishPair = (branch1.equals("子") && branch2.equals("卯")) || (branch1.equals("卯") && branch2.equals("子")) ||
                (branch1.equals("丑") && branch2.equals("未")) || (branch1.equals("未") && branch2.equals("丑")) ||
                (branch1.equals("丑") && branch2.equals("戌")) || (branch1.equals("戌") && branch2.equals("丑")) ||
                (branch1.equals("未") && branch2.equals("戌")) || (branch1.equals("戌") && branch2.equals("未")) ||
                (branch1.equals("未") && branch2.equals("戌")) || (branch1.equals("戌") && branch2.equals("未")) ||
                (branch1.equals("巳") && branch2.equals("申")) || (branch1.equals("申") && branch2.equals("巳")) ||
                (branch1.equals("巳") && branch2.equals("寅")) || (branch1.equals("寅") && branch2.equals("巳")) ||
                (branch1.equals("申") && branch2.equals("寅")) || (branch1.equals("寅") && branch2.equals("申")) ||
                (branch1.equals("辰") && branch2.equals("辰")) || (branch1.equals("午") && branch2.equals("午")) ||
                (branch1.equals("酉") && branch2.equals("酉")) || (branch1.equals("亥") && branch2.equals("亥"));
        return punishPair;
    }

    /**
     * Each branch has exactly one partner here, and every pair is listed both ways, so the check
     * is symmetric: 子 with 酉 and 酉 with 子 both return true. The star methods pass the year branch
     * first.
     */
    public static boolean isTianXi(String zhi1, String zhi2) {
        boolean spoil = ((zhi1.equals("子") && zhi2.equals("酉")) ||
                (zhi1.equals("丑") && zhi2.equals("申")) ||
                (zhi1.equals("寅") && zhi2.equals("未")) ||
                (zhi1.equals("卯") && zhi2.equals("午")) ||
                (zhi1.equals("辰") && zhi2.equals("巳")) ||
                (zhi1.equals("巳") && zhi2.equals("辰")) ||
                (zhi1.equals("午") && zhi2.equals("卯")) ||
                (zhi1.equals("未") && zhi2.equals("寅")) ||
                (zhi1.equals("申") && zhi2.equals("丑")) ||
                (zhi1.equals("酉") && zhi2.equals("子")) ||
                (zhi1.equals("戌") && zhi2.equals("亥")) ||
                (zhi1.equals("亥") && zhi2.equals("戌")));
        return spoil;
    }

    /**
     * Returns the 0-based position in jiazi (for example, 甲戌 gives 10), or -1 when the string is
     * not one of the sixty pillars.
     */
    public static int indexOfJiazi(String jiazi2) {
        for (int i = 0; i < jiazi.length; i++) {
            if (jiazi[i].equals(jiazi2)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the first character of the argument is read, so it may be a stem or a whole day pillar,
     * but an empty string makes substring throw. Stems five places apart share one list. An
     * unknown first character returns null, which callers must check before indexing. Example: 乙
     * selects pillarsFromBingZi, whose entry 0 is 丙子 and entry 2 is 戊寅.
     */
    public static String[] getZiHourPillars(String liuri) {
        String day = liuri.substring(0, 1);
        if (day.equals("甲") || day.equals("己")) {
            return pillarsFromJiaZi;
        } else if (day.equals("乙") || day.equals("庚")) {
            return pillarsFromBingZi;
        } else if (day.equals("丙") || day.equals("辛")) {
            return pillarsFromWuZi;
        } else if (day.equals("丁") || day.equals("壬")) {
            return pillarsFromGengZi;
        } else if (day.equals("戊") || day.equals("癸")) {
            return pillarsFromRenZi;
        } else {
            return null;
        }
    }

    /**
     * This is the same stem grouping as getZiHourPillars, but keyed by the year stem, and the
     * tables start from the 寅 branch. Example: year 甲 gives 丙寅 first, whereas the 子-based list
     * starts with 甲子.
     */
    public static String[] getMonthPillars(String yearPillar) {
        // As in getZiHourPillars, only the first character is read, and an unknown year stem
        // returns null. For example, 丙 selects pillarsFromGengYin, running from 庚寅 at index 0 to
        // 辛丑 at index 11. The shared static array itself is returned.
        String yearStem = yearPillar.substring(0, 1);
        if (yearStem.equals("甲") || yearStem.equals("己")) {
            return pillarsFromBingYin;
        } else if (yearStem.equals("乙") || yearStem.equals("庚")) {
            return pillarsFromWuYin;
        } else if (yearStem.equals("丙") || yearStem.equals("辛")) {
            return pillarsFromGengYin;
        } else if (yearStem.equals("丁") || yearStem.equals("壬")) {
            return pillarsFromRenYin;
        } else if (yearStem.equals("戊") || yearStem.equals("癸")) {
            return pillarsFromJiaYin;
        } else {
            return null;
        }
    }

    // 按月份与地支查月/时表
    private String getMonthBranch(int month, String hourBranch) {
        // getBranchIndexFromZi returns 1 to 12, so column 0 (the header labels) is never read. An
        // unrecognised hour branch falls back to the 子 column instead of failing.
        return monthHourTable[month][getBranchIndexFromZi(hourBranch)];
    }

    // 根据地支返回地支表的索引
    private int getBranchIndexFromZi(String branch) {
        // For the twelve branches this equals indexOfBranch plus one, giving columns 1 to 12 of
        // monthHourTable and hourBranchTable, whose column 0 holds the month labels. A null
        // argument throws NullPointerException from the switch.
        switch (branch) {
            case "子":
                return 1;
            case "丑":
                return 2;
            case "寅":
                return 3;
            case "卯":
                return 4;
            case "辰":
                return 5;
            case "巳":
                return 6;
            case "午":
                return 7;
            case "未":
                return 8;
            case "申":
                return 9;
            case "酉":
                return 10;
            case "戌":
                return 11;
            case "亥":
                return 12;
            default:
                // Any other input maps to the 子 column, so a bad branch still returns a valid
                // cell.
                return 1;
        }
    }

    // 日干对另一天干的十神
    public static String getTenGod(String dayStem, String pillarStem) {
        // getStemIndex gives 0 to 9 or -1, and the check below turns -1 into an empty result
        // instead of reading a label row or column.
        int dayStemIndex = getStemIndex(dayStem);
        int pillarStemIndex = getStemIndex(pillarStem);
        if (dayStemIndex < 0 || dayStemIndex >= 10 || pillarStemIndex < 0 || pillarStemIndex >= 10) {
            return "";
        }
        // Both indexes move up by one because row 0 and column 0 of tenGodTable are labels.
        // Example: day 甲 is index 0 and 丙 is index 2, so this reads tenGodTable[1][3], which is
        // 食神.
        return tenGodTable[dayStemIndex + 1][pillarStemIndex + 1];
    }

    /**
     * Eleven rows of eleven cells. Row 0 and column 0 are labels; the row picks the day stem and
     * the column picks the other stem. Each row holds 比肩 in the column whose stem equals the row's
     * stem, so getTenGod of a stem against itself always returns 比肩.
     */
    static String tenGodTable[][] = {
            {"日/干", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"},
            {"甲", "比肩", "劫财", "食神", "伤官", "偏财", "正财", "七杀", "正官", "偏印", "正印"},
            {"乙", "劫财", "比肩", "伤官", "食神", "正财", "偏财", "正官", "七杀", "正印", "偏印"},
            {"丙", "偏印", "正印", "比肩", "劫财", "食神", "伤官", "偏财", "正财", "七杀", "正官"},
            {"丁", "正印", "偏印", "劫财", "比肩", "伤官", "食神", "正财", "偏财", "正官", "七杀"},
            {"戊", "七杀", "正官", "偏印", "正印", "比肩", "劫财", "食神", "伤官", "偏财", "正财"},
            {"己", "正官", "七杀", "正印", "偏印", "劫财", "比肩", "伤官", "食神", "正财", "偏财"},
            {"庚", "偏财", "正财", "七杀", "正官", "偏印", "正印", "比肩", "劫财", "食神", "伤官"},
            {"辛", "正财", "偏财", "正官", "七杀", "正印", "偏印", "劫财", "比肩", "伤官", "食神"},
            {"壬", "食神", "伤官", "偏财", "正财", "七杀", "正官", "偏印", "正印", "比肩", "劫财"},
            {"癸", "伤官", "食神", "正财", "偏财", "正官", "七杀", "正印", "偏印", "劫财", "比肩"}
    };

    /**
     * Rows 1 to 12 are months and columns follow the 子 to 亥 hour branch after the label column.
     * Along a row the branch steps backward through the cycle. Row 1 starts at 卯 under 子. Each
     * later month starts one branch earlier.
     */
    static String monthHourTable[][] = {{"月/时", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"},
            {"1", "卯", "寅", "丑", "子", "亥", "戌", "酉", "申", "未", "午", "巳", "辰"},
            {"2", "寅", "丑", "子", "亥", "戌", "酉", "申", "未", "午", "巳", "辰", "卯"},
            {"3", "丑", "子", "亥", "戌", "酉", "申", "未", "午", "巳", "辰", "卯", "寅"},
            {"4", "子", "亥", "戌", "酉", "申", "未", "午", "巳", "辰", "卯", "寅", "丑"},
            {"5", "亥", "戌", "酉", "申", "未", "午", "巳", "辰", "卯", "寅", "丑", "子"},
            {"6", "戌", "酉", "申", "未", "午", "巳", "辰", "卯", "寅", "丑", "子", "亥"},
            {"7", "酉", "申", "未", "午", "巳", "辰", "卯", "寅", "丑", "子", "亥", "戌"},
            {"8", "申", "未", "午", "巳", "辰", "卯", "寅", "丑", "子", "亥", "戌", "酉"},
            {"9", "未", "午", "巳", "辰", "卯", "寅", "丑", "子", "亥", "戌", "酉", "申"},
            {"10", "午", "巳", "辰", "卯", "寅", "丑", "子", "亥", "戌", "酉", "申", "未"},
            {"11", "巳", "辰", "卯", "寅", "丑", "子", "亥", "戌", "酉", "申", "未", "午"},
            {"12", "辰", "卯", "寅", "丑", "子", "亥", "戌", "酉", "申", "未", "午", "巳"}
    };

    /**
     * Same layout as monthHourTable, but along a row the branch steps forward through the cycle,
     * and each later month starts one branch later. Row 1 starts at 卯 under 子, row 10 at 子 and row
     * 12 at 寅. getHourBranch reads it. Example: month 2 with hour 子 reads column 1 of row 2, which
     * is 辰.
     */
    static String hourBranchTable[][] = {{"月/时", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"},
            {"1", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥", "子", "丑", "寅"},
            {"2", "辰", "巳", "午", "未", "申", "酉", "戌", "亥", "子", "丑", "寅", "卯"},
            {"3", "巳", "午", "未", "申", "酉", "戌", "亥", "子", "丑", "寅", "卯", "辰"},
            {"4", "午", "未", "申", "酉", "戌", "亥", "子", "丑", "寅", "卯", "辰", "巳"},
            {"5", "未", "申", "酉", "戌", "亥", "子", "丑", "寅", "卯", "辰", "巳", "午"},
            {"6", "申", "酉", "戌", "亥", "子", "丑", "寅", "卯", "辰", "巳", "午", "未"},
            {"7", "酉", "戌", "亥", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申"},
            {"8", "戌", "亥", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉"},
            {"9", "亥", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌"},
            {"10", "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"},
            {"11", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥", "子"},
            {"12", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥", "子", "丑"}
    };

    // stem2 生 stem1
    public static boolean isStemGeneratedBy(String stem1, String stem2) {
        // Argument order matters. The result is true when stem2 belongs to the pair just before
        // stem1 in the order 甲乙, 丙丁, 戊己, 庚辛, 壬癸, wrapping from 壬癸 back to 甲乙. So 丙 with 甲 is true,
        // but 甲 with 丙 is false.
        return ((stem1.equals("甲") || stem1.equals("乙")) && (stem2.equals("壬") || stem2.equals("癸"))) ||
                ((stem1.equals("丙") || stem1.equals("丁")) && (stem2.equals("甲") || stem2.equals("乙"))) ||
                ((stem1.equals("戊") || stem1.equals("己")) && (stem2.equals("丙") || stem2.equals("丁"))) ||
                ((stem1.equals("庚") || stem1.equals("辛")) && (stem2.equals("戊") || stem2.equals("己"))) ||
                ((stem1.equals("壬") || stem1.equals("癸")) && (stem2.equals("庚") || stem2.equals("辛")));
    }

    public static String getBranchYinYang(String branch) {
        // Returns 阳 for 亥, 寅, 辰, 巳, 申 and 戌, 阴 for the other six branches, and an empty string for
        // anything else. Because of that empty string, two unknown branches compare as equal in
        // sameBranchPolarity.
        if (branch.equals("亥") || branch.equals("寅") || branch.equals("辰") || branch.equals("巳") || branch.equals("申") || branch.equals("戌")) {
            return "阳";
        } else if (branch.equals("丑") || branch.equals("卯") || branch.equals("午") || branch.equals("未") || branch.equals("酉") || branch.equals("子")) {
            return "阴";
        }
        return "";
    }

    public static String getStemCombination(String gan) {
        // Returns the two-stem label that stemLifeTable uses for the same grouping as
        // getStemGroup, such as 乙庚 for 庚. Unknown stems give an empty string.
        if (gan.equals("甲") || gan.equals("己")) {
            return "甲己";
        } else if (gan.equals("乙") || gan.equals("庚")) {
            return "乙庚";
        } else if (gan.equals("丙") || gan.equals("辛")) {
            return "丙辛";
        } else if (gan.equals("丁") || gan.equals("壬")) {
            return "丁壬";
        } else if (gan.equals("戊") || gan.equals("癸")) {
            return "戊癸";
        }
        return "";
    }

    // 地支藏干
    public static String[] getHiddenStems(String zhi) {
        // 根据地支名称返回对应的藏干
        String[] stems = {"0", "0", "0"};
        // A fresh three-slot array is returned on each call. Slots that a branch does not fill
        // keep the string "0", not null, so callers must skip "0" entries. For example, 子 gives 癸,
        // "0", "0"; 午 gives 丁, 己, "0"; an unknown branch gives three "0" entries. The checks are
        // separate ifs, but at most one can match because the branch strings differ.
        if (zhi.equals("子")) {
            stems[0] = "癸";
        }
        if (zhi.equals("卯")) {
            stems[0] = "乙";
        }
        if (zhi.equals("午")) {
            stems[0] = "丁";
            stems[1] = "己";
        }
        if (zhi.equals("酉")) {
            stems[0] = "辛";
        }
        if (zhi.equals("寅")) {
            stems[0] = "甲";
            stems[1] = "丙";
            stems[2] = "戊";
        }
        if (zhi.equals("巳")) {
            stems[0] = "丙";
            stems[1] = "庚";
            stems[2] = "戊";
        }
        if (zhi.equals("申")) {
            stems[0] = "庚";
            stems[1] = "壬";
            stems[2] = "戊";
        }
        if (zhi.equals("亥")) {
            stems[0] = "壬";
            stems[1] = "甲";
        }
        if (zhi.equals("丑")) {
            stems[0] = "己";
            stems[1] = "癸";
            stems[2] = "辛";
        }
        if (zhi.equals("辰")) {
            stems[0] = "戊";
            stems[1] = "乙";
            stems[2] = "癸";
        }
        if (zhi.equals("未")) {
            stems[0] = "己";
            stems[1] = "丁";
            stems[2] = "乙";
        }
        if (zhi.equals("戌")) {
            stems[0] = "戊";
            stems[1] = "辛";
            stems[2] = "丁";
        }
        return stems;
    }

    public static String getYinYang(String stem) {
        // Returns 阳 for 甲, 丙, 戊, 庚 and 壬 (the even positions of tiangan), 阴 for the odd ones, and
        // an empty string otherwise. The star methods pass this result to isYuanChen, so an
        // unknown year stem sends that method to its second table.
        if (stem.equals("甲") || stem.equals("丙") || stem.equals("戊") || stem.equals("庚") || stem.equals("壬")) {
            return "阳";
        } else if (stem.equals("乙") || stem.equals("丁") || stem.equals("己") || stem.equals("辛") || stem.equals("癸")) {
            return "阴";
        }
        return "";
    }

    public static int getBranchOrder(String branch) {
        // Counts from 寅 as 1 up to 丑 as 12 (for example, 子 gives 11) and returns -1 for anything
        // else. getBranchIndexFromYin uses the same numbering but falls back to 1.
        if (branch.equals("寅")) {
            return 1;
        }
        if (branch.equals("卯")) {
            return 2;
        }
        if (branch.equals("辰")) {
            return 3;
        }
        if (branch.equals("巳")) {
            return 4;
        }
        if (branch.equals("午")) {
            return 5;
        }
        if (branch.equals("未")) {
            return 6;
        }
        if (branch.equals("申")) {
            return 7;
        }
        if (branch.equals("酉")) {
            return 8;
        }
        if (branch.equals("戌")) {
            return 9;
        }
        if (branch.equals("亥")) {
            return 10;
        }
        if (branch.equals("子")) {
            return 11;
        }
        if (branch.equals("丑")) {
            return 12;
        }
        return -1;
    }

    public static String getStemElement(String stem) {
        // Unknown stems return null rather than an empty string, so a caller that calls equals on
        // the result would throw.
        if (stem.equals("甲") || stem.equals("乙")) {
            return "木";
        } else if (stem.equals("丙") || stem.equals("丁")) {
            return "火";
        } else if (stem.equals("戊") || stem.equals("己")) {
            return "土";
        } else if (stem.equals("庚") || stem.equals("辛")) {
            return "金";
        } else if (stem.equals("壬") || stem.equals("癸")) {
            return "水";
        }
        return null;
    }

    public static String getBranchElement(String zhi) {
        // 辰, 戌, 丑 and 未 all map to 土, so four branches share one element while the others come in
        // pairs. Unknown input returns null.
        if (zhi.equals("寅") || zhi.equals("卯")) {
            return "木";
        }
        if (zhi.equals("巳") || zhi.equals("午")) {
            return "火";
        }
        if (zhi.equals("丑") || zhi.equals("辰") || zhi.equals("未") || zhi.equals("戌")) {
            return "土";
        }
        if (zhi.equals("申") || zhi.equals("酉")) {
            return "金";
        }
        if (zhi.equals("亥") || zhi.equals("子")) {
            return "水";
        }
        return null;
    }

    public static boolean sameYinYang(String stem1, String stem2) {
        // Two unknown stems both map to an empty string and so count as the same. A null argument
        // throws inside getYinYang.
        return getYinYang(stem1).equals(getYinYang(stem2));
    }

    public static boolean sameBranchPolarity(String zhi1, String zhi2) {
        // Same rule for branches through getBranchYinYang, so two unknown branches also compare as
        // equal.
        return getBranchYinYang(zhi1).equals(getBranchYinYang(zhi2));
    }

    public static boolean isBranchControlledBy(String zhi1, String zhi2) {
        // The result is true when zhi2 controls zhi1, so order matters: 子 with 辰 is true, while 辰
        // with 子 is false. The 土 branches are split across two lines, 辰戌 and 丑未, and each pair
        // appears once as zhi1 and once as zhi2.
        return ((zhi1.equals("子") || zhi1.equals("亥")) && (zhi2.equals("辰") || zhi2.equals("戌"))) ||
                ((zhi1.equals("子") || zhi1.equals("亥")) && (zhi2.equals("丑") || zhi2.equals("未"))) ||
                ((zhi1.equals("寅") || zhi1.equals("卯")) && (zhi2.equals("申") || zhi2.equals("酉"))) ||
                ((zhi1.equals("巳") || zhi1.equals("午")) && (zhi2.equals("亥") || zhi2.equals("子"))) ||
                ((zhi1.equals("辰") || zhi1.equals("戌")) && (zhi2.equals("寅") || zhi2.equals("卯"))) ||
                ((zhi1.equals("丑") || zhi1.equals("未")) && (zhi2.equals("寅") || zhi2.equals("卯"))) ||
                ((zhi1.equals("申") || zhi1.equals("酉")) && (zhi2.equals("巳") || zhi2.equals("午")));
    }

    public static boolean isTriadPair(String zhi1, String zhi2) {
        // Symmetric, because every pair is listed both ways. Each accepted pair holds one of 子, 卯,
        // 午 or 酉 together with a neighbour from its three-branch group. So 巳 with 酉 is true, but 巳
        // with 丑 is false.
        boolean trine = (zhi1.equals("巳") && zhi2.equals("酉")) ||
                (zhi2.equals("巳") && zhi1.equals("酉")) ||
                (zhi1.equals("酉") && zhi2.equals("丑")) ||
                (zhi2.equals("酉") && zhi1.equals("丑")) ||
                (zhi1.equals("申") && zhi2.equals("子")) ||
                (zhi2.equals("申") && zhi1.equals("子")) ||
                (zhi1.equals("子") && zhi2.equals("辰")) ||
                (zhi2.equals("子") && zhi1.equals("辰")) ||
                (zhi1.equals("亥") && zhi2.equals("卯")) ||
                (zhi2.equals("亥") && zhi1.equals("卯")) ||
                (zhi1.equals("卯") && zhi2.equals("未")) ||
                (zhi2.equals("卯") && zhi1.equals("未")) ||
                (zhi1.equals("寅") && zhi2.equals("午")) ||
                (zhi2.equals("寅") && zhi1.equals("午")) ||
                (zhi1.equals("午") && zhi2.equals("戌")) ||
                (zhi2.equals("午") && zhi1.equals("戌"));
        return trine;
    }

    public static boolean isStemControlledBy(String stem1, String stem2) {
        // The result is true when stem2 controls stem1, so 甲 with 庚 is true and 庚 with 甲 is false.
        return ((stem1.equals("甲") || stem1.equals("乙")) && (stem2.equals("庚") || stem2.equals("辛"))) ||
                ((stem1.equals("丙") || stem1.equals("丁")) && (stem2.equals("壬") || stem2.equals("癸"))) ||
                ((stem1.equals("戊") || stem1.equals("己")) && (stem2.equals("甲") || stem2.equals("乙"))) ||
                ((stem1.equals("庚") || stem1.equals("辛")) && (stem2.equals("丙") || stem2.equals("丁"))) ||
                ((stem1.equals("壬") || stem1.equals("癸")) && (stem2.equals("戊") || stem2.equals("己")));
    }

    // 天干与地支五行相同
    public static boolean isSameElementStemBranch(String stem, String zhi) {
        // For known inputs this gives the same answer as comparing getStemElement(stem) with
        // getBranchElement(zhi), including all four 土 branches for 戊 and 己.
        return ((stem.equals("甲") || stem.equals("乙")) && (zhi.equals("寅") || zhi.equals("卯"))) ||
                ((stem.equals("丙") || stem.equals("丁")) && (zhi.equals("巳") || zhi.equals("午"))) ||
                ((stem.equals("戊") || stem.equals("己")) && (zhi.equals("辰") || zhi.equals("戌") || zhi.equals("丑") || zhi.equals("未"))) ||
                ((stem.equals("庚") || stem.equals("辛")) && (zhi.equals("申") || zhi.equals("酉"))) ||
                ((stem.equals("壬") || stem.equals("癸")) && (zhi.equals("亥") || zhi.equals("子")));
    }

    // 天干克地支
    public static boolean isStemControlsBranch(String stem, String zhi) {
        // The stem's element must control the branch's element. The branch groups match
        // getBranchElement, so for example 甲 against any of the four 土 branches is true.
        return ((stem.equals("甲") || stem.equals("乙")) && (zhi.equals("辰") || zhi.equals("戌") || zhi.equals("丑") || zhi.equals("未"))) ||
                ((stem.equals("丙") || stem.equals("丁")) && (zhi.equals("申") || zhi.equals("酉"))) ||
                ((stem.equals("戊") || stem.equals("己")) && (zhi.equals("亥") || zhi.equals("子"))) ||
                ((stem.equals("庚") || stem.equals("辛")) && (zhi.equals("寅") || zhi.equals("卯"))) ||
                ((stem.equals("壬") || stem.equals("癸")) && (zhi.equals("巳") || zhi.equals("午")));
    }

    // 天干生地支
    public static boolean isStemGeneratesBranch(String stem, String zhi) {
        return ((stem.equals("甲") || stem.equals("乙")) && (zhi.equals("巳") || zhi.equals("午"))) ||
                ((stem.equals("丙") || stem.equals("丁")) && (zhi.equals("辰") || zhi.equals("戌") || zhi.equals("丑") || zhi.equals("未"))) ||
                ((stem.equals("戊") || stem.equals("己")) && (zhi.equals("申") || zhi.equals("酉"))) ||
                ((stem.equals("庚") || stem.equals("辛")) && (zhi.equals("亥") || zhi.equals("子"))) ||
                ((stem.equals("壬") || stem.equals("癸")) && (zhi.equals("寅") || zhi.equals("卯")));
    }

    // 地支克天干
    public static boolean isBranchControlsStem(String stem, String zhi) {
        // The parameters are (stem, zhi) even though the name puts the branch first. With the
        // arguments swapped, every comparison fails and the result is false.
        return ((stem.equals("甲") || stem.equals("乙")) && (zhi.equals("申") || zhi.equals("酉"))) ||
                ((stem.equals("丙") || stem.equals("丁")) && (zhi.equals("亥") || zhi.equals("子"))) ||
                ((stem.equals("戊") || stem.equals("己")) && (zhi.equals("寅") || zhi.equals("卯"))) ||
                ((stem.equals("庚") || stem.equals("辛")) && (zhi.equals("巳") || zhi.equals("午"))) ||
                ((stem.equals("壬") || stem.equals("癸")) && (zhi.equals("辰") || zhi.equals("戌") || zhi.equals("丑") || zhi.equals("未")));
    }

    // 地支生天干
    public static boolean isBranchGeneratesStem(String stem, String zhi) {
        // Also takes the stem first. The result is true when the branch's element generates the
        // stem's, for example 甲 with 亥 or 子.
        return ((stem.equals("甲") || stem.equals("乙")) && (zhi.equals("亥") || zhi.equals("子"))) ||
                ((stem.equals("丙") || stem.equals("丁")) && (zhi.equals("寅") || zhi.equals("卯"))) ||
                ((stem.equals("戊") || stem.equals("己")) && (zhi.equals("巳") || zhi.equals("午"))) ||
                ((stem.equals("庚") || stem.equals("辛")) && (zhi.equals("辰") || zhi.equals("戌") || zhi.equals("丑") || zhi.equals("未"))) ||
                ((stem.equals("壬") || stem.equals("癸")) && (zhi.equals("申") || zhi.equals("酉")));
    }

    public static boolean isSixClash(String zhi1, String zhi2) {
        // Symmetric. Each branch has one partner exactly six places away in dizhi, for example 子
        // at 0 and 午 at 6, or 巳 at 5 and 亥 at 11.
        return ((zhi1.equals("子") && zhi2.equals("午")) || (zhi2.equals("子") && zhi1.equals("午"))) ||
                ((zhi1.equals("寅") && zhi2.equals("申")) || (zhi2.equals("寅") && zhi1.equals("申"))) ||
                ((zhi1.equals("卯") && zhi2.equals("酉")) || (zhi2.equals("卯") && zhi1.equals("酉"))) ||
                ((zhi1.equals("辰") && zhi2.equals("戌")) || (zhi2.equals("辰") && zhi1.equals("戌"))) ||
                ((zhi1.equals("巳") && zhi2.equals("亥")) || (zhi2.equals("巳") && zhi1.equals("亥"))) ||
                ((zhi1.equals("丑") && zhi2.equals("未")) || (zhi2.equals("丑") && zhi1.equals("未")));
    }

    public static boolean isSixHarm(String zhi1, String zhi2) {
        // Symmetric. For every accepted pair the two indexOfBranch positions add to 7 or 19, so
        // their sum modulo 12 is 7: 子 0 plus 未 7, or 酉 9 plus 戌 10.
        return (zhi1.equals("子") && zhi2.equals("未")) || (zhi1.equals("未") && zhi2.equals("子")) ||
                (zhi1.equals("丑") && zhi2.equals("午")) || (zhi1.equals("午") && zhi2.equals("丑")) ||
                (zhi1.equals("寅") && zhi2.equals("巳")) || (zhi1.equals("巳") && zhi2.equals("寅")) ||
                (zhi1.equals("卯") && zhi2.equals("辰")) || (zhi1.equals("辰") && zhi2.equals("卯")) ||
                (zhi1.equals("戌") && zhi2.equals("酉")) || (zhi1.equals("酉") && zhi2.equals("戌")) ||
                (zhi1.equals("申") && zhi2.equals("亥")) || (zhi1.equals("亥") && zhi2.equals("申"));
    }

    public static boolean isDestruction(String zhi1, String zhi2) {
        // Symmetric. For every pair the indexOfBranch positions add to 1 or 13, so their sum
        // modulo 12 is 1: 子 0 plus 丑 1, or 巳 5 plus 申 8.
        return (zhi1.equals("子") && zhi2.equals("丑")) || (zhi2.equals("子") && zhi1.equals("丑")) ||
                (zhi1.equals("寅") && zhi2.equals("亥")) || (zhi2.equals("寅") && zhi1.equals("亥")) ||
                (zhi1.equals("卯") && zhi2.equals("戌")) || (zhi2.equals("卯") && zhi1.equals("戌")) ||
                (zhi1.equals("辰") && zhi2.equals("酉")) || (zhi2.equals("辰") && zhi1.equals("酉")) ||
                (zhi1.equals("巳") && zhi2.equals("申")) || (zhi2.equals("巳") && zhi1.equals("申")) ||
                (zhi1.equals("午") && zhi2.equals("未")) || (zhi2.equals("午") && zhi1.equals("未"));
    }

    public static boolean isBranchGeneratedBy(String zhi1, String zhi2) {
        // The result is true when zhi2 generates zhi1, so 寅 with 子 is true and 子 with 寅 is false.
        // Each line groups correctly without extra parentheses because && binds tighter than ||.
        return (zhi1.equals("子") || zhi1.equals("亥")) && (zhi2.equals("申") || zhi2.equals("酉")) ||
                (zhi1.equals("寅") || zhi1.equals("卯")) && (zhi2.equals("子") || zhi2.equals("亥")) ||
                (zhi1.equals("辰") || zhi1.equals("戌")) && (zhi2.equals("巳") || zhi2.equals("午")) ||
                (zhi1.equals("丑") || zhi1.equals("未")) && (zhi2.equals("巳") || zhi2.equals("午")) ||
                (zhi1.equals("巳") || zhi1.equals("午")) && (zhi2.equals("寅") || zhi2.equals("卯")) ||
                (zhi1.equals("申") || zhi1.equals("酉")) && (zhi2.equals("辰") || zhi2.equals("戌")) ||
                (zhi1.equals("申") || zhi1.equals("酉")) && (zhi2.equals("丑") || zhi2.equals("未"));
    }

    public static String getLifeStage(String stem, String zhi) {
        // The twelve checks run in a fixed order and stop at the first match. For each known stem
        // every branch appears in exactly one check, so a valid stem and branch always yield a
        // label, and only unknown input reaches the empty string. Yang stems move forward one
        // branch per stage and yin stems move backward: 甲 has 长 at 亥 and 沐 at 子, while 乙 has 长 at
        // 午 and 沐 at 巳. 戊 follows 丙, and 己 follows 丁.
        if ((stem.equals("甲") && zhi.equals("亥")) || (stem.equals("丙") && zhi.equals("寅")) || (stem.equals("戊") && zhi.equals("寅")) || (stem.equals("庚") && zhi.equals("巳")) || (stem.equals("壬") && zhi.equals("申")) || (stem.equals("乙") && zhi.equals("午")) || (stem.equals("丁") && zhi.equals("酉")) || (stem.equals("己") && zhi.equals("酉")) || (stem.equals("辛") && zhi.equals("子")) || (stem.equals("癸") && zhi.equals("卯"))) {
            return "长";
        }
        if ((stem.equals("甲") && zhi.equals("子")) || (stem.equals("丙") && zhi.equals("卯")) || (stem.equals("戊") && zhi.equals("卯")) || (stem.equals("庚") && zhi.equals("午")) || (stem.equals("壬") && zhi.equals("酉")) || (stem.equals("乙") && zhi.equals("巳")) || (stem.equals("丁") && zhi.equals("申")) || (stem.equals("己") && zhi.equals("申")) || (stem.equals("辛") && zhi.equals("亥")) || (stem.equals("癸") && zhi.equals("寅"))) {
            return "沐";
        }
        if ((stem.equals("甲") && zhi.equals("丑")) || (stem.equals("丙") && zhi.equals("辰")) || (stem.equals("戊") && zhi.equals("辰")) || (stem.equals("庚") && zhi.equals("未")) || (stem.equals("壬") && zhi.equals("戌")) || (stem.equals("乙") && zhi.equals("辰")) || (stem.equals("丁") && zhi.equals("未")) || (stem.equals("己") && zhi.equals("未")) || (stem.equals("辛") && zhi.equals("戌")) || (stem.equals("癸") && zhi.equals("丑"))) {
            return "冠";
        }
        if ((stem.equals("甲") && zhi.equals("寅")) || (stem.equals("丙") && zhi.equals("巳")) || (stem.equals("戊") && zhi.equals("巳")) || (stem.equals("庚") && zhi.equals("申")) || (stem.equals("壬") && zhi.equals("亥")) || (stem.equals("乙") && zhi.equals("卯")) || (stem.equals("丁") && zhi.equals("午")) || (stem.equals("己") && zhi.equals("午")) || (stem.equals("辛") && zhi.equals("酉")) || (stem.equals("癸") && zhi.equals("子"))) {
            return "临";
        }
        if ((stem.equals("甲") && zhi.equals("卯")) || (stem.equals("丙") && zhi.equals("午")) || (stem.equals("戊") && zhi.equals("午")) || (stem.equals("庚") && zhi.equals("酉")) || (stem.equals("壬") && zhi.equals("子")) || (stem.equals("乙") && zhi.equals("寅")) || (stem.equals("丁") && zhi.equals("巳")) || (stem.equals("己") && zhi.equals("巳")) || (stem.equals("辛") && zhi.equals("申")) || (stem.equals("癸") && zhi.equals("亥"))) {
            return "帝";
        }
        if ((stem.equals("甲") && zhi.equals("辰")) || (stem.equals("丙") && zhi.equals("未")) || (stem.equals("戊") && zhi.equals("未")) || (stem.equals("庚") && zhi.equals("戌")) || (stem.equals("壬") && zhi.equals("丑")) || (stem.equals("乙") && zhi.equals("丑")) || (stem.equals("丁") && zhi.equals("辰")) || (stem.equals("己") && zhi.equals("辰")) || (stem.equals("辛") && zhi.equals("未")) || (stem.equals("癸") && zhi.equals("戌"))) {
            return "衰";
        }
        if ((stem.equals("甲") && zhi.equals("巳")) || (stem.equals("丙") && zhi.equals("申")) || (stem.equals("戊") && zhi.equals("申")) || (stem.equals("庚") && zhi.equals("亥")) || (stem.equals("壬") && zhi.equals("寅")) || (stem.equals("乙") && zhi.equals("子")) || (stem.equals("丁") && zhi.equals("卯")) || (stem.equals("己") && zhi.equals("卯")) || (stem.equals("辛") && zhi.equals("午")) || (stem.equals("癸") && zhi.equals("酉"))) {
            return "病";
        }
        if ((stem.equals("甲") && zhi.equals("午")) || (stem.equals("丙") && zhi.equals("酉")) || (stem.equals("戊") && zhi.equals("酉")) || (stem.equals("庚") && zhi.equals("子")) || (stem.equals("壬") && zhi.equals("卯")) || (stem.equals("乙") && zhi.equals("亥")) || (stem.equals("丁") && zhi.equals("寅")) || (stem.equals("己") && zhi.equals("寅")) || (stem.equals("辛") && zhi.equals("巳")) || (stem.equals("癸") && zhi.equals("申"))) {
            return "死";
        }
        if ((stem.equals("甲") && zhi.equals("未")) || (stem.equals("丙") && zhi.equals("戌")) || (stem.equals("戊") && zhi.equals("戌")) || (stem.equals("庚") && zhi.equals("丑")) || (stem.equals("壬") && zhi.equals("辰")) || (stem.equals("乙") && zhi.equals("戌")) || (stem.equals("丁") && zhi.equals("丑")) || (stem.equals("己") && zhi.equals("丑")) || (stem.equals("辛") && zhi.equals("辰")) || (stem.equals("癸") && zhi.equals("未"))) {
            return "墓";
        }
        if ((stem.equals("甲") && zhi.equals("申")) || (stem.equals("丙") && zhi.equals("亥")) || (stem.equals("戊") && zhi.equals("亥")) || (stem.equals("庚") && zhi.equals("寅")) || (stem.equals("壬") && zhi.equals("巳")) || (stem.equals("乙") && zhi.equals("酉")) || (stem.equals("丁") && zhi.equals("子")) || (stem.equals("己") && zhi.equals("子")) || (stem.equals("辛") && zhi.equals("卯")) || (stem.equals("癸") && zhi.equals("午"))) {
            return "绝";
        }
        if ((stem.equals("甲") && zhi.equals("酉")) || (stem.equals("丙") && zhi.equals("子")) || (stem.equals("戊") && zhi.equals("子")) || (stem.equals("庚") && zhi.equals("卯")) || (stem.equals("壬") && zhi.equals("午")) || (stem.equals("乙") && zhi.equals("申")) || (stem.equals("丁") && zhi.equals("亥")) || (stem.equals("己") && zhi.equals("亥")) || (stem.equals("辛") && zhi.equals("寅")) || (stem.equals("癸") && zhi.equals("巳"))) {
            return "胎";
        }
        if ((stem.equals("甲") && zhi.equals("戌")) || (stem.equals("丙") && zhi.equals("丑")) || (stem.equals("戊") && zhi.equals("丑")) || (stem.equals("庚") && zhi.equals("辰")) || (stem.equals("壬") && zhi.equals("未")) || (stem.equals("乙") && zhi.equals("未")) || (stem.equals("丁") && zhi.equals("戌")) || (stem.equals("己") && zhi.equals("戌")) || (stem.equals("辛") && zhi.equals("丑")) || (stem.equals("癸") && zhi.equals("辰"))) {
            return "养";
        }

        return "";
    }

    public boolean isTianYi(String stem, String zhi) {
        // One branch per stem. The star methods add the 福德贵人 label when this is true for the day
        // stem and the branch being judged.
        return (stem.equals("甲") && zhi.equals("寅")) ||
                (stem.equals("乙") && zhi.equals("丑")) ||
                (stem.equals("丙") && zhi.equals("子")) ||
                (stem.equals("丁") && zhi.equals("酉")) ||
                (stem.equals("戊") && zhi.equals("申")) ||
                (stem.equals("己") && zhi.equals("未")) ||
                (stem.equals("庚") && zhi.equals("午")) ||
                (stem.equals("辛") && zhi.equals("巳")) ||
                (stem.equals("壬") && zhi.equals("辰")) ||
                (stem.equals("癸") && zhi.equals("卯"));
    }

    public boolean isJiangXing(String zhi1, String zhi2) {
        // The accepted zhi2 depends on the group of zhi1: 子, 辰, 申 give 子; 丑, 巳, 酉 give 酉; 寅, 午, 戌
        // give 午; 卯, 未, 亥 give 卯. Testing a branch against itself, as the star methods also do, is
        // true only for 子, 卯, 午 and 酉.
        return (zhi1.equals("子") && zhi2.equals("子")) ||
                (zhi1.equals("丑") && zhi2.equals("酉")) ||
                (zhi1.equals("寅") && zhi2.equals("午")) ||
                (zhi1.equals("卯") && zhi2.equals("卯")) ||
                (zhi1.equals("辰") && zhi2.equals("子")) ||
                (zhi1.equals("巳") && zhi2.equals("酉")) ||
                (zhi1.equals("午") && zhi2.equals("午")) ||
                (zhi1.equals("未") && zhi2.equals("卯")) ||
                (zhi1.equals("申") && zhi2.equals("子")) ||
                (zhi1.equals("酉") && zhi2.equals("酉")) ||
                (zhi1.equals("戌") && zhi2.equals("午")) ||
                (zhi1.equals("亥") && zhi2.equals("卯"));
    }

    public boolean isHuaGai(String zhi1, String zhi2) {
        // Same grouping as isJiangXing, but the target is the group's 辰, 丑, 戌 or 未; for example, 申
        // with 辰 is true.
        return (zhi1.equals("子") && zhi2.equals("辰")) ||
                (zhi1.equals("丑") && zhi2.equals("丑")) ||
                (zhi1.equals("寅") && zhi2.equals("戌")) ||
                (zhi1.equals("卯") && zhi2.equals("未")) ||
                (zhi1.equals("辰") && zhi2.equals("辰")) ||
                (zhi1.equals("巳") && zhi2.equals("丑")) ||
                (zhi1.equals("午") && zhi2.equals("戌")) ||
                (zhi1.equals("未") && zhi2.equals("未")) ||
                (zhi1.equals("申") && zhi2.equals("辰")) ||
                (zhi1.equals("酉") && zhi2.equals("丑")) ||
                (zhi1.equals("戌") && zhi2.equals("戌")) ||
                (zhi1.equals("亥") && zhi2.equals("未"));
    }

    public boolean isYiMa(String zhi1, String zhi2) {
        // Grouped by branches four apart: 子辰申 gives 寅, 丑巳酉 gives 亥, 寅午戌 gives 申, 卯未亥 gives 巳.
        return (zhi1.equals("子") && zhi2.equals("寅")) ||
                (zhi1.equals("丑") && zhi2.equals("亥")) ||
                (zhi1.equals("寅") && zhi2.equals("申")) ||
                (zhi1.equals("卯") && zhi2.equals("巳")) ||
                (zhi1.equals("辰") && zhi2.equals("寅")) ||
                (zhi1.equals("巳") && zhi2.equals("亥")) ||
                (zhi1.equals("午") && zhi2.equals("申")) ||
                (zhi1.equals("未") && zhi2.equals("巳")) ||
                (zhi1.equals("申") && zhi2.equals("寅")) ||
                (zhi1.equals("酉") && zhi2.equals("亥")) ||
                (zhi1.equals("戌") && zhi2.equals("申")) ||
                (zhi1.equals("亥") && zhi2.equals("巳"));
    }

    public boolean isTianYiDoctor(String zhi1, String zhi2) {
        // zhi2 must be the branch just before zhi1 in dizhi order, wrapping so that 子 pairs with
        // 亥. The star methods pass the month branch as zhi1.
        return (zhi1.equals("子") && zhi2.equals("亥")) ||
                (zhi1.equals("丑") && zhi2.equals("子")) ||
                (zhi1.equals("寅") && zhi2.equals("丑")) ||
                (zhi1.equals("卯") && zhi2.equals("寅")) ||
                (zhi1.equals("辰") && zhi2.equals("卯")) ||
                (zhi1.equals("巳") && zhi2.equals("辰")) ||
                (zhi1.equals("午") && zhi2.equals("巳")) ||
                (zhi1.equals("未") && zhi2.equals("午")) ||
                (zhi1.equals("申") && zhi2.equals("未")) ||
                (zhi1.equals("酉") && zhi2.equals("申")) ||
                (zhi1.equals("戌") && zhi2.equals("酉")) ||
                (zhi1.equals("亥") && zhi2.equals("戌"));
    }

    public boolean isXueTang(String stem, String zhi) {
        // These ten pairs are exactly the ones for which getLifeStage returns 长.
        return (stem.equals("甲") && zhi.equals("亥")) ||
                (stem.equals("乙") && zhi.equals("午")) ||
                (stem.equals("丙") && zhi.equals("寅")) ||
                (stem.equals("丁") && zhi.equals("酉")) ||
                (stem.equals("戊") && zhi.equals("寅")) ||
                (stem.equals("己") && zhi.equals("酉")) ||
                (stem.equals("庚") && zhi.equals("巳")) ||
                (stem.equals("辛") && zhi.equals("子")) ||
                (stem.equals("壬") && zhi.equals("申")) ||
                (stem.equals("癸") && zhi.equals("卯"));
    }

    public boolean isCiGuan(String stem, String pillar) {
        // The second argument is compared with a full two-character pillar, so passing only a
        // branch returns false. The star methods pass the day stem and the pillar being judged.
        return (stem.equals("甲") && pillar.equals("庚寅")) ||
                (stem.equals("乙") && pillar.equals("辛卯")) ||
                (stem.equals("丙") && pillar.equals("乙巳")) ||
                (stem.equals("丁") && pillar.equals("戊午")) ||
                (stem.equals("戊") && pillar.equals("丁巳")) ||
                (stem.equals("己") && pillar.equals("庚午")) ||
                (stem.equals("庚") && pillar.equals("壬申")) ||
                (stem.equals("辛") && pillar.equals("癸酉")) ||
                (stem.equals("壬") && pillar.equals("癸亥")) ||
                (stem.equals("癸") && pillar.equals("壬戌"));
    }

    public boolean isTaoHua(String zhi1, String zhi2) {
        // Grouped like isJiangXing: 子辰申 gives 酉, 丑巳酉 gives 午, 寅午戌 gives 卯, 卯未亥 gives 子.
        return (zhi1.equals("子") && zhi2.equals("酉")) ||
                (zhi1.equals("丑") && zhi2.equals("午")) ||
                (zhi1.equals("寅") && zhi2.equals("卯")) ||
                (zhi1.equals("卯") && zhi2.equals("子")) ||
                (zhi1.equals("辰") && zhi2.equals("酉")) ||
                (zhi1.equals("巳") && zhi2.equals("午")) ||
                (zhi1.equals("午") && zhi2.equals("卯")) ||
                (zhi1.equals("未") && zhi2.equals("子")) ||
                (zhi1.equals("申") && zhi2.equals("酉")) ||
                (zhi1.equals("酉") && zhi2.equals("午")) ||
                (zhi1.equals("戌") && zhi2.equals("卯")) ||
                (zhi1.equals("亥") && zhi2.equals("子"));
    }

    public boolean isHongYan(String stem, String zhi) {
        // One branch per stem, with 戊 and 己 both matching 辰.
        return (stem.equals("甲") && zhi.equals("午")) ||
                (stem.equals("乙") && zhi.equals("申")) ||
                (stem.equals("丙") && zhi.equals("寅")) ||
                (stem.equals("丁") && zhi.equals("未")) ||
                (stem.equals("戊") && zhi.equals("辰")) ||
                (stem.equals("己") && zhi.equals("辰")) ||
                (stem.equals("庚") && zhi.equals("戌")) ||
                (stem.equals("辛") && zhi.equals("酉")) ||
                (stem.equals("壬") && zhi.equals("子")) ||
                (stem.equals("癸") && zhi.equals("申"));
    }

    public boolean isWangShen(String zhi1, String zhi2) {
        // Grouped like isJiangXing: 子辰申 gives 亥, 丑巳酉 gives 申, 寅午戌 gives 巳, 卯未亥 gives 寅.
        return (zhi1.equals("子") && zhi2.equals("亥")) ||
                (zhi1.equals("丑") && zhi2.equals("申")) ||
                (zhi1.equals("寅") && zhi2.equals("巳")) ||
                (zhi1.equals("卯") && zhi2.equals("寅")) ||
                (zhi1.equals("辰") && zhi2.equals("亥")) ||
                (zhi1.equals("巳") && zhi2.equals("申")) ||
                (zhi1.equals("午") && zhi2.equals("巳")) ||
                (zhi1.equals("未") && zhi2.equals("寅")) ||
                (zhi1.equals("申") && zhi2.equals("亥")) ||
                (zhi1.equals("酉") && zhi2.equals("申")) ||
                (zhi1.equals("戌") && zhi2.equals("巳")) ||
                (zhi1.equals("亥") && zhi2.equals("寅"));
    }

    public boolean isJieShen(String zhi1, String zhi2) {
        // Same grouping, with targets 巳 for 子辰申, 寅 for 丑巳酉, 亥 for 寅午戌 and 申 for 卯未亥.
        return (zhi1.equals("子") && zhi2.equals("巳")) ||
                (zhi1.equals("丑") && zhi2.equals("寅")) ||
                (zhi1.equals("寅") && zhi2.equals("亥")) ||
                (zhi1.equals("卯") && zhi2.equals("申")) ||
                (zhi1.equals("辰") && zhi2.equals("巳")) ||
                (zhi1.equals("巳") && zhi2.equals("寅")) ||
                (zhi1.equals("午") && zhi2.equals("亥")) ||
                (zhi1.equals("未") && zhi2.equals("申")) ||
                (zhi1.equals("申") && zhi2.equals("巳")) ||
                (zhi1.equals("酉") && zhi2.equals("寅")) ||
                (zhi1.equals("戌") && zhi2.equals("亥")) ||
                (zhi1.equals("亥") && zhi2.equals("申"));
    }

    public boolean isTianLuo(String zhi1, String zhi2) {
        // Only 戌 and 亥 match, in either order.
        return (zhi1.equals("戌") && zhi2.equals("亥")) ||
                (zhi1.equals("亥") && zhi2.equals("戌"));
    }

    public boolean isDiWang(String zhi1, String zhi2) {
        // Only 辰 and 巳 match, in either order.
        return (zhi1.equals("辰") && zhi2.equals("巳")) ||
                (zhi1.equals("巳") && zhi2.equals("辰"));
    }

    public boolean isGuChen(String zhi1, String zhi2) {
        // zhi1 is grouped in runs of three consecutive branches starting at 亥: 亥子丑 gives 寅, 寅卯辰
        // gives 巳, 巳午未 gives 申, 申酉戌 gives 亥.
        return (zhi1.equals("子") && zhi2.equals("寅")) ||
                (zhi1.equals("丑") && zhi2.equals("寅")) ||
                (zhi1.equals("寅") && zhi2.equals("巳")) ||
                (zhi1.equals("卯") && zhi2.equals("巳")) ||
                (zhi1.equals("辰") && zhi2.equals("巳")) ||
                (zhi1.equals("巳") && zhi2.equals("申")) ||
                (zhi1.equals("午") && zhi2.equals("申")) ||
                (zhi1.equals("未") && zhi2.equals("申")) ||
                (zhi1.equals("申") && zhi2.equals("亥")) ||
                (zhi1.equals("酉") && zhi2.equals("亥")) ||
                (zhi1.equals("戌") && zhi2.equals("亥")) ||
                (zhi1.equals("亥") && zhi2.equals("寅"));
    }

    public boolean isGuaSu(String zhi1, String zhi2) {
        // Same three-branch runs as isGuChen, with other targets: 亥子丑 gives 戌, 寅卯辰 gives 丑, 巳午未
        // gives 辰, 申酉戌 gives 未.
        return (zhi1.equals("子") && zhi2.equals("戌")) ||
                (zhi1.equals("丑") && zhi2.equals("戌")) ||
                (zhi1.equals("寅") && zhi2.equals("丑")) ||
                (zhi1.equals("卯") && zhi2.equals("丑")) ||
                (zhi1.equals("辰") && zhi2.equals("丑")) ||
                (zhi1.equals("巳") && zhi2.equals("辰")) ||
                (zhi1.equals("午") && zhi2.equals("辰")) ||
                (zhi1.equals("未") && zhi2.equals("辰")) ||
                (zhi1.equals("申") && zhi2.equals("未")) ||
                (zhi1.equals("酉") && zhi2.equals("未")) ||
                (zhi1.equals("戌") && zhi2.equals("未")) ||
                (zhi1.equals("亥") && zhi2.equals("戌"));
    }

    public boolean isSangMen(String zhi1, String zhi2) {
        // zhi2 must be two branches after zhi1 in dizhi order, wrapping at the end: 子 gives 寅, and
        // 戌 gives 子.
        return (zhi1.equals("子") && zhi2.equals("寅")) ||
                (zhi1.equals("丑") && zhi2.equals("卯")) ||
                (zhi1.equals("寅") && zhi2.equals("辰")) ||
                (zhi1.equals("卯") && zhi2.equals("巳")) ||
                (zhi1.equals("辰") && zhi2.equals("午")) ||
                (zhi1.equals("巳") && zhi2.equals("未")) ||
                (zhi1.equals("午") && zhi2.equals("申")) ||
                (zhi1.equals("未") && zhi2.equals("酉")) ||
                (zhi1.equals("申") && zhi2.equals("戌")) ||
                (zhi1.equals("酉") && zhi2.equals("亥")) ||
                (zhi1.equals("戌") && zhi2.equals("子")) ||
                (zhi1.equals("亥") && zhi2.equals("丑"));
    }

    public boolean isZaiSha(String zhi1, String zhi2) {
        // Grouped like isJiangXing: 子辰申 gives 午, 丑巳酉 gives 卯, 寅午戌 gives 子, 卯未亥 gives 酉.
        return (zhi1.equals("子") && zhi2.equals("午")) ||
                (zhi1.equals("丑") && zhi2.equals("卯")) ||
                (zhi1.equals("寅") && zhi2.equals("子")) ||
                (zhi1.equals("卯") && zhi2.equals("酉")) ||
                (zhi1.equals("辰") && zhi2.equals("午")) ||
                (zhi1.equals("巳") && zhi2.equals("卯")) ||
                (zhi1.equals("午") && zhi2.equals("子")) ||
                (zhi1.equals("未") && zhi2.equals("酉")) ||
                (zhi1.equals("申") && zhi2.equals("午")) ||
                (zhi1.equals("酉") && zhi2.equals("卯")) ||
                (zhi1.equals("戌") && zhi2.equals("子")) ||
                (zhi1.equals("亥") && zhi2.equals("酉"));
    }

    public boolean isDiaoKe(String zhi1, String zhi2) {
        // zhi2 must be two branches before zhi1, wrapping: 子 gives 戌, and 寅 gives 子. This equals
        // isSangMen with the arguments swapped.
        return (zhi1.equals("子") && zhi2.equals("戌")) ||
                (zhi1.equals("丑") && zhi2.equals("亥")) ||
                (zhi1.equals("寅") && zhi2.equals("子")) ||
                (zhi1.equals("卯") && zhi2.equals("丑")) ||
                (zhi1.equals("辰") && zhi2.equals("寅")) ||
                (zhi1.equals("巳") && zhi2.equals("卯")) ||
                (zhi1.equals("午") && zhi2.equals("辰")) ||
                (zhi1.equals("未") && zhi2.equals("巳")) ||
                (zhi1.equals("申") && zhi2.equals("午")) ||
                (zhi1.equals("酉") && zhi2.equals("未")) ||
                (zhi1.equals("戌") && zhi2.equals("申")) ||
                (zhi1.equals("亥") && zhi2.equals("酉"));
    }

    public boolean isPaoMa(String zhi1, String zhi2) {
        // zhi2 must be three branches before zhi1, wrapping: 子 at 0 gives 酉 at 9, and 亥 at 11
        // gives 申 at 8.
        return (zhi1.equals("子") && zhi2.equals("酉")) ||
                (zhi1.equals("丑") && zhi2.equals("戌")) ||
                (zhi1.equals("寅") && zhi2.equals("亥")) ||
                (zhi1.equals("卯") && zhi2.equals("子")) ||
                (zhi1.equals("辰") && zhi2.equals("丑")) ||
                (zhi1.equals("巳") && zhi2.equals("寅")) ||
                (zhi1.equals("午") && zhi2.equals("卯")) ||
                (zhi1.equals("未") && zhi2.equals("辰")) ||
                (zhi1.equals("申") && zhi2.equals("巳")) ||
                (zhi1.equals("酉") && zhi2.equals("午")) ||
                (zhi1.equals("戌") && zhi2.equals("未")) ||
                (zhi1.equals("亥") && zhi2.equals("申"));
    }

    public boolean isSiFei(String zhi1, String zhi2) {
        // zhi1 is one branch and zhi2 is a full pillar. Runs of three branches from 寅 each accept
        // two pillars: 寅卯辰 with 庚申 or 辛酉, 巳午未 with 壬子 or 癸亥, 申酉戌 with 甲寅 or 乙卯, 亥子丑 with 丙午 or 丁巳.
        // A bare branch as zhi2 never matches.
        return ((zhi1.equals("寅") || zhi1.equals("卯") || zhi1.equals("辰")) && (zhi2.equals("庚申") || zhi2.equals("辛酉"))) ||
                ((zhi1.equals("巳") || zhi1.equals("午") || zhi1.equals("未")) && (zhi2.equals("壬子") || zhi2.equals("癸亥"))) ||
                ((zhi1.equals("申") || zhi1.equals("酉") || zhi1.equals("戌")) && (zhi2.equals("甲寅") || zhi2.equals("乙卯"))) ||
                ((zhi1.equals("亥") || zhi1.equals("子") || zhi1.equals("丑")) && (zhi2.equals("丙午") || zhi2.equals("丁巳")));
    }

    public boolean isLiuE(String zhi1, String zhi2) {
        // Grouped like isJiangXing: 子辰申 gives 卯, 丑巳酉 gives 子, 寅午戌 gives 酉, 卯未亥 gives 午.
        return (zhi1.equals("子") && zhi2.equals("卯")) ||
                (zhi1.equals("丑") && zhi2.equals("子")) ||
                (zhi1.equals("寅") && zhi2.equals("酉")) ||
                (zhi1.equals("卯") && zhi2.equals("午")) ||
                (zhi1.equals("辰") && zhi2.equals("卯")) ||
                (zhi1.equals("巳") && zhi2.equals("子")) ||
                (zhi1.equals("午") && zhi2.equals("酉")) ||
                (zhi1.equals("未") && zhi2.equals("午")) ||
                (zhi1.equals("申") && zhi2.equals("卯")) ||
                (zhi1.equals("酉") && zhi2.equals("子")) ||
                (zhi1.equals("戌") && zhi2.equals("酉")) ||
                (zhi1.equals("亥") && zhi2.equals("午"));
    }

    public boolean isHongLuan(String zhi1, String zhi2) {
        // Symmetric. The indexOfBranch positions of each pair add to 3 or 15, so their sum modulo
        // 12 is 3: 子 0 with 卯 3, or 午 6 with 酉 9.
        return (zhi1.equals("子") && zhi2.equals("卯")) ||
                (zhi1.equals("丑") && zhi2.equals("寅")) ||
                (zhi1.equals("寅") && zhi2.equals("丑")) ||
                (zhi1.equals("卯") && zhi2.equals("子")) ||
                (zhi1.equals("辰") && zhi2.equals("亥")) ||
                (zhi1.equals("巳") && zhi2.equals("戌")) ||
                (zhi1.equals("午") && zhi2.equals("酉")) ||
                (zhi1.equals("未") && zhi2.equals("申")) ||
                (zhi1.equals("申") && zhi2.equals("未")) ||
                (zhi1.equals("酉") && zhi2.equals("午")) ||
                (zhi1.equals("戌") && zhi2.equals("巳")) ||
                (zhi1.equals("亥") && zhi2.equals("辰"));
    }

    /**
     * The second argument is a full pillar. Each season of three branches matches one pillar.
     */
    public boolean isTianShe(String branch, String pillar) {
        // Example: month branch 卯 with day pillar 戊寅 is true, but 卯 with 甲午 is false because 甲午
        // belongs to the 巳午未 run.
        return ((branch.equals("寅") || branch.equals("卯") || branch.equals("辰")) && pillar.equals("戊寅")) ||
                ((branch.equals("巳") || branch.equals("午") || branch.equals("未")) && pillar.equals("甲午")) ||
                ((branch.equals("申") || branch.equals("酉") || branch.equals("戌")) && pillar.equals("戊申")) ||
                ((branch.equals("亥") || branch.equals("子") || branch.equals("丑")) && pillar.equals("甲子"));
    }

    // 由月份与时支查得地支，再按年干五虎遁配上天干
    public String getPillarForward(int month, String hourBranch, String yearStem) {
        // The month is a row index 1 to 12 into monthHourTable, because row 0 holds the header
        // labels. Any other value throws ArrayIndexOutOfBoundsException, and 0 returns a header
        // cell rather than a branch. The hour branch picks the column, and the year stem picks the
        // stemLifeTable row. Example: month 1, hour 子 and year 甲 give branch 卯, column 2 and row 1,
        // so the result is 丁卯.
        String branch = getMonthBranch(month, hourBranch);
        int branchIndex = getBranchIndexFromYin(branch);
        int stemIndex = getStemGroup(yearStem);
        return stemLifeTable[stemIndex][branchIndex] + branch;
    }

    public String getPillarBackward(int month, String hourBranch, String yearStem) {
        // This is the same lookup as getPillarForward, except the branch comes from
        // hourBranchTable. Example: month 1, hour 子 and year 甲 give 卯 here too, so 丁卯. Month 2 with
        // hour 子 gives 辰, column 3, so 戊辰.
        String branch = getHourBranch(month, hourBranch);
        int branchIndex = getBranchIndexFromYin(branch);
        int stemIndex = getStemGroup(yearStem);
        return stemLifeTable[stemIndex][branchIndex] + branch;
    }

    private int getStemGroup(String stem) {
        // Returns the row index into stemLifeTable, 1 to 5 for the five stem pairs. An unknown
        // stem falls back to row 1, the 甲己 row, instead of failing. Example: 壬 gives 4.
        if (stem.equals("甲") || stem.equals("己")) {
            return 1;
        }
        if (stem.equals("乙") || stem.equals("庚")) {
            return 2;
        }
        if (stem.equals("丙") || stem.equals("辛")) {
            return 3;
        }
        if (stem.equals("丁") || stem.equals("壬")) {
            return 4;
        }
        if (stem.equals("戊") || stem.equals("癸")) {
            return 5;
        }
        return 1;
    }

    private int getBranchIndexFromYin(String zhi) {
        // Returns the column index into stemLifeTable, 1 for 寅 through 12 for 丑, matching
        // getBranchOrder. An unknown branch falls back to column 1 rather than -1, so the
        // stemLifeTable read stays within its thirteen columns.
        if (zhi.equals("寅")) {
            return 1;
        }
        if (zhi.equals("卯")) {
            return 2;
        }
        if (zhi.equals("辰")) {
            return 3;
        }
        if (zhi.equals("巳")) {
            return 4;
        }
        if (zhi.equals("午")) {
            return 5;
        }
        if (zhi.equals("未")) {
            return 6;
        }
        if (zhi.equals("申")) {
            return 7;
        }
        if (zhi.equals("酉")) {
            return 8;
        }
        if (zhi.equals("戌")) {
            return 9;
        }
        if (zhi.equals("亥")) {
            return 10;
        }
        if (zhi.equals("子")) {
            return 11;
        }
        if (zhi.equals("丑")) {
            return 12;
        }
        return 1;
    }

    private String getHourBranch(int month, String hourBranch) {
        // Same bounds as getMonthBranch: month must be 1 to 12, 0 returns a header cell, and an
        // unknown hour branch reads the 子 column.
        return hourBranchTable[month][getBranchIndexFromZi(hourBranch)];
    }

    public static String getVoidBranches(String polar) {
        // Each group is ten consecutive entries of jiazi, so the result follows
        // indexOfJiazi(polar) / 10: groups 0 to 5 give 戌亥, 申酉, 午未, 辰巳, 寅卯 and 子丑. Example: 丙子 is
        // index 12, group 1, so the result is 申酉. Anything outside the sixty pillars returns null.
        if (polar.equals("甲子") || polar.equals("乙丑") || polar.equals("丙寅") || polar.equals("丁卯") || polar.equals("戊辰") || polar.equals("己巳") || polar.equals("庚午") || polar.equals("辛未") || polar.equals("壬申") || polar.equals("癸酉")) {
            return "戌亥";
        }
        if (polar.equals("甲戌") || polar.equals("乙亥") || polar.equals("丙子") || polar.equals("丁丑") || polar.equals("戊寅") || polar.equals("己卯") || polar.equals("庚辰") || polar.equals("辛巳") || polar.equals("壬午") || polar.equals("癸未")) {
            return "申酉";
        }
        if (polar.equals("甲申") || polar.equals("乙酉") || polar.equals("丙戌") || polar.equals("丁亥") || polar.equals("戊子") || polar.equals("己丑") || polar.equals("庚寅") || polar.equals("辛卯") || polar.equals("壬辰") || polar.equals("癸巳")) {
            return "午未";
        }
        if (polar.equals("甲午") || polar.equals("乙未") ||
                polar.equals("丙申") || polar.equals("丁酉") ||
                polar.equals("戊戌") || polar.equals("己亥") ||
                polar.equals("庚子") || polar.equals("辛丑") ||
                polar.equals("壬寅") || polar.equals("癸卯")) {
            return "辰巳";
        }
        if (polar.equals("甲辰") || polar.equals("乙巳") || polar.equals("丙午") || polar.equals("丁未") || polar.equals("戊申") || polar.equals("己酉") || polar.equals("庚戌") || polar.equals("辛亥") || polar.equals("壬子") || polar.equals("癸丑")) {
            return "寅卯";
        }
        if (polar.equals("甲寅") || polar.equals("乙卯") || polar.equals("丙辰") || polar.equals("丁巳") || polar.equals("戊午") || polar.equals("己未") || polar.equals("庚申") || polar.equals("辛酉") || polar.equals("壬戌") || polar.equals("癸亥")) {
            return "子丑";
        }
        return null;
    }

    public static String getNaYin(String polar) {
        // Consecutive pairs of jiazi share a label, so indexes 2k and 2k + 1 give the same string;
        // for example, 丙寅 at 2 and 丁卯 at 3 both give 炉中火. The chain stops at the first match, and
        // unmatched input keeps the empty string.
        String voidStr = "";
        if (polar.equals("甲子") || polar.equals("乙丑")) {
            voidStr = "海中金";
        } else if (polar.equals("丙寅") || polar.equals("丁卯")) {
            voidStr = "炉中火";
        } else if (polar.equals("戊辰") || polar.equals("己巳")) {
            voidStr = "大林木";
        } else if (polar.equals("庚午") || polar.equals("辛未")) {
            voidStr = "路旁土";
        } else if (polar.equals("壬申") || polar.equals("癸酉")) {
            voidStr = "剑锋金";
        } else if (polar.equals("甲戌") || polar.equals("乙亥")) {
            voidStr = "山头火";
        } else if (polar.equals("丙子") || polar.equals("丁丑")) {
            voidStr = "涧下水";
        } else if (polar.equals("戊寅") || polar.equals("己卯")) {
            voidStr = "城头土";
        } else if (polar.equals("庚辰") || polar.equals("辛巳")) {
            voidStr = "白蜡金";
        } else if (polar.equals("壬午") || polar.equals("癸未")) {
            voidStr = "杨柳木";
        } else if (polar.equals("甲申") || polar.equals("乙酉")) {
            voidStr = "泉中水";
        } else if (polar.equals("丙戌") || polar.equals("丁亥")) {
            voidStr = "屋上土";
        } else if (polar.equals("戊子") || polar.equals("己丑")) {
            voidStr = "霹雳火";
        } else if (polar.equals("庚寅") || polar.equals("辛卯")) {
            voidStr = "松柏木";
        } else if (polar.equals("壬辰") || polar.equals("癸巳")) {
            voidStr = "长流水";
        } else if (polar.equals("甲午") || polar.equals("乙未")) {
            voidStr = "沙中金";
        } else if (polar.equals("丙申") || polar.equals("丁酉")) {
            voidStr = "山下火";
        } else if (polar.equals("戊戌") || polar.equals("己亥")) {
            voidStr = "平地木";
        } else if (polar.equals("庚子") || polar.equals("辛丑")) {
            voidStr = "壁上土";
        } else if (polar.equals("壬寅") || polar.equals("癸卯")) {
            voidStr = "金箔金";
        } else if (polar.equals("甲辰") || polar.equals("乙巳")) {
            voidStr = "佛灯火";
        } else if (polar.equals("丙午") || polar.equals("丁未")) {
            voidStr = "天河水";
        } else if (polar.equals("戊申") || polar.equals("己酉")) {
            voidStr = "大驿土";
        } else if (polar.equals("庚戌") || polar.equals("辛亥")) {
            voidStr = "钗钏金";
        } else if (polar.equals("壬子") || polar.equals("癸丑")) {
            voidStr = "桑柘木";
        } else if (polar.equals("甲寅") || polar.equals("乙卯")) {
            voidStr = "大溪水";
        } else if (polar.equals("丙辰") || polar.equals("丁巳")) {
            voidStr = "沙中土";
        } else if (polar.equals("戊午") || polar.equals("己未")) {
            voidStr = "天上火";
        } else if (polar.equals("庚申") || polar.equals("辛酉")) {
            voidStr = "石榴木";
        } else if (polar.equals("壬戌") || polar.equals("癸亥")) {
            voidStr = "大海水";
        }
        return voidStr;
    }

    /**
     * Row 0 labels the columns 寅 to 丑, and rows 1 to 5 follow getStemGroup. Each row lists the
     * stems of the matching Yin array, so for a known stem s, stemLifeTable[getStemGroup(s)][c]
     * joined with zhiFromYin[c - 1] equals getMonthPillars(s)[c - 1]. For example, row 1, column 1
     * is 丙, giving 丙寅.
     */
    static String stemLifeTable[][] = {{"干/命", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥", "子", "丑"}, {"甲己", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸", "甲", "乙", "丙", "丁"}, {"乙庚", "戊", "己", "庚", "辛", "壬", "癸", "甲", "乙", "丙", "丁", "戊", "己"}, {"丙辛", "庚", "辛", "壬", "癸", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛"}, {"丁壬", "壬", "癸", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"}, {"戊癸", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸", "甲", "乙"}};

    public String getYearStars() {
        // Labels are appended with a leading space, in the fixed order of the checks below, and
        // the final trim drops the first space. With no match the result is an empty string.
        String stars = "";
        // The day stem and the day, year and month pillars come from static AppConfig fields. The
        // pillars must already hold at least two characters, or substring throws. dayStem is used
        // as it stands rather than being taken from dayPillar.
        String gan = AppConfig.dayStem;
        String zhi2 = AppConfig.dayPillar.substring(1, 2);
        String yearPillar = AppConfig.yearPillar;
        String ganY = yearPillar.substring(0, 1);
        String zhi = yearPillar.substring(1, 2);
        String monthPillar = AppConfig.monthPillar;
        String zhi4 = monthPillar.substring(1, 2);
        // The year branch is the branch judged throughout. Checks joined with || count a star when
        // either the day stem or the year stem matches, and the label is still added once.
        // Example: day stem 甲 with year pillar 己丑 adds 天乙贵人 through 甲 with 丑, and 太极贵人 through 己
        // with 丑.
        if (isTianYiGuiRen(gan, zhi) || isTianYiGuiRen(ganY, zhi)) {
            stars += " " + "天乙贵人";
        }
        if (isTaiJiNoble(gan, zhi) || isTaiJiNoble(ganY, zhi)) {
            stars += " " + "太极贵人";
        }
        // isTianDe receives the month branch together with the year stem and the year branch;
        // depending on the month, it tests either the stem or the branch.
        if (isTianDe(zhi4, ganY, zhi)) {
            stars += " " + "天德贵人";
        }
        if (isMonthVirtue(zhi4, ganY)) {
            stars += " " + "月德贵人";
        }
        if (isTianYi(gan, zhi)) {
            stars += " " + "福德贵人";
        }
        if (isLuShen(gan, zhi)) {
            stars += " " + "禄神";
        }
        if (isYangRen(gan, zhi)) {
            stars += " " + "羊刃";
        }
        if (isTaoHua(zhi2, zhi)) {
            stars += " " + "桃花";
        }
        if (isHongYan(gan, zhi)) {
            stars += " " + "红艳";
        }
        if (isWenChangStar(gan, zhi) || isWenChangStar(ganY, zhi)) {
            stars += " " + "文昌";
        }
        if (isJinYuCarriage(gan, zhi) || isJinYuCarriage(ganY, zhi)) {
            stars += " " + "金舆";
        }
        if (isXueTang(gan, zhi)) {
            stars += " " + "学堂";
        }
        // isCiGuan takes the whole year pillar, not just its branch.
        if (isCiGuan(gan, yearPillar)) {
            stars += " " + "词馆";
        }
        if (isGuoYin(gan, zhi) || isGuoYin(ganY, zhi)) {
            stars += " " + "国印";
        }
        // The second call tests the year branch against itself, so a year branch of 子, 卯, 午 or 酉
        // adds 将星 on its own.
        if (isJiangXing(zhi2, zhi) || isJiangXing(zhi, zhi)) {
            stars += " " + "将星";
        }
        // isTianYiDoctor is keyed on the month branch, with the year branch as the branch tested.
        if (isTianYiDoctor(zhi4, zhi)) {
            stars += " " + "天医";
        }
        if (isHuaGai(zhi2, zhi)) {
            stars += " " + "华盖";
        }
        if (isYiMa(zhi2, zhi)) {
            stars += " " + "驿马";
        }
        if (isLiuXia(gan, zhi)) {
            stars += " " + "流霞";
        }
        if (isTianLuo(zhi2, zhi)) {
            stars += " " + "天罗";
        }
        if (isDiWang(zhi2, zhi)) {
            stars += " " + "地网";
        }
        if (isSangMen(zhi2, zhi)) {
            stars += " " + "丧门";
        }
        if (isDiaoKe(zhi2, zhi)) {
            stars += " " + "吊客";
        }
        if (isPaoMa(zhi2, zhi)) {
            stars += " " + "披麻";
        }
        if (isJieShen(zhi2, zhi) || isJieShen(zhi, zhi)) {
            stars += " " + "劫煞";
        }
        if (isWangShen(zhi2, zhi) || isWangShen(zhi, zhi)) {
            stars += " " + "亡神";
        }
        return stars.trim();
    }

    /**
     * Two branches per stem, and paired stems share them: 甲 and 戊, 乙 and 己, 丙 and 丁, 庚 and 辛, 壬
     * and 癸.
     */
    public boolean isTianYiGuiRen(String stem, String zhi) {
        return (stem.equals("甲") && (zhi.equals("丑") || zhi.equals("未"))) ||
                (stem.equals("乙") && (zhi.equals("子") || zhi.equals("申"))) ||
                (stem.equals("丙") && (zhi.equals("酉") || zhi.equals("亥"))) ||
                (stem.equals("丁") && (zhi.equals("酉") || zhi.equals("亥"))) ||
                (stem.equals("戊") && (zhi.equals("丑") || zhi.equals("未"))) ||
                (stem.equals("己") && (zhi.equals("子") || zhi.equals("申"))) ||
                (stem.equals("庚") && (zhi.equals("寅") || zhi.equals("午"))) ||
                (stem.equals("辛") && (zhi.equals("寅") || zhi.equals("午"))) ||
                (stem.equals("壬") && (zhi.equals("卯") || zhi.equals("巳"))) ||
                (stem.equals("癸") && (zhi.equals("卯") || zhi.equals("巳")));
    }

    /**
     * 戊 and 己 match any of the four 土 branches; every other stem pair matches two branches.
     */
    public boolean isTaiJiNoble(String stem, String zhi) {
        return (stem.equals("甲") && (zhi.equals("子") || zhi.equals("午"))) ||
                (stem.equals("乙") && (zhi.equals("子") || zhi.equals("午"))) ||
                (stem.equals("丙") && (zhi.equals("卯") || zhi.equals("酉"))) ||
                (stem.equals("丁") && (zhi.equals("卯") || zhi.equals("酉"))) ||
                (stem.equals("戊") && (zhi.equals("辰") || zhi.equals("戌") || zhi.equals("丑") || zhi.equals("未"))) ||
                (stem.equals("己") && (zhi.equals("辰") || zhi.equals("戌") || zhi.equals("丑") || zhi.equals("未"))) ||
                (stem.equals("庚") && (zhi.equals("寅") || zhi.equals("亥"))) ||
                (stem.equals("辛") && (zhi.equals("寅") || zhi.equals("亥"))) ||
                (stem.equals("壬") && (zhi.equals("巳") || zhi.equals("申"))) ||
                (stem.equals("癸") && (zhi.equals("巳") || zhi.equals("申")));
    }

    /**
     * The month argument decides what is tested: for 子, 卯, 午 and 酉 the branch argument must match,
     * and for the other eight months the stem must match. Example: month 寅 with stem 丁 is true
     * whatever the branch, while month 子 needs branch 巳.
     */
    public boolean isTianDe(String month, String stem, String zhi) {
        return (month.equals("子") && zhi.equals("巳")) ||
                (month.equals("丑") && stem.equals("庚")) ||
                (month.equals("寅") && stem.equals("丁")) ||
                (month.equals("卯") && zhi.equals("申")) ||
                (month.equals("辰") && stem.equals("壬")) ||
                (month.equals("巳") && stem.equals("辛")) ||
                (month.equals("午") && zhi.equals("亥")) ||
                (month.equals("未") && stem.equals("甲")) ||
                (month.equals("申") && stem.equals("癸")) ||
                (month.equals("酉") && zhi.equals("寅")) ||
                (month.equals("戌") && stem.equals("丙")) ||
                (month.equals("亥") && stem.equals("乙"));
    }

    /**
     * Months are grouped by branches four apart: 寅午戌 give 丙, 申子辰 give 壬, 亥卯未 give 甲, 巳酉丑 give 庚.
     */
    public boolean isMonthVirtue(String month, String stem) {
        return (month.equals("子") && stem.equals("壬")) ||
                (month.equals("丑") && stem.equals("庚")) ||
                (month.equals("寅") && stem.equals("丙")) ||
                (month.equals("卯") && stem.equals("甲")) ||
                (month.equals("辰") && stem.equals("壬")) ||
                (month.equals("巳") && stem.equals("庚")) ||
                (month.equals("午") && stem.equals("丙")) ||
                (month.equals("未") && stem.equals("甲")) ||
                (month.equals("申") && stem.equals("壬")) ||
                (month.equals("酉") && stem.equals("庚")) ||
                (month.equals("戌") && stem.equals("丙")) ||
                (month.equals("亥") && stem.equals("甲"));
    }

    /**
     * These ten pairs are exactly those for which getLifeStage returns 临.
     */
    public boolean isLuShen(String stem, String zhi) {
        return (stem.equals("甲") && zhi.equals("寅")) ||
                (stem.equals("乙") && zhi.equals("卯")) ||
                (stem.equals("丙") && zhi.equals("巳")) ||
                (stem.equals("丁") && zhi.equals("午")) ||
                (stem.equals("戊") && zhi.equals("巳")) ||
                (stem.equals("己") && zhi.equals("午")) ||
                (stem.equals("庚") && zhi.equals("申")) ||
                (stem.equals("辛") && zhi.equals("酉")) ||
                (stem.equals("壬") && zhi.equals("亥")) ||
                (stem.equals("癸") && zhi.equals("子"));
    }

    /**
     * These ten pairs are exactly those for which getLifeStage returns 帝.
     */
    public boolean isYangRen(String stem, String zhi) {
        return (stem.equals("甲") && zhi.equals("卯")) ||
                (stem.equals("乙") && zhi.equals("寅")) ||
                (stem.equals("丙") && zhi.equals("午")) ||
                (stem.equals("丁") && zhi.equals("巳")) ||
                (stem.equals("戊") && zhi.equals("午")) ||
                (stem.equals("己") && zhi.equals("巳")) ||
                (stem.equals("庚") && zhi.equals("酉")) ||
                (stem.equals("辛") && zhi.equals("申")) ||
                (stem.equals("壬") && zhi.equals("子")) ||
                (stem.equals("癸") && zhi.equals("亥"));
    }

    /**
     * For each stem the branch is eight places after its isLuShen branch, wrapping: 甲 has 寅 there
     * and 戌 here.
     */
    public boolean isGuoYin(String stem, String zhi) {
        return (stem.equals("甲") && zhi.equals("戌")) ||
                (stem.equals("乙") && zhi.equals("亥")) ||
                (stem.equals("丙") && zhi.equals("丑")) ||
                (stem.equals("丁") && zhi.equals("寅")) ||
                (stem.equals("戊") && zhi.equals("丑")) ||
                (stem.equals("己") && zhi.equals("寅")) ||
                (stem.equals("庚") && zhi.equals("辰")) ||
                (stem.equals("辛") && zhi.equals("巳")) ||
                (stem.equals("壬") && zhi.equals("未")) ||
                (stem.equals("癸") && zhi.equals("申"));
    }

    /**
     * For each stem the branch is two places after its isLuShen branch: 甲 moves from 寅 to 辰, and 壬
     * from 亥 to 丑.
     */
    public boolean isJinYuCarriage(String stem, String zhi) {
        return (stem.equals("甲") && zhi.equals("辰")) ||
                (stem.equals("乙") && zhi.equals("巳")) ||
                (stem.equals("丙") && zhi.equals("未")) ||
                (stem.equals("丁") && zhi.equals("申")) ||
                (stem.equals("戊") && zhi.equals("未")) ||
                (stem.equals("己") && zhi.equals("申")) ||
                (stem.equals("庚") && zhi.equals("戌")) ||
                (stem.equals("辛") && zhi.equals("亥")) ||
                (stem.equals("壬") && zhi.equals("丑")) ||
                (stem.equals("癸") && zhi.equals("寅"));
    }

    /**
     * For each stem the branch is three places after its isLuShen branch: 甲 moves from 寅 to 巳, and
     * 壬 from 亥 to 寅.
     */
    public boolean isWenChangStar(String stem, String zhi) {
        return (stem.equals("甲") && zhi.equals("巳")) ||
                (stem.equals("乙") && zhi.equals("午")) ||
                (stem.equals("丙") && zhi.equals("申")) ||
                (stem.equals("丁") && zhi.equals("酉")) ||
                (stem.equals("戊") && zhi.equals("申")) ||
                (stem.equals("己") && zhi.equals("酉")) ||
                (stem.equals("庚") && zhi.equals("亥")) ||
                (stem.equals("辛") && zhi.equals("子")) ||
                (stem.equals("壬") && zhi.equals("寅")) ||
                (stem.equals("癸") && zhi.equals("卯"));
    }

    /**
     * Whole-pillar check: the argument must be the exact two-character pillar. The star methods
     * apply it only to the day pillar.
     */
    public boolean isYinChaYangCuo(String pillar) {
        return pillar.equals("丙子") || pillar.equals("丁丑") || pillar.equals("戊寅") || pillar.equals("辛卯") || pillar.equals("壬辰") || pillar.equals("癸巳") || pillar.equals("丙午") || pillar.equals("丁未") || pillar.equals("戊申") || pillar.equals("辛酉") || pillar.equals("壬戌") || pillar.equals("癸亥");
    }

    /**
     * Whole-pillar check, applied by getDayStars to the day pillar.
     */
    public boolean isShiEDaBai(String pillar) {
        return pillar.equals("甲辰") || pillar.equals("乙巳") || pillar.equals("壬申") || pillar.equals("丙申") || pillar.equals("丁亥") || pillar.equals("庚辰") || pillar.equals("戊戌") || pillar.equals("癸亥") || pillar.equals("辛巳") || pillar.equals("己丑");
    }

    /**
     * Whole-pillar check, applied to both the day pillar and the hour pillar.
     */
    public boolean isJinShen(String pillar) {
        return pillar.equals("乙丑") || pillar.equals("己巳") || pillar.equals("癸酉");
    }

    /**
     * Whole-pillar check, applied only to the day pillar.
     */
    public boolean isKuiGang(String pillar) {
        return pillar.equals("壬辰") || pillar.equals("庚戌") || pillar.equals("庚辰") || pillar.equals("戊戌");
    }

    public boolean isLiuXia(String gan, String zhi) {
        // One branch per stem. The star methods test it only with the day stem.
        return (gan.equals("甲") && zhi.equals("酉")) ||
                (gan.equals("乙") && zhi.equals("戌")) ||
                (gan.equals("丙") && zhi.equals("未")) ||
                (gan.equals("丁") && zhi.equals("申")) ||
                (gan.equals("戊") && zhi.equals("巳")) ||
                (gan.equals("己") && zhi.equals("午")) ||
                (gan.equals("庚") && zhi.equals("辰")) ||
                (gan.equals("辛") && zhi.equals("卯")) ||
                (gan.equals("壬") && zhi.equals("亥")) ||
                (gan.equals("癸") && zhi.equals("寅"));
    }

    public String getMonthStars() {
        String stars = "";
        String gan = AppConfig.dayStem;
        String zhi2 = AppConfig.dayPillar.substring(1, 2);
        String yearPillar = AppConfig.yearPillar;
        String ganY = yearPillar.substring(0, 1);
        String zhi = yearPillar.substring(1, 2);
        String monthPillar = AppConfig.monthPillar;
        // ganG, the month stem, feeds isTianDe and isMonthVirtue below, where the month branch
        // serves both as the month and as the branch judged.
        String ganG = monthPillar.substring(0, 1);
        String zhi4 = monthPillar.substring(1, 2);
        // The month branch is the branch judged here. As in getYearStars, the || checks accept
        // either the day stem or the year stem, or either the day branch or the year branch.
        if (isTianYiGuiRen(gan, zhi4) || isTianYiGuiRen(ganY, zhi4)) {
            stars += " " + "天乙贵人";
        }
        if (isTaiJiNoble(gan, zhi4) || isTaiJiNoble(ganY, zhi4)) {
            stars += " " + "太极贵人";
        }
        if (isTianDe(zhi4, ganG, zhi4)) {
            stars += " " + "天德贵人";
        }
        if (isMonthVirtue(zhi4, ganG)) {
            stars += " " + "月德贵人";
        }
        if (isTianYi(gan, zhi4)) {
            stars += " " + "福德贵人";
        }
        if (isLuShen(gan, zhi4)) {
            stars += " " + "禄神";
        }
        if (isYangRen(gan, zhi4)) {
            stars += " " + "羊刃";
        }
        if (isTaoHua(zhi2, zhi4) || isTaoHua(zhi, zhi4)) {
            stars += " " + "桃花";
        }
        if (isHongYan(gan, zhi4)) {
            stars += " " + "红艳";
        }
        // isHongLuan, isTianXi, isGuChen, isGuaSu, isZaiSha and isLiuE are keyed on the year
        // branch alone in every star method.
        if (isHongLuan(zhi, zhi4)) {
            stars += " " + "红鸾";
        }
        if (isTianXi(zhi, zhi4)) {
            stars += " " + "天喜";
        }
        if (isWenChangStar(gan, zhi4) || isWenChangStar(ganY, zhi4)) {
            stars += " " + "文昌";
        }
        if (isJinYuCarriage(gan, zhi4) || isJinYuCarriage(ganY, zhi4)) {
            stars += " " + "金舆";
        }
        if (isXueTang(gan, zhi4)) {
            stars += " " + "学堂";
        }
        if (isCiGuan(gan, monthPillar)) {
            stars += " " + "词馆";
        }
        if (isGuoYin(gan, zhi4) || isGuoYin(ganY, zhi4)) {
            stars += " " + "国印";
        }
        if (isJiangXing(zhi2, zhi4) || isJiangXing(zhi, zhi4)) {
            stars += " " + "将星";
        }
        if (isHuaGai(zhi2, zhi4) || isHuaGai(zhi, zhi4)) {
            stars += " " + "华盖";
        }
        if (isYiMa(zhi2, zhi4) || isYiMa(zhi, zhi4)) {
            stars += " " + "驿马";
        }
        // isYuanChen receives the year branch, the branch judged, the year stem's polarity from
        // getYinYang and AppConfig.gender, so gender must be set before this call.
        if (isYuanChen(zhi, zhi4, getYinYang(ganY), AppConfig.gender)) {
            stars += " " + "元辰";
        }
        if (isLiuXia(gan, zhi4)) {
            stars += " " + "流霞";
        }
        if (isTianLuo(zhi2, zhi4) || isTianLuo(zhi, zhi4)) {
            stars += " " + "天罗";
        }
        if (isDiWang(zhi2, zhi4) || isDiWang(zhi, zhi4)) {
            stars += " " + "地网";
        }
        if (isGuChen(zhi, zhi4)) {
            stars += " " + "孤辰";
        }
        if (isGuaSu(zhi, zhi4)) {
            stars += " " + "寡宿";
        }
        if (isSangMen(zhi, zhi4) || isSangMen(zhi2, zhi4)) {
            stars += " " + "丧门";
        }
        if (isDiaoKe(zhi, zhi4) || isDiaoKe(zhi2, zhi4)) {
            stars += " " + "吊客";
        }
        if (isPaoMa(zhi2, zhi4) || isPaoMa(zhi, zhi4)) {
            stars += " " + "披麻";
        }
        if (isZaiSha(zhi, zhi4)) {
            stars += " " + "灾煞";
        }
        if (isJieShen(zhi2, zhi4) || isJieShen(zhi, zhi4)) {
            stars += " " + "劫煞";
        }
        if (isWangShen(zhi2, zhi4) || isWangShen(zhi, zhi4)) {
            stars += " " + "亡神";
        }
        if (isLiuE(zhi, zhi4)) {
            stars += " " + "六厄";
        }
        return stars.trim();
    }

    public String getDayStars() {
        String stars = "";
        // The day branch is judged here, and the whole day pillar feeds the pillar checks for 词馆,
        // 魁罡, 天赦, 金神, 阴差阳错, 十恶大败 and 四废.
        String gan = AppConfig.dayStem;
        String dayPillar = AppConfig.dayPillar;
        String zhi2 = dayPillar.substring(1, 2);
        String yearPillar = AppConfig.yearPillar;
        String ganY = yearPillar.substring(0, 1);
        String zhi = yearPillar.substring(1, 2);
        String monthPillar = AppConfig.monthPillar;
        String zhi4 = monthPillar.substring(1, 2);
        if (isTianYiGuiRen(gan, zhi2) || isTianYiGuiRen(ganY, zhi2)) {
            stars += " " + "天乙贵人";
        }
        if (isTaiJiNoble(gan, zhi2) || isTaiJiNoble(ganY, zhi2)) {
            stars += " " + "太极贵人";
        }
        // isTianDe and isMonthVirtue test the day stem here, whereas the month and hour methods
        // use that pillar's own stem.
        if (isTianDe(zhi4, gan, zhi2)) {
            stars += " " + "天德贵人";
        }
        if (isMonthVirtue(zhi4, gan)) {
            stars += " " + "月德贵人";
        }
        if (isTianYi(gan, zhi2)) {
            stars += " " + "福德贵人";
        }
        if (isLuShen(gan, zhi2)) {
            stars += " " + "禄神";
        }
        if (isYangRen(gan, zhi2)) {
            stars += " " + "羊刃";
        }
        if (isTaoHua(zhi, zhi2)) {
            stars += " " + "桃花";
        }
        if (isHongYan(gan, zhi2)) {
            stars += " " + "红艳";
        }
        if (isHongLuan(zhi, zhi2)) {
            stars += " " + "红鸾";
        }
        if (isTianXi(zhi, zhi2)) {
            stars += " " + "天喜";
        }
        if (isWenChangStar(gan, zhi2) || isWenChangStar(ganY, zhi2)) {
            stars += " " + "文昌";
        }
        if (isJinYuCarriage(gan, zhi2) || isJinYuCarriage(ganY, zhi2)) {
            stars += " " + "金舆";
        }
        if (isXueTang(gan, zhi2)) {
            stars += " " + "学堂";
        }
        if (isCiGuan(gan, dayPillar)) {
            stars += " " + "词馆";
        }
        if (isGuoYin(gan, zhi2) || isGuoYin(ganY, zhi2)) {
            stars += " " + "国印";
        }
        if (isKuiGang(dayPillar)) {
            stars += " " + "魁罡";
        }
        // isTianShe needs the month branch and the full day pillar, not the day branch.
        if (isTianShe(zhi4, dayPillar)) {
            stars += " " + "天赦";
        }
        if (isJinShen(dayPillar)) {
            stars += " " + "金神";
        }
        // The second call tests the day branch against itself, which is true for 子, 卯, 午 or 酉.
        if (isJiangXing(zhi, zhi2) || isJiangXing(zhi2, zhi2)) {
            stars += " " + "将星";
        }
        if (isTianYiDoctor(zhi4, zhi2)) {
            stars += " " + "天医";
        }
        if (isHuaGai(zhi, zhi2)) {
            stars += " " + "华盖";
        }
        if (isYiMa(zhi, zhi2)) {
            stars += " " + "驿马";
        }
        if (isYinChaYangCuo(dayPillar)) {
            stars += " " + "阴差阳错";
        }
        if (isShiEDaBai(dayPillar)) {
            stars += " " + "十恶大败";
        }
        if (isYuanChen(zhi, zhi2, getYinYang(ganY), AppConfig.gender)) {
            stars += " " + "元辰";
        }
        if (isLiuXia(gan, zhi2)) {
            stars += " " + "流霞";
        }
        if (isTianLuo(zhi, zhi2)) {
            stars += " " + "天罗";
        }
        if (isDiWang(zhi, zhi2)) {
            stars += " " + "地网";
        }
        if (isGuChen(zhi, zhi2)) {
            stars += " " + "孤辰";
        }
        if (isGuaSu(zhi, zhi2)) {
            stars += " " + "寡宿";
        }
        if (isSangMen(zhi, zhi2)) {
            stars += " " + "丧门";
        }
        if (isDiaoKe(zhi, zhi2)) {
            stars += " " + "吊客";
        }
        if (isPaoMa(zhi, zhi2)) {
            stars += " " + "披麻";
        }
        if (isZaiSha(zhi, zhi2)) {
            stars += " " + "灾煞";
        }
        if (isJieShen(zhi, zhi2) || isJieShen(zhi2, zhi2)) {
            stars += " " + "劫煞";
        }
        if (isWangShen(zhi, zhi2) || isWangShen(zhi2, zhi2)) {
            stars += " " + "亡神";
        }
        if (isLiuE(zhi, zhi2)) {
            stars += " " + "六厄";
        }
        // isSiFei compares a branch with a full pillar. Here the branch passed is the month branch,
        // whose season the day pillar is judged by.
        if (isSiFei(zhi4, dayPillar)) {
            stars += " " + "四废";
        }
        return stars.trim();
    }

    public String getHourStars() {
        String stars = "";
        String gan = AppConfig.dayStem;
        String zhi2 = AppConfig.dayPillar.substring(1, 2);
        String yearPillar = AppConfig.yearPillar;
        String ganY = yearPillar.substring(0, 1);
        String zhi = yearPillar.substring(1, 2);
        String monthPillar = AppConfig.monthPillar;
        String zhi4 = monthPillar.substring(1, 2);
        // Unlike the other three star methods, this one also reads AppConfig.hourPillar, which
        // must hold at least two characters.
        String hourPillar = AppConfig.hourPillar;
        String ganH = hourPillar.substring(0, 1);
        String zhi6 = hourPillar.substring(1, 2);
        if (isTianYiGuiRen(gan, zhi6) || isTianYiGuiRen(ganY, zhi6)) {
            stars += " " + "天乙贵人";
        }
        if (isTaiJiNoble(gan, zhi6) || isTaiJiNoble(ganY, zhi6)) {
            stars += " " + "太极贵人";
        }
        // The hour stem ganH is the stem tested by isTianDe and isMonthVirtue for this pillar.
        if (isTianDe(zhi4, ganH, zhi6)) {
            stars += " " + "天德贵人";
        }
        if (isMonthVirtue(zhi4, ganH)) {
            stars += " " + "月德贵人";
        }
        if (isTianYi(gan, zhi6)) {
            stars += " " + "福德贵人";
        }
        if (isLuShen(gan, zhi6)) {
            stars += " " + "禄神";
        }
        if (isYangRen(gan, zhi6)) {
            stars += " " + "羊刃";
        }
        if (isTaoHua(zhi2, zhi6) || isTaoHua(zhi, zhi6)) {
            stars += " " + "桃花";
        }
        if (isHongYan(gan, zhi6)) {
            stars += " " + "红艳";
        }
        if (isHongLuan(zhi, zhi6)) {
            stars += " " + "红鸾";
        }
        if (isTianXi(zhi, zhi6)) {
            stars += " " + "天喜";
        }
        if (isWenChangStar(gan, zhi6) || isWenChangStar(ganY, zhi6)) {
            stars += " " + "文昌";
        }
        if (isJinYuCarriage(gan, zhi6) || isJinYuCarriage(ganY, zhi6)) {
            stars += " " + "金舆";
        }
        if (isXueTang(gan, zhi6)) {
            stars += " " + "学堂";
        }
        if (isCiGuan(gan, hourPillar)) {
            stars += " " + "词馆";
        }
        if (isGuoYin(gan, zhi6) || isGuoYin(ganY, zhi6)) {
            stars += " " + "国印";
        }
        // Among the whole-pillar checks, only isCiGuan and isJinShen are applied to the hour
        // pillar.
        if (isJinShen(hourPillar)) {
            stars += " " + "金神";
        }
        if (isJiangXing(zhi2, zhi6) || isJiangXing(zhi, zhi6)) {
            stars += " " + "将星";
        }
        if (isTianYiDoctor(zhi4, zhi6)) {
            stars += " " + "天医";
        }
        if (isHuaGai(zhi2, zhi6) || isHuaGai(zhi, zhi6)) {
            stars += " " + "华盖";
        }
        if (isYiMa(zhi2, zhi6) || isYiMa(zhi, zhi6)) {
            stars += " " + "驿马";
        }
        if (isYuanChen(zhi, zhi6, getYinYang(ganY), AppConfig.gender)) {
            stars += " " + "元辰";
        }
        if (isLiuXia(gan, zhi6)) {
            stars += " " + "流霞";
        }
        if (isTianLuo(zhi2, zhi6) || isTianLuo(zhi, zhi6)) {
            stars += " " + "天罗";
        }
        if (isDiWang(zhi2, zhi6) || isDiWang(zhi, zhi6)) {
            stars += " " + "地网";
        }
        if (isGuChen(zhi, zhi6)) {
            stars += " " + "孤辰";
        }
        if (isGuaSu(zhi, zhi6)) {
            stars += " " + "寡宿";
        }
        if (isSangMen(zhi, zhi6) || isSangMen(zhi2, zhi6)) {
            stars += " " + "丧门";
        }
        if (isDiaoKe(zhi, zhi6) || isDiaoKe(zhi2, zhi6)) {
            stars += " " + "吊客";
        }
        if (isPaoMa(zhi, zhi6) || isPaoMa(zhi2, zhi6)) {
            stars += " " + "披麻";
        }
        if (isZaiSha(zhi, zhi6)) {
            stars += " " + "灾煞";
        }
        if (isJieShen(zhi2, zhi6) || isJieShen(zhi, zhi6)) {
            stars += " " + "劫煞";
        }
        if (isWangShen(zhi2, zhi6) || isWangShen(zhi, zhi6)) {
            stars += " " + "亡神";
        }
        if (isLiuE(zhi, zhi6)) {
            stars += " " + "六厄";
        }
        return stars.trim();
    }

    // gender 与年干阴阳决定元辰取法
    public boolean isYuanChen(String month, String zhi, String yearYinYang, int gender) {
        // && binds tighter than ||, so this reads as (gender 1 and 阳) or (gender 0 and 阴). Any other
        // gender, or an unrecognised yin-yang string such as "", takes the else branch. The callers
        // pass the year stem's polarity and AppConfig.gender.
        if (gender == 1 && yearYinYang.equals("阳") || gender == 0 && yearYinYang.equals("阴")) {
            // In this table zhi is seven branches after month: 子 gives 未, and 亥 gives 午. The star
            // methods pass the year branch as month.
            return (month.equals("子") && zhi.equals("未")) ||
                    (month.equals("丑") && zhi.equals("申")) ||
                    (month.equals("寅") && zhi.equals("酉")) ||
                    (month.equals("卯") && zhi.equals("戌")) ||
                    (month.equals("辰") && zhi.equals("亥")) ||
                    (month.equals("巳") && zhi.equals("子")) ||
                    (month.equals("午") && zhi.equals("丑")) ||
                    (month.equals("未") && zhi.equals("寅")) ||
                    (month.equals("申") && zhi.equals("卯")) ||
                    (month.equals("酉") && zhi.equals("辰")) ||
                    (month.equals("戌") && zhi.equals("巳")) ||
                    (month.equals("亥") && zhi.equals("午"));
        } else {
            // Here zhi is five branches after month: 子 gives 巳, and 未 gives 子. Example: gender 1
            // with a 阴 year stem reaches this table.
            return (month.equals("子") && zhi.equals("巳")) ||
                    (month.equals("丑") && zhi.equals("午")) ||
                    (month.equals("寅") && zhi.equals("未")) ||
                    (month.equals("卯") && zhi.equals("申")) ||
                    (month.equals("辰") && zhi.equals("酉")) ||
                    (month.equals("巳") && zhi.equals("戌")) ||
                    (month.equals("午") && zhi.equals("亥")) ||
                    (month.equals("未") && zhi.equals("子")) ||
                    (month.equals("申") && zhi.equals("丑")) ||
                    (month.equals("酉") && zhi.equals("寅")) ||
                    (month.equals("戌") && zhi.equals("卯")) ||
                    (month.equals("亥") && zhi.equals("辰"));
        }
    }
}

/*
 * Computes a full chart from one corrected solar birth time. init validates the fields, finds the
 * jie around birth with findJie, derives year, month, day and hour pillars, writes them to
 * AppConfig, then fills the derived pillars, shensa, the luck start and nine luck cycles. It ends
 * by calling refresh, which places the current moment in a year, month and luck cycle, so the
 * getters only hold results after init returns true. All times are Beijing clock values stored as
 * GMT milliseconds.
 */
package com.example.mls.mdspaipan.bazi;

import com.example.mls.mdspaipan.Us.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 排盘：按节气定年柱(立春)和月柱(节)，日柱、时柱，胎元、命宫、身宫、神煞，起大运，
 * 以及当前的大运、流年、流月、流日、流时。
 * 时刻都是北京时间的钟面时刻按GMT计的毫秒数，与Calendar2相同。
 */
public class BaziChart {
    //Calendar2.getJieQiList()中十二个“节”的下标
    public static final int QINGMING = 1, LIXIA = 3, MANGZHONG = 5, XIAOSHU = 7, LIQIU = 9, BAILU = 11,
            HANLU = 13, LIDONG = 15, DAXUE = 17, XIAOHAN = 19, LICHUN = 21, JINGZHE = 23;
    /**
     * Dividing a stored time by this with floorDiv gives its day number, so 00:00 Beijing clock
     * starts a new day.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    int year, month, day, hour, minute, sex;
    boolean lateZiShi = false;

    public int birthYear = 0;
    //出生前最近的节
    public String birthTermName = "";
    /**
     * Whole calendar days from the day of the last jie to the birth day, 0 when born on the jie
     * day.
     */
    int dayOffset = 0;
    public String taiYuanPillar = "", mingGongPillar = "", shenGongPillar = "";
    public String yearShensa = "", monthShensa = "", dayShensa = "", timeShensa = "";

    //交运：交运年的年干、交运前最近的节、节后的日数
    String yunYearStem = "";
    String yunStartTerm = "";
    /**
     * Days from the jie before the luck start time to the luck start day.
     */
    int yunStartDays = 0;
    //[0]为出生到起运之间（月柱），其后为八步大运
    public List<LuckCycle> luckCycles = new ArrayList<LuckCycle>();

    //当前时刻
    int currentLuckIndex = -1;
    int currentYearNumber = 0;
    int currentMonthNumber = 0;
    /**
     * Gregorian month and day of now, set by refresh.
     */
    public int dayMonthIndex = 0, dayDayIndex = 0;
    /**
     * Hour branch (0 for 子) and minute of now, set by refresh.
     */
    public int timeBranchIndex = 0, timeMinuteIndex = 0;

    /**
     * 阳历出生时间（已做夏令时、真太阳时校正），月1-12，sex 1为男(乾) 0为女(坤)
     */
    public BaziChart(int year, int month, int day, int hour, int minute, int sex) {
        // Nothing is checked here; init validates the fields and returns false on bad input.
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.sex = sex;
    }

    //晚子时：23点后日柱不换日，时干按次日五鼠遁
    public void setLateZiShi(boolean lateZiShi) {
        this.lateZiShi = lateZiShi;
    }

    static Calendar gmt(long time) {
        // GMT is used so calendar fields read back the stored Beijing clock values unchanged.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(time);
        return c;
    }

    static String yearPillar(int year) {
        // The double modulo keeps the index in 0..59 for years before 1984: 1990 gives 6, and 1983
        // gives (-1 % 60 + 60) % 60 = 59.
        return BaziCalculator.jiazi[((year - 1984) % 60 + 60) % 60];
    }

    //节在表中的下标 → 月份，寅月(立春)为1
    static int monthNumber(long termIndex) {
        // Examples: LICHUN 21 gives 1, JINGZHE 23 gives 2, QINGMING 1 gives (-20 / 2 + 12) % 12 +
        // 1 = 3, XIAOHAN 19 gives 12; jie indexes are odd, so the difference is even and the
        // division exact.
        return (int) (((termIndex - LICHUN) / 2 + 12) % 12 + 1);
    }

    /**
     * time前后的节：{节在表中的下标, 该节时刻, 下一个节时刻, 当年立春时刻}
     */
    static long[] findJie(long time) {
        int y = gmt(time).get(Calendar.YEAR);
        Calendar2 calendar = new Calendar2();
        // Two consecutive tables run from the previous year's 清明 to next March's 惊蛰, enough to
        // bracket any time in year y; index 21 of the first table is the 立春 falling in year y.
        List<JieQiEntry> list = new ArrayList<JieQiEntry>(calendar.getJieQiList(y - 1));
        list.addAll(calendar.getJieQiList(y));
        long[] jie = {0, 0, 0, list.get(LICHUN).time.getTime()};
        // Odd indexes are the twelve jie; the loop keeps the last jie at or before time in jie[0]
        // and jie[1] and stops at the first later one, and i % 24 maps an index in the second
        // table back to 0..23.
        for (int i = 1; i < list.size(); i += 2) {
            long t = list.get(i).time.getTime();
            if (t > time) {
                jie[2] = t;
                break;
            }
            jie[0] = i % 24;
            jie[1] = t;
        }
        return jie;
    }

    //排盘，输入有误时返回false；四柱、日干、出生节气写入AppConfig
    public boolean init() {
        // Starting from time 0 keeps seconds and milliseconds at zero; this first set only asks
        // how many days the month has, e.g. 29 for February 2000.
        Calendar c = gmt(0);
        c.set(year, month - 1, 1);
        // Any bad field returns false before anything is written to AppConfig or luckCycles.
        if (month < 1 || month > 12 || day < 1 || day > c.getActualMaximum(Calendar.DAY_OF_MONTH)
                || hour < 0 || hour > 23 || minute < 0 || minute > 60) {
            return false;
        }
        //分钟可能为60(真太阳时进位)，由Calendar进到下一时
        c.set(year, month - 1, day, hour, minute, 0);
        // Calendar is lenient, so 23:60 on 31 December becomes 00:00 on 1 January; that is why
        // birthYear and birthHour are read back from c instead of taken from the fields.
        long birthTime = c.getTimeInMillis();
        birthYear = c.get(Calendar.YEAR);
        int birthHour = c.get(Calendar.HOUR_OF_DAY);

        long[] jie = findJie(birthTime);
        int monthNo = monthNumber(jie[0]);
        // Before that year's 立春 the previous year's pillar applies, e.g. a birth on 1 February
        // 1990 takes the 1989 pillar.
        String yearPillar = yearPillar(birthTime < jie[3] ? birthYear - 1 : birthYear);
        // Picks from the twelve month pillars the year pillar yields, where month 1 is the month
        // starting at 立春.
        String monthPillar = BaziCalculator.getMonthPillars(yearPillar)[monthNo - 1];
        long dayNumber = Math.floorDiv(birthTime, DAY);
        String nextDayPillar = JieQiTable.dayPillar(dayNumber + 1);
        // With lateZiShi off a birth at 23:xx already takes the next day's pillar; with it on the
        // day pillar stays.
        String dayPillar = (birthHour == 23 && !lateZiShi) ? nextDayPillar : JieQiTable.dayPillar(dayNumber);
        // Hour to branch: 23 and 0 give 0 (子), 1 and 2 give 1, 12 gives 6.
        int branch = (birthHour + 1) / 2 % 12;
        // At 23:xx the hour stem always comes from the next day's pillar, whatever lateZiShi says.
        String hourPillar = BaziCalculator.getZiHourPillars(birthHour == 23 ? nextDayPillar : dayPillar)[branch];

        AppConfig.yearPillar = yearPillar;
        AppConfig.monthPillar = monthPillar;
        AppConfig.dayPillar = dayPillar;
        AppConfig.hourPillar = hourPillar;
        AppConfig.dayStem = dayPillar.substring(0, 1);
        birthTermName = BaziCalculator.jieqi[monthNo - 1];
        AppConfig.birthTermName = birthTermName;
        // Counted in whole calendar days: jie on the 4th at 17:00 and birth on the 6th at 08:00
        // give 2.
        dayOffset = (int) (dayNumber - Math.floorDiv(jie[1], DAY));

        BaziCalculator calculator = new BaziCalculator();
        taiYuanPillar = calculator.getNextPillar(monthPillar);
        mingGongPillar = calculator.getPillarForward(monthNo, BaziCalculator.dizhi[branch], yearPillar.substring(0, 1));
        shenGongPillar = calculator.getPillarBackward(monthNo, BaziCalculator.dizhi[branch], yearPillar.substring(0, 1));
        yearShensa = calculator.getYearStars();
        monthShensa = calculator.getMonthStars();
        dayShensa = calculator.getDayStars();
        timeShensa = calculator.getHourStars();

        //阳年男、阴年女顺排，三日折一年：起运时刻 = 出生 + 到节的时间*120
        boolean yangYear = BaziCalculator.getStemIndex(yearPillar.substring(0, 1)) % 2 == 0;
        boolean forward = yangYear == (sex == 1);
        // The gap to the next jie (forward) or from the last one (backward) is multiplied by 120,
        // so 3 days become 360 days and 1 day becomes 120 days.
        long luckStart = birthTime + (forward ? jie[2] - birthTime : birthTime - jie[1]) * 120;
        long[] luckJie = findJie(luckStart);
        yunStartTerm = BaziCalculator.jieqi[monthNumber(luckJie[0]) - 1];
        // yunStartDays counts calendar days from the jie before luckStart to the day of luckStart.
        yunStartDays = (int) (Math.floorDiv(luckStart, DAY) - Math.floorDiv(luckJie[1], DAY));
        int luckYear = gmt(luckStart).get(Calendar.YEAR);
        yunYearStem = yearPillar(luckYear).substring(0, 1);

        luckCycles.clear();
        // Entry 0 is the month pillar from birth, holding the years from birthYear up to luckYear;
        // it has no years when the luck starts in the birth year.
        luckCycles.add(newLuck(monthPillar, birthTime, birthYear, luckYear - birthYear));
        int monthIndex = BaziCalculator.indexOfJiazi(monthPillar);
        for (int i = 1; i <= 8; i++) {
            Calendar start = gmt(luckStart);
            start.add(Calendar.YEAR, 10 * (i - 1));
            // Steps i places along the sixty pillars from the month pillar, wrapped into 0..59;
            // e.g. month index 5 backward with i = 8 gives (5 - 8 + 60) % 60 = 57.
            String pillar = BaziCalculator.jiazi[((monthIndex + (forward ? i : -i)) % 60 + 60) % 60];
            // Each later cycle starts 10 years after the previous one and lists 10 years.
            luckCycles.add(newLuck(pillar, start.getTimeInMillis(), luckYear + 10 * (i - 1), 10));
        }
        refresh();
        return true;
    }

    //一步运：起始年(startYear/startAge/durationYears都按公历年记)与所含流年
    LuckCycle newLuck(String pillar, long startTime, int startYear, int count) {
        LuckCycle luck = new LuckCycle();
        luck.pillar = pillar;
        luck.startTime = startTime;
        luck.startYear = startYear;
        luck.startAge = startYear;
        luck.durationYears = startYear;
        // years holds count consecutive years with their year pillars; count 0 leaves it empty.
        for (int y = startYear; y < startYear + count; y++) {
            YearInfo info = new YearInfo();
            info.year = y;
            info.yearName = yearPillar(y);
            luck.years.add(info);
        }
        return luck;
    }

    //按当前北京时间重算当前的大运、流年、流月、日、时辰
    public void refresh() {
        // Adds eight hours to UTC so the value reads as Beijing clock time in GMT fields, the same
        // form the birth times use.
        long now = System.currentTimeMillis() + 8 * 60 * 60 * 1000;
        long[] jie = findJie(now);
        Calendar c = gmt(now);
        // A date before this year's 立春 counts in the previous year.
        currentYearNumber = c.get(Calendar.YEAR) - (now < jie[3] ? 1 : 0);
        currentMonthNumber = monthNumber(jie[0]);
        dayMonthIndex = c.get(Calendar.MONTH) + 1;
        dayDayIndex = c.get(Calendar.DAY_OF_MONTH);
        timeBranchIndex = (c.get(Calendar.HOUR_OF_DAY) + 1) / 2 % 12;
        timeMinuteIndex = c.get(Calendar.MINUTE);
        currentLuckIndex = -1;
        for (int i = 0; i < luckCycles.size(); i++) {
            LuckCycle luck = luckCycles.get(i);
            // Math.max lets an entry with no years still cover its start year; when two entries
            // share a start year the later index wins, since the loop keeps overwriting.
            if (luck.startYear <= currentYearNumber && currentYearNumber < luck.startYear + Math.max(luck.years.size(), 1)) {
                currentLuckIndex = i;
            }
        }
    }

    //那一天的十二时辰中，时支为dizhi[branchIndex]的位置
    public int findTimeIndex(String dayPillar, int branchIndex, int minute) {
        // Returns the position of the first hour pillar whose branch matches, or -1 when the array
        // is null or no branch matches.
        String[] hours = BaziCalculator.getZiHourPillars(dayPillar);
        for (int i = 0; hours != null && i < hours.length; i++) {
            if (hours[i].substring(1, 2).equals(BaziCalculator.dizhi[branchIndex])) {
                return i;
            }
        }
        return -1;
    }

    public int getDayOffset() {
        return dayOffset;
    }

    public int getYunStartDays() {
        return yunStartDays;
    }

    public String getYunYearStem() {
        return yunYearStem;
    }

    public String getYunStartTerm() {
        return yunStartTerm;
    }

    public int getLuckCycleCount() {
        return luckCycles.size();
    }

    public LuckCycle getLuckAt(int index) {
        // Out-of-range indexes, including -1 left by refresh, give null.
        if (index < 0 || index >= luckCycles.size()) {
            return null;
        }
        return luckCycles.get(index);
    }

    public int getCurrentLuckIndex() {
        return currentLuckIndex;
    }

    public LuckCycle getCurrentLuckCycle() {
        return getLuckAt(currentLuckIndex);
    }

    public String getCurrentLuckName() {
        LuckCycle luck = getCurrentLuckCycle();
        // Null when no cycle covers the current year.
        return luck == null ? null : luck.pillar;
    }

    public int getCurrentYearNumber() {
        return currentYearNumber;
    }

    public int getCurrentMonthNumber() {
        return currentMonthNumber;
    }
}

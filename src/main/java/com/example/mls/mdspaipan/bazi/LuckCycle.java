/*
 * One luck period: its pillar name, start values, length, selection flag and YearInfo entries,
 * which start empty.
 */
package com.example.mls.mdspaipan.bazi;

import java.util.ArrayList;
import java.util.List;

public class LuckCycle
{
    public String       pillar=null;   //名
    public int          startAge=0;
    public int          startYear=0;
    public int          durationYears=0;
    public long         startTime=0;
    public boolean      selected=false;
    public List<YearInfo> years=new ArrayList<YearInfo>();
}

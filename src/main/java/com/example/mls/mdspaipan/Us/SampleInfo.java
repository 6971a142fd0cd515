/*
 * Plain holder for one sample's values: user name, sex, solar and lunar birthday, id and start
 * time.
 */
package com.example.mls.mdspaipan.Us;

import com.example.mls.mdspaipan.Util.Placeholder;

public class SampleInfo extends Placeholder
{
    public long startTime;
    public String solarBirthday;
    public String userName;
    public int sampleId;
    public int hasSame;
    public int sex;
    public String lunarBirthday;

}

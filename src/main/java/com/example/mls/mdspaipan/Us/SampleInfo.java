package com.example.mls.mdspaipan.Us;

import com.example.mls.mdspaipan.Util.Placeholder;

public class SampleInfo extends Placeholder
{
    public long timestamp;
    public String title;
    public String name;
    public int level;
    public int count;
    public int status;
    public String summary;

}

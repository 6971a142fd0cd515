/*
 * Holder for a labelled, coded timestamp; every field starts null.
 */
package com.example.mls.mdspaipan.bazi;

import java.util.Date;

public class JieQiEntry
{
    public String label=null;
    public String code=null;
    public Date time=null;
}

/*
 * Plain holder of user and article fields, each defaulting to an empty string or zero.
 */
package com.example.mls.mdspaipan.Us;

public class UserProfile{
    public UserProfile(){

    }

    String userName= "";
    String title= "";
    String userId= "";
    String userPid= "";

    int articId=0;
    long time=0;
    long upTime=0;

    int articType=0;
}

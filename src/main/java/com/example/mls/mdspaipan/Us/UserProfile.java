package com.example.mls.mdspaipan.Us;

/**
 * Plain data holder. Strings start empty and numbers start at zero.
 */
public class UserProfile{
    public UserProfile(){

    }

    String name= "";
    String email= "";
    String phone= "";
    String address= "";

    int gender=0;
    long createdAt=0;
    long updatedAt=0;

    int age=0;
    int level=0;
}

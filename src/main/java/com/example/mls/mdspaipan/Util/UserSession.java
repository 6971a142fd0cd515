/*
 * Keeps the logged-in user's state in static fields and mirrors it into one SharedPreferences
 * file. The same file also holds a note-shown flag, the last notice id and three article
 * timestamps. setPassword keeps only a DigestUtil.sha1Hex digest, and each dcode is the digest of
 * that stored digest joined with userId. saveLogin and saveLoginState write the fields out,
 * loadLoginState and autoLogin read them back, and logout overwrites the stored values and clears
 * memory. AppConfig.isLoggedIn is the shared flag that these methods and
 * handleLoginCode/checkLogin set or test.
 */
package com.example.mls.mdspaipan.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.example.mls.mdspaipan.Us.AppConfig;
import com.example.mls.mdspaipan.Us.ULogin;

/**
 * 用户登录的会话管理类。
 * 
 * 登录信息保存在SharedPreferences中，口令只保存其摘要，dcode由口令摘要和用户id计算得出。
 * */
public class UserSession {

    private static String shareNotShowKey = "bzShareNotShow";
    private static String noteShowValue = "note_show";

    private static String loginTimeKey = "loginTime";
    private static String loginFlagKey = "loginFlag";

    private  static String phoneNumberKey = "ppNumber";
    private static String passwordKey = "pwwdw";
    private static String mobileKey = "mmbilel";
    private static String dcodeKey = "dcode";
    private static String dcodeStrKey = "dcodstr";
    /**
     * Every method here reads and writes this single preferences file.
     */
    private static String prefsName = "ppUULogin";
    private static String mobile = "";
    /**
     * Also serves as a counter: generateDcode increments it, and the save methods store it under
     * dcodeKey.
     */
    private static long userId = 0;
    private static String dcodeStr = "";
    private static String password = "";
    
    public static String userNumber = "";
    public static String gender = "男";
    public static int age = 18;
    public static String city = "";
    public static String userName = "";

    public static String regAction = "reg";
    public static String updAction = "upd";

    /**
     * 获取用户手机号。
     * */
    public static String getMobile() {
        return mobile;
    }

    /**
     * 从字符串中提取第一段连续的数字，没有数字时返回空字符串。
     * */
    public static String extractNumber(String text, int minimalSize) {
        if (text == null) {
            return null;
        }
        int textLen = text.length();
        if (textLen < minimalSize) {
            return null;
        }

        // Example: "ab123c45" starts the run at index 2 and stops at the 'c' at index 5, returning
        // "123"; "x99" runs to the end and returns "99". With no digits both positions stay 0 and
        // "" is returned. Null text, or text shorter than minimalSize, returns null.
        int headPos = 0;
        int tailPos = 0;
        int ch = 0;
        boolean inNumber = false;
        boolean atTail = false;
        for (int i = 0; i < textLen; ++i) {
            ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                if (!inNumber) {
                    inNumber = true;
                    headPos = i;
                }
            } else {
                if (inNumber) {
                    atTail = true;
                    tailPos = i;
                    break;
                }
            }
        }
        
        // A digit run that reaches the end never meets a non-digit, so its tail is the text
        // length.
        if (!atTail && inNumber) {
            tailPos = textLen;
        }

        if (tailPos < headPos) {
            return null;
        }
        
        return text.substring(headPos, tailPos);
    }

    /**
     * 设置用户的id。
     * */
    public static void setUserId(long id) {
        userId = id;
    }

    /**
     * Set by loadArticUpdateFlags and reset to false by setArticTimes.
     */
    public static boolean baseArticUpdated = false;
    public static boolean skillArticUpdated = false;
    public static boolean sampleArticUpdated = false;

    /**
     * 设置远程资料的时间戳，并清除资料更新标识。
     * */
    public static void setArticTimes(long baseA, long skillA, long sampleA) {
        // Only the in-memory times change here. loadArticUpdateFlags compares these values, so it
        // must run after this call.
        baseArticTime = baseA;
        skillArticTime = skillA;
        sampleArticTime = sampleA;

        baseArticUpdated = false;
        skillArticUpdated = false;
        sampleArticUpdated = false;
    }

    /**
     * 保存登录信息到设置文件，同时保存已登录的标识。
     * */
    public static void saveLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(passwordKey, password);
        editor.putString(mobileKey, mobile);
        editor.putLong(dcodeKey, userId);
        editor.putString(dcodeStrKey, dcodeStr);
        // autoLogin restores the session from the file only when this flag reads isLogon.
        editor.putString(loginFlagKey, "isLogon");
        editor.putLong(loginTimeKey, System.currentTimeMillis());
        editor.commit();
        //标识为已登录状态。
        AppConfig.isLoggedIn = true;
    }

    /**
     * 设置用户编号。
     * */
    public static void setUserNumber(String value) {
        userNumber = value;
    }

    /**处理业务返回码：5时跳转到登录页面并关闭当前活动，7时提示账号已被禁用。
     * 返回是否处理了该返回码。
     * */
    public static boolean handleLoginCode(int code, Activity activity) {
        boolean jumped = false;

        // Code 5 finishes the calling activity after starting the login page. Code 7 clears the
        // flag and shows a toast but leaves the activity open. Any other code returns false and
        // changes nothing.
        if (code == 5) {
            AppConfig.isLoggedIn = false;
            activity.startActivity(new Intent(activity, ULogin.class));
            activity.finish();
            jumped = true;
        } else if (code == 7) {
            AppConfig.isLoggedIn = false;
            Toast.makeText(activity, "你的账号已被禁用", Toast.LENGTH_SHORT).show();
            jumped = true;
        }

        return jumped;
    }

    /**
     * 检查是否已登录，未登录时跳转到登录页面。
     * @return true -- 当前已有用户登录，否则为false。
     * */
    public static boolean checkLogin(Activity activity) {
        boolean hasLogin = true;
        // The login page is started, but the caller is not finished; the caller decides what to do
        // with false.
        if (!AppConfig.isLoggedIn) {
            activity.startActivity(new Intent(activity, ULogin.class));
            hasLogin = false;
        }
        return hasLogin;
    }

    /**
     * 根据口令和用户id重新计算dcode字符串。
     * */
    public static void updateDcode() {
        // The stored password digest and the decimal userId are joined as text (userId 42 appends
        // "42"), and that string is digested again. If this fails, dcodeStr becomes empty.
        dcodeStr = password + userId;
        try {
            dcodeStr = DigestUtil.sha1Hex(dcodeStr);
        } catch (Exception e) {
            e.printStackTrace();
            dcodeStr = "";
        }
    }

    /**
     * 保存用户的登录状态信息到设置文件。
     * */
    public static void saveLoginState(Context context) {
        // Writes the same values as saveLogin but leaves AppConfig.isLoggedIn unchanged.
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(passwordKey, password);
        editor.putString(mobileKey, mobile);
        editor.putLong(dcodeKey, userId);
        editor.putString(dcodeStrKey, dcodeStr);
        editor.putString(loginFlagKey, "isLogon");
        editor.putLong(loginTimeKey, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 设置用户手机号。
     * */
    public static void setMobile(String value) {
        mobile = value;
    }
    
    /**
     * 用户id加一后，由口令和新的id计算一次性的dcode。
     * @return 计算失败时为null。
     * */
    public static TimestampedText generateDcode() {
        TimestampedText temp = new TimestampedText();
        // With userId 41, the result carries timestamp 42 and the digest of the password digest +
        // "42". userId stays incremented even when null is returned, and it reaches the file only
        // through saveLogin or saveLoginState.
        userId += 1;
        temp.timestamp = userId;
        try {
            temp.text = DigestUtil.sha1Hex(password + userId);
        } catch (Exception e) {
            e.printStackTrace();
            temp = null;
        }
        return temp;
    }

    /**
     * 加载保存在设置文件中的用户信息：手机号、口令、用户id和dcode字符串。
     * */
    public static void loadLoginState(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        password = sp.getString(passwordKey, "");
        mobile = sp.getString(mobileKey, "");
        userId = sp.getLong(dcodeKey, 0);
        dcodeStr = sp.getString(dcodeStrKey, "");
        // isLoggedIn becomes true even if the keys are missing and the values default to "" and 0;
        // autoLogin calls this only when already logged in or after the stored flag matched.
        AppConfig.isLoggedIn = true;
    }

    /**
     * 保存用户口令的摘要。
     * */
    public static void setPassword(String value) {
        try {
            // If digesting fails, the previous digest is kept.
            password = DigestUtil.sha1Hex(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前用户的口令和id计算dcode，计算失败时返回null。
     * */
    public static String computeDcode() {
        String result = null;
         try {
        	
            // Unlike updateDcode and generateDcode, this stores nothing and leaves userId
            // unchanged.
            result = DigestUtil.sha1Hex(password + userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 注销用户的登录，清除设置文件中的口令、用户id和dcode信息，保留手机号。
     * */
    public static void logout(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(passwordKey, "000");
        editor.putLong(dcodeKey, 0);
        editor.putString(dcodeStrKey, "000000000");
        // Any flag other than isLogon makes the next autoLogin return false. The mobile key is not
        // written, so the phone number survives logout.
        editor.putString(loginFlagKey, "00");
        editor.commit();
        //用于判断当前用户是否已做过登录的标识。
        AppConfig.isLoggedIn = false;

        Log.v("test","loginout");
        // Memory is cleared after the file. userNumber, password and dcodeStr end empty and userId
        // 0, while mobile is kept.
        clearSession();
    }

    /**
     * 获取当前用户的id。
     * */
    public static long getUserId() {
        return userId;
    }

    /**
     * 根据设置文件中的登录标识恢复登录状态。
     * @return 返回值表示当前是否处于登录状态。
     * */
    public static boolean autoLogin(Context context) {
       // When already logged in, the file is reread only if mobile or the password digest is
       // missing from memory. Otherwise the stored flag decides, and mobile is loaded from the
       // file either way.
       if (AppConfig.isLoggedIn)
       {
           if (mobile == null || mobile.length() < 1 || password==null ||
               password.length()<1)
           {
               loadLoginState(context);
           }
       }
       else
       {
           SharedPreferences sp = context
                   .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
           mobile = sp.getString(mobileKey, "");

           String flag = sp.getString(loginFlagKey, "");
           // The flag defaults to "", so a file never written by saveLogin reports not logged in.
           if (flag.equals("isLogon")) {
               AppConfig.isLoggedIn = true;
               loadLoginState(context);
           }
           else {
               AppConfig.isLoggedIn = false;
               return false;
           }
       }
        return true;
    }

    /**
     * 清除内存中当前登录用户的信息。
     * */
    public static void clearSession() {
        userNumber = "";
        userId = 0;
        password = "000000000000000000000";
        dcodeStr = "00000000000000000000";
        password = "";
        dcodeStr = "";
    }

    /**
     * Once true, later checks return without reading the file.
     */
    static boolean noteShown = false;

    /**
     * 读取说明层是否已显示过的标识。
     * */
    public static boolean checkNoteShown(Context context) {
        if (noteShown)
            return true;
        SharedPreferences sp = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        String value = sp.getString(shareNotShowKey, "");
        // markNoteShown doesn't set the cached field, so after marking, the next check still reads
        // the file once and caches the result then.
        if (value.equals(noteShowValue))
            noteShown = true;
        else
            return false;

        return noteShown;
    }

    /**
     * 将说明层已显示过的标识写入到配置。
     * */
    public static void markNoteShown(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(shareNotShowKey, noteShowValue);
        editor.commit();
    }

    static String firstShowKey = "bIFirstShow";
    static boolean firstShow = true;
    static String lastNoticeIdKey = "iLastNId";

    /**
     * 读取上次保存的提示id，没有时为-1。
     * */
    public static int getLastNoticeId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return sp.getInt(lastNoticeIdKey, -1);
    }

    /**
     * 保存当前检出的最新提示id，返回是否保存成功。
     * */
    public static boolean saveLastNoticeId(Context context, int value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(lastNoticeIdKey, value);
        return editor.commit();
    }

    /**
     * Remote times set by setArticTimes; the save methods below copy them into the file.
     */
    static long baseArticTime = 0;
    static long skillArticTime = 0;
    static long sampleArticTime = 0;
    static String baseArticKey = "lBaseArticAT";
    static String skillArticKey = "lSkillArticAT";
    static String sampleArticKey = "lSampleArticAT";

    /**
     * 将远程的资料时间戳与配置文件中保存的时间戳比较，保存的较早时标识该资料已更新。
     * */
    public static void loadArticUpdateFlags(Context context) {
        baseArticUpdated = false;
        skillArticUpdated = false;
        sampleArticUpdated = false;
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing stored value reads as -1, so on first run any remote time of 0 or more counts
        // as updated. Stored 100 with remote 120 is updated; stored 120 with remote 120 is not.
        long storedBase = sp.getLong(baseArticKey, -1);
        long storedSkill = sp.getLong(skillArticKey, -1);
        long storedSample = sp.getLong(sampleArticKey, -1);
        if (storedBase < baseArticTime)
            baseArticUpdated = true;
        if (storedSkill < skillArticTime)
            skillArticUpdated = true;
        if (storedSample < sampleArticTime)
            sampleArticUpdated = true;
    }

    /**
     * Storing the current remote time makes the next loadArticUpdateFlags report the base articles
     * as not updated until setArticTimes brings a later time; the skill and sample methods below
     * do the same for their timestamps.
     */
    public static void saveBaseArticTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(baseArticKey, baseArticTime);
        editor.commit();
    }

    public static void saveSkillArticTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(skillArticKey, skillArticTime);
        editor.commit();
    }

    public static void saveSampleArticTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(sampleArticKey, sampleArticTime);
        editor.commit();
    }

}

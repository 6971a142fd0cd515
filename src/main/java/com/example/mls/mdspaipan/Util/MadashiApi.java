/*
 * Builds request URLs and form bodies for a web service rooted at baseUrl, and performs blocking
 * HTTP GETs and POSTs that return the response body as one String, or null on failure. Image
 * loading downloads on a new thread and hands the Bitmap back through a Handler, which sets it on
 * an ImageView. A static cookie is shared by downloadBitmap and getStringBySession across all
 * instances: each sends it when non-empty and replaces it with the name=value part of any
 * set-cookie reply. The parameter builders start with the user id and a timestamped code from
 * UserSession.generateDcode, and return null when no code is available. The retry wrappers call
 * their one-shot method at most twice.
 */
package com.example.mls.mdspaipan.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MadashiApi {

    // 系统属性 mdspaipan.baseUrl 可指向另一服务器，默认用下面的地址。
    public String baseUrl=System.getProperty("mdspaipan.baseUrl", "http://www.api.example");

    public String imageDir = "imgs/";
    public String thumbDir = "imgs/img_s/";
    public String apiDir = "mdsapi/";
    public String apkDir = "mdsapi/apk/";
    /**
     * Joined directly onto baseUrl by paipanApkUrl, which is why it keeps its leading slash.
     */
    public String paipanApkPath = "/mds_paipan/apk/mds_paipan.apk";
    public String liuyaoApkPath = "/mds_liuyao_paipan/apk/mds_liuyao_paipan.apk";

    /**
     * Holds only the part of the last set-cookie header before its first ';', so "sid=abc; path=/"
     * is stored as "sid=abc". While it is empty, no cookie header is sent. getStringOnce and
     * postForm neither read nor change it.
     */
    private static String cookie = "";

    /**
     * Calls onLoadStart synchronously on the caller's thread. The Handler below is built with no
     * Looper argument, so it binds to the calling thread's Looper; call this from a thread that
     * has one, such as the UI thread, so the ImageView is touched there.
     */
    public static void loadImage(final ImageView imageView, final String url, final Callback callback) {

        callback.onLoadStart();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // A failed download posts a null Bitmap. onLoaded is then skipped, but
                    // setImageBitmap(null) still runs and clears the view.
                    if (bitmap!=null && bitmap.getHeight()>0){
                        callback.onLoaded();
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }

        };
        Thread thread = new Thread() {

            @Override
            public void run() {
                // The network read and decode run here, off the calling thread; the result travels
                // back as msg.obj.
                Bitmap bitmap = downloadBitmap(url);
                Message msg = handler.obtainMessage(0, bitmap);
                handler.sendMessage(msg);
            }

        };
        thread.start();
    }

    /**
     * Returns null on any exception, and also when BitmapFactory cannot decode the bytes. No
     * timeouts are set here, unlike the string fetchers, so a stalled server blocks this call
     * until the platform defaults end it.
     */
    public static Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            if (cookie.length()>0 ) {
                conn.setRequestProperty("cookie", cookie);
            }
            InputStream in = conn.getInputStream();
            // The cookie is taken from the reply only after getInputStream succeeds, so a failed
            // request leaves the stored cookie unchanged.
            String sid = conn.getHeaderField("set-cookie");
            if (sid!=null){
                int end = sid.indexOf(";");
                cookie = end < 0 ? sid : sid.substring(0, end);
                Log.v("test", "sid updated") ;
            }
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            return null;
        }
        return bitmap;
    }


    /**
     * Produces "u_id=<mobile>&u_dc_l=<timestamp>&u_dc_s=<code>" with no leading '?' and no
     * encoding of the values; it returns null when generateDcode yields nothing.
     */
    public String getDcParams(){
        TimestampedText tt = UserSession.generateDcode() ;
        if (tt==null){
            return null;
        }
        Log.v("test","getADcParams "+tt.timestamp) ;
        return "u_id="+UserSession.getMobile()+"&u_dc_l="+tt.timestamp+"&u_dc_s="+ tt.text;
    }


    /**
     * Same prefix as getDcParams, with addStr appended verbatim after an '&'; for example, addStr
     * "s_id=3" gives "...&u_dc_s=<code>&s_id=3". addStr is not encoded.
     */
    public String dcParamsWithExtra(String addStr){
        TimestampedText tt = UserSession.generateDcode() ;
        if (tt==null){
            return null;
        }
        Log.v("test","getADcParams param"+tt.timestamp) ;
        String ret = "u_id="+UserSession.getMobile()+"&u_dc_l="+tt.timestamp+"&u_dc_s="+ tt.text;
        ret+="&"+addStr ;
        return ret ;
    }

    /**
     * Makes at most two cookie-less attempts. Only null counts as failure, so an empty body "" is
     * returned without a retry.
     */
    public String getStringByUrl(String url) {


        String ret = getStringOnce(url);
        if (ret==null){
            Log.v("test","failed once"+url) ;
            ret = getStringOnce(url) ;
        }
        return ret ;
    }


    /**
     * Like getStringByUrl but through the shared session cookie, so the second attempt sends any
     * cookie that the first one stored.
     */
    public String getStringWithRetry(String url) {


        String ret = getStringBySession(url);
        if (ret==null){
            Log.v("getStringByUrlSession","failed once"+url) ;
            ret = getStringBySession(url) ;
        }
        return ret ;
    }

    /**
     * The second attempt re-sends the same body, so a first try that fails only while reading the
     * reply can deliver the form to the server twice.
     */
    public String postWithRetry(String url, String params) {

        String ret = postForm(url, params) ;
        if (ret == null ) {
            ret = postForm(url, params) ;
        }
        return ret ;
    }


    /**
     * Any exception, including the IOException that getInputStream raises for an HTTP error
     * status, yields null. Connect and read each time out after 5000 ms.
     */
    private String getStringBySession(String url) {
        try {
            Log.v("getStrByUrlOnceS","xxx "+url) ;
            URL httpUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            if (cookie.length()>0 ) {
                conn.setRequestProperty("cookie", cookie);
            }
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            String sid = conn.getHeaderField("set-cookie");
            if (sid!=null){
                int end = sid.indexOf(";");
                cookie = end < 0 ? sid : sid.substring(0, end);
                Log.v("test", "sid updated") ;
            }
            // readLine drops line terminators, so a body "a\nb" comes back as "ab"; callers get
            // the lines joined with no separator.
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while((line = r.readLine()) != null){
                sb.append(line);
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("test","getStringByUrlS err") ;
            return null;
        }
    }

    /**
     * Same read loop as getStringBySession, but with no cookie sent or stored.
     */
    private String getStringOnce(String url) {
        try {
            Log.v("getStringByUrlOnce","xxx "+url) ;
            URL httpUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while((line = r.readLine()) != null){
                sb.append(line);
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Sends args as the raw request body and returns the reply lines joined, or null if the
     * connection is null or any step throws. No Content-Type is set here, so args must already be
     * a correctly encoded form string.
     */
    public String postForm(String u, String args){
        Log.v("test","post server:"+u) ;
        Log.v("test","post param sent") ;
        try {
            URL url = new URL(u);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            if (httpURLConnection!=null){
                httpURLConnection.setDoOutput(true);//使用 URL 连接进行输出
                httpURLConnection.setDoInput(true);//使用 URL 连接进行输入
                httpURLConnection.setRequestMethod("POST");//使用POST
                httpURLConnection.setRequestProperty("connection", "Keep-Alive");// 维持长连接
                httpURLConnection.setRequestProperty("Charsert", "UTF-8");
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(5000);

                // 获取URLConnection对象对应的输出流
                DataOutputStream out = new DataOutputStream(
                        httpURLConnection.getOutputStream());//输出表单
                // 发送请求参数
                byte[] bytes = args.getBytes();
                out.write(bytes, 0, bytes.length);
                // flush输出流的缓冲
                out.flush();
                // 关闭输出流
                out.close();

                // The output stream must be closed before getInputStream is called, because
                // reading the reply is what completes the POST exchange.
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        httpURLConnection.getInputStream(),"UTF-8"));
                StringBuffer buffer = new StringBuffer();

                //循环读取返回内容
                String temp;
                while ((temp = br.readLine()) != null){
                    buffer.append(temp);
                }
                br.close();
                return buffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    public String paipanApkUrl(){
        return baseUrl+paipanApkPath ;
    }


    public String liuyaoApkUrl(){
        return baseUrl+liuyaoApkPath ;
    }

    public String versionUrl(){
        return baseUrl+"/mds_paipan/api/query_version.php";
    }

    public String validateCodeImgUrl(){
        return getBaseUrl()+"/bzpp/user/ValidateCodeImg" ;
    }

    /**
     * Query values are appended without URL-encoding, so callers must pass values that are already
     * safe inside a query string; a returnUrl holding '&' would split into extra parameters.
     */
    public String validateCodeUrl(String mobileCode, String mobile, String returnUrl) {
        String url= getBaseUrl()+"/bzpp/user/ValidateCodeDo";
        url +="?v_code="+mobileCode +"&mobile="+mobile+"&ru="+returnUrl ;
        return url ;
    }

    /**
     * Same layout as validateCodeUrl plus "&ut=<usetype>"; the int is written in decimal.
     */
    public String validateMobileUrl(String code, String mobile, String returnUrl, int usetype) {
        String url= getBaseUrl()+"/bzpp/user/ValidateMbb";
        url +="?v_code="+code +"&mobile="+mobile+"&ru="+returnUrl+"&ut="+usetype ;
        return url ;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String queryVersionBzUrl(){
        return getBaseUrl()+"/bzpp/user/query_version_bz" ;
    }


    /**
     * u_id is appended unencoded here, unlike in queryDaCodeUrl and loginUrl.
     */
    public String queryUserSelfUrl(String u_id){
        String url= getBaseUrl()+"/bzpp/user/QueryUserSelf";
        url +="?u_id="+u_id ;
        return url ;
    }


    /**
     * Only u_id goes through Uri.encode; u_pwd and u_dc are appended exactly as passed.
     */
    public String loginUrl(String u_id, String u_pwd, String u_dc) {
        String url= getBaseUrl()+"/bzpp/user/UUserLoginn";
        String params ="?u_id="+Uri.encode(u_id) +"&u_pwd="+u_pwd+"&u_dc="+u_dc ;
        return url+params;
    }


    /**
     * The update builders share one layout: u_id, u_dc_l, u_dc_s, then a single new value, with no
     * leading '?', so the result can serve as a postForm body. Each returns null when
     * generateDcode yields nothing.
     */
    public String sexUpdateParams(String u_id, int newSex){
        TimestampedText tt = UserSession.generateDcode();
        if (tt==null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("u_id=").append(u_id).append("&");
        sb.append("u_dc_l=").append(tt.timestamp).append("&");
        sb.append("u_dc_s=").append(tt.text).append("&");
        sb.append("u_sex_new=").append(newSex);
        return sb.toString();
    }

    public String nameUpdateParams(String u_id, String new_name){
        TimestampedText tt = UserSession.generateDcode();
        if (tt==null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("u_id=").append(u_id).append("&");
        sb.append("u_dc_l=").append(tt.timestamp).append("&");
        sb.append("u_dc_s=").append(tt.text).append("&");
        // Uri.encode percent-encodes the name as UTF-8, so a space becomes "%20" and non-ASCII
        // characters become escaped byte sequences.
        sb.append("u_name_new=").append(Uri.encode(new_name));
        return sb.toString();
    }


    public String ageUpdateParams(String u_id, String new_age){
        TimestampedText tt = UserSession.generateDcode();
        if (tt==null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("u_id=").append(u_id).append("&");
        sb.append("u_dc_l=").append(tt.timestamp).append("&");
        sb.append("u_dc_s=").append(tt.text).append("&");
        // The age string is appended unencoded, so it must contain no '&' or '='.
        sb.append("u_age_new=").append(new_age);
        return sb.toString();
    }


    public String cityUpdateParams(String u_id, String new_city){
        TimestampedText tt = UserSession.generateDcode();
        if (tt==null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("u_id=").append(u_id).append("&");
        sb.append("u_dc_l=").append(tt.timestamp).append("&");
        sb.append("u_dc_s=").append(tt.text).append("&");
        sb.append("u_city_new=").append(Uri.encode(new_city));
        return sb.toString();
    }


    public String pwdUpdateParams(String u_id, String new_pwd){
        TimestampedText tt = UserSession.generateDcode();
        if (tt==null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("u_id=").append(u_id).append("&");
        sb.append("u_dc_l=").append(tt.timestamp).append("&");
        sb.append("u_dc_s=").append(tt.text).append("&");
        // The new password is appended unencoded, so a '&' in it would end the parameter early.
        sb.append("u_pwd_new=").append(new_pwd);
        return sb.toString();
    }


    /**
     * This and the other bare endpoint builders return no query string; their parameters travel
     * separately, for example as a body built by one of the params methods.
     */
    public String submitArticUrl(){
        return getBaseUrl()+"/bzpp/user/SubmitArtic";
    }


    public String queryAArticUrl(){
        return getBaseUrl()+"/bzpp/user/QueryAArtic";
    }

    public String querySelfArticUrl(){
        return getBaseUrl()+"/bzpp/user/QuerySelfArtic";
    }

    public String updateArticUrl(){
        return getBaseUrl()+"/bzpp/user/UpdateArtic";
    }

    public String deleteArticUrl(){
        return getBaseUrl()+"/bzpp/user/DeleteArtic";
    }

    public String querySingleArticUrl(){
        return getBaseUrl()+"/bzpp/user/QuerySingleArtic";
    }

    public String updatePwtUrl(){
        return getBaseUrl()+"/bzpp/user/UbdatePwt";
    }


    public String alertUserNameUrl(){
        return getBaseUrl()+"/bzpp/user/AlertUserName";
    }

    public String alertUserAgeUrl(){
        return getBaseUrl()+"/bzpp/user/AlertUserAge";
    }

    public String alertUserCityUrl(){
        return getBaseUrl()+"/bzpp/user/AlertUserCity";
    }


    public String alertUserSexUrl(){
        return getBaseUrl()+"/bzpp/user/AlertUserSex";
    }

    public String querySameSampleUrl(){
        return getBaseUrl()+"/bzpp/user/QuerySameSample";
    }

    public String querySingShareSampleUrl(){
        return getBaseUrl()+"/bzpp/user/QuerySingShareSample";
    }


    public String upSampleInfoUrl(){
        return getBaseUrl()+"/bzpp/user/UpSampleInfo";
    }


    public String queryUserSelfShareUrl(){
        return getBaseUrl()+"/bzpp/user/QueryUserSelfShare";
    }



    /**
     * The fields are written in this fixed order after the timestamped code. Only u_name,
     * u_realcity and u_bz are encoded, while u_nlbothday is appended as given. Each int is written
     * in decimal, so u_month 3 becomes "u_yal_both_month=3".
     */
    public String profileParams(String u_id, String u_name, int u_sex, int u_year, int u_month,
                            int u_day, int u_hour, int u_minute, String u_nlbothday,
                            int u_yangli, int u_realtime, String u_realcity, int u_month_run,
                            int u_zaowan, int u_summer, String u_bz){
        TimestampedText tt = UserSession.generateDcode();
        if (tt==null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("u_id=").append(u_id).append("&");
        sb.append("u_dc_l=").append(tt.timestamp).append("&");
        sb.append("u_dc_s=").append(tt.text).append("&");
        sb.append("u_name=").append(Uri.encode(u_name)).append("&");
        sb.append("u_sex=").append(u_sex).append("&");
        sb.append("u_yal_both_year=").append(u_year).append("&");
        sb.append("u_yal_both_month=").append(u_month).append("&");
        sb.append("u_yal_both_day=").append(u_day).append("&");
        sb.append("u_yal_both_hour=").append(u_hour).append("&");
        sb.append("u_yal_both_minute=").append(u_minute).append("&");
        sb.append("u_nl_bothday=").append(u_nlbothday).append("&");
        sb.append("u_yangli=").append(u_yangli).append("&");
        sb.append("u_real_time=").append(u_realtime).append("&");
        sb.append("u_real_city=").append(Uri.encode(u_realcity)).append("&");
        sb.append("u_month_run=").append(u_month_run).append("&");
        sb.append("u_zaowan_time=").append(u_zaowan).append("&");
        sb.append("u_summer_time=").append(u_summer).append("&");
        sb.append("u_bz=").append(Uri.encode(u_bz));
        return sb.toString();
    }

    /**
     * Encodes u_id, so an id such as "a b" is sent as "a%20b".
     */
    public String queryDaCodeUrl(String u_id){
        String url= getBaseUrl()+"/bzpp/user/QueryDACode";
        url +="?u_id="+Uri.encode(u_id) ;
        return url ;
    }

    public String queryPracticeHistoryUrl(){
        return getBaseUrl()+"/bzpp/user/QueryPracticeHistory";
    }


    public String queryPracticeCtHistoryUrl(){
        return getBaseUrl()+"/bzpp/user/QueryPracticeCtHistory";
    }


    public String querySinglePracticeUrl(){
        return getBaseUrl()+"/bzpp/user/QuerySinglePractice";
    }

    public String queryTjAuthorUrl(){
        return getBaseUrl()+"/bzpp/user/QueryTjAuthor";
    }

    public String queryAPracticeUrl(){
        return getBaseUrl()+"/bzpp/user/QueryAPractice";
    }


    public String submitPracticeAnswerUrl(){
        return getBaseUrl()+"/bzpp/user/SubmitPracticeAnswer";
    }

    public String updatePracticeAnswerUrl(){
        return getBaseUrl()+"/bzpp/user/UpdatePracticeAnswer";
    }


    /**
     * Produces "u_id=...&u_dc_l=...&u_dc_s=...&s_id=<s_id>", or null when no code is available.
     */
    public String practiceParams(String u_id, int s_id){
        TimestampedText tt = UserSession.generateDcode();
        if (tt==null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("u_id=").append(u_id).append("&");
        sb.append("u_dc_l=").append(tt.timestamp).append("&");
        sb.append("u_dc_s=").append(tt.text).append("&");
        sb.append("s_id=").append(s_id);
        return sb.toString();
    }


    public String queryPPShowMsgUrl(){
        return getBaseUrl()+"/bzpp/user/QueryPPShowMsg";
    }


    /**
     * Bare endpoint like its neighbours; parameters are supplied by the caller.
     */
    public String submitPracticeUrl(){
        return getBaseUrl()+"/bzpp/user/SubmitPractice";
    }

    public String staticSinglePracticeUrl(){
        return getBaseUrl()+"/bzpp/user/StaticSinglePractice";
    }

}

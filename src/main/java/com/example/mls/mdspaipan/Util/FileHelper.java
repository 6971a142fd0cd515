/*
 * File and HTTP helpers that report failure by returning null or false instead of throwing. They
 * read a text file into a string, write a string to a path, and copy a URL's response body into a
 * local file. No state is kept between calls.
 */
package com.example.mls.mdspaipan.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileHelper {
    /**
     * Returns null when the file is missing or empty, or when reading throws.
     */
    public String readFile(String path) {
        File file = new File(path);
        if( !file.exists() ) return null;
        String ret = "";
        try {
            InputStream inputStream = new FileInputStream(file);
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";

                // readLine strips line breaks and nothing adds them back, so a file holding "a\nb"
                // comes back as "ab".
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    ret += receiveString;
                }

                inputStream.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if( ret.length() == 0 ) ret = null;
        return ret;
    }
    /**
     * Replaces any existing content, because FileOutputStream truncates. The text is encoded in
     * the platform default charset, and any exception is printed and turns the result into false.
     */
    public boolean writeFile(String str,String path) {
        boolean has = true;
        File file = new File(path);
        try {
            if( !file.exists() ) file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter =
                    new OutputStreamWriter(outputStream);
            outputStreamWriter.write(str);
            outputStreamWriter.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            has = false;
        }
        return has;
    }
    public boolean downloadFile(String urlPath,String localPath) {
        boolean success = true;
        try {
            URL url = new URL(urlPath);// constructing URL object
            HttpURLConnection con = (HttpURLConnection) url.openConnection(); // URLConnection object openConnection
            // Both timeouts are 5000 ms, so a stalled connect or read ends in the catch and the
            // method returns false.
            con.setConnectTimeout(5000); // setting connection timeout (milliseconds)
            con.setReadTimeout(5000);  // setting the read timeout(milliseconds)
            con.setRequestProperty("User-Agent", "Internet Explorer");
            InputStream is = con.getInputStream();
            FileOutputStream fos = new FileOutputStream(localPath);
            byte[] buffer = new byte[100*1024];
            int count ;
            // Copies in chunks of up to 100 KB until read signals the end of the stream.
            while((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (Exception ex) {
            success = false;
            ex.printStackTrace();
        }
        return success;
    }
}

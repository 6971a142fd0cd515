/*
 * Builds absolute paths under the external storage root for the app's folders and files, and
 * creates those folders. Every path getter is prefixed by getSdRoot, which is null unless external
 * storage is mounted.
 */
package com.example.mls.mdspaipan.Util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class StoragePaths {

    /**
     * Directory names are relative to the storage root. dbDir, artsDir and tempDir sit under
     * rootDir, while bzDir is a separate top-level folder.
     */
    String rootDir =  "/mds_paipan/";
    public String bzDir = "/bz/";
    String dbDir = rootDir + "dbs/";
    String artsDir = rootDir + "arts_bz/";

    String tempDir = rootDir + "temp/";

    String userDbFile = "mds_user.sqlite";
    String userDbE1File = "mds_user_e1.sqlite";

    public static String SELF_STORE_FILE = "self.store";
    public static String SAMPLE_STORE_FILE = "sample.store";

    public boolean createAllDirs() {
        // Stops at the first failure. rootDir has to come before its children because createDir
        // uses mkdir, which does not create missing parents.
        if (createDir(rootDir) &&
                createDir(bzDir) &&
                createDir(dbDir) &&
                createDir(artsDir) &&
                createDir(tempDir)) {
            return true;
        } else {
            return false;
        }
    }
    public boolean isSdMounted() { //SD卡是否插入
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    public boolean createDir(String path) {
        String sdPath = getSdRoot();
        if( sdPath == null ) return false;

        String wholePath = sdPath + path;
        Log.v("createSdPath", wholePath);

        File file = new File(wholePath);
        if( file.exists() )
            return true;

        // An existing path counts as success even when it is a plain file rather than a directory.
        return file.mkdir();
    }
    public String getSdRoot() {
        String sdPath = null;

        boolean sdCardExist = isSdMounted();   //是否存在SD卡
        if(sdCardExist){
            sdPath = Environment.getExternalStorageDirectory().toString() ; //获取跟目录
            return sdPath;
        }
        return null;
    }
    private String resolvePath(String filename) {
        String sd = getSdRoot();
        // Returns null when no storage is mounted. Otherwise it joins the root and the relative
        // name, e.g. artFilePath("7") gives the root followed by "/mds_paipan/arts_bz/bza_7".
        if( sd == null ) return null;
        return sd + filename;
    }
    public String tempFilePath(String filename) {
        return resolvePath(tempDir) + filename;
    }
    public String selfStorePath() {
        return resolvePath(tempDir) + SELF_STORE_FILE;
    }
    public String liuyaoApkPath() {
        return resolvePath(tempDir + "mds_liuyao_paipan.apk");
    }
    public String apkPath() {
        return resolvePath(tempDir + "mds_paipan.apk");
    }
    public String userDbPath() {
        return resolvePath(dbDir) + userDbFile;
    }
    public String userDbE1Path() {
        return resolvePath(dbDir) + userDbE1File;
    }
    public String artFilePath(String code) {
        return resolvePath(artsDir + "bza_" + code);
    }
    public String bzImagePath(String name) {
        return resolvePath(bzDir + name + ".jpg");
    }
    public boolean fileExists(String path) {
        Log.v("test", "isFileExist " + path);
        File f = new File(path);
        return f.exists();
    }

}

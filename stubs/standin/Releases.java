package standin;

import static standin.StandInServer.json;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 替身服务器的版本与下载接口（gaps/server.md §4.5，不签名、不用 cookie）：两个版本查询（query_version.php，
 * 及其备用 query_version_bz，同一份数据），本应用安装包 mds_paipan.apk，和配套应用的安装包 mds_liuyao_paipan.apk。
 * 发布信息和文件都由操作员给（release、liuyao），代码里没有固定的应答：没有发布时版本查询回 r_code 3，
 * 没有文件时下载回 404。
 */
public class Releases {
    private static final Map<StandInServer, Releases> ALL = new WeakHashMap<>();

    private int versionCode;
    private String versionName, features;
    private byte[] paipanApk, liuyaoApk;

    public static void register(StandInServer s) {
        final Releases r = new Releases();
        synchronized (ALL) {
            ALL.put(s, r);
        }
        StandInServer.Endpoint version = q -> {
            synchronized (r) {
                if (r.versionName == null) return json("r_code", 3);
                return json("r_code", 0, "version_code", r.versionCode, "version_name", r.versionName,
                        "version_features", r.features);
            }
        };
        s.add("/mds_paipan/api/query_version.php", version);
        s.add("/bzpp/user/query_version_bz", version);
        s.add("/mds_paipan/apk/mds_paipan.apk", q -> r.paipan());
        s.add("/mds_liuyao_paipan/apk/mds_liuyao_paipan.apk", q -> r.liuyao());
    }

    /** 该替身服务器的版本与下载数据。 */
    public static Releases of(StandInServer s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    /** 操作员：发布本应用的一个版本（版本号、版本名、新增功能说明、安装包）。 */
    public synchronized void release(int code, String name, String features, byte[] apk) {
        versionCode = code;
        versionName = name;
        this.features = features;
        paipanApk = apk;
    }

    /** 操作员：放上配套应用的安装包。 */
    public synchronized void liuyao(byte[] apk) {
        liuyaoApk = apk;
    }

    private synchronized byte[] paipan() {
        return paipanApk;
    }

    private synchronized byte[] liuyao() {
        return liuyaoApk;
    }
}

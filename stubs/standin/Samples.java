package standin;

import static standin.StandInServer.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 替身服务器的分享案例接口（gaps/server.md §4.3）：上传案例（UpSampleInfo）、我的分享（QueryUserSelfShare）、
 * 同日出生的案例（QuerySameSample）、单个案例（QuerySingShareSample）。案例存在内存里，都要签名。
 */
public class Samples {
    /** 一个分享的案例：上传的参数原样保存（u_bz 是备注的 JSON 串）。 */
    public static class Sample {
        public int id;
        public String owner;
        public long time;
        public final Map<String, String> p = new HashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int num(String k) {
            try {
                return Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** 阳历出生的“日期 时间”；同日查询比的是空格前的日期。 */
        String birth() {
            return String.format("%d-%02d-%02d %02d:%02d", num("u_yal_both_year"), num("u_yal_both_month"),
                    num("u_yal_both_day"), num("u_yal_both_hour"), num("u_yal_both_minute"));
        }

        String day() {
            return birth().split(" ")[0];
        }
    }

    private static final Map<StandInServer, Samples> all = new WeakHashMap<>();
    public final List<Sample> samples = new ArrayList<>();

    /** 操作员：某台替身服务器上的案例。 */
    public static synchronized Samples of(StandInServer s) {
        return all.get(s);
    }

    /** 操作员：以 owner 的名义存一个案例，参数同 UpSampleInfo。 */
    public synchronized Sample add(String owner, Map<String, String> params) {
        Sample c = new Sample();
        c.id = samples.size() + 1;
        c.owner = owner;
        c.time = System.currentTimeMillis();
        c.p.putAll(params);
        samples.add(c);
        return c;
    }

    synchronized int sameDay(Sample c) {
        int n = 0;
        for (Sample o : samples) if (o != c && o.day().equals(c.day())) n++;
        return n;
    }

    /** 一页列表（新的在前），p_size 与 p_no 取自请求。 */
    synchronized String page(List<Sample> found, StandInServer.Request q) {
        int size = 10, no = 0;
        try {
            size = Integer.parseInt(q.get("p_size"));
            no = Integer.parseInt(q.get("p_no"));
        } catch (NumberFormatException e) {
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = found.size() - 1 - no * size, n = 0; i >= 0 && n < size; i--, n++) {
            Sample c = found.get(i);
            if (n > 0) sb.append(',');
            sb.append(json("s_id", c.id, "u_name", c.get("u_name"), "u_sex", c.num("u_sex"), "u_yal_bothday", c.birth(),
                    "u_nl_bothday", c.get("u_nl_bothday"), "u_s_time", c.time, "u_has_same", sameDay(c)));
        }
        return json("r_code", 0, "r_page", new StandInServer.Raw(sb.append(']').toString()));
    }

    synchronized List<Sample> find(String owner, String day) {
        List<Sample> found = new ArrayList<>();
        for (Sample c : samples) {
            if ((owner == null || c.owner.equals(owner)) && (day == null || c.day().equals(day))) found.add(c);
        }
        return found;
    }

    synchronized Sample byId(String id) {
        for (Sample c : samples) if (("" + c.id).equals(id)) return c;
        return null;
    }

    public static void register(final StandInServer s) {
        final Samples x = new Samples();
        synchronized (Samples.class) {
            all.put(s, x);
        }
        // 签名不对 5；存下案例，主人是 u_id，分享时间为现在。
        s.add("/bzpp/user/UpSampleInfo", q -> {
            StandInServer.User u = s.signed(q);
            if (u == null) return json("r_code", 5);
            x.add(u.phone, q.params);
            return json("r_code", 0);
        });
        s.add("/bzpp/user/QueryUserSelfShare", q -> {
            StandInServer.User u = s.signed(q);
            return u == null ? json("r_code", 5) : x.page(x.find(u.phone, null), q);
        });
        s.add("/bzpp/user/QuerySameSample", q -> {
            if (s.signed(q) == null) return json("r_code", 5);
            return x.page(x.find(null, q.get("u_yal_bothday")), q);
        });
        // 任何人的案例都可以看；没有这个案例 3。
        s.add("/bzpp/user/QuerySingShareSample", q -> {
            if (s.signed(q) == null) return json("r_code", 5);
            Sample c = x.byId(q.get("s_id"));
            if (c == null) return json("r_code", 3);
            return json("r_code", 0, "s_u_id", c.owner, "u_name", c.get("u_name"), "u_sex", c.num("u_sex"),
                    "u_yal_both_year", c.num("u_yal_both_year"), "u_yal_both_month", c.num("u_yal_both_month"),
                    "u_yal_both_day", c.num("u_yal_both_day"), "u_yal_both_hour", c.num("u_yal_both_hour"),
                    "u_yal_both_minute", c.num("u_yal_both_minute"), "u_nl_bothday", c.get("u_nl_bothday"),
                    "u_yangli", c.num("u_yangli"), "u_real_time", c.num("u_real_time"), "u_real_city", c.get("u_real_city"),
                    "u_month_run", c.num("u_month_run"), "u_zaowan_time", c.num("u_zaowan_time"),
                    "u_summer_time", c.num("u_summer_time"), "u_s_time", c.time, "u_has_same", x.sameDay(c),
                    "u_bz", c.get("u_bz"));
        });
    }
}

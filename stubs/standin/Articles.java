package standin;

import static standin.StandInServer.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 替身服务器的文章接口（gaps/server.md §4.2）：三类文章（1 基础理论，2 方法技巧，3 时局名例）的列表、
 * 某人的文章、单篇文章、发表、修改、删除、推荐作者（由操作员设定），以及 /bzpp/user/QueryPPShowMsg：
 * 各类文章的最新修改时间（主页面交给 UserSession.setArticTimes，学习页面据此亮"new"）和当前通知。
 */
public class Articles {
    /** 一篇文章：time 发表时间，upTime 最后修改时间（毫秒）。 */
    public static class Artic {
        public int id, type;
        public String owner, title, content;
        public long time, upTime;
    }

    private static final Map<StandInServer, Articles> all = new WeakHashMap<>();
    private final StandInServer s;
    private final List<Artic> artics = new ArrayList<>();
    private final List<String> featured = new ArrayList<>();
    private int nextId = 1, noticeId = -1;
    private String notice = "";

    private Articles(StandInServer s) {
        this.s = s;
    }

    /** 操作员：这台替身服务器的文章库。 */
    public static Articles of(StandInServer s) {
        synchronized (all) {
            return all.get(s);
        }
    }

    public static void register(final StandInServer s) {
        final Articles a = new Articles(s);
        synchronized (all) {
            all.put(s, a);
        }
        // 某类的全部文章，最新修改的在前。
        s.add("/bzpp/user/QueryAArtic", q -> {
            StringBuilder rows = new StringBuilder();
            for (Artic t : a.page(q, a.sorted(Integer.parseInt(q.get("a_type")), null))) {
                StandInServer.User u = s.users.get(t.owner);
                rows.append(rows.length() > 0 ? "," : "").append(json("a_id", t.id, "u_id", t.owner, "a_title", t.title,
                        "a_u_t", t.upTime, "u_name", name(u), "u_p_id", "" + u.pnum));
            }
            return json("r_code", 0, "r_page", new StandInServer.Raw("[" + rows + "]"));
        });
        // u_id 的文章。
        s.add("/bzpp/user/QuerySelfArtic", q -> {
            StringBuilder rows = new StringBuilder();
            for (Artic t : a.page(q, a.sorted(0, q.get("u_id")))) {
                rows.append(rows.length() > 0 ? "," : "").append(json("a_id", t.id, "a_type", t.type, "a_title", t.title,
                        "a_u_t", t.upTime, "a_time", t.time));
            }
            return json("r_code", 0, "r_page", new StandInServer.Raw("[" + rows + "]"));
        });
        // up_t 是修改时间：应用缓存整条应答，只在它不早于列表的 a_u_t 时用缓存。
        s.add("/bzpp/user/QuerySingleArtic", q -> {
            Artic t = a.find(q.get("a_id"));
            if (t == null) return json("r_code", 1);
            return json("r_code", 0, "a_title", t.title, "a_content", t.content, "a_type", t.type, "a_time", t.time,
                    "up_t", t.upTime);
        });
        // 签名不过 5；类别须是1-3，标题不空，内容不少于10个字符（同 ArticInput 的检查），否则 1。
        s.add("/bzpp/user/SubmitArtic", q -> {
            StandInServer.User u = s.signed(q);
            if (u == null) return json("r_code", 5);
            int type = Integer.parseInt(q.get("style"));
            if (type < 1 || type > 3 || q.get("title").trim().isEmpty() || q.get("content").trim().length() < 10)
                return json("r_code", 1);
            a.add(u.phone, type, q.get("title"), q.get("content"), System.currentTimeMillis());
            return json("r_code", 0);
        });
        // 只有作者能改；a_type 不在1-3（EditArtic 可能送 -1）时保留原类别。
        s.add("/bzpp/user/UpdateArtic", q -> {
            StandInServer.User u = s.signed(q);
            if (u == null) return json("r_code", 5);
            Artic t = a.find(q.get("a_id"));
            if (t == null || !t.owner.equals(u.phone) || q.get("title").trim().isEmpty()) return json("r_code", 1);
            int type = Integer.parseInt(q.get("a_type"));
            if (type >= 1 && type <= 3) t.type = type;
            t.title = q.get("title");
            t.content = q.get("content");
            t.upTime = Math.max(System.currentTimeMillis(), t.upTime + 1);
            return json("r_code", 0);
        });
        s.add("/bzpp/user/DeleteArtic", q -> {
            StandInServer.User u = s.signed(q);
            if (u == null) return json("r_code", 5);
            Artic t = a.find(q.get("a_id"));
            if (t == null || !t.owner.equals(u.phone)) return json("r_code", 1);
            a.artics.remove(t);
            return json("r_code", 0);
        });
        s.add("/bzpp/user/QueryTjAuthor", q -> {
            StringBuilder rows = new StringBuilder();
            for (String phone : a.page(q, a.featured)) {
                rows.append(rows.length() > 0 ? "," : "").append(json("u_name", name(s.users.get(phone)), "u_id", phone));
            }
            return json("r_code", 0, "r_page", new StandInServer.Raw("[" + rows + "]"));
        });
        // 没有文章的类别回 -1，与应用里"从未看过"的初值相同，不亮"new"；没有通知时 n_id 为 -1。
        s.add("/bzpp/user/QueryPPShowMsg", q -> json("r_code", 0, "a_base_t", a.newest(1), "a_skill_t", a.newest(2),
                "a_sample_t", a.newest(3), "n_id", a.noticeId, "n_msg", a.notice));
    }

    /** 操作员：直接加一篇文章，发表和修改时间都是 time。 */
    public Artic add(String owner, int type, String title, String content, long time) {
        synchronized (s) {
            Artic t = new Artic();
            t.id = nextId++;
            t.owner = owner;
            t.type = type;
            t.title = title;
            t.content = content;
            t.time = t.upTime = time;
            artics.add(t);
            return t;
        }
    }

    /** 操作员：把一个用户列为推荐作者。 */
    public void feature(String phone) {
        synchronized (s) {
            featured.add(phone);
        }
    }

    /** 操作员：设当前通知（id 要比以前的大，应用才会再显示）。 */
    public void notice(int id, String text) {
        synchronized (s) {
            noticeId = id;
            notice = text;
        }
    }

    /** 操作员：按 id 找文章，没有时为 null。 */
    public Artic find(String id) {
        synchronized (s) {
            for (Artic t : artics) {
                if (("" + t.id).equals(id)) return t;
            }
            return null;
        }
    }

    /** 作者名；没起名字的用户用"用户"加公开号，因为应用不打开作者名为空的文章。 */
    private static String name(StandInServer.User u) {
        return u.name.isEmpty() ? "用户" + u.pnum : u.name;
    }

    /** type 类（0 为不限）或 owner 的文章（null 为不限），最新修改的在前。 */
    private List<Artic> sorted(int type, String owner) {
        List<Artic> r = new ArrayList<>();
        for (Artic t : artics) {
            if ((type == 0 || t.type == type) && (owner == null || t.owner.equals(owner))) r.add(t);
        }
        r.sort((x, y) -> Long.compare(y.upTime, x.upTime));
        return r;
    }

    /** 第 p_no 页（从0起），每页 p_size 条（缺省10）。 */
    private <T> List<T> page(StandInServer.Request q, List<T> list) {
        int size = q.get("p_size").isEmpty() ? 10 : Integer.parseInt(q.get("p_size"));
        int no = q.get("p_no").isEmpty() ? 0 : Integer.parseInt(q.get("p_no"));
        return list.subList(Math.min(list.size(), no * size), Math.min(list.size(), (no + 1) * size));
    }

    private long newest(int type) {
        long t = -1;
        for (Artic x : artics) {
            if (x.type == type) t = Math.max(t, x.upTime);
        }
        return t;
    }
}

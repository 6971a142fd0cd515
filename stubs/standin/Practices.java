package standin;

import static standin.StandInServer.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身服务器的练习接口（gaps/server.md §4.4）：出题、已发布练习的列表、一道练习及本人的答案、答题与改答、
 * 答题统计、答题记录和出题记录。新出的题等待审核（p_flag 0）；审核后开放答题到截止时间（open，p_flag 1）
 * 和结束答题（close，p_flag 2）是操作员的调用。
 */
public class Practices {
    /** 一道练习。bzParam 和 content 是 PracticeInput 发来的 JSON 原样；right 是 content 里各题的答案 an。 */
    public static class Practice {
        public int id, flag;
        public String owner, title, bz, bzParam, content;
        public int[] right;
        public long inTime, endTime;
        /** 每个答题人（u_id）的答案。 */
        public final Map<String, Answer> answers = new LinkedHashMap<>();
    }

    /** 一份答案：a 为第1-5题所选的选项（0 打开未选，-1 未打开），score 为应用算出的答对题数 u_s。 */
    public static class Answer {
        public final int[] a = new int[5];
        public int score;
        public long time;
    }

    private static final Map<StandInServer, Practices> stores = new WeakHashMap<>();
    public final List<Practice> practices = new ArrayList<>();

    /** 操作员：这台替身服务器的练习。 */
    public static synchronized Practices of(StandInServer s) {
        return stores.get(s);
    }

    /** 出一道题（SubmitPractice 存的就是这些），等待审核。 */
    public synchronized Practice add(String owner, String title, String bz, String bzParam, String content) {
        Practice p = new Practice();
        p.id = practices.size() + 1;
        p.owner = owner;
        p.title = title;
        p.bz = bz;
        p.bzParam = bzParam;
        p.content = content;
        List<Integer> an = new ArrayList<>();
        Matcher m = Pattern.compile("\"an\":(-?\\d+)").matcher(content);
        while (m.find()) an.add(Integer.parseInt(m.group(1)));
        p.right = new int[an.size()];
        for (int i = 0; i < p.right.length; i++) p.right[i] = an.get(i);
        p.inTime = System.currentTimeMillis();
        practices.add(p);
        return p;
    }

    /** 操作员：审核通过，开放答题到 endTime（毫秒）。 */
    public synchronized void open(int id, long endTime) {
        get(id).flag = 1;
        get(id).endTime = endTime;
    }

    /** 操作员：结束答题，公布答案和统计。 */
    public synchronized void close(int id) {
        get(id).flag = 2;
    }

    public synchronized Practice get(int id) {
        return id >= 1 && id <= practices.size() ? practices.get(id - 1) : null;
    }

    public static void register(final StandInServer s) {
        final Practices ps = new Practices();
        synchronized (Practices.class) {
            stores.put(s, ps);
        }
        s.add("/bzpp/user/SubmitPractice", q -> {
            StandInServer.User u = s.signed(q);
            if (u == null) return json("r_code", 5);
            ps.add(u.phone, q.get("p_title"), q.get("p_bz"), q.get("p_bz_param"), q.get("p_content"));
            return json("r_code", 0);
        });
        s.add("/bzpp/user/QueryAPractice", q -> ps.page(q, p -> p.flag > 0, p -> json("p_id", p.id, "u_id", p.owner,
                "p_title", p.title, "p_bz", p.bz, "p_i_time", p.inTime, "p_e_time", p.endTime, "p_flag", p.flag)));
        s.add("/bzpp/user/QueryPracticeHistory", q -> ps.page(q, p -> p.answers.containsKey(q.get("u_id")),
                p -> json("p_id", p.id, "p_title", p.title, "p_bz", p.bz, "u_a_t", p.answers.get(q.get("u_id")).time)));
        s.add("/bzpp/user/QueryPracticeCtHistory", q -> ps.page(q, p -> p.owner.equals(q.get("u_id")),
                p -> json("p_id", p.id, "p_title", p.title, "p_bz", p.bz, "p_i_time", p.inTime, "p_flag", p.flag)));
        s.add("/bzpp/user/QuerySinglePractice", q -> {
            Practice p = ps.get(num(q.get("p_id")));
            if (p == null) return json("r_code", 1);
            Answer a = p.answers.get(q.get("u_id"));
            String ans = a == null ? "" : a.a[0] + "#" + a.a[1] + "#" + a.a[2] + "#" + a.a[3] + "#" + a.a[4];
            return json("r_code", 0, "p_id", p.id, "u_id", p.owner, "p_title", p.title, "p_bz", p.bz,
                    "p_bz_param", p.bzParam, "p_content", p.content, "p_ans", ans, "p_e_time", p.endTime, "p_flag", p.flag);
        });
        // 答题和改答都是按 (u_id, p_id) 存入；结束后或过了截止时间回 9，未审核的题回 1。
        StandInServer.Endpoint answer = q -> {
            StandInServer.User u = s.signed(q);
            if (u == null) return json("r_code", 5);
            Practice p = ps.get(num(q.get("p_id")));
            if (p == null || p.flag == 0) return json("r_code", 1);
            if (p.flag == 2 || System.currentTimeMillis() > p.endTime) return json("r_code", 9);
            Answer a = new Answer();
            for (int i = 0; i < 5; i++) a.a[i] = num(q.get("u_a" + (i + 1)));
            a.score = num(q.get("u_s"));
            a.time = System.currentTimeMillis();
            p.answers.put(u.phone, a);
            return json("r_code", 0);
        };
        s.add("/bzpp/user/SubmitPracticeAnswer", answer);
        s.add("/bzpp/user/UpdatePracticeAnswer", answer);
        // 统计用存下的答案和题目自己的答案算：答题人数，答对 k 题的人数，答对第 n 题的人数。
        s.add("/bzpp/user/StaticSinglePractice", q -> {
            Practice p = ps.get(num(q.get("p_id")));
            if (p == null) return json("r_code", 1);
            int[] sk = new int[6], rn = new int[5];
            for (Answer a : p.answers.values()) {
                int k = 0;
                for (int i = 0; i < p.right.length && i < 5; i++) {
                    if (a.a[i] == p.right[i]) {
                        k++;
                        rn[i]++;
                    }
                }
                sk[k]++;
            }
            return json("r_code", 0, "t_as", p.answers.size(), "s_0", sk[0], "s_1", sk[1], "s_2", sk[2], "s_3", sk[3],
                    "s_4", sk[4], "s_5", sk[5], "r_1", rn[0], "r_2", rn[1], "r_3", rn[2], "r_4", rn[3], "r_5", rn[4]);
        });
    }

    /** 列表：新的在前，按 p_size / p_no 分页，{r_code, r_page:[...]}。 */
    private synchronized String page(StandInServer.Request q, Predicate<Practice> keep, Function<Practice, String> row) {
        int size = q.get("p_size").isEmpty() ? 10 : num(q.get("p_size")), no = num(q.get("p_no"));
        StringBuilder sb = new StringBuilder("[");
        int n = 0;
        for (int i = practices.size() - 1; i >= 0; i--) {
            Practice p = practices.get(i);
            if (!keep.test(p)) continue;
            if (n >= size * no && n < size * (no + 1)) sb.append(sb.length() > 1 ? "," : "").append(row.apply(p));
            n++;
        }
        return json("r_code", 0, "r_page", new StandInServer.Raw(sb.append("]").toString()));
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

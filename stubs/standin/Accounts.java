package standin;

import static standin.StandInServer.json;
import static standin.StandInServer.sha1;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BiConsumer;

/**
 * 替身服务器的账号接口（gaps/server.md §4.1）：图片验证码、短信验证码、注册与重置、登录种子与登录、
 * 用户资料的查询和修改、改密码。
 */
public class Accounts {
    /** 短信里的关键字，RegOpPwd 和 ResetPwdNext 据此认出验证码短信；验证码是短信里的第一个数。 */
    public static final String SMS_KEYWORD = "八字排盘宝";

    public static void register(final StandInServer s) {
        final Map<String, Long> issued = new HashMap<>();
        final Random rnd = new Random();

        s.add("/bzpp/user/ValidateCodeImg", q -> {
            q.session.imageCode = s.images.next();
            return s.images.lastPng;
        });
        // ru=reg：已注册 6；ru=upd：无此用户 3；图片验证码错 4（每张图只能试一次）；否则发短信验证码。
        s.add("/bzpp/user/ValidateCodeDo", q -> {
            String img = q.session.imageCode;
            q.session.imageCode = null;
            String phone = q.get("mobile"), ru = q.get("ru");
            if (img == null || !img.equals(q.get("v_code"))) return json("r_code", 4);
            if (!ru.equals("reg") && !ru.equals("upd")) return json("r_code", 1);
            if (ru.equals("reg") && s.users.containsKey(phone)) return json("r_code", 6);
            if (ru.equals("upd") && !s.users.containsKey(phone)) return json("r_code", 3);
            q.session.smsPhone = phone;
            q.session.smsRu = ru;
            q.session.smsCode = String.format("%06d", rnd.nextInt(1000000));
            s.sms.send(phone, "【" + SMS_KEYWORD + "】你的验证码是" + q.session.smsCode + "，请在10分钟内填写。");
            return json("r_code", 0);
        });
        // 短信验证码对了：注册时建用户，重置时换口令；口令都是该验证码，并发新的签名计数基数。错了：注册 5，重置 4。
        s.add("/bzpp/user/ValidateMbb", q -> {
            String phone = q.get("mobile"), ru = q.get("ru"), code = q.session.smsCode;
            boolean reg = ru.equals("reg");
            StandInServer.User u = s.users.get(phone);
            if (code == null || !code.equals(q.get("v_code")) || !phone.equals(q.session.smsPhone)
                    || !ru.equals(q.session.smsRu) || reg == (u != null)) return json("r_code", reg ? 5 : 4);
            q.session.smsCode = null;
            if (reg) u = s.addUser(phone, code);
            u.pwd = sha1(code);
            u.dcBase = s.issueDc();
            return json("r_code", 0, "d_code", u.dcBase, "p_num", u.pnum);
        });
        s.add("/bzpp/user/QueryDACode", q -> {
            long dc = s.issueDc();
            issued.put(q.get("u_id"), dc);
            return json("r_code", 0, "u_dc", dc);
        });
        // 无此用户 3，口令或种子不对 4，已禁用 7（只有这里回 7）。
        s.add("/bzpp/user/UUserLoginn", q -> {
            StandInServer.User u = s.users.get(q.get("u_id"));
            if (u == null) return json("r_code", 3);
            Long dc = issued.remove(q.get("u_id"));
            if (dc == null || !q.get("u_dc").equals("" + dc) || !sha1(u.pwd + dc).equals(q.get("u_pwd")))
                return json("r_code", 4);
            if (u.disabled) return json("r_code", 7);
            u.dcBase = dc;
            return json("r_code", 0, "u_pid", "" + u.pnum);
        });
        s.add("/bzpp/user/QueryUserSelf", q -> {
            StandInServer.User u = s.users.get(q.get("u_id"));
            if (u == null) return json("r_code", 3);
            return json("r_code", 0, "u_pnumber", "" + u.pnum, "u_name", u.name, "u_sex", u.sex, "u_age", u.age,
                    "u_city", u.city, "u_key_count", u.keyCount, "u_jf", u.jf, "u_reg_time", u.regTime, "u_state", u.state);
        });
        s.add("/bzpp/user/AlertUserName", alter(s, "u_name_new", (u, v) -> u.name = v));
        s.add("/bzpp/user/AlertUserAge", alter(s, "u_age_new", (u, v) -> u.age = Integer.parseInt(v)));
        s.add("/bzpp/user/AlertUserCity", alter(s, "u_city_new", (u, v) -> u.city = v));
        s.add("/bzpp/user/AlertUserSex", alter(s, "u_sex_new", (u, v) -> u.sex = Integer.parseInt(v)));
        // 新口令用替身服务器的私钥解开，须是6-16位字母或数字。
        s.add("/bzpp/user/UbdatePwt", q -> {
            StandInServer.User u = s.signed(q);
            if (u == null) return json("r_code", 5);
            String pwd = s.decrypt(q.get("u_pwd_new"));
            if (pwd == null || !pwd.matches("[0-9A-Za-z]{6,16}")) return json("r_code", 1);
            u.pwd = sha1(pwd);
            return json("r_code", 0);
        });
    }

    /** 签名的资料修改：签名不过 5，否则改 key 对应的值并回 0。 */
    private static StandInServer.Endpoint alter(StandInServer s, String key, BiConsumer<StandInServer.User, String> set) {
        return q -> {
            StandInServer.User u = s.signed(q);
            if (u == null) return json("r_code", 5);
            set.accept(u, q.get(key));
            return json("r_code", 0);
        };
    }
}

package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信网关的替身（替身服务器的一部分）：不真发短信，把要发的每条短信打印出来，并记下每个手机号收到的最后一条。
 */
public class SmsGateway {
    private final Map<String, String> last = new HashMap<>();

    public synchronized void send(String phone, String text) {
        System.out.println("[SMS -> " + phone + "] " + text);
        last.put(phone, text);
    }

    /** 操作员：该手机号收到的最后一条短信，没有时为 null。 */
    public synchronized String last(String phone) {
        return last.get(phone);
    }
}

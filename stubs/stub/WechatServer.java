/*
 * 微信服务器的替身（stand-in），不是微信本身：照本库的调用写成的小型可运行替代品，
 * 只实现本库调用到的 api.weixin.qq.com 接口，数据只存在内存里，每个答复都由请求和已存数据算出。
 * 在 127.0.0.1:443 以 HTTPS 监听（证书为 stubs/api.weixin.qq.com.p12），
 * 库的代码不改地址，JVM 通过 -Djdk.net.hosts.file=stubs/hosts 和信任库设置连到这里。
 * 只有微信用户能做的事（领取卡券、发起客服会话）由 giveCard、openSession 代替。
 */
package stub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class WechatServer {

    /** 一个公众号在替身中的数据 */
    static class Account {
        String token;
        Map<String, JSONObject> cards = new LinkedHashMap<>();
        Map<String, JSONObject> codes = new LinkedHashMap<>();
        Map<String, JSONObject> kfAccounts = new HashMap<>();
        List<JSONObject> sessions = new ArrayList<>();
        List<JSONObject> messages = new ArrayList<>();
        Map<String, JSONObject> tempMedia = new HashMap<>();
        Map<String, JSONObject> materials = new LinkedHashMap<>();
        Map<String, JSONObject> images = new HashMap<>();
        Map<String, Integer> callsPerDay = new HashMap<>();
    }

    static class WechatError extends RuntimeException {
        final int errcode;

        WechatError(int errcode, String errmsg) {
            super(errmsg);
            this.errcode = errcode;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Properties secrets = new Properties();
    private static boolean started = false;

    public static void main(String[] args) {
        start();
        System.out.println("WeChat stand-in listening on 127.0.0.1:443 (https)");
    }

    /** 每个JVM只启动一次 */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try (InputStream in = new FileInputStream("stubs/accounts.properties")) {
            secrets.load(in);
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream ks = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(ks, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", WechatServer::handle);
            https.start();
            started = true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 用户领取一张卡券，返回新的 code 和 encrypt_code */
    public static synchronized JSONObject giveCard(String appid, String cardId, String openid) {
        card(accounts.get(appid), cardId);
        JSONObject code = new JSONObject();
        code.put("code", String.valueOf(100000000000L + (long) (Math.random() * 899999999999L)));
        code.put("encrypt_code", UUID.randomUUID().toString());
        code.put("card_id", cardId);
        code.put("openid", openid);
        code.put("status", "NORMAL");
        accounts.get(appid).codes.put(code.getString("code"), code);
        return code;
    }

    /** 用户发消息进来，由客服 kfAccount 接入会话 */
    public static synchronized void openSession(String appid, String kfAccount, String openid) {
        JSONObject session = new JSONObject();
        session.put("kf_account", kfAccount);
        session.put("openid", openid);
        session.put("createtime", System.currentTimeMillis() / 1000);
        session.put("ref_date", LocalDate.now().toString());
        accounts.get(appid).sessions.add(session);
    }

    private static void handle(HttpExchange exchange) {
        try (exchange) {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object answer;
            try {
                synchronized (WechatServer.class) {
                    answer = answer(exchange, exchange.getRequestURI().getPath(), query, body);
                }
            } catch (WechatError e) {
                answer = result(e.errcode, e.getMessage());
            }
            byte[] bytes = answer instanceof byte[] ? (byte[]) answer : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            }
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object answer(HttpExchange exchange, String path, Map<String, String> query, byte[] body) {
        if (path.equals("/cgi-bin/token")) {
            return token(query.get("appid"), query.get("secret"));
        }
        Account account = null;
        for (Account a : accounts.values()) {
            if (a.token != null && a.token.equals(query.get("access_token"))) {
                account = a;
            }
        }
        if (account == null) {
            throw new WechatError(40001, "invalid credential");
        }
        // Each authenticated call is only counted here for the interface summary. This stub never
        // refuses a call for a daily quota, unlike WeChat, which answers errcode 45009 once an
        // interface's daily limit is reached.
        account.callsPerDay.merge(LocalDate.now().toString(), 1, Integer::sum);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.startsWith("multipart/");
        Map<String, JSONObject> parts = multipart ? parts(contentType, body) : new HashMap<>();
        JSONObject req = multipart || body.length == 0 || path.endsWith("/uploadimg")
                ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        if (path.startsWith("/datacube/")) {
            return datacube(account, path.substring("/datacube/".length()), req);
        }
        if (path.startsWith("/card/")) {
            return card(account, path.substring("/card/".length()), req);
        }
        if (path.startsWith("/customservice/") || path.equals("/cgi-bin/message/custom/send")) {
            return customService(account, path.substring(path.lastIndexOf('/') + 1), query, req, parts);
        }
        if (path.equals("/cgi-bin/media/uploadimg")) {
            JSONObject image = multipart ? media(parts) : new JSONObject();
            image.putIfAbsent("bytes", body);
            JSONObject ok = ok();
            ok.put("url", "http://mmbiz.qpic.cn/mmbiz/" + UUID.randomUUID());
            account.images.put(ok.getString("url"), image);
            return ok;
        }
        return media(account, exchange, path.substring(path.lastIndexOf('/') + 1), query, req, parts);
    }

    private static JSONObject token(String appid, String secret) {
        if (appid == null || !secrets.containsKey(appid)) {
            throw new WechatError(40013, "invalid appid");
        }
        if (!secrets.getProperty(appid).equals(secret)) {
            throw new WechatError(40125, "invalid appsecret");
        }
        Account account = accounts.computeIfAbsent(appid, k -> new Account());
        // The token is never timed out here and stays valid until the next token request, unlike
        // WeChat, where a token lapses after its expires_in seconds.
        account.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject answer = new JSONObject();
        answer.put("access_token", account.token);
        answer.put("expires_in", 7200);
        return answer;
    }

    private static Object card(Account account, String api, JSONObject req) {
        JSONObject ok = ok();
        switch (api) {
            case "create": {
                JSONObject card = req.getJSONObject("card");
                String id = "p" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
                // Creation checks only the card_type, its section and base_info, unlike WeChat,
                // which also rejects a base_info that lacks required fields.
                if (card == null || card.getString("card_type") == null
                        || card.getJSONObject(card.getString("card_type").toLowerCase()) == null
                        || baseInfo(card) == null) {
                    throw new WechatError(40053, "invalid card type");
                }
                baseInfo(card).put("id", id);
                account.cards.put(id, card);
                ok.put("card_id", id);
                return ok;
            }
            case "get":
                ok.put("card", card(account, req.getString("card_id")));
                return ok;
            case "batchget": {
                List<String> ids = new ArrayList<>(account.cards.keySet());
                int from = Math.min(req.getIntValue("offset"), ids.size());
                ok.put("card_id_list", ids.subList(from, Math.min(from + req.getIntValue("count"), ids.size())));
                ok.put("total_num", ids.size());
                return ok;
            }
            case "update": {
                JSONObject card = card(account, req.getString("card_id"));
                JSONObject section = req.getJSONObject(card.getString("card_type").toLowerCase());
                if (section == null || section.getJSONObject("base_info") == null) {
                    throw new WechatError(40053, "invalid card type");
                }
                baseInfo(card).putAll(section.getJSONObject("base_info"));
                // send_check is always false here, whereas WeChat sets it to true when the update
                // sends the card back for review.
                ok.put("send_check", false);
                return ok;
            }
            case "paycell/set":
                baseInfo(card(account, req.getString("card_id"))).put("is_pay_cell_open", req.getBooleanValue("is_open"));
                return ok;
            case "modifystock": {
                JSONObject sku = baseInfo(card(account, req.getString("card_id"))).getJSONObject("sku");
                int quantity = sku.getIntValue("quantity") + req.getIntValue("increase_stock_value");
                if (quantity < req.getIntValue("reduce_stock_value")) {
                    throw new WechatError(40070, "stock not enough");
                }
                sku.put("quantity", quantity - req.getIntValue("reduce_stock_value"));
                return ok;
            }
            case "delete":
                card(account, req.getString("card_id"));
                account.cards.remove(req.getString("card_id"));
                return ok;
            case "user/getcardlist": {
                String cardId = req.getString("card_id");
                ok.put("card_list", select(account.codes.values(), code -> code.getString("openid").equals(req.getString("openid"))
                        && (cardId == null || cardId.isEmpty() || cardId.equals(code.getString("card_id"))), "code", "card_id"));
                return ok;
            }
            case "code/decrypt":
                for (JSONObject code : account.codes.values()) {
                    if (code.getString("encrypt_code").equals(req.getString("encrypt_code"))) {
                        ok.put("code", code.getString("code"));
                        return ok;
                    }
                }
                throw new WechatError(40075, "invalid encrypt code");
            default:
                break;
        }
        JSONObject code = account.codes.get(req.getString("code"));
        if (code == null || (req.getString("card_id") != null && !req.getString("card_id").equals(code.getString("card_id")))) {
            throw new WechatError(40056, "invalid serial code");
        }
        boolean normal = "NORMAL".equals(code.getString("status"));
        JSONObject card = new JSONObject();
        card.put("card_id", code.getString("card_id"));
        switch (api) {
            case "code/get":
                if (req.getBooleanValue("check_consume") && !normal) {
                    throw new WechatError(40099, "invalid code, this code has consumed.");
                }
                ok.put("openid", code.getString("openid"));
                ok.put("card", card);
                ok.put("can_consume", normal);
                ok.put("user_card_status", code.getString("status"));
                return ok;
            case "code/consume":
                if (!normal) {
                    throw new WechatError(40099, "invalid code, this code has consumed.");
                }
                code.put("status", "CONSUMED");
                ok.put("openid", code.getString("openid"));
                ok.put("card", card);
                return ok;
            case "code/update":
                if (account.codes.containsKey(req.getString("new_code"))) {
                    throw new WechatError(40056, "invalid serial code");
                }
                account.codes.remove(code.getString("code"));
                code.put("code", req.getString("new_code"));
                account.codes.put(code.getString("code"), code);
                return ok;
            case "code/unavailable":
                code.put("status", "UNAVAILABLE");
                return ok;
            default:
                throw new WechatError(404, "no such api: card/" + api);
        }
    }

    private static JSONObject card(Account account, String cardId) {
        JSONObject card = account == null ? null : account.cards.get(cardId);
        if (card == null) {
            throw new WechatError(40073, "invalid card id");
        }
        return card;
    }

    private static JSONObject baseInfo(JSONObject card) {
        return card.getJSONObject(card.getString("card_type").toLowerCase()).getJSONObject("base_info");
    }

    private static JSONObject customService(Account account, String api, Map<String, String> query, JSONObject req, Map<String, JSONObject> parts) {
        JSONObject ok = ok();
        String kfAccount = query.containsKey("kf_account") ? query.get("kf_account") : req.getString("kf_account");
        if (api.equals("send")) {
            if (req.getString("touser") == null || req.getString("touser").isEmpty()) {
                throw new WechatError(40003, "invalid openid");
            }
            if (!(req.get(req.getString("msgtype")) instanceof JSONObject)) {
                throw new WechatError(40008, "invalid message type");
            }
            account.messages.add(req);
            return ok;
        }
        if (api.equals("add")) {
            if (kfAccount == null || account.kfAccounts.containsKey(kfAccount)) {
                throw new WechatError(61453, "kf_account exsited");
            }
            account.kfAccounts.put(kfAccount, req);
            return ok;
        }
        JSONObject kf = account.kfAccounts.get(kfAccount);
        if (kf == null) {
            throw new WechatError(65400, "invalid kf_account");
        }
        switch (api) {
            case "update":
                kf.putAll(req);
                return ok;
            case "del":
                account.kfAccounts.remove(kfAccount);
                return ok;
            case "uploadheadimg":
                kf.put("headimg", media(parts));
                return ok;
            case "getsessionlist":
                ok.put("sessionlist", select(account.sessions, session -> kfAccount.equals(session.getString("kf_account")), "openid", "createtime"));
                return ok;
            default:
                throw new WechatError(404, "no such api: " + api);
        }
    }

    private static JSONObject datacube(Account account, String api, JSONObject req) {
        LocalDate begin;
        LocalDate end;
        try {
            begin = LocalDate.parse(req.getString("begin_date"));
            end = LocalDate.parse(req.getString("end_date"));
        } catch (Exception e) {
            throw new WechatError(61500, "date format error");
        }
        // Any span between the two dates is accepted here, unlike WeChat, whose data-cube
        // interfaces limit how many days one request may cover.
        if (end.isBefore(begin)) {
            throw new WechatError(61501, "date range error");
        }
        JSONArray list = new JSONArray();
        for (LocalDate day = begin; !day.isAfter(end); day = day.plusDays(1)) {
            JSONObject item = new JSONObject();
            item.put("ref_date", day.toString());
            if (api.startsWith("getinterfacesummary")) {
                item.put("callback_count", account.callsPerDay.getOrDefault(day.toString(), 0));
            } else if (api.startsWith("getupstreammsg")) {
                item.put("msg_count", account.sessions.stream().filter(s -> s.getString("ref_date").equals(item.getString("ref_date"))).count());
            }
            list.add(item);
        }
        JSONObject ok = ok();
        ok.put("list", list);
        return ok;
    }

    private static Object media(Account account, HttpExchange exchange, String api, Map<String, String> query, JSONObject req, Map<String, JSONObject> parts) {
        JSONObject ok = ok();
        String id = UUID.randomUUID().toString().replace("-", "");
        switch (api) {
            case "upload": {
                JSONObject media = media(parts);
                media.put("type", query.get("type"));
                media.put("created_at", System.currentTimeMillis() / 1000);
                // Temporary media is kept here until the server stops, unlike WeChat, which
                // discards it after three days.
                account.tempMedia.put(id, media);
                ok.put("type", query.get("type"));
                ok.put("media_id", id);
                ok.put("created_at", media.getLongValue("created_at"));
                return ok;
            }
            case "get":
                return bytes(exchange, mediaOf(account.tempMedia, query.get("media_id")));
            case "add_news": {
                JSONObject news = new JSONObject();
                news.put("type", "news");
                news.put("articles", req.getJSONArray("articles"));
                account.materials.put(id, news);
                ok.put("media_id", id);
                return ok;
            }
            case "add_material": {
                JSONObject media = media(parts);
                media.put("type", query.get("type"));
                if (parts.containsKey("description")) {
                    media.putAll(JSON.parseObject(new String(parts.get("description").getBytes("bytes"), StandardCharsets.UTF_8)));
                }
                account.materials.put(id, media);
                ok.put("media_id", id);
                if ("image".equals(query.get("type"))) {
                    ok.put("url", "http://mmbiz.qpic.cn/mmbiz/" + id);
                }
                return ok;
            }
            case "get_material": {
                JSONObject media = mediaOf(account.materials, req.getString("media_id"));
                if (media.getString("type").equals("news")) {
                    ok.put("news_item", media.getJSONArray("articles"));
                } else if (media.getString("type").equals("video")) {
                    ok.put("title", media.getString("title"));
                    ok.put("description", media.getString("introduction"));
                } else {
                    return bytes(exchange, media);
                }
                return ok;
            }
            case "del_material":
                mediaOf(account.materials, req.getString("media_id"));
                account.materials.remove(req.getString("media_id"));
                return ok;
            case "update_news": {
                JSONArray articles = mediaOf(account.materials, req.getString("media_id")).getJSONArray("articles");
                int index = req.getIntValue("index");
                if (articles == null || index < 0 || index >= articles.size()) {
                    throw new WechatError(40060, "invalid article index");
                }
                articles.set(index, req.getJSONObject("articles"));
                return ok;
            }
            case "get_materialcount":
                for (String type : new String[]{"voice", "video", "image", "news"}) {
                    ok.put(type + "_count", account.materials.values().stream().filter(m -> type.equals(m.getString("type"))).count());
                }
                return ok;
            case "batchget_material": {
                JSONArray items = new JSONArray();
                int total = 0;
                for (Map.Entry<String, JSONObject> entry : account.materials.entrySet()) {
                    if (entry.getValue().getString("type").equals(req.getString("type"))) {
                        if (total >= req.getIntValue("offset") && items.size() < req.getIntValue("count")) {
                            JSONObject item = new JSONObject();
                            item.put("media_id", entry.getKey());
                            item.put("name", entry.getValue().getString("name"));
                            item.put("content", entry.getValue().getJSONArray("articles"));
                            items.add(item);
                        }
                        total++;
                    }
                }
                ok.put("total_count", total);
                ok.put("item_count", items.size());
                ok.put("item", items);
                return ok;
            }
            default:
                throw new WechatError(404, "no such api: " + api);
        }
    }

    /** rows 中符合 keep 的项，只留下 fields 这几个字段 */
    private static JSONArray select(Collection<JSONObject> rows, Predicate<JSONObject> keep, String... fields) {
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            if (keep.test(row)) {
                JSONObject item = new JSONObject();
                for (String field : fields) {
                    item.put(field, row.get(field));
                }
                list.add(item);
            }
        }
        return list;
    }

    private static JSONObject mediaOf(Map<String, JSONObject> store, String mediaId) {
        JSONObject media = mediaId == null ? null : store.get(mediaId);
        if (media == null) {
            throw new WechatError(40007, "invalid media_id");
        }
        return media;
    }

    /** 上传的文件：表单中的 media 部分 */
    private static JSONObject media(Map<String, JSONObject> parts) {
        if (!parts.containsKey("media")) {
            throw new WechatError(41005, "media data missing");
        }
        return parts.get("media");
    }

    private static byte[] bytes(HttpExchange exchange, JSONObject media) {
        String name = media.getString("name");
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.getResponseHeaders().set("Content-disposition", "attachment; filename=\"" + name + "\"");
        return media.getBytes("bytes");
    }

    /** 解析 multipart/form-data：部分名 -> {name: 文件名, bytes: 内容} */
    private static Map<String, JSONObject> parts(String contentType, byte[] body) {
        Map<String, JSONObject> parts = new HashMap<>();
        byte[] delimiter = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(data, delimiter, headStart);
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(data, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                JSONObject part = new JSONObject();
                part.put("name", fileName.find() ? fileName.group(1) : null);
                part.put("bytes", Arrays.copyOfRange(data, headEnd + 4, next));
                parts.put(name.group(1), part);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = from; i <= data.length - target.length; i++) {
            if (Arrays.equals(data, i, i + target.length, target, 0, target.length)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject ok() {
        return result(0, "ok");
    }

    private static JSONObject result(int errcode, String errmsg) {
        JSONObject result = new JSONObject();
        result.put("errcode", errcode);
        result.put("errmsg", errmsg);
        return result;
    }
}

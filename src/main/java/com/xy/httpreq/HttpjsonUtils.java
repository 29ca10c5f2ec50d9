/*
 * Loads the game and ad configuration as a JSON object, choosing between a copy cached in shared
 * preferences, a fresh login request and a built-in fallback string, with each source passed
 * through AES.decode. gethttp starts the flow: it reads the cached "loginjson" and asks the server
 * when nothing is cached or when more than "sp" seconds have passed since "httplasttime";
 * otherwise it uses the cache directly. Each branch ends by calling the listener's onNext and
 * setting the static ishttp flag to true, so callers can wait on either signal. The getters read
 * the "data" object and its "gameConfig" child, and return defaults instead of throwing.
 */
package com.xy.httpreq;

import android.util.Log;

import com.game.main.CmgameApplication;
import com.xy.utils.AES;
import com.xy.utils.DeviceUtils;
import com.xy.utils.SpUtils;
import com.xy.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通过接口获取游戏与广告配置
 */

public class HttpjsonUtils {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static HttpjsonUtils httpjsonUtils;
    /**
     * Full decoded response whose "data" key holds the config; replaced by whichever source wins,
     * and null until one of them parses.
     */
    private JSONObject jsonObject;
    /**
     * Set false when a request starts and true once a config source has been settled, even if that
     * source failed to parse.
     */
    public static boolean ishttp;
    private OnHttpListener onHttpListener;
    /**
     * Fallback payload, decoded in getdefault when neither cached nor server config can be used.
     */
    public static String jsonstr = "DD5CF7CB3DF4B8F188C07540402C4F1E41BD7666C53A74CA2EB2E8BC7F877BADD50DCBC7574FCD6F8D0F85BBC23A6EC5B8470427E85A4DD31CEDE5C4341BFD5E8F42A94135AB5DED6A81D803BE899BB57FAAACFA99E151BF95A5BC3B803BEA4059B5EF03A836A73841B11D9AF558C6A5A796337636A4D91EBC209BE778F517A6E9EA907D6090CDD9F604BAABEF627784A03CE2CCFD3AC66E9AE8BC48C69D168FAA5264E9FBC4731C38811FDE1A738D1DF7F9C4BC1C81E00A58CA47494E3C2145D4BC637EC467F9536B261ED11C949095CAC837990C7474873DBD977A18E05084B6B43305ABB555CDDC0C461B934DB3901C1BC73409EF6E7DC7B84AFDE10F05204FDFEF3341A0AED6E52915BF53EA65B22BDD5D5EBDA6D47B96B421F3D70D4E8CE2CFAB46E2FE517DEC363A536FF17F4528165EC11523B679450E64B3CC18823AC7136C6F4DE003AE179D25CF44C6F7AA941BC4C9DC00056FC284CBE9CCE38C1444F5152E0F9345BDCA602D658934265D4088F7F1068915DEB3BB2202808E816832F383D3B2A97FE20337C0682FB29950EA017FB683F8C940A68483EB43BBAA156BFEA2AACFCFF455EA881E553F9C1D101E6B9E1CD002AB7F0B42E1E10B00CC7A99328884C3C9557D9A36E35A544809C6BF434E24D2E583A563B3868CBCEE5996F3E2960F0C2D9E95122E8A2F0678B29FB00A7A310E23B6246AC6D6044E30EDA599BBCA3D82147867BE7F56501D1ADB64EBAFD3E953D9F1FFE7BB9E7D9160207699BBCA3D82147867BE7F56501D1ADB645BA4F9C8E88E3AB3FCDD410431C0D32A6BE14AB90D922D57B4631C0C56AFA95B6B548ED9A5715CAF89040DBF8D2E137B5ADE88833FAA5DB8E881E1F5EA5A46C70B75C41EDB19B2C46083365EABDB45C399BBCA3D82147867BE7F56501D1ADB6465D8C75C376DE0E96205AEB58893E73B374F35395FA99E9B5D6322A5E42194FCA03CE2CCFD3AC66E9AE8BC48C69D168F7537302F3CF3616F8540B244EA267203AF02AF9621A35081A8046D0DA782242C99BBCA3D82147867BE7F56501D1ADB6428A102C51CF45CF0DFE43600C319403E99BBCA3D82147867BE7F56501D1ADB64FCA0607ECD3863084CF62081F21E55B41497D73737D866135A8EE214CB4A49A6BE803FA01BCFC55183B45E288C3C863254626F84B87529D6721979EDE160E129D86AAF5A84D78D8B733FE82A03E71CF15F2FDEFE5FF7A034EBA8E67F3559E327BA073E65D4E6C2150F18907A0F3D089CFE59FF9B082511F8145B1CB2955B5C0112EDC2D49C7272E9F54681806206BA38A2EF3E38E4934965FE981330F5373BC18CA2FF77A054F13ED97AA293C21477E463A010A90323C831D58C65F847E41A93D4EC18C96E4DE19986B71205B7509DAA51A53210B15AFC682210DDEB207D079E9E46E4E006A276D386DDC9E1384EB2AC08948441579E5E23318A226F0C2A4BC9173A576C26394DA10A23823264F5D965BE831A1B223C48E4560C98C6F186E3E6951A208B8E02C6DE8E581C68C2768ABDD55FA0983A17504F1AB953EA9EFF265B86E6390DF8F5DC126D34567EF2AED7A008E525C3C47C27FC926BC023C99EE7350CA6A5E53BCD6715C670D5FEB91C3168735DED50F6C81DCC5C0A7EB70214959F4AA16AC39E3BF1DB6FA6C0C635739553381D0700E0AE18D35C978EE2E753B3537D7C65E871A2FD7255FD5734597ABBC17108021B1407DD4B106F59919A112BB60E8FD8BF6766CDBB970BC9885B965FE9B0BE244AF20F265E1904D4FA28F08C4B793FCC0231CDCE6742EF7A231B648EBD9C89AAD45FA9DF8536960ED82383C4B42BEC816B08D5A64932C902E666FA92655DC9865FB94863367F66351E32E769EE897F26FFE8C5C648AD8FE53804A6C2CCF5A19E843FE32938A1903B206DC75A0B855EBBCF17EE3C1A441647840BB0E88B63DB59F284277D458D163D2EE9EEC7AA037CD0FECED505A9024442A4BA25E64A1ED134ABDE45F913FEEFB097757BE22D7D7C65E871A2FD7255FD5734597ABBC15FF0393BA36845E268ACE59FC82690798DFB0F2D2CA3C974B808B3C82862E5CEC76558F15C06DC83E1AA3F393192FEBA54E3D89B81E69F14774C575C42C8AAE1";
    /**
     * Raw cached "loginjson" value, kept so getHttpReq can tell whether a cached config exists
     * while in audit mode.
     */
    private String spjson;

    /**
     * Uses double-checked locking, so only the first callers pay for the synchronized block.
     */
    public static HttpjsonUtils getInstance() {
        if (httpjsonUtils == null) {
            synchronized (HttpjsonUtils.class) {
                if (httpjsonUtils == null) {
                    httpjsonUtils = new HttpjsonUtils();
                }
            }
        }
        return httpjsonUtils;
    }

    /**
     * Entry point. Register the listener before calling this, because the cached and audit
     * branches call onNext synchronously.
     */
    public void gethttp() {
        try {
            spjson = SpUtils.getStr(CmgameApplication.mContext, "loginjson");
            if (spjson == null || spjson.equals("")) {
                //沒有配置 走接口去拿
                getHttpReq(-1);
            } else {
                //有配置
                String decode = AES.decode(spjson);
                jsonObject = new JSONObject(decode);
                JSONObject loginData = jsonObject.getJSONObject("data");
                int sp = loginData.getInt("sp");
                int gameDataVersion = loginData.getInt("gameDataVersion");
                // The default of 0 makes elapsed equal to the current epoch milliseconds, so the
                // first run after caching always refreshes.
                long httplasttime = (long) SpUtils.getKey(CmgameApplication.mContext, "httplasttime", 0L);
                long elapsed = Calendar.getInstance().getTime().getTime() - httplasttime;
                // "sp" is in seconds. Example: sp=3600 and the last request was 90 minutes ago, so
                // elapsed=5,400,000 > 3,600,000 and a refresh is made.
                if (elapsed > sp * 1000) {//距离上次登录的时间
                   // The time is stored before the request, so even a failed request postpones the
                   // next attempt by sp seconds.
                   SpUtils.put(CmgameApplication.mContext, "httplasttime", Calendar.getInstance().getTime().getTime());
                    //调用登录接口
                    getHttpReq(gameDataVersion);
                } else {
                    // Within the interval, the cached config just parsed into jsonObject is used
                    // as is.
                    if (onHttpListener != null) {
                        onHttpListener.onNext();
                    }
                    ishttp = true;//直接進入
                }
            }
        } catch (Exception e) {
            // Any failure decoding or parsing the cache, or a missing "sp" or "gameDataVersion",
            // falls back to the built-in config.
            getdefault();
        }
    }

    /**
     * If decoding gives null or empty, or parsing fails, jsonObject keeps its previous value
     * (possibly null), yet the listener is still signalled, so getters may only return defaults.
     */
    private void getdefault() {
        String decode = AES.decode(jsonstr);
        if (decode != null && !"".equals(decode)) {
            try {
                jsonObject = new JSONObject(decode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (onHttpListener != null) {
            onHttpListener.onNext();
        }
        ishttp = true;
    }

    /**
     * gameDataVersion is -1 when nothing is cached; otherwise it is the cached version to compare
     * against the server's.
     */
    private void getHttpReq(int gameDataVersion) {
        ishttp = false;
        // Reset here and set true only on a code 200 response.
        SpUtils.put(CmgameApplication.mContext, "httpislogin", false);
        // Audit state 3 skips the network: it uses the cache already parsed in gethttp if there is
        // one, otherwise the fallback.
        if (SpUtils.getInt(CmgameApplication.mContext, "inAudits") ==3) {
           if (spjson==null||"".equals(spjson)){
               getdefault();
           } else {//审核中 用已存的配置
               if (onHttpListener != null) {
                   onHttpListener.onNext();
               }
               ishttp = true;
           }
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Sent as -1 on a first request.
        map.put("dataVersion", gameDataVersion + "");
        map.put("gameVersion", DeviceUtils.getAppVersionCode(CmgameApplication.mContext) + "");
        HttpReqUtils.getInstance().GetReq("https://api.example/app/login/login/v5", map, new HttpReqUtils.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    // An empty body is treated like a failure.
                    if (Utils.isEmpty(data)) {
                        getdefault();
                        return;
                    }
                    String decode = AES.decode(data);
                    Log.e("===", decode);
                    JSONObject response = new JSONObject(decode);
                    // A non-200 code uses the fallback and leaves the cache untouched.
                    if (response.getInt("code") == 200) {
                        //登录成功
                        SpUtils.put(CmgameApplication.mContext, "httpislogin", true);
                        JSONObject loginData = response.getJSONObject("data");
                        //服务器返回的时间戳
                        long timestamp = loginData.getLong("timestamp");
                        //保存服务器时间
                        SpUtils.put(CmgameApplication.mContext, "httplogintime", timestamp);
                        // With a proxy or VPN detected, the response is used for this session only
                        // and is not written to "loginjson", so the next start does not reuse it.
                        if (Utils.isWifiProxy(CmgameApplication.mContext) || Utils.checkVPN(CmgameApplication.mContext)) {
                            jsonObject = new JSONObject(decode);
                        } else {
                            if (gameDataVersion == -1) {//說明是直接請求的接口
                                // Stores the still-encoded body, which is the form gethttp
                                // decodes.
                                SpUtils.put(CmgameApplication.mContext, "loginjson", data);
                                jsonObject = new JSONObject(decode);
                            } else {
                                int dataversion = loginData.getInt("gameDataVersion");
                                // Example: cached version 5 and server 5 keeps the config already
                                // loaded and writes nothing; server 6 overwrites both the cache
                                // and jsonObject.
                                if (gameDataVersion != dataversion) {
                                    SpUtils.put(CmgameApplication.mContext, "loginjson", data);
                                    jsonObject = new JSONObject(decode);
                                }

                            }
                        }
                    } else {//登录不成功
                        getdefault();
                        return;
                    }
                } catch (Exception e) {
                    getdefault();
                    return;
                }
                // Reached only on success paths; fallback paths signal inside getdefault, so the
                // returns above prevent a second onNext.
                if (onHttpListener != null) {
                    onHttpListener.onNext();
                }
                ishttp = true;
            }

            @Override
            public void OnFailure(String msg) {
                getdefault();
            }
        });
    }

    /**
     * Returns null when no config is loaded or it lacks "data".
     */
    public JSONObject getData() {
        try {
            if (jsonObject != null) {
                return jsonObject.getJSONObject("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 获取adconfig
     */
    public String getAdConfig() {
        try {
            if (getData() != null) {
                // Returns the ad section serialized back to JSON text, or null if it is absent.
                return getData().getJSONObject("adConfig").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public JSONObject getGameConfig() {
        try {
            if (getData() != null) {
                return getData().getJSONObject("gameConfig");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * True only when the value is exactly 1; a missing key, a non-numeric value or no config all
     * give false.
     */
    public boolean isopen(String key) {
        try {
            if (getGameConfig() != null) {
                int value = getGameConfig().getInt(key);
                return value == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns Integer 0 when there is no config or the key is missing, because JSONObject.get
     * throws on absent keys.
     */
    public Object get(String key) {
        Object aDouble = 0;
        try {
            if (getGameConfig() != null) {
                aDouble = getGameConfig().get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aDouble;
    }

    /**
     * Returns 0 on any failure, so callers cannot tell a missing key from a stored 0.
     */
    public int getInt(String key) {
        int aDouble = 0;
        try {
            if (getGameConfig() != null) {
                aDouble = getGameConfig().getInt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aDouble;
    }

    /**
     * Returns an empty string on any failure.
     */
    public String getString(String key) {
        String aDouble = "";
        try {
            if (getGameConfig() != null) {
                aDouble = getGameConfig().getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aDouble;
    }

    /**
     * Returns false on any failure.
     */
    public boolean getBoolean(String key) {
        boolean aDouble = false;
        try {
            if (getGameConfig() != null) {
                aDouble = getGameConfig().getBoolean(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aDouble;
    }

    /**
     * Holds one listener; a later call replaces the earlier one, and events fired before
     * registration are missed.
     */
    public void setOnHttpListener(OnHttpListener onHttpListener) {
        this.onHttpListener = onHttpListener;
    }

    /**
     * Called once a config source is settled, without saying which source was used.
     */
    public interface OnHttpListener {
        void onNext();
    }
}

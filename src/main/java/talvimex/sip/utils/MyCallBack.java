/*
 * Carries out the server actions of a call-back client: it resolves the service URL and SIP
 * domain, fetches configuration, and handles login, placing calls, balance, registration,
 * recharge, password changes and number-location lookup. Most actions follow one path. They check
 * their arguments, call the inherited iNative with getMainUrl() and an MD5 of the app's
 * certificate info, and pass the reply through parseHtml. They then match the leading status code
 * of the trimmed reply to a localized message from the inherited context. init() stores the main
 * URL, domain and port in CallBackPreferencesWrapper, and getMainUrl() and getDomain() read them
 * back.
 */
package talvimex.sip.utils;

import android.content.ContentValues;

import java.util.Random;

import jc.sanqitongsip.R;

import talvimex.sip.db.DBAdapter;
import talvimex.sip.ui.MyApplication;

public class MyCallBack extends AbstractCallBack {

    @Override
    public String getMainUrl() {
        // A value stored by init() wins; the native fallback, keyed by the certificate hash, is
        // used only when nothing is stored.
        String mainUrl = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("PREF_MAIN_URL_KEY");
        if(StringTools.isNull(mainUrl)) {
            mainUrl = new INativeInterface().getUrl(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
        }
        return mainUrl ;
    }

    @Override
    public String getDomain() {
        String domain = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("PREF_DOMAIN_IP_KEY");
        String port = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("PREF_DOMAIN_PORT_KEY");
        // The stored domain is kept only when both domain and port are stored; if either is
        // missing, the domain comes from the native side instead.
        if(StringTools.isNull(domain) || StringTools.isNull(port)) {
            domain = new INativeInterface().getDomain(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
        }

        if (domain.indexOf(":") <= -1) {  //如果已经有端口号了则不加。
            domain += ":" + port;
        }

        return domain;
    }

    @Override
    public boolean init() {
        // The number sent to the config service is chosen in order: stored phone number, then the
        // app's phone number, then "1" followed by a random int.
        String number = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
        if(StringTools.isNull(number)) {
            number = MyApplication.getInstance().getPhoneNumber();
        }

        if(StringTools.isNull(number)) {
            number = "1" + new Random().nextInt();
        }
        String url = "http://config.example:8090/user/config/ip.php?number=" + number;
        String strResult  = this.doGet(url, "utf-8");

        // An empty reply returns false and leaves every stored value untouched.
        if ( StringTools.isNull(strResult) ) {
            return false;
        }
        String main_url = StringTools.getValue(strResult, "main_url:", ";");
        String domain = StringTools.getValue(strResult, "domain:", ";");
        String port = StringTools.getValue(strResult, "port:", ";");
        // A field equal to the whole reply is treated as not found, so only real values overwrite
        // the stored ones; true is returned even if nothing was stored.
        if (!StringTools.isNull(main_url) && !main_url.equals(strResult)) {
            CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("PREF_MAIN_URL_KEY", main_url);
        }

        if (!StringTools.isNull(domain) && !domain.equals(strResult)) {
            CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("PREF_DOMAIN_IP_KEY", domain);
        }

        if (!StringTools.isNull(port) && !port.equals(strResult)) {
            CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("PREF_DOMAIN_PORT_KEY", port);
        }

        return true;
    }

    @Override
    public String login(String account, String password) {
        if (!StringTools.isNull(account) && !StringTools.isNull(password)) {
            String result  = iNative.login(getMainUrl(),
                    account,
                    password,
                    MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
            result = parseHtml(result);
            // A null from parseHtml counts as a transport failure and gets its own message,
            // separate from server error codes.
            if (result == null) {
                return context.getString(R.string.login_http_get_error);
            }

            result = result.trim();
            // Server codes: "0" means success, "-1" a wrong password, "-2" an unknown user, "-3"
            // bad parameters; anything else is reported as an unknown error.
            if(result.startsWith("0")) {
                return context.getString(R.string.login_success);
            }else if(result.startsWith("-1")) {
                return context.getString(R.string.login_fail, "密码错误");
            }else if(result.startsWith("-2")) {
                return context.getString(R.string.login_fail, "用户不存在");
            }else if(result.startsWith("-3")) {
                return context.getString(R.string.login_fail, "参数错误");
            }else {
                return context.getString(R.string.login_fail, "未知错误");
            }
        }
        return context.getString(R.string.login_param_null);
    }

    @Override
    public String call(String from, String to) {
        to = StringTools.convertToCallPhoneNumber(to);
        if (StringTools.isNull(to)) {
            return context.getString(R.string.call_param_null);
        }
        // A number of 6 to 8 characters is treated as a local number and gets the stored area code
        // in front, e.g. "8765432" with area code "010" becomes "0108765432".
        int len = to.length();
        if(len < 9 && len > 5) {
            to = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("PREF_AREA_CODE_KEY") + to;
        }
        // The pref_tc_key flag picks the prefix: "0" when set, otherwise "4", added only if the
        // number does not already start with it, e.g. "13800000000" with the flag off becomes
        // "413800000000".
        if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pref_tc_key")) {
            String tcPrefix = "0";
            if(!StringTools.isNull(tcPrefix) && !to.startsWith(tcPrefix)) {
                to = tcPrefix + to;
            }
        }else {
            String tcPrefix = "4";
            if(!StringTools.isNull(tcPrefix) && !to.startsWith(tcPrefix)) {
                to = tcPrefix + to;
            }
        }

        String lastSign = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("pref_call_md5_key");
        // The signature covers caller, callee, current time and the native sign key. A signature
        // equal to the last stored one is rejected, and the new one is saved before the request
        // goes out.
        String sign = MD5.getMD5Str(from + to + System.currentTimeMillis() + iNative.getSignKey(MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
        if (sign.equals(lastSign)) {
            return context.getString(R.string.call_fail, context.getString(R.string.call_fail_more));
        }
        CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pref_call_md5_key", sign);

        String result  = iNative.makeCall(getMainUrl(),
                from,
                to,
                sign,
                MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
        result = parseHtml(result);
        if (result == null) {
            return context.getString(R.string.call_http_get_error);
        }

        result = result.trim();

        // "-4" is reported as success along with "0".
        if(result.startsWith("0") || result.startsWith("-4")) {
            return context.getString(R.string.call_success);
        }else if(result.startsWith("-100")) {
            return context.getString(R.string.call_fail, "重复呼叫");
        }else if(result.startsWith("-1")) {
            return context.getString(R.string.call_fail, "余额不足");
        }else if(result.startsWith("-2")) {
            return context.getString(R.string.call_fail, "参数不对");
        }else if(result.startsWith("-3")) {
            return context.getString(R.string.call_fail, "被叫格式不对");
        }else {
            return context.getString(R.string.call_fail, "未知错误");
        }
    }

    @Override
    public String getBalance(String account) {
        if (StringTools.isNull(account)) {
            return context.getString(R.string.get_balance_param_null);
        }

        String result  = iNative.getBalance(getMainUrl(),
                account,
                MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
        result = parseHtml(result);
        if (result == null) {
            return context.getString(R.string.get_balance_http_get_error);
        }

        if(result.trim().startsWith("-1")) {
            return context.getString(R.string.get_balance_fail, "帐号或密码不正确");
        }
        // The balance is the text between "=" and "," of the untrimmed reply, e.g. "b=12.50,x"
        // yields "12.50".
        String balance = StringTools.getValue(result, "=", ",");
        return context.getString(R.string.balance_success, balance);
    }

    @Override
    public String getBalanceOnly(String account) {
        if (StringTools.isNull(account)) {
            return context.getString(R.string.get_balance_param_null);
        }

        String result  = iNative.getBalance(getMainUrl(),
                account,
                MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
        result = parseHtml(result);

        if (result == null) {
            return context.getString(R.string.get_balance_http_get_error);
        }

        String str = result.trim();

        if(str.startsWith("-1")) {
            return context.getString(R.string.get_balance_fail, "帐号或密码不正确");
        }
        // The result is "balance|rest", where rest is the text after the first comma, e.g.
        // "b=3.20,abc" gives "3.20|abc".
        String balance = StringTools.getValue(result, "=", ",");
        String more = StringTools.getValue(result, ",", "");
        int index = str.indexOf(",");
        // With no comma, or a comma as the first character, the rest becomes the localized "no"
        // string.
        if (index < 1)
            more = context.getString(R.string.no);

        return balance + '|' + more;
    }

    @Override
    public String register(String phoneNumber, String pwd, String recommander, String unionInfo) {

        if (StringTools.isNull(phoneNumber)) {
            return context.getString(R.string.register_param_null);
        }


        // The signature argument is the MD5 of the native sign key followed by the phone number.
        String result = iNative.register(getMainUrl(),
                phoneNumber,
                pwd,
                recommander,
                unionInfo,
                MD5.getMD5Str(iNative.getSignKey(MD5.getMD5Str(MyApplication.getInstance().getCertInfo())) + phoneNumber),
                MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));

        result = parseHtml(result);
        if (result == null) {
            return context.getString(R.string.register_http_get_error);
        }

        String str = result.trim();

        if(str.startsWith("0")) {
            return context.getString(R.string.register_success);
        }else if(str.startsWith("-1")) {
            return context.getString(R.string.register_fail, "归属代理ID 没找到");
        }else if(str.startsWith("-2")) {
            return context.getString(R.string.register_fail, "用户已经存在");
        }else if(str.startsWith("-3")) {
            return context.getString(R.string.register_fail, "参数不对");
        }else if(str.startsWith("-4")) {
            return context.getString(R.string.register_fail, "验证码错误");
        }else if(str.startsWith("-5")) {
            return context.getString(R.string.register_fail, "手机格式不对");
        }else {
            // For other replies, a positive number counts as success and is shown. A non-numeric
            // reply containing "成功" also counts as success, shown with "注册成功" removed. A number of
            // zero or less, e.g. "-6", falls through to failure with the raw reply.
            try {
                if (Float.parseFloat(str) > 0)
                    return context.getString(R.string.register_success1, str);
            } catch (Exception e) {
                if (str.indexOf("成功") > -1) {
                    return context.getString(R.string.register_success1, str.replace("注册成功", ""));
                }
            }
            return context.getString(R.string.register_fail, result);
        }
    }

    @Override
    public String recharge(String number, String cardId, String cardPassword, String type, String money) {
        // All five arguments are required, including money, even though only the mobile path sends
        // it.
        if (StringTools.isNull(number) || StringTools.isNull(cardId)
                || StringTools.isNull(cardPassword) || StringTools.isNull(type)
                || StringTools.isNull(money)) {
            return context.getString(R.string.recharge_param_null);
        }

        String result;
        // RECHARGE_TYPE_SYSTEM selects the card recharge; any other type is passed through as the
        // type of a mobile recharge.
        if (type.equals(MyConfig.RECHARGE_TYPE_SYSTEM)) {
            result = iNative.recharge(getMainUrl(),
                    number,
                    cardId,
                    cardPassword,
                    MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));

            result = parseHtml(result);
            if (result == null) {
                return context.getString(R.string.recharge_http_get_error);
            }

            result =result.trim();

            if(result.startsWith("0")) {
                return context.getString(R.string.recharge_success);
            }else if(result.startsWith("-1")) {
                return context.getString(R.string.recharge_fail, "卡号不对");
            }else if(result.startsWith("-2")) {
                return context.getString(R.string.recharge_fail, "参数不对");
            }else {
                // A positive numeric reply is shown as success with that value; a parse failure is
                // ignored and reported as an unknown error.
                try {
                    if (Float.parseFloat(result) > 0)
                        return context.getString(R.string.recharge_success1, result);
                } catch (Exception e) {}
                return context.getString(R.string.recharge_fail, "未知错误");
            }
        }else {
            result = iNative.rechargeMobile(getMainUrl(),
                    number,
                    cardId,
                    cardPassword,
                    money,
                    type,
                    MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));

            result = parseHtml(result);
            if (result == null) {
                return context.getString(R.string.recharge_http_get_error);
            }

            result = result.trim();

            if(result.startsWith("0")) {
                return context.getString(R.string.recharge_success);
            }else if(result.startsWith("-1")) {
                return context.getString(R.string.recharge_fail, "卡号不对");
            }else if(result.startsWith("-2")) {
                return context.getString(R.string.recharge_fail, "参数不对");
            }else {
                return context.getString(R.string.recharge_fail, "未知错误");
            }
        }
    }

    @Override
    public String getPassword(String account) {
        if (StringTools.isNull(account)) {
            return context.getString(R.string.getpwd_param_null);
        }

        String result = iNative.getPassword(getMainUrl(),
                account,
                MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));

        result = parseHtml(result);
        if (result == null) {
            return context.getString(R.string.getpwd_http_get_error);
        }

        result = result.trim();

        // Only "0" and "-3" are told apart; every other reply, including "-1", is reported as
        // unknown.
        if(result.startsWith("0")) {
            return context.getString(R.string.getpwd_success);
        }else if(result.startsWith("-3")) {
            return context.getString(R.string.getpwd_fail, "参数不对");
        }else {
            return context.getString(R.string.getpwd_fail, "未知错误");
        }
    }

    @Override
    public String changePassword(String account, String oldPwd, String newPwd) {
        if (StringTools.isNull(account) || StringTools.isNull(oldPwd)
                || StringTools.isNull(newPwd)) {
            return context.getString(R.string.change_pwd_param_null);
        }

        String result = iNative.changePassword(getMainUrl(),
                account,
                oldPwd,
                newPwd,
                MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));

        result = parseHtml(result);
        if (result == null) {
            return context.getString(R.string.change_pwd_http_get_error);
        }

        result = result.trim();
        // "-2" has no case here and is reported as an unknown error.
        if(result.startsWith("0")) {
            return context.getString(R.string.change_pwd_success);
        }else if(result.startsWith("-1")) {
            return context.getString(R.string.change_pwd_fail, "旧密码错误");
        }else if(result.startsWith("-3")) {
            return context.getString(R.string.change_pwd_fail, "参数不对");
        }else {
            return context.getString(R.string.change_pwd_fail, "未知错误");
        }
    }

    @Override
    public String getLocal(String phoneNumber) {
        if (StringTools.isNull(phoneNumber)) {
            return "";
        }

        // The database is opened only for the local lookup and closed again before any network
        // request.
        DBAdapter db = new DBAdapter(context);
        db.open();
        String local = "";
        String areaCode = phoneNumber;

        // A mobile number is looked up by its first 7 digits, e.g. "13812345678" by "1381234".
        if (StringTools.isChinaMobilePhoneNumber(areaCode)) {
            areaCode = areaCode.substring(0, 7);
            local = db.getLocal(areaCode);
        }else if (areaCode.startsWith("0")) {
            if (areaCode.length() > 8) {
                areaCode = areaCode.substring(0, 4);
                local = db.getLocal(areaCode);
                if (StringTools.isNull(local)) {
                    areaCode = areaCode.substring(0, 3);
                    local = db.getLocal(areaCode);

                }
            }
        }

        db.close();

        if (StringTools.isNull(local)) {
            //本地没数据就从互联网上搜索吧
            String url = String.format("http://life.tenpay.com/cgi-bin/mobile/MobileQueryAttribution.cgi?chgmobile=%s", phoneNumber);
            // The web lookup is made only when the local table has no entry; its reply is decoded
            // as gb2312.
            String result = this.doGet(url, "gb2312");

            result= parseHtml(result);
            if (result == null) {
                return "";
            }

            String str = result.trim();
            String ERROR = "<retmsg>error</retmsg>";
            String OK = "<retmsg>OK</retmsg>";

            // The reply carries a retmsg tag: "error", or any reply without "OK", gives an empty
            // result.
            if (str.indexOf(ERROR) > -1) {
                local = "";
            }else if (str.indexOf(OK) > -1) {
                String province = StringTools.getValue(result, "<province>", "</province>");
                String city = StringTools.getValue(result, "<city>", "</city>");
                String supplier = StringTools.getValue(result, "<supplier>", "</supplier>");
                // The result is province and city joined, then a space and the supplier.
                local = province + city + " " + supplier;

                db.open();
                ContentValues values = new ContentValues();
                // The cache key is rebuilt in the same way, except that area-code numbers are
                // always stored under 4 characters, e.g. "0211" for "02112345678", and short
                // numbers under the full number.
                areaCode = phoneNumber;
                if (StringTools.isChinaMobilePhoneNumber(areaCode)) {
                    areaCode = areaCode.substring(0, 7);
                }else if (areaCode.startsWith("0")) {
                    if (areaCode.length() > 8) {
                        areaCode = areaCode.substring(0, 4);
                    }
                }
                values.put(DBAdapter.local_projection[1], areaCode);
                values.put(DBAdapter.local_projection[2], province + city + " " + supplier);
                db.insertLocal(values);
                db.close();
            }else {
                local = "";
            }

        }

        return local;
    }


}

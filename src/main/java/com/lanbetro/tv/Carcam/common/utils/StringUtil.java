/*
 * Static helpers for the app's text handling: they format device values (MAC, phone, firmware
 * code, coordinates), take recording and photo file names apart, compare version strings, join and
 * parse lists, and pick the UI language. The language methods share the integer stored under the
 * "Language" key of PreferencesUtil, with -1 meaning nothing stored, and use the index 0
 * simplified Chinese, 1 traditional Chinese, 2 English, 3 Japanese, 4 Hebrew. SetLanguageLocaleI
 * detects the system language and writes it under that key; getLanguageNow, getLanguageIndex and
 * SetLanguageLocale then return the stored value instead of detecting again. Most other methods
 * are independent pure string transforms.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lanbetro.common.Carcam.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

public class StringUtil {

    private Context context;

    /**
     * Inserts a colon before every pair of characters and then removes the leading one, so
     * "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF"; an odd length returns "unknow" and an empty
     * string returns an empty string.
     */
    public static String MacLongToString(String s) {
        char mac[] = s.toCharArray();
        if (mac.length % 2 != 0)
            return "unknow";
        String macString = "";
        for (int i = 0; i < mac.length; i += 2) {
            macString += ":" + mac[i] + mac[i + 1];
        }
        macString = macString.replaceFirst(":", "");
        return macString;
    }

    public static boolean isNullOrEmpty(String str) {
        return null == str || str.trim().length() < 1;
    }

    /**
     * Unlike isNullOrEmpty, this also treats the literal text "null" in any letter case as empty,
     * so "NULL" gives true here but false there.
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || str.trim().length() == 0 || "null".equalsIgnoreCase(str);
    }

    /**
     * Reads UTF-8 line by line and ends every line with "\n", so "\r\n" endings become "\n" and a
     * final newline is added even when the stream had none; a null stream gives an empty string.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        if (null != is) {
            StringBuffer out = new StringBuffer();
            try {
                // Wrap a BufferedReader around the InputStream
                BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String o = "";
                // Read response until the end
                while ((o = in.readLine()) != null)
                    out.append(o).append("\n");
            } finally {
                // The stream is closed in finally, so it is closed whether reading succeeds or
                // throws, and the caller must not reuse it.
                is.close();
            }
            return out.toString();
        } else {
            return "";
        }
    }

    /**
     * 判断内容是否为空 如果为空就使用昵称 大于15的截取并附加省略号
     */
    public static String cutoutContent(String aliasName, String nickName) {
        // An empty or null alias is replaced by nickName, which may itself be null; a longer alias
        // keeps its first 15 characters plus "...", so the result is at most 18 characters.
        if (aliasName == null || TextUtils.isEmpty(aliasName)) {
            aliasName = nickName;
        } else {
            if (aliasName.length() > 15) {
                aliasName = aliasName.subSequence(0, 15) + "...";
            }
        }
        return aliasName;
    }

    /**
     * 获取最佳的消息发送时间
     */
    public static String getSendTime(String sendTime) {
        // A 10-character value is kept as it is; any other non-empty value loses its last three
        // characters, so a 13-character value becomes 10 characters, and a value shorter than
        // three characters throws.
        if (TextUtils.isEmpty(sendTime)) {
            sendTime = "";
        } else if (sendTime.length() == 10) {

        } else {
            sendTime = sendTime.substring(0, sendTime.length() - 3);
        }
        return sendTime;
    }

    // 构造函数用于初始化
    public StringUtil(Context context) {
        this.context = context;
    }

    /**
     * 是否符合密码规则(必须包含大小字母，数字，符号)
     */
    public static boolean checkPassword(String password) {
        // Each pattern only needs one occurrence anywhere in the string: a character that is not
        // an ASCII letter or digit, a lowercase letter, an uppercase letter and a digit. "Ab1!"
        // passes and "Abc1" fails; there is no length rule, and non-ASCII letters count as
        // symbols.
        Pattern patternNotZm = Pattern.compile(".*?[^a-zA-Z\\d]+.*?");
        Pattern patternAz = Pattern.compile(".*?[a-z]+.*?");
        Pattern patternAZ = Pattern.compile(".*?[A-Z]+.*?");
        Pattern patternNum = Pattern.compile(".*?[\\d]+.*?");
        Matcher m = patternNotZm.matcher(password);
        if (!m.find()) {
            return false;
        }
        // One Matcher is reused: reset clears the previous find position before the next pattern
        // is applied, so every check scans from the start.
        m.reset().usePattern(patternAz);
        if (!m.find()) {
            return false;
        }
        m.reset().usePattern(patternAZ);
        if (!m.find()) {
            return false;
        }
        m.reset().usePattern(patternNum);
        if (!m.find()) {
            return false;
        }
        return true;
    }

    public static String cutPhoneNumber(String phone) {
        // Needs at least 11 characters; "13812345678" becomes "138-1234-5678", and characters
        // after the eleventh are dropped.
        return phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7, 11);

    }

    public static String getPhoto(String photo) {
        // Cuts at the last dot, so "a.b.jpg" gives "a.b"; a name without a dot throws.
        return photo.substring(0, photo.lastIndexOf("."));
    }

    /**
     * 获取文件名
     *
     * @param fullName ：带后缀的文件全路径
     */
    public static String getFileName(String fullName) {
        File file = new File(fullName);
        return file.getName();
    }

    /**
     * 判断是否是纯数字
     */
    public static boolean isNum(String strNum) {
        // Accepts an optional sign followed by digits with an optional fraction, as in "-12.5", or
        // by a bare fraction, as in ".5". Because that last branch is optional, "" and "+" also
        // match.
        String numberPattern = "^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$";

        return strNum.matches(numberPattern);
    }

    public static String getVersionName(Context context) {
        String version = "";
        try {
            // Returns an empty string if the package cannot be found.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int getVersionCode(Context context) {
        // -1 stays the result when the package lookup fails.
        int code = -1;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns true only when ver1 is lower at the first differing numeric part, for example
     * "1.2.3" against "1.3" is true at the second part. It loops over ver2's parts, so ver1 needs
     * at least as many parts and every part must parse as an int. When ver2 is a prefix, as in
     * "1.2.0" against "1.2", the result is false.
     */
    public static boolean compareAppVersion(String ver1, String ver2) {
        if (ver1.equalsIgnoreCase(ver2)) {
            return false;
        }
        String[] aString1 = ver1.split("\\.");
        String[] aString2 = ver2.split("\\.");

        for (int i = 0; i < aString2.length; i++) {
            int c1 = Integer.parseInt(aString1[i]);
            int c2 = Integer.parseInt(aString2[i]);
            if (c1 != c2) {
                return c1 <= c2;
            }
        }

        return false;
    }

    public static String getUserNameByJid(String jid) {
        // An empty value or the text "null" gives null, a value without '@' is returned unchanged,
        // and otherwise the text before the first '@' is returned.
        if (StringUtil.isEmpty(jid))
            return null;
        if (!jid.contains("@"))
            return jid;
        return jid.split("@")[0];
    }

    /**
     * 判断是否是空
     */
    public static boolean checkNull(String val) {
        // Null or a string made only of spaces gives true, while an empty string gives false. Any
        // character other than a space or '\r' returns false at once, and '\r' followed by '\n'
        // returns true early only when at least one more character follows, so " \r\nx" gives
        // true.
        if (val == null)
            return true;
        boolean blanked = false;
        for (int i = 0; i < val.length(); i++) {
            if (val.charAt(i) == ' ') {
                blanked = true;
                continue;
            }

            if (val.charAt(i) != '\r') {
                return false;
            }

            if ((i + 2 < val.length()) && (val.charAt(i + 1) == '\n')) {
                return true;
            }
        }

        return blanked;

    }

    /**
     * 判断是否是手机号
     */
    public static boolean isPhone(String phone) {
        // Matches exactly 11 digits, where the first digit is 1 and the second is between 3 and 8.
        Pattern p = Pattern.compile("^[1][3-8]\\d{9}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static String formatSecound(int secound) {
        // 5 becomes 5 followed by a double quote.
        return secound + "\"";
    }

    public static String getStringByStringArray(String[] args) {
        if (args == null)
            return "";
        if (args.length <= 0)
            return "";
        String str = "";
        for (String item : args) {
            str += item + ",";
        }
        // Each item is followed by a comma; cutting at the last comma removes only that trailing
        // one, so commas inside items survive and ["a","b"] gives "a,b".
        str = str.substring(0, str.lastIndexOf(","));
        return str;
    }

    public static String getStringByStringArray(ArrayList<String> param) {
        String str = "";

        if (param == null)
            return "";
        if (param.size() <= 0)
            return "";
        for (String item : param) {
            str += item + ",";
        }
        // Same joining as the array overload; a null or empty list gives an empty string.
        str = str.substring(0, str.lastIndexOf(","));
        return str;
    }

    public static String setFileToJson(String map, String file) {
        if (map.contains("b64file")) {
            // Only the first "b64file" is replaced. Because replaceFirst treats file as a regex
            // replacement string, a '$' or '\' in it is interpreted rather than copied.
            map = map.replaceFirst("b64file", file);
        }

        return map;
    }

    public static String formatUserInfoList(String arrayStr) {
        // Joins the parsed elements with a trailing space after each one, so '["a","b"]' gives "a
        // b "; null, empty or unparsable input gives an empty string.
        ArrayList<String> arr = parseJsonStr(arrayStr);
        String str = "";
        if (arr == null)
            return "";
        for (String item : arr) {
            str += item + " ";
        }
        return str;
    }

    /**
     * 解析jsonArray转换成arraylist
     *
     * @param jsonStr 字符串json数组
     */
    public static ArrayList<String> parseJsonStr(String jsonStr) {
        // Null, an empty string and text that is not a JSON array all give null rather than an
        // empty list.
        if (jsonStr != null && !"".equals(jsonStr)) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(jsonStr);
                ArrayList<String> array = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    array.add(jsonArray.getString(i));
                }
                return array;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static String[] ArrayList2StringArray(List<String> array) {
        if (array == null)
            return null;
        // The copy keeps the list's iteration order; an empty list gives an empty array and a null
        // list gives null.
        String[] resultArry = new String[array.size()];
        int i = 0;
        if (array.size() > 0) {
            for (String item : array) {
                resultArry[i] = item;
                i++;
            }
        }
        return resultArry;
    }

    // 固件版本号（hv）转可读
    public static String changeHVcodeReadable(String str) {
        //1123   =   1.1.2.3
        if (str == null)
            return "";
        if (str.equals("UnKnow")) {
            return "";
        }
        StringBuilder sb1 = new StringBuilder(str);
        sb1.insert(1, ".");
        sb1.insert(3, ".");
        sb1.insert(5, ".");
        return sb1.toString();
    }

    /**
     * 判断当前系统的语言
     *
     * @return 0是简体；1是繁体；2是英语   末尾：3是日语  4是希伯来语
     */
    public static int getLanguageNow(Context context) {
        // A stored value is returned as it is; only -1 falls through to the system locale.
        int Languageint = new PreferencesUtil(context).getInt("Language", -1);
        if (Languageint == -1){
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            // These branches compare whole locales, so zh_HK or en_US are not equal to them and
            // land in the language checks or the English default of 2.
            if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                Languageint = 0;
            } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
                Languageint = 1;
            } else if (locale.equals(Locale.ENGLISH)) {
                Languageint = 2;
            } else if (language.equals(Locale.JAPANESE.getLanguage())) {
                Languageint = 3;
            } else if (language.contains("he") || language.contains("iw")) {
            Languageint = 4;
        } else {
                Languageint = 2;
            }
            }
        return Languageint;
    }

    // 度分格式(ddmm.mmmm)转换为十进制度数
    public static String computeLL(String src) {
        // The two characters before the dot are minutes. For "12030.5000" the dot is at index 5,
        // so the offset is 3: 30.5 / 60 + 120 gives about 120.50833.
        int offset = src.indexOf(".") - 2;
        float degrees = Float.parseFloat(src.substring(offset)) / 60 + Float.parseFloat(src.substring(0, offset));
        return Float.toString(degrees);
    }

    public static String formatSSID(String ssid) {

        // Removes every double quote, so a value wrapped in quotes, such as "\"Net\"", becomes
        // Net.
        if (ssid.contains("\"")) {
            return ssid.replaceAll("\"", "");
        }

        return ssid;
    }

    /**
     * 返回当前语言：0是简体；1是繁体；2是英语；3是日语；4是希伯来语
     */
    public static int getLanguageIndex(Context mContext) {
        int Languageint = new PreferencesUtil(mContext).getInt("Language", -1);
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry().toUpperCase();
        // A stored preference wins. Otherwise any Chinese locale that is not TW or HK maps to 0,
        // and languages other than the listed ones map to 2; nothing is written back.
        if (Languageint!=-1){
            return Languageint;
        }else {
            if (language.contains("zh")) {
                if (country.contains("CN")) {
                    Languageint = 0;
                } else if (country.contains("TW") || country.contains("HK")) {
                    Languageint = 1;
                } else {
                    Languageint = 0;
                }
            } else if (language.contains("en")) {

                Languageint = 2;
            } else if (language.contains("ja"))
                Languageint = 3;
            else if (language.contains("he") || language.contains("iw"))
                Languageint = 4;
            else {
                Languageint = 2;
            }
            return Languageint;
        }


    }

    /**
     * 返回数字 1-12 对应的字符串
     */
    public static String getMonthNameFromNumber(Context context, String str) {
            // Only the exact strings "1" to "12" match, so "01" or "13" give an empty string.
            if (str.equalsIgnoreCase("1")) {
                return context.getResources().getString(R.string.one);
            }
            if (str.equalsIgnoreCase("2")) {
                return context.getResources().getString(R.string.two);
            }
            if (str.equalsIgnoreCase("3")) {
                return context.getResources().getString(R.string.three);
            }
            if (str.equalsIgnoreCase("4")) {
                return context.getResources().getString(R.string.four);
            }
            if (str.equalsIgnoreCase("5")) {
                return context.getResources().getString(R.string.five);
            }
            if (str.equalsIgnoreCase("6")) {
                return context.getResources().getString(R.string.six);
            }
            if (str.equalsIgnoreCase("7")) {
                return context.getResources().getString(R.string.seven);
            }
            if (str.equalsIgnoreCase("8")) {
                return context.getResources().getString(R.string.eight);
            }
            if (str.equalsIgnoreCase("9")) {
                return context.getResources().getString(R.string.night);
            }
            if (str.equalsIgnoreCase("10")){
                return context.getResources().getString(R.string.ten);
            }
            if (str.equalsIgnoreCase("11")){
                return context.getResources().getString(R.string.eleven);
            }
            if (str.equalsIgnoreCase("12")){
                return context.getResources().getString(R.string.twleve);
            }
        return "";
        }


    /**
     * 传入月份1，2---12，得到缩写
     */
    public static String  getMonthSuoXieFromNumber(Context context,String smonth){
        // Same matching as getMonthNameFromNumber, but it returns the short month resource for
        // each value.
        if (smonth.equalsIgnoreCase("1")) return context.getResources().getString(R.string.Jan);
        if (smonth.equalsIgnoreCase("2")) return context.getResources().getString(R.string.Feb);
        if (smonth.equalsIgnoreCase("3")) return context.getResources().getString(R.string.Mar);
        if (smonth.equalsIgnoreCase("4")) return context.getResources().getString(R.string.Apr);
        if (smonth.equalsIgnoreCase("5")) return context.getResources().getString(R.string.May);
        if (smonth.equalsIgnoreCase("6")) return context.getResources().getString(R.string.Jun);
        if (smonth.equalsIgnoreCase("7")) return context.getResources().getString(R.string.Jul);
        if (smonth.equalsIgnoreCase("8")) return context.getResources().getString(R.string.Aug);
        if (smonth.equalsIgnoreCase("9")) return context.getResources().getString(R.string.Sep);
        if (smonth.equalsIgnoreCase("10")) return context.getResources().getString(R.string.Oct);
        if (smonth.equalsIgnoreCase("11")) return context.getResources().getString(R.string.Nov);
        if (smonth.equalsIgnoreCase("12")) return context.getResources().getString(R.string.Dec);

        return "";
    }


    /**
     * 设置语言城市--1 获取Preferences
     * -1 为第一次启动 跟随系统
     * 2、获取系统配置 config
     */
    public static int SetLanguageLocale(Context context) {
        int Languageint = 0;
        int storedLanguage = new PreferencesUtil(context).getInt("Language", -1);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry().toUpperCase();
        // A stored index sets the matching fixed locale; a stored value outside 0 to 4 matches no
        // case and leaves config.locale as it was, while that value is still returned.
        if (storedLanguage != -1) {
            Languageint = storedLanguage;
            switch (Languageint) {
                case 0:
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case 1:
                    config.locale = Locale.TRADITIONAL_CHINESE;
                    break;
                case 2:
                    config.locale = Locale.ENGLISH;
                    break;
                case 3:
                    config.locale = Locale.JAPANESE;
                    break;
                case 4:
                    config.locale = new Locale("iw", "IL");
                    break;
            }
        } else {
            // Unlike getLanguageIndex, a Chinese locale with a country other than CN, TW or HK
            // keeps the initial 0 here.
            if (language.contains("zh")) {
                if (country.contains("CN")) {
                    Languageint = 0;
                } else if (country.contains("TW") || country.contains("HK")) {
                    Languageint = 1;
                }
            } else if (language.contains("en")) {

                Languageint = 2;
            } else if (language.contains("ja"))
                Languageint = 3;
            else if (language.contains("he") || language.contains("iw"))
                Languageint = 4;
            else {
                Languageint = 2;
            }
            // With no stored preference the system locale is applied unchanged; only the returned
            // index is derived from it.
            config.locale = locale;
        }
        // Applies the chosen locale to this context's Resources, so resource strings loaded
        // afterwards use it; the preference itself is not written here.
        resources.updateConfiguration(config, dm);
        return Languageint;
    }

    /**
     * 首次启动 设置语言城市--5 获取Preferences
     * -1 为第一次启动 跟随系统 0是简体；1是繁体；2是英语
     * 2、获取系统配置 config
     */
    public static int SetLanguageLocaleI(Context context) {
        int Languageint = 0;
        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        int storedLanguage = preferencesUtil.getInt("Language", -1);
        // Only a missing value (-1) triggers detection. The detected index is stored under
        // "Language", so the other language methods return it afterwards instead of detecting
        // again.
        if (storedLanguage == -1) {
            //判断Android 系统是英语还是中文
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            Locale locale = config.locale;
            String language = locale.getLanguage();
            String country = locale.getCountry().toUpperCase();
            if (language.contains("zh")) {
                if (country.contains("CN")) {
                    Languageint = 0;
                } else if (country.contains("TW") || country.contains("HK")) {
                    Languageint = 1;
                }
            } else if (language.contains("en")) {

                Languageint = 2;
            } else if (language.contains("ja"))
                Languageint = 3;
            else if (language.contains("he") || language.contains("iw"))
                Languageint = 4;
            else {
                Languageint = 2;
            }
            preferencesUtil.setInt("Language", Languageint);
        } else {
            Languageint = storedLanguage;
        }

        return Languageint;
    }


    /**
     * 获取没有.mp4的名字
     */
    public static String getNameWithoutMP4(String imageName) {
        // Cuts at the first dot, whatever the extension, so "a.b.mp4" gives "a"; a name without a
        // dot throws.
        return imageName.substring(0, imageName.indexOf("."));
    }

    /**
     * 获取本地文件名
     */
    public static String getFileNameFromMp4FilePath(String filePath) {
        // Takes the last '/' segment and then cuts it at its first dot.
        String[] fileInfo = filePath.split("/");
        String MP4FileName = fileInfo[(fileInfo.length - 1)];
        MP4FileName = MP4FileName.substring(0, MP4FileName.indexOf("."));
        return MP4FileName;
    }

    /**
     * 得到下载时间
     */
    public static String getDateFromImagePath(String imageName) {
        String temp = imageName;
        // A leading character other than '2' is removed once before the text is cut at the first
        // dot; a name without a dot throws.
        if (!temp.startsWith("2")) {
            temp = temp.substring(1);
        }
        temp = temp.substring(0, temp.indexOf("."));
        return temp;
    }

    /**
     * 得到下载时间
     */
    public static String getDateFromMp4Path(String mp4Name) {
        String tempMp4Name = mp4Name;
        // Keeps the text before the first underscore and throws when there is none.
        tempMp4Name = tempMp4Name.substring(0, tempMp4Name.indexOf("_"));
        return tempMp4Name;
    }

    /**
     * 生成哈希散列消息鉴别码(Hash Message Authentication Code)
     */
    public static String getHmacMd5Str(String value, String key) {
        String result = null;
        try {
            // The key is encoded as UTF-8 and the value as ASCII, so non-ASCII characters in the
            // value are not kept as they are before hashing.
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value.getBytes("ASCII"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < rawHmac.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255, and the padding keeps two
                // lowercase hex characters per byte, giving 32 characters for the 16-byte MD5
                // output.
                String hex = Integer.toHexString(0xFF & rawHmac[i]);
                if (hex.length() == 1) {
                    // could use a for loop, but we're only dealing with a single
                    // byte
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (UnsupportedEncodingException e) {
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        // Any of the caught exceptions leaves the result null instead of throwing.
        return result;
    }

    /**
     * @param imageName 传入带有CAPTURE的照片抓拍下载名称，获取上传时间
     */
    public static String getDateFromImagePathCapture(String imageName) {
        String temp = imageName;
        // Removes every "CAPTURE" and then cuts at the first dot.
        if (temp.contains("CAPTURE")) {
            temp = temp.replace("CAPTURE", "");
        }
        temp = temp.substring(0, temp.indexOf("."));
        return temp;
    }

    public static String getDateFromMp4PathMerga(String mp4Name) {
        String tempMp4Name = mp4Name;
        // Removing every "EDT_" first moves the cut to the next underscore, so "EDT_ab_cd.mp4"
        // gives "ab".
        tempMp4Name=tempMp4Name.replace("EDT_","");
        tempMp4Name = tempMp4Name.substring(0, tempMp4Name.indexOf("_"));
        return tempMp4Name;
    }

    /**
     * 保留两位小数（四舍五入）
     */
    public static float FormateFloat(float value) {
        // Scales by 100, rounds half up to an int and divides as a float, so 2.346 gives 2.35.
        // Math.round returns an int, so values above about 21474836 saturate.
        return (float) Math.round(value*100)/100;
    }


}

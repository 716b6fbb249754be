package com.drarano.dview8.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSON;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.base.ResultBase;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.OIDUnitTypeEnum;
import com.drarano.dview8.common.model.device.Device;

public class Utils {

    private static final Logger log = LoggerFactory.getLogger(Utils.class);

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Accepts an optional sign and decimals but no exponent. "1.5" matches; "1." and ".5" do not.
     */
    private static final Pattern NUMERIC = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");
    /**
     * Three MAC forms are accepted: six pairs separated by ':' or '-', three dotted groups of
     * four, or twelve plain hex digits.
     */
    private static final Pattern MAC = Pattern.compile(
            "^([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}$|^([0-9A-Fa-f]{4}\\.){2}[0-9A-Fa-f]{4}$|^[0-9A-Fa-f]{12}$");
    /**
     * An optional leading dot is allowed, e.g. ".1.3.6.1".
     */
    private static final Pattern OID = Pattern.compile("^\\.?\\d+(\\.\\d+)*$");
    /**
     * Matches CSI sequences such as ESC[31m and the two-character ESC sequences.
     */
    private static final Pattern ANSI = Pattern.compile("\u001B\\[[\\d;?]*[ -/]*[@-~]|\u001B[@-Z\\\\-_]");

    /**
     * The access mode (sysInfo.accessMode) in which visitors may only read. Set once at webapi start.
     */
    public static final String VISITOR_MODE = "visitor";
    /**
     * Volatile, so the value set at start is seen by request threads.
     */
    private static volatile String visitorMode;

    /**
     * null, an empty text, collection, map or array.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Reflection also covers primitive arrays, which cannot be cast to Object[].
        if (obj.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(obj) == 0;
        }
        return false;
    }

    public static <T> Result<T> success(T value) {
        return new Result.Builder<T>(value).success().build();
    }

    public static <T> Result<T> success(String msg, T value) {
        return new Result.Builder<T>(value).success().setMsg(msg).build();
    }

    /**
     * A failed result that still carries a value, with the SYSTEM_TIPS tag.
     */
    public static <T> Result<T> failed(T value) {
        DViewError.ErrorTag tag = DViewError.ErrorTag.SYSTEM_TIPS;
        return new Result.Builder<T>(value).setCode(tag.getStatusCode()).setTag(tag.getTagValue()).build();
    }

    public static <T> Result<T> failed(DViewError.ErrorTag tag, String msg) {
        return failed(tag, msg, (T) null);
    }

    public static <T> Result<T> failed(DViewError.ErrorTag tag, String msg, T value) {
        return new Result.Builder<T>(value).setCode(tag.getStatusCode()).setTag(tag.getTagValue()).setMsg(msg).build();
    }

    /**
     * A failed result with the code, tag, message, error code and parameters of another one and
     * the given value, to pass a failure on under another value type.
     */
    public static <T> Result<T> failed(ResultBase rs, T value) {
        return new Result.Builder<T>(value).setCode(rs.getCode()).setTag(rs.getTag()).setMsg(rs.getMsg())
                .setErrorCode(rs.getErrorCode()).setParameters(rs.getParameters()).build();
    }

    public static <T> Result<T> failed(DViewError.ErrorTag tag, String msg, String errorCode, List<String> parameters) {
        return new Result.Builder<T>(null).setCode(tag.getStatusCode()).setTag(tag.getTagValue()).setMsg(msg)
                .setErrorCode(errorCode).setParameters(parameters).build();
    }

    /**
     * The caller's place in the code, e.g. "com.x.Foo.bar(Foo.java:12)", for log lines.
     */
    public static String getLineInfo() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Index 0 is getStackTrace and index 1 is this method, so index 2 is the caller. The JVM
        // may omit frames, hence the length check.
        if (stack.length < 3) {
            return "";
        }
        return stack[2].toString();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The exception with its stack trace as text.
     */
    public static String getErrorMsg(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static void setVisitorMode(String accessMode) {
        visitorMode = accessMode;
    }

    /**
     * In visitor access mode only the built-in admin may change data; any other user is refused.
     */
    public static void checkVisitorCanAccess(String userId, String accessMode) {
        // An explicit mode wins. Null falls back to the mode set at start.
        String mode = accessMode != null ? accessMode : visitorMode;
        // The mode is compared ignoring case. A null userId is never the admin, so it is refused
        // in visitor mode.
        if (VISITOR_MODE.equalsIgnoreCase(mode) && !DViewConstant.adminUserId.equals(userId)) {
            throw new ServiceException(DViewError.ErrorTag.Resource_Denied, "Visitors have no access to this operation.");
        }
    }

    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str.trim()).matches();
    }

    public static boolean isValidMAC(String mac) {
        return mac != null && MAC.matcher(mac.trim()).matches();
    }

    public static boolean isValidOid(String oid) {
        return oid != null && OID.matcher(oid.trim()).matches();
    }

    public static boolean checkNumberType(String valueType) {
        return "number".equalsIgnoreCase(valueType) || "gauge".equalsIgnoreCase(valueType)
                || "counter".equalsIgnoreCase(valueType);
    }

    public static boolean isChinese(String text) {
        if (text == null) {
            return false;
        }
        for (char c : text.toCharArray()) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
            // CJK punctuation and full-width forms count too, so a single full-width comma makes
            // this true.
            if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Text for an export cell: no line breaks or tabs, trimmed.
     */
    public static String formateString(String text) {
        if (text == null) {
            return "";
        }
        // Each run of breaks and tabs becomes a single space.
        return text.replaceAll("[\\r\\n\\t]+", " ").trim();
    }

    public static String capitalize(String str) {
        if (isEmpty(str)) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * Escapes the characters that have a meaning in a regular expression.
     */
    public static String escapeExprSpecialWord(String keyword) {
        if (isEmpty(keyword)) {
            return keyword;
        }
        // The backslash must come first; otherwise the backslashes added for the other characters
        // would be escaped again. E.g. "a.b" becomes "a\.b".
        String[] fbsArr = { "\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|" };
        for (String key : fbsArr) {
            if (keyword.contains(key)) {
                keyword = keyword.replace(key, "\\" + key);
            }
        }
        return keyword;
    }

    public static String replaceANSIStr(String str) {
        if (str == null) {
            return null;
        }
        return ANSI.matcher(str).replaceAll("");
    }

    /**
     * "44312D..." (two hex digits a character) to the text they encode.
     */
    public static String hexStr2Str(String hexStr) {
        if (hexStr == null) {
            return null;
        }
        String hex = hexStr.replace(" ", "");
        // With an odd digit count the last digit is ignored. A non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The bytes are read in the platform charset. trim also removes trailing zero bytes,
        // because it strips every character up to U+0020.
        return new String(bytes).trim();
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Same elements, in any order.
     */
    public static boolean isEquals(List<String> a, List<String> b) {
        if (a == null || b == null) {
            // Two nulls are equal; one null is not.
            return a == b;
        }
        // Duplicates are ignored, so [a, a, b] equals [b, a].
        return new HashSet<>(a).equals(new HashSet<>(b));
    }

    /**
     * The elements of a that b lacks.
     */
    public static List<String> getDiffElements(List<String> a, List<String> b) {
        List<String> rs = new ArrayList<>();
        if (a == null) {
            return rs;
        }
        Set<String> other = b == null ? new HashSet<>() : new HashSet<>(b);
        for (String item : a) {
            // Keeps a's order and lists each element once.
            if (!other.contains(item) && !rs.contains(item)) {
                rs.add(item);
            }
        }
        return rs;
    }

    public static List<String> getUnion(List<String> a, List<String> b) {
        Set<String> rs = new LinkedHashSet<>();
        if (a != null) {
            rs.addAll(a);
        }
        if (b != null) {
            rs.addAll(b);
        }
        // The order is a's elements first, then those new in b, each once.
        return new ArrayList<>(rs);
    }

    /**
     * The elements found in both lists.
     */
    public static List<String> getListSameItem(List<String> a, List<String> b) {
        List<String> rs = new ArrayList<>();
        if (a == null || b == null) {
            return rs;
        }
        Set<String> other = new HashSet<>(b);
        for (String item : a) {
            if (other.contains(item) && !rs.contains(item)) {
                rs.add(item);
            }
        }
        return rs;
    }

    /**
     * Hands the list to action in pieces of at most size elements.
     */
    public static <T> void range(List<T> list, int size, Consumer<List<T>> action) {
        if (isEmpty(list)) {
            return;
        }
        // size must be at least 1; 0 or less never advances the loop. Each piece is a copy, so
        // action may keep or change it without touching list.
        for (int i = 0; i < list.size(); i += size) {
            action.accept(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
    }

    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        List<T> rs = new ArrayList<>();
        if (obj instanceof Collection) {
            for (Object o : (Collection<?>) obj) {
                // A wrong element type throws ClassCastException. A non-collection gives an empty
                // list.
                rs.add(clazz.cast(o));
            }
        }
        return rs;
    }

    public static String obj2JsonStr(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T jsonStr2Obj(String json, Class<T> clazz) {
        if (isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> jsonStr2List(String json, Class<T> clazz) {
        if (isEmpty(json)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(json, clazz);
    }

    public static <T> Map<String, T> jsonStr2Map(String json, Class<T> clazz) {
        Map<String, T> rs = new LinkedHashMap<>();
        if (isEmpty(json)) {
            return rs;
        }
        // Each value is written back to JSON and parsed as clazz, so nested maps become objects.
        Map<String, Object> map = JSON.parseObject(json);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            rs.put(entry.getKey(), entry.getValue() == null ? null
                    : JSON.parseObject(JSON.toJSONString(entry.getValue()), clazz));
        }
        return rs;
    }

    /**
     * Devices from a list of Device objects or of their documents (maps).
     */
    public static List<Device> makeDevices(List<?> list) {
        List<Device> rs = new ArrayList<>();
        if (list == null) {
            return rs;
        }
        for (Object o : list) {
            if (o == null) {
                continue;
            }
            if (o instanceof Device) {
                rs.add((Device) o);
            } else {
                // A map is turned into a Device through a JSON round trip.
                rs.add(JSON.parseObject(JSON.toJSONString(o), Device.class));
            }
        }
        return rs;
    }

    // ---------------------------------------------------------------- dates

    public static String convertDate2String(Date date) {
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat is made on each call because it is not thread-safe. The default
        // time zone is used.
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
    }

    public static String convertDate2Str(Date date) {
        return convertDate2String(date);
    }

    public static Date convertString2Date(String str) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT).parse(str);
        } catch (ParseException e) {
            log.error("convertString2Date failed, {} -{}", str, getLineInfo());
            return null;
        }
    }

    /**
     * The date part ("yyyy-MM-dd") of a text, as the start of that day.
     */
    public static Date string2Date(String str) {
        if (isEmpty(str)) {
            return null;
        }
        try {
            // parse reads from the start and ignores any text after the date, so a date-time text
            // gives the start of its day.
            return new SimpleDateFormat(DATE_FORMAT).parse(str);
        } catch (ParseException e) {
            log.error("string2Date failed, {} -{}", str, getLineInfo());
            return null;
        }
    }

    public static String dateToString(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    public static String getCurrentTime() {
        return convertDate2String(new Date());
    }

    public static String getDateByCurrentTimeMillis(long millis) {
        return convertDate2String(new Date(millis));
    }

    /**
     * The date with its milliseconds cut off.
     */
    public static Date floorMillis(Date date) {
        if (date == null) {
            return null;
        }
        // E.g. 12,345 ms becomes 12,000.
        return new Date(date.getTime() - date.getTime() % 1000L);
    }

    /**
     * The date moved by a time zone offset in hours.
     */
    public static Date convertTimeByTimeZone(Date date, int timeZoneInterval) {
        if (date == null) {
            return null;
        }
        // The long factor keeps large offsets from overflowing int, e.g. 8 hours adds 28,800,000
        // ms.
        return new Date(date.getTime() + timeZoneInterval * 3600000L);
    }

    /**
     * The date moved by a time zone offset in minutes.
     */
    public static Date convertTimeByMinuteInterval(Date date, int minuteInterval) {
        if (date == null) {
            return null;
        }
        return new Date(date.getTime() + minuteInterval * 60000L);
    }

    /**
     * The latest whole multiple of minutes (counted from the epoch, as DataMergeJob's windows are)
     * not after date: the end of the last complete merge interval.
     */
    public static Date getCloseDate(Date date, long minutes) {
        // minutes must be above 0, or the division fails.
        long step = minutes * 60000L;
        // Counted from the epoch, so boundaries are in UTC: with 1440 minutes they fall at UTC
        // midnight, not local midnight. E.g. with 15 minutes, 10:07 gives 10:00.
        return new Date(date.getTime() / step * step);
    }

    /**
     * The start of today: the end of the last complete day of merged data.
     */
    public static Date closeDate() {
        // Uses the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * The start of a period ending now: Hour, Day, Week, Month, Quarter (default Hour).
     */
    public static Date typeToTime(String timeType) {
        long now = System.currentTimeMillis();
        long span = 3600000L;
        if ("Day".equalsIgnoreCase(timeType)) {
            span = 86400000L;
        } else if ("Week".equalsIgnoreCase(timeType)) {
            span = 7 * 86400000L;
        } else if ("Month".equalsIgnoreCase(timeType)) {
            // A month is a fixed 30 days and a quarter a fixed 90.
            span = 30 * 86400000L;
        } else if ("Quarter".equalsIgnoreCase(timeType)) {
            span = 90 * 86400000L;
        }
        return new Date(now - span);
    }

    /**
     * The interval (minutes) between shown points: the monitor's own for current data, else the
     * merge interval of the data (5 min for Hour, 2 h for Day, a day for longer periods).
     */
    public static Integer transormMonitorInterval(Integer interval, String type) {
        if ("Hour".equalsIgnoreCase(type)) {
            // For Hour the interval is at least 5; null gives 5. An unknown type returns the
            // interval unchanged, null included.
            return interval == null || interval < 5 ? 5 : interval;
        } else if ("Day".equalsIgnoreCase(type)) {
            return 120;
        } else if ("Week".equalsIgnoreCase(type) || "Month".equalsIgnoreCase(type)
                || "Quarter".equalsIgnoreCase(type)) {
            return 1440;
        }
        return interval;
    }

    /**
     * System up time in hundredths of a second as "d days, hh:mm:ss"; null when there is none.
     */
    public static String formatSysUpTime(Long timeTicks) {
        if (timeTicks == null) {
            return null;
        }
        // E.g. 9,000,000 ticks is 90,000 s, which gives "1 days, 01:00:00".
        long seconds = timeTicks / 100;
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        return String.format("%d days, %02d:%02d:%02d", days, hours, minutes, secs);
    }

    /**
     * An up time text back in hundredths of a second: a plain number is taken as it is, otherwise
     * days and "hh:mm:ss" (or numbers followed by day, hour, min, sec) are read; 0 when there is
     * none.
     */
    public static long formatSysUpTime(String text) {
        if (isEmpty(text) || isEmpty(text.trim())) {
            return 0L;
        }
        String t = text.trim();
        // A plain number is already in hundredths of a second.
        if (t.matches("\\d+")) {
            return Long.parseLong(t);
        }
        long seconds = 0L;
        // Each pattern uses its first match, and "d" also matches "days". E.g. "1 days, 01:00:00"
        // gives 90,000 s, which returns 9,000,000. Hundredths below a second are not restored.
        java.util.regex.Matcher m = Pattern.compile("(\\d+)\\s*d", Pattern.CASE_INSENSITIVE).matcher(t);
        if (m.find()) {
            seconds += Long.parseLong(m.group(1)) * 86400L;
        }
        m = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})").matcher(t);
        if (m.find()) {
            seconds += Long.parseLong(m.group(1)) * 3600L + Long.parseLong(m.group(2)) * 60L + Long.parseLong(m.group(3));
        } else {
            m = Pattern.compile("(\\d+)\\s*h", Pattern.CASE_INSENSITIVE).matcher(t);
            if (m.find()) {
                seconds += Long.parseLong(m.group(1)) * 3600L;
            }
            m = Pattern.compile("(\\d+)\\s*m", Pattern.CASE_INSENSITIVE).matcher(t);
            if (m.find()) {
                seconds += Long.parseLong(m.group(1)) * 60L;
            }
            m = Pattern.compile("(\\d+)\\s*s", Pattern.CASE_INSENSITIVE).matcher(t);
            if (m.find()) {
                seconds += Long.parseLong(m.group(1));
            }
        }
        return seconds * 100L;
    }

    // ---------------------------------------------------------------- numbers and units

    public static double formatDouble(double value, int scale) {
        // BigDecimal cannot hold NaN or infinity, so they are returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf goes through the decimal text of the double, so 2.675 rounds to 2.68 rather than
        // 2.67.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The value as text, without ".0" when it is whole.
     */
    public static String checkDouble(double value) {
        // E.g. 3.0 gives "3" and 3.5 gives "3.5". NaN is never equal to itself, so it gives "NaN".
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    public static Double convertUnit(Double value, OIDUnitTypeEnum from, OIDUnitTypeEnum to) {
        if (value == null || from == null || to == null) {
            return value;
        }
        // Both units go through bits, e.g. 2 MB to KB is 2 × 8,388,608 / 8,192 = 2048.
        return value * unitBits(from) / unitBits(to);
    }

    private static double unitBits(OIDUnitTypeEnum unit) {
        switch (unit) {
            case Bit:
                return 1d;
            case Byte:
                return 8d;
            case KB:
                return 8d * 1024;
            case MB:
                return 8d * 1024 * 1024;
            default:
                // GB and any other unit are counted as GB.
                return 8d * 1024 * 1024 * 1024;
        }
    }

    /**
     * Scales value by step until it is below step; "value" is the scaled value as text, "unit" the
     * prefix (K, M, G, T, P) followed by unit.
     */
    public static Map<String, String> upgradeUnit(double value, int scale, String unit, double step) {
        String[] prefixes = { "", "K", "M", "G", "T", "P" };
        int i = 0;
        // Scaling stops at P even when the value is still at least step. E.g. 1536 with step 1024
        // gives 1.5 with "K".
        while (Math.abs(value) >= step && i < prefixes.length - 1) {
            value = value / step;
            i++;
        }
        Map<String, String> rs = new LinkedHashMap<>();
        rs.put("value", String.valueOf(formatDouble(value, scale)));
        rs.put("unit", prefixes[i] + (unit == null ? "" : unit));
        return rs;
    }

    private static Map<String, Object> upgrade(double value, int scale, double step, String[] units) {
        int i = 0;
        while (Math.abs(value) >= step && i < units.length - 1) {
            value = value / step;
            i++;
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("value", formatDouble(value, scale));
        rs.put("unit", units[i]);
        return rs;
    }

    /**
     * Bits to the largest byte unit (B, KB, MB, GB, TB) under which the value stays at least 1.
     */
    public static Map<String, Object> upgradeBit2Higher(double bits, int scale) {
        // Bits are divided by 8 first, e.g. 8,388,608 bits is 1,048,576 B, which gives 1.0 MB.
        return upgrade(bits / 8, scale, 1024d, new String[] { "B", "KB", "MB", "GB", "TB", "PB" });
    }

    public static Map<String, Object> upgradeBps2Higher(double bps, int scale) {
        // Decimal steps of 1000, e.g. 2,500,000 gives 2.5 Mbps.
        return upgrade(bps, scale, 1000d, new String[] { "bps", "Kbps", "Mbps", "Gbps", "Tbps" });
    }

    /**
     * A count scaled by 1000 with the prefix as unit ("", K, M, G, T); callers add bps or pps.
     */
    public static Map<String, Object> upgradePackage2Higher(double value, int scale) {
        return upgrade(value, scale, 1000d, new String[] { "", "K", "M", "G", "T" });
    }

    // ---------------------------------------------------------------- alarms, ports, reports

    /**
     * Critical 4, Warning 3, Info 2; Normal and anything else 0.
     */
    public static int getLevelOrder(String level) {
        // getLevel maps these numbers back. Any other number, 1 included, gives Normal.
        if ("Critical".equalsIgnoreCase(level)) {
            return 4;
        } else if ("Warning".equalsIgnoreCase(level)) {
            return 3;
        } else if ("Info".equalsIgnoreCase(level)) {
            return 2;
        }
        return 0;
    }

    public static String getLevel(Integer levelOrder) {
        if (levelOrder == null) {
            return "Normal";
        }
        switch (levelOrder) {
            case 4:
                return "Critical";
            case 3:
                return "Warning";
            case 2:
                return "Info";
            default:
                return "Normal";
        }
    }

    /**
     * The state of a port from its administrative and link status: "Disable" when it is not
     * administratively up, else "Up" or "Down" by its link, "Unknown" when a status is missing or
     * not up/down.
     */
    public static String getPortStatus(String adminStatus, String linkStatus) {
        if (isEmpty(adminStatus) || isEmpty(linkStatus)) {
            return DViewConstant.InterfaceStatus.UNKNOWN;
        }
        // Any admin status other than up gives Disable, whatever the link status is.
        if (!DViewConstant.InterfaceStatus.UP.equalsIgnoreCase(adminStatus)) {
            return DViewConstant.InterfaceStatus.DISABLE;
        }
        if (DViewConstant.InterfaceStatus.UP.equalsIgnoreCase(linkStatus)) {
            return DViewConstant.InterfaceStatus.UP;
        }
        if (DViewConstant.InterfaceStatus.DOWN.equalsIgnoreCase(linkStatus)) {
            return DViewConstant.InterfaceStatus.DOWN;
        }
        return DViewConstant.InterfaceStatus.UNKNOWN;
    }

    /**
     * Port numbers as ranges: 1,2,3,5,7,8 becomes "1-3,5,7-8".
     */
    public static String getRangeDesc(Collection<?> indexes) {
        if (isEmpty(indexes)) {
            return "";
        }
        TreeSet<Integer> sorted = new TreeSet<>();
        for (Object o : indexes) {
            // Non-numeric entries are skipped, and the TreeSet merges duplicates and sorts the
            // rest.
            if (o != null && isNumeric(o.toString())) {
                sorted.add(Integer.parseInt(o.toString().trim()));
            }
        }
        StringBuilder sb = new StringBuilder();
        Integer start = null;
        Integer prev = null;
        for (Integer i : sorted) {
            if (start == null) {
                start = i;
            } else if (i != prev + 1) {
                appendRange(sb, start, prev);
                start = i;
            }
            prev = i;
        }
        if (start != null) {
            appendRange(sb, start, prev);
        }
        return sb.toString();
    }

    private static void appendRange(StringBuilder sb, int start, int end) {
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append(start);
        if (end != start) {
            sb.append("-").append(end);
        }
    }

    /**
     * A port list ("1,3,5-8") as the hex text of an SNMP PortList: one bit a port, port 1 in the
     * highest bit of the first byte. bits gives the length; without it the list is as long as
     * its highest port needs.
     */
    public static String convertPortList(String ports, String oid, Integer bits) {
        TreeSet<Integer> portSet = new TreeSet<>();
        if (!isEmpty(ports)) {
            for (String part : ports.split(",")) {
                part = part.trim();
                if (part.isEmpty()) {
                    continue;
                }
                if (part.contains("-")) {
                    String[] se = part.split("-");
                    int s = Integer.parseInt(se[0].trim());
                    int e = Integer.parseInt(se[1].trim());
                    // A range whose start is above its end adds nothing.
                    for (int i = s; i <= e; i++) {
                        portSet.add(i);
                    }
                } else {
                    portSet.add(Integer.parseInt(part));
                }
            }
        }
        // Without bits, the highest port sets the length, rounded up to whole bytes. An empty list
        // gives one zero byte, "00". E.g. "1,3,5-8" gives one byte, "af".
        int length = bits != null ? bits : (portSet.isEmpty() ? 8 : portSet.last());
        byte[] bytes = new byte[(length + 7) / 8];
        for (Integer port : portSet) {
            // Ports below 1 or beyond the list's length are dropped.
            if (port < 1 || port > bytes.length * 8) {
                continue;
            }
            bytes[(port - 1) / 8] |= (byte) (0x80 >> ((port - 1) % 8));
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(":");
            }
            // Bytes are written as lower-case hex pairs joined by ':', e.g. "af:00".
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * "deviceId_ifIndex" entries grouped by device id (split at the first '_'); a plain device id
     * gets an empty index list.
     */
    public static Map<String, List<String>> generateInterfacesMap(List<String> interfaces) {
        Map<String, List<String>> rs = new LinkedHashMap<>();
        if (interfaces == null) {
            return rs;
        }
        for (String item : interfaces) {
            if (item == null) {
                continue;
            }
            if (!item.contains("_")) {
                // A plain id only ensures an entry; indexes already collected for that id stay.
                rs.computeIfAbsent(item, k -> new ArrayList<>());
                continue;
            }
            // The split is at the first '_', so the index may itself contain '_'. E.g. "d1_eth_1"
            // gives device "d1" and index "eth_1".
            String deviceId = item.substring(0, item.indexOf("_"));
            String ifIndex = item.substring(item.indexOf("_") + 1);
            rs.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(ifIndex);
        }
        return rs;
    }

    /**
     * The business type of a report's schedule task.
     */
    public static String generateReportTitle(String type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case "deviceHealth":
                return "Device Health Report";
            case "deviceInventory":
                return "Device Inventory Report";
            case "wirelessClient":
                return "Wireless Client Report";
            case "wirelessTraffic":
                return "Wireless Traffic Report";
            case "wiredTraffic":
                return "Wired Traffic Report";
            case "syslog":
                return "Syslog Report";
            case "trap":
                return "Trap Report";
            case "deviceTopN":
                return "Device TopN Report";
            case "wiredTopN":
                return "Wired TopN Report";
            default:
                // Other types are capitalized, e.g. "alarm" becomes "Alarm Report".
                return capitalize(type) + " Report";
        }
    }
}

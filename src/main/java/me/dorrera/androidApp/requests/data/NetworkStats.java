/*
 * Builds a NetworkStats tree from a JSON object through static fromJson factories, with the top
 * one delegating to one factory per nested class. The top level reads an optional "wifi" object
 * for mac and ssid, an optional "stats" object for totals, age and gender buckets and a locale
 * list, and a top-level "daily" array. The factories differ in strictness. The age, gender and
 * locale factories call get on each key directly, so a missing key ends in a NullPointerException.
 * The totals and daily rows go through JsonUtils with 0 as the fallback.
 */
package me.dorrera.androidApp.requests.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.dorrera.util.JsonUtils;

public final class NetworkStats {
    public int users;

    public int connections;

    public int bytes;

    private String ssid;
    private String mac;

    public NetworkStats.AgeStats age;
    public NetworkStats.GenderStats gender;
    public List<NetworkStats.LocaleStat> locales;
    public List<NetworkStats.DailyStat> daily;

    protected NetworkStats(){

    }

    /**
     * Unlike locales, daily is set to a list in every case and is empty when "daily" is absent.
     * When "stats" is absent, age, gender and locales stay null and the three counters stay 0.
     */
    public static NetworkStats fromJson(JsonObject obj){
        NetworkStats ns = new NetworkStats();

        JsonObject wifi = JsonUtils.getJsonObject(obj.get("wifi"));

        // Once "wifi" is present, both "mac" and "ssid" must be present too, because get returns
        // null for a missing member and getAsString then throws.
        if(wifi != null){
            ns.mac = wifi.get("mac").getAsString();
            ns.ssid = wifi.get("ssid").getAsString();
        }

        JsonObject stats = JsonUtils.getJsonObject(obj.get("stats"));

        if(stats != null){
            ns.connections = JsonUtils.getInt(stats.get("connections"), 0);
            ns.users = JsonUtils.getInt(stats.get("users"), 0);
            ns.bytes = JsonUtils.getInt(stats.get("bytes"), 0);
            ns.age = NetworkStats.AgeStats.fromJson(JsonUtils.getJsonObject(stats.get("age")));
            ns.gender = NetworkStats.GenderStats.fromJson(JsonUtils.getJsonObject(stats.get("gender")));

            JsonArray arr = JsonUtils.getJsonArray(stats.get("locale"));
            // The list is sized from the array, so it is empty rather than null when "stats"
            // exists but has no "locale" array.
            ns.locales = new ArrayList<>(arr == null ? 0 : arr.size());

            if(arr != null){
                for(JsonElement el : arr){
                    // Each element must be a JSON object, because getAsJsonObject throws
                    // IllegalStateException for a primitive or array element.
                    JsonObject jo = el.getAsJsonObject();
                    ns.locales.add(LocaleStat.fromJson(jo));
                }
            }
        }

        JsonArray array = JsonUtils.getJsonArray(obj.get("daily"));
        ns.daily = new ArrayList<>(array != null ? array.size() : 0);

        if(array != null){
            for(JsonElement el : array){
                JsonObject jo = el.getAsJsonObject();
                ns.daily.add(DailyStat.fromJson(jo));
            }
        }

        return ns;
    }

    public final static class AgeStats {
        public int age20;
        public int age20To30;
        public int age30To40;
        public int age40To50;
        public int age50;

        protected AgeStats(){

        }

        /**
         * A null object returns null, so a missing "age" member leaves NetworkStats.age null;
         * otherwise all five keys are required.
         */
        public static NetworkStats.AgeStats fromJson(JsonObject obj){
            if(obj == null) return null;

            NetworkStats.AgeStats stats = new NetworkStats.AgeStats();
            stats.age20 = obj.get("age_20").getAsInt();
            stats.age20To30 = obj.get("age_20_30").getAsInt();
            stats.age30To40 = obj.get("age_30_40").getAsInt();
            stats.age40To50 = obj.get("age_40_50").getAsInt();
            stats.age50 = obj.get("age_50").getAsInt();

            return stats;
        }
    }

    public final static class GenderStats {
        public int male;
        public int female;

        protected GenderStats(){

        }

        /**
         * Maps "m" and "f" to male and female; a null object yields null and a missing key throws.
         */
        public static NetworkStats.GenderStats fromJson(JsonObject obj){
            if(obj == null) return null;

            NetworkStats.GenderStats stats = new NetworkStats.GenderStats();
            stats.male = obj.get("m").getAsInt();
            stats.female = obj.get("f").getAsInt();

            return stats;
        }
    }

    public final static class LocaleStat {
        public int count;
        public String locale;

        protected LocaleStat(){

        }

        /**
         * There is no null guard here because the caller passes only array elements; the "value"
         * key becomes locale.
         */
        public static NetworkStats.LocaleStat fromJson(JsonObject obj){
            NetworkStats.LocaleStat stat = new NetworkStats.LocaleStat();
            stat.count = obj.get("count").getAsInt();
            stat.locale = obj.get("value").getAsString();

            return stat;
        }
    }

    public final static class DailyStat {
        private int activeUsers;
        private int newUsers;
        public int connections;
        private int bytes;
        public String date;

        protected DailyStat(){

        }

        /**
         * Every field tolerates a missing key: the counters fall back to 0 and date comes from
         * JsonUtils.getString.
         */
        public static NetworkStats.DailyStat fromJson(JsonObject obj){
            NetworkStats.DailyStat stat = new NetworkStats.DailyStat();
            stat.activeUsers = JsonUtils.getInt(obj.get("active_users"), 0);
            stat.newUsers = JsonUtils.getInt(obj.get("new_users"), 0);
            stat.connections = JsonUtils.getInt(obj.get("connections"), 0);
            stat.bytes = JsonUtils.getInt(obj.get("bytes"), 0);
            stat.date = JsonUtils.getString(obj.get("date"));
            return stat;
        }
    }
}

/*
 * Reads device-wide received and sent byte counts in three ways, each returned as an {in, out}
 * pair: TrafficStats totals, per-uid TCP counters under /proc/uid_stat, and sysfs statistics of
 * the Wi-Fi interface. Missing sources read as zero rather than failing. ByteCountSource labels
 * the way a sample was read, and ByteSample pairs the counts with that label.
 */
package me.dorrera.settings;

import android.net.TrafficStats;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import me.dorrera.logging.Logger;

final class TrafficStatsReader {
  
  /**
   * Sums every line of the file as a long; an unreadable file gives 0, and an IOException is
   * logged and keeps the sum read so far.
   */
  private static long readCounter(File file) {
    long value = 0;
    if (file.canRead()) {
      BufferedReader reader = null;
      try {
        reader = new BufferedReader(new FileReader(file));
        String line;
        while ((line = reader.readLine()) != null) {
          value += Long.parseLong(line);
        }
      } catch (IOException e) {
        Logger.error("ConnectionBytes.class", "exception reading file "+file);
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            Logger.error("ConnectionBytes.class", "error closing file "+file);
          }
        }
      }
    }
    return value;
  }
  
  static long[] readTotalTraffic() {
    long bytesIn = TrafficStats.getTotalRxBytes();
    long bytesOut = TrafficStats.getTotalTxBytes();
    // If either total is unsupported, both are zeroed, so the pair never mixes a real count with
    // the sentinel.
    if (bytesIn == TrafficStats.UNSUPPORTED || bytesOut == TrafficStats.UNSUPPORTED) {
      bytesIn = 0;
      bytesOut = 0;
    }
    return new long[]{bytesIn, bytesOut};
  }
  
  static long[] readUidTraffic() {
    @SuppressWarnings("SpellCheckingInspection")
    File statsDir = new File("/proc/uid_stat/");
    long sumIn = 0;
    long sumOut = 0;
    // Each entry is treated as a uid folder; a null listing, e.g. when the directory is absent,
    // gives {0, 0}.
    String[] uids = statsDir.list();
    if (uids != null) {
      for (String uid : uids) {
        sumIn += readCounter(new File(new File(statsDir, uid), "tcp_rcv"));
        sumOut += readCounter(new File(new File(statsDir, uid), "tcp_snd"));
      }
    }
    return new long[]{sumIn, sumOut};
  }
  
  static long[] readInterfaceTraffic() {
    String interfaceName = getWifiInterfaceName();
    // A null or empty name, as when the property lookup fails, falls back to eth0.
    String wifiInterface = TextUtils.isEmpty(interfaceName) ? "eth0" : interfaceName;
    File statsDir = new File("/sys/class/net/" + wifiInterface + "/statistics");
    return new long[]{
        readCounter(new File(statsDir, "rx_bytes")),
        readCounter(new File(statsDir, "tx_bytes")),
    };
  }
  
  /**
   * Reads the wifi.interface system property through reflection, since SystemProperties is hidden
   * API; any failure is logged and yields null.
   */
  private static String getWifiInterfaceName() {
    String wifiInterface = null;
    try {
      //noinspection SpellCheckingInspection
      wifiInterface = (String) Class.forName("android.os.SystemProperties")
          .getMethod("get", String.class)
          .invoke(null, "wifi.interface");
    } catch (Exception e) {
      Logger.error("ConnectionBytes.class", "error getting wifi interface name" + e);
    }
    return wifiInterface;
  }
  
  @SuppressWarnings("unused")
  enum ByteCountSource {
    DETECT(0), TRAFFIC_STATS(1), PROC(2), SYS(3), UNSUPPORTED(100);
    
    int code;
    
    ByteCountSource(int code) {
      this.code = code;
    }
    
    /**
     * Codes 1, 2, 3 and 100 map back to their constants; any other code, 0 included, gives DETECT.
     */
    public static ByteCountSource fromCode(int code) {
      switch (code) {
        case 1:
          return TRAFFIC_STATS;
        case 2:
          return PROC;
        case 3:
          return SYS;
        case 100:
          return UNSUPPORTED;
        default:
          return DETECT;
      }
    }
  }
  
  static final class ByteSample {
    final long[] bytes;
    final ByteCountSource source;
    
    ByteSample(long[] bytes, ByteCountSource source) {
      this.bytes = bytes;
      this.source = source;
    }
  }
}

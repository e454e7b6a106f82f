/*
 * Picks which Wi-Fi network to use from scanned candidates, given the current connection. Signal
 * thresholds come from SdkSettings once, when the class loads. chooseNetwork keeps a connected
 * network whose rssi is above the minimum. Otherwise it ranks candidates by rssi, sets aside
 * networks the captive-network store knows, and breaks close calls with the byte totals the
 * connected-network store recorded. It returns null when nothing qualifies and there is no
 * connection.
 */
package me.dorrera.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dorrera.database.CaptiveNetworkDao;
import me.dorrera.database.ConnectedNetworkDao;
import me.dorrera.database.ConnectedNetworkEntry;
import me.dorrera.logging.Logger;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.wifi.model.ConnectionStatus;

public final class ConnectionSelector {
  private static final int minRssi = SdkSettings.getNetworkMinimumAllowedRssi();
  private static final int goodRssi = SdkSettings.getNetworkLockRssiLevel();
  public static final int switchDiff = SdkSettings.getSwitchRequiredRssi();
  private static final int stickyDiff = SdkSettings.getSwitchRequiredRssi2();
  /**
   * Difference of the two switch levels, used as the margin for the pick threshold and as the
   * window for near-equal candidates.
   */
  public static final int switchMargin = stickyDiff - switchDiff;
  
  final NetworkItem chooseNetwork(Context context, ConnectionStatus connection, Collection<NetworkItem> networks) {
    Logger.debug("ConnectionSelector", "choose -------------------");
    if (networks == null) throw new NullPointerException();
    // A null collection throws; an empty one yields null before any connection check.
    if (networks.size() == 0) return null;
    int diff = stickyDiff;
    // When not connected, this start value makes the pick threshold below currentRssi -
    // switchMargin = goodRssi + switchDiff.
    int currentRssi = goodRssi + stickyDiff;
    if (connection != null && connection.wifiDirectConnected) {
      Logger.debug("ConnectionSelector", "choose ssid: " + connection.ssid );
      currentRssi = connection.rssi;
      Logger.debug("ConnectionSelector", "choose currentRssi 1: " + currentRssi);
      if (minRssi >= currentRssi && currentRssi <= goodRssi) {
        diff = stickyDiff;
        Logger.debug("ConnectionSelector", "choose diff 1: " + diff);
      } else if (currentRssi <= goodRssi) {
        diff = switchDiff;
        Logger.debug("ConnectionSelector", "choose diff 2: " + diff);
      }
    } else {
      Logger.debug("ConnectionSelector", "choose currentRssi 0: " + currentRssi + "");
    }
    // A connected network above minRssi is kept without looking at candidates, so the rest runs
    // only when connected at or below minRssi, or when not connected.
    if (connection != null && connection.wifiDirectConnected && currentRssi > minRssi) {
      Logger.debug("ConnectionSelector", "choose return current.ssid: " + connection.ssid);
      Logger.debug("ConnectionSelector", "choose return current: " + currentRssi + "");
      return NetworkItem.createNetwork(context, connection);
    }
    Logger.debug("ConnectionSelector", "choose networks.size(): " + networks.size());
    // With one candidate, a connected device stays on its connection; otherwise the candidate is
    // used only at goodRssi or above, else null.
    if (networks.size() == 1) {
      NetworkItem network = networks.iterator().next();
      if (network != null) {
        Logger.debug("ConnectionSelector", "choose network: " + network);
        if (connection != null && connection.wifiDirectConnected) {
          return NetworkItem.createNetwork(context, connection);
        } else {
          if (network.rssi >= goodRssi) return network;
        }
      }
    } else {
      List<NetworkItem> networkList1 = new ArrayList<>();
      List<NetworkItem> filteredList = new ArrayList<>();
      for (NetworkItem network1 : networks) {
        Logger.debug("ConnectionSelector", "choose Network.ssid: " + network1.ssid);
        Logger.debug("ConnectionSelector", "choose Network.rssi: " + network1.rssi + "");
        Logger.debug("ConnectionSelector", "choose currentRssi - diff: " + (currentRssi - diff) + "");
        // When connected, a candidate needs no captive record and rssi + diff above the
        // connection's rssi. When not connected, captive-known candidates go to a fallback list
        // that is used only if no other candidate remains.
        if (connection != null && connection.wifiDirectConnected) {
          if (CaptiveNetworkDao.findByBssid(context, network1.bssid) == null && (network1.rssi + diff) > connection.rssi) {
            networkList1.add(network1);
          }
        } else {
          if (CaptiveNetworkDao.findByBssid(context, network1.bssid) != null) {
            filteredList.add(network1);
          } else {
            networkList1.add(network1);
          }
        }
      }
      Logger.debug("ConnectionSelector", "choose networkList1: " + networkList1);
      // Both lists are sorted strongest first, so index 0 is the best signal.
      if (networkList1.size() != 0) {
        Collections.sort(networkList1, new Comparator() {
          @Override
          public int compare(Object o1, Object o2) {
            int rssi1 = ((NetworkItem) o1).rssi;
            int rssi2 = ((NetworkItem) o2).rssi;
            return rssi1 > rssi2 ?  -1 : (rssi1 < rssi2 ? 1 : 0);
          }
        });
      }
      if (filteredList.size() != 0) {
        Collections.sort(filteredList, new Comparator() {
          @Override public int compare(Object o1, Object o2) {
            int rssi1 = ((NetworkItem) o1).rssi;
            int rssi2 = ((NetworkItem) o2).rssi;
            return rssi1 > rssi2 ? -1 : rssi1 < rssi2 ? 1 : 0;
          }
        });
      }
      List<NetworkItem> networkList = networkList1.size() != 0 ? networkList1 : filteredList;
      Logger.debug("ConnectionSelector", "choose networkList1 ordered: " + networkList);
      List<NetworkItem> networkList2 = new ArrayList<>();
      for (int i = 0; i < networkList.size(); i++) {
        // The first candidate, in strength order, that reaches minRssi and the threshold is
        // returned; the traffic lookup only adds a log line.
        if (networkList.get(i).rssi >= minRssi && networkList.get(i).rssi > currentRssi - switchMargin) {
          ConnectedNetworkEntry entry = ConnectedNetworkDao.findByBssid(context, networkList.get(i).bssid);
          if (entry != null && entry.totalBytes > 0L) {
            Logger.debug("ConnectionSelector", "choose return networkList1.get(i): " + networkList.get(i));
          }
          return networkList.get(i);
        }
        // As the list is sorted, the first test always holds; the second keeps candidates within
        // switchMargin of the strongest, e.g. with switchMargin -5 and the strongest at -70, those
        // from -75 to -70.
        if (networkList.get(0).rssi >= networkList.get(i).rssi && networkList.get(i).rssi >= networkList.get(0).rssi + switchMargin) {
          networkList2.add(networkList.get(i));
          continue;
        }
      }
      Logger.debug("ConnectionSelector", "choose networkList2: " + networkList2);
      // A single close candidate wins outright.
      if (networkList2.size() == 1) {
        Logger.debug("ConnectionSelector", "choose return networkList2.get(0): " + networkList2.get(0));
        return networkList2.get(0);
      }
      if (networkList.size() > 1) {
        // Only close candidates whose stored entry has totalBytes above zero are mapped.
        HashMap<NetworkItem, Long> hashMap = new HashMap<>();
        for (int i = 0; i < networkList2.size(); i++) {
          NetworkItem network = networkList2.get(i);
          ConnectedNetworkEntry entry = ConnectedNetworkDao.findByBssid(context, network.bssid);
          if (entry != null && entry.totalBytes > 0L) {
            hashMap.put(networkList2.get(i), entry.totalBytes);
          }
        }
        // With no recorded traffic, the strongest close candidate is used.
        if (hashMap.size() == 0) {
          Logger.debug("ConnectionSelector", "choose return networkList2.get(0) 1: " + networkList2.get(0));
          return networkList2.get(0);
        }
        if (hashMap.size() == 1) {
          Map.Entry<NetworkItem, Long> entry = hashMap.entrySet().iterator().next();
          Logger.debug("ConnectionSelector", "choose return entry.getKey(): " + entry.getKey());
          return entry.getKey();
        }
        if (hashMap.size() > 1) {
          Map.Entry<NetworkItem, Long> entry2 = null;
          // Keeps the entry with the largest byte total; on ties, the first one met in HashMap
          // order stays.
          for (Map.Entry<NetworkItem, Long> entry3 : hashMap.entrySet()) {
            if (entry2 == null || entry3.getValue().compareTo(entry2.getValue()) > 0) {
              entry2 = entry3;
            }
          }
          if (entry2 != null) {
            //noinspection ConstantConditions
            Logger.debug("ConnectionSelector", "choose return maxEntry.getKey(): " + entry2.getKey());
            return entry2.getKey();
          }
          Logger.debug("ConnectionSelector", "choose return networkList2.get(0) 2: " + networkList2.get(0));
          return networkList2.get(0);
        }
      }
      // Nothing chosen: stay on the current connection if connected, otherwise null.
      if (connection != null && connection.wifiDirectConnected) {
        return NetworkItem.createNetwork(context, connection);
      }
      return null;
    }
    return null;
  }
}

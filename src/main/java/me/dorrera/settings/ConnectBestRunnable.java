/*
 * Connection step run on the agent's connect thread for one chosen network. It connects only when
 * the SSID is not saved by the isSavedNetwork rule, and stores the SSID as the one being connected
 * first. It always clears the agent's connectThread at the end.
 */
package me.dorrera.settings;

import android.content.Context;

import me.dorrera.logging.Logger;
import me.dorrera.f.model.NetworkChangeListener;
import me.dorrera.f.model.NetworkItem;

final class ConnectBestRunnable implements Runnable
{
   final AutoConnectAgent agent;
   final NetworkChangeListener listener;
   final NetworkItem network;

   ConnectBestRunnable(AutoConnectAgent agent, NetworkItem network, NetworkChangeListener listener)
   {
      this.agent = agent;
      this.network = network;
      this.listener = listener;
   }

   public void run()
   {
       boolean result = AutoConnectAgent.isSavedNetwork(agent.appContext, network.ssid);
       if (!result) {
           Logger.info("AutoConnectAgent.class","----------------------\n"+"Try to connect to (2): "+network.ssid+" - rssi: "+network.rssi);
           Logger.debug("AutoConnectAgent.class", "wifiConnect to bestConnection: "+network.ssid);
           // Stored before connecting, so isSavedNetwork and isSavedNetworkAll exclude this SSID
           // while the attempt runs.
           agent.appContext.getSharedPreferences(SdkSettings.getPrefsName(agent.appContext), Context.MODE_PRIVATE)
                   .edit().putString("me.dorrera.sdk.connect.ssid", network.ssid).apply();
           agent.wifiConnect = new WifiConnect(agent.appContext);
           agent.wifiConnect.connect(network, listener);
       }
       Logger.debug("AutoConnectAgent.class", "connectToBestNetwork 2" + network.ssid+" --> "+result);
       // Cleared on both paths so later selection rounds are not blocked.
       agent.connectThread = null;
   }
}

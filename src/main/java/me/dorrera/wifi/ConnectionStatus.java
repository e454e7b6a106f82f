/*
 * Tracks the device's WiFi connection, scan results and saved network configurations in one
 * process-wide object, and offers two active connectivity probes. The constructor reads the state
 * once and registers a broadcast receiver. Scan broadcasts go to updateScanResults and every other
 * registered action goes to updateConnectionStatus. Each refreshes the cached fields under the
 * instance monitor and posts a snapshot to its listener set on the main-thread handler. Saved
 * configurations load lazily through getConfiguredNetworks, at most once per five-second window,
 * and some updates reset that window to force a refetch. testPing pings the configured hosts in
 * parallel, and detectCaptivePortal fetches a check URL over a WiFi-bound client and classifies
 * the reply.
 */
package me.dorrera.wifi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Challenge;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import me.dorrera.api.ApiRequest;
import me.dorrera.connection2.ConnectionListener;
import me.dorrera.connection2.NetworkListListener;
import me.dorrera.connection2.WifiStateListener;
import me.dorrera.logging.Logger;
import me.dorrera.settings.SdkIdentity;
import me.dorrera.settings.SdkSettings;
import me.dorrera.wifi.model.SecurityInfo;
import me.dorrera.wifi.model.WifiNetwork;
import me.dorrera.wifi.security.ConnectionUtils;
import me.dorrera.wifi.security.DisconnectResult;
import me.dorrera.wifi.security.InternedString;
import me.dorrera.wifi.security.SecurityType;
import me.dorrera.wifi.security.SuccessResult;

 /**
  * Singleton reached through getInstance. Mutable status fields are guarded by the instance
  * monitor through the synchronized methods, while each listener set is guarded by synchronizing
  * on the set itself.
  */
 public final class ConnectionStatus
{
	/**
	 * Length of the configuration cache window: getConfiguredNetworks refetches once 5 s
	 * (5,000,000,000 ns) have passed since configExpiryNanos.
	 */
	private static final long CACHE_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(5);
	/**
	 * Guards creation of the singleton, separately from the instance monitor.
	 */
	private static final Object INSTANCE_LOCK = new Object();

	/** Listener interface for all status events. */
	public interface Listener
	{
	}

	/** Parses a host name out of the provided URL string. */
	private static String hostFromUrl(final String url)
	{
		// Stays null when the URL cannot be parsed or has no host part.
		String hostName = null;

		try
		{
			URI uri = new URI(url);
			hostName = uri.getHost();

			if (hostName != null && hostName.startsWith("www."))
			{
				hostName = hostName.substring(4);
			}
		}
		catch (URISyntaxException e)
		{
			Logger.debug("ConnectionStatus.class", "getHostName URISyntaxException: " + e);
		}

		return hostName;
	}

	/**
	 * Created lazily by getInstance under INSTANCE_LOCK and never replaced.
	 */
	private static ConnectionStatus instance;

	/** Get singleton instance of the connection status. */
	public static ConnectionStatus getInstance(Context context)
	{
		// The null check runs on every call, even after creation, and the context is used only by
		// the first call; later calls return the existing instance whatever context they pass.
		if (context == null)
		{
			context = SdkSettings.getContext();
		}

		if (context == null)
		{
			throw new NullPointerException();
		}

		synchronized (INSTANCE_LOCK)
		{
			if (instance == null)
			{
				instance = new ConnectionStatus(context);
			}
		}

		return instance;
	}

	/**
	 * LinkedHashSet keeps notification in registration order and ignores a listener added twice.
	 */
	private final Set<ConnectionListener> connectionListeners;
	private final Set<NetworkListListener> scanListeners;
	private final Set<WifiStateListener> rssiListeners;
	private Context context;
	private Handler handler;
	private ConnectivityManager connectivityManager;
	public WifiManager wifiManager;
	/**
	 * System.nanoTime() of the last configuration fetch. Long.MIN_VALUE marks the cache stale, and
	 * adding the timeout to Long.MIN_VALUE cannot overflow, so the next check always refetches.
	 */
	public long configExpiryNanos;
	/**
	 * Maps the unquoted SSID to its saved configuration. It is rebuilt together with
	 * configuredNetworks, so the two always come from the same fetch.
	 */
	private Map<InternedString, WifiConfiguration> networkMap;

	/**
	 * Latest list from WifiManager; cleared together with scanTime when WiFi is found disabled.
	 */
	private List<ScanResult> scanResults;
	/**
	 * Wall-clock milliseconds of the last successful read, or 0 after WiFi was found disabled.
	 */
	private long scanTime = System.currentTimeMillis();

	/**
	 * These flags are all reset and recomputed from scratch on each updateConnectionStatus call.
	 */
	private boolean connected;
	private boolean connecting;
	private boolean associating;
	private boolean wifiEnabled;
	private boolean online;
	private boolean onWifi;

	private String ssid;
	private String bssid;
	/**
	 * -1 while no WiFi network is current.
	 */
	private int networkId;
	private int rssi;
	private String macAddress;

	/**
	 * Cached result of WifiManager.getConfiguredNetworks; refreshed only through
	 * getConfiguredNetworks.
	 */
	private List<WifiConfiguration> configuredNetworks;

	/**
	 * Private; use this class' factory method to acquire the singleton instance.
	 */
	private ConnectionStatus(Context context)
	{
		// Receiver registration and the permission check in updateScanResults use this stored
		// context.
		this.context = SdkIdentity.getAppContext(context);

		// All listener callbacks run on the main thread, in the order they were posted.
		handler = new Handler(this.context.getMainLooper());
		connectionListeners = new LinkedHashSet<>();
		scanListeners = new LinkedHashSet<>();
		rssiListeners = new LinkedHashSet<>();
		// Makes the first getConfiguredNetworks call fetch.
		configExpiryNanos = Long.MIN_VALUE;
		connectivityManager = (ConnectivityManager) this.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Empty until the first fetch, so getScanResults can look up SSIDs before any
		// configuration has been read.
		networkMap = Collections.emptyMap();
		// Runs before updateScanResults because getScanResults returns null until wifiEnabled is
		// set here. Both calls post notifications, so the listener sets and handler must already
		// exist.
		updateConnectionStatus();
		updateScanResults();

		// Scan results and connection changes of the system are read as they are broadcast, so
		// the scans that the agents request reach the scan listeners.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A scan broadcast refreshes only the scan list; every other registered action
				// rereads the whole connection state.
				if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()))
				{
					updateScanResults();
				}
				else
				{
					updateConnectionStatus();
				}
			}
		}, filter);
	}

	/** Checks the IP address of the current WiFi connection. */
	private boolean hasPrivateIpAddress()
	{
		// The int from getIpAddress holds the first octet in its lowest byte; 0 means no address.
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		if (ip == 0)
		{
			return false;
		}
		// Reorders into network byte order, e.g. 0x0101A8C0 gives the bytes C0 A8 01 01, which is
		// 192.168.1.1.
		byte[] address = new byte[]{(byte) ip, (byte) (ip >>> 8), (byte) (ip >>> 16), (byte) (ip >>> 24)};
		InetAddress inetAddress;

		try
		{
			// The catch is required by the signature; getByAddress rejects only an illegal length,
			// and this array always has four bytes.
			inetAddress = InetAddress.getByAddress(address);
		}
		catch (UnknownHostException e)
		{
			return false;
		}

		// The result is whatever ConnectionUtils.isIpAddress says about the dotted-decimal form;
		// no address range is tested here.
		return ConnectionUtils.isIpAddress(inetAddress.getHostAddress());
	}

	/**
	 * Adds a connection listener and posts the latest status to it.
	 */
	public ConnectionStatus addConnectionListener(final ConnectionListener listener)
	{
		// Throws NullPointerException for null. The current snapshot is posted even when the
		// listener was already registered. It is taken when the runnable runs on the main thread,
		// so it includes any update made in between.
		Logger.debug("ConnectionStatus.class","onConnectionChange");
		if (listener == null)
		{
			throw new NullPointerException();
		}

		synchronized (connectionListeners)
		{
			Logger.debug("ConnectionStatus.class","add conn " + listener.getClass().getSimpleName());
			connectionListeners.add(listener);
		}

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onConnectionChanged(ConnectionStatus.this, getConnectionSnapshot());
			}
		});

		return this;
	}

	/**
	 * Adds a scan result listener and posts the latest result to it.
	 */
	public ConnectionStatus addScanListener(final NetworkListListener listener)
	{
		// The posted list comes from getScanResults and is null while WiFi is disabled or nothing
		// is cached, so listeners must accept null.
		Logger.debug("ConnectionStatus.class","onScanResult");
		if (listener == null)
		{
			throw new NullPointerException();
		}

		synchronized (scanListeners)
		{
			Logger.debug("ConnectionStatus.class","add scan "+listener.getClass().getSimpleName());
			scanListeners.add(listener);
		}

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onNetworksScanned(getScanResults());
			}
		});

		return this;
	}

	/**
	 * Returns a WiFi configuration with equal SSID and an equivalent security type as the incoming WiFi access point
	 * description. Updates the configuration list if it is considered stale.
	 */
	public WifiConfiguration findConfiguration(String ssid, SecurityType securityType)
	{
		WifiConfiguration ret;
		// Null whenever WiFi is disabled, which makes this method return null as well. The call
		// may also refetch configurations and rebuild networkMap.
		final List<WifiConfiguration> list = getConfiguredNetworks();

		if (TextUtils.isEmpty(ssid) || list == null)
		{
			return null;
		}

		ssid = ConnectionUtils.stripQuotes(ssid);
		Iterator<WifiConfiguration> iter = list.iterator();

		while (true)
		{
			if (!iter.hasNext())
			{
				ret = null;
				break;
			}

			WifiConfiguration wifiConfiguration = iter.next();
			final String configSsid = ConnectionUtils.stripQuotes(wifiConfiguration.SSID);
			final SecurityType configSecurityType = ConnectionUtils.getSecurityType(wifiConfiguration);

			// Both SSIDs are compared without quotes, and the first configuration in the system
			// list that also has the same security type wins.
			if (ssid.equals(configSsid) && securityType == configSecurityType)
			{
				ret = wifiConfiguration;
				break;
			}
		}

		return ret;
	}

	/** Simple getter. */
	public synchronized WifiManager getWifiManager()
	{
		return wifiManager;
	}

	/** Simple getter. */
	public synchronized String getBssid()
	{
		return bssid;
	}

	/** Simple getter. */
	public synchronized SupplicantState getSupplicantState()
	{
		// Null before the first update that found a WifiInfo, and after any update that found
		// none.
		return supplicantState;
	}

	/** Simple getter. */
	public synchronized boolean isConnected()
	{
		return connected;
	}

	/** Simple getter. */
	public synchronized boolean isWifiEnabled()
	{
		return wifiEnabled;
	}

	/** Simple getter. */
	public synchronized boolean isOnline()
	{
		return online;
	}

	/** Simple getter. */
	public synchronized boolean isAssociating()
	{
		return associating;
	}

	/** Get a snapshot with all relevant information of the status. */
	public synchronized me.dorrera.wifi.model.ConnectionStatus getConnectionSnapshot()
	{
		int signalLevel = Integer.MIN_VALUE;
		SecurityInfo securityInfo = SecurityInfo.EMPTY;

		// Signal level and security are filled only when on WiFi and connected. Otherwise
		// signalLevel stays Integer.MIN_VALUE and security stays SecurityInfo.EMPTY, while the raw
		// rssi is always passed through.
		if (onWifi && connected)
		{
			signalLevel = ConnectionUtils.rssiToPercent(rssi);
			final List<WifiConfiguration> configs = getConfiguredNetworks();
			WifiConfiguration matchedConfig = null;
			// A negative networkId, such as the -1 set when no network is current, skips the
			// linear search, as does a disabled WiFi that yields a null list.
			if (networkId >= 0 && configs != null)
			{
				for (WifiConfiguration config : configs)
				{
					if (config.networkId == networkId)
					{
						matchedConfig = config;
						break;
					}
				}
			}

			if (matchedConfig != null)
			{
				securityInfo = SecurityInfo.fromConfiguration(matchedConfig);
			}
		}

		return new me.dorrera.wifi.model.ConnectionStatus(ssid, bssid, rssi,
				signalLevel, securityInfo,
				networkId, wifiEnabled, onWifi, connected, connecting, online, associating);
	}

	/** Simple getter. */
	public synchronized long getScanTime()
	{
		return scanTime;
	}

	/** Returns the list of SSIDs that we have configured. */
	public synchronized ArrayList<String> getConfiguredSsids()
	{
		// Null when WiFi is disabled or the system returned no list. An SSID saved under several
		// configurations appears once per configuration.
		List<WifiConfiguration> configs = getConfiguredNetworks();
		if (configs == null)
		{
			return null;
		}

		ArrayList<String> ssids = new ArrayList<>();

		if (configs != null)
		{
			for (WifiConfiguration cfg : configs)
			{
				ssids.add(ConnectionUtils.stripQuotes(cfg.SSID));
			}
		}

		return ssids;
	}

	/** Getter which polls for new results if the cache timeout has passed. */
	private synchronized List<WifiConfiguration> getConfiguredNetworks()
	{
		// While WiFi is off this returns null without touching the cache.
		if (!wifiEnabled)
		{
			return null;
		}
		else
		{
			long nanos = System.nanoTime();
			// For example, after a fetch at t=10 s, calls before t=15 s reuse the cached list and
			// the first call at or after 15 s refetches. Setting configExpiryNanos to
			// Long.MIN_VALUE elsewhere forces the next call to refetch.
			if (nanos >= configExpiryNanos + CACHE_TIMEOUT_NANOS)
			{
				configExpiryNanos = nanos;
				configuredNetworks = wifiManager.getConfiguredNetworks();

				List<WifiConfiguration> list = configuredNetworks;
				Map<InternedString, WifiConfiguration> map;

				if (list == null)
				{
					map = Collections.emptyMap();
				}
				else
				{
					// Index by SSID without its quotes, as the scan results look it up;
					// configurations without an SSID are skipped
					map = new HashMap<>(list.size());
					for (WifiConfiguration wifiConfiguration : list)
					{
						if (wifiConfiguration.SSID != null)
						{
							// When two configurations share an SSID, the later one in the system
							// list replaces the earlier, so getScanResults only matches that one.
							map.put(new InternedString(ConnectionUtils.stripQuotes(wifiConfiguration.SSID)), wifiConfiguration);
						}
					}
				}

				networkMap = map;
			}
		}

		return configuredNetworks;
	}

	/** Re-reads the connection state from the system services and notifies the connection listeners. */
	@SuppressLint("NewApi")
	public synchronized void updateConnectionStatus()
	{
		Logger.debug("ConnectionStatus.class","updateConnectionStatus");
		long nanos = System.nanoTime();
		// Captured before the reset below; it is the only value from the previous call that the
		// active-network fallback uses.
		boolean oldConnected = connected;
		connected = false;
		connecting = false;
		associating = false;
		online = false;
		onWifi = false;
		wifiEnabled = false;

		bssid = null;
		ssid = null;
		macAddress = null;
		supplicantState = null;

		networkId = -1;
		// Read even when WiFi is off, so macAddress and supplicantState are kept whatever the WiFi
		// state.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null)
		{
			macAddress = wifiInfo.getMacAddress();
			supplicantState = wifiInfo.getSupplicantState();
		}
		Logger.debug("ConnectionStatus.class","updateConnectionStatus 2");
		int wifiState = wifiManager.getWifiState();
		if (wifiState == WifiManager.WIFI_STATE_ENABLED)
		{
			// WiFi is enabled
			wifiEnabled = true;

			if (wifiInfo != null)
			{
				bssid = wifiInfo.getBSSID();
				ssid = wifiInfo.getSSID();
				networkId = wifiInfo.getNetworkId();
				// setRssi posts to the rssi listeners while this monitor is still held, once per
				// update while WiFi is enabled.
				setRssi(wifiInfo.getRssi());

				// States not listed here, such as DISCONNECTED or SCANNING, leave connected,
				// connecting and associating false.
				switch (supplicantState)
				{
					case COMPLETED:
						// COMPLETED alone does not mean connected. The BSSID must not be null or
						// all zeros, the SSID must not be one of the placeholder values, and the
						// address must be a valid IP address. Otherwise the state is reported as
						// still connecting.
						boolean hasIp = bssid != null && !"00:00:00:00:00:00".equals(bssid) &&
								!"0x".equals(ssid) &&
								!"<unknown ssid>".equals(ssid);
						// The address lookup is made only after the BSSID and SSID checks pass.
						if (hasIp)
						{
							hasIp = hasPrivateIpAddress();
						}

						if (hasIp)
						{
							connected = true;
							online = true;
						}
						else
						{
							connecting = true;
							associating = true;
						}

						break;

					case ASSOCIATED:
					case ASSOCIATING:
					case AUTHENTICATING:
					case FOUR_WAY_HANDSHAKE:
					case GROUP_HANDSHAKE:
						connecting = true;
						associating = true;
						break;
					default:
				}
			}
		}
		Logger.debug("ConnectionStatus.class","updateConnectionStatus 3");
		long activeNetStart = System.nanoTime();
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			// There IS an active network
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				// An active WiFi network only sets onWifi; connected then rests on the supplicant
				// check above.
				onWifi = true;
			}
			else if (networkInfo.isConnected())
			{
				// A connected non-WiFi active network, such as mobile data, sets connected without
				// onWifi, so the snapshot leaves signal level and security empty.
				connected = true;
			}
			else
			{
				if (networkInfo.isConnectedOrConnecting())
				{
					connecting = true;
				}

				// When the previous update reported connected, these transitional states keep
				// connected true, so listeners do not see a drop during them.
				if (oldConnected)
				{
					NetworkInfo.DetailedState state = networkInfo.getDetailedState();
					if (state == NetworkInfo.DetailedState.AUTHENTICATING
							|| state == NetworkInfo.DetailedState.OBTAINING_IPADDR
							|| state == NetworkInfo.DetailedState.CONNECTING)
					{
						connected = true;
					}
					else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
							state == NetworkInfo.DetailedState.VERIFYING_POOR_LINK)
					{
						// WiFi link is poor quality, but still connected.
						connected = true;
					}
					else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
							state == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK)
					{
						connected = true;
					}
				}
			}
		}
		long activeNetEnd = System.nanoTime();
		Logger.debug("ConnectionStatus", "wifiEnabled: " + wifiEnabled);
		// Drops the scan list and marks the configurations stale. While wifiEnabled stays false,
		// getScanResults and getConfiguredNetworks return null anyway.
		if (!wifiEnabled)
		{
			scanResults = null;
			scanTime = 0;
			configExpiryNanos = Long.MIN_VALUE;
		}

		// On a change from connected to not connected, the next configuration access refetches
		// from the system.
		if (!connected && oldConnected)
		{
			// Invalidate configuration
			configExpiryNanos = Long.MIN_VALUE;
		}
		Logger.debug("ConnectionStatus.class","updateConnectionStatus 4");
		// Posted on every call, even when no flag changed; the snapshot is taken synchronously, so
		// it matches the state just computed.
		notifyConnectionListeners();

		long nanos2 = System.nanoTime();
		Logger.debug("ConnectionStatus.class","update time: " + TimeUnit.NANOSECONDS.toMicros(nanos2 - nanos) + "us " + "wf=" + TimeUnit.NANOSECONDS.toMicros(activeNetStart - nanos) + "us" + " active=" + TimeUnit.NANOSECONDS.toMicros(activeNetEnd - activeNetStart) + "us");
	}

	private SupplicantState supplicantState;

	private void notifyConnectionListeners()
	{
		// The snapshot is taken on the calling thread, and the iteration runs later on the main
		// thread under the set's lock.
		final me.dorrera.wifi.model.ConnectionStatus snapshot = getConnectionSnapshot();

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (connectionListeners)
				{
					try
					{
						for (ConnectionListener connectionListener : connectionListeners)
						{
							connectionListener.onConnectionChanged(ConnectionStatus.this, snapshot);
						}
					} catch (ConcurrentModificationException e)
					{
						// If a listener changes the set while it is being walked, a fresh snapshot
						// is posted to the whole set again, including listeners already called.
						notifyConnectionListeners();
					}
				}
			}
		});
	}

	private void notifyScanListeners()
	{
		final List<WifiNetwork> scanList = getScanResults();
		Logger.debug("ConnectionStatus.class","scanList: "+scanList);

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (scanListeners)
				{
					try
					{
						Logger.debug("ConnectionStatus.class","listenersScanResults: "+scanListeners);
						for (NetworkListListener listListener : scanListeners)
						{
							listListener.onNetworksScanned(scanList);
						}
					}
					catch (ConcurrentModificationException e)
					{
						Logger.error("ConnectionStatus.class", "retriggered scan results");
						notifyScanListeners();
					}
				}
			}
		});
	}

	private void notifyRssiListeners()
	{
		final int rssi = getRssi();

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (rssiListeners)
				{
					try {
						for (WifiStateListener wifiStateListener : rssiListeners) {
							// No callback is made to the listeners.
						}
					} catch (ConcurrentModificationException e)
					{
						Logger.error("ConnectionStatus.class","retriggered rssi changed");
						notifyRssiListeners();
					}
				}
			}
		});
	}

	/** Simple getter with synchronization. */
	private synchronized int getRssi()
	{
		return rssi;
	}

	/** Simple setter. Notifies listeners. */
	public synchronized void setRssi(int rssi)
	{
		// Called from updateConnectionStatus as well as from outside; each call posts a runnable
		// to the main thread.
		this.rssi = rssi;
		notifyRssiListeners();
	}

	/** Removes a given listener from the internal storage. */
	public void removeListener(ConnectionStatus.Listener listener)
	{
		// Null is ignored, and removing an unregistered listener has no effect. A listener that
		// implements several of the interfaces is removed from every matching set.
		if (listener == null)
		{
			return;
		}

		Logger.debug("ConnectionStatus.class", "remove listener " + listener.getClass().getSimpleName());

		if (listener instanceof ConnectionListener)
		{
			synchronized (connectionListeners)
			{
				connectionListeners.remove(listener);
			}
		}

		if (listener instanceof NetworkListListener)
		{
			synchronized (scanListeners)
			{
				scanListeners.remove(listener);
			}
		}

		if (listener instanceof WifiStateListener)
		{
			synchronized (rssiListeners)
			{
				rssiListeners.remove(listener);
			}
		}
	}

	/** Query the WifiManager for results and replace with the most current list. */
	public synchronized void updateScanResults()
	{
		Logger.debug("ConnectionStatus.class","updateScanResults");
		try {
			// If this call throws, the previous list and scan time stay in place and no
			// notification is posted; the exception is only printed.
			scanResults = wifiManager.getScanResults();
			scanTime = System.currentTimeMillis();

			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				// On API 23 and above the permission state is only logged; the list was already
				// read above whether or not it is granted.
				if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					Logger.error("ConnectionStatus", "No permission");
				} else {
					Logger.debug("ConnectionStatus", "Yes permission");
				}
			}
			notifyScanListeners();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Returns the scanned access points, each entry containing some additional data. */
	public synchronized List<WifiNetwork> getScanResults()
	{
		// Returns null when WiFi is disabled or no scan list is cached; otherwise it builds one
		// WifiNetwork per ScanResult, in scan order.
		List<WifiNetwork> accessPoints = null;

		if (!wifiEnabled)
		{
			return accessPoints;
		}

		// Called for its side effect: it refreshes networkMap when the cache window has passed.
		getConfiguredNetworks();
		List<ScanResult> scanResults = this.scanResults;
		final Map<InternedString, WifiConfiguration> networkMap = this.networkMap;
		// networkMap starts as an empty map and is only ever assigned non-null maps.
		if (networkMap == null) throw new NullPointerException(); 

		if (scanResults != null)
		{
			accessPoints = new ArrayList<>(scanResults.size());
			for (ScanResult scanResult : scanResults)
			{
				String ssid = ConnectionUtils.stripQuotes(scanResult.SSID);
				String bssid = scanResult.BSSID;
				int rssi = scanResult.level;
				int percentage = ConnectionUtils.rssiToPercent(rssi);
				SecurityInfo secInfo = SecurityInfo.fromScanResult(scanResult);

				InternedString internedString = new InternedString(ssid);
				WifiConfiguration matchedConfig = networkMap.get(internedString);
				int matchedNetId = -1;
				if (matchedConfig != null)
				{
					SecurityInfo configSecInfo = SecurityInfo.fromConfiguration(matchedConfig);
					// The saved networkId is attached only when the security types also agree. For
					// example, an open access point scanned under the same SSID as a saved WPA
					// configuration gets -1.
					if (secInfo.type == configSecInfo.type)
					{
						matchedNetId = matchedConfig.networkId;
					}
				}

				WifiNetwork model = new WifiNetwork(ssid, bssid,rssi,percentage,secInfo,matchedNetId);

				accessPoints.add(model);
			}
		}

		return accessPoints;
	}

	/** Enable the saved networks */
	public synchronized void enableSavedNetworks()
	{
		// Uses the possibly cached configuration list, up to five seconds old, and does nothing
		// while WiFi is off.
		Logger.debug("ConnectionStatus.class","enableSavedNetworks");
		if (!wifiEnabled)
		{
			return;
		}

		List<WifiConfiguration> nets = getConfiguredNetworks();

		if (nets != null)
		{
			for (WifiConfiguration net : nets)
			{
				if (net.status == WifiConfiguration.Status.DISABLED)
				{
					// Passing false for disableOthers leaves the other saved networks enabled.
					wifiManager.enableNetwork(net.networkId, false);
				}
			}
		}
	}

	/**
	 * Blocks until every ping has finished, then compares the number of successes with
	 * SdkSettings.getPingHostRequiredSuccess. For example, with three hosts and two required, two
	 * replies pass and one reply fails.
	 */
	public SuccessResult testPing()
	{
		// Written from pool threads, hence the synchronized wrapper.
		final List<Boolean> results = Collections.synchronizedList(new ArrayList<Boolean>());
		int pings = 0;

		Set<Callable<Object>> callables = new HashSet<>();

		final ArrayList<String> pingHosts = SdkSettings.getPingHosts(context);

		//ping to hosts in background threads
		for(String pingHost : pingHosts)
		{
			Logger.debug("ConnectionStatus","testPing pingHost: "+pingHost);

			callables.add(new Callable<Object>()
			{
				@Override
				public Object call() throws IOException, InterruptedException
				{
					// One echo request with a 3-second reply wait; exit code 0 counts as a
					// success.
					Process p = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "1", "-W", "3", pingHost});
					try
					{
						int value = p.waitFor();
						results.add(value == 0);
					}
					finally
					{
						// Runs in finally so the process is released even when waitFor is
						// interrupted.
						p.destroy();
					}
					return null;
				}
			});
		}

		// One thread per host, so all pings run at once.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(pingHosts.size());

		try
		{
			// Exceptions thrown inside a callable are kept in its Future and not rethrown here, so
			// a host whose ping cannot start simply adds no result.
			pool.invokeAll(callables);

			//count up pings
			for (Boolean ping : results)
			{
				if (ping)
				{
					pings++;
				}
			}

			if (pings < SdkSettings.getPingHostRequiredSuccess(context))
			{
				Logger.debug("ConnectionStatus","testPing failed");
				Logger.info("ConnectionStatus","check connectivity OK --> false" + " RSSI: ");
				return new SuccessResult(false);
			}

		} catch (InterruptedException e)
		{
			Logger.error("ConnectionStatus","testPing InterruptedException: "+e);
			// Restores the interrupt flag for the caller before reporting failure.
			Thread.currentThread().interrupt();
			return new SuccessResult(false);
		}
		finally
		{
			// Runs on every path, including the early returns, so the pool threads can end.
			pool.shutdown();
		}

		Logger.debug("ConnectionStatus","testPing success");

		Logger.info("ConnectionStatus","check connectivity OK --> true" + " RSSI: ");

		return new SuccessResult(true);
	}

	/**
	 * Requests the captive check URL over the WiFi network and decides from the response whether the network is
	 * behind a captive portal or disconnected.
	 */
	public DisconnectResult detectCaptivePortal()
	{
		// Both flags start false and only the branches below set them. A response that matches
		// none of them, such as a plain 200 whose body equals the validator, reports neither
		// captive nor disconnected.
		DisconnectResult ret;
		Logger.debug("ConnectionStatus.class","detectCaptivePortal --------------------");

		final boolean[] disconnected = new boolean[]{false};
		final boolean[] captive = new boolean[]{false};

		String responseCaptive = SdkSettings.getCaptiveFileValidator(context);
		String captiveUrl = SdkSettings.getCaptiveUrlList(context);
		// Null when the configured URL cannot be parsed; the DNS wait below is then given a null
		// host.
		String captiveHost = hostFromUrl(captiveUrl);
		Logger.debug("ConnectionStatus.class","detectCaptivePortal responseCaptive: "+responseCaptive);
		Logger.debug("ConnectionStatus.class","detectCaptivePortal captiveUrl: "+captiveUrl);
		Logger.debug("ConnectionStatus.class","detectCaptivePortal captiveHost: "+captiveHost);

		int counter = 0;

		ApiRequest test = ApiRequest.get(captiveUrl);

		// Wait up to 25 attempts for the captive host to resolve
		while (true)
		{
			// Tries DNS every 100 ms and gives up after 25 failures, about 2.5 s, or on an
			// interrupt. The request below is made either way.
			try
			{
				InetAddress.getByName(captiveHost);
				Logger.debug("ConnectionStatus.class","detectCaptivePortal --> captive address resolved");
				break;
			} catch (UnknownHostException e)
			{
				Logger.debug("ConnectionStatus.class","detectCaptivePortal --> captive address resolution failed " + (counter + 1) + "/25");
				try
				{
					Thread.sleep(100);
					counter++;
					if (counter >= 25)
					{
						break;
					}
				} catch (InterruptedException e1)
				{
					Logger.debug("ConnectionStatus.class","detectCaptivePortal --> captive address resolve interrupted");
					break;
				}
			}
		}

		OkHttpClient client = null;
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				// The client takes the socket factory of the first network whose type is WiFi, so
				// the request goes over WiFi even when another network is the default. If no WiFi
				// network is found, client stays null and the result is disconnected.
				Network[] allNetworks = connectivityManager.getAllNetworks();
				if (allNetworks != null) {
					for (Network network : allNetworks) {
						NetworkInfo info = connectivityManager.getNetworkInfo(network);
						if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {

							OkHttpClient.Builder builder = new OkHttpClient.Builder();
							//bind connection to that specific wifi network
							SocketFactory factory = network.getSocketFactory();
							if (factory == null)
							{
								throw new NullPointerException("socketFactory == null");
							}
							else
							{
								builder.socketFactory(factory);
							}

							client = builder.build();
							break;
						}
					}
				}
		    }
			else
			{
				// Before API 21 a default client is used, with no binding to a particular network.
				client = new OkHttpClient.Builder()
						.build();
			}

			if (client != null)
			{
				Call call = client.newCall(test.request);

				// OkHttp follows redirects by default, so a followed redirect shows up as the
				// priorResponse of the returned response.
				Response response = call.execute();

				if (response != null)
				{
					Logger.debug("ConnectionStatus.class","detectCaptivePortal response: "+response);
					Logger.debug("ConnectionStatus.class","detectCaptivePortal response.code(): "+response.code());
					Logger.debug("ConnectionStatus.class","detectCaptivePortal response.isRedirect(): "+response.isRedirect());
					Logger.debug("ConnectionStatus.class","detectCaptivePortal response.body(): "+response.body());

					String body = null;
					ResponseBody rBody = response.body();

					if (rBody != null) {
						// Read once here; the later comparison uses this string because the body
						// cannot be read twice.
						body = response.body().string();
					}

					Logger.debug("ConnectionStatus.class","detectCaptivePortal body: "+body);
					Logger.debug("ConnectionStatus.class","detectCaptivePortal response.request().url(): "+response.request().url());
					Logger.debug("ConnectionStatus.class","detectCaptivePortal priorResponse: "+response.priorResponse());
					Logger.debug("ConnectionStatus.class","detectCaptivePortal response.request(): "+response.request());
					Logger.debug("ConnectionStatus.class","detectCaptivePortal response.message(): "+response.message());

					List<Challenge> challenges = response.challenges();
					Logger.debug("ConnectionStatus.class","detectCaptivePortal response.challenges(): "+challenges);
					Logger.debug("ConnectionStatus.class","detectCaptivePortal response.handshake(): "+response.handshake());
					Logger.debug("ConnectionStatus.class","detectCaptivePortal request().headers(): "+response.request().headers());
					Logger.debug("ConnectionStatus.class","detectCaptivePortal request().method(): "+response.request().method());
					Logger.debug("ConnectionStatus.class","detectCaptivePortal networkResponse(): "+response.networkResponse());

					if (response.code() == HttpURLConnection.HTTP_OK)
					{
						// A non-null priorResponse means the final 200 was reached through an
						// earlier response.
						if (response.priorResponse() != null)
						{
							Logger.debug("ConnectionStatus.class","detectCaptivePortal priorResponse isRedirect: "+response.priorResponse().isRedirect());
							Logger.debug("ConnectionStatus.class","detectCaptivePortal priorResponse code: "+response.priorResponse().code());
							Logger.debug("ConnectionStatus.class","detectCaptivePortal priorResponse request().url(): "+response.priorResponse().request().url());
							Logger.debug("ConnectionStatus.class","detectCaptivePortal priorResponse body(): "+response.priorResponse().body());

							// The earlier response was a redirect, which marks the network as
							// captive.
							if (response.priorResponse().isRedirect())
							{
								captive[0] = true;
								disconnected[0] = false;
								Logger.debug("ConnectionStatus.class","detectCaptivePortal cond 1");
							}
							else if (response.priorResponse().code() >= HttpURLConnection.HTTP_BAD_REQUEST)
							{
								// An earlier 4xx or 5xx response marks the network as
								// disconnected.
								captive[0] = false;
								disconnected[0] = true;
								Logger.debug("ConnectionStatus.class","detectCaptivePortal cond 2");
							}
							else if (response.priorResponse().code() == HttpURLConnection.HTTP_OK)
							{
								// An earlier 200 counts as captive if its request URL differs from
								// the configured check URL, or if its body equals the validator
								// once all whitespace is removed.
								ResponseBody priorBody = response.priorResponse().body();
								if (response.priorResponse().request() != null)
								{
									HttpUrl url = response.priorResponse().request().url();
									if (url != null && !captiveUrl.equals(url.toString()))
									{
										captive[0] = true;
										disconnected[0] = false;
										Logger.debug("ConnectionStatus.class","detectCaptivePortal cond 3");
									}
								}
								if (priorBody != null)
								{
									String strippedBody = priorBody.string().replaceAll("\\s", "");
									if (strippedBody.equals(responseCaptive.replaceAll("\\s", "")))
									{
										captive[0] = true;
										disconnected[0] = false;
										Logger.debug("ConnectionStatus.class","detectCaptivePortal cond 4");
									}
								}
							}
							else
							{
								// Any other earlier status, such as 1xx or another 2xx code,
								// counts as disconnected.
								captive[0] = false;
								disconnected[0] = true;
								Logger.debug("ConnectionStatus.class","detectCaptivePortal cond 5");
							}
						}
						else {
							if (response.isRedirect()) {
								//redirect
								captive[0] = true;
								disconnected[0] = false;
							}
							else if (body != null)
							{
								// The body is compared with the validator after all whitespace is
								// removed from both. For example, a validator "OK\n" and a body "
								// OK" both reduce to "OK", so the network stays online. Any other
								// body counts as captive, and a null body leaves both flags false.
								String strippedBody = body.replaceAll("\\s","");
								Logger.debug("ConnectionStatus.class","detectCaptivePortal cond 6 - body: "+strippedBody);
								Logger.debug("ConnectionStatus.class","detectCaptivePortal cond 6 - responseCaptive: "+responseCaptive.replaceAll("\\s",""));
								if (!strippedBody.equals(responseCaptive.replaceAll("\\s","")))
								{
									captive[0] = true;
									disconnected[0] = false;
									Logger.debug("ConnectionStatus.class","detectCaptivePortal cond 6");
								}
							}
						}
					} else if (response.code() >= HttpURLConnection.HTTP_MULT_CHOICE && response.code() < HttpURLConnection.HTTP_BAD_REQUEST)
					{
						// A 3xx final response counts as captive.
						captive[0] = true;
						disconnected[0] = false;
						Logger.debug("ConnectionStatus.class","detectCaptivePortal cond 7");
					}

					else if (response.code() >= HttpURLConnection.HTTP_BAD_REQUEST)
					{
						// A 4xx or 5xx final response counts as disconnected. 1xx codes and 2xx
						// codes other than 200 set neither flag.
						captive[0] = false;
						disconnected[0] = true;
						Logger.debug("ConnectionStatus.class","detectCaptivePortal cond 8");
					}
				}
			} else
			{
				// Reached when no WiFi network was found on API 21 and above.
				captive[0] = false;
				disconnected[0] = true;
			}
		} catch (IOException e)
		{

			// Covers both a failed call and a failed body read, and overrides any flag set before
			// the failure.
			Logger.debug("ConnectionStatus.class","detectCaptivePortal IOException: "+e);
			captive[0] = false;
			disconnected[0] = true;
		}

		Logger.debug("ConnectionStatus.class","detectCaptivePortal captive: "+captive[0]);
		Logger.debug("ConnectionStatus.class","detectCaptivePortal disconnected: "+disconnected[0]);
		Logger.debug("ConnectionStatus.class","detectCaptivePortal ---------------------");

		Logger.info("ConnectionStatus.class","check connectivity OK --> " + !disconnected[0]);
		ret = new DisconnectResult(captive[0],disconnected[0]);

		return ret;
	}
}

/*
 * Builds two fixed lookup tables once, in the constructor, and answers reads from them through the
 * two Metadata.MetadataProvider methods. apiMetadata ties each Request subclass to an ApiMetadata
 * built from a response class (or null), a boolean and a long. cacheMetadata ties each Cacheable
 * class, whether a request or a data type, to a CacheConfig built from two ints, a CacheLocation
 * and a boolean. compare and getConfig do nothing but a HashMap get, so a class with no row yields
 * null rather than a default. Nothing writes to either map after construction, so changing the
 * tables means editing the constructor.
 */
package me.dorrera.processing.meta;

import java.util.HashMap;
import java.util.Map;

import me.dorrera.androidApp.api.Request;
import me.dorrera.androidApp.data.GamificationPopup;
import me.dorrera.androidApp.data.MetricsData;
import me.dorrera.androidApp.data.NetworkHistory;
import me.dorrera.androidApp.data.NetworkStatus;
import me.dorrera.androidApp.data.NetworksDisconnect;
import me.dorrera.androidApp.data.NetworksFavorite;
import me.dorrera.androidApp.data.NetworksGreyTested;
import me.dorrera.androidApp.data.NetworksNoAutoconnect;
import me.dorrera.androidApp.data.NetworksNoNotification;
import me.dorrera.androidApp.data.NetworksNoPassword;
import me.dorrera.androidApp.data.NetworksWithPasswordNoPosition;
import me.dorrera.androidApp.data.NotificationsHistory;
import me.dorrera.androidApp.data.NotificationsVenueHistory;
import me.dorrera.androidApp.data.RXdataCache;
import me.dorrera.androidApp.data.SpeedTestHistory;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.SuggestedNetwork;
import me.dorrera.androidApp.data.Table;
import me.dorrera.androidApp.data.ValidatedNetwork;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.requests.Api500pxPhotosSearch;
import me.dorrera.androidApp.requests.ApiAdsLocationSend;
import me.dorrera.androidApp.requests.ApiCaptiveListGet;
import me.dorrera.androidApp.requests.ApiCitymapperCoverage;
import me.dorrera.androidApp.requests.ApiCitymapperTravelTime;
import me.dorrera.androidApp.requests.ApiFacebookFriendsList;
import me.dorrera.androidApp.requests.ApiFacebookMe;
import me.dorrera.androidApp.requests.ApiFacebookPageInfo;
import me.dorrera.androidApp.requests.ApiFacebookPicture;
import me.dorrera.androidApp.requests.ApiFoursquareVenues;
import me.dorrera.androidApp.requests.ApiFoursquareVenuesSearch;
import me.dorrera.androidApp.requests.ApiGamificationEmit;
import me.dorrera.androidApp.requests.ApiGamificationFeed;
import me.dorrera.androidApp.requests.ApiGamificationIconPack;
import me.dorrera.androidApp.requests.ApiGamificationLeaderboard;
import me.dorrera.androidApp.requests.ApiGamificationObjectives;
import me.dorrera.androidApp.requests.ApiGamificationProfile;
import me.dorrera.androidApp.requests.ApiGamificationProfileAdd;
import me.dorrera.androidApp.requests.ApiGamificationTokenAdd;
import me.dorrera.androidApp.requests.ApiGeocodePartial;
import me.dorrera.androidApp.requests.ApiGoogleMapsReverseGeocode;
import me.dorrera.androidApp.requests.ApiGoogleMapsStreetGeocode;
import me.dorrera.androidApp.requests.ApiGoogleProfileImage;
import me.dorrera.androidApp.requests.ApiInstalServeAdNative;
import me.dorrera.androidApp.requests.ApiMyLogin;
import me.dorrera.androidApp.requests.ApiMyNotificationGet;
import me.dorrera.androidApp.requests.ApiMyStatsAge;
import me.dorrera.androidApp.requests.ApiMyStatsDaily;
import me.dorrera.androidApp.requests.ApiMyStatsDevices;
import me.dorrera.androidApp.requests.ApiMyStatsGender;
import me.dorrera.androidApp.requests.ApiMyStatsLocale;
import me.dorrera.androidApp.requests.ApiMyStatsTotals;
import me.dorrera.androidApp.requests.ApiMyVenueInfo;
import me.dorrera.androidApp.requests.ApiReverseGeocode;
import me.dorrera.androidApp.requests.ApiSharedKeyAdd;
import me.dorrera.androidApp.requests.ApiSharedKeyGetAll;
import me.dorrera.androidApp.requests.ApiSharedKeyRemove;
import me.dorrera.androidApp.requests.ApiSharedPwdFind;
import me.dorrera.androidApp.requests.ApiUberEstimatesPrice;
import me.dorrera.androidApp.requests.ApiUberProducts;
import me.dorrera.androidApp.requests.ApiDorreraAuthenticationRouter;
import me.dorrera.androidApp.requests.ApiDorreraAuthenticationServer;
import me.dorrera.androidApp.requests.ApiDorreraUserAdd;
import me.dorrera.androidApp.requests.ApiWimapAdd;
import me.dorrera.androidApp.requests.ApiWimapCheck;
import me.dorrera.androidApp.requests.ApiWimapConnectionsAdd;
import me.dorrera.androidApp.requests.ApiWimapFindCount;
import me.dorrera.androidApp.requests.ApiWimapFindFilter;
import me.dorrera.androidApp.requests.ApiWimapFindMac;
import me.dorrera.androidApp.requests.ApiWimapFindMacBatch;
import me.dorrera.androidApp.requests.ApiWimapFindOffline;
import me.dorrera.androidApp.requests.ApiWimapFoursquareAdd;
import me.dorrera.androidApp.requests.ApiWimapFoursquareCheck;
import me.dorrera.androidApp.requests.ApiWimapRatingAdd;
import me.dorrera.androidApp.requests.ApiWimapRatingCheck;
import me.dorrera.androidApp.requests.ApiWimapReportAdd;
import me.dorrera.androidApp.requests.ApiWimapReportGreylist;
import me.dorrera.androidApp.requests.ApiWimapSpeedAdd;
import me.dorrera.androidApp.requests.ApiWimapStats;
import me.dorrera.androidApp.requests.ApiWimapStatus;
import me.dorrera.androidApp.requests.ApiWimapUsersAdd;
import me.dorrera.androidApp.requests.ApiWimapUsersGet;
import me.dorrera.androidApp.requests.ApiWimapUsersPatch;
import me.dorrera.androidApp.requests.data.CitymapperCoverage;
import me.dorrera.androidApp.requests.data.FacebookPageInfo;
import me.dorrera.androidApp.requests.data.FacebookPicture;
import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.androidApp.requests.data.GamificationEvent;
import me.dorrera.androidApp.requests.data.GamificationLeaderboardItem;
import me.dorrera.androidApp.requests.data.GamificationObjective;
import me.dorrera.androidApp.requests.data.GamificationPush;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.requests.data.GoogleProfilePicture;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.androidApp.requests.data.GoogleStreetGeocode;
import me.dorrera.androidApp.requests.data.Image500px;
import me.dorrera.androidApp.requests.data.MyNotification;
import me.dorrera.androidApp.requests.data.MyNotificationShowed;
import me.dorrera.androidApp.requests.data.MyStatsAge;
import me.dorrera.androidApp.requests.data.MyStatsDaily;
import me.dorrera.androidApp.requests.data.MyStatsDevices;
import me.dorrera.androidApp.requests.data.MyStatsGender;
import me.dorrera.androidApp.requests.data.MyStatsLocale;
import me.dorrera.androidApp.requests.data.MyStatsTotals;
import me.dorrera.androidApp.requests.data.MyVenue;
import me.dorrera.androidApp.requests.data.MyVenueInfo;
import me.dorrera.androidApp.requests.data.PanoramioImage;
import me.dorrera.androidApp.requests.data.PwdParams;
import me.dorrera.androidApp.requests.data.ReportPwd;
import me.dorrera.androidApp.requests.data.SharedNetworkSimple;
import me.dorrera.androidApp.requests.data.UberProduct;
import me.dorrera.androidApp.requests.data.DorreraGeocode;
import me.dorrera.androidApp.requests.data.DorreraPartialGeocode;
import me.dorrera.androidApp.requests.data.DorreraUserStats;
import me.dorrera.androidApp.requests.data.WimapCaptive;
import me.dorrera.androidApp.requests.data.WimapCaptiveList;
import me.dorrera.androidApp.requests.data.WimapCaptiveListToSend;
import me.dorrera.androidApp.requests.data.WimapCount;
import me.dorrera.androidApp.requests.data.WimapMapping;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.androidApp.requests.data.WimapOfflineNetwork;
import me.dorrera.androidApp.requests.data.WimapRating;
import me.dorrera.androidApp.requests.data.WimapStatus;
import me.dorrera.androidApp.requests.data.WimapVenueBind;
import me.dorrera.processing.Cacheable;
import me.dorrera.processing.ApiMetadata;
import me.dorrera.processing.CacheConfig;
import me.dorrera.processing.CacheLocation;

/**
 * Holds no state beyond its two maps, and the constructor takes no arguments and fills them the
 * same way each time, so every instance carries equal tables.
 */
public final class MetadataImpl implements Metadata.MetadataProvider {

    /**
     * Keyed by the exact Class object, so a subclass of a listed request has no row of its own and
     * compare returns null for it. The 63 passed to HashMap becomes a 64-slot table with a resize
     * threshold of 48 at the default 0.75 load factor, so the 63 puts in the constructor cross it
     * once and the table grows to 128 slots.
     */
    private final Map<Class<? extends Request>, ApiMetadata> apiMetadata = new HashMap<>(63);
    /**
     * Assigned in the constructor rather than at its declaration, which final allows as long as
     * the constructor assigns it exactly once. Lookups also go by exact Class, so a class is found
     * only if it has a row of its own.
     */
    private final Map<Class<? extends Cacheable>, CacheConfig> cacheMetadata;

    /**
     * Fills apiMetadata first, then creates and fills cacheMetadata. Neither map reads the other,
     * so the order of the two blocks, and of rows within a block, does not change the result. The
     * one exception is a repeated key, where HashMap.put keeps the later value.
     */
    public MetadataImpl() {
        // Every row whose first argument is null pairs it with false and 0L. These are the
        // requests that have no response class recorded here, this one among them.
        apiMetadata.put(ApiSharedKeyAdd.class, new ApiMetadata(null, false, 0L));
        // Every non-null class given as a first argument in this map also has a row further down
        // in cacheMetadata, UberProduct included. Taking the response class from a row here and
        // looking it up in cacheMetadata therefore always finds a CacheConfig.
        apiMetadata.put(ApiUberProducts.class, new ApiMetadata(UberProduct.class, true, 3600000L));
        apiMetadata.put(ApiAdsLocationSend.class, new ApiMetadata(null, false, 0L));
        // 2419200000L is the largest long in this map and is shared only with
        // ApiGoogleMapsStreetGeocode. Each row writes its own literal, so changing one leaves the
        // other as it was.
        apiMetadata.put(ApiReverseGeocode.class, new ApiMetadata(DorreraGeocode.class, false, 2419200000L));
        apiMetadata.put(ApiCaptiveListGet.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiGamificationFeed.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiGoogleMapsStreetGeocode.class, new ApiMetadata(GoogleStreetGeocode.class, false, 2419200000L));
        apiMetadata.put(ApiWimapReportAdd.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiMyStatsGender.class, new ApiMetadata(MyStatsGender.class, false, 900000L));
        // The boolean is true on only eight rows: this one, ApiUberProducts,
        // ApiGamificationLeaderboard, ApiGamificationObjectives, Api500pxPhotosSearch,
        // ApiSharedKeyGetAll, ApiWimapFoursquareCheck and ApiWimapRatingCheck. Each of them also
        // names a response class.
        apiMetadata.put(ApiMyNotificationGet.class, new ApiMetadata(MyNotification.class, true, 600000L));
        apiMetadata.put(ApiWimapSpeedAdd.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiDorreraAuthenticationServer.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiWimapCheck.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiGamificationLeaderboard.class, new ApiMetadata(GamificationLeaderboardItem.class, true, 900000L));
        apiMetadata.put(ApiDorreraUserAdd.class, new ApiMetadata(null, false, 0L));
        // Both sides of this call have rows in cacheMetadata with different values: the request
        // with 1, 0, CACHE, false and its response class GamificationObjective with 2, 0, CACHE,
        // true.
        apiMetadata.put(ApiGamificationObjectives.class, new ApiMetadata(GamificationObjective.class, true, 432000000L));
        apiMetadata.put(ApiSharedKeyRemove.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiCitymapperCoverage.class, new ApiMetadata(CitymapperCoverage.class, false, 345600000L));
        apiMetadata.put(ApiMyStatsDevices.class, new ApiMetadata(MyStatsDevices.class, false, 900000L));
        apiMetadata.put(ApiWimapFindCount.class, new ApiMetadata(WimapCount.class, false, 7200000L));
        apiMetadata.put(ApiWimapUsersGet.class, new ApiMetadata(DorreraUserStats.class, false, 300000L));
        apiMetadata.put(Api500pxPhotosSearch.class, new ApiMetadata(Image500px.class, true, 86400000L));
        apiMetadata.put(ApiGamificationProfileAdd.class, new ApiMetadata(null, false, 0L));
        // One of only two rows that pair a response class with 0L, the other being
        // ApiWimapRatingCheck. They are also the only requests with a response class that have no
        // row of their own in cacheMetadata, so a cacheMetadata lookup finds MyVenue but not
        // ApiMyLogin.
        apiMetadata.put(ApiMyLogin.class, new ApiMetadata(MyVenue.class, false, 0L));
        apiMetadata.put(ApiSharedKeyGetAll.class, new ApiMetadata(SharedNetworkSimple.class, true, 1800000L));
        apiMetadata.put(ApiWimapFoursquareAdd.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiWimapFindMac.class, new ApiMetadata(WimapNetwork.class, false, 345600000L));
        apiMetadata.put(ApiMyStatsLocale.class, new ApiMetadata(MyStatsLocale.class, false, 900000L));
        apiMetadata.put(ApiWimapRatingAdd.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiGamificationIconPack.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiWimapFindFilter.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiFoursquareVenuesSearch.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiWimapConnectionsAdd.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiFoursquareVenues.class, new ApiMetadata(FoursquareVenue.class, false, 604800000L));
        apiMetadata.put(ApiGoogleMapsReverseGeocode.class, new ApiMetadata(GoogleReverseGeocode.class, false, 604800000L));
        apiMetadata.put(ApiWimapStats.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiWimapAdd.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiFacebookMe.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiSharedPwdFind.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiGeocodePartial.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiMyVenueInfo.class, new ApiMetadata(MyVenueInfo.class, false, 300000L));
        apiMetadata.put(ApiGamificationEmit.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiWimapReportGreylist.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiMyStatsTotals.class, new ApiMetadata(MyStatsTotals.class, false, 300000L));
        apiMetadata.put(ApiFacebookPageInfo.class, new ApiMetadata(FacebookPageInfo.class, false, 86400000L));
        apiMetadata.put(ApiWimapFindMacBatch.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiInstalServeAdNative.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiFacebookPicture.class, new ApiMetadata(FacebookPicture.class, false, 86400000L));
        apiMetadata.put(ApiWimapFoursquareCheck.class, new ApiMetadata(WimapVenueBind.class, true, 21600000L));
        apiMetadata.put(ApiWimapUsersPatch.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiFacebookFriendsList.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiWimapStatus.class, new ApiMetadata(WimapStatus.class, false, 900000L));
        // Carries true together with 0L, unlike the other seven true rows, which all have a
        // non-zero long. Its response class WimapRating has a cacheMetadata row, while the request
        // itself has none.
        apiMetadata.put(ApiWimapRatingCheck.class, new ApiMetadata(WimapRating.class, true, 0L));
        apiMetadata.put(ApiGoogleProfileImage.class, new ApiMetadata(GoogleProfilePicture.class, false, 345600000L));
        apiMetadata.put(ApiDorreraAuthenticationRouter.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiGamificationProfile.class, new ApiMetadata(GamificationUser.class, false, 1800000L));
        apiMetadata.put(ApiGamificationTokenAdd.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiUberEstimatesPrice.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiMyStatsDaily.class, new ApiMetadata(MyStatsDaily.class, false, 900000L));
        apiMetadata.put(ApiWimapFindOffline.class, new ApiMetadata(null, false, 0L));
        apiMetadata.put(ApiMyStatsAge.class, new ApiMetadata(MyStatsAge.class, false, 900000L));
        apiMetadata.put(ApiWimapUsersAdd.class, new ApiMetadata(null, false, 0L));
        // Last apiMetadata row. Any Request class not listed in this block makes compare return
        // null.
        apiMetadata.put(ApiCitymapperTravelTime.class, new ApiMetadata(null, false, 0L));

        // Capacity 89 gives a 128-slot table with a threshold of 96 at the default load factor.
        // The 89 rows put below stay under that threshold, so this map is not resized while it is
        // filled.
        cacheMetadata = new HashMap<>(89);
        // Keys mix data classes with request classes such as ApiUberProducts. The field's key type
        // only accepts Class<? extends Cacheable>, so every request class listed here must
        // itself implement Cacheable, or this will not compile.
        cacheMetadata.put(NotificationsVenueHistory.class, new CacheConfig(3, 100, CacheLocation.DATA, true));
        // Every request class keyed in this map uses CacheLocation.CACHE and names a response
        // class in apiMetadata. ApiUberProducts sits beside its response class UberProduct, which
        // has a separate row with different ints (1, 0 instead of 1, 75).
        cacheMetadata.put(ApiUberProducts.class, new CacheConfig(1, 75, CacheLocation.CACHE, false));
        cacheMetadata.put(MyStatsAge.class, new CacheConfig(2, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(GamificationEvent.class, new CacheConfig(1, 100, CacheLocation.DATA, true));
        cacheMetadata.put(NetworksWithPasswordNoPosition.class, new CacheConfig(1, 10, CacheLocation.DATA, true));
        cacheMetadata.put(WimapOfflineNetwork.class, new CacheConfig(1, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(FacebookPicture.class, new CacheConfig(2, 0, CacheLocation.CACHE, false));
        // The location does not follow the package. MetricsData, SuggestedNetwork and
        // ValidatedNetwork come from the data package yet use CACHE, while PwdParams, ReportPwd
        // and MyVenue from requests.data use DATA, so each row's location has to be read from the
        // row itself.
        cacheMetadata.put(MetricsData.class, new CacheConfig(4, 100, CacheLocation.CACHE, true));
        cacheMetadata.put(ApiReverseGeocode.class, new CacheConfig(2, 100, CacheLocation.CACHE, false));
        cacheMetadata.put(Image500px.class, new CacheConfig(2, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(GamificationLeaderboardItem.class, new CacheConfig(2, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(WimapRating.class, new CacheConfig(1, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(NetworksNoAutoconnect.class, new CacheConfig(4, 0, CacheLocation.DATA, false));
        cacheMetadata.put(ApiGoogleMapsStreetGeocode.class, new CacheConfig(1, 300, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiMyStatsGender.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(NetworksDisconnect.class, new CacheConfig(3, 20, CacheLocation.DATA, false));
        cacheMetadata.put(ApiMyNotificationGet.class, new CacheConfig(2, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(MyNotification.class, new CacheConfig(4, 0, CacheLocation.CACHE, false));
        // NetworkHistory and SpeedTestHistory share 5 as the first int. Only WimapStoredCity (6)
        // and WimapNetwork (9) are higher.
        cacheMetadata.put(NetworkHistory.class, new CacheConfig(5, 200, CacheLocation.DATA, true));
        cacheMetadata.put(DorreraPartialGeocode.class, new CacheConfig(1, 10, CacheLocation.DATA, false));
        cacheMetadata.put(NetworksNoNotification.class, new CacheConfig(4, 0, CacheLocation.DATA, false));
        cacheMetadata.put(SpeedTestHistory.class, new CacheConfig(5, 100, CacheLocation.DATA, true));
        cacheMetadata.put(ApiGamificationLeaderboard.class, new CacheConfig(4, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(SuggestedNetwork.class, new CacheConfig(4, 250, CacheLocation.CACHE, true));
        cacheMetadata.put(ApiGamificationObjectives.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(MyStatsDevices.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiCitymapperCoverage.class, new CacheConfig(1, 75, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiMyStatsDevices.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(WimapCaptiveListToSend.class, new CacheConfig(3, 200, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiWimapFindCount.class, new CacheConfig(3, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(StoredLocation.class, new CacheConfig(2, 0, CacheLocation.DATA, true));
        cacheMetadata.put(ApiWimapUsersGet.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(Api500pxPhotosSearch.class, new CacheConfig(1, 25, CacheLocation.CACHE, false));
        cacheMetadata.put(GamificationPush.class, new CacheConfig(1, 0, CacheLocation.DATA, false));
        cacheMetadata.put(ApiSharedKeyGetAll.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        // ApiWimapFindMac and WimapMapping both use 1000 as the second int, the highest after
        // WimapCaptive's 5000. ApiWimapFindMac's response class WimapNetwork has its own row with
        // 9 and 0, so the request row and response row of one call need not agree.
        cacheMetadata.put(ApiWimapFindMac.class, new CacheConfig(4, 1000, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiMyStatsLocale.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(NetworksFavorite.class, new CacheConfig(1, 0, CacheLocation.DATA, false));
        cacheMetadata.put(GoogleProfilePicture.class, new CacheConfig(1, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(MyStatsGender.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiFoursquareVenues.class, new CacheConfig(2, 150, CacheLocation.CACHE, false));
        cacheMetadata.put(DorreraUser.class, new CacheConfig(3, 0, CacheLocation.DATA, true));
        cacheMetadata.put(ApiGoogleMapsReverseGeocode.class, new CacheConfig(4, 100, CacheLocation.CACHE, false));
        cacheMetadata.put(PanoramioImage.class, new CacheConfig(4, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(WimapMapping.class, new CacheConfig(2, 1000, CacheLocation.CACHE, true));
        cacheMetadata.put(UberProduct.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(CitymapperCoverage.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(MyStatsLocale.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(Table.class, new CacheConfig(1, 0, CacheLocation.DATA, false));
        cacheMetadata.put(NetworksNoPassword.class, new CacheConfig(2, 0, CacheLocation.DATA, true));
        cacheMetadata.put(NotificationsHistory.class, new CacheConfig(3, 100, CacheLocation.DATA, true));
        // PwdParams and ApiWimapStatus are the only rows whose second int is 1.
        cacheMetadata.put(PwdParams.class, new CacheConfig(4, 1, CacheLocation.DATA, true));
        cacheMetadata.put(GoogleReverseGeocode.class, new CacheConfig(3, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiMyVenueInfo.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(WimapStatus.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(MyStatsDaily.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(GamificationUser.class, new CacheConfig(3, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(ValidatedNetwork.class, new CacheConfig(3, 20, CacheLocation.CACHE, false));
        cacheMetadata.put(NetworksGreyTested.class, new CacheConfig(2, 0, CacheLocation.DATA, true));
        // WimapCaptive has the largest second int in the map, 5000, five times the next value.
        // WimapCaptiveList and WimapCaptiveListToSend are separate keys with their own rows, so
        // changing this row does not affect them.
        cacheMetadata.put(WimapCaptive.class, new CacheConfig(1, 5000, CacheLocation.CACHE, true));
        cacheMetadata.put(ApiMyStatsTotals.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiFacebookPageInfo.class, new CacheConfig(1, 250, CacheLocation.CACHE, false));
        cacheMetadata.put(DorreraUserStats.class, new CacheConfig(2, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(MyVenue.class, new CacheConfig(3, 0, CacheLocation.DATA, true));
        cacheMetadata.put(ReportPwd.class, new CacheConfig(2, 30, CacheLocation.DATA, true));
        cacheMetadata.put(NetworkStatus.class, new CacheConfig(3, 150, CacheLocation.DATA, true));
        cacheMetadata.put(ApiFacebookPicture.class, new CacheConfig(2, 150, CacheLocation.CACHE, false));
        cacheMetadata.put(MyStatsTotals.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiWimapFoursquareCheck.class, new CacheConfig(1, 50, CacheLocation.CACHE, true));
        cacheMetadata.put(GamificationObjective.class, new CacheConfig(2, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(FacebookPageInfo.class, new CacheConfig(1, 100, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiWimapStatus.class, new CacheConfig(1, 1, CacheLocation.CACHE, false));
        cacheMetadata.put(GoogleStreetGeocode.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(FoursquareVenue.class, new CacheConfig(3, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(WimapCount.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiGoogleProfileImage.class, new CacheConfig(1, 150, CacheLocation.CACHE, false));
        cacheMetadata.put(GamificationPopup.class, new CacheConfig(1, 0, CacheLocation.DATA, false));
        // WimapStoredCity's first int of 6 is exceeded only by WimapNetwork's 9.
        cacheMetadata.put(WimapStoredCity.class, new CacheConfig(6, 0, CacheLocation.DATA, true));
        cacheMetadata.put(ApiGamificationProfile.class, new CacheConfig(1, 30, CacheLocation.CACHE, false));
        cacheMetadata.put(WimapNetwork.class, new CacheConfig(9, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(DorreraGeocode.class, new CacheConfig(3, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(MyNotificationShowed.class, new CacheConfig(1, 10, CacheLocation.CACHE, false));
        cacheMetadata.put(ApiMyStatsDaily.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(SharedNetworkSimple.class, new CacheConfig(1, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(WimapCaptiveList.class, new CacheConfig(1, 0, CacheLocation.DATA, true));
        cacheMetadata.put(ApiMyStatsAge.class, new CacheConfig(1, 0, CacheLocation.CACHE, false));
        cacheMetadata.put(MyVenueInfo.class, new CacheConfig(1, 0, CacheLocation.CACHE, true));
        cacheMetadata.put(RXdataCache.class, new CacheConfig(1, 0, CacheLocation.DATA, false));
        // Last cacheMetadata row. WimapVenueBind is the response class of ApiWimapFoursquareCheck,
        // whose own row above uses 1 and 50, while this one uses 2 and 250.
        cacheMetadata.put(WimapVenueBind.class, new CacheConfig(2, 250, CacheLocation.CACHE, false));
    }

    @Override
    public final ApiMetadata compare(Class<? extends Request> requestClass) {
        // Exact-class lookup. An unlisted class, a subclass of a listed request or a null argument
        // all give null, because no null key is stored and HashMap.get returns null for a missing
        // key.
        return apiMetadata.get(requestClass);
    }

    /**
     * The same pattern over cacheMetadata. The argument can be a request class or a data class,
     * because the map holds both kinds of key.
     */
    @Override
    public final CacheConfig getConfig(Class<? extends Cacheable> cacheableClass) {
        // Returns null for any class without a row, such as ApiMyLogin's own class if it is
        // passed. Its response class MyVenue resolves to the row holding 3, 0, DATA and true.
        return cacheMetadata.get(cacheableClass);
    }
}

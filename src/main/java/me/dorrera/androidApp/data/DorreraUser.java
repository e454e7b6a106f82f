/*
 * Builds, caches and refreshes the signed-in user's profile from Facebook or Google sign-in data,
 * and serializes it with Kryo for the app's cache store. fromGoogle and fromFacebook turn provider
 * data into a user. saveUser inserts that user and stamps the last-update time in default shared
 * preferences, which refreshIfStale reads to decide whether refresh should fetch the profile
 * again. Google refreshes run through a GoogleApiClient whose connection callbacks do a silent
 * sign-in and then hand off to a background loader, and a single static slot stops overlapping
 * Google refreshes. getCached returns only entries flagged up to date, and logout clears the
 * store, the timestamp and both providers' sessions.
 */
package me.dorrera.androidApp.data;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.people.v1.model.Gender;
import com.google.api.services.people.v1.model.Name;
import com.google.api.services.people.v1.model.Person;
import com.google.api.services.people.v1.model.Photo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logging.core.Logs;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.requests.ApiFacebookMe;
import me.dorrera.processing.Cacheable;

import org.json.JSONException;
import org.json.JSONObject;

public class DorreraUser implements Cacheable
{
	/**
	 * Minimum age of the stored profile before refreshIfStale triggers a refresh: one hour, i.e.
	 * 3,600,000 ms.
	 */
	private static final long refreshIntervalMillis =
			TimeUnit.HOURS.toMillis( 1L );

	/**
	 * Holds the Google refresh in progress; while it is non-null, further Google refreshes are
	 * skipped. fail() resets it to null.
	 */
	private static GoogleLoginCallbacks activeGoogleCallback;

	/**
	 * Runs UserFilter over the user store. filter.result ends up as the last up-to-date entry the
	 * filter was shown, or null when no entry is flagged up to date.
	 */
	public static DorreraUser getCached( Context context )
	{
		UserFilter filter = new UserFilter();
		CacheManager.getInstance( context ).getStore( DorreraUser.class ).setIndexFilter( filter ).removeLast();
		return filter.result;
	}

	/**
	 * When person is null, the returned user has every field null, including provider. For names,
	 * genders and photos, the first entry whose metadata marks it primary is used, and a missing
	 * list leaves the value null.
	 */
	public static DorreraUser fromGoogle( GoogleSignInAccount account, Person person ) throws ParseException
	{
		DorreraUser user = new DorreraUser();
		if ( person != null )
		{
			Name nm = null;
			List<Name> names = person.getNames();
			if ( names != null )
			{
				for ( Name name : names )
				{
					if ( name.getMetadata().getPrimary() )
					{
						nm = name;
						break;
					}
				}
			}

			Gender gn = null;
			List<Gender> genders = person.getGenders();
			if ( genders != null )
			{
				for ( Gender gender : genders )
				{
					if ( gender.getMetadata().getPrimary() )
					{
						gn = gender;
						break;
					}
				}
			}

			Photo ph = null;
			List<Photo> photos = person.getPhotos();
			if ( photos != null )
			{
				for ( Photo photo : photos )
				{
					if ( photo.getMetadata().getPrimary() )
					{
						ph = photo;
						break;
					}
				}
			}

			user.provider = LoginProvider.GOOGLE;
			user.userId = account.getId();
			user.name = nm == null ? null : nm.getDisplayName();
			user.email = account.getEmail();
			user.locale = Locale.getDefault().toString();
			if ( gn != null )
			{
				// Only "male" and "female" map to "m" and "f"; any other value stores a null
				// gender, as does a missing gender entry.
				switch ( gn.getValue() )
				{
					case "male":
						user.gender = "m";
						break;
					case "female":
						user.gender = "f";
						break;
					default:
						user.gender = null;
						break;
				}
			}
			else
			{
				Logs.w( "google gender field empty" );
			}
			if ( ph != null )
			{
				user.pictureUrl = ph.getUrl();
			}

			// Builds a short display form: the given and middle names in full, then each
			// space-separated word of the family name as an initial, with a dot when the word is
			// longer than one letter. Example: "Ana", "Maria", "de la Cruz" gives "Ana Maria d. l.
			// C."; a one-letter word "X" adds " X" with no dot.
			String first = null,
			 last = null;
			StringBuilder formatted = new StringBuilder();
			if ( nm != null )
			{
				if ( nm.getGivenName() != null )
				{
					first = nm.getGivenName();
					formatted.append( first );
				}
				if ( nm.getMiddleName() != null )
				{
					formatted.append( ' ' ).append( nm.getMiddleName() );
				}
				if ( nm.getFamilyName() != null )
				{
					last = nm.getFamilyName();
					String[] lastNames = last.split( " " );
					for ( String lastName : lastNames )
					{
						if ( !TextUtils.isEmpty( lastName ) )
						{
							formatted.append( ' ' ).append( lastName.charAt( 0 ) );
							if ( lastName.length() > 1 )
							{
								formatted.append( '.' );
							}
						}
					}
				}
			}
			user.nameParts = new UserName( first, last, formatted.toString() );
		}

		return user;
	}

	/**
	 * Fields are filled in order, so a JSONException from a missing required key such as "id",
	 * "name" or "locale" is logged, and a partly filled user is still returned.
	 */
	public static DorreraUser fromFacebook( JSONObject data )
	{
		DorreraUser user = new DorreraUser();
		try
		{
			user.provider = LoginProvider.FACEBOOK;
			user.userId = data.getString( "id" );
			user.name = data.getString( "name" );
			if ( data.has( "email" ) )
			{
				user.email = data.getString( "email" );
			}
			else
			{
				Logs.w( "facebook email field empty" );
			}
			if ( data.has( "gender" ) )
			{
				String g = data.getString( "gender" );
				if ( g != null )
				{
					// Keeps only the first letter of the value, so "male" becomes "m" and "female"
					// becomes "f".
					user.gender = g.substring( 0, 1 );
				}
				else
				{
					Logs.w( new IllegalArgumentException( "facebook gender field null " + "("
							+ user.provider.code + user.userId + ")" ), "facebook gender field null" );
				}
			}
			else
			{
				Logs.w( new IllegalArgumentException( "facebook gender field empty " + "("
						+ user.provider.code + user.userId + ")" ), "facebook gender field empty" );
			}
			if ( data.has( "birthday" ) )
			{
				try
				{
					String b = data.getString( "birthday" );
					// The birthday is expected as month/day/year, e.g. "07/14/1990". A value that
					// fails to parse is logged and leaves birthday null.
					user.birthday = new SimpleDateFormat( "MM/dd/yyyy", Locale.UK ).parse( b );
				} catch ( ParseException e )
				{
					Logs.w( new IllegalArgumentException( "facebook invalid birthday " + "("
							+ user.provider.code + user.userId + ", " + data
							.getString( "birthday" ) + ")" ), "facebook invalid birthday" );
				}
			}
			user.locale = data.getString( "locale" );
			// Only the presence of the "verified" key is checked, not its value.
			if ( !data.has( "verified" ) )
			{
				Logs.w( new IllegalArgumentException( "facebook user is not verified " + "("
						+ user.provider.code + user.userId + ")" ), "facebook user is not verified" );
			}
			if ( data.has( "picture" ) )
			{
				user.pictureUrl = data.getJSONObject( "picture" ).getJSONObject( "data" )
						.getString( "url" );
			}

			// Same short-form name construction as in fromGoogle, using the first_name,
			// middle_name and last_name keys.
			String first = null,
			 last = null;
			StringBuilder formatted = new StringBuilder();
			if ( data.has( "first_name" ) )
			{
				first = data.getString( "first_name" );
				formatted.append( first );
			}
			if ( data.has( "middle_name" ) )
			{
				formatted.append( ' ' ).append( data.getString( "middle_name" ) );
			}
			if ( data.has( "last_name" ) )
			{
				last = data.getString( "last_name" );
				String[] lastNames = last.split( " " );
				for ( String lastName : lastNames )
				{
					if ( !TextUtils.isEmpty( lastName ) )
					{
						formatted.append( ' ' ).append( lastName.charAt( 0 ) );
						if ( lastName.length() > 1 )
						{
							formatted.append( '.' );
						}
					}
				}
			}
			user.nameParts = new UserName( first, last, formatted.toString() );
		} catch ( JSONException e )
		{
			Logs.w( e, "error parsing facebook user" );
		}

		return user;
	}

	/**
	 * The new user is marked up to date when no up-to-date user is cached, or when it has the same
	 * provider and id as the cached one. Otherwise it is stored with upToDate false, so getCached
	 * will not return it. The preference timestamp written afterwards is what refreshIfStale
	 * compares against.
	 */
	public static void saveUser( Context context, DorreraUser user )
	{
		DorreraUser current = getCached( context );
		if ( current == null || user.compareIdentity( current ) == ComparisonResult.EQUAL )
		{
			user.upToDate = true;
		}
		CacheManager.getInstance( context ).getStore( DorreraUser.class ).insert( user );
		PreferenceManager.getDefaultSharedPreferences( context ).edit()
				.putLong( "pref_last_user_info_updated", System.currentTimeMillis() ).apply();
	}

	/**
	 * Results reach callback asynchronously through deliver, which ignores a null callback. A null
	 * user or provider delivers null at once.
	 */
	public static void refresh( final Context context, final DorreraUser user, final UserCallback callback )
	{
		if ( user == null || user.provider == null )
		{
			deliver( callback, null );
			return;
		}

		switch ( user.provider )
		{
			case FACEBOOK:
				// The request result's data is cast to DorreraUser. A successful result that
				// carries a user is saved before delivery; any other outcome delivers null.
				new ApiFacebookMe().submit( result -> {
					if ( result.success )
					{
						DorreraUser newUser = (DorreraUser) result.getData();
						if ( newUser != null )
						{
							saveUser( context, newUser );
							deliver( callback, newUser );
						}
						else
						{
							deliver( callback, null );
						}
					}
					else
					{
						deliver( callback, null );
					}
				} );
				break;
			case GOOGLE:
				GoogleLoginCallbacks loginCallbacks = new GoogleLoginCallbacks( context, callback );
				// When another Google refresh is still active, this call starts nothing and its
				// callback is never invoked.
				if ( activeGoogleCallback == null )
				{
					activeGoogleCallback = loginCallbacks;
					GoogleSignInOptions.Builder builder =
							new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN );
					builder.requestScopes(
							new Scope( "https://www.googleapis.com/auth/userinfo.profile" ),
							new Scope( "https://www.googleapis.com/auth/userinfo.email" ) );
					builder.requestProfile();
					builder.requestEmail();
					// client must be assigned before connect(), since fail() and onConnected use
					// it.
					loginCallbacks.client = new GoogleApiClient.Builder( loginCallbacks.context )
							.addApi( Auth.GOOGLE_SIGN_IN_API, builder.build() )
							.addConnectionCallbacks( loginCallbacks )
							.addOnConnectionFailedListener( loginCallbacks )
							.build();
					loginCallbacks.client.connect();
				}
				break;
		}
	}

	/**
	 * A missing timestamp reads as 0, so a user that was never saved is always refreshed. Example:
	 * if the user was saved at time T, refresh fires on the first call after T + 3,600,000 ms. No
	 * callback is passed.
	 */
	public static void refreshIfStale( Context context, DorreraUser user )
	{
		long now = System.currentTimeMillis();
		long lastUpdated = PreferenceManager.getDefaultSharedPreferences( context )
				.getLong( "pref_last_user_info_updated", 0 );
		if ( now > lastUpdated + refreshIntervalMillis )
		{
			refresh( context, user, null );
		}
	}

	static void deliver( UserCallback callback, DorreraUser user )
	{
		if ( callback != null )
		{
			callback.onResult( user );
		}
	}

	/**
	 * A Facebook user counts as logged in only with a current, unexpired access token; a cached
	 * Google user counts as logged in with no further check.
	 */
	public static boolean isLoggedIn( Context context )
	{
		boolean loggedIn = false;
		DorreraUser user = getCached( context );
		if ( user != null )
		{
			switch ( user.provider )
			{
				case FACEBOOK:
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
					loggedIn = accessToken != null && !accessToken.isExpired();
					break;
				case GOOGLE:
					loggedIn = true;
					break;
			}
		}
		return loggedIn;
	}

	/**
	 * Accepts and records every entry flagged upToDate, so result keeps the last one visited.
	 */
	private static final class UserFilter implements IndexedFilter
	{
		DorreraUser result;

		@Override
		public final boolean accept( int i, Cacheable obj )
		{
			DorreraUser user = (DorreraUser) obj;
			if ( user.upToDate )
			{
				this.result = user;
			}
			return user.upToDate;
		}
	}

	/**
	 * Connection listener for a Google refresh: onConnected attempts a silent sign-in,
	 * handleResult continues on success, and every failure path goes through fail().
	 */
	static final class GoogleLoginCallbacks
			implements GoogleApiClient.ConnectionCallbacks,
					   GoogleApiClient.OnConnectionFailedListener
	{
		GoogleApiClient client;
		Context context;
		UserCallback callback;

		GoogleLoginCallbacks( Context ctx, UserCallback cb )
		{
			this.context = ctx;
			this.callback = cb;
		}

		/**
		 * Disconnects, reports null to the caller and frees the static slot so a later refresh can
		 * start.
		 */
		final void fail()
		{
			this.client.disconnect();
			deliver( this.callback, null );
			activeGoogleCallback = null;
		}

		/**
		 * On a successful sign-in with an account, profile loading moves to a new thread through
		 * GooglePersonLoader, which receives these callbacks. The client is not disconnected here.
		 */
		final void handleResult( GoogleSignInResult result )
		{
			if ( result != null && result.getStatus().isSuccess() && result
					.getSignInAccount() != null )
			{
				GoogleSignInAccount account = result.getSignInAccount();
				Runnable load = new GooglePersonLoader( this, account );
				new Thread( load ).start();
			}
			else
			{
				fail();
			}
		}

		@Override
		public final void onConnected( Bundle bundle )
		{
			try
			{
				OptionalPendingResult<GoogleSignInResult> opr =
						Auth.GoogleSignInApi.silentSignIn( this.client );
				// The silent sign-in may already have a result; otherwise handleResult runs when
				// the result arrives.
				if ( opr.isDone() )
				{
					handleResult( opr.get() );
				}
				else
				{
					opr.setResultCallback( this::handleResult );
				}
			} catch ( Exception e )
			{
				// Logged, then fail() disconnects, delivers null and clears activeGoogleCallback.
				Logs.e( e, "error updating google user" );
				fail();
			}
		}

		@Override
		public final void onConnectionSuspended( int i )
		{
			fail();
		}

		@Override
		public final void onConnectionFailed( ConnectionResult conn )
		{
			fail();
		}
	}

	/**
	 * Listener for the sign-out client created in logout: it issues a sign-out once connected and
	 * disconnects on every outcome.
	 */
	private static final class GoogleSignOutCallbacks
			implements GoogleApiClient.ConnectionCallbacks,
					   GoogleApiClient.OnConnectionFailedListener
	{
		GoogleApiClient client;
		Context context;

		GoogleSignOutCallbacks( Context ctx )
		{
			this.context = ctx;
		}

		@Override
		public final void onConnected( Bundle bundle )
		{
			// disconnect follows right after the sign-out request is issued, without waiting for
			// its result.
			Auth.GoogleSignInApi.signOut( this.client ).setResultCallback( status -> {
				// the sign-out outcome is not acted upon
			} );
			this.client.disconnect();
		}

		@Override
		public final void onConnectionSuspended( int i )
		{
			this.client.disconnect();
		}

		@Override
		public final void onConnectionFailed( ConnectionResult commonConstants )
		{
			this.client.disconnect();
		}
	}

	/**
	 * Clears the cached users and the update timestamp, logs out of Facebook, then connects a
	 * temporary Google client only to sign out.
	 */
	public static void logout( Context context )
	{
		CacheManager.getInstance( context ).getStore( DorreraUser.class ).delete();
		PreferenceManager.getDefaultSharedPreferences( context ).edit()
				.remove( "pref_last_user_info_updated" ).apply();

		LoginManager.getInstance().logOut();

		// Google logout
		GoogleSignOutCallbacks callbacks = new GoogleSignOutCallbacks( context );
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(
				GoogleSignInOptions.DEFAULT_SIGN_IN ).requestEmail().build();
		callbacks.client = new GoogleApiClient.Builder( callbacks.context )
				.addApi( Auth.GOOGLE_SIGN_IN_API, options )
				.addOnConnectionFailedListener( callbacks )
				.addConnectionCallbacks( callbacks ).build();
		callbacks.client.connect();
	}

	/**
	 * Provider code followed by the user id, e.g. Facebook user "12345" gives "F12345".
	 */
	public final String cacheKey()
	{
		return provider.code + userId;
	}

	/**
	 * Two users are the same identity when provider and userId match; userId must be non-null on
	 * this user.
	 */
	private Cacheable.ComparisonResult compareIdentity( DorreraUser that )
	{
		return provider == that.provider && userId.equals( that.userId )
				? ComparisonResult.EQUAL
				: ComparisonResult.DIFFERENT;
	}

	@Override
	public final ComparisonResult compare( Object other )
	{
		return compareIdentity( (DorreraUser) other );
	}

	/**
	 * Reads fields in exactly the order write emits them, so a change to one must be mirrored in
	 * the other or stored users will be misread. nameParts is not stored, so it is null after
	 * reading.
	 */
	@Override
	public void read( Kryo kryo, Input input )
	{
		provider = kryo.readObject( input, LoginProvider.class,
				new DefaultSerializers.EnumSerializer( LoginProvider.class ) );
		userId = input.readString();
		name = input.readString();
		email = input.readString();
		gender = input.readString();
		locale = input.readString();
		birthday = kryo.readObjectOrNull( input, Date.class );
		pictureUrl = input.readString();
		token = input.readString();
		upToDate = input.readBoolean();
	}

	@Override
	public void write( Kryo kryo, Output output )
	{
		kryo.writeObject( output, provider, new DefaultSerializers.EnumSerializer( LoginProvider.class ) );
		output.writeString( userId );
		output.writeString( name );
		output.writeString( email );
		output.writeString( gender );
		output.writeString( locale );
		kryo.writeObjectOrNull( output, birthday, Date.class );
		output.writeString( pictureUrl );
		output.writeString( token );
		output.writeBoolean( upToDate );
	}

	@Override
	public String toString()
	{
		// Falls back to the plain name when nameParts is null, as it is for users read from the
		// cache.
		return cacheKey() + ' ' + (nameParts == null ? name : nameParts) + ' ' + email
				+ ' ' + gender + ' ' + birthday;
	}

	public enum LoginProvider
	{
		/**
		 * code is the prefix used in cacheKey.
		 */
		FACEBOOK( "F", "Facebook" ), GOOGLE( "G", "Google+" );

		public String code;
		public String displayName;

		LoginProvider( String code, String displayName )
		{
			this.code = code;
			this.displayName = displayName;
		}
	}

	/**
	 * Name pieces built by the factories; they are held only in memory and never serialized.
	 */
	public static final class UserName
	{
		public final String givenName,
		 familyName,
		 formattedName;

		public UserName( String givenName, String familyName, String formattedName )
		{
			this.givenName = givenName;
			this.familyName = familyName;
			this.formattedName = formattedName;
		}

		@Override
		public final String toString()
		{
			return givenName + ' ' + familyName + ' ' + formattedName;
		}
	}

	public String getToken()
	{
		return token;
	}

	public interface UserCallback
	{
		void onResult( DorreraUser user );
	}

	public LoginProvider provider;
	public transient UserName nameParts; // not saved
	public String userId, name,
	 locale, email, gender;
	public Date birthday;
	private String pictureUrl, token;
	/**
	 * Set by saveUser; getCached returns only entries with this flag.
	 */
	private boolean upToDate;
}

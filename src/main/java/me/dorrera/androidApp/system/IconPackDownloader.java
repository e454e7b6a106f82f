/*
 * Refreshes the gamification icons for GamificationManager. It asks the API for the icon pack URL,
 * downloads the zip with a blocking call and writes each image at two sizes into the manager's
 * icon directory. A Last-Modified value kept in the pref_gamification preferences lets an
 * unchanged pack be skipped. If the directory exists or was just made, listeners are then told
 * through IconRefreshDispatcher on the manager's mainHandler, whatever the outcome. An
 * encoding-progress preference makes a device that dies while writing WEBP fall back to PNG.
 */
package me.dorrera.androidApp.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.requests.ApiGamificationIconPack;
import timber.log.Timber;

final class IconPackDownloader implements Runnable {
	
	private final GamificationManager manager;
	
	
	IconPackDownloader(GamificationManager manager) {
		
		this.manager = manager;
	}
	
	
	@Override
	public void run() {

		SharedPreferences prefs = manager.context.getSharedPreferences("pref_gamification", Context.MODE_PRIVATE);

		OkHttpClient client = new OkHttpClient();
		client.setConnectTimeout(20L, TimeUnit.SECONDS);
		client.setReadTimeout(1L, TimeUnit.MINUTES);
		
		// mkdirs returns true only when it created the directory now. A false result is fine when
		// the directory already exists, which the isDirectory check below covers.
		boolean dirCreated = manager.iconDirectory.mkdirs();
		
		// A freshly made directory holds no icons, so the stored Last-Modified is dropped. This
		// forces a full unpack even if the pack is unchanged on the server.
		if (dirCreated)
			prefs.edit().remove("icon_package_ts").commit();
		
		if (dirCreated || manager.iconDirectory.isDirectory()) {

			ApiGamificationIconPack request = new ApiGamificationIconPack();
			
			// On success the result data is the pack URL. On failure url stays null, and only the
			// listener dispatch and the timestamp removal below run.
			ApiResult response = RequestManager.getInstance().enqueue(request);
			String url = null;
			if (response.success)
				url = (String) response.getData();
			else
				Timber.e("icon package url api bad response: download aborted");

			boolean updated = false;

			if (url != null) {

				try {

					Request.Builder builder = new Request.Builder();
					builder.method("GET", (RequestBody)null);
					builder.url(url);
					// FORCE_NETWORK bypasses the HTTP cache, so the Last-Modified header compared
					// below comes from the server.
					builder.cacheControl(CacheControl.FORCE_NETWORK);

					Request req = builder.build();

					Response response0 = client.newCall(req).execute();
					boolean status = response0.code() >= 200 && response0.code() < 300;

					if (status) {

					    InputStream htmlStream = null;
					    ZipInputStream zipStream = null;
						try {

	                        String ts = response0.header("Last-Modified");

							// A Last-Modified equal to the one from the last full unpack closes
							// the body unread and still counts as updated. A missing header never
							// matches, so the pack is then always unpacked.
							if (ts != null && ts.equals(prefs.getString("icon_package_ts", null))) {
								response0.body().close();
	                            updated = true;
							} else {
	                            htmlStream = response0.body().byteStream();

	                            zipStream = new ZipInputStream(htmlStream);
	                            ZipEntry entry;

	                            Resources rs = manager.context.getResources();

	                            int scaleBig = rs.getDimensionPixelSize(R.dimen.gamification_icon_big);
	                            int scaleThumb = rs.getDimensionPixelSize(R.dimen.gamification_icon_thumbnail);

	                            // Encoding states: -1 nothing tried yet, 1 an encode has started,
	                            // 0 an encode finished, 2 PNG forced; below API 21 it is always 2.
	                            // Example: a process death during the first WEBP encode leaves 1
	                            // stored, so the next run logs it, stores 2 and uses PNG from then
	                            // on.
	                            int mode = Build.VERSION.SDK_INT < 21 ? 2 : prefs.getInt("icon_encoding_progress", -1);

	                            Bitmap.CompressFormat outFormat = mode > 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.WEBP;
	                            if (mode == 1) {
	                                Timber.e(new RuntimeException("captured webp encoding failure"), "captured webp encoding failure");
	                                prefs.edit().putInt("icon_encoding_progress", 2).apply();
	                            }

	                            while ((entry = zipStream.getNextEntry()) != null) {

	                                String filename;
	                                if (entry.isDirectory()) {
	                                    continue;
	                                }

	                                // file name without directory and extension
	                                String name = entry.getName();
	                                if (name == null) {
	                                    filename = null;
	                                } else {
	                                    // Example: icons/badge_01.png gives slash 5 and dot 14, so
	                                    // badge_01. For dir.v2/icon the dot comes before the
	                                    // slash, so the whole tail icon is kept.
	                                    int slash = name.lastIndexOf('/');
	                                    int dot = name.lastIndexOf('.');
	                                    if (dot > slash) {
	                                        filename = name.substring(slash + 1, dot);
	                                    } else {
	                                        filename = name.substring(slash + 1);
	                                    }
	                                }
	                                // Entries whose base name starts with a dot are skipped and
	                                // produce no icon files.
	                                if (filename.startsWith(".")) {
	                                    continue;
	                                }

	                                if (mode == -1) {
	                                    // Committed synchronously before the first encode, so the
	                                    // marker is on disk even if the process dies during
	                                    // encoding.
	                                    prefs.edit().putInt("icon_encoding_progress", 1).commit();
	                                }

	                                // Decodes the current entry straight from the zip stream. The
	                                // same bitmap is then saved once at the big size and once as a
	                                // thumbnail.
	                                Bitmap icon = BitmapFactory.decodeStream(zipStream);
	                                GamificationManager.saveScaledIcon(icon, scaleBig, outFormat, manager.getIconFile(filename, false));
	                                GamificationManager.saveScaledIcon(icon, scaleThumb, outFormat, manager.getIconFile(filename, true));

	                                // Only the first finished encode moves -1 to 0. Later runs
	                                // read 0 and keep WEBP without writing the preference.
	                                if (mode == -1) {
	                                    mode = 0;
	                                    prefs.edit().putInt("icon_encoding_progress", mode).apply();
	                                }
	                            }

	                            // Stored only after every entry is written, so an IOException part
	                            // way keeps the old timestamp and the next run unpacks again.
	                            prefs.edit().putString("icon_package_ts", ts).apply();
	                            updated = true;
							}
						} catch (IOException e) {
							Timber.e(e, "exception copying image from zip");
						} finally {

							// Closes the zip stream and then the body stream under it. Each close
							// has its own catch, so a failure in one still lets the other run.
							if (zipStream != null) {
								try { zipStream.close(); } catch (IOException e) {
									Timber.e(e, "exception closing zip stream");
								}
							}
							if (htmlStream != null) {
								try { htmlStream.close(); } catch (IOException e) {
									Timber.e(e, "exception closing http stream");
								}
							}
						}
					} else {
						Timber.e("icon package download bad response %d", response0.code());
						response0.body().close();
					}
				} catch (Exception e) {
					Timber.e(e, "error downloading icon package");
				}
			}

			// Posted whether or not the download worked, so listeners get onIconsRefreshed on each
			// run where the directory exists.
			manager.mainHandler.post(new IconRefreshDispatcher(manager));
			
			// Success stores the time of this refresh; failure removes the key, so no earlier
			// refresh time outlives a failed run.
			if (updated) {
				prefs.edit().putLong("last_objective_icons_refresh", System.currentTimeMillis()).apply();
			} else {
				prefs.edit().remove("last_objective_icons_refresh").apply();
			}
		}

		// Cleared when run finishes, including the case where the directory could not be made.
		manager.iconThread = null;
	}
}

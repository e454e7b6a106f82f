/*
 * Binds a user's profile card: name, avatar, points, four activity counters and a badge showcase.
 * bind first resets the avatar to a placeholder, then starts an asynchronous picture lookup
 * through ApiFacebookPicture or ApiGoogleProfileImage. The returned RequestToken is kept in
 * facebookRequest or googleRequest, and onResult acts only on a result that matches the token
 * still held. Starting one lookup clears the other token, and showPlaceholder clears both, so a
 * late answer meant for an earlier binding of a reused row is dropped. A matched lookup hands the
 * picture URL to Picasso, which loads it circle-cropped at iconSize.
 */
package me.dorrera.androidApp.details;

import com.squareup.picasso.Picasso;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiFacebookPicture;
import me.dorrera.androidApp.requests.ApiGoogleProfileImage;
import me.dorrera.androidApp.requests.data.FacebookPicture;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.requests.data.GoogleProfilePicture;
import me.dorrera.androidApp.util.GamificationUtils;
import me.dorrera.androidApp.view.BadgeShowcaseLayout;
import me.dorrera.transform.CircleCropTransformation;
import timber.log.Timber;

public class ProfileSummaryViewHolder extends RecyclerView.ViewHolder implements ApiResultCallback {
    /**
     * Avatar size in pixels. It is used both as the picture size asked of the Facebook lookup and
     * as the Picasso resize target.
     */
    private final int iconSize;
    private final ImageView icon;
    private final TextView nameView;
    private final TextView pointsView;
    private final TextView speedTestsCountView;
    private final TextView rateCountView;
    private final TextView bindCountView;
    private final TextView unlockedCountView;
    private final BadgeShowcaseLayout trophiesView;

    /**
     * Token of the pending lookup, or null. onResult compares each incoming result against these
     * two fields to decide whether it still applies.
     */
    private RequestToken facebookRequest;
    private RequestToken googleRequest;

    public ProfileSummaryViewHolder(View item) {
        super(item);
        icon = (ImageView) item.findViewById(R.id.profile_summary_user_icon);
        nameView = (TextView) item.findViewById(R.id.profile_summary_user_name);
        pointsView = (TextView) item.findViewById(R.id.profile_summary_user_points);
        trophiesView = (BadgeShowcaseLayout) item.findViewById(R.id.profile_summary_user_trophies);

        {
            // The four counter blocks share the same inner layout, so each title and count has the
            // same id in every block. Searching from each container, not from item, is what keeps
            // the four pairs apart.
            ViewGroup speedTestsLayout = (ViewGroup) item.findViewById(R.id.profile_summary_user_speedtests);
            TextView speedTestsTitle = (TextView) speedTestsLayout.findViewById(R.id.profile_summary_user_data_title);
            speedTestsCountView = (TextView) speedTestsLayout.findViewById(R.id.profile_summary_user_data_count);

            ViewGroup bindLayout = (ViewGroup) item.findViewById(R.id.profile_summary_user_bind);
            TextView bindTitle = (TextView) bindLayout.findViewById(R.id.profile_summary_user_data_title);
            bindCountView = (TextView) bindLayout.findViewById(R.id.profile_summary_user_data_count);

            ViewGroup rateLayout = (ViewGroup) item.findViewById(R.id.profile_summary_user_rate);
            TextView rateTitle = (TextView) rateLayout.findViewById(R.id.profile_summary_user_data_title);
            rateCountView = (TextView) rateLayout.findViewById(R.id.profile_summary_user_data_count);

            ViewGroup unlockedLayout = (ViewGroup) item.findViewById(R.id.profile_summary_user_unlocked);
            TextView unlockedTitle = (TextView) unlockedLayout.findViewById(R.id.profile_summary_user_data_title);
            unlockedCountView = (TextView) unlockedLayout.findViewById(R.id.profile_summary_user_data_count);

            // Titles are set once here; bind changes only the counts.
            speedTestsTitle.setText(R.string.profile_counter_speedtests);
            bindTitle.setText(R.string.profile_counter_bind);
            rateTitle.setText(R.string.profile_counter_rate);
            unlockedTitle.setText(R.string.profile_counter_unlock);
        }

        iconSize = item.getResources().getDimensionPixelSize(R.dimen.profile_summary_icon_size);
    }

    /**
     * Clearing the Google token first means a Google answer still in flight no longer matches and
     * is ignored.
     */
    private void loadFacebookPicture(String userId) {
        googleRequest = null;
        facebookRequest = new ApiFacebookPicture(userId, iconSize, iconSize).submit(this);
    }

    private void loadGooglePicture(String id) {
        facebookRequest = null;
        googleRequest = new ApiGoogleProfileImage(id).submit(this);
    }

    /**
     * With size 0 it returns the tinted drawable at its own intrinsic size. Otherwise it draws the
     * drawable centred on a transparent size×size bitmap: size 96 with a 48×48 drawable gives left
     * = top = 24 and bounds from 24 to 72.
     */
    private Drawable createPlaceholder(int size) {
        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.profile_user_placeholder_big);
        assert drawable != null;
        // mutate keeps the color filter from changing other users of the same drawable resource.
        drawable.mutate();
        drawable.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.dorrera_blue),
                PorterDuff.Mode.SRC_ATOP);

        if (size != 0) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0);

            // When the drawable is larger than size, left and top go negative and the bitmap crops
            // the overflowing edges.
            int left = (size / 2) - (drawable.getIntrinsicWidth() / 2);
            int top = (size / 2) - (drawable.getIntrinsicHeight() / 2);
            drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());

            drawable.draw(canvas);

            drawable = new BitmapDrawable(itemView.getResources(), bitmap);
        }

        return drawable;
    }

    /**
     * @noinspection ConstantConditions
     */
    private void loadPhoto(String url) {
        final Context context = itemView.getContext();

        // A null URL falls back to showPlaceholder, which also clears both tokens.
        if (url != null) {
            // The same placeholder is shown while loading and on a load error, so a failed
            // download leaves the default avatar in place.
            final Drawable placeholder = createPlaceholder(iconSize);

            Picasso.with(context)
                    .load(url)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .resize(iconSize, iconSize)
                    .transform(new CircleCropTransformation())
                    .into(icon, null);

        } else {
            showPlaceholder();
        }
    }

    /**
     * Groups thousands using the default locale; in an English locale, 12345 becomes 12,345.
     */
    private static String formatCount(int count) {
        return String.format(Locale.getDefault(), "%,d", count);
    }

    /**
     * Clearing both tokens makes onResult drop any lookup still in flight. Cancelling the Picasso
     * request stops an earlier load from later replacing the placeholder in this reused ImageView.
     */
    private void showPlaceholder() {
        facebookRequest = null;
        googleRequest = null;

        Picasso.with(itemView.getContext()).cancelRequest(icon);
        icon.setImageDrawable(createPlaceholder(0));
    }

    // Implementation of ApiResultCallback

    /**
     * @noinspection ConstantConditions
     */
    @Override
    public final void onResult(ApiResult result) {
        // A result that matches neither token falls through both branches and is ignored. An
        // unsuccessful matched result also changes nothing, so the placeholder stays.
        if (RequestManager.matches(facebookRequest, result)) {
            if (result.success) {
                FacebookPicture data = (FacebookPicture) result.getData();
                // When silhouette is set, the placeholder is kept and no picture is loaded; the
                // Google branch does the same when isDefault is set.
                if (!data.silhouette) {
                    loadPhoto(data.url);
                } else {
                    showPlaceholder();
                }
            }
        } else if (RequestManager.matches(googleRequest, result)) {
            if (result.success) {
                GoogleProfilePicture data = (GoogleProfilePicture) result.getData();
                if (!data.isDefault) {
                    loadPhoto(data.uri.toString());
                } else {
                    showPlaceholder();
                }
            }
        }
    }

    /**
     * Both arguments may be null. A DorreraUser supplies the name and avatar; without one, the
     * gamification record is used instead. Counters come only from the gamification record and
     * show 0 without it.
     */
    public final void bind(DorreraUser user, GamificationUser gamificationUser) {
        Context context = itemView.getContext();
        // The holder is reused across users, so the old avatar and any pending lookup are dropped
        // before the new data is applied.
        showPlaceholder();
        if (user != null) {
            nameView.setText(user.name);
            nameView.setText(TextUtils.isEmpty(user.name) ? "-" : user.name);
            // Any provider other than FACEBOOK goes to the Google lookup.
            if (user.provider == DorreraUser.LoginProvider.FACEBOOK) {
                loadFacebookPicture(user.userId);
            } else {
                loadGooglePicture(user.userId);
            }
        }

        List<GamificationUtils.ObjectiveGroup> badges = GamificationUtils.buildObjectiveGroups(context, gamificationUser, true);

        trophiesView.setBadges(badges);
        // An empty list of groups hides the showcase, so it takes no space.
        trophiesView.setVisibility(badges.isEmpty() ? View.GONE : View.VISIBLE);

        if (gamificationUser != null) {
            if (user == null) {
                nameView.setText(TextUtils.isEmpty(gamificationUser.name.username) ? "-" : gamificationUser.name.username);
                // The id is a one-letter provider prefix followed by the account id: F12345 loads
                // the Facebook picture for 12345. The length must exceed 1 so something follows
                // the prefix. Any other prefix loads nothing, and the placeholder stays.
                if (gamificationUser.id != null && gamificationUser.id.length() > 1) {
                    char type = gamificationUser.id.charAt(0);
                    String id = gamificationUser.id.substring(1);
                    switch (type) {
                        case 'F':
                            loadFacebookPicture(id);
                            break;
                        case 'G':
                            loadGooglePicture(id);
                            break;
                        default:
                            break;
                    }
                } else {
                    Timber.e("wrong user id %s", gamificationUser.id);
                }

            }

            // The raw points value picks the plural form, while the grouped string is what is
            // shown: 1500 picks the form for 1500 and, in an English locale, displays 1,500.
            String points = String.format(Locale.getDefault(), "%1$,d", gamificationUser.points);
            pointsView.setText(context.getResources().getQuantityString(R.plurals.profile_points, gamificationUser.points, points));

            speedTestsCountView.setText(formatCount(gamificationUser.speedtestCount));
            rateCountView.setText(formatCount(gamificationUser.rateCount));
            bindCountView.setText(formatCount(gamificationUser.bindCount));
            unlockedCountView.setText(formatCount(gamificationUser.unlockCount));
        } else {
            // With no gamification record, every counter shows zero and the points label uses the
            // plural form for 0.
            pointsView.setText(context.getResources().getQuantityString(R.plurals.profile_points, 0, "0"));

            speedTestsCountView.setText(formatCount(0));
            rateCountView.setText(formatCount(0));
            bindCountView.setText(formatCount(0));
            unlockedCountView.setText(formatCount(0));
        }
    }
}

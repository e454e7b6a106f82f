/*
 * Sends one reaction change to the backend from a WorkManager job and mirrors the server's reply
 * into local state. The "api" input picks the path: 0 posts a new reaction built from suggestionId
 * and reactionType, 1 deletes the reaction named by reactionId, and any other value throws. Both
 * paths run the HTTP call through handleResponse, which runs a path-specific handler on the reply
 * body and then writes the returned suggestion counters to the local database and both suggestion
 * stores. For a posted VIEW made near the place, doWork also stores a PendingReaction and, when
 * the user's pending-reactions setting is on, schedules one notification job per suggestion.
 */
package me.dorrera.androidApp.workers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.common.api.ServiceLocator;
import app.shared.core.common.SingletonHolder;
import app.common.core.session.AppSession;
import app.shared.core.data.SuggestionDismisser;
import app.shared.core.data.SuggestionStore;
import app.shared.core.location.LocationUtils;
import app.shared.core.notifications.NotificationScheduler;
import app.shared.core.extensions.ResourceUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import me.dorrera.androidApp.database.PendingReaction;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.models.api.requests.ReactionRequestBody;
import me.dorrera.androidApp.models.api.responses.PostReaction;
import me.dorrera.androidApp.models.api.responses.Reaction;
import me.dorrera.androidApp.models.firestore.Paths;
import me.dorrera.androidApp.models.firestore.UserPrivate;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Several calls below block: Retrofit execute, awaitResult and the direct DAO insert. They depend
 * on doWork running off the main thread, which Worker provides by calling it on a background
 * executor.
 */
public final class PostReactionWorker extends Worker {
   /**
    * Database singleton fetched in the constructor. doWork uses it directly, on the worker thread,
    * for pending-reaction inserts and deletes, while the handlers reach the database through
    * getInstance and runInQueryExecutor instead.
    */
   public final DorreraDatabase database;

   /**
    * Executes the call synchronously and maps the reply to a worker result. On success the handler
    * runs first, then the suggestion's id, view, like, dislike and last_reaction values go to
    * runInQueryExecutor, and the primary and secondary stores are updated. An IOException from the
    * network is not caught here; doWork rethrows it wrapped in a RuntimeException.
    */
   public final <T extends PostReaction> ListenableWorker.Result handleResponse(Call<T> call, Function1<? super T, Unit> handler) throws IOException {
      // execute blocks the worker thread until the response arrives or an IOException is thrown.
      Response<T> response = call.execute();
      Timber.d("response = " + response);
      // Only a code of exactly 200 counts as success, so a 201 or 204 reply also yields Failure
      // without touching any local state.
      if(response.code() != 200) {
         ListenableWorker.Result.Failure result = new ListenableWorker.Result.Failure();
         return result;
      } else {
         T body = response.body();
         Timber.d("body = " + body);
         // A 200 reply with no body is also a Failure, and in that case neither the handler nor
         // the suggestion update runs.
         if(body == null) {
            ListenableWorker.Result.Failure result = new ListenableWorker.Result.Failure();
            return result;
         } else {
            // The handler runs before the suggestion fields are applied, so the reaction change is
            // queued ahead of the suggestion update.
            handler.invoke(body);
            // The suggestion is read from this response before the lambda is built, so the queued
            // database write uses this reply's counters. The write is handed to runInQueryExecutor
            // rather than run inline.
            Context context = this.getApplicationContext();
            PostReaction.SuggestionFields suggestion = body.getSuggestion();
            ((DorreraDatabase)DorreraDatabase.Companion.getInstance(context)).runInQueryExecutor(database -> {
               database.suggestionDao().update(suggestion.getId(), suggestion.getView(), suggestion.getLike(), suggestion.getDislike(), suggestion.getLast_reaction());
               return Unit.INSTANCE;
            });
            // runIfInitialized skips a store whose holder has not been initialized, so this worker
            // never forces either store into existence just to update it.
            SuggestionStore.Primary.holder.runIfInitialized(store -> {
               store.update(suggestion);
               return Unit.INSTANCE;
            });
            SuggestionStore.Secondary.holder.runIfInitialized(store -> {
               store.update(suggestion);
               return Unit.INSTANCE;
            });
            ListenableWorker.Result.Success result = new ListenableWorker.Result.Success();
            return result;
         }
      }
   }

   /**
    * Reads every input through getInputData. A required key that is missing, or stored with a
    * different type, ends in an IllegalArgumentException naming that key, while a network failure
    * ends in a RuntimeException wrapping the IOException. Otherwise the method returns the Result
    * from handleResponse, so a non-200 or empty reply yields Failure on both paths.
    */
   @Override
   public ListenableWorker.Result doWork() {
      // The -1 default means an absent "api" key falls through to the final else and throws.
      // Example: api=1 takes the delete path, api=0 the add path, and api=2 throws.
      int api = this.getInputData().getInt("api", -1);
      String reactionType;
      String suggestionId;
      if(api != 0) {
         if(api == 1) {
            Data inputData = this.getInputData();
            String reactionId;
            // hasKeyWithValueOfType first checks that the key holds a String. The nested ternary
            // then picks the getter for the requested class by comparing Kotlin class references.
            // With clazz set to String.class, none of the primitive comparisons match, so the
            // value comes from getString; a key stored as another type skips all of this and gives
            // null.
            if(inputData.hasKeyWithValueOfType("reactionId", String.class)) {
               Class clazz = String.class;
               reactionId = (String)(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Boolean.TYPE))?
                       Boolean.valueOf(inputData.getBoolean("reactionId", false)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Byte.TYPE))?
                       Byte.valueOf(inputData.getByte("reactionId", (byte)0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Double.TYPE))?
                       Double.valueOf(inputData.getDouble("reactionId", 0.0D)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Float.TYPE))?
                       Float.valueOf(inputData.getFloat("reactionId", 0.0F)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Integer.TYPE))?
                       Integer.valueOf(inputData.getInt("reactionId", 0)):(!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Long.TYPE))?(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(String.class))?inputData.getString("reactionId"):null):Long.valueOf(inputData.getLong("reactionId", 0L))))))));
            } else {
               reactionId = null;
            }

            // Delete requires a reactionId, and no request is sent without it.
            if(reactionId == null) {
               throw new IllegalArgumentException("reactionId value is null".toString());
            }

            // Uses the reaction_id from the server's reply, not the input reactionId, when
            // removing the local row and notifying the dismissers.
            Function1<PostReaction.Delete, Unit> deleteHandler = it -> {
               Context context = this.getApplicationContext();
               String deletedReactionId = it.getReaction_id();
               ((DorreraDatabase)DorreraDatabase.Companion.getInstance(context)).runInQueryExecutor(database -> {
                  database.reactionDao().delete(deletedReactionId);
                  return Unit.INSTANCE;
               });
               // The secondary dismisser is told before the primary, and each is skipped if its
               // holder has not been initialized.
               SuggestionDismisser.Secondary.holder.runIfInitialized(dismisser -> {
                  dismisser.deleteReaction(deletedReactionId);
                  return Unit.INSTANCE;
               });
               SuggestionDismisser.Primary.holder.runIfInitialized(dismisser -> {
                  dismisser.deleteReaction(deletedReactionId);
                  return Unit.INSTANCE;
               });
               return Unit.INSTANCE;
            };
            // The delete path returns the handleResponse result directly; no pending-reaction
            // bookkeeping happens for deletes.
            try {
               return this.handleResponse(ServiceLocator.INSTANCE.getApi().deleteReaction(reactionId), deleteHandler);
            } catch (IOException e) {
               throw new RuntimeException(e);
            }
         } else {
            // Reached for any api value other than 0 or 1, including the -1 default for a missing
            // key.
            throw new IllegalArgumentException("api must be 0 or 1");
         }
      } else {
         // The add path requires suggestionId and reactionType and reads them in that order, so a
         // job missing both reports the suggestionId error.
         Data inputData = this.getInputData();
         if(inputData.hasKeyWithValueOfType("suggestionId", String.class)) {
            Class clazz = String.class;
            suggestionId = (String)(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Boolean.TYPE))?
                    Boolean.valueOf(inputData.getBoolean("suggestionId", false)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Byte.TYPE))?
                    Byte.valueOf(inputData.getByte("suggestionId", (byte)0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Double.TYPE))?
                    Double.valueOf(inputData.getDouble("suggestionId", 0.0D)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Float.TYPE))?
                    Float.valueOf(inputData.getFloat("suggestionId", 0.0F)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Integer.TYPE))?
                    Integer.valueOf(inputData.getInt("suggestionId", 0)):(!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Long.TYPE))?(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(String.class))?inputData.getString("suggestionId"):null):Long.valueOf(inputData.getLong("suggestionId", 0L))))))));
         } else {
            suggestionId = null;
         }

         if(suggestionId == null) {
            throw new IllegalArgumentException("suggestionId value is null".toString());
         }

         inputData = this.getInputData();
         if(inputData.hasKeyWithValueOfType("reactionType", String.class)) {
            Class clazz = String.class;
            reactionType = (String)(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Boolean.TYPE))?
                    Boolean.valueOf(inputData.getBoolean("reactionType", false)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Byte.TYPE))?
                    Byte.valueOf(inputData.getByte("reactionType", (byte)0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Double.TYPE))?
                    Double.valueOf(inputData.getDouble("reactionType", 0.0D)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Float.TYPE))?
                    Float.valueOf(inputData.getFloat("reactionType", 0.0F)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Integer.TYPE))?
                    Integer.valueOf(inputData.getInt("reactionType", 0)):(!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Long.TYPE))?(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(String.class))?inputData.getString("reactionType"):null):Long.valueOf(inputData.getLong("reactionType", 0L))))))));
         } else {
            reactionType = null;
         }

         if(reactionType == null) {
            throw new IllegalArgumentException("reactionType value is null".toString());
         }

         // Inserts the Reaction object the server returned and hands that same object to both
         // dismissers, secondary first.
         Function1<PostReaction.Add, Unit> addHandler = it -> {
            Context context = this.getApplicationContext();
            Reaction reaction = it.getReaction();
            ((DorreraDatabase)DorreraDatabase.Companion.getInstance(context)).runInQueryExecutor(database -> {
               database.reactionDao().insert(reaction);
               return Unit.INSTANCE;
            });
            SuggestionDismisser.Secondary.holder.runIfInitialized(dismisser -> {
               dismisser.addReaction(reaction);
               return Unit.INSTANCE;
            });
            SuggestionDismisser.Primary.holder.runIfInitialized(dismisser -> {
               dismisser.addReaction(reaction);
               return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
         };
         ListenableWorker.Result result;
         try {
            // The request body pairs the suggestion id with the raw reactionType string. That
            // string is mapped to a Reaction.Type only after the request has completed.
            result = this.handleResponse(ServiceLocator.INSTANCE.getApi().addReaction(new ReactionRequestBody(suggestionId, reactionType)), addHandler);
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
         // For a string it does not recognize, fromPrimitive can give null. A null type skips both
         // the VIEW branch and the cleanup branch, so only the server result is returned.
         Reaction.Type type = Reaction.Type.Companion.fromPrimitive(reactionType);
         // The VIEW branch runs whatever result the request returned, Success or Failure. Its
         // required-key checks come after the request has been made, so a missing place key throws
         // only after the reaction was posted.
         if(type == Reaction.Type.VIEW) {
            inputData = this.getInputData();
            Number latitudeValue;
            // For clazz Double.class, the Kotlin class reference compares equal to that of
            // Double.TYPE, so the getDouble branch supplies the value. Its 0.0 default is not
            // reached, because the key's presence and type were checked first.
            if(inputData.hasKeyWithValueOfType("placeLatitude", Double.class)) {
               Class clazz = Double.class;
               latitudeValue = (Double)(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Boolean.TYPE))?
                       Boolean.valueOf(inputData.getBoolean("placeLatitude", false)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Byte.TYPE))?
                       Byte.valueOf(inputData.getByte("placeLatitude", (byte)0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Double.TYPE))?
                       Double.valueOf(inputData.getDouble("placeLatitude", 0.0D)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Float.TYPE))?
                       Float.valueOf(inputData.getFloat("placeLatitude", 0.0F)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Integer.TYPE))?
                       Integer.valueOf(inputData.getInt("placeLatitude", 0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Long.TYPE))?
                       Long.valueOf(inputData.getLong("placeLatitude", 0L)):(!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(String.class))?null:inputData.getString("placeLatitude"))))))));
            } else {
               latitudeValue = null;
            }

            if(latitudeValue == null) {
               throw new IllegalArgumentException("placeLatitude value is null".toString());
            }

            double lat = latitudeValue.doubleValue();
            inputData = this.getInputData();
            Number longitudeValue;
            if(inputData.hasKeyWithValueOfType("placeLongitude", Double.class)) {
               Class clazz = Double.class;
               longitudeValue = (Double)(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Boolean.TYPE))?
                       Boolean.valueOf(inputData.getBoolean("placeLongitude", false)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Byte.TYPE))?
                       Byte.valueOf(inputData.getByte("placeLongitude", (byte)0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Double.TYPE))?
                       Double.valueOf(inputData.getDouble("placeLongitude", 0.0D)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Float.TYPE))?
                       Float.valueOf(inputData.getFloat("placeLongitude", 0.0F)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Integer.TYPE))?
                       Integer.valueOf(inputData.getInt("placeLongitude", 0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Long.TYPE))?
                       Long.valueOf(inputData.getLong("placeLongitude", 0L)):(!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(String.class))?null:inputData.getString("placeLongitude"))))))));
            } else {
               longitudeValue = null;
            }

            if(longitudeValue == null) {
               throw new IllegalArgumentException("placeLongitude value is null".toString());
            }

            double lon = longitudeValue.doubleValue();
            // The value is expected as a boxed Double[] and is unboxed element by element. Any
            // other type, or a missing key, leaves userLocation null and skips the whole
            // pending-reaction block without an error.
            Object obj = this.getInputData().getKeyValueMap().get("userLocation");
            double[] userLocation;
            // The distance check reads indices 0 and 1, paired with lat and lon, so the array
            // needs at least two elements, and a null element would fail on unboxing. Example:
            // {48.85, 2.35} becomes userLocation[0]=48.85 and userLocation[1]=2.35.
            if(obj instanceof Double[]) {
               Double[] boxedLocation = (Double[])obj;
               userLocation = new double[boxedLocation.length];
               for(int i = 0; i < boxedLocation.length; i++) {
                  userLocation[i] = boxedLocation[i];
               }
            } else {
               userLocation = null;
            }

            // A pending reaction is only recorded when the user is close to the place
            if(userLocation != null && LocationUtils.INSTANCE.distanceBetween(userLocation[0], userLocation[1], lat, lon) < 100) {
               // Reached only when distanceBetween returns less than 100, so exactly 100 counts as
               // too far. From here, ssid, suggestionProtection, placeCategory, placeName and
               // timestamp are all required, while suggestionPassword and placePhoto may be
               // absent.
               inputData = this.getInputData();
               String ssid;
               if(inputData.hasKeyWithValueOfType("suggestionSSID", String.class)) {
                  Class clazz = String.class;
                  ssid = (String)(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Boolean.TYPE))?
                          Boolean.valueOf(inputData.getBoolean("suggestionSSID", false)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Byte.TYPE))?
                          Byte.valueOf(inputData.getByte("suggestionSSID", (byte)0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Double.TYPE))?
                          Double.valueOf(inputData.getDouble("suggestionSSID", 0.0D)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Float.TYPE))?
                          Float.valueOf(inputData.getFloat("suggestionSSID", 0.0F)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Integer.TYPE))?
                          Integer.valueOf(inputData.getInt("suggestionSSID", 0)):(!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Long.TYPE))?(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(String.class))?inputData.getString("suggestionSSID"):null):Long.valueOf(inputData.getLong("suggestionSSID", 0L))))))));
               } else {
                  ssid = null;
               }

               if(ssid == null) {
                  throw new IllegalArgumentException("suggestionSSID value is null".toString());
               }

               inputData = this.getInputData();
               Number protectionValue;
               if(inputData.hasKeyWithValueOfType("suggestionProtection", Integer.class)) {
                  Class clazz = Integer.class;
                  protectionValue = (Integer)(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Boolean.TYPE))?
                          Boolean.valueOf(inputData.getBoolean("suggestionProtection", false)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Byte.TYPE))?
                          Byte.valueOf(inputData.getByte("suggestionProtection", (byte)0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Double.TYPE))?
                          Double.valueOf(inputData.getDouble("suggestionProtection", 0.0D)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Float.TYPE))?
                          Float.valueOf(inputData.getFloat("suggestionProtection", 0.0F)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Integer.TYPE))?
                          Integer.valueOf(inputData.getInt("suggestionProtection", 0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Long.TYPE))?
                          Long.valueOf(inputData.getLong("suggestionProtection", 0L)):(!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(String.class))?null:inputData.getString("suggestionProtection"))))))));
               } else {
                  protectionValue = null;
               }

               if(protectionValue == null) {
                  throw new IllegalArgumentException("suggestionProtection value is null".toString());
               }

               // protection, category and, below, timestamp are unboxed only after their null
               // checks, so the unboxing cannot hit null.
               int protection = protectionValue.intValue();
               // getString returns null for a missing key without throwing, so password, unlike
               // the keys around it, is optional and may reach PendingReaction as null.
               String password = this.getInputData().getString("suggestionPassword");
               inputData = this.getInputData();
               Number categoryValue;
               if(inputData.hasKeyWithValueOfType("placeCategory", Integer.class)) {
                  Class clazz = Integer.class;
                  categoryValue = (Integer)(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Boolean.TYPE))?
                          Boolean.valueOf(inputData.getBoolean("placeCategory", false)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Byte.TYPE))?
                          Byte.valueOf(inputData.getByte("placeCategory", (byte)0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Double.TYPE))?
                          Double.valueOf(inputData.getDouble("placeCategory", 0.0D)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Float.TYPE))?
                          Float.valueOf(inputData.getFloat("placeCategory", 0.0F)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Integer.TYPE))?
                          Integer.valueOf(inputData.getInt("placeCategory", 0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Long.TYPE))?
                          Long.valueOf(inputData.getLong("placeCategory", 0L)):(!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(String.class))?null:inputData.getString("placeCategory"))))))));
               } else {
                  categoryValue = null;
               }

               if(categoryValue == null) {
                  throw new IllegalArgumentException("placeCategory value is null".toString());
               }

               int category = categoryValue.intValue();
               inputData = this.getInputData();
               String placeName;
               if(inputData.hasKeyWithValueOfType("placeName", String.class)) {
                  Class clazz = String.class;
                  placeName = (String)(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Boolean.TYPE))?
                          Boolean.valueOf(inputData.getBoolean("placeName", false)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Byte.TYPE))?
                          Byte.valueOf(inputData.getByte("placeName", (byte)0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Double.TYPE))?
                          Double.valueOf(inputData.getDouble("placeName", 0.0D)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Float.TYPE))?
                          Float.valueOf(inputData.getFloat("placeName", 0.0F)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Integer.TYPE))?
                          Integer.valueOf(inputData.getInt("placeName", 0)):(!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Long.TYPE))?(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(String.class))?inputData.getString("placeName"):null):Long.valueOf(inputData.getLong("placeName", 0L))))))));
               } else {
                  placeName = null;
               }

               if(placeName == null) {
                  throw new IllegalArgumentException("placeName value is null".toString());
               }

               // Optional in the same way as the password, so photo may be null in the stored
               // PendingReaction.
               String photo = this.getInputData().getString("placePhoto");
               inputData = this.getInputData();
               Number timestampValue;
               if(inputData.hasKeyWithValueOfType("timestamp", Long.class)) {
                  Class clazz = Long.class;
                  timestampValue = (Long)(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Boolean.TYPE))?
                          Boolean.valueOf(inputData.getBoolean("timestamp", false)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Byte.TYPE))?
                          Byte.valueOf(inputData.getByte("timestamp", (byte)0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Double.TYPE))?
                          Double.valueOf(inputData.getDouble("timestamp", 0.0D)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Float.TYPE))?
                          Float.valueOf(inputData.getFloat("timestamp", 0.0F)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Integer.TYPE))?
                          Integer.valueOf(inputData.getInt("timestamp", 0)):(Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(Long.TYPE))?
                          Long.valueOf(inputData.getLong("timestamp", 0L)):(!Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(clazz), Reflection.getOrCreateKotlinClass(String.class))?null:inputData.getString("timestamp"))))))));
               } else {
                  timestampValue = null;
               }

               if(timestampValue == null) {
                  throw new IllegalArgumentException("timestamp value is null".toString());
               }

               long timestamp = timestampValue.longValue();
               // The constructor is positional: suggestionId, ssid, protection, password,
               // category, lat, lon, placeName, photo, timestamp. Swapping lat and lon, or two of
               // the strings, would still compile.
               PendingReaction pendingReaction = new PendingReaction(suggestionId, ssid, protection, password, category, lat, lon, placeName, photo, timestamp);
               Timber.d("pendingReaction = " + pendingReaction);
               // Inserted synchronously before any user lookup, so the pending reaction stays
               // stored even if the settings read below throws or finds nothing.
               this.database.pendingReactionDao().insert(pendingReaction);
               // Prefers the in-memory UserPrivate from AppSession. Only when that has no value
               // does the code read the user's private document, and with no signed-in uid the
               // setting counts as absent.
               UserPrivate userPrivate = AppSession.INSTANCE.getUserPrivate().getValue();
               if(userPrivate == null) {
                  String uid = FirebaseAuth.getInstance().getUid();
                  if(uid != null) {
                     Paths paths = Paths.INSTANCE;
                     Task<DocumentSnapshot> task = paths.getUserPrivate(uid).get();
                     // awaitResult returns the snapshot synchronously, so the worker thread waits
                     // on the Firestore task here. A null snapshot leaves userPrivate null.
                     DocumentSnapshot snapshot = ResourceUtils.awaitResult(task);
                     Object value;
                     if(snapshot != null) {
                        if(!snapshot.exists()) {
                           // A snapshot for a document that does not exist is treated like no
                           // snapshot, so toObject is only called on an existing document.
                           snapshot = null;
                        }

                        if(snapshot != null) {
                           value = snapshot.toObject(UserPrivate.class);
                        } else {
                           value = null;
                        }
                     } else {
                        value = null;
                     }
                     userPrivate = (UserPrivate)value;
                  } else {
                     userPrivate = null;
                  }
               }

               Boolean pendingReactionsEnabled;
               // The labeled block walks userPrivate, then settings, then notifications. Any null
               // link, or a map without the PENDING_REACTIONS key, leaves the flag null.
               findSetting: {
                  if(userPrivate != null) {
                     UserPrivate.Settings settings = userPrivate.getSettings();
                     if(settings != null) {
                        Map<String, Boolean> notifications = settings.getNotifications();
                        if(notifications != null) {
                           pendingReactionsEnabled = notifications.get(UserPrivate.Settings.Notification.PENDING_REACTIONS.getKey());
                           break findSetting;
                        }
                     }
                  }

                  pendingReactionsEnabled = null;
               }

               // Only an explicit Boolean.TRUE schedules a notification; both null and FALSE skip
               // it.
               if(Intrinsics.areEqual(pendingReactionsEnabled, Boolean.TRUE)) {
                  SingletonHolder schedulerHolder = NotificationScheduler.Companion;
                  Context context = this.getApplicationContext();
                  NotificationScheduler scheduler = (NotificationScheduler)schedulerHolder.getInstance(context);
                  WorkManager workManager = scheduler.workManager;
                  // Each suggestion gets its own unique work name; for example, suggestionId "abc"
                  // gives "NotifyPendingReaction.abc". Under KEEP, a second nearby view of the
                  // same suggestion while that work is still pending leaves the existing request
                  // in place.
                  String workName = String.format("NotifyPendingReaction.%s", Arrays.copyOf(new Object[]{suggestionId}, 1));
                  ExistingWorkPolicy policy = ExistingWorkPolicy.KEEP;
                  WorkRequest.Builder builder = NotificationScheduler.pendingReactionRequestBuilder;
                  Data data = new Data.Builder().putString("suggestionId", suggestionId).build();
                  OneTimeWorkRequest request;
                  // pendingReactionRequestBuilder is a shared static builder. Holding its lock
                  // across setInputData and build stops another thread from swapping the input
                  // data between the two calls, so each request carries its own suggestionId.
                  synchronized(builder) {
                     builder.setInputData(data);
                     request = (OneTimeWorkRequest)builder.build();
                  }
                  // The work is only enqueued. This worker does not wait for the notification job,
                  // and its own result is unaffected by it.
                  workManager.enqueueUniqueWork(workName, policy, request);
               }
            }
         } else if(type != null && result instanceof ListenableWorker.Result.Success) {
            // A recognized, non-VIEW reaction that the server accepted removes the pending
            // reactions stored for this suggestion; a Failure leaves them in place.
            this.database.pendingReactionDao().deleteBySuggestionId(suggestionId);
         }

         // Apart from exceptions, the add path's outcome comes only from handleResponse. The
         // pending-reaction and notification steps never turn a Success into a Failure.
         return result;
      }
   }

   /**
    * The database singleton is resolved once per worker instance, so every doWork step that uses
    * the field works against the same database object.
    */
   public PostReactionWorker(Context context, WorkerParameters params) {
      super(context, params);
      SingletonHolder holder = DorreraDatabase.Companion;
      Context applicationContext = this.getApplicationContext();
      this.database = (DorreraDatabase)holder.getInstance(applicationContext);
   }
}

package me.dorrera.androidApp.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonElement;

import app.shared.core.extensions.ResourceUtils;
import app.shared.core.intent.IntentRequest;
import app.shared.core.notification.NotificationHelper;
import app.common.core.session.AppSession;
import app.shared.core.util.FeedbackUtils;

import i.i.b.m_2;

import j.e.b.c.m.j_2;
import j.e.e.g0.w;
import j.e.e.y.h_2;
import j.e.g.k_2;
import j.e.g.q_2;
import j.e.g.r_2;
import j.e.g.z.z.f;

import java.util.Map;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.api.responses.Reaction;
import me.dorrera.androidApp.models.firestore.Paths;
import me.dorrera.androidApp.models.firestore.UserPublic;
import me.dorrera.androidApp.models.notification.Channel;
import me.dorrera.androidApp.models.notification.RemoteMessageData;

import n.p.b.l_2;
import n.v.g_2;

import s.a.a;

public final class DorreraMessagingService extends FirebaseMessagingService {

    public final k_2 gson = new k_2();

    @Override
    public void g(String token) {
        a.d.a("onNewToken: token updated", new Object[0]);
        AppSession.tokenDelegate.a(AppSession.INSTANCE, AppSession.delegatedProperties[0], token);
    }

    @Override
    public void e(final w remoteMessage) {
        a.d.a("onMessageReceived: from = " + remoteMessage.g.getString("from") + ", data = " + remoteMessage.Q(), new Object[0]);
        Object reactionAdd;
        String str = remoteMessage.Q().get("event");
        if (str == null) {
            return;
        }
        if (str.hashCode() == -1715714677 && str.equals("reaction_add")) {
            try {
                // convert the message data map into a JSON tree before mapping it to the model
                Map<String, String> map = remoteMessage.Q();
                JsonElement tree;
                if (map == null) {
                    tree = q_2.a;
                } else {
                    f treeWriter = new f();
                    gson.n(map, map.getClass(), treeWriter);
                    tree = treeWriter.y0();
                }
                reactionAdd = gson.c(tree, RemoteMessageData.ReactionAdd.class);
            } catch (r_2 exception) {
                a.d.c(exception);
                reactionAdd = null;
            }
            final RemoteMessageData.ReactionAdd data = (RemoteMessageData.ReactionAdd) reactionAdd;
            if (data != null) {
                final Reaction.Type type = data.getTypeEnum();
                if (type == null || type == Reaction.Type.VIEW) return;

                final j_2<h_2> task = Paths.INSTANCE.getUserPublic(data.getUser_id()).c();

                final UserPublic userPublic;
                final String nameArg;

                final h_2 snapshot = ResourceUtils.awaitResult(task);
                h_2 existingSnapshot = snapshot == null ? null : snapshot.a() ? snapshot : null;
                userPublic = existingSnapshot == null ? null : (UserPublic) existingSnapshot.b(UserPublic.class);
                if (userPublic != null) {
                    String display_name = userPublic.getDisplay_name();
                    if (display_name == null) {
                        nameArg = getString(R.string.unknown);
                    } else {
                        nameArg = g_2.h(display_name) ? getString(R.string.unknown) : display_name;
                    }
                } else {
                    nameArg = getString(R.string.unknown);
                }

                // one notification per suggestion and reacting user
                ((NotificationHelper) NotificationHelper.holder.getInstance(getApplicationContext())).showNotification((data.getSuggestion_id() + "_" + data.getUser_id()).hashCode(), Channel.SUGGESTIONS_ACTIVITY.newNotification(getApplicationContext(), new l_2<m_2, n.l_2>() {
                    @Override public n.l_2 invoke(m_2 builder) {
                        builder.w.icon = 2131231198;  // small icon drawable

                        builder.e(getString(R.string.notification_reaction_add_title, getString(type.getNameRes())));
                        builder.d(getString(type == Reaction.Type.LIKE ? R.string.notification_reaction_add_text_like : R.string.notification_reaction_add_text_dislike, nameArg));

                        builder.f = FeedbackUtils.pendingIntent(getApplicationContext(), new IntentRequest(this));

                        builder.o = data.getSuggestion_id();

                        builder.f(16, true);  // cancel after press
                        builder.i_4 = 0;

                        return n.l_2.a;
                    }
                }));
            }
        }
    }
}

/*
 * Handles text messages from the push server and owns the socket client that receives them.
 * HandPush parses one JSON line and acts on its type. It applies a new location-report period and
 * replies, or raises a new-order broadcast, vibration, voice prompt and notification, or logs the
 * employee out. MinaClient wraps an Apache MINA connector that frames UTF-8 text lines. It
 * forwards connect, disconnect and received lines to a PushListener supplied by MinaService, which
 * feeds each line to a new HandPush.
 */
package com.evterel.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.evterel.common.entity.PushRoot;
import com.evterel.common.mvp.work.WorkActivity;
import com.evterel.component.Config;
import com.evterel.component.R;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;
import com.google.gson.Gson;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONException;
import org.json.JSONObject;

public class HandPush {
    /**
     * A fixed id, so each new-order notification replaces the previous one instead of stacking.
     */
    public static int NOTIFY_ID = 1994;

    public HandPush(String pushStr) {
        // All work happens in the constructor; callers create one instance per message and discard
        // it.
        handPush(pushStr);
    }

    public void handPush(String pushStr) {
        try {
            JSONObject json = new JSONObject(pushStr);

            // optString never returns null, so a missing type matches no branch and the message is
            // ignored like any unknown type.
            String type = json.optString("type");
            if (type.equals("C00000")) {//心跳  不用管

            } else if (type.equals("C00001")) {//推送更改频率
                // optInt gives 0 when frequency is missing, and a 0 that differs from the stored
                // period is saved like any other value.
                int frequency = json.optInt("frequency");
                // The stored period defaults to 5 when unset, so a first frequency of 5 changes
                // nothing and only the reply is sent.
                if (frequency != XApp.getMyPreferences().getInt("SP_PUSH_LOC_PERIOD", 5)) {
                    /*修改频率*/
                    SharedPreferences.Editor editor = XApp.getPreferencesEditor();
                    editor.putInt("SP_PUSH_LOC_PERIOD", frequency);
                    editor.apply();
                    /*重启定位服务*/
                    XApp.getInstance().stopLocService();
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            XApp.getInstance().startLocService();
                        }
                    };
                    timer.schedule(task, 3000);
                }

                // The S00001 reply is sent whether or not the period changed; if the socket is
                // down, pushData drops it and starts a reconnect.
                PushRoot push = new PushRoot("S00001", null);
                MinaService.pushData(new Gson().toJson(push));
            } else if (type.equals("C00002")) {//有新的订单

                // If data is missing, optJSONObject returns null and this line throws; the general
                // catch below swallows it, so no broadcast or notification follows.
                String orderId = json.optJSONObject("data").optString("orderId");

                Intent intent = new Intent();
                intent.setAction("com.evterel.v5driver.BROAD_NEW_ORDER");
                intent.putExtra("orderId", orderId);
                XApp.getInstance().sendBroadcast(intent);

                Intent grabIntent = new Intent(XApp.getInstance(), WorkActivity.class);

                XApp.getInstance().shake();
                XApp.getInstance().syntheticVoice("您有新的货运订单了，请注意查收", XApp.GRAB);

                // Tapping the notification opens WorkActivity; the empty tips string becomes the
                // ticker text.
                newShowNotify(XApp.getInstance(), "", "来新订单了", "您有新的货运订单了，请注意查收", grabIntent);
            } else if (type.equals("C00003")) {
                ToastUtil.showMessage(XApp.getInstance(), "该账号已在其他设备上登录");
                EmUtil.employLogout(XApp.getInstance());
            }
        } catch (JSONException e) {
            // Both catches only print the trace, so a bad message never throws back into the MINA
            // handler.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示通知，点击后打开intent指定的页面
     *
     * @param tips
     * @param title
     * @param content
     */
    private void newShowNotify(Context context, String tips, String title, String content, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果Task栈中有即将启动的Activity的实例，为了保证获取到上一次启动的Intent，则设置此属性
        // With request code 0 and flags 0, Android hands back any existing PendingIntent for an
        // equal intent instead of creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(
                XApp.getInstance(), 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                XApp.getInstance());

        builder.setSmallIcon(R.mipmap.role_driver);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.evterel.common.R.mipmap.ic_launcher));
        builder.setColor(context.getResources().getColor(com.evterel.common.R.color.colorPrimary));

        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);

        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();

        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFY_ID, notification);
    }

    public static class MinaClient {

        /**
         * session is the live connection or null; connectFuture is kept so sendData can fetch the
         * session again.
         */
        IoSession session;
        ConnectFuture connectFuture;

        /**
         * closeable is true only between sessionOpened and the first close event, so a disconnect
         * is reported once per opened session.
         */
        private boolean closeable = false;
        /**
         * Set to null by onStop; after that this client cannot connect again and a new MinaClient
         * is needed.
         */
        NioSocketConnector connector;
        PushListener pushListener;

        public MinaClient() {
            connector = new NioSocketConnector();
            //设置日志过滤器
            connector.getFilterChain().addLast("logger", new LoggingFilter());
            //设置文本行编解码
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory(Charset.forName("utf-8"))));
            //设置连接超时检查时间
            connector.setConnectTimeoutMillis(10 * 1000);

            // Handler methods run on MINA's I/O threads, not the caller's. pushListener must be
            // set before connect, since sessionOpened calls it without a null check.
            connector.setHandler(new IoHandler() {
                @Override
                public void sessionCreated(IoSession ioSession) throws Exception {
                    Log.e("MinaClient", "sessionCreated");

                }

                @Override
                public void sessionOpened(IoSession ioSession) throws Exception {
                    Log.e("MinaClient", "sessionOpened");
                    closeable = true;
                    pushListener.onConnected();
                }

                @Override
                public void sessionClosed(IoSession ioSession) throws Exception {
                    // sessionClosed and inputClosed share this guard: whichever fires first
                    // reports the disconnect and clears the flag, so the other stays silent.
                    if (closeable) {
                        Log.e("MinaClient", "sessionClosed");
                        pushListener.onDisConnected();
                        closeable = false;
                    }

                }

                @Override
                public void sessionIdle(IoSession ioSession, IdleStatus idleStatus) throws Exception {
                    Log.e("MinaClient", "sessionIdle");
                }

                @Override
                public void exceptionCaught(IoSession ioSession, Throwable throwable) throws Exception {
                    Log.e("MinaClient", "exceptionCaught");
                }

                @Override
                public void messageReceived(IoSession ioSession, Object o) throws Exception {
                    // The text-line codec decodes each line into a String without its line ending,
                    // so the cast holds.
                    String message = (String) o;
                    Log.e("MinaClient", "收到数据-->" + message);
                    //对收到的数据进行处理
                    pushListener.onReceiveData(message);
                }

                @Override
                public void messageSent(IoSession ioSession, Object o) throws Exception {
                    String message = (String) o;
                    Log.e("MinaClient", "messageSent --->" + message);
                }

                @Override
                public void event(IoSession ioSession, org.apache.mina.filter.FilterEvent filterEvent) throws Exception {
                }

                @Override
                public void inputClosed(IoSession ioSession) throws Exception {
                    if (closeable) {
                        Log.e("MinaClient", "sessionClosed");
                        pushListener.onDisConnected();
                        closeable = false;
                    }
                }

            });

        }

        //添加监听
        public void setPushListener(PushListener pushListener) {
            this.pushListener = pushListener;
        }

        public void connect() {
            // awaitUninterruptibly blocks until the connect succeeds, fails or reaches the 10 s
            // timeout, so connect must run off the main thread.
            connectFuture = connector.connect(new InetSocketAddress(Config.MQTT_HOST, Config.MQTT_PORT));
            connectFuture.awaitUninterruptibly();
            session = connectFuture.isConnected() ? connectFuture.getSession() : null;
            // A failed connect is reported through onDisConnected even though sessionOpened never
            // ran, so closeable stays false.
            if (session == null || !session.isConnected()) {
                if (pushListener != null) {
                    pushListener.onDisConnected();
                }
            }
        }

        //发送消息的方法
        public void sendData(String content) {
            Log.e("MinaClient", "发送数据-->" + content);
            // connect must have run first, since connectFuture is read here; when not connected,
            // the content is logged but not written.
            session = connectFuture.getSession();
            if (isConnected()) {
                session.write(content);
            }
        }

        public boolean isConnected() {
            return session != null && session.isConnected();
        }

        /**
         * Closes the session immediately without flushing, cancels a connect still pending, then
         * clears the filter chain and disposes the connector.
         */
        public void onStop() {
            if (session != null) {
                session.closeNow();
                session = null;
            }
            if (connectFuture != null && !connectFuture.isConnected()) {
                connectFuture.cancel();
                connectFuture = null;
            }

            if (connector != null && !connector.isDisposed()) {
                connector.getFilterChain().clear();
                connector.dispose();
                connector = null;
            }
        }
    }
}

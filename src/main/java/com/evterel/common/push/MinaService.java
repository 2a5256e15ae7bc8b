/*
 * Runs the push connection as a started service. It builds one shared MinaClient, connects it on a
 * background thread, and sends each location fix from LocReceiver to the server as an S00002
 * message. Client and thread are static so pushData can be called from anywhere, such as HandPush
 * replies; a send while disconnected triggers a reconnect instead.
 */
package com.evterel.common.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evterel.common.entity.PushLoc;
import com.evterel.common.entity.PushRoot;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.google.gson.Gson;

public class MinaService extends Service implements LocObserver {

    private static HandPush.MinaClient minaClient;
    private static Thread thread;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initClient();
        LocReceiver.getInstance().addObserver(this);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // initClient again.
        return START_STICKY;
    }

    private static void initClient() {
        // The client and its listener are built once; later calls only restart the connect thread
        // on the same client.
        if (minaClient == null) {
            minaClient = new HandPush.MinaClient();
            minaClient.setPushListener(new PushListener() {
                @Override
                public void onConnected() {
                    PushRoot push = new PushRoot("S00000", null);
                    // Sends S00000 as soon as a session opens, on MINA's I/O thread.
                    minaClient.sendData(new Gson().toJson(push));
                }

                @Override
                public void onDisConnected() {
                    if (thread != null) {
                        thread.interrupt();
                        thread = null;
                    }
                }

                @Override
                public void onReceiveData(String data) {
                    new HandPush(data);
                }

            });
        }

        if (null != thread) {
            thread.interrupt();
            thread = null;
        }
        //mina连接服务端  需要在线程中运行
        thread = new Thread(() -> {
            minaClient.connect();
        });
        thread.start();    //开启线程
    }

    public static boolean pushData(String json) {
        boolean isConnected = false;
        // Reads the static field once, so onDestroy nulling it mid-call does not affect this send.
        // A message sent while disconnected is dropped and false is returned.
        HandPush.MinaClient client = minaClient;
        if (client != null && client.isConnected()) {
            client.sendData(json);
            isConnected = true;
        } else {
            //尝试重连
            initClient();
        }
        return isConnected;
    }

    @Override
    public void onDestroy() {
        LocReceiver.getInstance().deleteObserver(this);
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (minaClient != null) {
            // onStop disposes the connector, so minaClient is nulled and the next start builds a
            // fresh client.
            minaClient.onStop();
            minaClient = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void receiveLoc(EmLoc loc) {
        PushRoot root = new PushRoot("S00002", new PushLoc(loc));
        pushData(new Gson().toJson(root));
    }
}

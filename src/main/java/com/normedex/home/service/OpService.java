/*
 * Runs an embedded NanoHTTPD server inside an Android Service so another device on the network can
 * drive the box. The service creates and starts the server in onCreate and stops it in onDestroy.
 * serve() dispatches each request by its path: the control page and its script come from bundled
 * assets, a key request becomes a broadcast carrying the key code, and a VOD request hands a movie
 * id to ContentLauncher. Paths it does not recognise, and any exception while handling one, fall
 * back to NanoHTTPD's default response.
 */
package com.normedex.home.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.content.launch.ContentLauncher;

import com.normedex.lib.utils.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;

public class OpService extends Service {

    /**
     * Assigned in startServer before start() is called, so it is non-null even if start() throws;
     * onDestroy stops it and resets it to null.
     */
    private StreamingServer server = null;

    /**
     * Text menu returned verbatim by /getMainMenu, one CRLF-terminated line per single-character
     * command.
     */
    private String helpText = ""
            + "\r\n"
            + "************* Help *************\r\n"
            + "1 - Info: Sytem Information\r\n"
            + "2 - Info: Network Information\r\n"
            + "3 - Tool: Ping\r\n"
            + "4 - Tool: Top\r\n"
            + "5 - Tool: Watch Network Packets\r\n"
            + "6 - Tool: Traceroute\r\n"
            + "7 - Tool: Reboot STB\r\n"
            + "9 - Adv:  Video test URLs\r\n"
            + "a - Adv:  Force NTP time sync\r\n"
            + "d - Adv:  View USB Disk Information\r\n"
            + "e - Adv:  View USB Disk File List\r\n"
            + "f - Tool: Process Status\r\n"
            + "g - Tool: Nslookup\r\n"
            + "i - Tool: Get Property\r\n"
            + "k - Tool: Install APK\r\n"
            + "l - Tool: Logcat\r\n"
            + "z - Clear screen\r\n"
            + "h - Help\r\n"
            + "q - Quit";

    // HTTP server on port 9456 serving the remote-control page and handling remote key and VOD requests
    public class StreamingServer extends NanoHTTPD {

        public StreamingServer() {
            super(9456);

            Log.e("OpService", "streaming server start");
        }

        @Override
        public Response serve(IHTTPSession session) {

            Enum method = session.getMethod();
            String uri = session.getUri();
            // The raw query string is kept whole; each handler below strips its own prefix with
            // replace instead of parsing parameters, so keycode=23 becomes 23.
            String postdata = session.getQueryParameterString();
            Log.e("OpService", method + " '" + uri + "' ," + postdata);

            Response response = null;

            method.toString().equalsIgnoreCase("GET");

            try {

                // Paths are compared case-insensitively and must match exactly; query text is not
                // part of uri.
                if (uri.equalsIgnoreCase("/getMainMenu")) {
                    Log.e("OpServiceResponse", helpText);
                    response = newFixedLengthResponse(helpText);
                } else if (uri.equalsIgnoreCase("/remote")) {
                    Log.e("OpServiceResponse", "remote");
                    try {
                        InputStream stream = getAssets().open("remote.html");
                        // The asset stream's available() count becomes the fixed Content-Length,
                        // and if the asset cannot be opened, serve returns the null left in
                        // response.
                        response = newFixedLengthResponse(Response.Status.OK, "text/html", stream, stream.available());
                    } catch (IOException e) {
                        response = null;
                    }
                } else if (uri.equalsIgnoreCase("/remoteKey")) {
                    Log.e("OpServiceResponse", "remoteKey");
                    // For example keycode=21 yields 21; any leftover text such as a second
                    // parameter makes parseInt throw, and the outer catch answers with the default
                    // response instead of success.
                    postdata = postdata.replace("keycode=", "");
                    int keyCode = Integer.parseInt(postdata);
                    sendKeyCode(keyCode);
                    response = newFixedLengthResponse("success");
                } else if (uri.equalsIgnoreCase("/remoteVod")) {
                    Log.e("OpServiceResponse", "remoteVod");
                    postdata = postdata.replace("id=", "");
                    String movieId = postdata;
                    // An empty id after stripping skips the launch but the reply is still success.
                    if (movieId != null && !movieId.equalsIgnoreCase("")) {
                        ContentLauncher.launch(getApplicationContext(), movieId, "movie");
                    }
                    response = newFixedLengthResponse("success");
                } else if(uri.equalsIgnoreCase("/js/jquery-2.1.4.min.js")) {
                    Log.e("OpServiceResponse", "jquery");
                    try {
                        InputStream stream = getAssets().open("jquery_2.1.4.min.js");
                        response = newFixedLengthResponse(Response.Status.OK, "application/javascript", stream, stream.available());
                    } catch (IOException e) {
                        response = null;
                    }
                }
                else{
                    response = super.serve(session);
                }
            } catch(Exception e ){
                e.printStackTrace();
                // Any runtime failure inside a handler, such as a bad key code, is printed and
                // answered like an unknown path.
                response = super.serve(session);
            }

            return response;
        }
    }

    /**
     * Sends the key code as a String extra, not an int, so receivers must read it as a string;
     * from API 26 setPackage confines the broadcast to this app's own package.
     */
    private void sendKeyCode(int keyCode) {
        Intent intent = new Intent("BDSERVICE_BROATCAST_KEYCODE");
        intent.putExtra("keyCode", "" + keyCode);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            intent.setPackage(getPackageName());
        }
        sendBroadcast(intent);
    }

    /**
     * A freshly constructed server is not alive, so start() is reached; exceptions from it are
     * printed and swallowed, leaving the service running without a listening server.
     */
    public void startServer(){
        try {
            server = new StreamingServer();
            if(!server.isAlive()) {
                server.start();
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        // The server is started here rather than in onStartCommand, so repeated start requests do
        // not create a second one.
        startServer();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("OpService", "Server onStartCommand: startOpService...");

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }
}

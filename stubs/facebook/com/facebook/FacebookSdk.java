/*
 * Stand-in for the Facebook SDK (a sign-in service that cannot be reached here), with only the
 * members this app calls. See FacebookStandIn for how a test sets the account that signs in.
 *
 * sdkInitialize also stands in for Facebook's picture host: once per process it installs a URL
 * handler for https that answers graph.facebook.com/<id>/picture with the picture file of the
 * account the stand-in holds for that id, and a 404 for any other id. Every other https address
 * goes to the JDK's own handler, unchanged.
 */
package com.facebook;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FacebookSdk {
    private static final Pattern PICTURE = Pattern.compile("/([^/]+)/picture");
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        final URL jdkHttps;
        try {
            // made before the factory is set, so it keeps the JDK's handler, as do URLs made with it as context
            jdkHttps = new URL("https://graph.facebook.com/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        final URLStreamHandler graph = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                Matcher picture = PICTURE.matcher(url.getPath());
                if (!"graph.facebook.com".equalsIgnoreCase(url.getHost()) || !picture.matches()) {
                    return new URL(jdkHttps, url.toString()).openConnection();
                }
                boolean held = picture.group(1).equals(FacebookStandIn.id);
                return new PictureConnection(url, held ? FacebookStandIn.picture : null);
            }

            @Override
            protected int getDefaultPort() {
                return 443;
            }
        };
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                return "https".equals(protocol) ? graph : null;
            }
        });
    }

    /** An account's picture, or a 404 when there is none. */
    private static final class PictureConnection extends HttpURLConnection {
        private final File picture;

        PictureConnection(URL url, File picture) {
            super(url);
            this.picture = picture;
        }

        @Override
        public void connect() {
            connected = true;
            responseCode = picture == null ? HTTP_NOT_FOUND : HTTP_OK;
        }

        @Override
        public int getResponseCode() {
            connect();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() != HTTP_OK) {
                throw new FileNotFoundException(url.toString());
            }
            return new FileInputStream(picture);
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}

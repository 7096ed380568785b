package tw.com.quarotor.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import tw.com.quarotor.android.bean.UpnpSearchResultBean;

/**
 * LAN search for devices. startSearch binds a UDP socket to the phone's address and port and sends
 * an SSDP M-SEARCH (MX = n seconds) to the search address. Each device that answers is posted once
 * to every registered Handler as what=1 with the Serializable "upnpSearchResultBean" and the long
 * "searchId". The search ends by itself after n seconds, or earlier through stopSearch, and then
 * posts what=2 with "searchId", once.
 * <p>
 * A device answers with the SSDP headers LOCATION (its web page, giving the web port) and USN, and
 * X-MODEL-ID, X-HOSTNAME and X-MAC. The device's address is the one the answer comes from.
 * <p>
 * The search address is the system property "mygeoutility.search.target" ("host:port"); by
 * default it is the SSDP multicast address 239.255.255.250:1900.
 */
public class MyGeoUtilityLib {
    private static final String TAG = "MyGeoUtilityLib";

    private static final String SEARCH_TARGET_PROPERTY = "mygeoutility.search.target";
    private static final String DEFAULT_SEARCH_TARGET = "239.255.255.250:1900";
    private static final int MAX_DEBUG_LOG_LINES = 200;

    private static volatile MyGeoUtilityLib instance;

    private final List<Handler> handlerList = new CopyOnWriteArrayList<>();
    private final Map<Long, Search> searches = new ConcurrentHashMap<>();
    private final AtomicLong lastSearchId = new AtomicLong();
    private final ArrayDeque<String> debugLogs = new ArrayDeque<>();

    private MyGeoUtilityLib() {
    }

    public static MyGeoUtilityLib getInstance() {
        if (instance == null) {
            synchronized (MyGeoUtilityLib.class) {
                if (instance == null) {
                    instance = new MyGeoUtilityLib();
                }
            }
        }
        return instance;
    }

    public void addToHandlerList(Handler handler) {
        if (handler != null && !handlerList.contains(handler)) {
            handlerList.add(handler);
        }
    }

    public void removeFromHandlerList(Handler handler) {
        handlerList.remove(handler);
    }

    /**
     * Writes the lines the searches have logged so far to the log, oldest first.
     */
    public void writeDebugLogs() {
        synchronized (debugLogs) {
            for (String line : debugLogs) {
                Log.d(TAG, line);
            }
        }
    }

    /**
     * Starts a search from localIp:localPort and returns its id (above 0), or -1 when the socket
     * can't be bound there or the search address is unusable. user and password are not needed
     * for a search: the answers carry every field of the result.
     */
    public long startSearch(String localIp, int localPort, String user, String password, int n) {
        InetSocketAddress target;
        DatagramSocket socket;
        try {
            target = searchTarget();
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(localIp), localPort));
        } catch (IOException | RuntimeException e) {
            debugLog("startSearch from " + localIp + ":" + localPort + " failed: " + e);
            return -1;
        }
        long searchId = lastSearchId.incrementAndGet();
        Search search = new Search(searchId, socket, target, Math.max(n, 1));
        searches.put(searchId, search);
        debugLog("search " + searchId + " from " + localIp + ":" + localPort + " to " + target);
        search.start();
        return searchId;
    }

    /**
     * Ends a running search and returns once its what=2 is posted. Ids of searches that already
     * ended, and -1, are ignored.
     */
    public void stopSearch(long searchId) {
        Search search = searches.get(searchId);
        if (search == null) {
            return;
        }
        search.socket.close();
        try {
            search.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static InetSocketAddress searchTarget() {
        String target = System.getProperty(SEARCH_TARGET_PROPERTY, DEFAULT_SEARCH_TARGET);
        int colon = target.lastIndexOf(':');
        return new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1).trim()));
    }

    private void debugLog(String line) {
        synchronized (debugLogs) {
            if (debugLogs.size() == MAX_DEBUG_LOG_LINES) {
                debugLogs.removeFirst();
            }
            debugLogs.addLast(line);
        }
    }

    private void post(int what, long searchId, UpnpSearchResultBean bean) {
        for (Handler handler : handlerList) {
            Bundle bundle = new Bundle();
            if (bean != null) {
                bundle.putSerializable("upnpSearchResultBean", bean);
            }
            bundle.putLong("searchId", searchId);
            Message message = Message.obtain(handler, what);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Reads an SSDP answer; null when it isn't one or has no LOCATION.
     */
    private static UpnpSearchResultBean parseAnswer(DatagramPacket packet) {
        String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
        String[] lines = text.split("\r?\n");
        if (lines.length == 0 || !lines[0].startsWith("HTTP/1.1 200")) {
            return null;
        }
        String location = null, modelId = "", hostname = "", mac = "";
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toUpperCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            switch (name) {
                case "LOCATION":
                    location = value;
                    break;
                case "X-MODEL-ID":
                    modelId = value;
                    break;
                case "X-HOSTNAME":
                    hostname = value;
                    break;
                case "X-MAC":
                    mac = value;
                    break;
            }
        }
        if (location == null) {
            return null;
        }
        int webPort;
        try {
            URL url = new URL(location);
            webPort = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        } catch (IOException e) {
            return null;
        }
        return new UpnpSearchResultBean(packet.getAddress().getHostAddress(), String.valueOf(webPort), modelId, hostname, mac);
    }

    private class Search extends Thread {
        private final long searchId;
        private final DatagramSocket socket;
        private final InetSocketAddress target;
        private final int mx;

        Search(long searchId, DatagramSocket socket, InetSocketAddress target, int mx) {
            super("MyGeoUtilityLib search " + searchId);
            this.searchId = searchId;
            this.socket = socket;
            this.target = target;
            this.mx = mx;
        }

        @Override
        public void run() {
            try {
                String request = "M-SEARCH * HTTP/1.1\r\n"
                        + "HOST: " + target.getHostString() + ":" + target.getPort() + "\r\n"
                        + "MAN: \"ssdp:discover\"\r\n"
                        + "MX: " + mx + "\r\n"
                        + "ST: upnp:rootdevice\r\n\r\n";
                byte[] bytes = request.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(bytes, bytes.length, target));

                Set<String> found = new HashSet<>();
                byte[] buffer = new byte[2048];
                long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(mx);
                long left;
                while ((left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime())) > 0) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.setSoTimeout((int) left);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    UpnpSearchResultBean bean = parseAnswer(packet);
                    if (bean != null && found.add(bean.getIp() + ":" + bean.getWebPort() + "/" + bean.getMac())) {
                        debugLog("search " + searchId + " found " + bean.getHostname() + " at " + bean.getIp() + ":" + bean.getWebPort() + ", model " + bean.getModelID());
                        post(1, searchId, bean);
                    }
                }
            } catch (IOException e) {
                // A closed socket is how stopSearch ends the search.
                if (!socket.isClosed()) {
                    debugLog("search " + searchId + " failed: " + e);
                }
            } finally {
                socket.close();
                searches.remove(searchId);
                debugLog("search " + searchId + " ended");
                post(2, searchId, null);
            }
        }
    }
}

// Stands in for sing-box's Android binding libbox (io.nekohasekai.libbox), which no registry here serves.
// Only the members the app calls or overrides; it routes no traffic.
package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BoxService {
    private final JSONObject tun;
    private final boolean autoDetectInterface;
    private final PlatformInterface platformInterface;
    /**
     * Ignores every interface update it is given, whereas sing-box acts on changes of the default
     * interface.
     */
    private final InterfaceUpdateListener interfaceListener = (name, index, isExpensive, isConstrained) -> {
    };
    private boolean monitoring;

    BoxService(JSONObject tun, boolean autoDetectInterface, PlatformInterface platformInterface) {
        this.tun = tun;
        this.autoDetectInterface = autoDetectInterface;
        this.platformInterface = platformInterface;
    }

    /**
     * Calls the platform as sing-box does on start: the default-interface monitor when the route
     * asks for it, then openTun with the tun inbound's options.
     */
    public void start() throws Exception {
        if (autoDetectInterface) {
            platformInterface.startDefaultInterfaceMonitor(interfaceListener);
            monitoring = true;
        }
        List<RoutePrefix> inet4Address = prefixes("inet4_address");
        platformInterface.openTun(new TunOptions() {
            @Override
            public int getMTU() {
                return tun.optInt("mtu", 9000);
            }

            @Override
            public RoutePrefixIterator getInet4Address() {
                return routePrefixes(inet4Address);
            }

            @Override
            public RoutePrefixIterator getInet6Address() {
                return routePrefixes(prefixes("inet6_address"));
            }

            @Override
            public boolean getAutoRoute() {
                return tun.optBoolean("auto_route");
            }

            // Like sing-box, the DNS server is the address after the tun's first IPv4 address.
            @Override
            public StringBox getDNSServerAddress() {
                if (inet4Address.isEmpty()) {
                    return null;
                }
                String[] parts = inet4Address.get(0).address().split("\\.");
                long value = 0;
                for (String part : parts) {
                    value = (value << 8) | Integer.parseInt(part);
                }
                value++;
                return new StringBox(((value >> 24) & 255) + "." + ((value >> 16) & 255) + "." + ((value >> 8) & 255)
                        + "." + (value & 255));
            }

            @Override
            public RoutePrefixIterator getInet4RouteAddress() {
                return routePrefixes(prefixes("inet4_route_address"));
            }

            @Override
            public RoutePrefixIterator getInet6RouteAddress() {
                return routePrefixes(prefixes("inet6_route_address"));
            }

            @Override
            public StringIterator getIncludePackage() {
                List<String> packages = strings("include_package");
                Iterator<String> it = packages.iterator();
                return new StringIterator() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public String next() {
                        return it.next();
                    }

                    @Override
                    public int len() {
                        return packages.size();
                    }
                };
            }
        });
    }

    /**
     * Only stops the interface monitor; nothing opened through openTun is closed here, whereas
     * sing-box's service closing shuts down its instance and tun.
     */
    public void close() throws Exception {
        if (monitoring) {
            monitoring = false;
            platformInterface.closeDefaultInterfaceMonitor(interfaceListener);
        }
    }

    // A listed option may be one string or an array of strings.
    private List<String> strings(String key) {
        List<String> values = new ArrayList<>();
        JSONArray array = tun.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(array.optString(i));
            }
        } else if (!tun.optString(key).isEmpty()) {
            values.add(tun.optString(key));
        }
        return values;
    }

    private List<RoutePrefix> prefixes(String key) {
        List<RoutePrefix> prefixes = new ArrayList<>();
        for (String value : strings(key)) {
            int slash = value.indexOf('/');
            prefixes.add(new RoutePrefix(value.substring(0, slash), Integer.parseInt(value.substring(slash + 1))));
        }
        return prefixes;
    }

    private static RoutePrefixIterator routePrefixes(List<RoutePrefix> prefixes) {
        Iterator<RoutePrefix> it = prefixes.iterator();
        return new RoutePrefixIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public RoutePrefix next() {
                return it.next();
            }
        };
    }
}

/**
 * Stand-in for the Alibaba Cloud HTTPDNS SDK (not served by the registry): resolves through the
 * system resolver instead of the HTTPDNS service.
 */
package com.alibaba.pdns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSResolver {
    public static DNSResolver instance;

    public static synchronized DNSResolver getInstance() {
        if (instance == null) {
            instance = new DNSResolver();
        }
        return instance;
    }

    /**
     * The host's first IPv4 address, or null when it cannot be resolved.
     */
    public String getIPV4ByHost(String host) {
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            return null;
        }
        return null;
    }
}

/*
 * Supplies the TLS layer for one HttpsURLConnection so that SNI and the hostname check use the
 * Host request property, which HttpRequest sets when it connects by IP. The connection first gets
 * a plain socket from createSocket() and connects it. It then calls the layered createSocket,
 * which opens a new TLS socket to the same address and port. That method limits the protocols,
 * sets SNI, completes the handshake and verifies the name before returning the socket.
 */
package com.sylavik.games.sdk.net;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    public final String TAG = "\u02c9_";
    public final HttpsURLConnection connection;
    /**
     * This field is public and can be replaced; createSocket checks against whichever verifier is
     * set when it runs.
     */
    public HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public TlsSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The Host property wins over the host argument. On an IP connection the argument is the
        // IP, and using it would send the IP as SNI and fail the name check.
        String serverName = host;
        String hostHeader = connection.getRequestProperty("Host");
        if (hostHeader != null) {
            serverName = hostHeader;
        }

        // Only the plain socket's address is reused. It is read before the optional close, and the
        // TLS socket is a fresh connection from the default factory.
        InetAddress address = socket.getInetAddress();
        if (autoClose) {
            socket.close();
        }
        SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
        SSLSocket ssl = (SSLSocket) delegate.createSocket(address, port);
        // Enables TLS 1.2 and 1.3, where the socket supports them.
        List<String> protocols = new ArrayList<>();
        for (String protocol : ssl.getSupportedProtocols()) {
            if (protocol.equals("TLSv1.2") || protocol.equals("TLSv1.3")) {
                protocols.add(protocol);
            }
        }
        // If neither version is supported, the enabled list is empty and the handshake cannot
        // agree on a protocol.
        ssl.setEnabledProtocols(protocols.toArray(new String[0]));

        SNIHostName serverNameIndication = new SNIHostName(serverName);
        SSLParameters sslParameters = ssl.getSSLParameters();
        List<SNIServerName> serverNames = new ArrayList<>(1);
        serverNames.add(serverNameIndication);
        sslParameters.setServerNames(serverNames);
        ssl.setSSLParameters(sslParameters);
        // getSession runs the handshake. If the handshake fails, it returns an invalid session, so
        // the check below fails and the caller gets SSLPeerUnverifiedException rather than the
        // handshake error.
        SSLSession session = ssl.getSession();
        if (!hostnameVerifier.verify(serverName, session)) {
            throw new SSLPeerUnverifiedException("Cannot verify hostname : " + serverName);
        }
        Log.d(TAG, "Established " + session.getProtocol() + " connection with " + session.getPeerHost() + " using " + session.getCipherSuite());

        return ssl;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return null;
    }

    /**
     * An unconnected plain socket: the connection connects it, then layers TLS on it through
     * createSocket(Socket, String, int, boolean) above.
     */
    @Override
    public Socket createSocket() throws IOException {
        return new Socket();
    }
}

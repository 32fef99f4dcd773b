/*
 * Builds one TLS SSLContext on first use, with a trust manager that accepts any server or client
 * certificate chain without checking it, and reuses that context for every socket. Each
 * createSocket overload takes the context's socket factory and creates a plain connect, a connect
 * from a chosen local address, a connect with a timeout, or a TLS layer over an existing socket.
 */
package com.aldavio.tools.support;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * An https socket factory for commons-httpclient that accepts the basket server's self-signed certificate.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

    /**
     * Null until the first socket is made; from then on it is shared by every socket of this
     * factory.
     */
    private SSLContext sslContext;

    /**
     * synchronized so that concurrent first calls build only one context. The field is set only
     * after init succeeds, so a failed init leaves it null and the next call tries again.
     */
    private synchronized SSLContext getSSLContext() throws IOException {
        if (sslContext == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // No key managers (null) means no client certificate is offered; a null
                // SecureRandom makes TLS use its default source.
                context.init(null, new TrustManager[] {new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    // Returning without an exception is how an X509TrustManager accepts a chain,
                    // so every server chain passes.
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                } }, null);
                sslContext = context;
            } catch (GeneralSecurityException e) {
                // Wrapped because the socket methods may only throw IOException.
                throw new IOException("Unable to create the SSL context", e);
            }
        }
        return sslContext;
    }

    public Socket createSocket(String host, int port) throws IOException {
        return getSSLContext().getSocketFactory().createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return getSSLContext().getSocketFactory().createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
            throws IOException {
        // With null params or a 0 timeout, the four-argument overload connects without a timeout
        // of its own. With 5000, for example, the code below creates an unconnected socket, binds
        // it and connects within 5000 ms.
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        if (timeout == 0) {
            return createSocket(host, port, localAddress, localPort);
        }
        Socket socket = getSSLContext().getSocketFactory().createSocket();
        // Binding before connect sets the local end; a null address binds the wildcard address and
        // port 0 lets the system choose a free port.
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Puts TLS on top of an already connected socket; with autoClose true, closing the TLS
        // socket also closes the one under it.
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}

package com.glide.communications;

import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import sun.security.util.HostnameChecker;

/**
 * Helpers for the TLS sockets of the socket factory.
 */
public class SocketFactoryUtil {

	/** The same socket, with only TLS protocols enabled; the handshake is not started. */
	public static Socket getTLSSocket(Socket socket) {
		if (socket instanceof SSLSocket) {
			SSLSocket ssl = (SSLSocket) socket;
			ssl.setEnabledProtocols(Arrays.stream(ssl.getEnabledProtocols()).filter(p -> p.startsWith("TLS")).toArray(String[]::new));
		}
		return socket;
	}

	/** Asks for host by SNI, before or after connecting; IP literals and invalid names are skipped. */
	public static void setServerNameIndication(Socket socket, String host) {
		if (!(socket instanceof SSLSocket) || host == null || isIpLiteral(host)) {
			return;
		}
		SSLSocket ssl = (SSLSocket) socket;
		try {
			SSLParameters params = ssl.getSSLParameters();
			params.setServerNames(List.of(new SNIHostName(host)));
			ssl.setSSLParameters(params);
		} catch (IllegalArgumentException e) {
			// not a valid DNS name: no SNI
		}
	}

	private static boolean isIpLiteral(String host) {
		return host.indexOf(':') >= 0 || host.matches("[0-9.]+");
	}
}

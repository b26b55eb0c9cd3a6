/*
 * An OkHttp Dns implementation whose lookup returns null for every host name instead of a list of
 * addresses.
 */
package com.gallanix.licai.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class NullAddressResolver implements Dns {
	
	@Override
	public List<InetAddress> lookup(String host)
			throws UnknownHostException {
		return null;
	}
}

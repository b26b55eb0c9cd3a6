package com.gallanix.licai.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class NullAddressResolver implements b.q {
	
	@Override
	public List<InetAddress> a(String host)
			throws UnknownHostException {
		return null;
	}
}

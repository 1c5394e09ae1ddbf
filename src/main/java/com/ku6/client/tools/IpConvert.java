/*
 * Turns an IPv4 address string into its 32-bit value, held in a long.
 */
package com.ku6.client.tools;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpConvert {

	/**
	 * A dotted IPv4 address as an unsigned 32-bit number, e.g. "192.168.1.2" gives 3232235778. An
	 * IPv6 address gives 0.
	 */
	public static long ip2long(String ip) throws UnknownHostException {
		byte[] address = InetAddress.getByName(ip).getAddress();
		if (address.length != 4) {
			return 0;
		}
		long result = 0;
		for (byte b : address) {
			// Masking with 0xff keeps a byte such as 192, which Java stores as -64, from
			// sign-extending into the result.
			result = result << 8 | (b & 0xff);
		}
		return result;
	}
}

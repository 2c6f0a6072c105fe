/*
 * Binds an echo service with Rpc on a free loopback port and calls it through proxies from
 * getService, one holding the matching service key and one holding a different key. With the right
 * key, results and the service's own exceptions reach the caller; with the wrong key, a call fails
 * with a SecurityException.
 */
package com.norrolix.common.util.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;

import org.junit.jupiter.api.Test;

class RpcTest {

	public interface IEchoService extends Remote {

		String echo(String text);

		int divide(int a, int b);
	}

	public static class EchoService implements IEchoService {

		public String echo(String text) {
			return "echo:" + text;
		}

		public int divide(int a, int b) {
			return a / b;
		}
	}

	@Test
	void servesCallsWithTheRightKeyOnly() throws Exception {
		int port;
		// A server socket on port 0 gets a free port from the system and is closed at once, so the
		// service can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Rpc.setServiceKey("s3cret");
		Rpc.bindService("127.0.0.1", port, IEchoService.class, new EchoService());

		IEchoService service = Rpc.getService("127.0.0.1", port, "s3cret", 3000, 10000, IEchoService.class);
		assertEquals("echo:hi", service.echo("hi"));
		assertEquals(4, service.divide(8, 2));
		// the service's own exception comes back to the caller
		assertThrows(ArithmeticException.class, () -> service.divide(1, 0));

		IEchoService intruder = Rpc.getService("127.0.0.1", port, "guess", 3000, 10000, IEchoService.class);
		assertThrows(SecurityException.class, () -> intruder.echo("hi"));
	}

}

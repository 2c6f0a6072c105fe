package com.norrolix.common.util.rpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Remote calls of service interfaces over Java RMI.
 * <p>
 * {@link #bindService} serves an object on a port: an RMI registry and the object's RMI endpoint
 * share that port, and the service is bound in the registry under its interface name. The
 * interface needs no RemoteException on its methods: calls travel as a method signature and
 * serialized arguments through one RMI method, so arguments, results and exceptions must be
 * serializable. Every call carries the caller's service key (as a SHA-256 digest); the server
 * refuses calls whose key differs from the one set with {@link #setServiceKey} with a
 * SecurityException, before it reads any argument. A server without a key accepts only calls
 * without one. The served objects keep the process alive until {@link #unbindServices}.
 * <p>
 * {@link #getService} returns a proxy of the interface on the client. Its calls connect to the
 * host and port given there, whatever host name the server's RMI reports, with the given connect
 * and read timeouts.
 */
public class Rpc {

	/**
	 * The one RMI method every service call goes through.
	 */
	public interface IRpcInvoker extends Remote {

		/**
		 * Calls a method of the bound service.
		 *
		 * @param keyDigest
		 *            SHA-256 digest of the caller's service key
		 * @param methodSignature
		 *            name(parameter type names, comma separated)
		 * @param arguments
		 *            the serialized argument array
		 * @return the serialized {result, exception} pair
		 */
		byte[] invoke(byte[] keyDigest, String methodSignature, byte[] arguments) throws RemoteException;
	}

	private static volatile byte[] serviceKeyDigest = digest(null);

	/** bound services by port, so the registry is created once per port */
	private static final Map<Integer, ServerEntry> servers = new HashMap<Integer, ServerEntry>();

	/** where the calls of the current thread go to */
	private static final ThreadLocal<Target> TARGET = new ThreadLocal<Target>();

	private static final int DEFAULT_CONNECT_TIMEOUT = 30000;

	/**
	 * Sets the key callers must present; null for none.
	 */
	public static void setServiceKey(String key) {
		serviceKeyDigest = digest(key);
	}

	/**
	 * Serves a service on a port, on every network interface.
	 *
	 * @throws IllegalStateException
	 *             when the port cannot be served
	 */
	public static <T> void bindService(int port, Class<T> serviceInterface, T service) {
		bindService(null, port, serviceInterface, service);
	}

	/**
	 * Serves a service on a port of one local address (null for every interface).
	 *
	 * @throws IllegalStateException
	 *             when the port cannot be served
	 */
	public static <T> void bindService(String bindHost, int port, Class<T> serviceInterface, T service) {
		if (!serviceInterface.isInterface() || !serviceInterface.isInstance(service)) {
			throw new IllegalArgumentException(service + " does not implement " + serviceInterface.getName());
		}
		synchronized (servers) {
			try {
				ServerEntry server = servers.get(port);
				if (server == null) {
					InetAddress address = bindHost == null ? null : InetAddress.getByName(bindHost);
					server = new ServerEntry(new ClientSocketFactory(UUID.randomUUID().toString()),
							new ServerSocketFactory(address));
					server.registry = LocateRegistry.createRegistry(port, server.clientSocketFactory,
							server.serverSocketFactory);
					servers.put(port, server);
				}
				Invoker invoker = new Invoker(serviceInterface, service);
				Remote stub = UnicastRemoteObject.exportObject(invoker, port, server.clientSocketFactory,
						server.serverSocketFactory);
				Invoker old = server.invokers.put(serviceInterface.getName(), invoker);
				server.registry.rebind(serviceInterface.getName(), stub);
				if (old != null) {
					UnicastRemoteObject.unexportObject(old, true);
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot serve " + serviceInterface.getName() + " on port " + port, e);
			}
		}
	}

	/**
	 * Stops serving: the services of every port and their registries are unexported, so that
	 * their ports close and the process can end.
	 */
	public static void unbindServices() {
		synchronized (servers) {
			for (ServerEntry server : servers.values()) {
				for (Invoker invoker : server.invokers.values()) {
					unexport(invoker);
				}
				unexport(server.registry);
			}
			servers.clear();
		}
	}

	private static void unexport(Remote remote) {
		try {
			UnicastRemoteObject.unexportObject(remote, true);
		} catch (NoSuchObjectException e) {
			// not exported any more
		}
	}

	/**
	 * A proxy of a service served on host:port.
	 *
	 * @param key
	 *            the service key, or null for none
	 * @param connectTimeout
	 *            milliseconds to wait for a connection, 0 for no limit
	 * @param readTimeout
	 *            milliseconds to wait for an answer, 0 for no limit
	 * @throws Exception
	 *             when the host cannot be reached or serves no such service
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getService(String host, int port, String key, int connectTimeout, int readTimeout,
			final Class<T> serviceInterface) throws Exception {
		final Target target = new Target(host, connectTimeout, readTimeout);
		final byte[] keyDigest = digest(key);
		final IRpcInvoker invoker;
		Target previous = TARGET.get();
		TARGET.set(target);
		try {
			Registry registry = LocateRegistry.getRegistry(host, port, new ClientSocketFactory("registry"));
			invoker = (IRpcInvoker) registry.lookup(serviceInterface.getName());
		} catch (NotBoundException e) {
			throw new IllegalStateException(serviceInterface.getName() + " is not served on " + host + ":" + port, e);
		} finally {
			restore(previous);
		}
		return (T) Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] { serviceInterface },
				new InvocationHandler() {

					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() == Object.class) {
							return invokeObjectMethod(proxy, method, args, host, port, serviceInterface);
						}
						Target before = TARGET.get();
						TARGET.set(target);
						try {
							byte[] answer = invoker.invoke(keyDigest, signature(method),
									serialize(args == null ? new Object[0] : args));
							Object[] pair = (Object[]) deserialize(answer, serviceInterface.getClassLoader());
							if (pair[1] != null) {
								throw (Throwable) pair[1];
							}
							return pair[0];
						} finally {
							restore(before);
						}
					}
				});
	}

	private static Object invokeObjectMethod(Object proxy, Method method, Object[] args, String host, int port,
			Class<?> serviceInterface) {
		if (method.getName().equals("equals")) {
			return proxy == args[0];
		}
		if (method.getName().equals("hashCode")) {
			return System.identityHashCode(proxy);
		}
		return serviceInterface.getName() + "@" + host + ":" + port;
	}

	private static void restore(Target previous) {
		if (previous == null) {
			TARGET.remove();
		} else {
			TARGET.set(previous);
		}
	}

	static String signature(Method method) {
		StringBuilder sb = new StringBuilder(method.getName()).append('(');
		Class<?>[] types = method.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(types[i].getName());
		}
		return sb.append(')').toString();
	}

	private static byte[] digest(String key) {
		try {
			return MessageDigest.getInstance("SHA-256")
					.digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] serialize(Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(value);
		out.close();
		return bytes.toByteArray();
	}

	private static Object deserialize(byte[] data, final ClassLoader loader) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {

			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (loader != null) {
					try {
						return Class.forName(desc.getName(), false, loader);
					} catch (ClassNotFoundException e) {
						// fall back to the default resolution below
					}
				}
				return super.resolveClass(desc);
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * The served side of one service.
	 */
	private static class Invoker implements IRpcInvoker {

		private final Object service;

		private final ClassLoader loader;

		private final Map<String, Method> methods = new HashMap<String, Method>();

		Invoker(Class<?> serviceInterface, Object service) {
			this.service = service;
			this.loader = service.getClass().getClassLoader();
			for (Method method : serviceInterface.getMethods()) {
				methods.put(signature(method), method);
			}
		}

		public byte[] invoke(byte[] keyDigest, String methodSignature, byte[] arguments) throws RemoteException {
			if (keyDigest == null || !MessageDigest.isEqual(keyDigest, serviceKeyDigest)) {
				throw new SecurityException("Service key refused");
			}
			Method method = methods.get(methodSignature);
			if (method == null) {
				throw new UnsupportedOperationException("No service method " + methodSignature);
			}
			Object result = null;
			Throwable error = null;
			try {
				Object[] args = (Object[]) deserialize(arguments, loader);
				result = method.invoke(service, args);
			} catch (InvocationTargetException e) {
				error = e.getTargetException();
			} catch (Exception e) {
				error = e;
			}
			try {
				return serialize(new Object[] { result, error });
			} catch (IOException e) {
				try {
					return serialize(new Object[] { null, new RemoteException("Cannot send the result of "
							+ methodSignature + ": " + e.getMessage()) });
				} catch (IOException e2) {
					throw new RemoteException(e2.getMessage(), e2);
				}
			}
		}
	}

	private static class ServerEntry {

		final ClientSocketFactory clientSocketFactory;

		final ServerSocketFactory serverSocketFactory;

		Registry registry;

		final Map<String, Invoker> invokers = new HashMap<String, Invoker>();

		ServerEntry(ClientSocketFactory clientSocketFactory, ServerSocketFactory serverSocketFactory) {
			this.clientSocketFactory = clientSocketFactory;
			this.serverSocketFactory = serverSocketFactory;
		}
	}

	/**
	 * Host and timeouts of the calls of one service proxy.
	 */
	private static class Target {

		final String host;

		final int connectTimeout;

		final int readTimeout;

		Target(String host, int connectTimeout, int readTimeout) {
			this.host = host;
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
		}
	}

	/**
	 * Client sockets of a server's endpoint. Sent to the client inside the service stub; there
	 * it connects to the host the client asked for, with the client's timeouts. The id keeps the
	 * connections of different servers apart.
	 */
	private static class ClientSocketFactory implements RMIClientSocketFactory, Serializable {

		private static final long serialVersionUID = 4361796826931475313L;

		private final String id;

		ClientSocketFactory(String id) {
			this.id = id;
		}

		public Socket createSocket(String host, int port) throws IOException {
			Target target = TARGET.get();
			Socket socket = new Socket();
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			socket.connect(new InetSocketAddress(target != null ? target.host : host, port),
					target != null ? target.connectTimeout : DEFAULT_CONNECT_TIMEOUT);
			socket.setSoTimeout(target != null ? target.readTimeout : 0);
			return socket;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ClientSocketFactory && id.equals(((ClientSocketFactory) obj).id);
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}
	}

	/**
	 * Server sockets on one local address, or on all of them.
	 */
	private static class ServerSocketFactory implements RMIServerSocketFactory {

		private final InetAddress address;

		ServerSocketFactory(InetAddress address) {
			this.address = address;
		}

		public ServerSocket createServerSocket(int port) throws IOException {
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(address, port));
			return socket;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ServerSocketFactory && Objects.equals(address, ((ServerSocketFactory) obj).address);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(address);
		}
	}

}

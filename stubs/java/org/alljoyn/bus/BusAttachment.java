package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusSignalHandler;
import org.alljoyn.bus.annotation.Secure;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in bus library (stubs/): one program's connection to the bus. It meets the other
 * attachments, in this process or others, at the Router on 127.0.0.1. Calls, signals, the
 * password exchange and the router's news for this attachment run one at a time on its own
 * dispatch thread; a thread that calls out waits for the answer.
 */
public class BusAttachment {
	private static final long CONNECT_MS = 15000;
	private static final long CALL_MS = 30000;
	private static final Map<BusObject, BusAttachment> registered = Collections.synchronizedMap(new IdentityHashMap<BusObject, BusAttachment>());

	private Socket socket;
	private DataOutputStream out;
	private String uniqueName;
	private final AtomicInteger seq = new AtomicInteger();
	private final Map<Integer, CompletableFuture<Object[]>> pending = new ConcurrentHashMap<Integer, CompletableFuture<Object[]>>();
	private ExecutorService dispatcher;
	private final Map<String, BusObject> objects = new ConcurrentHashMap<String, BusObject>();
	private final List<Object> signalHandlers = new CopyOnWriteArrayList<Object>();
	private final Set<String> authenticated = ConcurrentHashMap.newKeySet();
	private final Set<Integer> joined = ConcurrentHashMap.newKeySet();
	private final Set<String> found = ConcurrentHashMap.newKeySet();
	private final ThreadLocal<MessageContext> context = new ThreadLocal<MessageContext>();
	private BusListener listener = new BusListener() {
	};
	private AuthListener authListener;
	private String mechanisms;

	/**
	 * applicationName is ignored in this stub, while the library keeps it as the attachment's
	 * application name.
	 */
	public BusAttachment(String applicationName) {
	}

	static BusAttachment registeredOn(BusObject object) {
		return registered.get(object);
	}

	/** A member of a bus interface, run for a proxy. */
	interface Member {
		Object run(Method method, Object[] args) throws Throwable;
	}

	/** A proxy of the interface that runs its members there and Object's own methods on owner. */
	static <T> T proxy(Class<T> iface, Object owner, Member member) {
		return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface},
				(proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(owner, args) : member.run(method, args)));
	}

	public void registerBusListener(BusListener listener) {
		this.listener = listener;
	}

	public void registerAuthListener(String mechanisms, AuthListener listener) {
		this.mechanisms = mechanisms;
		authListener = listener;
	}

	/** Forgets every peer that the password exchange passed, so the next secure call asks again. */
	public void clearKeyStore() {
		authenticated.clear();
	}

	public String getUniqueName() {
		return uniqueName;
	}

	/** The call or signal that the current thread is handling, or null. */
	public MessageContext getMessageContext() {
		return context.get();
	}

	/**
	 * The library's connect returns a Status; this one throws instead, after retrying for up to 15
	 * s and calling Router.spawn at most every 3 s.
	 */
	public synchronized void connect() throws BusException {
		if (socket != null) {
			throw new BusException("connected already");
		}
		long end = System.currentTimeMillis() + CONNECT_MS;
		long spawned = 0;
		while (true) {
			try {
				Socket s = new Socket("127.0.0.1", Router.port());
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				Object[] welcome = Wire.readFrame(in);
				socket = s;
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				uniqueName = (String) welcome[1];
				dispatcher = Executors.newSingleThreadExecutor(r -> daemon(r, "bus-dispatch " + uniqueName));
				daemon(() -> read(s, in), "bus-read " + uniqueName).start();
				return;
			} catch (IOException e) {
				long now = System.currentTimeMillis();
				if (now > end) {
					throw new BusException("no bus router: " + e.getMessage());
				}
				try {
					if (now - spawned > 3000) {
						spawned = now;
						Router.spawn();
					}
					Thread.sleep(100);
				} catch (IOException | InterruptedException e2) {
					throw new BusException("no bus router: " + e2.getMessage());
				}
			}
		}
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	public synchronized void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
			socket = null;
		}
		registered.values().removeIf(bus -> bus == this);
		objects.clear();
		signalHandlers.clear();
	}

	private void read(Socket s, DataInputStream in) {
		try {
			while (true) {
				Object[] f = Wire.readFrame(in);
				switch ((String) f[0]) {
				case "reply":
					CompletableFuture<Object[]> future = pending.remove(f[1]);
					if (future != null) {
						future.complete(f);
					}
					break;
				case "found":
					found.add((String) f[1]);
					dispatcher.execute(() -> listener.foundAdvertisedName((String) f[1]));
					break;
				case "lost":
					found.remove(f[1]);
					dispatcher.execute(() -> listener.lostAdvertisedName((String) f[1]));
					break;
				case "joined":
					dispatcher.execute(() -> listener.sessionJoined((short) (int) (Integer) f[1], (Integer) f[2], (String) f[3]));
					break;
				case "sessionLost":
					joined.remove(f[1]);
					dispatcher.execute(() -> listener.sessionLost((Integer) f[1]));
					break;
				case "call":
					dispatcher.execute(() -> handleCall((String) f[1], (Integer) f[2], (Integer) f[3], (byte[]) f[4]));
					break;
				case "auth":
					dispatcher.execute(() -> handleAuth((String) f[1], (Integer) f[2], (Integer) f[3], (String) f[4]));
					break;
				case "authFailed":
					dispatcher.execute(() -> {
						authenticated.remove(f[1]);
						if (authListener != null) {
							authListener.completed(mechanisms, (String) f[1], false);
						}
					});
					break;
				case "signal":
					dispatcher.execute(() -> handleSignal((String) f[1], (byte[]) f[3]));
					break;
				}
			}
		} catch (IOException e) {
			// the connection ended
		}
		for (Integer key : pending.keySet()) {
			CompletableFuture<Object[]> future = pending.remove(key);
			if (future != null) {
				future.complete(new Object[] {"reply", key, "the bus connection ended", 0, null});
			}
		}
		for (Integer id : joined) {
			dispatcher.execute(() -> listener.sessionLost(id));
		}
		joined.clear();
		for (String name : found) {
			dispatcher.execute(() -> listener.lostAdvertisedName(name));
		}
		found.clear();
		dispatcher.shutdown();
	}

	/** Sends a request to the router and waits for its reply: the error, a value and a payload. */
	private Object[] request(Object... fields) throws BusException {
		DataOutputStream o = out;
		if (o == null || socket == null) {
			throw new BusException("not connected");
		}
		int s = seq.incrementAndGet();
		CompletableFuture<Object[]> future = new CompletableFuture<Object[]>();
		pending.put(s, future);
		Object[] frame = new Object[fields.length + 1];
		frame[0] = fields[0];
		frame[1] = s;
		System.arraycopy(fields, 1, frame, 2, fields.length - 1);
		try {
			Wire.writeFrame(o, frame);
			Object[] reply = future.get(CALL_MS, TimeUnit.MILLISECONDS);
			if (reply[2] != null) {
				throw new BusException((String) reply[2]);
			}
			return reply;
		} catch (BusException e) {
			throw e;
		} catch (Exception e) {
			throw new BusException("no answer: " + e);
		} finally {
			pending.remove(s);
		}
	}

	private void send(Object... fields) {
		try {
			Wire.writeFrame(out, fields);
		} catch (IOException e) {
			// the connection ended: the reader fails what waits
		}
	}

	/**
	 * flags are ignored here, while the library applies them to the name request.
	 */
	public void requestName(String name, int flags) throws BusException {
		request("name", name);
	}

	public void releaseName(String name) throws BusException {
		request("release", name);
	}

	/**
	 * The library also takes a transport mask here.
	 */
	public void advertiseName(String name) throws BusException {
		request("advertise", name);
	}

	public void cancelAdvertiseName(String name) throws BusException {
		request("cancelAdvertise", name);
	}

	/** The router then reports each advertised name with that prefix, those there now included. */
	public void findAdvertisedName(String prefix) throws BusException {
		request("find", prefix);
	}

	public void cancelFindAdvertisedName(String prefix) throws BusException {
		request("cancelFind", prefix);
	}

	public void bindSessionPort(short port) throws BusException {
		request("bind", (int) port);
	}

	public void unbindSessionPort(short port) throws BusException {
		request("unbind", (int) port);
	}

	/** Joins the multipoint session of the port that the owner of the name bound; gives its id. */
	public int joinSession(String name, short port) throws BusException {
		// Returns the session id and takes no session options or listener, while the library
		// returns a Status and puts the id into a Mutable.IntegerValue.
		int id = (Integer) request("join", name, (int) port)[3];
		joined.add(id);
		return id;
	}

	public void leaveSession(int id) throws BusException {
		joined.remove(id);
		request("leave", id);
	}

	public void registerBusObject(BusObject object, String path) throws BusException {
		if (objects.putIfAbsent(path, object) != null) {
			throw new BusException("an object stands at " + path + " already");
		}
		registered.put(object, this);
	}

	public void unregisterBusObject(BusObject object) {
		objects.values().removeIf(o -> o == object);
		registered.remove(object);
	}

	public void registerSignalHandlers(Object handler) throws BusException {
		for (Method m : handler.getClass().getMethods()) {
			if (m.isAnnotationPresent(BusSignalHandler.class)) {
				signalHandlers.add(handler);
				return;
			}
		}
		throw new BusException("no signal handler methods");
	}

	public void unregisterSignalHandlers(Object handler) {
		signalHandlers.removeIf(h -> h == handler);
	}

	/**
	 * ifaces is ignored in this stub, while the library builds the proxy from that list.
	 */
	public ProxyBusObject getProxyBusObject(String busName, String path, int sessionId, Class<?>[] ifaces) {
		return new ProxyBusObject(this, busName, path, sessionId);
	}

	private static String ifaceName(Class<?> iface) {
		return iface.getAnnotation(BusInterface.class).name();
	}

	/** Runs the method on the object at the path in the peer, through the session. */
	Object call(String busName, int sessionId, String path, Method method, Object[] args) throws BusException {
		if (method.getDeclaringClass().isAnnotationPresent(Secure.class)) {
			authenticate(busName);
		}
		Object[] reply;
		try {
			reply = request("call", busName, sessionId, Wire.message(path, ifaceName(method.getDeclaringClass()),
					method.getName(), method.getParameterTypes(), args == null ? new Object[0] : args));
			return Wire.read(new DataInputStream(new ByteArrayInputStream((byte[]) reply[4])), method.getReturnType());
		} catch (IOException e) {
			throw new BusException(e.toString());
		}
	}

	void signal(int sessionId, Method method, Object[] args) throws BusException {
		try {
			request("signal", sessionId, Wire.message("", ifaceName(method.getDeclaringClass()), method.getName(),
					method.getParameterTypes(), args == null ? new Object[0] : args));
		} catch (IOException e) {
			throw new BusException(e.toString());
		}
	}

	/** The password exchange: equal passwords on both sides pass; the caller's side tries again until its listener gives up. */
	private void authenticate(String peer) throws BusException {
		if (authenticated.contains(peer)) {
			return;
		}
		if (authListener == null) {
			throw new BusException("no auth listener");
		}
		for (int count = 1;; count++) {
			AuthListener.PasswordRequest password = new AuthListener.PasswordRequest();
			if (!authListener.requested(mechanisms, peer, count, "", new AuthListener.AuthRequest[] {password})) {
				authListener.completed(mechanisms, peer, false);
				request("authFailed", peer, 0, null);
				throw new BusException("authentication failed");
			}
			char[] given = password.getPassword();
			if ((Integer) request("auth", peer, count, given == null ? null : new String(given))[3] == 1) {
				authenticated.add(peer);
				authListener.completed(mechanisms, peer, true);
				return;
			}
		}
	}

	private void handleAuth(String origin, int s, int count, String given) {
		boolean equal = false;
		if (authListener != null && given != null) {
			AuthListener.PasswordRequest password = new AuthListener.PasswordRequest();
			if (authListener.requested(mechanisms, origin, count, "", new AuthListener.AuthRequest[] {password})
					&& password.getPassword() != null) {
				equal = given.equals(new String(password.getPassword()));
			}
		}
		if (equal) {
			authenticated.add(origin);
			authListener.completed(mechanisms, origin, true);
		}
		send("result", origin, s, null, equal ? 1 : 0, null);
	}

	private void handleCall(String origin, int s, int sessionId, byte[] message) {
		String err = null;
		byte[] result = null;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
			String path = in.readUTF(), iface = in.readUTF(), member = in.readUTF();
			BusObject object = objects.get(path);
			Method method = object == null ? null : find(object.getClass(), iface, member);
			if (method == null) {
				err = "no such object or method: " + path + " " + iface + "." + member;
			} else if (method.getDeclaringClass().isAnnotationPresent(Secure.class) && !authenticated.contains(origin)) {
				err = "not authenticated";
			} else {
				Object[] args = Wire.readArgs(in, method.getParameterTypes());
				context.set(new MessageContext(origin));
				try {
					result = Wire.value(method.getReturnType(), method.invoke(object, args));
				} finally {
					context.remove();
				}
			}
		} catch (InvocationTargetException e) {
			err = "the method threw " + e.getCause();
		} catch (IOException | IllegalAccessException | RuntimeException e) {
			err = e.toString();
		}
		send("result", origin, s, err, 0, result);
	}

	private static Method find(Class<?> type, String iface, String member) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				BusInterface bi = i.getAnnotation(BusInterface.class);
				if (bi != null && bi.name().equals(iface)) {
					for (Method m : i.getMethods()) {
						if (m.getName().equals(member)) {
							return m;
						}
					}
				}
			}
		}
		return null;
	}

	private void handleSignal(String origin, byte[] message) {
		for (Object handler : signalHandlers) {
			for (Method m : handler.getClass().getMethods()) {
				BusSignalHandler h = m.getAnnotation(BusSignalHandler.class);
				if (h == null) {
					continue;
				}
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
					in.readUTF();
					if (!h.iface().equals(in.readUTF()) || !h.signal().equals(in.readUTF())) {
						continue;
					}
					Object[] args = Wire.readArgs(in, m.getParameterTypes());
					context.set(new MessageContext(origin));
					m.invoke(handler, args);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					context.remove();
				}
			}
		}
	}
}

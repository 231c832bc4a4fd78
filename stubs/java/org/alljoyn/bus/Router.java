/*
 * Runs as the one process that all attachments connect to. serve gives each socket its own thread
 * and a unique name built from the router's pid and a counter, then handles every request frame
 * while holding the Router's monitor, so the maps are changed by one thread at a time. A request
 * carries an op and a sequence number and is answered by a reply frame holding an error text or
 * null and an int value. Call and auth are instead passed to the destination and recorded in its
 * owed set; that client's later result frame is relayed to the caller as the reply. When a socket
 * ends, gone drops the client's names, adverts and hosted sessions, tells finders and joiners, and
 * answers its owed calls with an error.
 */
package org.alljoyn.bus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in bus library (stubs/): the router where every BusAttachment on this machine meets the
 * others, on 127.0.0.1 at the port of the system property alljoyn.bus.port (9956 by default). The
 * first attachment that finds none starts one in a process of its own; it ends once it has had no
 * attachment for ten seconds. It keeps the names, advertisements, finders and sessions, and
 * carries calls, their results and signals between attachments.
 */
public final class Router {
	static final int DEFAULT_PORT = 9956;
	private static final long IDLE_MS = 10000;

	static int port() {
		return Integer.getInteger("alljoyn.bus.port", DEFAULT_PORT);
	}

	/** Starts a router in a process of its own. */
	static void spawn() throws IOException {
		String java = System.getProperty("java.home") + "/bin/java";
		new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Router.class.getName(), String.valueOf(port()))
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
	}

	public static void main(String[] args) throws Exception {
		ServerSocket server;
		try {
			server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			return; // another router holds the port
		}
		new Router().serve(server);
	}

	private class Client {
		final String name;
		final DataOutputStream out;
		final Set<String> prefixes = new HashSet<String>();
		/** Calls and password exchanges waiting for this client's answer: origin and seq. */
		final Set<List<Object>> owed = new HashSet<List<Object>>();

		Client(String name, Socket socket) throws IOException {
			this.name = name;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		void send(Object... fields) {
			try {
				Wire.writeFrame(out, fields);
			} catch (IOException e) {
				// the reader of this client sees the end and drops it
			}
		}
	}

	private class Session {
		final int id;
		final String host;
		final Set<String> members = new LinkedHashSet<String>();

		Session(int id, String host) {
			this.id = id;
			this.host = host;
			members.add(host);
		}
	}

	private final Map<String, Client> clients = new HashMap<String, Client>();
	private final Map<String, String> owners = new HashMap<String, String>();
	private final Map<String, String> adverts = new HashMap<String, String>();
	private final Map<String, Session> bound = new HashMap<String, Session>();
	private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private int nextClient = 1;
	private int nextSession = 1001;
	private long idleSince = System.currentTimeMillis();

	private void serve(ServerSocket server) throws IOException {
		Thread idle = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (this) {
					if (clients.isEmpty() && System.currentTimeMillis() - idleSince > IDLE_MS) {
						System.exit(0);
					}
				}
			}
		});
		idle.setDaemon(true);
		idle.start();
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private void serve(Socket socket) {
		Client client = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			synchronized (this) {
				client = new Client(":" + ProcessHandle.current().pid() + "." + nextClient++, socket);
				clients.put(client.name, client);
			}
			client.send("welcome", client.name);
			while (true) {
				Object[] f = Wire.readFrame(in);
				synchronized (this) {
					handle(client, f);
				}
			}
		} catch (IOException e) {
			// the attachment went away
		}
		if (client != null) {
			synchronized (this) {
				gone(client);
			}
		}
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}

	private String resolve(String name) {
		if (clients.containsKey(name)) {
			return name;
		}
		return owners.containsKey(name) ? owners.get(name) : adverts.get(name);
	}

	private void handle(Client c, Object[] f) {
		String op = (String) f[0];
		if (op.equals("result")) {
			Client origin = clients.get(f[1]);
			c.owed.remove(Arrays.asList(f[1], f[2]));
			if (origin != null) {
				origin.send("reply", f[2], f[3], f[4], f[5]);
			}
			return;
		}
		int seq = (Integer) f[1];
		String err = null;
		int value = 0;
		switch (op) {
		case "name": {
			String owner = owners.get(f[2]);
			if (owner != null && !owner.equals(c.name)) {
				err = "the name is taken";
			} else {
				owners.put((String) f[2], c.name);
			}
			break;
		}
		case "release":
			if (!c.name.equals(owners.get(f[2]))) {
				err = "the name is not owned";
			} else {
				owners.remove(f[2]);
			}
			break;
		case "advertise": {
			String owner = adverts.get(f[2]);
			if (owner != null && !owner.equals(c.name)) {
				err = "the name is advertised already";
			} else if (owner == null) {
				adverts.put((String) f[2], c.name);
				tellFinders("found", (String) f[2]);
			}
			break;
		}
		case "cancelAdvertise":
			if (!c.name.equals(adverts.get(f[2]))) {
				err = "the name is not advertised";
			} else {
				adverts.remove(f[2]);
				tellFinders("lost", (String) f[2]);
			}
			break;
		case "find":
			if (!c.prefixes.add((String) f[2])) {
				err = "already finding that prefix";
			} else {
				for (String name : adverts.keySet()) {
					if (name.startsWith((String) f[2])) {
						c.send("found", name);
					}
				}
			}
			break;
		case "cancelFind":
			if (!c.prefixes.remove(f[2])) {
				err = "not finding that prefix";
			}
			break;
		case "bind": {
			String key = c.name + "/" + f[2];
			if (bound.containsKey(key)) {
				err = "the port is bound already";
			} else {
				Session s = new Session(nextSession++, c.name);
				bound.put(key, s);
				sessions.put(s.id, s);
			}
			break;
		}
		case "unbind": {
			Session s = bound.remove(c.name + "/" + f[2]);
			if (s == null) {
				err = "the port is not bound";
			} else {
				end(s);
			}
			break;
		}
		case "join": {
			String host = resolve((String) f[2]);
			Session s = host == null ? null : bound.get(host + "/" + f[3]);
			if (s == null) {
				err = "no such session";
			} else if (!s.members.add(c.name)) {
				err = "already joined";
			} else {
				value = s.id;
				clients.get(s.host).send("joined", f[3], s.id, c.name);
			}
			break;
		}
		case "leave": {
			Session s = sessions.get(f[2]);
			if (s == null || s.host.equals(c.name) || !s.members.remove(c.name)) {
				err = "not a joiner of that session";
			}
			break;
		}
		case "call":
		case "auth":
		case "authFailed": {
			String dest = resolve((String) f[2]);
			Session s = op.equals("call") && (Integer) f[3] != 0 ? sessions.get(f[3]) : null;
			if (dest == null) {
				err = "no such peer";
			} else if (op.equals("call") && (Integer) f[3] != 0 && (s == null || !s.members.contains(c.name) || !s.members.contains(dest))) {
				err = "no such session";
			} else if (op.equals("authFailed")) {
				clients.get(dest).send("authFailed", c.name);
			} else {
				Client d = clients.get(dest);
				d.owed.add(Arrays.asList(c.name, seq));
				d.send(op, c.name, seq, f[3], f[4]);
				return; // the destination's result answers
			}
			break;
		}
		case "signal": {
			Session s = sessions.get(f[2]);
			if (s == null || !s.members.contains(c.name)) {
				err = "no such session";
			} else {
				for (String member : s.members) {
					if (!member.equals(c.name)) {
						clients.get(member).send("signal", c.name, s.id, f[3]);
					}
				}
			}
			break;
		}
		default:
			err = "unknown request " + op;
		}
		c.send("reply", seq, err, value, null);
	}

	private void tellFinders(String what, String name) {
		for (Client finder : clients.values()) {
			for (String prefix : finder.prefixes) {
				if (name.startsWith(prefix)) {
					finder.send(what, name);
					break;
				}
			}
		}
	}

	/** The session ends: every member but its host is told. */
	private void end(Session s) {
		sessions.remove(s.id);
		for (String member : s.members) {
			if (!member.equals(s.host) && clients.containsKey(member)) {
				clients.get(member).send("sessionLost", s.id);
			}
		}
	}

	private void gone(Client c) {
		clients.remove(c.name);
		if (clients.isEmpty()) {
			idleSince = System.currentTimeMillis();
		}
		owners.values().removeIf(c.name::equals);
		for (String name : new ArrayList<String>(adverts.keySet())) {
			if (adverts.get(name).equals(c.name)) {
				adverts.remove(name);
				tellFinders("lost", name);
			}
		}
		for (String key : new ArrayList<String>(bound.keySet())) {
			if (bound.get(key).host.equals(c.name)) {
				end(bound.remove(key));
			}
		}
		for (Session s : sessions.values()) {
			s.members.remove(c.name);
		}
		for (List<Object> owed : c.owed) {
			Client origin = clients.get(owed.get(0));
			if (origin != null) {
				origin.send("reply", owed.get(1), "the peer went away", 0, null);
			}
		}
	}
}

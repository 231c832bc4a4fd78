/*
 * writeFrame encodes the whole frame into a buffer first, then sends its length and bytes while
 * locked on the stream, so frames sent from several threads never interleave; readFrame reads that
 * length, then each field by its tag byte, and gives null for any other tag. Values carry no type
 * information, so write and read must be given the same declared types. Every non-primitive value
 * starts with a presence flag and arrays with their length. Other classes go through their public
 * fields in @Position order, and read rebuilds them through a no-argument constructor.
 */
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.Position;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in bus library (stubs/): frames between attachments and the router (a list of strings,
 * ints and byte arrays), and values passed by declared type: primitives, String, arrays, and
 * classes whose fields carry @Position.
 */
final class Wire {
	private Wire() {
	}

	static void writeFrame(DataOutputStream out, Object... fields) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeInt(fields.length);
		for (Object field : fields) {
			if (field == null) {
				data.writeByte('N');
			} else if (field instanceof String) {
				data.writeByte('S');
				data.writeUTF((String) field);
			} else if (field instanceof Integer) {
				data.writeByte('I');
				data.writeInt((Integer) field);
			} else {
				byte[] b = (byte[]) field;
				data.writeByte('Y');
				data.writeInt(b.length);
				data.write(b);
			}
		}
		synchronized (out) {
			out.writeInt(bytes.size());
			bytes.writeTo(out);
			out.flush();
		}
	}

	static Object[] readFrame(DataInputStream in) throws IOException {
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(frame));
		Object[] fields = new Object[data.readInt()];
		for (int i = 0; i < fields.length; i++) {
			switch (data.readByte()) {
			case 'S':
				fields[i] = data.readUTF();
				break;
			case 'I':
				fields[i] = data.readInt();
				break;
			case 'Y':
				byte[] b = new byte[data.readInt()];
				data.readFully(b);
				fields[i] = b;
				break;
			default:
				fields[i] = null;
			}
		}
		return fields;
	}

	/** A call or signal: the path, the interface's bus name, the member and its arguments. */
	static byte[] message(String path, String iface, String member, Class<?>[] types, Object[] args) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(path);
		out.writeUTF(iface);
		out.writeUTF(member);
		for (int i = 0; i < types.length; i++) {
			write(out, types[i], args[i]);
		}
		return bytes.toByteArray();
	}

	static byte[] value(Class<?> type, Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		write(new DataOutputStream(bytes), type, value);
		return bytes.toByteArray();
	}

	static void write(DataOutputStream out, Class<?> type, Object v) throws IOException {
		if (type == void.class || type == Void.class) {
			return;
		} else if (type == int.class) {
			out.writeInt((Integer) v);
		} else if (type == boolean.class) {
			out.writeBoolean((Boolean) v);
		} else if (type == byte.class) {
			out.writeByte((Byte) v);
		} else if (type == short.class) {
			out.writeShort((Short) v);
		} else if (type == long.class) {
			out.writeLong((Long) v);
		} else if (type == float.class) {
			out.writeFloat((Float) v);
		} else if (type == double.class) {
			out.writeDouble((Double) v);
		} else if (type == char.class) {
			out.writeChar((Character) v);
		} else {
			out.writeBoolean(v != null);
			if (v == null) {
				return;
			}
			if (type == String.class) {
				out.writeUTF((String) v);
			} else if (type.isArray()) {
				int n = Array.getLength(v);
				out.writeInt(n);
				for (int i = 0; i < n; i++) {
					write(out, type.getComponentType(), Array.get(v, i));
				}
			} else {
				try {
					for (Field f : fields(type)) {
						write(out, f.getType(), f.get(v));
					}
				} catch (IllegalAccessException e) {
					throw new IOException(e);
				}
			}
		}
	}

	static Object read(DataInputStream in, Class<?> type) throws IOException {
		if (type == void.class || type == Void.class) {
			return null;
		} else if (type == int.class) {
			return in.readInt();
		} else if (type == boolean.class) {
			return in.readBoolean();
		} else if (type == byte.class) {
			return in.readByte();
		} else if (type == short.class) {
			return in.readShort();
		} else if (type == long.class) {
			return in.readLong();
		} else if (type == float.class) {
			return in.readFloat();
		} else if (type == double.class) {
			return in.readDouble();
		} else if (type == char.class) {
			return in.readChar();
		}
		if (!in.readBoolean()) {
			return null;
		}
		if (type == String.class) {
			return in.readUTF();
		} else if (type.isArray()) {
			int n = in.readInt();
			Object array = Array.newInstance(type.getComponentType(), n);
			for (int i = 0; i < n; i++) {
				Array.set(array, i, read(in, type.getComponentType()));
			}
			return array;
		}
		try {
			Object v = type.getDeclaredConstructor().newInstance();
			for (Field f : fields(type)) {
				f.set(v, read(in, f.getType()));
			}
			return v;
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	static Object[] readArgs(DataInputStream in, Class<?>[] types) throws IOException {
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			args[i] = read(in, types[i]);
		}
		return args;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getFields()) {
			if (f.isAnnotationPresent(Position.class)) {
				fields.add(f);
			}
		}
		fields.sort(Comparator.comparingInt(f -> f.getAnnotation(Position.class).value()));
		return fields;
	}
}

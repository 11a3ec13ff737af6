/*
 * Converts HttpCookie objects to and from hex strings through Java object serialization of this
 * wrapper. encodeCookie puts the cookie into the transient field and serializes the wrapper, and
 * the private writeObject hook writes the cookie's attributes one by one. decodeCookie turns the
 * hex back into bytes and deserializes a new wrapper, whose readObject rebuilds the cookie in the
 * same field order. Either direction returns null when the stream fails.
 */
package com.ralvaren.android.staff.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

import timber.log.Timber;

public class SerializableCookie implements Serializable {
    private static final String TAG = SerializableCookie.class.getSimpleName();
    /**
     * Set by encodeCookie before writing, or by readObject on the new instance while decoding.
     */
    private transient HttpCookie cookie;

    /**
     * Each byte becomes two lowercase hex digits, zero-padded, with 0xFF & b removing the sign.
     * Byte 10 gives "0a" and byte -1 gives "ff".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Expects an even-length string of hex digits and reads two characters per byte. "0aff" gives
     * {10, -1}.
     */
    private byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * HttpCookie is not Serializable, so the wrapper writes the cookie's attributes itself.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The field order and types here must match readObject exactly, or decoding reads the
        // wrong values.
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Java evaluates arguments left to right, so the name is read before the value.
        cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
        cookie.setComment((String) in.readObject());
        cookie.setCommentURL((String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setMaxAge(in.readLong());
        cookie.setPath((String) in.readObject());
        cookie.setPortlist((String) in.readObject());
        cookie.setVersion(in.readInt());
        cookie.setSecure(in.readBoolean());
        cookie.setDiscard(in.readBoolean());
    }

    /**
     * Returns the cookie built by the deserialized instance, not this one's field. It returns null
     * on stream or class errors.
     */
    public HttpCookie decodeCookie(String cookieString) {
        byte[] bytes = this.hexToBytes(cookieString);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            SerializableCookie serializableCookie = (SerializableCookie) objectInputStream.readObject();
            return serializableCookie.cookie;
        } catch (IOException e) {
            Timber.tag(TAG).d("IOException in decodeCookie: %s", e.getMessage());
        } catch (ClassNotFoundException e) {
            Timber.tag(TAG).d("ClassNotFoundException in decodeCookie: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Overwrites this instance's field, then serializes the whole wrapper so the custom
     * writeObject runs. It returns null if the stream throws.
     */
    public String encodeCookie(HttpCookie cookie) {
        this.cookie = cookie;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this);
        } catch (IOException e) {
            Timber.tag(TAG).d("IOException in encodeCookie: %s", e.getMessage());
            return null;
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        return this.bytesToHex(bytes);
    }
}

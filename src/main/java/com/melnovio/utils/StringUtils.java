package com.melnovio.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class StringUtils {

    /** Java-serializes an object into Base64 text. */
    public static String convertObjectToString(Serializable object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        byte[] data = bytes.toByteArray();
        return Base64.encode(data, 0, data.length);
    }

    public static Object convertStringToObject(String text) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static boolean containChinese(String text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                    return true;
                }
            }
        }
        return false;
    }
}

package cn.renrevik.easyencryption.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson with the field names as JSON keys. An int field given "" (the server's empty id of a new
 * user) reads as 0 instead of failing.
 */
public class GSonUtil {

    private static final TypeAdapter<Number> INT_ADAPTER = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (in.peek() == JsonToken.STRING) {
                String text = in.nextString().trim();
                return text.isEmpty() ? 0 : Integer.valueOf(text);
            }
            return in.nextInt();
        }
    };

    public static Gson createGSon() {
        return new GsonBuilder()
                .registerTypeAdapter(int.class, INT_ADAPTER)
                .registerTypeAdapter(Integer.class, INT_ADAPTER)
                .create();
    }
}

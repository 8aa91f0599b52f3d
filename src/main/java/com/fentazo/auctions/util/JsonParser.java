/*
 * Provides one shared Gson, built once, that reads and writes java.util.Date through
 * ServerDateFormat's UTC text. Every read failure becomes an unchecked JsonParsingException.
 * fromJson decodes the stream as UTF-8, closes it when done and never returns null; toJson
 * serializes with the same Date adapter.
 */
package com.fentazo.auctions.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Date;

/** Over Gson, with dates in ServerDateFormat's form. */
public class JsonParser {

    private static final JsonParser INSTANCE = new JsonParser();

    private final Gson mGson;

    private JsonParser() {
        final ServerDateFormat dateFormat = new ServerDateFormat();
        // nullSafe() makes a JSON null read as a null Date and a null Date write as JSON null,
        // without reaching the format.
        mGson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date value) throws IOException {
                out.value(dateFormat.formatWithMilliseconds(value));
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                try {
                    return dateFormat.parse(in.nextString());
                } catch (ParseException e) {
                    // ParseException is checked, so it is rewrapped as Gson's JsonParseException,
                    // which fromJson then turns into a JsonParsingException.
                    throw new JsonParseException(e);
                }
            }
        }.nullSafe()).create();
    }

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(InputStream is, Class<T> clazz) {
        // Closing the reader in try-with-resources also closes the caller's stream.
        try (Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            T result = mGson.fromJson(reader, clazz);
            // Gson returns null for an empty stream, so an empty body fails here instead of
            // reaching the caller as null.
            if (result == null) {
                throw new JsonParsingException("Empty body", null);
            }
            return result;
        } catch (JsonParseException | IOException e) {
            throw new JsonParsingException(e.getMessage(), e);
        }
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }

    public static class JsonParsingException extends RuntimeException {

        public JsonParsingException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}

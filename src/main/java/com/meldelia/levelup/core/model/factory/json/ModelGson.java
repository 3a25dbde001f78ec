package com.meldelia.levelup.core.model.factory.json;

import android.support.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.RequiredField;
import com.meldelia.levelup.core.util.DateUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads models with Gson: snake_case keys, money as an integer of cents, dates in the API format
 * of {@link DateUtils}. A field marked {@link RequiredField} that is missing fails the read with a
 * {@link JsonParseException}.
 */
public final class ModelGson {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(MonetaryValue.class, new MoneyAdapter().nullSafe())
            .registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
            .registerTypeAdapterFactory(new RequiredFieldsFactory())
            .create();

    /**
     * Reads {@code {"<key>": {...}}}.
     *
     * @param json the JSON text.
     * @param key the model key.
     * @param type the model class.
     * @param <T> the model type.
     * @return the model.
     * @throws JsonParseException if the text holds no such model.
     */
    @NonNull
    public static <T> T fromWrapped(@NonNull final String json, @NonNull final String key,
            @NonNull final Class<T> type) {
        return fromWrapped(parse(json), key, type);
    }

    /**
     * Reads a JSON array of {@code {"<key>": {...}}} objects.
     *
     * @param json the JSON text.
     * @param key the model key.
     * @param type the model class.
     * @param <T> the model type.
     * @return the models, in the array's order.
     * @throws JsonParseException if the text is no such array.
     */
    @NonNull
    public static <T> List<T> fromWrappedList(@NonNull final String json,
            @NonNull final String key, @NonNull final Class<T> type) {
        final JsonElement element = parse(json);
        if (!element.isJsonArray()) {
            throw new JsonParseException("Expected an array of " + key);
        }
        final JsonArray array = element.getAsJsonArray();
        final List<T> list = new ArrayList<T>(array.size());
        for (final JsonElement item : array) {
            list.add(fromWrapped(item, key, type));
        }
        return list;
    }

    @NonNull
    private static JsonElement parse(@NonNull final String json) {
        try {
            return JsonParser.parseString(json);
        } catch (final IllegalStateException e) {
            throw new JsonParseException(e);
        }
    }

    @NonNull
    private static <T> T fromWrapped(@NonNull final JsonElement element, @NonNull final String key,
            @NonNull final Class<T> type) {
        if (!element.isJsonObject() || !element.getAsJsonObject().has(key)) {
            throw new JsonParseException("Expected " + key);
        }
        final T model = GSON.fromJson(element.getAsJsonObject().get(key), type);
        if (null == model) {
            throw new JsonParseException("Expected " + key);
        }
        return model;
    }

    private ModelGson() {
        throw new UnsupportedOperationException();
    }

    /**
     * Money as an integer of cents.
     */
    private static final class MoneyAdapter extends TypeAdapter<MonetaryValue> {
        @Override
        public void write(final JsonWriter out, final MonetaryValue value) throws IOException {
            out.value(value.getAmount());
        }

        @Override
        public MonetaryValue read(final JsonReader in) throws IOException {
            return new MonetaryValue(in.nextLong());
        }
    }

    /**
     * Dates in the API format.
     */
    private static final class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(final JsonWriter out, final Date value) throws IOException {
            out.value(DateUtils.formatDate(value));
        }

        @Override
        public Date read(final JsonReader in) throws IOException {
            final String text = in.nextString();
            try {
                return DateUtils.parseDate(text, DateUtils.getTimeZone());
            } catch (final ParseException e) {
                throw new JsonParseException(text, e);
            }
        }
    }

    /**
     * Checks the {@link RequiredField}s of each model read.
     */
    private static final class RequiredFieldsFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> typeToken) {
            final List<Field> required = new ArrayList<Field>();
            for (final Field field : typeToken.getRawType().getDeclaredFields()) {
                if (field.isAnnotationPresent(RequiredField.class)) {
                    field.setAccessible(true);
                    required.add(field);
                }
            }
            if (required.isEmpty()) {
                return null;
            }
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
            return new TypeAdapter<T>() {
                @Override
                public void write(final JsonWriter out, final T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(final JsonReader in) throws IOException {
                    if (JsonToken.NULL == in.peek()) {
                        in.nextNull();
                        return null;
                    }
                    final T model = delegate.read(in);
                    for (final Field field : required) {
                        try {
                            if (null == field.get(model)) {
                                throw new JsonParseException("Missing " + field.getName());
                            }
                        } catch (final IllegalAccessException e) {
                            throw new JsonParseException(e);
                        }
                    }
                    return model;
                }
            };
        }
    }
}

package ch.nth.simpleplist.parser;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;
import ch.nth.simpleplist.util.InstantiationException;

import java.lang.reflect.Field;
import java.nio.charset.Charset;

/**
 * Reader on top of dd-plist: each field annotated with {@link Property} takes the string entry of
 * its name, each field annotated with {@link Dictionary} is read from the nested dictionary of its
 * name, with the field's own type.
 */
public class DdReader implements Reader {

    @Override
    public <T> T read(Class<T> type, String plist) throws PlistParseException {
        NSObject root;
        try {
            // The text is parsed as UTF-8 bytes. Any parser failure is wrapped, so callers see
            // only PlistParseException.
            root = PropertyListParser.parse(plist.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            throw new PlistParseException("not a plist", e);
        }
        // Fields are looked up by key, so only a dictionary root can fill them.
        if (!(root instanceof NSDictionary)) {
            throw new PlistParseException("the plist root is not a dictionary");
        }
        return read(type, (NSDictionary) root);
    }

    private <T> T read(Class<T> type, NSDictionary dictionary) throws PlistParseException {
        T instance;
        try {
            instance = newInstance(type);
        } catch (InstantiationException e) {
            throw new PlistParseException(e.getMessage(), e);
        }

        // This walks up to Object but not into it, so annotated superclass fields are filled as
        // well. Subclass fields come first.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Property property = field.getAnnotation(Property.class);
                Dictionary nested = field.getAnnotation(Dictionary.class);
                // If a field carries both annotations, Property wins and Dictionary is ignored.
                if (property != null) {
                    NSObject value = entry(dictionary, property.name(), property.required());
                    // A non-string entry such as a number or date is stored as its toString text.
                    if (value != null) {
                        set(instance, field, value instanceof NSString
                                ? ((NSString) value).getContent() : value.toString());
                    }
                } else if (nested != null) {
                    NSObject value = entry(dictionary, nested.name(), nested.required());
                    // The nested read uses the field's declared type, so that type also needs a
                    // no-argument constructor. A present entry of another kind is an error, not a
                    // skip.
                    if (value instanceof NSDictionary) {
                        set(instance, field, read(field.getType(), (NSDictionary) value));
                    } else if (value != null) {
                        throw new PlistParseException("entry is not a dictionary: " + nested.name());
                    }
                }
            }
        }
        return instance;
    }

    private static NSObject entry(NSDictionary dictionary, String name, boolean required)
            throws PlistParseException {
        NSObject value = dictionary.objectForKey(name);
        // Only required entries fail here. An optional absent entry comes back as null and the
        // caller leaves the field untouched.
        if (value == null && required) {
            throw new PlistParseException("missing required entry: " + name);
        }
        return value;
    }

    private static <T> T newInstance(Class<T> type) throws InstantiationException {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // The cause is folded into the message, and read passes that message on.
            throw new InstantiationException("cannot create " + type.getName() + ": " + e);
        }
    }

    private static void set(Object instance, Field field, Object value) throws PlistParseException {
        try {
            // This is needed because annotated fields are usually private.
            field.setAccessible(true);
            field.set(instance, value);
        } catch (Exception e) {
            throw new PlistParseException("cannot set " + field.getName(), e);
        }
    }
}

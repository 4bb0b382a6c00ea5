/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served
 * here: maps the app's beans to and from the database's plain values with Firebase's rules. A
 * bean has a no-argument constructor; its properties are public getters (getX/isX, named by the
 * rest of the name with its leading capitals lowered) and public fields, set through setters
 * (setX) or fields; @PropertyName renames, @Exclude leaves out, @IgnoreExtraProperties silences
 * the warning for keys the class has no property for.
 */
package com.google.firebase.database.core.utilities.encoding;

import android.util.Log;

import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.PropertyName;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomClassMapper {
    private static final String TAG = "ClassMapper";

    private static final Map<Class<?>, BeanMapper> MAPPERS = new ConcurrentHashMap<>();

    /** Plain Java values (Map, List, String, Long/Integer/Double, Boolean) of a written object. */
    public static Object convertToPlainJavaTypes(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) {
            return o;
        }
        if (o instanceof Number) {
            // Short and Byte values pass through unchanged here. The Firebase client accepts only
            // Long, Integer, Double and Float, and it throws a DatabaseException naming the type
            // for any other Number.
            if (o instanceof Long || o instanceof Integer || o instanceof Double || o instanceof Float
                    || o instanceof Short || o instanceof Byte) {
                return o;
            }
            throw new DatabaseException("Numbers of type " + o.getClass().getSimpleName()
                    + " are not supported, please use an int, long, float or double");
        }
        if (o instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        }
        if (o instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                result.put((String) e.getKey(), convertToPlainJavaTypes(e.getValue()));
            }
            return result;
        }
        if (o instanceof Collection) {
            if (!(o instanceof List)) {
                throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) o) {
                result.add(convertToPlainJavaTypes(item));
            }
            return result;
        }
        if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (o instanceof Enum) {
            return enumName((Enum<?>) o);
        }
        return mapper(o.getClass()).serialize(o);
    }

    /** The plain value (as DataSnapshot.getValue() gives it) converted to the class. */
    public static <T> T convertToCustomClass(Object o, Class<T> clazz) {
        return deserializeToClass(o, clazz);
    }

    @SuppressWarnings("unchecked")
    private static <T> T deserializeToType(Object o, Type type) {
        if (o == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            if (List.class.isAssignableFrom(raw)) {
                if (!(o instanceof List)) {
                    throw new DatabaseException("Expected a List while deserializing, but got a "
                            + o.getClass());
                }
                List<Object> result = new ArrayList<>();
                for (Object item : (List<?>) o) {
                    result.add(deserializeToType(item, p.getActualTypeArguments()[0]));
                }
                return (T) result;
            }
            // The key type argument of the Map is never checked here. The Firebase client throws a
            // DatabaseException for a Map whose key type is not String.
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = expectMap(o);
                Map<String, Object> result = new HashMap<>();
                for (Map.Entry<String, Object> e : map.entrySet()) {
                    result.put(e.getKey(), deserializeToType(e.getValue(), p.getActualTypeArguments()[1]));
                }
                return (T) result;
            }
            throw new DatabaseException("Collections are not supported, please use Lists instead");
        }
        if (type instanceof WildcardType) {
            // A wildcard is read as its upper bound here. The Firebase client instead throws a
            // DatabaseException for any generic wildcard type.
            return deserializeToType(o, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof Class) {
            return (T) deserializeToClass(o, (Class<?>) type);
        }
        throw new DatabaseException("Type not supported: " + type);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static <T> T deserializeToClass(Object o, Class<T> clazz) {
        if (o == null) {
            return null;
        }
        if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class
                || clazz == Character.class) {
            return (T) deserializeToPrimitive(o, clazz);
        }
        if (clazz == String.class) {
            if (o instanceof String) {
                return (T) o;
            }
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName()
                    + " to String");
        }
        if (clazz == Object.class) {
            return (T) o;
        }
        // Map and List targets hand back the plain value unconverted here. The Firebase client
        // rejects Map.class and List.class with the DatabaseException that asks for a
        // GenericTypeIndicator, because both classes have type parameters.
        if (Map.class.isAssignableFrom(clazz)) {
            return (T) expectMap(o);
        }
        if (List.class.isAssignableFrom(clazz)) {
            if (o instanceof List) {
                return (T) o;
            }
            throw new DatabaseException("Expected a List while deserializing, but got a " + o.getClass());
        }
        if (clazz.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (clazz.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + clazz.getName() + " has generic type parameters, "
                    + "please use GenericTypeIndicator instead");
        }
        if (clazz.isEnum()) {
            if (!(o instanceof String)) {
                throw new DatabaseException("Expected a String while deserializing to enum " + clazz
                        + " but got a " + o.getClass());
            }
            for (Object constant : clazz.getEnumConstants()) {
                if (enumName((Enum<?>) constant).equals(o)) {
                    return (T) constant;
                }
            }
            throw new DatabaseException("Could not find enum value of " + clazz.getName()
                    + " for value \"" + o + "\"");
        }
        return (T) mapper(clazz).deserialize(expectMap(o));
    }

    private static Object deserializeToPrimitive(Object o, Class<?> clazz) {
        if (clazz == Integer.class || clazz == int.class) {
            if (o instanceof Integer) {
                return o;
            }
            if (o instanceof Long || o instanceof Double) {
                double d = ((Number) o).doubleValue();
                if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                    return ((Number) o).intValue();
                }
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + d
                        + ". Did you mean to use a long or double instead of an int?");
            }
            throw failedToConvert(o, "int");
        }
        if (clazz == Boolean.class || clazz == boolean.class) {
            if (o instanceof Boolean) {
                return o;
            }
            throw failedToConvert(o, "boolean");
        }
        if (clazz == Double.class || clazz == double.class) {
            return convertDouble(o);
        }
        if (clazz == Long.class || clazz == long.class) {
            if (o instanceof Integer || o instanceof Long) {
                return ((Number) o).longValue();
            }
            if (o instanceof Double) {
                double d = (Double) o;
                if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                    return (long) d;
                }
                throw new DatabaseException("Numeric value out of 64-bit long range: " + d
                        + ". Did you mean to use a double instead of a long?");
            }
            throw failedToConvert(o, "long");
        }
        if (clazz == Float.class || clazz == float.class) {
            return convertDouble(o).floatValue();
        }
        throw new DatabaseException("Deserializing values to " + clazz.getSimpleName()
                + " is not supported");
    }

    private static Double convertDouble(Object o) {
        // A Long is widened to double here with no check. The Firebase client throws a
        // DatabaseException when a Long loses precision on the way to double. For example, 2^53 +
        // 1 comes back as 2^53.
        if (o instanceof Integer || o instanceof Long || o instanceof Double) {
            return ((Number) o).doubleValue();
        }
        throw failedToConvert(o, "double");
    }

    private static DatabaseException failedToConvert(Object o, String type) {
        return new DatabaseException("Failed to convert a value of type " + o.getClass().getName()
                + " to " + type);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> expectMap(Object o) {
        if (o instanceof Map) {
            return (Map<String, Object>) o;
        }
        // A List is turned into a map keyed by index here, and null items are dropped, so ["a",
        // null, "c"] gives {"0": "a", "2": "c"}. The Firebase client does not do this: it throws
        // the "Expected a Map" DatabaseException for a List.
        if (o instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<?> list = (List<?>) o;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    map.put(String.valueOf(i), list.get(i));
                }
            }
            return map;
        }
        throw new DatabaseException("Expected a Map while deserializing, but got a " + o.getClass());
    }

    private static String enumName(Enum<?> e) {
        try {
            PropertyName name = e.getDeclaringClass().getField(e.name()).getAnnotation(PropertyName.class);
            return name != null ? name.value() : e.name();
        } catch (NoSuchFieldException ex) {
            return e.name();
        }
    }

    private static BeanMapper mapper(Class<?> clazz) {
        BeanMapper mapper = MAPPERS.get(clazz);
        if (mapper == null) {
            mapper = new BeanMapper(clazz);
            MAPPERS.put(clazz, mapper);
        }
        return mapper;
    }

    private static final class BeanMapper {
        private final Class<?> clazz;
        private final Constructor<?> constructor;
        private final boolean warnOnUnknownProperties;
        /** Lower-cased name to property name. */
        private final Map<String, String> properties = new LinkedHashMap<>();
        private final Map<String, Method> getters = new HashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();

        BeanMapper(Class<?> clazz) {
            this.clazz = clazz;
            this.warnOnUnknownProperties = !clazz.isAnnotationPresent(IgnoreExtraProperties.class);
            Constructor<?> c;
            try {
                c = clazz.getDeclaredConstructor();
                c.setAccessible(true);
            } catch (NoSuchMethodException e) {
                c = null;
            }
            this.constructor = c;
            for (Method m : clazz.getMethods()) {
                if (isGetter(m)) {
                    String name = propertyName(m);
                    addProperty(name);
                    m.setAccessible(true);
                    getters.put(name, m);
                }
            }
            for (Field f : clazz.getFields()) {
                if (isField(f)) {
                    addProperty(propertyName(f));
                }
            }
            // A class with no getters and no public fields is not rejected here, so it serializes
            // to an empty map. The Firebase client throws a DatabaseException saying no properties
            // to serialize were found on the class.
            Class<?> current = clazz;
            do {
                for (Method m : current.getDeclaredMethods()) {
                    if (isSetter(m)) {
                        String name = propertyName(m);
                        String known = properties.get(name.toLowerCase(Locale.US));
                        if (known != null && !known.equals(name)) {
                            throw new DatabaseException("Found setter with invalid case-sensitive name: "
                                    + m.getName());
                        }
                        if (!setters.containsKey(name)) {
                            m.setAccessible(true);
                            setters.put(name, m);
                        }
                    }
                }
                for (Field f : current.getDeclaredFields()) {
                    String name = propertyName(f);
                    if (properties.containsKey(name.toLowerCase(Locale.US)) && !fields.containsKey(name)
                            && !Modifier.isStatic(f.getModifiers())
                            && !f.isAnnotationPresent(Exclude.class)) {
                        f.setAccessible(true);
                        fields.put(name, f);
                    }
                }
                current = current.getSuperclass();
            } while (current != null && current != Object.class);
        }

        private void addProperty(String name) {
            String old = properties.put(name.toLowerCase(Locale.US), name);
            if (old != null && !old.equals(name)) {
                throw new DatabaseException("Found two getters or fields with conflicting case "
                        + "sensitivity for property: " + name.toLowerCase(Locale.US));
            }
        }

        Object deserialize(Map<String, Object> values) {
            if (constructor == null) {
                throw new DatabaseException("Class " + clazz.getName() + " does not define a "
                        + "no-argument constructor. If you are using ProGuard, make sure these "
                        + "constructors are not stripped.");
            }
            Object instance;
            try {
                instance = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not create " + clazz.getName(), e);
            }
            for (Map.Entry<String, Object> e : values.entrySet()) {
                String name = e.getKey();
                try {
                    Method setter = setters.get(name);
                    if (setter != null) {
                        Type type = setter.getGenericParameterTypes()[0];
                        setter.invoke(instance, (Object) deserializeToType(e.getValue(), type));
                    } else if (fields.containsKey(name)) {
                        Field field = fields.get(name);
                        field.set(instance, deserializeToType(e.getValue(), field.getGenericType()));
                    } else if (warnOnUnknownProperties) {
                        Log.w(TAG, "No setter/field for " + name + " found on class " + clazz.getName());
                    }
                } catch (ReflectiveOperationException ex) {
                    throw new DatabaseException("Could not set " + name + " on " + clazz.getName(), ex);
                }
            }
            return instance;
        }

        Map<String, Object> serialize(Object o) {
            Map<String, Object> result = new HashMap<>();
            for (String name : properties.values()) {
                Object value;
                try {
                    if (getters.containsKey(name)) {
                        value = getters.get(name).invoke(o);
                    } else {
                        Field field = fields.get(name);
                        if (field == null) {
                            throw new IllegalStateException("Bean property without field or getter: " + name);
                        }
                        value = field.get(o);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Could not read " + name + " of " + clazz.getName(), e);
                }
                result.put(name, convertToPlainJavaTypes(value));
            }
            return result;
        }

        private static boolean isGetter(Method m) {
            String n = m.getName();
            return (n.startsWith("get") || n.startsWith("is")) && !n.equals("getClass")
                    && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() != Void.TYPE
                    && m.getParameterTypes().length == 0 && !m.isAnnotationPresent(Exclude.class)
                    && !m.isBridge() && m.getDeclaringClass() != Object.class;
        }

        private static boolean isSetter(Method m) {
            return m.getName().startsWith("set") && m.getDeclaringClass() != Object.class
                    && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() == Void.TYPE
                    && m.getParameterTypes().length == 1 && !m.isAnnotationPresent(Exclude.class)
                    && !m.isBridge();
        }

        private static boolean isField(Field f) {
            int mod = f.getModifiers();
            return f.getDeclaringClass() != Object.class && !Modifier.isStatic(mod)
                    && !Modifier.isTransient(mod) && !f.isAnnotationPresent(Exclude.class);
        }

        private static String propertyName(AccessibleObject member) {
            PropertyName annotation = member.getAnnotation(PropertyName.class);
            if (annotation != null) {
                return annotation.value();
            }
            if (member instanceof Field) {
                return ((Field) member).getName();
            }
            String name = ((Method) member).getName();
            String rest = name.startsWith("is") ? name.substring(2) : name.substring(3);
            char[] chars = rest.toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }
    }
}

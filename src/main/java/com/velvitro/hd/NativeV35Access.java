/*
 * Gives reflective access to classes loaded by a given class loader, driven by a bundled
 * v35-bindings.properties that maps logical names to internal class names, field names and
 * descriptors, and method names. The constructor loads each mapped class without running its
 * initialisers and rejects it unless its bytecode hashes to the pinned SHA-256, so a different
 * revision fails before any member is touched. Fields and methods are resolved lazily on first
 * use, made accessible and cached by key. Reads, writes and calls run only on the owner thread
 * passed in, and reflection failures surface as IllegalStateException.
 */
package com.velvitro.hd;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class NativeV35Access {
  /**
   * Keys used: "X.class" (internal name), "X.sha256", "X.f.name", "X.f.descriptor", "X.m.method"
   * and "X.m.method.descriptor".
   */
  private final Properties bindings = new Properties();
  private final Map<String, Class<?>> types = new HashMap<>();
  private final Map<String, Field> fields = new HashMap<>();
  /**
   * These caches are filled without locking; read, write and call check the owner thread before
   * touching them.
   */
  private final Map<String, Method> methods = new HashMap<>();
  private final Thread owner;
  private final ClassLoader loader;

  public NativeV35Access(ClassLoader loader, Thread owner) throws Exception {
    if (owner == null) throw new IllegalArgumentException("Client thread required");
    this.loader = loader;
    this.owner = owner;
    try (InputStream resource = NativeV35Access.class.getResourceAsStream("v35-bindings.properties")) {
      if (resource == null) throw new IOException("Missing pinned v35 bindings");
      bindings.load(resource);
    }
    for (String key : bindings.stringPropertyNames()) {
      if (!key.endsWith(".class")) continue;
      // Dropping the six characters of ".class" turns "Player.class" into the logical name Player;
      // the value uses slashes, as in a/b/C.
      String name = key.substring(0, key.length() - 6), internal = bindings.getProperty(key);
      // Passing false keeps static initialisers from running while the class is only being
      // checked.
      Class<?> type = Class.forName(internal.replace('/', '.'), false, loader);
      // Only accept class revisions whose bytecode matches the pinned checksum.
      try (InputStream bytecode = type.getResourceAsStream("/" + internal + ".class")) {
        if (bytecode == null) throw new SecurityException("Missing " + name + " bytecode");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[8192]; int read;
        while ((read = bytecode.read(buffer)) != -1) digest.update(buffer, 0, read);
        StringBuilder actual = new StringBuilder();
        for (byte value : digest.digest()) actual.append(String.format("%02x", value & 255));
        if (!bindings.getProperty(name + ".sha256").contentEquals(actual)) {
          throw new SecurityException("Unsupported v35 " + name + " revision");
        }
      }
      types.put(name, type);
    }
  }

  public void checkThread() {
    if (Thread.currentThread() != owner) {
      throw new IllegalStateException("Native v35 access requires the client thread");
    }
  }

  public Class<?> type(String name) {
    Class<?> value = types.get(name);
    if (value == null) throw new IllegalArgumentException(name);
    return value;
  }

  /**
   * Single letters map to primitives; for "Ljava/lang/String;" the L and semicolon are dropped,
   * and any other descriptor goes to Class.forName after slashes become dots.
   */
  private Class<?> descriptor(String value) throws ClassNotFoundException {
    if (value.equals("I")) return int.class;
    if (value.equals("Z")) return boolean.class;
    if (value.equals("D")) return double.class;
    if (value.equals("J")) return long.class;
    if (value.equals("B")) return byte.class;
    if (value.equals("F")) return float.class;
    if (value.equals("C")) return char.class;
    if (value.equals("S")) return short.class;
    if (value.startsWith("L")) value = value.substring(1, value.length() - 1);
    return Class.forName(value.replace('/', '.'), false, loader);
  }

  /**
   * A field matches only on both its mapped name and its exact type, and two matches are refused
   * rather than one being picked.
   */
  public Field field(String owner, String name) throws Exception {
    String key = owner + "." + name;
    Field cached = fields.get(key);
    if (cached != null) return cached;
    String fieldName = bindings.getProperty(key + ".name");
    String fieldDescriptor = bindings.getProperty(key + ".descriptor");
    if (fieldName == null || fieldDescriptor == null) throw new NoSuchFieldException(key);
    Class<?> expected = descriptor(fieldDescriptor);
    Field found = null;
    for (Field value : type(owner).getDeclaredFields()) {
      if (value.getName().equals(fieldName) && value.getType() == expected) {
        if (found != null) throw new SecurityException("Ambiguous binding " + key);
        found = value;
      }
    }
    if (found == null) throw new NoSuchFieldException(key);
    found.setAccessible(true);
    fields.put(key, found);
    return found;
  }

  public Object read(String owner, String name, Object instance) {
    checkThread();
    // A null instance means a static field; otherwise the object must belong to the mapped class.
    if (instance != null && !type(owner).isInstance(instance)) {
      throw new IllegalArgumentException("Expected native " + owner);
    }
    try {
      return field(owner, name).get(instance);
    } catch (ReflectiveOperationException failure) {
      throw new IllegalStateException("Native binding " + owner + "." + name, failure);
    } catch (Exception failure) {
      throw new IllegalStateException(failure);
    }
  }

  /**
   * Any Number is narrowed, so a long field loses its high bits.
   */
  public int integer(String owner, String name, Object instance) {
    return ((Number) read(owner, name, instance)).intValue();
  }

  public boolean bool(String owner, String name, Object instance) {
    return (Boolean) read(owner, name, instance);
  }

  /**
   * The owner is the text before the first dot of the key. A method must match its mapped name and
   * exact parameter types, and its return type too when a descriptor is mapped. Only successful
   * lookups are cached, so an unmapped match is searched again on each call.
   */
  public Object call(String key, Object instance, Class<?>[] parameterTypes, Object... arguments) {
    checkThread();
    try {
      Method selected = methods.get(key);
      if (selected == null) {
        String owner = key.substring(0, key.indexOf('.'));
        String name = bindings.getProperty(key + ".method");
        if (name == null) throw new IllegalArgumentException("Unmapped method " + key);
        String signature = bindings.getProperty(key + ".method.descriptor");
        // Only the descriptor's return type is compared; parameter types come from the caller.
        MethodType expected = signature == null ? null
            : MethodType.fromMethodDescriptorString(signature, loader);
        for (Method value : type(owner).getDeclaredMethods()) {
          if (value.getName().equals(name) && Arrays.equals(value.getParameterTypes(), parameterTypes)
              && (expected == null || value.getReturnType() == expected.returnType())) {
            if (selected != null) throw new SecurityException("Ambiguous native method " + key);
            selected = value;
          }
        }
        if (selected != null) {
          selected.setAccessible(true);
          methods.put(key, selected);
        }
      }
      if (selected == null) throw new NoSuchMethodException(key);
      return selected.invoke(instance, arguments);
    } catch (InvocationTargetException failure) {
      // The target's own exception is unwrapped as the cause, so the message names the key rather
      // than reflection.
      throw new IllegalStateException("Native method failed: " + key, failure.getCause());
    } catch (Exception failure) {
      throw new IllegalStateException(key, failure);
    }
  }

  public void write(String owner, String name, Object instance, Object value) {
    checkThread();
    try {
      field(owner, name).set(instance, value);
    } catch (Exception failure) {
      throw new IllegalStateException("Native write " + owner + "." + name, failure);
    }
  }
}

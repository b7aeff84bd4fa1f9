/*
 * Looks up a class by name and, through reflection, calls a method, reads or writes a field, or
 * creates an instance, making private members accessible first. Methods and constructors are
 * matched by name, parameter count and each argument's runtime class against the declared
 * parameter type, with primitive parameters compared as their wrapper types. Only members declared
 * directly on the named class are searched, not inherited ones. The reflect overloads are shorter
 * aliases for the four operations.
 */
package app.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.lang3.ClassUtils;

public class ReflectionUtils {

    public static Object invokeStatic(String className, String methodName, Object ... args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // A null target lets Method.invoke call a static method.
        return ReflectionUtils.invokeMethod(className, null, methodName, args);
    }

    public static Object invokeMethod(String className, Object target, String methodName, Object ... args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final Class<?> aClass = Class.forName(className);
        final Method method = Arrays.stream(aClass.getDeclaredMethods()).filter(m -> {
            if (m.getParameterCount() != args.length) return false;

            if (!m.getName().equals(methodName)) return false;

            for (int i = 0; i < args.length; i ++) {
                Class<?> ptype = m.getParameterTypes()[i];

                if (ptype.isPrimitive()) {
                    ptype = ClassUtils.primitiveToWrapper(ptype);
                }

                // Arguments must be non-null, since their runtime class is read; an Integer
                // argument matches an int parameter through the wrapper conversion above.
                if (!ptype.isAssignableFrom(args[i].getClass())) return false;
            }

            return true;
        }).findFirst().orElseThrow(() -> new NoSuchMethodException());
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    public static Object getField(String className, Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        final Class<?> aClass = Class.forName(className);

        // getDeclaredField finds only fields declared on this exact class; a null target works
        // only for static fields.
        final Field field = aClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void setField(String className, Object target, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        final Class<?> aClass = Class.forName(className);

        final  Field field = aClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Object newInstance(String className, Object ... args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        final Class<?> aClass = Class.forName(className);

        // Constructors are chosen by the same rules as methods in invokeMethod, without a name to
        // compare.
        final Constructor<?> constructor =  Arrays.stream(aClass.getDeclaredConstructors()).filter(c -> {
            if (c.getParameterCount() != args.length) return false;

            for (int i = 0; i < args.length; i ++) {
                Class<?> ptype = c.getParameterTypes()[i];
                if (ptype.isPrimitive()) {
                    ptype = ClassUtils.primitiveToWrapper(ptype);
                }

                if (!ptype.isAssignableFrom(args[i].getClass())) return false;
            }

            return true;
        }).findFirst().orElseThrow(NoSuchMethodException::new);

        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    /* Shorter forms: a method call with an argument array, a field read, a field write, a new instance. */

    public static Object reflect(String className, Object target, String methodName, Object[] args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return invokeMethod(className, target, methodName, args);
    }

    public static Object reflect(String className, Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        return getField(className, target, fieldName);
    }

    public static void reflect(String className, Object target, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        setField(className, target, fieldName, value);
    }

    public static Object reflect(String className) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        // Calls newInstance with no arguments, so the class needs a declared no-argument
        // constructor, which may be private.
        return newInstance(className);
    }

}

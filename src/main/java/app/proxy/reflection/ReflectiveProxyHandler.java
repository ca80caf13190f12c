/*
 * Forwards each proxy call to target by reflection. The declaring class is loaded by name through
 * ProxyTarget's class loader, and the method with the same name and parameter types is found among
 * its declared methods and invoked on target.
 */
package app.proxy.reflection;

import webview.ProxyTarget;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectiveProxyHandler implements InvocationHandler {
    public final ProxyTarget target;

    public ReflectiveProxyHandler(ProxyTarget target) {
        this.target = target;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object target = this.target;
        ClassLoader cl = ProxyTarget.class.getClassLoader();

        try {
            Class<?> cls = Class.forName(method.getDeclaringClass().getName(), true, cl);
            Method real = cls.getDeclaredMethod(method.getName(), method.getParameterTypes());
            return real.invoke(target, args);
        } catch (InvocationTargetException ite) {
            // Rethrows the invoked method's own exception to the proxy caller; other reflection
            // failures become a RuntimeException naming the method.
            Throwable cause = ite.getTargetException();
            throw cause;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Reflection failed for method " + method, e);
        }
    }
}

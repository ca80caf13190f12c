package webview;

/** The object a ReflectiveProxyHandler forwards proxied calls to; its class loader resolves them. */
public interface ProxyTarget {
}

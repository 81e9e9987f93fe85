// Stand-in for the commerce server's API client: answers every API in-process from one seeded XML store.
package com.yantra.interop.japi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.w3c.dom.Document;

public class YIFClientFactory {

    private static final YIFClientFactory instance = new YIFClientFactory();

    private final XmlApiStore store = new XmlApiStore("commerce-seed.xml");

    public static YIFClientFactory getInstance() {
        return instance;
    }

    public YIFApi getApi() {
        return (YIFApi) Proxy.newProxyInstance(YIFApi.class.getClassLoader(), new Class[] {YIFApi.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getDeclaringClass() == Object.class) {
                            return m.invoke(this, args);
                        }
                        return YIFClientFactory.this.invoke(m.getName(), (Document) args[0]);
                    }
                });
    }

    // A new document for each call; failures throw APIManager.XMLExceptionWrapper.
    public Document invoke(String apiName, Document input) {
        return store.invoke(apiName, input);
    }
}

// Stand-in for the platform's base of validation rules written in Java (JAVA_IMPL); T is the caller's validation context.
package com.obbenor.security.dv;

public abstract class SCJavaValidationRule<T> implements ISCValidationRule {

    protected String name;

    // One rule instance serves every request, so the context of the running validation is kept per thread.
    private final ThreadLocal<T> validationContext = new ThreadLocal<T>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public T getValidationContext() {
        return validationContext.get();
    }

    public void setValidationContext(T context) {
        validationContext.set(context);
    }
}

package com.obbenor.webchannel.core.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks methods that participate in providing xml data for data bindings.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlBindingSourceParticipant {
	/**
	 * Name under which the annotated method supplies xml; "unknown" when not set.
	 */
	String name() default "unknown";
}

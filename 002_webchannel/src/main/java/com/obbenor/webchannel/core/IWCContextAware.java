/*
 * Lets actions hold and return an injected IWCContext through one field.
 */
package com.obbenor.webchannel.core;

public interface IWCContextAware {

	void setWCContext(IWCContext wcContext);

	IWCContext getWCContext();

}

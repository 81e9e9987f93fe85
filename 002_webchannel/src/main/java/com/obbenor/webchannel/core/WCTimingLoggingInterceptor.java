/*
 * Times and logs each action and its result. intercept pushes a timer onto a per-thread stack,
 * logs a START line and registers this object as a pre-result listener. When the result is about
 * to run, beforeResult pops that timer, logs the action's END line, then pushes a second timer for
 * the result. The finally block in intercept pops whichever timer is on top and logs the matching
 * END line. Because the stack depth is used as an index, nested invocations on the same thread log
 * at deeper indices.
 */
package com.obbenor.webchannel.core;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.Result;
import com.opensymphony.xwork2.config.entities.ActionConfig;
import com.opensymphony.xwork2.config.entities.ResultConfig;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.opensymphony.xwork2.interceptor.PreResultListener;
import com.obbenor.webchannel.utilities.StopWatch;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.apache.struts2.dispatcher.StrutsResultSupport;

public class WCTimingLoggingInterceptor extends AbstractInterceptor implements PreResultListener {

	private static final Logger log = Logger.getLogger(WCTimingLoggingInterceptor.class);

	/**
	 * Each thread gets its own Stack, created lazily by initialValue, so concurrent requests on
	 * separate threads never pop each other's stopwatches.
	 */
	private static class TimerStack extends ThreadLocal {

		public Object initialValue() {
			return new Stack<StopWatch>();
		}
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Stack<StopWatch> getStack() {
			return (Stack)super.get();
		}

		public void push() {
			StopWatch stopWatch = new StopWatch();
			getStack().push(stopWatch);
		}

		/**
		 * Returns the value from stopClick of the top stopwatch, which callers log as
		 * milliseconds; on an empty stack it warns and returns 0 rather than throwing.
		 */
		public long pop() {
			Stack<StopWatch> stack = getStack();
			if (stack != null && stack.size() > 0) {
				StopWatch stopWatch = stack.pop();
				return stopWatch.stopClick();
			} else {
				log.warn("Cannot pop an empty timer stack.");
				return 0L;
			}
		}
		public void clear() {
			getStack().clear();
		}

		public int size() {
			return getStack().size();
		}
	}

	private static TimerStack timerStack = new TimerStack();

    public String intercept(ActionInvocation invocation) throws Exception {
        // Throwable superclasses Exception and so we will be able to intercept both
    	String result = null;
        try {
            invocation.addPreResultListener(this);
            // The size is read before the push, so an outer action logs index 0 and an action
            // nested inside it on the same thread logs index 1.
            int index = timerStack.size();
            timerStack.push();
            log.info("START >A(" + index + "), " +  getActionInfo(invocation));
            result = invocation.invoke();
        } catch (Throwable t) {
            log.error(t, t);
            if (t instanceof Exception) {
                throw (Exception) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new RuntimeException(t);
        } finally {
			// Pops the result timer pushed by beforeResult, or the action timer from the push
			// above if no result ran. Popping before reading size makes the END index equal to the
			// START index: size 0, push to 1, pop to 0, so index 0.
			long delta = timerStack.pop();
			int index = timerStack.size();
        	if (invocation.isExecuted()) {	        	
        		log.info("END <R(" + index + "), " + getResultInfo(invocation) + ", " +delta + "ms");
        	} else {
        		log.info("END <A(" + index + ")," + "No results." + ", " + delta + "ms");
        	}
        }
        return result;

    }

	private String getResultInfo(ActionInvocation invocation) {
    	if (!invocation.isExecuted()) {
    		return "Error, cannot get result because action is NOT executed";
    	}
		StringBuilder sb = new StringBuilder();
		Result result = null;
		try {
			result = invocation.getResult();
			// Only StrutsResultSupport exposes the final location; any other result is described
			// by its class.
			if (result instanceof StrutsResultSupport) {
				StrutsResultSupport strutsResult = (StrutsResultSupport) result;
				String lastFinalLocation = strutsResult.getLastFinalLocation();
        		sb.append(lastFinalLocation);
			} else if (result != null) {
				sb.append("Not a StrutsResultSupport, info="+result.getClass());
			} else {
				sb.append("No result");
			}
		} catch (Exception e) {
			log.error(e, e);
			sb.append(e.getMessage());
		}
		return sb.toString();
	}

	public void beforeResult(ActionInvocation invocation, String resultCode) {
		StringBuilder sb = new StringBuilder();
		try {
			// Closes the action timer that intercept pushed.
			long delta = timerStack.pop();
			int index = timerStack.size();
			log.info("END <A(" + index + "), " + getActionInfo(invocation) + ", " + delta + "ms");
			sb.append(getResultMsg(invocation));
		} catch (Exception e) {
			sb.append(e.getMessage());
		} finally {
			// This runs in finally, so a result timer is pushed even when logging fails, and the
			// pop in intercept's finally always has something to pop.
			int index = timerStack.size();
			timerStack.push();
			log.info("START >R(" + index + "), " + sb.toString());
		}
	}

	/**
	 * Builds "resultCode->[params]" from the result config matching the code, e.g.
	 * "success->[location:/a.jsp]". If there is no code it gives "", and if there is no matching
	 * config it gives just "success->".
	 */
	private String getResultMsg(ActionInvocation invocation) {
		StringBuilder sb = new StringBuilder();
		String resultCode = invocation.getResultCode();
		if (resultCode != null) {
			sb.append(resultCode);
        	sb.append("->");
        	ActionProxy proxy = invocation.getProxy();
        	if (proxy != null) {
        		ActionConfig actionConfig = proxy.getConfig();
        		if (actionConfig != null) {
        			Map<String, ResultConfig> results = actionConfig.getResults();
        			if (results != null) {
        				ResultConfig resultConfig = results.get(resultCode);
        				if (resultConfig != null) {
	        				Map params = resultConfig.getParams();
	        				sb.append(makeString(params));
        				}
        			}
        		}
        	}
		}
		return sb.toString();
	}

	/**
	 * Gives "[k1:v1,k2:v2]" in key-set order, "[]" for an empty map and "" for null.
	 */
	private String makeString(Map m) {
		StringBuilder sb = new StringBuilder();
		if (m != null) {
			sb.append('[');
			Iterator iter = m.keySet().iterator();
			while (iter.hasNext()) {
				Object o = (Object) iter.next();
				sb.append(o);
				sb.append(':');
				sb.append(m.get(o));
				if (iter.hasNext()) {
					sb.append(',');
				}
			}
			sb.append(']');
		}
		return sb.toString();
	}

	/**
	 * Gives "namespace/actionName, m=method", e.g. "/shop/view, m=execute".
	 */
	private String getActionInfo(ActionInvocation invocation) {
		StringBuilder sb = new StringBuilder();
		ActionProxy proxy = invocation.getProxy();
		sb.append(proxy.getNamespace());
		sb.append("/");
		sb.append(proxy.getActionName());
		sb.append(", m=");
		sb.append(proxy.getMethod());
		return sb.toString();
	}

}

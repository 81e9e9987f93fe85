package com.obbenor.webchannel.order;

import com.opensymphony.xwork2.ActionSupport;

import org.apache.log4j.Logger;

/**
 * Holds the current checkout step and order key for the progress bar. Both default to "none".
 */
public class ProgressBarAction extends ActionSupport {
  
  private final static Logger LOGGER = Logger.getLogger(ProgressBarAction.class);
  private String m_currentStep = "none";
  private String m_orderHeaderKey = "none";
  private boolean m_linked = true;

  /**
   * @return the current step
   */
  public String getCurrentStep() {
    return m_currentStep;
  }

  /**
   * Set the Current Step
   * 
   * @param currentStep
   */
  public void setCurrentStep(String currentStep) {
    LOGGER.info("Setting currentStep=" + currentStep);
    m_currentStep = currentStep;
  }

  /**
   * Determine the CSS class name to use
   * 
   * @return "active" for the current step, otherwise "notActive"
   */
  public String findStepClass(String stepName) {
    // stepName must be non-null. The match is exact and case-sensitive.
    return (stepName.equals(m_currentStep) ? "active" : "notActive");
  }

  public String getOrderHeaderKey() {
    return m_orderHeaderKey;
  }

  public void setOrderHeaderKey(String orderHeaderKey) {
    m_orderHeaderKey = orderHeaderKey;
  }

  public boolean isLinked() {
    return m_linked;
  }

  public void setLinked(boolean linked) {
    this.m_linked = linked;
  }
}

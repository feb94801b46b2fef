package com.priretec.courier.si.transport.smtp;

/**
 * BeanInfo для {@link MNSJavaMailAccessContext190R}.
 *
 */
public class MNSJavaMailAccessContext190RBeanInfo 
extends JavaMailAccessContextBeanInfo {

}

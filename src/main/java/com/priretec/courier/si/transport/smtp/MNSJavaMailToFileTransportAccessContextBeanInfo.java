/*
 * Describes the file-exchange access context to JavaBeans tools. It gives a bean descriptor with
 * display names and an ordering hint, and descriptors for only two properties, the exchange
 * directory and the address.
 */
package com.priretec.courier.si.transport.smtp;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class MNSJavaMailToFileTransportAccessContextBeanInfo extends SimpleBeanInfo {

    private static final Class BEAN_CLASS = MNSJavaMailToFileTransportAccessContext.class;

    /**
     * {@inheritDoc}
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(BEAN_CLASS);
        desc.setDisplayName("Настройки");
        desc.setShortDescription("Настройки");
        desc.setValue("PropertyOrder", new String[] { "exchangePoint", "address" });
        return desc;
    }

    /**
     * {@inheritDoc}
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            List list = new ArrayList();
            // Each descriptor looks up the matching getter and setter on BEAN_CLASS and throws
            // IntrospectionException if one is missing.
            PropertyDescriptor pd = new PropertyDescriptor("exchangePoint", BEAN_CLASS);
            pd.setDisplayName("Каталог обмена");
            pd.setShortDescription("Каталог обмена");
            list.add(pd);
            pd = new PropertyDescriptor("address", BEAN_CLASS);
            pd.setDisplayName("Адрес в сети передачи");
            pd.setShortDescription("Электронный адрес");
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            // The checked exception is rethrown as an Error with its cause kept, since this
            // overridden method cannot declare it.
            throw (Error) new Error(e.toString()).initCause(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getDefaultPropertyIndex() {
        // Index 0 points at exchangePoint, the first descriptor added above.
        return 0;
    }

}

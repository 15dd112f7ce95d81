// Stand-in for the product's Spring helper: static bean lookup; register one instance as a bean so the factory gets set.
package com.hp.systinet.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

public class BeanFactoryHelper implements BeanFactoryAware {

    private static volatile BeanFactory beanFactory;

    public void setBeanFactory(BeanFactory factory) {
        beanFactory = factory;
    }

    /** The single bean of that type in the registered factory, or null when there is no factory or no such bean. */
    public static <T> T getBean(Class<T> type) {
        BeanFactory factory = beanFactory;
        if (factory == null) {
            return null;
        }
        try {
            return factory.getBeanProvider(type).getIfAvailable();
        } catch (BeansException e) {
            return null;
        }
    }
}

/*
 * Holds the name and package of a bean to generate. getBeanClassName derives the class name from
 * beanName, so beanName must be set first.
 */
package com.lantabex.utils.db2o;

/**
 * 生成Bean的描述
 */
public class BeanDesc {
    private String beanName;
    private String packageName;

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The bean name with its first letter upper-cased: "articleTag" gives "ArticleTag".
     */
    public String getBeanClassName() {
        // An empty beanName throws here because substring(0, 1) needs one character, and a null
        // beanName throws as well.
        return beanName.substring(0, 1).toUpperCase() + beanName.substring(1);
    }
}

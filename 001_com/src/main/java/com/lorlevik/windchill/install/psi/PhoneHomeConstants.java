/*
 * Gathers installer variable names for the phone-home options, most formed by appending a suffix
 * to the shared WC_PROMPTED.PsiInputOption.phonehome. prefix, plus standalone names for the
 * service contract setting, organization domain, administrator e-mail list and summary panel.
 * Every value is a compile-time constant string.
 */
package com.lorlevik.windchill.install.psi;

public class PhoneHomeConstants {

    

    public static final String PHONE_HOME_OPTION_VARIABLE_PREFIX ="WC_PROMPTED.PsiInputOption.phonehome.";

    public static final String OPT_IN_OUT_VARIABLE_NAME=PHONE_HOME_OPTION_VARIABLE_PREFIX+"enable";
    public static final String SYSTEM_TYPE_VARIABLE_NAME=PHONE_HOME_OPTION_VARIABLE_PREFIX+"system.type";
    public static final String EMAIL_LIST_VARIABLE_NAME=PHONE_HOME_OPTION_VARIABLE_PREFIX+"EmailAddress";
    public static final String CUSTOMER_NAME_VARIABLE_NAME=PHONE_HOME_OPTION_VARIABLE_PREFIX+"customer.name";
    public static final String SALES_ORDER_NUMBER_VARIABLE_NAME=PHONE_HOME_OPTION_VARIABLE_PREFIX+"sales.order.number";
    public static final String BASE_SERVICE_CONTRACT_NUMBER="wt.support.scn";
    /**
     * Built from BASE_SERVICE_CONTRACT_NUMBER, so changing that constant changes both this
     * prompted name and the WC_XCONF name below.
     */
    public static final String SERVICE_CONTRACT_NUMBER_VARIABLE_NAME=PHONE_HOME_OPTION_VARIABLE_PREFIX+BASE_SERVICE_CONTRACT_NUMBER ;
    public static final String WC_XCONF_SCN_ENABLE_VARIABLE_NAME="WC_XCONF."+BASE_SERVICE_CONTRACT_NUMBER;
    /**
     * Despite its name it holds a file path, the same one ClusterConstants uses as its XCONF
     * target.
     */
    public static final String WC_XCONF_SCN_ENABLE_VARIABLE_VALUE="codebase/wt.properties";
    public static final String ORG_INTERNET_DOMAIN_VARIABLE_NAME="ig.coreproductSettings.organizationInternetDomainName";

    /**
     * Variable holding the Apache administrator e-mail addresses.
     */
    public static final String APACHE_EMAIL_LIST_VARIABLE_NAME = "WC_PROMPTED.SERVER_ADMIN";


    public static final String SUMMARY_PANEL_NAME="phonehome.SummaryPanel";
}

/*
 * Packs a request context into an Oracle STRUCT of type TAS_REST_CONTEXT_T for use as a Spring
 * JDBC typed parameter. The context holds user and identity domain details, roles, lists of
 * entitlement and instance ids, and accepted languages. The constructor only stores references,
 * and all conversion happens in createTypeValue once Spring supplies a connection. Strings go in
 * unchanged and the Boolean admin flag becomes a one-letter code. Each id collection becomes a
 * nested value through TasSqlIdListType, and the locale list becomes a TasVarchar2ListT datum.
 * toString renders most fields as one readable line.
 */
package oracle.tas.rest.common.dao.jdbcimpl.types;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.tas.dao.jpub.TasVarchar2ListT;

import org.springframework.jdbc.core.support.AbstractSqlTypeValue;

public class TasRestContextType extends AbstractSqlTypeValue {
    private String module;
    private String action;
    private String userName;
    private String appId;
    private String userAgent;
    private String identityDomainName;
    private String identityDomainId;
    private String customerZone;
    private String resourceIdentityDomain;
    /**
     * Three-state flag, null, true or false, that is encoded as text only in createTypeValue.
     */
    private Boolean isIdentityDomainAdmin;
    private String userRoles;
    /**
     * The id collections are held as strings and are turned into nested collection attributes only
     * when createTypeValue runs.
     */
    private Collection<String> serviceAdminSubscriptions;
    private Collection<String> adminCreditEntitlementServiceInstances;
    private Collection<String> userCreditEntitlementServiceInstances;
    private Collection<String> adminCreditServiceInstances;
    private Collection<String> userCreditServiceInstances;
    private Collection<String> customerZoneDomainIds;
    private Collection<String> adminEntitlements;
    private Collection<String> serviceAdminEntitlements;
    private Collection<Locale> acceptLanguages;
    private String initMode;

    /**
     * Every collection is stored by reference, so changes the caller makes to it before binding
     * are seen by createTypeValue. No argument is checked for null here.
     */
    public TasRestContextType(String module, String action, String userName,
            String appId, String userAgent, String identityDomainName,
            String identityDomainId, String customerZone,
            String resourceIdentityDomain, Boolean isIdentityDomainAdmin, String userRoles,
            Collection<String> serviceAdminSubscriptions,
            Collection<String> adminCreditEntitlementServiceInstances,
            Collection<String> userCreditEntitlementServiceInstances,
            Collection<String> adminCreditServiceInstances,
            Collection<String> userCreditServiceInstances,
            Collection<String> customerZoneDomainIds,
            Collection<String> adminEntitlements,
            Collection<String> serviceAdminEntitlements,
            Collection<Locale> acceptLanguages,
            String initMode) {
        super();
        this.module = module;
        this.action = action;
        this.userName = userName;
        this.appId = appId;
        this.userAgent = userAgent;
        this.identityDomainName = identityDomainName;
        this.identityDomainId = identityDomainId;
        this.customerZone = customerZone;
        this.resourceIdentityDomain = resourceIdentityDomain;
        this.serviceAdminSubscriptions = serviceAdminSubscriptions;
        this.adminCreditEntitlementServiceInstances = adminCreditEntitlementServiceInstances;
        this.userCreditEntitlementServiceInstances = userCreditEntitlementServiceInstances;
        this.adminCreditServiceInstances = adminCreditServiceInstances;
        this.userCreditServiceInstances = userCreditServiceInstances;
        this.customerZoneDomainIds = customerZoneDomainIds;
        this.isIdentityDomainAdmin = isIdentityDomainAdmin;
        this.userRoles = userRoles;
        this.acceptLanguages = acceptLanguages;
        this.initMode = initMode;
        this.adminEntitlements = adminEntitlements;
        this.serviceAdminEntitlements = serviceAdminEntitlements;
    }

    /**
     * Returns null for a null collection so the attribute binds as SQL NULL. An empty collection
     * gets no special case and is handed to TasSqlIdListType together with the sqlType and
     * typeName this object received.
     */
    private Object getDatumFromNumberCollection(Connection conn, Collection<String> col, int sqlType, String typeName) throws SQLException {
        if (col == null)
            return null;
        return new TasSqlIdListType(col).createTypeValue(conn, sqlType, typeName);
    }

    /**
     * Unlike the id lists, a null and an empty locale collection both yield null, so the database
     * cannot tell them apart.
     */
    private Datum getDatumFromLocaleCollection(Connection conn, Collection<Locale> collection) throws SQLException {
        if (collection == null || collection.size() == 0)
            return null;
        // Each locale is stored in its toString form. For example, Locale.US becomes "en_US" and
        // new Locale("fr") becomes "fr".
        ArrayList<String> languages = new ArrayList<String>();
        for (Locale language : collection) {
            languages.add(language.toString());
        }
        return (new TasVarchar2ListT(languages.toArray(new String[languages.size()]))).toDatum(conn);
    }

    @Override
    protected Object createTypeValue(Connection conn, int sqlType, String typeName) throws SQLException {
        Map<String, Object> vals = new HashMap<String, Object>();
        vals.put("MODULE", module);
        vals.put("ACTION", action);
        vals.put("USER_NAME", userName);
        vals.put("APP_ID", appId);
        vals.put("USER_AGENT", userAgent);
        vals.put("IDENTITY_DOMAIN_NAME", identityDomainName);
        vals.put("IDENTITY_DOMAIN_ID", identityDomainId);
        vals.put("CUSTOMER_ZONE", customerZone);
        vals.put("RESOURCE_IDENTITY_DOMAIN", resourceIdentityDomain);
        // Maps Boolean.TRUE to "T", Boolean.FALSE to "F" and null to null, so a missing flag never
        // causes an unboxing NullPointerException.
        vals.put("IS_IDENTITY_DOMAIN_ADMIN", isIdentityDomainAdmin == null ? null : isIdentityDomainAdmin.booleanValue() ? "T" : "F");
        vals.put("USER_ROLES", userRoles);
        // Each id list reuses the sqlType and typeName that Spring passed for the outer context
        // type.
        vals.put("SERVICE_ADMIN_SUBSCRIPTIONS", getDatumFromNumberCollection(conn, serviceAdminSubscriptions, sqlType, typeName));
        vals.put("ADMIN_CREDIT_ENT_SVC_INSTANCES", getDatumFromNumberCollection(conn, adminCreditEntitlementServiceInstances, sqlType, typeName));
        vals.put("USER_CREDIT_ENT_SVC_INSTANCES", getDatumFromNumberCollection(conn, userCreditEntitlementServiceInstances, sqlType, typeName));
        vals.put("ADMIN_CREDIT_SVC_INSTANCES", getDatumFromNumberCollection(conn, adminCreditServiceInstances, sqlType, typeName));
        vals.put("USER_CREDIT_SVC_INSTANCES", getDatumFromNumberCollection(conn, userCreditServiceInstances, sqlType, typeName));
        vals.put("CUSTOMER_ZONE_DOMAIN_IDS", getDatumFromNumberCollection(conn, customerZoneDomainIds, sqlType, typeName));
        // Languages go through the locale helper, not the id list helper, so an empty list is sent
        // as null here.
        vals.put("ACCEPT_LANGUAGES", getDatumFromLocaleCollection(conn, acceptLanguages));
        vals.put("INIT_MODE", initMode);
        vals.put("ADMIN_ENTITLEMENTS", getDatumFromNumberCollection(conn, adminEntitlements, sqlType, typeName));
        vals.put("ADMIN_SERVICE_ENTITLEMENTS", getDatumFromNumberCollection(conn, serviceAdminEntitlements, sqlType, typeName));

        // The descriptor is found by this fixed name on the given connection, not by the typeName
        // argument.
        return new STRUCT(StructDescriptor.createDescriptor("TAS_REST_CONTEXT_T", conn), conn, vals);
    }
    
    /**
     * Collections print through Arrays.toString, so subscriptions "1" and "2" show as [1, 2], and
     * null ones print as null. adminEntitlements and serviceAdminEntitlements are not included in
     * the text.
     */
    @Override
    public String toString() {
        return "Context[" +
            "module=" + module +
            ", action=" + action +
            ", userName=" + userName +
            ", appId=" + appId +
            ", userAgent=" + userAgent +
            ", identityDomainName=" + identityDomainName +
            ", identityDomainId=" + identityDomainId +
            ", customerZone=" + customerZone +
            ", resourceIdentityDomain=" + resourceIdentityDomain +
            ", identityDomainAdmin=" + (isIdentityDomainAdmin == null ? "null" : isIdentityDomainAdmin) +
            ", userRoles=" + userRoles +
            ", serviceAdminSubscriptions=" + (serviceAdminSubscriptions == null ? "null" : Arrays.toString(serviceAdminSubscriptions.toArray())) +
            ", adminCreditEntitlementServiceInstances=" + (adminCreditEntitlementServiceInstances == null ? "null" : Arrays.toString(adminCreditEntitlementServiceInstances.toArray())) +
            ", userCreditEntitlementServiceInstances=" + (userCreditEntitlementServiceInstances == null ? "null" : Arrays.toString(userCreditEntitlementServiceInstances.toArray())) +
            ", adminCreditServiceInstances=" + (adminCreditServiceInstances == null ? "null" : Arrays.toString(adminCreditServiceInstances.toArray())) +
            ", userCreditServiceInstances=" + (userCreditServiceInstances == null ? "null" : Arrays.toString(userCreditServiceInstances.toArray())) +
            ", customerZoneDomainIds=" + (customerZoneDomainIds == null ? "null" : Arrays.toString(customerZoneDomainIds.toArray())) +
            ", acceptLanguages=" + (acceptLanguages == null ? "null" : Arrays.toString(acceptLanguages.toArray())) +
            ", initMode=" + initMode;
    }
}

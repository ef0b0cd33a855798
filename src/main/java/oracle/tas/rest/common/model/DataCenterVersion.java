/*
 * Top-level JAXB document for one API version of a data center. It holds an id, a canonical link,
 * a build version string and one collection wrapper per resource type, such as accounts, orders,
 * services, languages and metric data. Every property is a plain getter and setter pair, so JAXB
 * marshals each non-null one as a child element and leaves null ones out. Only id is hidden from
 * XML, through XmlTransient on its getter. Instances are built by setting the wrappers one at a
 * time, and no setter checks or copies its argument.
 */
package oracle.tas.rest.common.model;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import oracle.tas.rest.model.Accounts;
import oracle.tas.rest.model.Admins;
import oracle.tas.rest.model.Applications;
import oracle.tas.rest.model.Countries;
import oracle.tas.rest.model.CustomAttributes;
import oracle.tas.rest.model.DataCenters;
import oracle.tas.rest.model.DataRegions;
import oracle.tas.rest.model.IdentityDomains;
import oracle.tas.rest.model.Languages;
import oracle.tas.rest.model.Locales;
import oracle.tas.rest.model.MetricStates;
import oracle.tas.rest.model.MetricUpTimes;
import oracle.tas.rest.model.MetricUsages;
import oracle.tas.rest.model.Notifications;
import oracle.tas.rest.model.Orders;
import oracle.tas.rest.model.ServiceComponentSettings;
import oracle.tas.rest.model.ServiceRegistrations;
import oracle.tas.rest.model.Services;
import oracle.tas.rest.model.Subscriptions;
import oracle.tas.rest.model.TimeZones;

/**
 * Marked as a root element so it can be marshalled on its own, under the element name
 * dataCenterVersion that JAXB derives from the class name, in the namespace declared for this
 * package.
 */
@XmlRootElement
public class DataCenterVersion {

    /**
     * Required by JAXB to create empty instances while unmarshalling; all fields start out null.
     */
    public DataCenterVersion() {
    }

	/**
	 * Held in memory only; getId below is XmlTransient, so the id never appears in XML.
	 */
	private String id; 
	private String canonicalLink;
    private Applications applications;


    private ServiceComponentSettings serviceComponentSettings;
    private Accounts accounts;
    private Admins admins;
    private Countries countries;
    private CustomAttributes customAttributes;
    /**
     * The only wrapper type from this package; every other wrapper here comes from
     * oracle.tas.rest.model.
     */
    private CustomAttributeValueSets customAttributeValueSets;
    private DataCenters dataCenters;
    private DataRegions dataRegions;
    private IdentityDomains identityDomains;
    private Notifications notifications;
    private Orders orders;
    private Services services;
    private Subscriptions subscriptions;
    private ServiceRegistrations serviceRegistrations;
    private TimeZones timeZones;
    private Languages languages;
    private Locales locales;
    private MetricStates metricStates;
    
    private MetricUpTimes metricUpTimes;
    private MetricUsages metricUsages;
    
    /**
     * Free-form string, written to XML as a buildVersion element when it is set.
     */
    private String buildVersion;


    public void setCanonicalLink(String v) {
		this.canonicalLink = v;
	}
    public String getCanonicalLink() {
		return canonicalLink;
	}

    /**
     * Like every setter here, it assigns the reference directly; passing null removes the orders
     * element from the output.
     */
    public void setOrders(Orders v) {
        this.orders = v;
    }

    public Orders getOrders() {
        return orders;
    }

	public void setSubscriptions(Subscriptions v) {
		this.subscriptions = v;
	}
	public Subscriptions getSubscriptions() {
		return subscriptions;
	}
	
	public void setId(String v) {
		this.id = v;
	}
	/**
	 * XmlTransient on the getter removes the whole id property from the JAXB mapping, so the
	 * setter alone does not make it readable from input.
	 */
	@XmlTransient
	public String getId() {
		return id;
	}

    public void setNotifications(Notifications v) {
        this.notifications = v;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public void setApplications(Applications v) {
        this.applications = v;
    }

    public Applications getApplications() {
        return applications;
    }

    public void setServiceComponentSettings(ServiceComponentSettings v) {
        this.serviceComponentSettings = v;
    }

    public ServiceComponentSettings getServiceComponentSettings() {
        return serviceComponentSettings;
    }

    public void setAccounts(Accounts v) {
        this.accounts = v;
    }

    public Accounts getAccounts() {
        return accounts;
    }

    public void setAdmins(Admins v) {
        this.admins = v;
    }

    public Admins getAdmins() {
        return admins;
    }
    
    public void setDataCenters(DataCenters v) {
        this.dataCenters = v;
    }

    public DataCenters getDataCenters() {
        return dataCenters;
    }

    public void setCountries(Countries v) {
        this.countries = v;
    }

    public Countries getCountries() {
        return countries;
    }

    public void setServices(Services v) {
        this.services = v;
    }

    public Services getServices() {
        return services;
    }

    public void setCustomAttributes(CustomAttributes v) {
        this.customAttributes = v;
    }

    public CustomAttributes getCustomAttributes() {
        return customAttributes;
    }

    /**
     * Expects the wrapper defined in this package, which itself holds CustomAttributeValueSet
     * items.
     */
    public void setCustomAttributeValueSets(CustomAttributeValueSets v) {
        this.customAttributeValueSets = v;
    }

    public CustomAttributeValueSets getCustomAttributeValueSets() {
        return customAttributeValueSets;
    }

    public void setIdentityDomains(IdentityDomains v) {
        this.identityDomains = v;
    }

    public IdentityDomains getIdentityDomains() {
        return identityDomains;
    }
    
    /**
     * Declared ahead of its setter; JAXB pairs a getter with its setter by property name, so their
     * order does not matter.
     */
    public ServiceRegistrations getServiceRegistrations() {
        return serviceRegistrations;
    }

    public void setServiceRegistrations(ServiceRegistrations serviceRegistrations) {
        this.serviceRegistrations = serviceRegistrations;
    }
	public void setDataRegions(DataRegions v) {
		this.dataRegions = v;
	}
	public DataRegions getDataRegions() {
		return dataRegions;
	}
	public void setTimeZones(TimeZones v) {
		this.timeZones = v;
	}
	public TimeZones getTimeZones() {
		return timeZones;
	}

    public void setLanguages(Languages v) {
        this.languages = v;
    }

    public Languages getLanguages() {
        return languages;
    }

    public void setLocales(Locales v) {
        this.locales = v;
    }

    public Locales getLocales() {
        return locales;
    }

	public void setBuildVersion(String v) {
		this.buildVersion = v;
	}
	public String getBuildVersion() {
		return buildVersion;
	}
  /**
   * @param metricStates the metricStates to set
   */
  public void setMetricStates			(MetricStates metricStates) {
    this.metricStates = metricStates;
  }
  /**
   * @return the metricStates
   */
  public MetricStates getMetricStates			() {
    return metricStates;
  }
  /**
   * @param metricUpTimes the metricUpTimes to set
   */
  public void setMetricUpTimes		(MetricUpTimes metricUpTimes) {
    this.metricUpTimes = metricUpTimes;
  }
  /**
   * @return the metricUpTimes
   */
  public MetricUpTimes getMetricUpTimes		() {
    return metricUpTimes;
  }
  /**
   * @param metricUsages the metricUsages to set
   */
  public void setMetricUsages				(MetricUsages metricUsages) {
    this.metricUsages = metricUsages;
  }
  /**
   * @return the metricUsages
   */
  public MetricUsages getMetricUsages				() {
    return metricUsages;
  }
}

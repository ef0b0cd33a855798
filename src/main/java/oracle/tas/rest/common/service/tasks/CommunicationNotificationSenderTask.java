/*
 * Runs in the background, fetching pending communication message batches and working through each
 * one. For every batch it loads the message, communication, recipients and service instances, then
 * merges and groups recipients and posts email and SMS notification payloads, recording one
 * message log per recipient. doTask keeps fetching batches until none are returned and hands each
 * one to processMessageBatch. processMessageBatch sets a thread-local current batch in CacheHelper
 * so that every cached lookup adds its elapsed time to that batch, and clears it when done.
 * processMessageForRecipient splits each recipient group's instances by effective date window and
 * builds payloads through the shared payload builders. The static preview path fills placeholder
 * objects and renders them through those same builders.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.config.ConfigurationFactory;
import oracle.tas.idm.idmrestclient.IdmRestConnection;
import oracle.tas.idm.impl.IdmLookupFactory;
import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.service.tasks.CommunicationNotificationSenderTask.NotificationRecipient.ChannelType;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.common.utils.RestUserContext;
import oracle.tas.rest.common.utils.SoftHashMap;
import oracle.tas.rest.dao.CommunicationRecipientFilter;
import oracle.tas.rest.dao.CommunicationTargetFilter;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.model.Account;
import oracle.tas.rest.model.AttributeValue;
import oracle.tas.rest.model.Communication;
import oracle.tas.rest.model.CommunicationMessage;
import oracle.tas.rest.model.CommunicationMessageBatch;
import oracle.tas.rest.model.CommunicationMessageBatch.MessageBatchStatus;
import oracle.tas.rest.model.CommunicationMessageLog;
import oracle.tas.rest.model.CommunicationMessageLog.MessageLogStatus;
import oracle.tas.rest.model.CommunicationMessageRendering;
import oracle.tas.rest.model.CommunicationRecipient;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientBrevity;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientChannel;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientType;
import oracle.tas.rest.model.CommunicationRecipientEnrollment;
import oracle.tas.rest.model.CommunicationRecipients;
import oracle.tas.rest.model.CommunicationTarget;
import oracle.tas.rest.model.CommunicationTargets;
import oracle.tas.rest.model.CommunicationType;
import oracle.tas.rest.model.DataCenter;
import oracle.tas.rest.model.GenericServiceInstance;
import oracle.tas.rest.model.GenericServiceInstances;
import oracle.tas.rest.model.IdentityDomain;
import oracle.tas.rest.model.Subscription.ServiceInstanceType;
import oracle.tas.rest.model.Subscription.SubscriptionCategory;
import oracle.tas.rest.model.Subscription.SubscriptionType;
import oracle.tas.rest.utils.JacksonContextResolver;
import oracle.tas.rest.utils.NotificationUtil;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.beans.BeanUtils;
import org.springframework.util.StringUtils;

/**
 * Scheduling, enablement and task count come from the configuration getters below, and
 * isFixedRateExecution returns true. Instances hold no fields of their own, so the static preview
 * can create a throwaway one just to reach the private rendering methods.
 */
public class CommunicationNotificationSenderTask extends BaseTask {
	/**
	 * Many paths check isLoggable(FINEST) before serializing objects to JSON, so the cost of that
	 * serialization is paid only when the level is on.
	 */
	private static Logger s_logger                                       = Logger
			.getLogger(CommunicationNotificationSenderTask.class.getName());

	/**
	 * Passes true to the BaseTask constructor. The public no-argument form is what lets
	 * renderPreviewFromTypeNotificationMessage create an instance.
	 */
	public CommunicationNotificationSenderTask() {
		super(true);
	}

	/**
	 * Builds a preview for a communication type. It fills a recipient, a message, a communication
	 * and two service instances with bracketed placeholder text, then renders them as a digest
	 * email using the type's component type and digest notification type. The first instance is a
	 * SRVC_INSTANCE subscription and the second is a CLOUD_CREDIT instance with credit-entitlement
	 * fields, so a template sees both kinds. Returns the rendering list, or null when building the
	 * payload or calling the rendering service fails.
	 */
	public static Collection<CommunicationMessageRendering> renderPreviewFromTypeNotificationMessage(
			CommunicationType type) {
		// Creation of a dummy recipient, message and communication

		CommunicationRecipient cr = new CommunicationRecipient();
		CommunicationMessage cm = new CommunicationMessage();
		Communication c = new Communication();
		GenericServiceInstances genericServiceInstances = new GenericServiceInstances();
		GenericServiceInstance si1 = new GenericServiceInstance();
		GenericServiceInstance si2 = new GenericServiceInstance();
		// The items list must exist before the two instances are added. Both are added empty and
		// filled in below, which works because the list holds the same objects that are later
		// modified.
		genericServiceInstances.setItems(new ArrayList<GenericServiceInstance>());
		genericServiceInstances.getItems().add(si1);
		genericServiceInstances.getItems().add(si2);


		// Dummy Recipient
		cr.setEmailAddress("user@example.com");
		// DIGEST with EMAIL, on both the recipient and its single enrollment, matches what
		// processMessageBatch settles on for a digest email recipient. ADMIN type makes the
		// payload's visibility EXTERNAL, since only INTERNAL maps to INTERNAL.
		cr.setDefaultBrevity(CommunicationRecipientBrevity.DIGEST);
		cr.setDefaultChannel(CommunicationRecipientChannel.EMAIL);
		cr.setFirstName("[RECIPIENT_NAME]");
		cr.setLastName("[RECIPIENT_LAST_NAME]");
		cr.setId("[RECIPIENT_ID]");
		cr.setType(CommunicationRecipientType.ADMIN);
		cr.setEnrollments(new ArrayList<CommunicationRecipientEnrollment>());
		// The enrollment is added before its fields are set, which is fine because the list keeps
		// a reference to the same object.
		CommunicationRecipientEnrollment cre = new CommunicationRecipientEnrollment();
		cr.getEnrollments().add(cre);
		cre.setBrevity(CommunicationRecipientBrevity.DIGEST);
		cre.setChannel(CommunicationRecipientChannel.EMAIL);

		// Dummy message
		cm.setDescription("[MESSAGE_DESCRIPTION]");
		// The placeholder message carries the requested type, and publish and distribute are both
		// true so the preview reflects a message that would be sent.
		cm.setDistribute(true);
		cm.setId("[MESSAGE_ID]");
		cm.setType(type);
		cm.setPublish(true);
		cm.setDistribute(true);

		// Dummy communication
		c.setDescription("[COMMUNICATION_DESCRIPTION]");
		// Both dates are the epoch. The preview passes this communication through unchanged,
		// unlike processMessageForRecipient, which rewrites the start and end dates for each group
		// of instances.
		c.setEndDate(new Date(0));
		c.setStartDate(new Date(0));
		c.setPublish(true);
		c.setDistribute(true);

		// Dummy Service instance
		si1.setAccount(new Account());
		// The first placeholder is an unmetered subscription-style instance. It sets no service
		// instance id, unlike the second one.
		si1.getAccount().setName("[ACCOUNT_NAME]");
		si1.setCsiNumber("[CSI_NUMBER]");
		si1.setDataCenter(new DataCenter());
		si1.getDataCenter().setId("[DATA_CENTER_ID]");
		si1.getDataCenter().setName("[DATA_CENTER_NAME]");
		si1.setIdentityDomain(new IdentityDomain());
		si1.getIdentityDomain().setId("[IDENTITY_DOMAIN_ID]");
		si1.getIdentityDomain().setName("[IDENTITY_DOMAIN_NAME]");
		si1.setServiceInstanceCategory(SubscriptionCategory.SRVC_INSTANCE);
		si1.setServiceInstanceName("[UNMETERED_SERVICE_INSTANCE_NAME");
		si1.setServiceInstanceType(ServiceInstanceType.PRODUCTION);
		si1.setServiceType("IAASMB");
		si1.setServiceTypeDisplayName("[UNMETERED_SERVICE_TYPE_DISPLAY_NAME]");
		si1.setSubscriptionId("[UNMETERED_SUBSCRIPTION_ID]");
		si1.setSubscriptionType(SubscriptionType.PRODUCTION);

		// Dummy Service instance - 2
		si2.setCreditEntitlementDisplayName("[METERED_SERVICE_DISPLAY_NAME]");
		// The second placeholder is a metered CLOUD_CREDIT instance, so it also carries a
		// credit-entitlement display name and service type.
		si2.setCreditEntitlementServiceType("[METERED_SERVICE_TYPE]");
		si2.setAccount(new Account());
		si2.getAccount().setName("[ACCOUNT_NAME]");
		si2.setCsiNumber("[CSI_NUMBER]");
		si2.setDataCenter(new DataCenter());
		si2.getDataCenter().setId("[DATA_CENTER_ID]");
		si2.getDataCenter().setName("[DATA_CENTER_NAME]");
		si2.setIdentityDomain(new IdentityDomain());
		si2.getIdentityDomain().setId("[IDENTITY_DOMAIN_ID]");
		si2.getIdentityDomain().setName("[IDENTITY_DOMAIN_NAME]");
		si2.setServiceInstanceCategory(SubscriptionCategory.CLOUD_CREDIT);
		si2.setServiceInstanceId("[METERED_SERVICE_INSTANCE_ID]");
		si2.setServiceInstanceName("[METERED_SERVICE_INSTANCE_NAME");
		si2.setServiceInstanceType(ServiceInstanceType.PRODUCTION);
		si2.setServiceType("IAASMB");
		si2.setServiceTypeDisplayName("[METERED_SERVICE_TYPE_DISPLAY_NAME]");
		si2.setSubscriptionId("[METERED_SUBSCRIPTION_ID]");
		si2.setSubscriptionType(SubscriptionType.PRODUCTION);
		// With payloadOnly false the built payload is sent to the rendering service and HTML comes
		// back, instead of raw JSON being returned.
		return new CommunicationNotificationSenderTask()
				.renderNotificationMessage(cr, cm, c, genericServiceInstances, type.getComponentType(), type.getDigestNotificationType(), false);
	}

	/**
	 * Posts a rendering payload to the notification service and wraps the response's
	 * email.bodyHtml and email.subject in a single text/html rendering. Any exception is logged at
	 * SEVERE and null is returned. This includes a NullPointerException when the response lacks an
	 * email node, because Jackson's get returns null for a missing field. Callers must treat null
	 * as failure.
	 */
	public static Collection<CommunicationMessageRendering> getRenderingFromPayLoad(
			ObjectNode payLoad) {
		try {
			JsonNode jn = NotificationUtil.getInstance().postNotificationRendering(payLoad);
			String body = jn.get("email").get("bodyHtml").getTextValue();
			String subject = jn.get("email").get("subject").getTextValue();
			ArrayList<CommunicationMessageRendering> crs = new ArrayList<CommunicationMessageRendering>();
			CommunicationMessageRendering cr = new CommunicationMessageRendering();
			cr.setContentType("text/html");
			cr.setData(body);
			cr.setSubject(subject);
			crs.add(cr);
			return crs;
		} catch (RuntimeException e) {
			s_logger.log(Level.SEVERE, "Cannot render notification message : ", e);
		} catch (Exception e) {
			s_logger.log(Level.SEVERE, "Cannot render notification message : ", e);
		}
		// Reached only after an exception. The null flows back through renderNotificationMessage
		// to the preview caller.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see oracle.tas.rest.common.service.tasks.BaseTask#isFixedRateExecution()
	 */
	@Override
	public boolean isFixedRateExecution() {
		return true;
	}

	/**
	 * Builds the rendering request for one recipient. With payloadOnly false, used by the preview,
	 * it sends the payload to the rendering service. With payloadOnly true, used by
	 * processMessageForRecipient, it serializes the payload with the thread-local Jackson mapper
	 * into a single application/json rendering. Failures are logged and produce null rather than
	 * propagating.
	 */
	private Collection<CommunicationMessageRendering> renderNotificationMessage(
			CommunicationRecipient recipient,
			CommunicationMessage message,
			Communication communication,
			GenericServiceInstances genericServiceInstances,
			String componentType, 
			String notificationType,
			boolean payloadOnly) {
		try {
			ObjectNode on = buildNotificationPayloadForRendering(recipient,
					message, communication, genericServiceInstances, componentType, notificationType);
			if (!payloadOnly) {
				return getRenderingFromPayLoad(on);
			}
			ArrayList<CommunicationMessageRendering> crs = new ArrayList<CommunicationMessageRendering>();
			CommunicationMessageRendering cr = new CommunicationMessageRendering();
			cr.setContentType("application/json");
			ObjectMapper mapper = JacksonContextResolver.getThreadLocalMapper();
			cr.setData(mapper.writeValueAsString(on));
			crs.add(cr);
			return crs;
		} catch (RuntimeException e) {
			s_logger.log(Level.SEVERE, "Cannot render notification message : ", e);
		} catch (Exception e) {
			s_logger.log(Level.SEVERE, "Cannot render notification message : ", e);
		}
		return null;
	}

	/**
	 * A single shared instance holding size-bounded, expiring SoftHashMap caches for lookups that
	 * repeat across batches and recipients. Each map is guarded by synchronizing on the map
	 * itself. The load between a miss and the put runs outside the lock, so two threads may load
	 * the same key and the later put stays. The thread-local current batch lets each lookup add
	 * its elapsed time to that batch without the batch being passed in.
	 */
	private static class CacheHelper {
		/**
		 * Created lazily in the synchronized getInstance, so the cache sizes and timeouts are read
		 * from configuration at first use.
		 */
		private static CacheHelper            s_cache                   = null;
		/**
		 * Set by processMessageBatch at its start and set to null in its finally block. When it is
		 * null, as on the preview path, elapsed-time tracking is skipped.
		 */
		private static ThreadLocal<CommunicationMessageBatch> s_currentMessageBatch = new ThreadLocal<CommunicationMessageBatch>();

		public static synchronized CacheHelper getInstance() {
			if (s_cache == null)
				s_cache = new CacheHelper();
			return s_cache;
		}

		public static void setCurrentMessageBatch(CommunicationMessageBatch batch) {
			s_currentMessageBatch.set(batch);
		}

		/**
		 * Holds paged target lookups keyed by message id, service id, target id and offset. The
		 * entry count and timeout in seconds come from configuration.
		 */
		private SoftHashMap<String, GenericServiceInstances>      serviceInstancesByMessageIdAndServiceIdCache = new SoftHashMap<String, GenericServiceInstances>(
																												DataUtils
																												.getConfig()
																												.getCustomerCommunicationServiceInstanceByMessageIdAndServiceIdCacheMaxEntries(),
																												DataUtils
																												.getConfig()
																												.getCustomerCommunicationServiceInstanceByMessageIdAndServiceIdCacheTimeOutInSec(),
																												"serviceInstancesByMessageIdAndServiceIdCache");
		/**
		 * Holds the instances found per message and per source id for the configured count and
		 * timeout. It is read and written only inside getServiceInstances.
		 */
		private SoftHashMap<String, Collection<GenericServiceInstance>>     serviceInstancesCache                     = new SoftHashMap<String, Collection<GenericServiceInstance>>(
																												DataUtils
																												.getConfig()
																												.getCustomerCommunicationServiceInstanceCacheMaxEntries(),
																												DataUtils
																												.getConfig()
																												.getCustomerCommunicationServiceInstanceCacheTimeOutInSec(),
																												"serviceInstancesCache");

		/**
		 * The four lookup-by-id caches below are fixed at 100 entries. The second argument sits in
		 * the same position as the configured TimeOutInSec values above, so 10 * 60L means 600
		 * seconds.
		 */
		private SoftHashMap<String, DataCenter>                   dataCenterCache                           = new SoftHashMap<String, DataCenter>(
																												100,
																												10 * 60L,
																												"CommunicationNotificationSenderTask.DataCenter");
		private SoftHashMap<String, CommunicationMessage>              communicationMessageCache                 = new SoftHashMap<String, CommunicationMessage>(
																												100,
																												10 * 60L,
																												"CommunicationNotificationSenderTask.communicationMessageCache");
		private SoftHashMap<String, Communication>                   communicationCache                        = new SoftHashMap<String, Communication>(
																												100,
																												10 * 60L,
																												"CommunicationNotificationSenderTask.communicationCache");
		private SoftHashMap<String, CommunicationType>               communicationTypeCache                    = new SoftHashMap<String, CommunicationType>(
																												100,
																												10 * 60L,
																												"CommunicationNotificationSenderTask.communicationTypeCache");

		/**
		 * Returns one page of service instances targeted by a message, optionally narrowed to a
		 * service id or target id. The page size comes from the per-digest-message limit and the
		 * given offset. Targets are fetched through the target DAO, and each target's
		 * subscription, credit entitlement or credit service instance id is collected and resolved
		 * through getServiceInstances. The page's hasMore, offset and limit are copied from the
		 * target result, and the whole page is cached.
		 */
		public GenericServiceInstances getServiceInstancesByMessageIdAndServiceId(
				String messageId, String serviceId, String targetId, long offset) {
			CommunicationMessageBatch batch = s_currentMessageBatch.get();
			// Concatenation turns null ids into the text null. For example, processMessageBatch's
			// message-wide call for message m1 uses the key m1:null:null:0.
			String key = messageId + ":" + serviceId + ":" + targetId + ":" + offset;
			GenericServiceInstances o = null;
			synchronized (serviceInstancesByMessageIdAndServiceIdCache) {
				o = serviceInstancesByMessageIdAndServiceIdCache.get(key);
			}
			if (o == null) {
				Projection p = Projection.getDefault();
				// The page size equals the siLimit that processMessageBatch applies per recipient,
				// so a single page can fill a recipient's instance list.
				p.setLimit(DataUtils.getConfig().getCustomerCommunicationServiceInstancesPerDigestMessageLimit());
				p.setOffset(offset);
				CommunicationTargetFilter targetFilter = new CommunicationTargetFilter();
				targetFilter.setMessageId(messageId);
				targetFilter.setServiceId(serviceId);
				targetFilter.setId(targetId);
				CommunicationTargets targets = null;
				long start = System.currentTimeMillis();
				// Timing is added in finally, so a failed query still counts toward the batch's
				// findTargets total.
				try {
					targets = DAOFactory.getFactory().getCommunicationTargetDAO()
							.findTargets(targetFilter, p);
				} finally {
					if (batch != null)
						batch.incFindTargetsElapsed(System.currentTimeMillis() - start);
				}
				o = new GenericServiceInstances();
				// Assumes the DAO returns a non-null result. Only its items list is checked for
				// null.
				o.setHasMore(targets.getHasMore());
				o.setOffset(targets.getOffset());
				o.setLimit(targets.getLimit());

				Collection<String> subscriptionIds = new ArrayList<String>();
				Collection<String> cesiIds = new ArrayList<String>();
				Collection<String> csiIds = new ArrayList<String>();
				if (targets.getItems() != null) {
					// Each target contributes at most one id, checked in this order: subscription,
					// then credit entitlement service instance, then credit service instance. A
					// target with none of these contributes nothing.
					for (CommunicationTarget target : targets.getItems()) {
						if (target.getSubscription() != null
								&& target.getSubscription().getId() != null)
							subscriptionIds.add(target.getSubscription().getId());
						else if (target.getCreditEntitlementServiceInstance() != null
								&& target.getCreditEntitlementServiceInstance().getId() != null)
							cesiIds.add(target.getCreditEntitlementServiceInstance().getId());
						else if (target.getCreditServiceInstance() != null
								&& target.getCreditServiceInstance().getId() != null)
							csiIds.add(target.getCreditServiceInstance().getId());
					}
				}
				o.setItems(getServiceInstances(subscriptionIds, cesiIds, csiIds,
						messageId));
				synchronized (serviceInstancesByMessageIdAndServiceIdCache) {
					serviceInstancesByMessageIdAndServiceIdCache.put(key, o);
				}
			} else {
				s_logger
				.fine("getServiceInstancesByMessageIdAndServiceId Loaded key from cache: "
						+ key);
			}

			if (s_logger.isLoggable(Level.FINEST)) {
				if (o != null && o.getItems() != null) {
					try {
						s_logger.log(Level.FINEST, "Service instances loaded "
								+ o.getItems().size() + ":");
						ObjectMapper mapper = JacksonContextResolver.getMapperForTests();
						s_logger.log(Level.FINEST, mapper.writeValueAsString(o));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return o;
		}

		/**
		 * Resolves instances for three id lists in two phases. Under the cache lock it sorts each
		 * id into a hit, collected in sis by lookup key, or a miss. Then a single DAO batch call
		 * loads all misses together, and each returned instance is grouped and cached. The merged
		 * result is sorted so its order does not depend on what was cached. Empty inputs return an
		 * empty list without any DAO call.
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Collection<GenericServiceInstance> getServiceInstances(
				Collection<String> subscriptionIds, Collection<String> cesiIds,
				Collection<String> csiIds, String messageId) {
			CommunicationMessageBatch batch = s_currentMessageBatch.get();
			Map<String, Collection<GenericServiceInstance>> sis = new HashMap<String, Collection<GenericServiceInstance>>();
			Collection<String> newSubscriptionIds = new ArrayList<String>();
			Collection<String> newCesiIds = new ArrayList<String>();
			Collection<String> newCsiIds = new ArrayList<String>();
			// Counts cached instances, not ids. For example, two hit keys holding 1 and 3
			// instances give 4. The count is used only in the FINEST log line.
			int fromCache = 0;
			// Lookups use the keys messageId:sub:id, messageId:cesi:id and messageId:csi:id, built
			// from the raw ids passed in.
			synchronized (serviceInstancesCache) {
				for (String id : subscriptionIds) {
					String key = messageId + ":" + "sub:" + id;
					Collection<GenericServiceInstance> si = serviceInstancesCache.get(key);
					if (si == null) {
						newSubscriptionIds.add(id);
					} else {
						sis.put(key, si);
						fromCache += si.size();
					}
				}
				for (String id : cesiIds) {
					String key = messageId + ":" + "cesi:" + id;
					Collection<GenericServiceInstance> si = serviceInstancesCache.get(key);
					if (si == null) {
						newCesiIds.add(id);
					} else {
						sis.put(key, si);
						fromCache += si.size();
					}
				}
				for (String id : csiIds) {
					String key = messageId + ":" + "csi:" + id;
					Collection<GenericServiceInstance> si = serviceInstancesCache.get(key);
					if (si == null) {
						newCsiIds.add(id);
					} else {
						sis.put(key, si);
						fromCache += si.size();
					}
				}
			}

			// The DAO is called only when at least one id missed. For example, 3 subscription ids
			// with 2 cached lead to one call carrying a single id.
			if (newSubscriptionIds.size() + newCesiIds.size() + newCsiIds.size() > 0) {
				long start = System.currentTimeMillis();
				Collection<GenericServiceInstance> newSis = null;
				try {
					newSis = DAOFactory.getFactory().getCommunicationMessageDAO()
							.getServiceInstanceBatch(newSubscriptionIds, 
									newCesiIds, newCsiIds, messageId);
				} finally {
					if (batch != null)
						batch.incFindServiceInstancesElapsed(System.currentTimeMillis() - start);
				}
				synchronized (serviceInstancesCache) {
					for (GenericServiceInstance si : newSis) {
						// Stored under messageId plus the instance's own id, which is a different
						// key form from the prefixed keys used for lookup.
						String key = messageId + ":" + si.getId();
						// Instances that share an id are gathered into one collection, so all
						// components of that instance are returned together.
						Collection<GenericServiceInstance> col = sis.get(key);
						if (col == null) {
							col = new ArrayList<GenericServiceInstance>();
							sis.put(key, col);
						}
						col.add(si);
						// This load's own collection is cached, so several instances sharing one id
						// (one per component) are kept under the same key, and a key loaded by two
						// threads at once holds the last load's instances, not both.
						serviceInstancesCache.put(key, col);

					}
				}
			}
			List<GenericServiceInstance> o = new ArrayList<GenericServiceInstance>();
			for (Collection<GenericServiceInstance> si : sis.values()) {
				o.addAll(si);
			}
			// Sorts by the text of id:componentId. Because the comparison is on text, ids 10 and 2
			// sort as 10:x before 2:x.
			Collections.sort(o, new Comparator<GenericServiceInstance>() {
				public int compare(GenericServiceInstance si1,
						GenericServiceInstance si2) {
					return (si1.getId() + ":" + si1.getComponentId())
							.compareTo(si2.getId() + ":"
									+ si2.getComponentId());
				}
			});
			if (s_logger.isLoggable(Level.FINEST)) {
				if (o != null) {
					try {
						s_logger.log(Level.FINEST, "Service instances loaded "
								+ o.size() + "(" + fromCache + " from cache):");
						ObjectMapper mapper = JacksonContextResolver.getMapperForTests();
						s_logger.log(Level.FINEST, mapper.writeValueAsString(o));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return o;
		}

		/**
		 * A cache-first lookup used by buildNotificationPayloadData to get a data center url for
		 * ADMIN recipients whose first enrollment has no credit entitlement. Elapsed time is
		 * measured around the whole lookup, so cache hits are timed too.
		 */
		public DataCenter getDataCenter(String id) {
			CommunicationMessageBatch batch = s_currentMessageBatch.get();
			long start = System.currentTimeMillis();
			try {
				DataCenter o = null;
				synchronized (dataCenterCache) {
					o = dataCenterCache.get(id);
				}
				if (o == null) {
					o = DAOFactory.getFactory().getDataCenterDAO()
							.findById(id, Projection.getDefault());
					synchronized (dataCenterCache) {
						dataCenterCache.put(id, o);
					}
				}
				return o;
			} finally {
				if (batch != null)
					batch.incGetDataCenterElapsed(System.currentTimeMillis() - start);
			}
		}

		/**
		 * Loads the communication with customAttributes expanded, because
		 * buildNotificationPayloadData copies those attributes into the payload.
		 */
		public Communication getCommunication(String id) {
			CommunicationMessageBatch batch = s_currentMessageBatch.get();
			long start = System.currentTimeMillis();
			try {
				Communication o = null;
				synchronized (communicationCache) {
					o = communicationCache.get(id);
				}
				if (o == null) {
					Projection proj = Projection.getDefault();
					proj.setExpands(Arrays.asList(new String[] { "customAttributes" }));
					o = DAOFactory.getFactory().getCommunicationDAO()
							.findById(id, proj);
					synchronized (communicationCache) {
						communicationCache.put(id, o);
					}
				}
				return o;
			} finally {
				if (batch != null)
					batch.incGetCommunicationElapsed(System.currentTimeMillis() - start);
			}
		}

		/**
		 * Same cache-first pattern with the default projection. processMessageBatch uses it for
		 * the batch's message.
		 */
		public CommunicationMessage getCommunicationMessage(String id) {
			CommunicationMessageBatch batch = s_currentMessageBatch.get();
			long start = System.currentTimeMillis();
			try {
				CommunicationMessage o = null;
				synchronized (communicationMessageCache) {
					o = communicationMessageCache.get(id);
				}
				if (o == null) {
					o = DAOFactory.getFactory().getCommunicationMessageDAO()
							.findById(id, Projection.getDefault());
					synchronized (communicationMessageCache) {
						communicationMessageCache.put(id, o);
					}
				}
				return o;
			} finally {
				if (batch != null)
					batch.incGetCommunicationMessageElapsed(System.currentTimeMillis() - start);
			}
		}

		/**
		 * Same pattern again. processMessageBatch calls it for both the message's type id and the
		 * communication's type id.
		 */
		public CommunicationType getCommunicationType(String id) {
			CommunicationMessageBatch batch = s_currentMessageBatch.get();
			long start = System.currentTimeMillis();
			try {
				CommunicationType o = null;
				synchronized (communicationTypeCache) {
					o = communicationTypeCache.get(id);
				}
				if (o == null) {
					o = DAOFactory.getFactory().getCommunicationTypeDAO()
							.findById(id, Projection.getDefault());
					synchronized (communicationTypeCache) {
						communicationTypeCache.put(id, o);
					}
				}
				return o;
			} finally {
				if (batch != null)
					batch.incGetCommunicationTypeElapsed(System.currentTimeMillis() - start);
			}
		}
	}

	/**
	 * Handles one batch from start to finish. It loads the message, its communication and both
	 * types, then the batch's recipients. It merges duplicate recipients and groups digest ADMIN
	 * and COMMUNICATION recipients that share an identity domain and enrollment ids. It collects
	 * each group's instances up to siLimit and sends through processMessageForRecipient: one send
	 * for digest, one per instance for detailed. The final status is PROCESSED unless a send
	 * reports a failure or an exception escapes.
	 */
	public void processMessageBatch(CommunicationMessageBatch batch) {
		s_logger.entering(CommunicationNotificationSenderTask.class.getName(),
				"processMessageBatch");
		// Must come before any CacheHelper call so their timings land on this batch. The finally
		// block clears it so the thread keeps no stale batch.
		CacheHelper.setCurrentMessageBatch(batch);
		// The recipient type names allowed to get renderings come from a comma-separated
		// configuration value, for example ADMIN,TARGET. The split does not trim, so each entry
		// must match the enum name exactly.
		Set<String> commmunicationRecipientTypeRenderingEnabledSet = new HashSet<String>(
				Arrays.asList(DataUtils.getConfig()
						.getCustomerCommunicationRecipientTypesForRenderings().split(",")));
		MessageBatchStatus finalStatus = MessageBatchStatus.PROCESSED;
		try {
			s_logger.log(Level.FINE, "Processing message batch " + batch.getId());
			// fetch message
			CommunicationMessage message = CacheHelper.getInstance().getCommunicationMessage(
					batch.getMessageId());
			s_logger.log(Level.FINE, "Message " + message.getId() + " loaded");
			Communication communication = CacheHelper.getInstance().getCommunication(
					message.getCommunicationId());
			s_logger.log(Level.FINE, "Communication " + message.getCommunicationId()
					+ " loaded");
			// Replaces the type stubs on the message and the communication with full types. These
			// supply the component type, the notification types and the supported channels used
			// later.
			message.setType(CacheHelper.getInstance().getCommunicationType(
					message.getType().getId()));
			communication.setType(CacheHelper.getInstance().getCommunicationType(
					communication.getType().getId()));

			// fetch recipients to send to
			CommunicationRecipientFilter filter = new CommunicationRecipientFilter();
			// Only recipients of this message that are assigned to this batch's batch number are
			// loaded.
			filter.setMessageId(message.getId());
			filter.setBatchNumber(batch.getBatchNumber());
			s_logger.log(Level.FINEST, "Loading recipients for message id "
					+ message.getId());
			CommunicationRecipients recipients = null;
			// Timing is added in finally, so a failed recipient query is still counted.
			long start = System.currentTimeMillis();
			try {
				recipients = DAOFactory.getFactory().getCommunicationRecipientDAO()
						.find(filter, Projection.getDefault());
			} finally {
				batch.incFindRecipientsElapsed(System.currentTimeMillis() - start);
			}
			// A null item list ends the batch early. The finally block still runs and writes the
			// status.
			if (recipients.getItems() == null) {
				s_logger.log(Level.INFO, "Message batch " + batch.getId()
						+ " has no recipients to process");
				return;
			}
			if (s_logger.isLoggable(Level.FINEST)) {
				try {
					s_logger.log(Level.FINEST, "Recipients count loaded for message id "
							+ message.getId() + ":" + recipients.getItems().size());
					ObjectMapper mapper = JacksonContextResolver.getThreadLocalMapper();
					for (CommunicationRecipient rc : recipients.getItems()) {
						s_logger.log(Level.FINEST,
								"Recipient:\n" + mapper.writeValueAsString(rc));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A fresh log list for this run. processMessageForRecipient appends to it and writes
			// it out once it reaches the configured size.
			batch.setProcessedMessageLogs(new ArrayList<CommunicationMessageLog>());
			// These HashSets collect enrollment ids across all recipients without duplicates, for
			// one batch-wide getServiceInstances load. Its result is then scanned for enrollments
			// that name an instance directly.
			Collection<String> subscriptionIds = new HashSet<String>();
			Collection<String> cesiIds = new HashSet<String>();
			Collection<String> csiIds = new HashSet<String>();
			// LinkedHashMap keeps recipients in load order, and a replaced key keeps its original
			// position.
			Map<String, CommunicationRecipient> mergedRecipients = new LinkedHashMap<String, CommunicationRecipient>();

			// Caps the instances per recipient list. Plus one, it also caps the enrollment count
			// beyond which no more are merged into a recipient.
			long siLimit = DataUtils.getConfig().getCustomerCommunicationServiceInstancesPerDigestMessageLimit();

			// Merge all the recipient with the same receipientType,
			// identityDomain,userName so that they get only one notification.
			// External users are left out here and handled in the next loop.
			for (CommunicationRecipient r : recipients.getItems()) {
				// The key is type:domainId:userName:email, with null parts written as null. For
				// example, two TARGET rows with the same email and no identity domain or user name
				// merge into one.
				String key = r.getType() + ":" + r.getIdmIdentityDomainId() + ":"
						+ r.getIdmUserName() + ":" + r.getEmailAddress();
				if (r.getType() == CommunicationRecipientType.TARGET) {
					CommunicationRecipient rt = mergedRecipients.get(key);
					if (rt == null) {
						mergedRecipients.put(key, r);
					} else {
						if (rt.getEnrollments() == null) {
							rt.setEnrollments(new ArrayList<CommunicationRecipientEnrollment>());
						}
						// The check happens before addAll, so a single merge can pass the cap.
						// With siLimit 10 and 10 enrollments already held, adding 5 gives 15,
						// after which further merges are skipped.
						if (rt.getEnrollments().size() < siLimit + 1) {
							rt.getEnrollments().addAll(r.getEnrollments());
						}
					}
				} else if (r.getType() == CommunicationRecipientType.INTERNAL) {
					// On a repeated key, INTERNAL rows and other non-EXTERNAL types overwrite the
					// earlier row, so only the last row's enrollments are kept.
					mergedRecipients.put(key, r);
				} else if (r.getType() == CommunicationRecipientType.EXTERNAL) {
					// Do nothing here, will be handled on the second external
					// user loop
				} else {
					mergedRecipients.put(key, r);
				}
			}

			// Merge external users with regular internal users if there is one
			// match, otherwise just add as a regular one
			for (CommunicationRecipient r : recipients.getItems()) {
				if (r.getType() == CommunicationRecipientType.EXTERNAL) {
					// An EXTERNAL row is keyed as if it were INTERNAL, so it folds its enrollments
					// into a matching internal recipient. Without a match it is stored under that
					// INTERNAL-prefixed key but keeps its EXTERNAL type.
					String key = CommunicationRecipientType.INTERNAL + ":" + r.getIdmIdentityDomainId() + ":"
							+ r.getIdmUserName() + ":" + r.getEmailAddress();
					CommunicationRecipient rt = mergedRecipients.get(key);
					if (rt == null) {
						mergedRecipients.put(key, r);
					} else {
						if (rt.getEnrollments() == null) {
							rt.setEnrollments(new ArrayList<CommunicationRecipientEnrollment>());
						}
						if (rt.getEnrollments().size() < siLimit + 1) {
							rt.getEnrollments().addAll(r.getEnrollments());
						}
					}
				}
			}

			// Only ADMIN and COMMUNICATION recipients on digest can share one send. Every other
			// recipient gets its own entry, keyed by recipient id.
			Set<CommunicationRecipientType> groupableRecipients = new HashSet<CommunicationRecipientType>(
					Arrays.asList(CommunicationRecipientType.ADMIN, CommunicationRecipientType.COMMUNICATION));
			Map<String, Collection<CommunicationRecipient>> recipientsByEnrollment = new LinkedHashMap<String, Collection<CommunicationRecipient>>();
			for (CommunicationRecipient r : mergedRecipients.values()) {
				// Defaults start at DETAILED and NONE, and enrollments raise them. Any DIGEST
				// enrollment makes the recipient digest. EMAIL moves the channel to EMAIL unless
				// it is already EMAIL_SMS, and EMAIL_SMS always wins. For example, enrollments
				// EMAIL/DETAILED then EMAIL_SMS/DIGEST give DIGEST and EMAIL_SMS. An SMS-only
				// enrollment changes nothing.
				r.setDefaultBrevity(CommunicationRecipientBrevity.DETAILED);
				r.setDefaultChannel(CommunicationRecipientChannel.NONE);
				// The prefix is appended before the enrollments adjust the defaults, so it reads
				// DETAILED:NONE for every recipient. Grouping therefore depends on type, identity
				// domain and enrollment ids.
				StringBuilder key = new StringBuilder();
				key.append(r.getType().name() + ":" + r.getDefaultBrevity().name() + ":" + r.getDefaultChannel().name()
						+ ":" + r.getIdmIdentityDomainId() + ":");
				for (CommunicationRecipientEnrollment enr : r.getEnrollments()) {
					if (r.getDefaultBrevity() != enr.getBrevity()
							&& enr.getBrevity() == CommunicationRecipientBrevity.DIGEST) {
						r.setDefaultBrevity(enr.getBrevity());
					}
					if (r.getDefaultChannel() != enr.getChannel()) {
						if ((r.getDefaultChannel() != CommunicationRecipientChannel.EMAIL_SMS
								&& enr.getChannel() == CommunicationRecipientChannel.EMAIL)
								|| enr.getChannel() == CommunicationRecipientChannel.EMAIL_SMS) {
							r.setDefaultChannel(enr.getChannel());
						}
					}
					// Enrollment ids are a prefix plus an id, so sub:123 adds 123 to
					// subscriptionIds. An id with none of the three prefixes still joins the
					// grouping key but loads nothing here. The id must be non-null.
					String sid = enr.getEnrollmentServiceInstanceId();
					if (sid.startsWith("sub:")) {
						subscriptionIds.add(sid.split(":")[1]);
					} else if (sid.startsWith("cesi:")) {
						cesiIds.add(sid.split(":")[1]);
					} else if (sid.startsWith("csi:")) {
						csiIds.add(sid.split(":")[1]);
					}

					// Ids are appended in enrollment order with no separator, so two recipients
					// group only when they list the same ids in the same order.
					if (groupableRecipients.contains(r.getType()))
						key.append(sid);
				}
				if (groupableRecipients.contains(r.getType())
						&& r.getDefaultBrevity() == CommunicationRecipientBrevity.DIGEST) {
					String keyStr = key.toString();
					Collection<CommunicationRecipient> cr = recipientsByEnrollment.get(keyStr);
					if (cr == null) {
						cr = new ArrayList<CommunicationRecipient>();
						cr.add(r);
						recipientsByEnrollment.put(keyStr, cr);
					} else {
						cr.add(r);
					}
				} else {
					// A recipient that is not grouped becomes a one-element list under its own id.
					recipientsByEnrollment.put(r.getId(), Arrays.asList(r));
				}
			}

			// fetch all service instances for batch
			Collection<GenericServiceInstance> batchServiceInstances = CacheHelper.getInstance()
					.getServiceInstances(subscriptionIds, cesiIds, csiIds, batch.getMessageId());

			// Every entry is non-empty, so the first member is always present. Its type, brevity
			// and enrollments decide the instances sent to the whole list.
			for (Collection<CommunicationRecipient> rl : recipientsByEnrollment.values()) {
				CommunicationRecipient r = rl.iterator().next();
				// build list of targets
				GenericServiceInstances recipientsServiceInstances = new GenericServiceInstances(new ArrayList<GenericServiceInstance>());
				// MESSAGE and COMMUNICATION recipients get the first page of all instances the
				// message targets, whatever their enrollments are.
				if (r.getType() == CommunicationRecipientType.MESSAGE
						|| r.getType() == CommunicationRecipientType.COMMUNICATION) {
					recipientsServiceInstances = CacheHelper.getInstance().getServiceInstancesByMessageIdAndServiceId(
							batch.getMessageId(), null, null, 0);
				} else {
					for (CommunicationRecipientEnrollment enr : r.getEnrollments()) {
						// An enrollment tied to a service takes that service's first page. Any
						// other enrollment matches instances from the batch-wide load by id. In
						// both cases the list stops at siLimit with hasMore set, and the check
						// after this branch then ends the enrollment loop.
						if (enr.getEnrollmentService() != null) {
							GenericServiceInstances serviceSis = CacheHelper.getInstance().getServiceInstancesByMessageIdAndServiceId(
									batch.getMessageId(), enr.getEnrollmentService().getId(), null, 0);
							for (GenericServiceInstance si : serviceSis.getItems()) {
								// For example, with siLimit 2 and three matching instances, the
								// third sets hasMore to true and is not added.
								if (recipientsServiceInstances.getItems().size() >= siLimit) {
									recipientsServiceInstances.setHasMore(true);
									break;
								}
								recipientsServiceInstances.getItems().add(si);
							}
						} else {
							for (GenericServiceInstance si : batchServiceInstances) {
								// Every batch instance with an equal id is added, so several
								// components of one instance can all be included.
								if (si.getId().equals(enr.getEnrollmentServiceInstanceId())) {
									if (recipientsServiceInstances.getItems().size() >= siLimit) {
										recipientsServiceInstances.setHasMore(true);
										break;
									}
									recipientsServiceInstances.getItems().add(si);
								}
							}
						}
						if (recipientsServiceInstances.getHasMore() != null && recipientsServiceInstances.getHasMore())
							break;
					}
				}

				// Digest sends the whole list in one call with the digest notification type.
				// Detailed sends one call per instance with the detailed type. An empty instance
				// list sends nothing either way.
				if (r.getDefaultBrevity() == CommunicationRecipientBrevity.DIGEST) {
					if (processMessageForRecipient(rl, message.getType().getComponentType(), message.getType().getDigestNotificationType(), message, communication,
							recipientsServiceInstances,
							commmunicationRecipientTypeRenderingEnabledSet, batch)) {
						finalStatus = MessageBatchStatus.FAILED;
					}
				} else {
					for (GenericServiceInstance si : recipientsServiceInstances.getItems()) {
						Collection<GenericServiceInstance> singleGenericServiceInstanceCol = new ArrayList<GenericServiceInstance>();
						singleGenericServiceInstanceCol.add(si);
						if (processMessageForRecipient(rl, message.getType().getComponentType(), message.getType()
								.getDetailedNotificationType(), message, communication, new GenericServiceInstances(
								singleGenericServiceInstanceCol),
								commmunicationRecipientTypeRenderingEnabledSet, batch))
							finalStatus = MessageBatchStatus.FAILED;
					}
				}
			}

			// Writes any remaining logs before leaving try. The finally block writes logs again
			// only if some remain after this.
			if (batch.getProcessedMessageLogs().size() > 0) {
				DAOFactory.getFactory().getCommunicationMessageDAO()
						.updateMessageBatch(batch);
				batch.resetAggregatedValues();
			}
		} catch (Exception e) {
			// Any exception marks the whole batch FAILED and appends the exception text to the
			// batch's status message.
			finalStatus = MessageBatchStatus.FAILED;
			batch.appendStatusMessage("Failed to process message batch: " + e);
			s_logger.log(Level.WARNING, "Failed to process message batch: " + e, e);
		}
		finally {
			// Logs still present here are written with a warning added to the status message. A
			// failed write is only logged, so the status update below still runs.
			if (batch.getProcessedMessageLogs().size() > 0) {
				try {
					s_logger.log(Level.WARNING, batch.getProcessedMessageLogs().size()
							+ " message logs not processed trying to send them to the db, batchid: " + batch.getId());
					batch.appendStatusMessage(batch.getProcessedMessageLogs().size()
							+ " message logs not processed trying to send them to the db, batchid: " + batch.getId());

					DAOFactory.getFactory().getCommunicationMessageDAO().updateMessageBatch(batch);
				} catch (Exception e) {
					s_logger.log(Level.WARNING, "updateMessageBatch exception", e);
				}
				batch.resetAggregatedValues();
			}
			// The status is set after any log write so that the last write carries it. That
			// write's failure is only logged.
			batch.setStatus(finalStatus);
			try {
				DAOFactory.getFactory().getCommunicationMessageDAO().updateMessageBatch(batch);
			} catch (Exception e) {
				s_logger.log(Level.WARNING, "updateMessageBatch2 exception", e);
			}
			// Cleared last so every write above still has its timings charged to this batch.
			CacheHelper.setCurrentMessageBatch(null);
		}
		s_logger.log(Level.FINE, "exiting processMessage");
	}

	/**
	 * These scheduling values are read from configuration on every call, so they follow the
	 * current configuration rather than a value fixed when the task was created.
	 */
	@Override
	public boolean isEnabled() {
		return DataUtils.getConfig().isBgCommunicationSenderTaskEnabled();
	}

	@Override
	public long getInitialDelayInSec() {
		return DataUtils.getConfig().getBgCommunicationSenderTaskInitialDelayInSec();
	}

	@Override
	public long getInitialDelayOffsetInSec() {
		return DataUtils.getConfig().getBgCommunicationSenderTaskInitialDelayOffsetInSec();
	}
	
	@Override
	public long getIntervalInSec() {
		return DataUtils.getConfig().getBgCommunicationSenderTaskIntervalInSec();
	}
	
	@Override
	public int getTaskCount() {
		return DataUtils.getConfig().getBgCommunicationSenderTaskCount();
	}

	/**
	 * Resets the request timing and diagnostic info, then drains the queue: fetch batches, process
	 * each, fetch again. The loop ends only once fetchMessageBatchesToSend returns null or an
	 * empty collection. Each batch's exception is logged and the loop moves on to the next batch.
	 * An exception from a fetch ends the run.
	 */
	@Override
	public void doTask() {
		try {
			RestUserContext.getInstance().resetRequestStart();
			RestUserContext.getInstance().resetDiagnosticInfo();
			Collection<CommunicationMessageBatch> batches = DAOFactory.getFactory()
					.getCommunicationMessageDAO().fetchMessageBatchesToSend();
			while (batches != null && batches.size() > 0) {
				for (CommunicationMessageBatch batch : batches) {
					try {
						processMessageBatch(batch);
					} catch (Exception e) {
						s_logger.log(Level.SEVERE, "Exception processing message "
								+ batch.getId(), e);
					}
				}
				batches = DAOFactory.getFactory().getCommunicationMessageDAO()
						.fetchMessageBatchesToSend();
			}
		} catch (Exception e) {
			s_logger.log(Level.SEVERE, "Exception", e);
		}
	}

	/**
	 * Fills the data object shared by send and rendering payloads. It adds an optional url, the
	 * visibility, custom attributes, the message and communication as JSON trees with extra
	 * description content type fields, and the service instances with an optional
	 * hasMoreServiceInstances flag. A url on the recipient wins. Otherwise only ADMIN recipients
	 * with an identity domain id get a computed url.
	 */
	private void buildNotificationPayloadData(
			ObjectNode data, CommunicationRecipient recipient, CommunicationMessage message, Communication communication, GenericServiceInstances genericServiceInstances) {
		if (recipient.getUrl() != null) {
			data.put("url", recipient.getUrl());
		} else if (recipient.getType() == CommunicationRecipientType.ADMIN
				&& recipient.getIdmIdentityDomainId() != null) {
			// we need to build url
			String url = null;
			try {
				// Only the first enrollment decides the kind of url. A credit-entitlement
				// enrollment gets a services home page built from configuration templates for the
				// identity domain name. Any other enrollment gets the data center's url. An empty
				// enrollment list throws here and is caught below.
				if (recipient.getEnrollments().iterator().next()
						.getEnrollmentCreditEntitlementServiceInstance() != null) {
					IdmRestConnection connInfo = IdmLookupFactory
							.getIdmLookupFacadeImplForCache()
							.getIdmRestConnectionFromDomainName(
									recipient.getIdmIdentityDomainName());
					// Prefers the regional base url from the identity domain lookup, and falls
					// back to the global base url and template when the lookup gives nothing.
					if (connInfo != null && connInfo.getMyservicesBaseUrl() != null) {
						url = connInfo.getMyservicesBaseUrl()
								+ ConfigurationFactory.getSite().getEnvironmentDetails()
										.getRegionalMyServicesHomeRelativeURLTemplate()
										.replaceAll("\\{identityDomainName\\}",
												recipient.getIdmIdentityDomainName());
					} else {
						url = ConfigurationFactory.getSite().getEnvironmentDetails()
								.getGlobalMyServicesBaseURL()
								+ ConfigurationFactory.getSite().getEnvironmentDetails()
										.getGlobalMyServicesHomeRelativeURLTemplate()
										.replaceAll("\\{identityDomainName\\}",
												recipient.getIdmIdentityDomainName());
					}

				} else {
					DataCenter dc = CacheHelper.getInstance().getDataCenter(
							recipient.getIdmDataCenterId());
					url = dc.getDataCenterUrl();
				}
			} catch (RuntimeException e) {
				s_logger.log(Level.WARNING, "Exception ", e);
			} catch (Exception e) {
				s_logger.log(Level.WARNING, "Exception ", e);
			}
			// A url failure is logged and only leaves the url field out. The rest of the payload
			// is still built.
			if (url != null) {
				data.put("url", url);
			}
		}
		// Only INTERNAL becomes INTERNAL. Every other type, ADMIN and TARGET included, becomes
		// EXTERNAL.
		data.put("visibility", (recipient.getType() == CommunicationRecipientType.INTERNAL ? "INTERNAL" : "EXTERNAL"));
		// Each attribute becomes a field named after it. A repeated name keeps the last value.
		if (communication.getCustomAttributes() != null && communication.getCustomAttributes().size() > 0) {
			ObjectNode customAttributes = data.putObject("customAttributes");
			for (AttributeValue av : communication.getCustomAttributes()) {
				customAttributes.put(av.getName(), av.getValue());
			}
		}
		ObjectMapper mapper = JacksonContextResolver.getThreadLocalMapper();
		{
			// The extra description_CONTENT_TYPE field is added next to the message's serialized
			// fields so the template can read it.
			ObjectNode messageTree = mapper.valueToTree(message);
			messageTree.put("description_CONTENT_TYPE", message.getDescriptionContentType());
			data.put("message", messageTree);
		}
		{
			ObjectNode comTree = mapper
					.valueToTree(communication);
			comTree.put("description_CONTENT_TYPE", communication.getDescriptionContentType());
			data.put("communication", comTree);
		}
		// The items go in as a POJO and are serialized along with the rest when the payload is
		// written out.
		data.putPOJO("serviceInstances", genericServiceInstances.getItems());
		// The flag is written only when hasMore was set, for example by the siLimit cut in
		// processMessageBatch or by a paged target lookup.
		if (genericServiceInstances.getHasMore() != null)
			data.put("hasMoreServiceInstances", genericServiceInstances.getHasMore().booleanValue());

	}
	
	/**
	 * Builds a key from an instance's effective start and end dates relative to the communication,
	 * joined in their text form. Instances with equal effective dates get equal keys and share one
	 * send.
	 */
	private String buildTargetAttributesKey(Communication communication, GenericServiceInstance sitarget) {
		StringBuilder sb = new StringBuilder();
		sb.append(sitarget.getEffectiveStartDate(communication) + ":" + sitarget.getEffectiveEndDate(communication));
		return sb.toString();
	}
	
	/**
	 * Sends one message to a recipient list once per distinct effective date window among its
	 * instances, and records one log per recipient per window. Channels are chosen from the first
	 * recipient. Email and SMS each post one payload naming every member of the list, while
	 * renderings are built per recipient. Returns true if any log in any window failed.
	 */
	private boolean processMessageForRecipient(Collection<CommunicationRecipient> rl, String componentType, String notificationType, CommunicationMessage message, Communication sourceCommunication,
			GenericServiceInstances sourceGenericServiceInstances,
			Set<String> commmunicationRecipientTypeRenderingEnabledSet,
			CommunicationMessageBatch batch) {
		int failureCount = 0;
		Map<String, GenericServiceInstances> targetAttributeKeys = new HashMap<String, GenericServiceInstances>();
		// For example, instances A and B in window W1 and C in window W2 give two groups, [A,B]
		// and [C], each inheriting the source hasMore flag. The groups live in a HashMap, so they
		// are sent in no particular order.
		for (GenericServiceInstance t: sourceGenericServiceInstances.getItems()) {
			String key = buildTargetAttributesKey(sourceCommunication, t);
			GenericServiceInstances insts = targetAttributeKeys.get(key);
			if (insts == null) {
				s_logger.fine("Adding targetAttribute key : " + key);
				insts = new GenericServiceInstances();
				insts.setHasMore(sourceGenericServiceInstances.getHasMore());
				insts.setItems(new ArrayList<GenericServiceInstance>());
				targetAttributeKeys.put(key, insts);
			}
			s_logger.fine("Adding target " + t.getId() + " for key : " + key);
			insts.getItems().add(t);
		}
		
		s_logger.fine("Groups of service instances: " + targetAttributeKeys.size());
		
		for(GenericServiceInstances genericServiceInstances: targetAttributeKeys.values()) {
			// Each group is non-empty by construction, so its first instance's effective dates
			// stand for the whole group.
			GenericServiceInstance firstInst = genericServiceInstances.getItems().iterator().next(); 
			Communication communication = new Communication();
			// A shallow copy through Spring BeanUtils, so setting this window's dates leaves
			// sourceCommunication unchanged for the next group.
			BeanUtils.copyProperties(sourceCommunication, communication);
			communication.setStartDate(firstInst.getEffectiveStartDate(sourceCommunication));
			communication.setEndDate(firstInst.getEffectiveEndDate(sourceCommunication));
			StringBuilder exceptionDump = new StringBuilder();
			CommunicationRecipient firstRecipient = rl.iterator().next();
			// Keyed by recipient id so each member's rendering result is attached to that member's
			// own log.
			Map<String, CommunicationMessageLog> currentMessageLogs = new HashMap<String, CommunicationMessageLog>();
			for (CommunicationRecipient r : rl) {
				CommunicationMessageLog messageLog = new CommunicationMessageLog();
				messageLog.setCommunication(communication);
				messageLog.setRecipient(r);
				// Each log starts PROCESSED with an empty message, and failures below switch it to
				// FAILED. Its target ids list every instance in this group.
				messageLog.setStatus(MessageLogStatus.PROCESSED);
				messageLog.setStatusMessage("");
				messageLog.setBatchTargetIds(new ArrayList<String>());
				for(GenericServiceInstance s: genericServiceInstances.getItems()) {
					messageLog.getBatchTargetIds().add(s.getTargetId());
				}
				currentMessageLogs.put(r.getId(), messageLog);
			}
			try {
				boolean useEmailChannel = false;
				boolean useSmsChannel = false;
				boolean useEmailRendering = false;
	
				// The allowance is checked once, for the first recipient's type and final default
				// channel. Email additionally needs an email address, a default channel that
				// includes email, a distributable message and a type supporting EMAIL. Otherwise
				// the reasons are logged at INFO.
				boolean customerCommunicationDeliveryChannelAllowedForRecipientType = DataUtils
						.isCustomerCommunicationDeliveryChannelAllowedForRecipientType(firstRecipient.getType(),
								firstRecipient.getDefaultChannel());
	
				// Process the possible channels that can be used for this
				// recipient's enrollments.
				if (firstRecipient.getEmailAddress() != null && firstRecipient.getDefaultChannel().hasEmail()
						&& message.getDistribute()
						&& message.getType().hasSupportForChannel(CommunicationRecipientChannel.EMAIL)
						&& customerCommunicationDeliveryChannelAllowedForRecipientType) {
					useEmailChannel = true;
				} else {
					s_logger.log(Level.INFO, "EMAIL channel will not be used to send message to "
							+ firstRecipient.buildDisplayName() + ", email: " + firstRecipient.getEmailAddress()
							+ ", sms: " + firstRecipient.getSmsAddress() + ", supportedChannels: "
							+ StringUtils.collectionToCommaDelimitedString(message.getType().getSupportedChannels())
							+ ", enrollmentChannel: " + firstRecipient.getEnrollments().iterator().next().getChannel().name()
							+ ", messageDistribute: " + message.getDistribute() + ", messageId: " + message.getId());
				}
	
				// SMS has the same requirements with an SMS address, a channel that includes SMS
				// and a type supporting SMS.
				if (firstRecipient.getSmsAddress() != null && firstRecipient.getDefaultChannel().hasSms()
						&& message.getDistribute()
						&& message.getType().hasSupportForChannel(CommunicationRecipientChannel.SMS)
						&& customerCommunicationDeliveryChannelAllowedForRecipientType) {
					useSmsChannel = true;
				} else {
					s_logger.log(Level.INFO, "SMS channel will not be used to send message to "
							+ firstRecipient.buildDisplayName() + ", email: " + firstRecipient.getEmailAddress()
							+ ", sms: " + firstRecipient.getSmsAddress() + ", supportedChannels: "
							+ StringUtils.collectionToCommaDelimitedString(message.getType().getSupportedChannels())
							+ ", enrollmentChannel: " + firstRecipient.getEnrollments().iterator().next().getChannel().name()
							+ ", messageDistribute: " + message.getDistribute() + ", messageId: " + message.getId());
				}
	
				// Rendering depends only on whether the first recipient's type name appears in the
				// configured set.
				if (commmunicationRecipientTypeRenderingEnabledSet.contains(firstRecipient.getType().name())) {
					useEmailRendering = true;
				} else {
					s_logger.log(
							Level.INFO,
							"Message will not be rendered for "
									+ firstRecipient.buildDisplayName() + ", email: "
									+ firstRecipient.getEmailAddress() + ", sms: " + firstRecipient.getSmsAddress()
									+ ", firstRecipient: "
									+ StringUtils.collectionToCommaDelimitedString(message.getType().getSupportedChannels())
									+ ", enrollmentChannel: " + firstRecipient.getEnrollments().iterator().next().getChannel().name()
									+ ", messageDistribute: " + message.getDistribute() + ", messagePublish: "
									+ message.getPublish()
									+ ", commmunicationRecipientTypeRenderingEnabledSet: "
									+ DataUtils.getConfig()
											.getCustomerCommunicationRecipientTypesForRenderings() + ", messageId: "
									+ message.getId());
				}
	
				// Send notification message
				ObjectNode payload = null;
				if (useEmailChannel) {
					// The payload is built per channel, so each recipient entry carries only the
					// address for that channel.
					payload = buildNotificationPayload(rl, message, communication, genericServiceInstances, ChannelType.EMAIL, batch);
					long notifServiceStart = System.currentTimeMillis();
					try {
						String location = "";
						batch.incEmailPostCount(1);
						// With simulation on nothing is posted and the location stays empty, but
						// the post count and the PROCESSED statuses are still recorded.
						if (!DataUtils.getConfig().isBgCommunicationSenderTaskEmailSimulationEnabled()) {
							location = NotificationUtil.getInstance().postNotification(payload, componentType, notificationType);
						}
						for (CommunicationMessageLog cml : currentMessageLogs.values()) {
							cml.setStatusEmail(MessageLogStatus.PROCESSED);
							cml.setStatusMessage(cml.getStatusMessage() + "email.notifsvc.location="
									+ location + "\n");
						}
					} catch (Exception e) {
						// A failed post sets every member's overall and email status to FAILED.
						// The exception text goes into the dump shared by the whole group.
						for (CommunicationMessageLog cml : currentMessageLogs.values()) {
							cml.setStatus(MessageLogStatus.FAILED);
							cml.setStatusEmail(MessageLogStatus.FAILED);
						}
						exceptionDump.append("EMAIL_FAILED_EX:" + e + "\n");
						s_logger.log(Level.WARNING, "Exception", e);
					} finally {
						batch.incEmailElapsed(System.currentTimeMillis() - notifServiceStart);
					}
				}
	
				// SMS still runs after an email failure, and each channel's outcome is recorded
				// separately on the logs.
				if (useSmsChannel) {
					payload = buildNotificationPayload(rl, message, communication, genericServiceInstances, ChannelType.SMS, batch);
					long notifServiceStart = System.currentTimeMillis();
					try {
						String location = "";
						batch.incSmsPostCount(1);
						if (!DataUtils.getConfig().isBgCommunicationSenderTaskSmsSimulationEnabled()) {
							location = NotificationUtil.getInstance().postNotification(payload, componentType, notificationType);
						}
						for (CommunicationMessageLog cml : currentMessageLogs.values()) {
							cml.setStatusSms(MessageLogStatus.PROCESSED);
							cml.setStatusMessage(cml.getStatusMessage() + "sms.notifsvc.location="
									+ location + "\n");
						}
					} catch (Exception e) {
						for (CommunicationMessageLog cml : currentMessageLogs.values()) {
							cml.setStatus(MessageLogStatus.FAILED);
							cml.setStatusSms(MessageLogStatus.FAILED);
						}
						exceptionDump.append("SMS_FAILED_EX:" + e + "\n");
						s_logger.log(Level.WARNING, "Exception", e);
					} finally {
						batch.incSmsElapsed(System.currentTimeMillis() - notifServiceStart);
					}
				}
	
				// Build all rendered messages for each recipient.
				for (CommunicationRecipient r : rl) {
					// With payloadOnly true the stored rendering is the JSON payload, not HTML.
					// With rendering simulation on, a placeholder HTML rendering is stored
					// instead.
					if (useEmailRendering) {
						long notifServiceStart = System.currentTimeMillis();
						try {
							Collection<CommunicationMessageRendering> renderings = null;
							if (!DataUtils.getConfig().isBgCommunicationSenderTaskRenderingSimulationEnabled()) {
								renderings = renderNotificationMessage(r, message, communication,
										genericServiceInstances, componentType, notificationType, true);
							} else {
								renderings = new ArrayList<CommunicationMessageRendering>();
								CommunicationMessageRendering ren = new CommunicationMessageRendering();
								ren.setContentType("text/html");
								ren.setData("<html>message id " + message.getId() + " data</html>");
								ren.setSubject("message id " + message.getId() + " subject");
								renderings.add(ren);
							}
							// Null means the build failed inside renderNotificationMessage.
							// Throwing here routes it to the per-recipient failure handling below.
							if (renderings == null) {
								throw new Exception("Rendering could not be done.");
							}
							// PAYLOAD_PROCESSED goes together with the JSON payload stored as this
							// recipient's rendering.
							currentMessageLogs.get(r.getId()).setStatusRendering(MessageLogStatus.PAYLOAD_PROCESSED);
							currentMessageLogs.get(r.getId()).setRenderings(renderings);
	
						} catch (Exception e) {
							// Only this recipient's log fails, and the other members keep their
							// rendering results.
							currentMessageLogs.get(r.getId()).setStatus(MessageLogStatus.FAILED);
							currentMessageLogs.get(r.getId()).setStatusRendering(MessageLogStatus.FAILED);
							exceptionDump.append("RENDERING_FAILED_EX:" + e + "\n");
							s_logger.log(Level.WARNING, "Exception", e);
						} finally {
							batch.incRenderingElapsed(System.currentTimeMillis() - notifServiceStart);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Reached on errors from channel selection or payload building that the inner
				// handlers did not catch. Every log in the group is marked FAILED.
				for (CommunicationMessageLog cml : currentMessageLogs.values()) {
					cml.setStatus(MessageLogStatus.FAILED);
				}
				exceptionDump.append("Exception:" + e + "\n");
				s_logger.log(Level.WARNING, "Exception", e);
			}

			// A failed log's status message is replaced by the whole group's exception dump,
			// dropping the location lines gathered earlier. For example, an email failure plus a
			// successful SMS gives a FAILED log whose message holds only the EMAIL_FAILED_EX
			// entry.
			boolean failure = false;
			for (CommunicationMessageLog cml : currentMessageLogs.values()) {
				if (cml.getStatus() == MessageLogStatus.FAILED) {
					failure = true;
					failureCount++;
					cml.setStatusMessage(exceptionDump.toString());
				}
			}
	
			if (failure) {
				batch.appendStatusMessage(exceptionDump.toString());
			}
			// Logs are added first and the size is checked afterwards. With a size of 50, a group
			// adding 3 logs to 48 triggers a write of 51. An exception from this write is not
			// caught here, so it fails the batch in processMessageBatch.
			batch.getProcessedMessageLogs().addAll(currentMessageLogs.values());
			if (batch.getProcessedMessageLogs().size() >= DataUtils.getConfig()
					.getBgCommunicationSenderTaskMessageLogBatchSize()) {
				DAOFactory.getFactory().getCommunicationMessageDAO().updateMessageBatch(batch);
				batch.resetAggregatedValues();
			}
		}
		return failureCount > 0 ;

	}

	/**
	 * Builds a send request with a random requestId and data filled from the first recipient. The
	 * recipients array has one entry per member of the list. Elapsed time is added to the batch
	 * when one is given.
	 */
	private ObjectNode buildNotificationPayload(Collection<CommunicationRecipient> recipients,
			CommunicationMessage message, Communication communication, GenericServiceInstances genericServiceInstances,
			ChannelType channelType, CommunicationMessageBatch batch) {
		long start = System.currentTimeMillis();
		try {
			ObjectMapper mapper = JacksonContextResolver.getThreadLocalMapper();
			ObjectNode notif = mapper.createObjectNode();
			// A new UUID for every payload, so the email and SMS posts for the same group carry
			// different request ids.
			notif.put("requestId", UUID.randomUUID().toString());
			notif.put("useCloudPortalPreference", false);
			ObjectNode data = notif.putObject("data");
			// Url and visibility come from the first recipient only and apply to the whole list.
			// An empty collection throws here.
			buildNotificationPayloadData(data, recipients.iterator().next(), message, communication, genericServiceInstances);
			Collection<NotificationRecipient> notificationRecipients = new ArrayList<NotificationRecipient>();
			for (CommunicationRecipient cr: recipients) {
				NotificationRecipient rec = new NotificationRecipient();
				rec.setChannelType(channelType);
				rec.setDisplayName(cr.buildDisplayName());
				rec.setFirstName(cr.getFirstName());
				rec.setLastName(cr.getLastName());
				// Only the address matching the channel is set, so the other one stays null in the
				// payload.
				if (channelType == ChannelType.EMAIL)
					rec.setEmailAddress(cr.getEmailAddress());
				if (channelType == ChannelType.SMS)
					rec.setPhoneNumber(cr.getSmsAddress());
				rec.setTimezone(cr.getTimezone());
				rec.setLocale(cr.getLocale());
				notificationRecipients.add(rec);
			}
			notif.putPOJO("recipients", notificationRecipients);
			if (s_logger.isLoggable(Level.FINEST)) {
				try {
					s_logger.finest("buildNotificationPayload.payload:\n" + mapper.writeValueAsString(notif));
				} catch (Exception e) {
					s_logger.log(Level.WARNING, "exception", e);
				}
			}
			return notif;
		} finally {
			if (batch != null)
				batch.incBuildPayloadElapsed(System.currentTimeMillis() - start);
		}
	}

	/**
	 * Wraps the shared data in a notificationRequest with cloudPortalView set to true and a
	 * notificationType made of the component id and notification id. A single email recipient is
	 * added at the top level. Unlike the send payload, it has no requestId and names only one
	 * recipient.
	 */
	private ObjectNode buildNotificationPayloadForRendering(
			CommunicationRecipient recipient, CommunicationMessage message,
			Communication communication, GenericServiceInstances genericServiceInstances, String componentType,
			String notificationType) {
		ObjectMapper mapper = JacksonContextResolver.getThreadLocalMapper();
		ObjectNode notif = mapper.createObjectNode();
		ObjectNode notifRequest = notif.putObject("notificationRequest");
		notifRequest.put("useCloudPortalPreference", false);
		ObjectNode data = notifRequest.putObject("data");
		buildNotificationPayloadData(data, recipient, message, communication, genericServiceInstances);
		data.put("cloudPortalView", true);
		ObjectNode notifType = notifRequest.putObject("notificationType");
			notifType.put("componentId", componentType);
			notifType.put("id", notificationType);
			NotificationRecipient rec = new NotificationRecipient();
			rec.setChannelType(ChannelType.EMAIL);
			rec.setDisplayName(recipient.buildDisplayName());
			rec.setFirstName(recipient.getFirstName());
			rec.setLastName(recipient.getLastName());
			rec.setEmailAddress(recipient.getEmailAddress());
			rec.setTimezone(recipient.getTimezone());
			rec.setLocale(recipient.getLocale());
			notif.putPOJO("recipient", rec);
		return notif;
	}

	/**
	 * A bean serialized by Jackson as the recipients of send payloads and the recipient of
	 * rendering payloads. Its getters determine the JSON field names.
	 */
	public static class NotificationRecipient {
		/**
		 * Only EMAIL and SMS exist, matching the two post paths in processMessageForRecipient.
		 */
		enum ChannelType {
			EMAIL, SMS
		};

		private ChannelType channelType;
		private String emailAddress;
		private String phoneNumber;
		private String firstName;
		private String lastName;
		private String displayName;
		private String timezone;
		private String locale;

		public void setChannelType(ChannelType channelType) {
			this.channelType = channelType;
		}

		public ChannelType getChannelType() {
			return channelType;
		}

		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}

		public String getEmailAddress() {
			return emailAddress;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setTimezone(String timezone) {
			this.timezone = timezone;
		}

		public String getTimezone() {
			return timezone;
		}

		public void setLocale(String locale) {
			this.locale = locale;
		}

		public String getLocale() {
			return locale;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public String getLastName() {
			return lastName;
		}
	}

	/**
	 * A bean with an impacted target count and four collections of impacted ids. Every field
	 * starts as null until it is set.
	 */
	public static class DigestInfo {
		private Integer					impactedTargetCount;
		private Collection<String>		impactedDataCenters;
		private Collection<String>		impactedIdentityDomains;
		private Collection<String>		impactedSubscriptions;
		private Collection<String>		impactedCreditEntitlementServiceInstances;

		public void setImpactedTargetCount(Integer impactedTargetCount) {
			this.impactedTargetCount = impactedTargetCount;
		}

		public Integer getImpactedTargetCount() {
			return impactedTargetCount;
		}

		public void setImpactedDataCenters(Collection<String> impactedDataCenters) {
			this.impactedDataCenters = impactedDataCenters;
		}

		public Collection<String> getImpactedDataCenters() {
			return impactedDataCenters;
		}

		public void setImpactedIdentityDomains(
				Collection<String> impactedIdentityDomains) {
			this.impactedIdentityDomains = impactedIdentityDomains;
		}

		public Collection<String> getImpactedIdentityDomains() {
			return impactedIdentityDomains;
		}

		public void setImpactedSubscriptions(
				Collection<String> impactedSubscriptions) {
			this.impactedSubscriptions = impactedSubscriptions;
		}

		public Collection<String> getImpactedSubscriptions() {
			return impactedSubscriptions;
		}

		public void setImpactedCreditEntitlementServiceInstances(
				Collection<String> impactedCreditEntitlementServiceInstances) {
			this.impactedCreditEntitlementServiceInstances = impactedCreditEntitlementServiceInstances;
		}

		public Collection<String> getImpactedCreditEntitlementServiceInstances() {
			return impactedCreditEntitlementServiceInstances;
		}
	}


}

/*
 * Turns recently modified notification events into customer communications and keeps them in step
 * with later changes. doTask fetches up to 100 notifications modified within a configured window,
 * oldest first, and passes each eligible one to processNotification. For each entity of an ACTIVE
 * notification, processNotification either creates a communication or updates the existing one if
 * its fields have drifted. getTypeForNotification picks the communication type from a configured
 * event-to-type map, which getTasEventToCommunicationTypeMap parses from the config on every call.
 */
package oracle.tas.rest.common.service.tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.utils.DataUtils;
import oracle.tas.rest.common.utils.OrderBy;
import oracle.tas.rest.dao.CommunicationTypeFilter;
import oracle.tas.rest.dao.DAOFactory;
import oracle.tas.rest.dao.NotificationFilter;
import oracle.tas.rest.model.Communication;
import oracle.tas.rest.model.CommunicationTarget;
import oracle.tas.rest.model.CommunicationTargets;
import oracle.tas.rest.model.CommunicationType;
import oracle.tas.rest.model.CommunicationTypeClass;
import oracle.tas.rest.model.CommunicationTypes;
import oracle.tas.rest.model.Notification;
import oracle.tas.rest.model.NotificationEntity;
import oracle.tas.rest.model.Notifications;

public class EventToCustomerCommunicationTask extends BaseTask
{
    private static Logger s_logger = Logger.getLogger(EventToCustomerCommunicationTask.class.getName());

    public EventToCustomerCommunicationTask()
    {
        super(true);
    }

    /**
     * Null-safe equality: two nulls count as equal, while one null and one non-null never do.
     */
    private boolean stringNullOrEquals(String s1, String s2)
    {
        return ((s1 == null && s2 == null) || (s1 != null && s2 != null && s1.equals(s2)));
    }

    private boolean dateNullOrEquals(Date d1, Date d2)
    {
        return ((d1 == null && d2 == null) || (d1 != null && d2 != null && d1.equals(d2)));
    }

    /**
     * Decides whether an existing communication still mirrors the notification. The pairs compared
     * are description/description, subject/details, end date/end time and start date/start time,
     * which are the same pairs processNotification copies across. Any other field may differ
     * without triggering an update.
     */
    private boolean notifEqualsComm(Notification n, Communication c)
    {
        s_logger.fine("c.getDescription()=" + c.getDescription() +
            ", n.getDescription()=" + n.getDescription() + 
            ", c.getSubject()=" + c.getSubject() + 
            ", n.getDetails()=" + n.getDetails() + 
            ", c.getEndDate()=" + c.getEndDate() + 
            ",  n.getEndTime()=" + n.getEndTime() + 
            ", c.getStartDate()=" + c.getStartDate() + 
            ", n.getStartTime()=" + n.getStartTime());                
        
        return stringNullOrEquals(c.getDescription(), n.getDescription()) &&
            stringNullOrEquals(c.getSubject(), n.getDetails()) &&
            dateNullOrEquals(c.getEndDate(), n.getEndTime()) && 
            dateNullOrEquals(c.getStartDate(), n.getStartTime());
    }
    
    /**
     * Parses a config value of the form "event:type,event:type". For example,
     * "OUTAGE:Alert,MAINT%2CX:Notice" yields OUTAGE→Alert and "MAINT,X"→Notice. The LinkedHashMap
     * keeps config order, which getTypeForNotification relies on for its fallback. A duplicate key
     * keeps its first position but takes the last value. An entry without a colon makes aKeyVal[1]
     * throw ArrayIndexOutOfBoundsException.
     */
    public Map<String, String> getTasEventToCommunicationTypeMap()
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        String tect = DataUtils.getConfig().getCustomerCommunicationCreationTasEventToCommunicationTypeMap();
        for (String keyVal : tect.split(","))
        {
            String[] aKeyVal = keyVal.split(":");
            // since : and , cannot be specified normally in the config property
            // look to see if they are encoded.
            map.put(aKeyVal[0].replaceAll("%2C",",").replaceAll("%3A",":"), 
                aKeyVal[1].replaceAll("%2C",",").replaceAll("%3A",":"));
        }
        // A value made only of commas splits into no entries, which leaves the map empty.
        if (map.size() == 0)
        {
            // mapping is needed to convert from the tas event to the communication type
            throw new RuntimeException("Config error, no map could be parsed from CustomerCommunicationCreationTasEventToCommunicationTypeMap config property.");
        }
        return map;
    }
    
    // map the event type using the configured mapping (falling back to the first mapped name
    // for unmapped event types); if no communication type with that name exists, use the first
    // type in the communication type list
    private CommunicationType getTypeForNotification(Notification n)
    {
        Map<String, String> map = getTasEventToCommunicationTypeMap();
        // processNotification has already rejected a null event type, so this lookup is always
        // keyed by a real event type.
        String communicationTypeName = map.get(n.getEventType());
        if (communicationTypeName == null)
            // pick the first one
            communicationTypeName = map.values().iterator().next();
        
        CommunicationTypeFilter filter = new CommunicationTypeFilter(); 
        filter.setScope(CommunicationTypeClass.CommunicationTypeScope.COMMUNICATION);                    
        CommunicationTypes types = DAOFactory.getFactory().getCommunicationTypeDAO().
                findCommunicationTypes(filter, Projection.getDefault());

        // Taken before the search so the warning below can name it. If no COMMUNICATION-scoped
        // type exists at all, next() throws NoSuchElementException, and processNotification's
        // caller logs it.
        CommunicationType defaultType  = types.getItems().iterator().next();
        CommunicationType type = null;
        for (CommunicationType t : types.getItems())
        {
            // Case-insensitive match under Locale.US, so a mapped name "alert" matches the display
            // name "Alert" whatever the server's default locale.
            if (t.getDisplayName().toUpperCase(Locale.US).equals(communicationTypeName.toUpperCase(Locale.US)))
            {
                type = t;
                break;
            }
        }
        
        if (type == null)
        {
            s_logger.warning("Tas event " + n.getId() + " of type " + n.getEventType() +
                " mapped to " + communicationTypeName +
                " was not found, using " + defaultType.getDisplayName() + " instead.");
            type = defaultType; // use the first one
        }
        else
        {
            s_logger.fine("Tas Event Type " + n.getEventType() + " mapped to " + type.getDisplayName());
        }
        
        return type;
    }
    
    private void processNotification(Notification n) throws Exception
    {
        // String.matches needs the whole event type to match the configured regex. For example,
        // the filter "OUTAGE.*" accepts "OUTAGE_START" but not "PLANNED_OUTAGE".
        if (n.getEventType() == null || 
            !n.getEventType().matches(DataUtils.getConfig().getCustomerCommunicationFromTasEventFilter()))
        {
            s_logger.fine("Notifications event type excluded by CustomerCommunicationFromTasEventFilter, id="
                + n.getId() + ", eventType=" + n.getEventType());
            return;
        }        
        // each entity of the notification is synced to its own communication
        for (NotificationEntity ne : n.getEntities())
        {
            // Each entity is handled on its own, so one notification with three entities can yield
            // up to three communications.
            if (ne.getCommunication() == null)
            {
                // the notif has no comm yet
                if (n.getStatus() != null && n.getStatus().equals("ACTIVE"))
                {
                    // create a comm for it...
                    CommunicationType type = getTypeForNotification(n);
                    
                    s_logger.fine("Creating communication for notification event " + n.getId());
                    Communication cc = new Communication();
                                        
                    cc.setDescription(n.getDescription());
                    cc.setSubject(n.getDetails());
                    cc.setDistribute(true);
                    cc.setEndDate(n.getEndTime());
                    cc.setInternalOnly(false);
                    // the name is unique per notification and entity
                    cc.setName("NOTIF-" + n.getId() + "-" + ne.getEntityId());                    
                    cc.setPublish(true);
                    cc.setSource("TAS");
                    cc.setStartDate(n.getStartTime());
                    cc.setType(type);
                    // The single target links the new communication back to the notification and
                    // to this entity's subscription.
                    CommunicationTarget tgt = new CommunicationTarget();
                    tgt.setNotification(n);
                    tgt.setSubscription(ne.getSubscription());
                    cc.setTargets(new CommunicationTargets());
                    cc.getTargets().setItems(new ArrayList<CommunicationTarget>());
                    cc.getTargets().getItems().add(tgt);
                    // The create call happens once per entity. A notification id of 42 with entity
                    // id 7 produces the name "NOTIF-42-7".
                    DAOFactory.getFactory().getCommunicationDAO().create(cc);
                }
                else
                {
                    s_logger.fine("Not creating new communication because event status is not ACTIVE, event: " +
                        n.getId());
                    
                }
            }
            else
            {   
                // the notif already has a comm
                // if its not status ACTIVE, its not interesting
                if (n.getStatus() != null && n.getStatus().equals("ACTIVE"))
                {
                    // if comm not generated from tas, skip
                    // if notif same as before, skip
                    Projection proj = Projection.getDefault();
                    // The communication is reloaded with its targets and recipients expanded
                    // before it is changed and passed to update.
                    proj.setExpands(Arrays.asList("targets,customAttributes,additionalRecipients,targets.items.additionalRecipients"));
                    Communication cc = DAOFactory.getFactory().getCommunicationDAO().
                        findById(ne.getCommunication().getId(), proj);
                    
                    // Only communications whose source is "TAS" are modified, so communications
                    // from any other source are never changed by this task. An unchanged
                    // notification causes no write.
                    if (!notifEqualsComm(n, cc) && cc.getSource() != null && cc.getSource().equals("TAS"))
                    {
                        CommunicationType type = getTypeForNotification(n);
                        
                        // fields that may have changed in n = modify cc
                        s_logger.fine("Modifying communication for notification event " + n.getId());                        
                        
                        // Name, targets and recipients stay as they are. Only the fields that
                        // notifEqualsComm compares, plus the fixed flags and type, are rewritten.
                        cc.setDescription(n.getDescription());
                        cc.setSubject(n.getDetails());
                        cc.setDistribute(true);
                        cc.setEndDate(n.getEndTime());
                        cc.setInternalOnly(false);
                        cc.setPublish(true);
                        cc.setSource("TAS");
                        cc.setStartDate(n.getStartTime());
                        cc.setType(type);   
                                                
                        DAOFactory.getFactory().getCommunicationDAO().update(cc);
                    }
                    else
                    {
                        s_logger.fine("Notif did not change or source is not TAS, id=" + n.getId() +
                            ", source=" + cc.getSource());                        
                    }
                }
                else if (n.getStatus() != null && n.getStatus().equals("DELETED"))
                {
                    s_logger.fine("Notification event " + n.getId() + " is in STATUS DELETED, not syncing,.");
                }
            }
        }
    }

    @Override
    public boolean isEnabled()
    {
        return DataUtils.getConfig().isCustomerCommunicationCreationFromTasEventsBackgroundTaskEnabled();
    }    
    
    @Override
    public void doTask()
    {
        s_logger.entering(EventToCustomerCommunicationTask.class.getName(), "run");    
        try
        {
            NotificationFilter filter = new NotificationFilter();            
            // only notifications modified within the configured time window
            // (to prevent a deluge of modifiedOns on the first run)
            Date startTime = new Date(new Date().getTime() - 
                DataUtils.getConfig().getCustomerCommunicationCreationFromTasEventTimeFilterInSec()*1000L);
            // A null end leaves the modifiedOn range open up to the present.
            filter.setModifiedOnRange(DataUtils.getPeriod(
                DataUtils.getLocalDateFormat().format(startTime), null));
            Projection proj = Projection.getDefault();
            // With the limit of 100 and the ascending order, each run only sees the 100 oldest
            // modifications inside the window.
            proj.setLimit(100L);
            // Sort by modifiedOn asc
            proj.setOrderBys(OrderBy.parseOrderBys("modifiedOn:asc", "modifiedOn"));
            
            Notifications notifs = DAOFactory.getFactory().getNotificationDAO().findNotifications(filter, proj);
            if (notifs.getItems() != null)
            {
                s_logger.fine("processing " + notifs.getItems().size() + " notifications");
                for (Notification notif : notifs.getItems())
                {
                    // a notification with a single entity that is already connected to a comm
                    // is always processed, no matter how old it is
                    boolean hasComm = (notif.getEntities() != null && notif.getEntities().size() == 1 &&
                        notif.getEntities().iterator().next().getCommunication() != null);
                    
                    // A notification with no start time, or one that started before the window, is
                    // skipped unless hasComm holds.
                    if (hasComm || (notif.getStartTime() != null && !notif.getStartTime().before(startTime)))
                    {
                        // Failures are caught per notification, so one bad event does not stop the
                        // rest of the batch.
                        try
                        {
                            processNotification(notif);
                        }
                        catch (Exception e)
                        {
                            s_logger.log(Level.SEVERE, "Exception processing notification event " + 
                                    notif.getId(), e);
                        }
                    }
                    else
                    {
                        s_logger.fine("not processing " + notif.getId() + ", notification is too old or has no start time: " +
                            notif.getStartTime());
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            s_logger.log(Level.SEVERE, "Exception", e);
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "Exception", e);
        }
    }
}

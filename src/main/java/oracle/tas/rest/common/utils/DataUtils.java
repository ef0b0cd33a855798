package oracle.tas.rest.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.mail.internet.MimeUtility;

import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.service.MBeanHelper;
import oracle.tas.rest.common.service.TasRestConfigMBean;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientChannel;
import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientType;

/**
 * Static helpers shared by the DAOs, filters and tasks: the configuration MBean and conversions
 * between REST, Java and database values.
 */
public class DataUtils {
    /** Date and time in the server's zone, to the second, with the zone offset, e.g. 2024-05-01T10:00:00+02:00. */
    private static final String LOCAL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    /** Database form of a boolean flag. */
    private static final String DB_TRUE = "T";
    private static final String DB_FALSE = "F";

    /**
     * The registered TasRestConfigMBean, or null when it is not registered.
     */
    public static TasRestConfigMBean getConfig() {
        return MBeanHelper.getMBeanManager().getMBean(TasRestConfigMBean.class);
    }

    /**
     * The id (getId()) of a model object as a string, or null when the object is null or has no id.
     */
    public static String getIdFromPojoNoThrow(Object pojo) {
        if (pojo == null) {
            return null;
        }
        try {
            Method getId = pojo.getClass().getMethod("getId");
            Object id = getId.invoke(pojo);
            return id == null ? null : id.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static Timestamp getDBTimestampFromJavaDate(Date date) {
        return date == null || date instanceof Timestamp ? (Timestamp) date : new Timestamp(date.getTime());
    }

    public static String getDBBooleanFromJavaBoolean(Boolean value) {
        return value == null ? null : value.booleanValue() ? DB_TRUE : DB_FALSE;
    }

    /**
     * "true" or "false" (any case) in their database form, else null.
     */
    public static String getBooleanDBStringFromRestValue(String value) {
        if ("true".equalsIgnoreCase(value)) {
            return DB_TRUE;
        }
        return "false".equalsIgnoreCase(value) ? DB_FALSE : null;
    }

    /**
     * Decodes RFC 2047 encoded words in a header value, e.g. "=?UTF-8?B?w6lsw6g=?=" gives "élè".
     * Text with an unknown charset is returned as it came.
     */
    public static String decodeHeaderAsRFC2047(String value) {
        if (value == null) {
            return null;
        }
        try {
            return MimeUtility.decodeText(value);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A new format (formats are not thread safe) for dates in the server's time zone.
     */
    public static DateFormat getLocalDateFormat() {
        return new SimpleDateFormat(LOCAL_DATE_FORMAT);
    }

    /**
     * The period {from, to} given by two dates in the local date format. A null bound stays null,
     * which leaves that side open; a date that does not parse is rejected.
     */
    public static Date[] getPeriod(String from, String to) {
        String[] bounds = { from, to };
        Date[] period = new Date[2];
        for (int i = 0; i < bounds.length; i++) {
            if (bounds[i] != null) {
                try {
                    period[i] = getLocalDateFormat().parse(bounds[i]);
                } catch (ParseException e) {
                    throw new InvalidArgumentException("Invalid date: " + bounds[i]);
                }
            }
        }
        return period;
    }

    /**
     * Whether the CustomerCommunicationDeliveryChannelsAllowedPerRecipientType setting ("TYPE:CH,CH
     * TYPE:CH ...") allows the channel for the recipient type. A type it does not list allows none.
     */
    public static boolean isCustomerCommunicationDeliveryChannelAllowedForRecipientType(
            CommunicationRecipientType type, CommunicationRecipientChannel channel) {
        if (type == null || channel == null) {
            return false;
        }
        for (String entry : getConfig().getCustomerCommunicationDeliveryChannelsAllowedPerRecipientType().split(" ")) {
            String[] typeChannels = entry.split(":", 2);
            if (typeChannels.length == 2 && typeChannels[0].equals(type.name())) {
                return Arrays.asList(typeChannels[1].split(",")).contains(channel.name());
            }
        }
        return false;
    }

    public static Calendar getUtcCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    public static String stackTraceToString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}

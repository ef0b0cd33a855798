/*
 * Stand-in for the MBean framework's oracle.cloud.mbean.MBeanManager (not served). It registers each
 * annotated MBean interface as a real MBean on the platform MBeanServer, under
 * "<domain>:type=<@Name>". Values live in memory; each attribute starts at its *DefaultValue
 * annotation. In place of the framework's store behind the data source named in init, the values
 * stored for a deployment are read from the properties file named by the system property
 * tas.mbean.store (lines <@Name>.<Attribute>=<value>) when init is given a data source name.
 * Every set, over the store, JMX or through the
 * proxy from getMBean, runs the @MethodValidator of the getter or setter first and is refused with
 * the InvalidAttributeValueException that the validator returns.
 */
package oracle.cloud.mbean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.JMX;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.StandardMBean;

import oracle.cloud.mbean.annotation.BooleanDefaultValue;
import oracle.cloud.mbean.annotation.Description;
import oracle.cloud.mbean.annotation.IntDefaultValue;
import oracle.cloud.mbean.annotation.LongDefaultValue;
import oracle.cloud.mbean.annotation.MethodValidator;
import oracle.cloud.mbean.annotation.Name;
import oracle.cloud.mbean.annotation.StringDefaultValue;
import oracle.cloud.mbean.constraint.CustomPropertyValidator;

public class MBeanManager {
    private static String s_domain;
    private static MBeanManager s_instance;
    private static final Properties s_store = new Properties();

    private final String domain;
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    private final Map<Class<?>, ObjectName> mbeans = new ConcurrentHashMap<Class<?>, ObjectName>();

    private MBeanManager(String domain) {
        this.domain = domain;
    }

    public static void setDomain(String domain) {
        s_domain = domain;
    }

    /**
     * dataSourceName names where the framework persists values; null means in memory. This
     * stand-in always keeps them in memory.
     */
    public static synchronized void init(String dataSourceName) {
        s_store.clear();
        String storeFile = System.getProperty("tas.mbean.store");
        if (dataSourceName != null && storeFile != null) {
            try (InputStream in = new FileInputStream(storeFile)) {
                s_store.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read MBean store " + storeFile, e);
            }
        }
        s_instance = new MBeanManager(s_domain);
    }

    public static MBeanManager getInstance() {
        if (s_instance == null) {
            throw new IllegalStateException("MBeanManager.init was not called");
        }
        return s_instance;
    }

    /**
     * Registers the MBean with its defaults, unless it is registered already, and returns its proxy.
     */
    public synchronized <T> T createMBean(Class<T> mbeanInterface) throws JMException {
        Name name = mbeanInterface.getAnnotation(Name.class);
        ObjectName objectName = new ObjectName(domain, "type",
                name != null ? name.value() : mbeanInterface.getSimpleName());
        if (!server.isRegistered(objectName)) {
            server.registerMBean(new AnnotatedMBean<T>(mbeanInterface), objectName);
            for (MBeanAttributeInfo info : server.getMBeanInfo(objectName).getAttributes()) {
                String stored = s_store.getProperty(objectName.getKeyProperty("type") + "." + info.getName());
                if (stored != null) {
                    server.setAttribute(objectName, new Attribute(info.getName(), fromString(stored, info.getType())));
                }
            }
        }
        mbeans.put(mbeanInterface, objectName);
        return getMBean(mbeanInterface);
    }

    /**
     * A proxy that reads and sets the attributes through the MBeanServer, or null when the MBean
     * was not created.
     */
    public <T> T getMBean(Class<T> mbeanInterface) {
        ObjectName objectName = mbeans.get(mbeanInterface);
        return objectName == null ? null : JMX.newMBeanProxy(server, objectName, mbeanInterface);
    }

    public synchronized void unregisterMBeans() {
        for (ObjectName objectName : mbeans.values()) {
            try {
                if (server.isRegistered(objectName)) {
                    server.unregisterMBean(objectName);
                }
            } catch (JMException e) {
                throw new IllegalStateException(e);
            }
        }
        mbeans.clear();
    }

    private static Object fromString(String value, String type) {
        if (type.equals("int") || type.equals(Integer.class.getName())) {
            return Integer.valueOf(value.trim());
        }
        if (type.equals("long") || type.equals(Long.class.getName())) {
            return Long.valueOf(value.trim());
        }
        if (type.equals("boolean") || type.equals(Boolean.class.getName())) {
            return Boolean.valueOf(value.trim());
        }
        return value;
    }

    /** Attribute name of a getter or setter (getX, isX, setX), else null. */
    static String attributeName(Method m) {
        String n = m.getName();
        if (n.startsWith("get") && n.length() > 3 && m.getParameterTypes().length == 0
                || n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1) {
            return n.substring(3);
        }
        return n.startsWith("is") && n.length() > 2 && m.getParameterTypes().length == 0 ? n.substring(2) : null;
    }

    /** The MBean: the interface implemented by a proxy over a map of values. */
    private static class AnnotatedMBean<T> extends StandardMBean {
        private final Class<T> mbeanInterface;
        private final Map<String, Class<?>> validators = new HashMap<String, Class<?>>();
        private final Map<String, Description> descriptions = new HashMap<String, Description>();

        AnnotatedMBean(Class<T> mbeanInterface) throws JMException {
            super(mbeanInterface.cast(Proxy.newProxyInstance(mbeanInterface.getClassLoader(),
                    new Class<?>[] { mbeanInterface }, new Values(mbeanInterface))), mbeanInterface);
            this.mbeanInterface = mbeanInterface;
            for (Method m : mbeanInterface.getMethods()) {
                String attr = attributeName(m);
                if (attr != null && m.isAnnotationPresent(MethodValidator.class)) {
                    validators.put(attr, m.getAnnotation(MethodValidator.class).value());
                }
                if (attr != null && m.isAnnotationPresent(Description.class)) {
                    descriptions.put(attr, m.getAnnotation(Description.class));
                }
            }
        }

        @Override
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
                InvalidAttributeValueException, MBeanException, ReflectionException {
            Class<?> validatorClass = validators.get(attribute.getName());
            if (validatorClass != null) {
                InvalidAttributeValueException refused;
                try {
                    CustomPropertyValidator validator = (CustomPropertyValidator) validatorClass.getDeclaredConstructor()
                            .newInstance();
                    refused = validator.validate(attribute.getValue());
                } catch (ClassCastException e) {
                    refused = new InvalidAttributeValueException("Wrong type for " + attribute.getName());
                } catch (ReflectiveOperationException e) {
                    throw new ReflectionException(e);
                }
                if (refused != null) {
                    throw refused;
                }
            }
            super.setAttribute(attribute);
        }

        @Override
        protected String getDescription(MBeanInfo info) {
            Description d = mbeanInterface.getAnnotation(Description.class);
            return d != null ? d.value() : super.getDescription(info);
        }

        @Override
        protected String getDescription(MBeanAttributeInfo info) {
            Description d = descriptions.get(info.getName());
            return d != null ? d.value() : super.getDescription(info);
        }
    }

    /** Holds the attribute values, starting from the getters' default annotations. */
    private static class Values implements InvocationHandler {
        private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

        Values(Class<?> mbeanInterface) {
            for (Method m : mbeanInterface.getMethods()) {
                String attr = attributeName(m);
                if (attr != null && m.getParameterTypes().length == 0) {
                    Object v = defaultValue(m);
                    if (v != null) {
                        values.put(attr, v);
                    }
                }
            }
        }

        private static Object defaultValue(Method getter) {
            Class<?> type = getter.getReturnType();
            Object v = null;
            for (Annotation a : getter.getAnnotations()) {
                if (a instanceof StringDefaultValue) {
                    v = ((StringDefaultValue) a).value();
                } else if (a instanceof IntDefaultValue) {
                    v = ((IntDefaultValue) a).value();
                } else if (a instanceof LongDefaultValue) {
                    v = ((LongDefaultValue) a).value();
                } else if (a instanceof BooleanDefaultValue) {
                    v = ((BooleanDefaultValue) a).value();
                }
            }
            if (v instanceof Number && (type == int.class || type == Integer.class)) {
                return ((Number) v).intValue();
            }
            if (v instanceof Number && (type == long.class || type == Long.class)) {
                return ((Number) v).longValue();
            }
            // a primitive with no default starts at its zero value
            return v == null && type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : v;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            String attr = attributeName(method);
            if (attr == null) {
                throw new UnsupportedOperationException(method.getName());
            }
            if (args != null && args.length == 1) {
                if (args[0] == null) {
                    values.remove(attr);
                } else {
                    values.put(attr, args[0]);
                }
                return null;
            }
            return values.get(attr);
        }
    }
}

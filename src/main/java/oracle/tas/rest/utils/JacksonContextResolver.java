package oracle.tas.rest.utils;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import oracle.tas.rest.common.utils.DataUtils;

import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;

/**
 * The Jackson mapper Jersey uses for JSON bodies. Models are read through their Jackson and JAXB
 * annotations (e.g. @XmlTransient), null properties are left out, and dates use
 * DataUtils.getLocalDateFormat(). A mapper holds its date format, which is not thread safe, so each
 * thread gets its own.
 */
@Provider
public class JacksonContextResolver implements ContextResolver<ObjectMapper> {

    private static final ThreadLocal<ObjectMapper> s_mapper = new ThreadLocal<ObjectMapper>() {
        @Override
        protected ObjectMapper initialValue() {
            return buildMapper(false);
        }
    };

    @Override
    public ObjectMapper getContext(Class<?> type) {
        return getThreadLocalMapper();
    }

    public static ObjectMapper getThreadLocalMapper() {
        return s_mapper.get();
    }

    /**
     * A new indented mapper, for output read by people (tests, logs, error pages).
     */
    public static ObjectMapper getMapperForTests() {
        return buildMapper(true);
    }

    public static ObjectMapper buildMapper(boolean indent) {
        ObjectMapper mapper = new ObjectMapper();
        AnnotationIntrospector introspector = new AnnotationIntrospector.Pair(new JacksonAnnotationIntrospector(),
                new JaxbAnnotationIntrospector());
        mapper.setAnnotationIntrospector(introspector);
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        mapper.setDateFormat(DataUtils.getLocalDateFormat());
        mapper.configure(SerializationConfig.Feature.INDENT_OUTPUT, indent);
        return mapper;
    }
}

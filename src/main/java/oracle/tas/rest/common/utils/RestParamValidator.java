package oracle.tas.rest.common.utils;

import javax.ws.rs.core.MultivaluedMap;

import oracle.tas.rest.common.dao.Projection;
import oracle.tas.rest.common.exceptions.InvalidArgumentException;
import oracle.tas.rest.common.filters.ValidationFilter;

/**
 * Reads the paging query parameters (limit, offset) of the current request, which
 * ValidationFilter keeps for the request's thread. Without a request (a background task) the
 * projection is unpaged.
 */
public class RestParamValidator {
    public static final String LIMIT = "limit";
    public static final String OFFSET = "offset";

    private final Long limit;
    private final Long offset;

    private RestParamValidator(Long limit, Long offset) {
        this.limit = limit;
        this.offset = offset;
    }

    /**
     * Throws InvalidArgumentException when limit or offset is not a whole number, or limit is
     * below 1 or offset below 0.
     */
    public static RestParamValidator newValidator() {
        if (ValidationFilter.getRequest() == null) {
            return new RestParamValidator(null, null);
        }
        MultivaluedMap<String, String> params = ValidationFilter.getQueryParameters();
        return new RestParamValidator(parse(params, LIMIT, 1), parse(params, OFFSET, 0));
    }

    private static Long parse(MultivaluedMap<String, String> params, String name, long min) {
        String value = params.getFirst(name);
        if (value == null) {
            return null;
        }
        try {
            long l = Long.parseLong(value.trim());
            if (l >= min) {
                return l;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new InvalidArgumentException("Invalid " + name + " value: " + value + ", must be a number not below " + min);
    }

    public Long getParsedLimit() {
        return limit;
    }

    public Long getParsedOffset() {
        return offset;
    }

    /**
     * The default projection with the parsed limit and offset.
     */
    public Projection getParsedProjection() {
        Projection p = Projection.getDefault();
        p.setLimit(limit);
        p.setOffset(offset);
        return p;
    }
}

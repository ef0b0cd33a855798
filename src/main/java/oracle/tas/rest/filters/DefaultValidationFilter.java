package oracle.tas.rest.filters;

import oracle.tas.rest.common.filters.ValidationFilter;

/**
 * The request filter that the deployments register: ValidationFilter as it is, with no check of
 * its own.
 */
public class DefaultValidationFilter extends ValidationFilter {
}
